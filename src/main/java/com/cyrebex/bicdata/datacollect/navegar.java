/*
 * Opens a fixed web page in a WebView with JavaScript enabled and exposes a WebAppInterface to
 * that page as the global object Android, so page scripts can call sendData. Links followed inside
 * the page load in the same WebView.
 */
package com.cyrebex.bicdata.datacollect;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class navegar extends AppCompatActivity {

    WebView browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navegar);
        browser = (WebView) findViewById(R.id.webv1);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.addJavascriptInterface(new WebAppInterface(this), "Android");
        browser.setWebViewClient(new MyWebViewClient());
        openURL();
    }

    private void openURL() {

        String myURL = "https://www.app-portal.example/officer/l.php?ns=34556";
        browser.loadUrl(myURL);
        browser.requestFocus();
    }

    /**
     * Loading the URL itself and returning true keeps every navigation in this WebView instead of
     * handing it to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    public class WebAppInterface {
        Context mContext;
        String data;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context ctx) {
            mContext = ctx;
        }

        // called from the loaded page's JavaScript
        @JavascriptInterface
        public void sendData(String data) {
            this.data = data;
        }
    }
}

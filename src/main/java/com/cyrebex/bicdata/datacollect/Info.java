/*
 * Shows the app version, the device serial and auth.ids, and lets the user enter a license key. On
 * start, Iniciar fills the labels and preloads any key saved in datacollect.txt. The about button
 * compares the typed key with the value auth.aquece derives from the shown serial and auth.ids,
 * and on a match saves the key and sets auth.LICENCIADO. Another button opens the navegar
 * activity.
 */
package com.cyrebex.bicdata.datacollect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Info extends AppCompatActivity {
    private static final String MMI_IMEI_DISPLAY = "*#06#";
    TextView lserial;
    EditText tkey;
    MyApp auth;
    // Identifier for the permission request
    public static final int REQUEST_READ_PHONE_STATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_info);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Iniciar();
    }

    void Iniciar() {
        // Shown when the package lookup fails.
        String version = "0.0";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        TextView txtVersao = (TextView) findViewById(R.id.txtVersao);
        txtVersao.setText(version);

        auth = ((MyApp) this.getApplicationContext());
        // Expects auth.BicUtil to exist already, since this activity does not create one.
        auth.BicUtil.setacontexto(this);

        TextView nsw = (TextView) findViewById(R.id.textView5);
        nsw.setText(auth.ids);
        lserial = (TextView) findViewById(R.id.l_serial);
        tkey = (EditText) findViewById(R.id.tchave);

        lserial.setText(auth.pegaserial());
        String rr="";
        rr=auth.BicUtil.leArq("/DataCollect/datacollect.txt");
        // leArq reports failure with text starting "%ERRO!"; in that case the key field is left
        // empty rather than showing the error.
        if(rr.startsWith("%ERRO!")){
            tkey.setText("");
        } else {
            tkey.setText(rr);
        }

        Button bsobre = (Button) findViewById(R.id.b_sobre);
        bsobre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ajsutatexto();
            }
        });


        Button tlink = (Button) findViewById(R.id.t_link);
        tlink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                verLink();
            }
        });

        pegaser();
    }

    void _verLink(){
        String urlx = "http://www.vendor.example/officer/r.php?" + "o=" + auth.pegaserial();
        Uri uri = Uri.parse(urlx);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    void verLink(){
        Intent it = new Intent(this, navegar.class);
        startActivity(it);
    }

    private void ajsutatexto() {
        // When already licensed, the button just closes the screen.
        if (auth.LICENCIADO) {
            finish();
        } else {
            // The field is upper-cased first, so the saved key is the upper-case form.
            tkey.setText(tkey.getText().toString().toUpperCase());
            String ok;
            // Only the typed side is upper-cased, so a key matches only when ok itself contains no
            // lower-case letters.
            ok = auth.aquece(lserial.getText().toString(), auth.ids);
            // A wrong key shows no message and changes nothing.
            if (tkey.getText().toString().toUpperCase().equals(ok)) {
                // LICENCIADO becomes true only when the key was also written to the file.
                if (auth.BicUtil.gravaArq("/DataCollect/datacollect.txt",tkey.getText().toString())) {
                    auth.BicUtil.msgbox("Software licenciado!","Obrigado!");
                    auth.LICENCIADO = true;
                } else {
                    auth.BicUtil.msgbox("Falha ao gerar arquivo de licenciamento!","Ops!");
                    auth.LICENCIADO = false;
                }
            }
        }
    }

    void pegaser(){
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    void _pegaser(){
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        /*
         * Use the TelephonyManager object returned by
         * getSystemService() to get a variety of other
         * information. Some of the methods require special
         * permissions to be set in AndroidManifest.xml:
         *
         */
        // Get the current permission state
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        // If we don't have permission
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request permission from the user
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        }
        try {
            String deviceString = "";
            String deviceid = tm.getDeviceId();
            deviceString += "Device ID: " + deviceid + "\n";

            String phonenumber = tm.getLine1Number();
            deviceString += "Phone Number: " + phonenumber + "\n";

            String softwareversion = tm.getDeviceSoftwareVersion();
            deviceString += "Software Version: " + softwareversion + "\n";

            String operatorname = tm.getNetworkOperatorName();
            deviceString += "Operator Name: " + operatorname + "\n";

            String simcountrycode = tm.getSimCountryIso();
            deviceString += "SIM Country Code: " + simcountrycode + "\n";

            String simoperator = tm.getSimOperatorName();
            deviceString += "SIM Operator: " + simoperator + "\n";

            String simserialno = tm.getSimSerialNumber();
            deviceString += "SIM Serial No.: " + simserialno + "\n";

            String subscriberid = tm.getSubscriberId();
            deviceString += "Subscriber ID: " + subscriberid + "\n";
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (grantResults.length > 0) {
                int permissionCheck = grantResults[0];
            }
        }
    }

}

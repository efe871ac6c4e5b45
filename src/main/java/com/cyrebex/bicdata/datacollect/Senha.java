/*
 * Password screen: pressing OK compares the typed text, lowercased, with a fixed word, reports the
 * outcome to MyApp through autentica, and closes only on a match.
 */
package com.cyrebex.bicdata.datacollect;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Senha extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and fixed to portrait; the window pans instead of resizing when the keyboard
        // opens, so the focused field stays visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_senha);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        final Button button = (Button) findViewById(R.id.bOK);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MyApp auth = (MyApp) getApplicationContext();
                EditText sen = (EditText) findViewById(R.id.t_senha);
                if (sen.getText().toString().toLowerCase().equals("system")){
                    auth.autentica(true);
                    finish();
                }else {
                    // A wrong entry passes false to autentica and leaves the screen open for
                    // another try.
                    auth.autentica(false);
                    Toast.makeText(getApplicationContext(),"Senha Invalida",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

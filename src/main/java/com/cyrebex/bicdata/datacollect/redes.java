package com.cyrebex.bicdata.datacollect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class redes  extends AppCompatActivity {
    ListView listView;
    /**
     * The default is replaced by auth.modulo in onCreate; the value names the .sai file written by
     * grava.
     */
    String modulo = "inventario";
    MyApp auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redes);
        auth = (MyApp) getApplicationContext();
        modulo = auth.modulo;
        Iniciar();
    }

    void Iniciar(){
        Intent intent = new Intent();
        // The result is OK from the start, so even leaving with back reports OK to the caller.
        setResult(RESULT_OK, intent);

        Button b_pastas = (Button) findViewById(R.id.b_pastas);
        b_pastas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ajustaSpinnerT();
            }
        });

        EditText t_user = (EditText) findViewById(R.id.t_user);
        EditText t_senha = (EditText) findViewById(R.id.t_senha);

        // The credential fields start with the values last stored in auth.
        t_user.setText(auth.user_R);
        t_senha.setText(auth.senha_R);

        Button b_rede = (Button) findViewById(R.id.b_ping);
        b_rede.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText t_status = (EditText) findViewById(R.id.t_status);
                try {
                    EditText t_server = (EditText) findViewById(R.id.t_server);
                    String ops = t_server.getText().toString();
                    // Sends the server text to tarefa; get() returns the Boolean shown in the
                    // status field as "true" or "false".
                    Boolean Resultado = new tarefa().execute(ops).get();
                    t_status.setText(Resultado.toString());
                }catch (Exception ex){
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    t_status.setText("Erro:"+ex.getMessage().toString());
                }
            }
        });

        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {

                // The entry is appended as is, e.g. folder "/dados/" plus entry "lojas/" gives
                // "/dados/lojas/", and then that folder is listed.
                String cF = (String)listView.getItemAtPosition(arg2);
                EditText t_pst = (EditText) findViewById(R.id.t_pst);
                t_pst.setText(t_pst.getText().toString()+cF);
                ajustaSpinnerT();
            }
        });

        Button b_acima = (Button) findViewById(R.id.b_acima);
        b_acima.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText t_pst = (EditText) findViewById(R.id.t_pst);
                String ultpst = t_pst.getText().toString();
                // Example: "/dados/lojas/" loses its trailing slash, its last segment "lojas" is 5
                // chars, and 12-5-1 = 6 keeps "/dados", so the result is "/dados/". Math.max keeps
                // a single segment such as "dados" (5-5-1 = -1) at index 0, giving "/".
                if(ultpst.length()>=1) {
                    if (ultpst.endsWith("/")) {
                        //remove a barra final
                        ultpst = ultpst.substring(0, ultpst.length() - 1);
                    }
                    String[] psx = ultpst.split("/");
                    String ultp = psx[psx.length - 1];
                    ultpst = ultpst.substring(0, Math.max(0, ultpst.length() - ultp.length() - 1));
                    t_pst.setText(ultpst + "/");
                    ajustaSpinnerT();
                }
            }
        });

        ImageButton b_salva = (ImageButton) findViewById(R.id.b_salva);
        b_salva.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditText t_pst = (EditText) findViewById(R.id.t_pst);
                EditText t_server = (EditText) findViewById(R.id.t_server);
                String ultpst = "smb://" + t_server.getText().toString() + t_pst.getText().toString();
                auth.setapasta(ultpst);
                EditText t_senha = (EditText) findViewById(R.id.t_senha);
                EditText t_user = (EditText) findViewById(R.id.t_user);
                auth.senha_R = t_senha.getText().toString();
                auth.user_R = t_user.getText().toString();
                // grava runs before finish, so the .sai file is written or removed before the
                // activity closes.
                grava();
                finish();
            }
        });
    }


    /**
     * Lists the server root. ops holds URL, user and password in that order for tarefa3.
     */
    public void ajustaSpinner() {
        EditText t_status = (EditText) findViewById(R.id.t_status);
        try {
            EditText t_server = (EditText) findViewById(R.id.t_server);
            String[] ops = {"", "", ""}; ops[0] = "smb://" + t_server.getText().toString();
            EditText t_user = (EditText) findViewById(R.id.t_user);
            EditText t_senha = (EditText) findViewById(R.id.t_senha);
            ops[1] = t_user.getText().toString(); ops[2] = t_senha.getText().toString();
            String Resultado = new tarefa3().execute(ops).get();

            Resultado = Resultado.replace("smb://" + t_server.getText().toString(), "");
            Resultado = Resultado.replace("\\", "/");

            // The pipe is escaped because split takes a regular expression, in which "|" alone
            // means alternation.
            String[] array_spinner1=Resultado.split("\\|");
            ListView s1 = (ListView)findViewById(R.id.listView);
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, array_spinner1);
            s1.setAdapter(adapter1);
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            t_status.setText("Erro:"+ex.getMessage().toString());
        }
    }

    /**
     * With an empty folder field it falls back to ajustaSpinner. Otherwise it strips the full
     * server-plus-folder prefix, so the listed names are relative to the current folder and can be
     * appended by the item click.
     */
    public void ajustaSpinnerT() {
        EditText t_status = (EditText) findViewById(R.id.t_status);
        EditText t_pst = (EditText) findViewById(R.id.t_pst);
        if (t_pst.getText().length()<1){
            ajustaSpinner(); return ;
        }
        try {
            EditText t_server = (EditText) findViewById(R.id.t_server);
            String[] ops = {"", "", ""};
            ops[0] = "smb://" + t_server.getText().toString()+t_pst.getText().toString();
            EditText t_user = (EditText) findViewById(R.id.t_user);
            EditText t_senha = (EditText) findViewById(R.id.t_senha);
            ops[1] = t_user.getText().toString();
            ops[2] = t_senha.getText().toString();
            String Resultado = new tarefa3().execute(ops).get();

            Resultado = Resultado.replace("smb://" + t_server.getText().toString()+t_pst.getText().toString(), "");
            Resultado = Resultado.replace("\\", "/");

            String[] array_spinner1 = Resultado.split("\\|");
            ListView s1 = (ListView) findViewById(R.id.listView);
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, array_spinner1);
            s1.setAdapter(adapter1);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            t_status.setText("Erro:" + ex.getMessage().toString());
        }
    }

    public void grava() {
        EditText t_pst = (EditText) findViewById(R.id.t_pst);
        EditText t_server = (EditText) findViewById(R.id.t_server);
        EditText t_user = (EditText) findViewById(R.id.t_user);
        EditText t_senha = (EditText) findViewById(R.id.t_senha);
        auth.senha_R = t_senha.getText().toString();
        auth.user_R = t_user.getText().toString();

        String psx = t_pst.getText().toString();
        // The separator property is set process-wide before writing, so the .sai lines end in CR
        // LF.
        System.setProperty("line.separator", "\r\n");
        // A non-empty folder writes three lines (URL, user, password); an empty folder deletes the
        // module's .sai file.
        if(psx.length()>=1) {
            try {
                File dir = Environment.getExternalStorageDirectory();
                File myFile = new File(dir, "/DataCollect" + "/" + modulo + ".sai");
                myFile.createNewFile();
                // A FileOutputStream opened without append truncates, so each save replaces the
                // earlier contents.
                FileOutputStream fOut = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append("smb://" + t_server.getText().toString() + t_pst.getText().toString() + System.getProperty("line.separator"));
                myOutWriter.append(auth.user_R + System.getProperty("line.separator"));
                myOutWriter.append(auth.senha_R + System.getProperty("line.separator"));

                myOutWriter.close();
                File file = new File(dir, "/DataCollect" + "/" + modulo +".sai");
                // Asks the media scanner to index the new file so it shows up when storage is
                // browsed from outside the app.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                sendBroadcast(intent);
            } catch (Exception e) {
                Toast.makeText(this, "Erro durante gravação do arquivo de saida", Toast.LENGTH_SHORT).show();
            }
        }else {
            try {
                File dir = Environment.getExternalStorageDirectory();
                File myFile = new File(dir, "/DataCollect" + "/" + modulo +".sai");
                // File.delete returns false rather than throwing when the file is missing, so no
                // toast appears in that case.
                myFile.delete();
            } catch (Exception e) {
                Toast.makeText(this, "Erro durante a Exclusão do Arquivo de saida", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Main menu screen of the data-collection app. onCreate creates the DataCollect folders on
 * external storage, starts the globe animation and then calls Iniciar, which needs the layout
 * already set because it looks up views. Iniciar fills the shared MyApp object: admin flag,
 * helper, module config in DC, license flag and the current module. Iniciar also wires each button
 * to Chama with a keyword. Chama checks that the module has a config and whether the app is
 * licensed before opening the collect, query, send, settings, login or info screens. When a screen
 * started for result closes, veradmin brings the admin buttons and demo badge back in line with
 * the shared state.
 */
package com.cyrebex.bicdata.datacollect;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private static String TAG = "PermissionDemo";
    /**
     * Request code that links the storage permission request in Iniciar to its reply in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    ImageView ImagemDemo;
    /**
     * Application object shared with the other screens; assigned in Iniciar, so it is null until
     * then.
     */
    MyApp auth;
    AnimationDrawable rocketAnimation;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // Only the first result is checked because a single permission is requested. On
                // grant, the folder creation and config load are repeated, since both can fail
                // while the permission is still missing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new File(Environment.getExternalStorageDirectory() + File.separator + "/DataCollect/img/etc").mkdirs();
                    auth.DC.getConfiguracoes(auth.modulo);
                } else {}
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "/DataCollect");
        f.mkdirs();
        f = new File(Environment.getExternalStorageDirectory() + File.separator + "/DataCollect/img");
        f.mkdirs();
        f = new File(Environment.getExternalStorageDirectory() + File.separator + "/DataCollect/img/etc");
        f.mkdirs();
        ImageView rocketImage = (ImageView) findViewById(R.id.rocket_image);
        rocketImage.setBackgroundResource(R.drawable.globo);
        // This cast only works if the globo drawable is an animation-list resource.
        rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        rocketImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                AnimationDrawable loadingAnimation = (AnimationDrawable) v.getBackground();
                loadingAnimation.start();
            }
            @Override
            public void onViewDetachedFromWindow(View v) { }
        });
        Iniciar();
    }

    void Iniciar() {
        auth=((MyApp)getApplicationContext());
        // Every time this screen is created, admin mode is reset to off.
        auth.autentica(false);
        auth.BicUtil=new bicutil();
        auth.BicUtil.setacontexto(this);

        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        // The request is asynchronous, so the lines below still run without the permission; the
        // reply handler reloads the config once it is granted.
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_STORAGE);
        }
        auth.DC.setacontexto(this);
        auth.DC.getConfiguracoes(auth.modulo);
        // Cleared before verlic so that a failed check leaves the app in demo mode.
        auth.LICENCIADO=false;
        verlic();
        ImagemDemo = (ImageView) findViewById(R.id.i_demo);
        final Button xmodulo=(Button)findViewById(R.id.t_modulo);
        xmodulo.setText(auth.modulo);
        xmodulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chama("modulos");
            }
        });

        ImageButton botao = (ImageButton) findViewById(R.id.b_conf);
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chama("config");
            }
        });
        botao = (ImageButton)  findViewById(R.id.b_consulta);
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chama("consulta");
            }
        });

        botao = (ImageButton) findViewById(R.id.b_coleta);
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chama("coleta");
            }
        });

        botao = (ImageButton) findViewById(R.id.b_enviar);
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chama("enviar");
            }
        });

        botao = (ImageButton) findViewById(R.id.b_user);
        // Chama("user") reads this tag to choose between logout and login; veradmin keeps it as
        // "User" or "Admin".
        botao.setTag("User");
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chama("user");
            }
        });

        botao = (ImageButton) findViewById(R.id.b_info);
        botao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Chama("info");
            }
        });
        // The demo badge is visible unless the license check passed.
        if (!auth.LICENCIADO) {ImagemDemo.setVisibility(ImageView.VISIBLE);} else {ImagemDemo.setVisibility(ImageView.INVISIBLE);}
        veradmin();
    }

    /**
     * Opens coletando. When Def1 and/or Def2 are in use their values are asked for first, in one
     * dialog, checked against each field's Min and Max and handed on as the "def1"/"def2" extras.
     */
    void segue() {
        // Reloaded so that Def1 and Def2 match the module selected now.
        auth.DC.getConfiguracoes(auth.modulo);
        final CfgCampo[] cfgs = {auth.DC.cfgDef1, auth.DC.cfgDef2};
        // An entry stays null for a field that is not in use; the OK handler skips those.
        final EditText[] txts = new EditText[cfgs.length];
        LinearLayout lyt = new LinearLayout(this);
        lyt.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < cfgs.length; i++) {
            if (cfgs[i].isUsar()) {
                TextView lbl = new TextView(this);
                lbl.setText(cfgs[i].getNome());
                lyt.addView(lbl);
                txts[i] = new EditText(this);
                lyt.addView(txts[i]);
            }
        }
        // With neither field in use there is nothing to ask, so the collect screen opens straight
        // away.
        if (lyt.getChildCount() == 0) {
            Intent intent = new Intent(MainActivity.this, coletando.class);
            startActivity(intent);
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setView(lyt);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, coletando.class);
                for (int i = 0; i < cfgs.length; i++) {
                    if (txts[i] == null) continue;
                    String txt = txts[i].getText().toString();
                    String campo = "Campo " + cfgs[i].getNome().replace(":", "").trim();
                    // The minimum is tested before the maximum. With Min 3 and Max 10, "ab" (2
                    // chars) fails on minimum and an 11-char text fails on maximum.
                    String erro = txt.length() < cfgs[i].getMin() ? campo + "\r\nTamanho mínimo: " + cfgs[i].getMin() + "."
                            : txt.length() > cfgs[i].getMax() ? campo + "\r\nTamanho máximo: " + cfgs[i].getMax() + "." : null;
                    if (erro != null) {
                        Toast.makeText(MainActivity.this, erro, Toast.LENGTH_LONG).show();
                        // On the first invalid field the intent is dropped and a fresh, empty
                        // dialog is opened, so values already typed must be entered again.
                        segue();
                        return;
                    }
                    // Extra name follows the slot: index 0 gives "def1" and index 1 gives "def2".
                    // Only fields in use are added.
                    intent.putExtra("def" + (i + 1), txt);
                }
                startActivity(intent);
            }});
        alertDialog.setNegativeButton("Cancelar", null);
        alertDialog.show();
    }

    void segueEnvio (){
        Intent intent = new Intent(MainActivity.this, Enviar.class);
        startActivity(intent);
    }

    /**
     * Dispatches a button keyword to its action; an unknown keyword does nothing. The "enviar" and
     * "config" tests run one after the other inside the same branch.
     */
    void Chama(String oque) {

        if (oque.equals("modulos")) {  verModulos(); }

        if (oque.equals("user")) {
            ImageButton botao = (ImageButton) findViewById(R.id.b_user);
            botao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Chama("user");
                }
            });
            // Tag "Admin" means admin mode is on, so a click logs out. Any other tag opens Senha
            // for a result, and onActivityResult then calls veradmin.
            String resusername = botao.getTag().toString();
            if (resusername.equals("Admin")) {
                auth.setAdmin(false);
                veradmin();
            } else {
                Intent intent = new Intent(MainActivity.this, Senha.class);
                startActivityForResult(intent, 0);
            }
        } else
            if (oque.equals("info")) {
                Intent intent = new Intent(MainActivity.this, Info.class);
                startActivityForResult(intent, 0);
            } else {
                if (oque.equals("coleta")) {
                    // Collect, query and send all stop here when the current module has no config
                    // file.
                    if (!auth.DC.temConfig(auth.modulo)) {
                        auth.BicUtil.msgbox("Ops!", "Arquivo de configuração não localizado! Desconecte o celular do cabo USB, caso esteja conectado.");
                        return;
                    }
                    // Unlicensed users see the demo notice first, and only its OK button continues
                    // to segue.
                    if (!auth.LICENCIADO) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                        alertDialog.setTitle("Versão Demo");
                        alertDialog.setMessage("Na Versão Demo é permitida a coleta de 5 Registros!!!");
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                segue();
                            }});
                            alertDialog.show();
                    } else {
                        segue();
                    }
                } else {
                    if (oque.equals("consulta")) {
                        if (!auth.DC.temConfig(auth.modulo)) {
                            auth.BicUtil.msgbox("Ops!","Arquivo de configuração não localizado! Desconecte o celular do cabo USB, caso esteja conectado.");
                            return;
                        }
                        auth.LICENCIADO.booleanValue();
                        Intent intent = new Intent(MainActivity.this, Consultando.class);
                        startActivity(intent);
                    }else {
                        if (oque.equals("enviar")) {

                            if (!auth.DC.temConfig(auth.modulo)) {
                                auth.BicUtil.msgbox("Ops!", "Arquivo de configuração não localizado! Desconecte o celular do cabo USB, caso esteja conectado.");
                                return;
                            }
                            // Same demo gate as for collecting, but it leads to the send screen
                            // through segueEnvio.
                            if (!auth.LICENCIADO) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                                alertDialog.setTitle("Versão Demo");
                                alertDialog.setMessage("Na Versão Demo é permitida o envio de 5 Registros!!!");
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        segueEnvio();
                                    }});
                                alertDialog.show();
                            } else {
                                Intent intent = new Intent(MainActivity.this, Enviar.class);
                                startActivity(intent);
                            }
                        }
                        if (oque.equals("config")) {
                            auth.LICENCIADO.booleanValue();
                            Intent intent = new Intent(MainActivity.this, Parametros.class);
                            startActivity(intent);
                        }
                    }
                }
            }
    }

    /**
     * The license is valid only when the text of datacollect.txt equals the key that aquece
     * derives from the device serial and ids. A read result starting with "%ERRO!" means not
     * licensed. A null key from aquece also fails the equals test.
     */
    void verlic() {
        auth.LICENCIADO = false;
        String chv = auth.BicUtil.leArq("/DataCollect/datacollect.txt");
        if (chv.startsWith("%ERRO!")) {
            auth.LICENCIADO = false;
            return;
        }
        String ok = auth.aquece(auth.pegaserial(), auth.ids);
        auth.LICENCIADO = chv.equals(ok);
    }

    /**
     * Makes the file executable, readable and writable, showing a toast for each change that
     * fails. It then asks the media scanner to index the file, by broadcast and through
     * MediaScannerConnection.
     */
    void Rola(File arquivo){
        File f = new File(arquivo.toString());

        Uri contentUri = Uri.fromFile(f);

        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri);
        sendBroadcast(mediaScanIntent);

        boolean setExecutable = arquivo.setExecutable(true);
        if (!setExecutable) {
            Toast.makeText(MainActivity.this, "Erro ajustando Permissão de Execução", Toast.LENGTH_LONG).show();
        }
        boolean setReadable = arquivo.setReadable(true);
        if (!setReadable) {
            Toast.makeText(MainActivity.this, "Erro ajustando Permissão de Leitura", Toast.LENGTH_LONG).show();
        }
        boolean setWritable = arquivo.setWritable(true);
        if (!setWritable) {
            Toast.makeText(MainActivity.this, "Erro ajustando Permissão de Gravaçao", Toast.LENGTH_LONG).show();
        }
        MediaScannerConnection.scanFile(this, new String[]{arquivo.toString()}, null, null);
        MediaScannerConnection.scanFile(this, new String[]{arquivo.toString()}, null, null);

        Intent mediaScanIntentx = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUrix = Uri.fromFile(arquivo);
        mediaScanIntentx.setData(contentUrix);
        this.sendBroadcast(mediaScanIntentx);

        File xfile = new File(arquivo.toString());
        Intent xintent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        xintent.setData(Uri.fromFile(xfile));
        this.sendBroadcast(xintent);

    }

    /**
     * Brings the buttons in line with auth.admin(): the tag, the images, and the settings button,
     * which is enabled only in admin mode. It also updates the demo badge.
     */
    public void veradmin(){
        ImageButton b_conf = (ImageButton) findViewById(R.id.b_conf);
        ImageButton b_user = (ImageButton) findViewById(R.id.b_user);

        if (auth.admin()) {
            b_user.setTag("Admin");
            b_conf.setEnabled(true);
            b_user.setBackgroundResource(R.drawable.btnadmin);
            b_conf.setBackgroundResource(R.drawable.btnconfig);
        }
        else { b_user.setTag("User");
            b_conf.setEnabled(false);
            b_user.setBackgroundResource(R.drawable.btnlogin);
            b_conf.setBackgroundResource(R.drawable.config_disabled);
        }
        if (!auth.LICENCIADO) {ImagemDemo.setVisibility(ImageView.VISIBLE);} else {ImagemDemo.setVisibility(ImageView.INVISIBLE);}
    }

    /**
     * Request code, result code and data are all ignored; any return from Senha or Info just
     * refreshes the admin state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        veradmin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Offers every .dat file in DataCollect as a module, except datacollect.dat, and names it
     * without the extension. Matching ignores case but the name keeps its case, so
     * "Inventario.DAT" gives "Inventario".
     */
    void verModulos(){
        ArrayList<String> procs = new ArrayList<String>();
        File root = Environment.getExternalStorageDirectory();
        File dir = new File (root, "/DataCollect/");
        File[] filesInFolder = dir.listFiles();
        // listFiles() returns null when the folder is missing or not readable
        if (filesInFolder != null) {
            for (File file : filesInFolder) {
                if (!file.isDirectory()) {
                    if (file.getName().toLowerCase().endsWith(".dat")&&!file.getName().toLowerCase().equals("datacollect.dat")) {
                        procs.add(file.getName().substring(0,file.getName().length()-4));
                    }
                }
            }
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.trocamodulo);
        final Spinner s_proces = (Spinner) dialog.findViewById(R.id.s_modulos);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, procs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s_proces.setAdapter(adapter);

        ImageButton p_close = (ImageButton) dialog.findViewById(R.id.p_close);
        p_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {dialog.dismiss();}
        });

        ImageButton p_ok = (ImageButton) dialog.findViewById(R.id.p_ok);
        p_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object selecionado = s_proces.getSelectedItem();
                // An empty list leaves nothing selected, so OK then keeps the current module.
                if (selecionado != null) {
                    auth.modulo=selecionado.toString();
                    final Button xmodulo=(Button)findViewById(R.id.t_modulo);
                    xmodulo.setText(auth.modulo);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

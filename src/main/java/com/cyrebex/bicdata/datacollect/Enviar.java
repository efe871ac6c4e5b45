/*
 * Exports rows of the local "coleta" table as delimited text, either to a file on external storage
 * or to a network path through tarefa2. On creation it loads the configuration for auth.modulo
 * through auth.DC and labels the screen as demo when the app is unlicensed. It then fills the
 * folder fields: the local one from external storage, and the network one from an optional
 * "<modulo>.sai" file whose lines also give the network user and password kept on the shared MyApp
 * object. The export buttons build a SELECT in camposSELECT and pass it to enviarDADOS, which
 * turns every result row into one CRLF-ended line, writes or sends it, and then asks the media
 * scanner to index the file.
 */
package com.cyrebex.bicdata.datacollect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Enviar extends AppCompatActivity {

    /**
     * Each export method replaces this with a new dialog sized to the cursor's row count;
     * enviarDADOS dismisses it before each of its returns and in its catch.
     */
    private ProgressDialog progress;
    /**
     * Application-wide object shared with other screens: it holds modulo, LICENCIADO, the DC
     * configuration, and the network user and password read by enchepastas.
     */
    MyApp auth;

    /**
     * Created in Iniciar; every export opens it, runs one query, and closes it again, so no
     * connection stays open between clicks.
     */
    private DBAdapter db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enviar);

        auth = (MyApp) getApplicationContext();
        // Loads the module's configuration before camposSELECT and enviarDADOS read
        // auth.DC.cfgDiversos for export fields, grouping and delimiter.
        auth.DC.getConfiguracoes(auth.modulo);
        if (auth.LICENCIADO==false) {
            TextView tv= (TextView) findViewById(R.id.lblKey);
            tv.setText("Enviar Dados (Demo)");
        };

        // Must run after auth is assigned, because enchepastas builds file names from auth.modulo.
        Iniciar();
    }


    void Iniciar() {
        // Fills the folder fields before any button can be pressed, since every export handler
        // reads its path from them.
        enchepastas();
        db = new DBAdapter(this);
        //-------------------Envio em rede-----------------------------------------------

        Button b_rede = (Button) findViewById(R.id.bx1);
        b_rede.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                chama();
            }
        });

        //-------------------Envio para pendrive-----------------------------------------------
        ImageButton b_envia = (ImageButton) findViewById(R.id.btUsb);
        b_envia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText xarq = (EditText) findViewById(R.id.t_arq);
                EditText xpst = (EditText) findViewById(R.id.t_pstloc);

                // The pattern gives 15 characters, 8 date digits, an underscore and 6 time digits,
                // so each click gets a new local file name unless two exports fall within the same
                // second.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String currentDateandTime = sdf.format(new Date());
                String nomearq=xpst.getText().toString()+"Coleta"+currentDateandTime+".txt";
                // Rebuilt on every click, so edits to the .exp file or to the configuration apply
                // without reopening the screen.
                String camps=camposSELECT();
                enviarDADOS(nomearq,camps,false);
            }
        });
        //-------------------Envio para rede-----------------------------------------------
        ImageButton b_enviaR = (ImageButton) findViewById(R.id.b_enviaR);
        b_enviaR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText xarq = (EditText) findViewById(R.id.t_arq);
                EditText xpst = (EditText) findViewById(R.id.t_pstrede);
                // The network path is the folder text and the file name joined with no separator
                // in between, so the first line of the .sai file must end with its own separator.
                String nomearq=xpst.getText().toString()+xarq.getText().toString();
                String camps=camposSELECT();
                enviarDADOS(nomearq,camps,true);
            }
        });

    }
    //--------------------------------------------------------------------------------------

    public void enchepastas() {
        // Cleared first so that the network field stays empty when no .sai file exists for this
        // module.
        File dir=Environment.getExternalStorageDirectory();
        EditText t_pastaloc = (EditText) findViewById(R.id.t_pstloc);
        t_pastaloc.setText(dir.toString()+"/DataCollect/");

        EditText t_pastarede = (EditText) findViewById(R.id.t_pstrede);
        t_pastarede.setText("");

        StringBuilder text = new StringBuilder();

        // BUSCA ENDEREÇO DE PASTA DE REDE
        if (isFileExist(dir.toString()+"/DataCollect/"+auth.modulo+".sai")==true) {
            try {
                File arqcfg = new File(dir, "/DataCollect/"+auth.modulo+".sai");
                BufferedReader br = new BufferedReader(new FileReader(arqcfg));
                t_pastarede.setText(br.readLine());
                try {
                    // user e senha obtidos
                    auth.user_R=br.readLine();
                } catch (Exception e){
                }
                try {
                   auth.senha_R=br.readLine();
                } catch (Exception e){}
                br.close();
                // Only reached when the .sai file was read, so the shared folder is updated only
                // when one exists. An IOException skips this and leaves the field as already set.
                auth.setapasta(t_pastarede.getText().toString());

            } catch (IOException e) {
            }
        }

    }

    //--------------------------------------------------------------------------------------
    public void chama() {
        // Opens redes with key 9; whatever it returns, onActivityResult re-reads the .sai file so
        // changes made there show up here.
        Intent intent = new Intent(this, redes.class);
        Bundle b = new Bundle();
        b.putInt("key", 9);
        intent.putExtras(b);
        startActivityForResult(intent, 0);
    }

    //--------------------------------------------------------------------------------------
    public void enviar(String nomearq) {
        // Writes the whole table in a fixed column order (0, then 2 to 9, skipping column 1),
        // joined by ";", to a local file.
        db.open();
        String e ="select * from coleta order by _id";
        Cursor c = db.dados(e);
        progress = new ProgressDialog(this);
        progress.setMessage("Criando Arquivo de Transfrência:) ");
        progress.setProgressStyle(progress.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setMax(c.getCount());
        progress.show();

        String grava = "";
        // Changes the line.separator property for the whole process, so the getProperty call below
        // returns "\r\n" and each line ends in CRLF.
        System.setProperty("line.separator", "\r\n");
        try {
            // ct starts at 1 and grows once per row, so after the loop it is rows + 1. The
            // decrement after closing turns it into the row count, for example 3 rows give 4, then
            // 3.
            int ct = 1;
            File myFile = new File(nomearq);
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        String xid = c.getString(0);
                        String xuser = c.getString(2);
                        String xsetor = c.getString(3);
                        String xcomp1 = c.getString(4);
                        String xitem = c.getString(5);
                        String xcomp2 = c.getString(6);
                        String xqtd = c.getString(7);
                        String xdata = c.getString(8);
                        String xhora = c.getString(9);
                        progress.setProgress(ct);
                        ct += 1;

                        String delimit = ";";
                        grava = xid + delimit + xuser + delimit + xsetor + delimit + xcomp1 + delimit;
                        grava += xitem + delimit + xcomp2 + delimit + xqtd + delimit + xdata + delimit + xhora;
                        String grava1 = grava + System.getProperty("line.separator");

                        TextView lsit = (TextView) findViewById(R.id.l_sit);
                        lsit.setText(xid + "-" + xitem);

                        myOutWriter.append(grava1);

                    } while (c.moveToNext());
                }
            };
            c.close();
            db.close();

            myOutWriter.close();
            fOut.close();
            ct -= 1;

            File file = new File(nomearq);
            // Asks the media scanner to index the new file so that other apps can see it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);

            Toast.makeText(getApplicationContext(), "Arquivo de Transferência Criado: " + ct + " Registros", Toast.LENGTH_LONG).show();
            ;
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Erro durante gravação do Arquivo de Saida: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        //------------------------------------------------------------------------------------
    }

    //--------------------------------------------------------------------------------------
    public void enviar_REDE(String nomearq) {
        // Same row layout as enviar, but it gathers every line into one string in memory and hands
        // it to tarefa2 instead of writing a file.
        db.open();
        String e ="select * from coleta order by _id";
        Cursor c = db.dados(e);
        progress = new ProgressDialog(this);
        progress.setMessage("Criando Arquivo de Transfrência:) ");
        progress.setProgressStyle(progress.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setMax(c.getCount());
        progress.show();

        System.setProperty("line.separator", "\r\n");
        try {
            int ct = 1;
            String grava = "";
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        String xid = c.getString(0);
                        String xuser = c.getString(2);
                        String xsetor = c.getString(3);
                        String xcomp1 = c.getString(4);
                        String xitem = c.getString(5);
                        String xcomp2 = c.getString(6);
                        String xqtd = c.getString(7);
                        String xdata = c.getString(8);
                        String xhora = c.getString(9);
                        progress.setProgress(ct);
                        ct += 1;

                        String delimit = ";";
                        grava = grava + xid + delimit + xuser + delimit + xsetor + delimit + xcomp1 + delimit;
                        grava = grava + xitem + delimit + xcomp2 + delimit + xqtd + delimit + xdata + delimit + xhora;
                        grava = grava + System.getProperty("line.separator");;

                        TextView lsit = (TextView) findViewById(R.id.l_sit);
                        lsit.setText(xid + "-" + xitem);

                    } while (c.moveToNext());
                }
            };
            c.close();
            db.close();

            ct -= 1;
            String[] ops={"","","",""};
            ops[0]=nomearq;
            ops[1]=grava;
            ops[2]=auth.user_R;
            ops[3]=auth.senha_R;

            // ops order is path, content, user, password. get() waits on this thread until tarefa2
            // returns, and any exception from the task ends in the catch below.
            Boolean Resultado = new tarefa2().execute(ops).get();

            // A false result returns before the media scan and the success toast.
            if (Resultado == false) {
                Toast.makeText(getApplicationContext(), "Erro na gravação dos dados em rede.", Toast.LENGTH_LONG).show();
                return;
            }

            File file = new File(nomearq);

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);

            Toast.makeText(getApplicationContext(), "Arquivo de Transferência Criado: " + ct + " Registros", Toast.LENGTH_LONG).show();;
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), "Erro durante gravação do Arquivo de Saida: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        //------------------------------------------------------------------------------------
    }
    public Boolean isFileExist(String filePath){
        File file = new File(filePath);
        if(file.exists())
            return true;
        else
            return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-reads the folder, user and password, which may have changed in the redes screen.
        enchepastas();
    }

    //---------------------------------------------------------------------------------------------
    public String camposSELECT() {
        // Builds the export SELECT. The field list comes from "<modulo>.exp" if present, otherwise
        // from the configured export fields. Grouping is optional, and unlicensed runs are limited
        // to five rows.
        boolean Temexp = false;
        File dir = Environment.getExternalStorageDirectory();
        String info = "";

        if (isFileExist(dir.toString()+"/DataCollect/"+auth.modulo+".exp")==true) {
            Temexp =true;
        }

        if (Temexp==true) {
            try {
                File arqcfg = new File(dir, "/DataCollect/"+auth.modulo+".exp");
                BufferedReader br = new BufferedReader(new FileReader(arqcfg));
                info = br.readLine();
                br.close();
                // '+' separators become commas, and one leading and one trailing comma are cut.
                // For example "+item+qtd+" becomes ",item,qtd," and then "item,qtd".
                info = info.replace("+",",");
                // trata possível , no início/fim
                if (info.startsWith(",")) info = info.substring(1,info.length());
                if (info.endsWith(",")) {
                    info = info.substring(0,info.length()-1);
                }
            } catch (IOException e) {
               Toast.makeText(
                      this, "Erro durante leitura do arquivo de ordem de campos", Toast.LENGTH_SHORT).show();
                // A read failure returns null instead of a query, after the toast.
                return null;
            }

        } else {
            // gera estrutura padrão
            info = auth.DC.cfgDiversos.getCamposExportar();
            info = info.replace("+",",");

            // Display names are mapped to column names by substring replacement, in this order.
            // "data"→"dia" runs last and also changes "data" inside any other name. "complemento "
            // includes the trailing space, so "complemento 1" becomes "comp1".
            info = info.replace("quantidade","qtd");
            info = info.replace("definição 1","def1");
            info = info.replace("definição 2","def2");
            info = info.replace("complemento ","comp");
            info = info.replace("usuário","usuario");
            info = info.replace("data","dia");;
            // trata possível , no início/fim
            if (info.startsWith(",")) info = info.substring(1,info.length());
            if (info.endsWith(",")) {
                info = info.substring(0,info.length()-1);
            }
        }
        // With grouping on, qtd becomes a sum in the select list and is dropped from the group
        // list. For "item,qtd,dia" this gives lin "item,sum(qtd) as quanti,dia" and group
        // "item,dia". If qtd is the only field, neither pattern matches and both stay "qtd".
        Boolean tot = auth.DC.cfgDiversos.isTotGrupo();
        if (tot) {
            String lin = info;
            String group = info;
            lin = lin.replace(",qtd",",sum(qtd) as quanti");
            lin = lin.replace("qtd,","sum(qtd) as quanti,");
            group = group.replace(",qtd","");
            group = group.replace("qtd,","");

            if (auth.LICENCIADO ) {
                info = "select " + lin + " from coleta group by " + group + " order by " + group;
            } else {
                // The subquery picks at most five _id values before grouping, so a demo export
                // sums over no more than five rows.
                info = "select " + lin + " from coleta where _id in (select _id from coleta limit 5) group by " + group + " order by " + group;
            }
        } else {
           if (auth.LICENCIADO ) {
               info = "select " + info + " from coleta order by _id";
           } else {
                // The limit applies after ordering by _id, so a demo export holds the five lowest
                // ids.
                info = "select " + info + " from coleta order by _id limit 5";
           }
        }
        return info;
    }

    //---------------------------------------------------------------------------------------------
    public void enviarDADOS (String nomearq, String sql, Boolean rede){

        // Exports the rows of any query: all its columns in order, joined by the configured
        // delimiter, one CRLF line per row. It then either writes a local file or sends the text
        // to tarefa2.
        db.open();
        Cursor c = db.dados(sql);
        progress = new ProgressDialog(this);
        progress.setMessage("Criando arquivo de transfrência.");
        progress.setProgressStyle(progress.STYLE_HORIZONTAL);
        progress.setIndeterminate(false);
        progress.setMax(c.getCount());
        progress.show();
        System.setProperty("line.separator", "\r\n");
        String grava = "";
        String txt="";

        int ct = 1;
        int regsX=1;

        if (c == null) {
            regsX=0;
        } else if (c.getCount() < 1) {
            regsX=0;
        }
        // With no rows it closes the cursor and the database, dismisses the dialog and only shows
        // the alert. No file is written or sent, so an earlier file with the same name is left as
        // it was.
        if (regsX==0) {
            c.close();
            db.close();
            progress.dismiss();
            msgerro1("Sem Registros Para Exportar");
            return;
        }
        // possui regs para exportar
        try {
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();

                    do {
                        // The delimiter is read from the configuration for every row, and may be
                        // longer than one character.
                        String delimit=auth.DC.cfgDiversos.getDelimitador();
                        grava="";
                        String valor;

                        // gera linha a ser gravada
                        for (int x = 0; x<=c.getColumnCount()-1; x++) {
                            valor = c.getString(x);
                            grava += valor + delimit;
                        }

                        progress.setProgress(ct);
                        ct += 1;

                        // Cuts by the delimiter's length, not by one character. For example, with
                        // ";" the values "A" and "3" give "A;3;" and then "A;3".
                        if (grava.endsWith(delimit)) {
                            grava = grava.substring(0,grava.length()-delimit.length());
                        }
                        // Rows end in CRLF no matter what line.separator holds.
                        txt += grava  + "\r\n";
                        TextView lsit = (TextView) findViewById(R.id.l_sit);
                        lsit.setText(grava);

                    } while (c.moveToNext());
                }
            };
            c.close();
            db.close();
            // Same counting as in enviar: ct is rows + 1 after the loop, so this yields the number
            // of rows exported.
            ct -= 1;

            if (rede) {
                // enviar em rede
                String[] ops={"","","",""};
                ops[0]=nomearq;
                ops[1]=txt;
                ops[2]=auth.user_R;
                ops[3]=auth.senha_R;

                Boolean Resultado = new tarefa2().execute(ops).get();

                if (Resultado == false) {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Erro na gravação dos dados em rede.", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                // gravar no pendrive
                try {
                    // Opens to a file
                    File myFile = new File(nomearq);
                    // Deleting first means the file holds only this export and never leftover
                    // bytes from a longer earlier one.
                    if (myFile.exists()) {
                        myFile.delete();
                    }
                    myFile.createNewFile();

                    FileOutputStream fOut = new FileOutputStream(myFile);
                    // getBytes() encodes with the platform's default charset.
                    fOut.write(txt.getBytes());
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                    progress.dismiss();
                    Toast.makeText(getBaseContext(), "Erro durante gravação do arquivo de saída: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Reached only after a successful write or send. Both paths run the media scan and
            // show the count.
            File file = new File(nomearq);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);

            TextView tf= (TextView) findViewById(R.id.l_sit);
            tf.setText("Exportação Finzlizada");

            Toast.makeText(getApplicationContext(), "Arquivo de transferência criado: " + ct + " registros", Toast.LENGTH_LONG).show();
            progress.dismiss();
            // The success summary also goes through msgerro1, so it plays the same beep and needs
            // OK to close.
            msgerro1("Arquivo de transferência criado: \n\r"+ ct+ " registros\n\r com o nome: \n\r"+ nomearq);

        } catch (Exception e) {
            progress.dismiss();
            Toast.makeText(getBaseContext(), "Erro durante gravação do arquivo de saída: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        //------------------------------------------------------------------------------------
    }
    /**
     * Plays the cancel beep and shows a dialog that the back key cannot close; only its OK button
     * closes it.
     */
    void msgerro1(String txt) {
        som(R.raw.beep_cancel);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Atenção");
        alertDialog.setMessage(txt);
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = alertDialog.create();
        alert11.show();
    }

    //-------------------------------------------------------------------------------
    void som(int wav)
    {
        // Each call creates its own player and frees it in the completion listener, so repeated
        // beeps do not keep players alive after they finish.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, wav);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) { mp.release(); }
        });
        mediaPlayer.start();
    }
}

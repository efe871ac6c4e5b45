/*
 * Provides file and dialog helpers rooted at the external storage directory. Text files are
 * written whole and read back line by line, and short wrappers read fixed setup files under
 * DataCollect. setacontexto must be called before gravaArq, gravaTXT or msgbox, since they use the
 * stored context for toasts, the media-scan broadcast and the dialog. Read failures come back as
 * strings starting with "%ERRO" rather than as exceptions, while write failures show a toast and
 * return false.
 */
package com.cyrebex.bicdata.datacollect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;

public class bicutil {
    private Context meucontexto;
    File dir = Environment.getExternalStorageDirectory();
    /**
     * Always two decimals and no forced integer digit; see Numero.
     */
    DecimalFormat df = new DecimalFormat("#.00");
    public void setacontexto(Context contexto){
        meucontexto=contexto;
    }

    /**
     * Overwrites arq under the storage root with conteudo plus CRLF, then broadcasts a media-scan
     * request for the file so the media index picks it up.
     */
    public boolean gravaArq(String arq, String conteudo){

        File myFile = new File(dir, arq);
        myFile.deleteOnExit();
        try {
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(conteudo + "\r\n");
            myOutWriter.close();
            File file = new File(dir, arq);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            meucontexto.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(meucontexto, "Erro: "+e.getMessage().toString(), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public String leArq(String arq){return leArq(arq, "");}

    /** Reads the file with fim after each of its lines; leArq(arq) joins them with nothing. */
    public String leArq(String arq, String fim){
        // The path is built by plain concatenation, so arq must begin with "/", as in
        // "/DataCollect/cnx.txt"; a missing file yields an error text instead of an exception.
        if(!isFileExist(dir.toString()+arq)) {return "%ERRO! Arquivo "+ arq + " não existe";}
        StringBuilder text = new StringBuilder();
        File arqcfg = new File(dir,arq);
        try {
            BufferedReader br = new BufferedReader(new FileReader(arqcfg));
            String line;

            while ((line = br.readLine()) != null) {
                // readLine drops the line break, so fim supplies the separator: lines "a" and "b"
                // with fim "\n" give "a\nb\n".
                text.append(line).append(fim);
            }
            br.close();
            return text.toString();
        }
        catch (IOException erro) {
            return "%ERRO!# "+erro.getMessage();
        }
    }

    public String conexSQL(){return leArq("/DataCollect/cnx.txt");}

    public String queryCOD(){return leArq("/DataCollect/cfgP.txt");}
    public String queryDES(){return leArq("/DataCollect/cfgD.txt");}
    public String queryLOG(){return leArq("/DataCollect/cfgL.txt");}

    public Boolean isFileExist(String filePath) {
        File file = new File(filePath);
        if(file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns a locale decimal comma into a point. For example, 3.5 formats as "3,50" under a comma
     * locale and is returned as "3.50", while 0.5 gives ".50" because # prints no leading zero.
     */
    public String Numero(double valor){return df.format(valor).replace(",",".");}

    public void msgbox(String title, String message){
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(meucontexto);
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(message);
        dlgAlert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }

    /**
     * Same write as gravaArq, but to a File the caller supplies and without the media-scan
     * broadcast.
     */
    public boolean  gravaTXT(File myFile, String conteudo){

        myFile.deleteOnExit();
        try {
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(conteudo + "\r\n");
            myOutWriter.close();
            return true;
        } catch(IOException ex) {
            Toast.makeText(meucontexto, "Erro: "+ex.getMessage().toString(), Toast.LENGTH_LONG).show();
            return false;
        }
        catch (Exception e) {
            Toast.makeText(meucontexto, "Erro: "+e.getMessage().toString(), Toast.LENGTH_LONG).show();
            return false;
        }
    }
}

/*
 * Lists a folder on an SMB share in the background with NTLM login and returns its subdirectories
 * as one string.
 */
package com.cyrebex.bicdata.datacollect;

import android.os.AsyncTask;

import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class tarefa3 extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {


        // Params order: folder URL, user, password.
        String x_URL = params[0].toString();
        String xuser = params[1].toString();
        String xsenha = params[2].toString();


        // subpastas encontradas, separadas por "|"
        String retorno = "";

        try {


            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(null, xuser, xsenha);
            SmbFile resultado = new SmbFile(x_URL, auth);
            SmbFile[] domains = resultado.listFiles();

            // Keeps only directories, each plus "|": directories A and B give "A|B|" with a
            // trailing separator; every entry is printed too.
            for (int i = 0; i < domains.length; i++) {
                System.out.println(domains[i]);

                if (domains[i].isDirectory()){
                    retorno += domains[i] + "|";
                }

            }


        } catch (SmbException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // After an SMB or URL error, holds what was gathered so far, possibly empty.
        return retorno;

    }


}

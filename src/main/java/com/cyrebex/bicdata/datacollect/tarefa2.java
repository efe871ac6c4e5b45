/*
 * Writes a string to a file on an SMB share in the background, logging in with NTLM user and
 * password, and returns whether the write completed.
 */
package com.cyrebex.bicdata.datacollect;

import android.os.AsyncTask;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class tarefa2 extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {


        // Params order: share file URL, text, user, password; fewer than four, or a null one,
        // throws here before the try.
        String x_URL = params[0].toString();
        String text = params[1].toString();
        String xuser = params[2].toString();
        String xsenha = params[3].toString();


        boolean retorno = false;

        try {
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(null, xuser, xsenha);
            SmbFile pasta = new SmbFile(x_URL, auth);
            SmbFileOutputStream smbWriter = new SmbFileOutputStream(pasta);
            smbWriter.write(text.getBytes());
            smbWriter.flush();
            smbWriter.close();

            retorno = true;

        } catch (Exception e) {


            e.printStackTrace();
        }


        return retorno;

    }


}

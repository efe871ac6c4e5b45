package com.cyrebex.bicdata.datacollect;

import android.os.AsyncTask;

import java.net.InetAddress;

/**
 * Param is the server name or address. Returns true when it answers within 3 seconds; a name
 * that does not resolve gives false.
 */
public class tarefa extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            return InetAddress.getByName(params[0]).isReachable(3000);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

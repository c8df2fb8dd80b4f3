/*
 * Fetches the network time once on a background thread and hands it to a callback on the main
 * thread. onPreExecute calls onStart before the query starts. doInBackground then asks an
 * NtpClient for the time from the configured server. onPostExecute passes the result to onResult,
 * or null when the query fails.
 */
package team.anterra.player.ntp;

import android.os.AsyncTask;

import team.anterra.player.AppPreferences;
import team.anterra.player.ApplicationBase;

@SuppressWarnings("deprecation")
public class NetworkTimeQueryTask extends AsyncTask<Void, Void, Long> {

    QueryCallback listener;

    public interface QueryCallback {

        void onResult(Long result);

        void onStart();

    }

    public NetworkTimeQueryTask(QueryCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Long doInBackground(Void... params) {
        NtpClient requester = new NtpClient();
        if (requester.query(AppPreferences.getNtpServer(ApplicationBase.getAppContext()), 5000)) {
            return requester.getTime();
        } else {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onPostExecute(Long time) {
        super.onPostExecute(time);
        if(listener != null) {
            listener.onResult(time);
        }
    }


}

/*
 * Supplies the current time to a callback, preferring a cached network-time clock held by
 * ApplicationBase and querying NTP again only when needed. With no server configured
 * doInBackground returns the system time. While the cached clock exists and is not expired it
 * returns that clock's time. Otherwise it calls fetchNetworkTime, which queries the server and
 * stores a new clock.
 */
package team.anterra.player.ntp;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import team.anterra.player.AppPreferences;
import team.anterra.player.ApplicationBase;

@SuppressWarnings("deprecation")
public class NetworkTimeSyncTask extends AsyncTask<Void, Void, Long> {

    TimeCallback listener;

    public interface TimeCallback {

        void onResult(Long result);

    }

    public NetworkTimeSyncTask(TimeCallback listener) {
        this.listener = listener;
    }

    /**
     * Runs on the thread pool executor rather than AsyncTask's default serial one, so it is not
     * queued behind other tasks; an exception from starting it is only printed, and the callback
     * then never fires.
     */
    public static void runSync(TimeCallback timeCallback) {
        try {
            new NetworkTimeSyncTask(timeCallback).executeOnExecutor(THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasServerAddress() {
        return !TextUtils.isEmpty(getServerAddress());
    }

    /**
     * Always returns a time: a failed query or any exception leaves the stored clock untouched and
     * returns System.currentTimeMillis() instead, so the next sync with a null or expired clock
     * queries again.
     */
    private long fetchNetworkTime() {
        try {
            Log.i("ANT:NetworkTime", "request ...");
            NtpClient requester = new NtpClient();
            if (requester.query(getServerAddress(), 5000)) {
                long time = requester.getTime();
                ArchivePrefs myPrefs = new ArchivePrefs(time);
                Log.i("ANT:NetworkTime", "set: " + myPrefs.getTime());
                ApplicationBase.getInstance().setClock(myPrefs);
                return myPrefs.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("ANT:NetworkTime", "Error ntp, set system time: " + System.currentTimeMillis());
        return System.currentTimeMillis();
    }

    @Override
    protected Long doInBackground(Void... params) {
        if (hasServerAddress()) {
            ArchivePrefs archivePrefs = ApplicationBase.getInstance().getClock();
            if (archivePrefs == null) {
                Log.e("wtf", "rrr111");
                return fetchNetworkTime();
            }
            if (archivePrefs.isExpired()) {
                Log.e("wtf", "rrrr22");
                return fetchNetworkTime();
            }
            return archivePrefs.getTime();
        }
        else // no NTP server configured
        {
            return System.currentTimeMillis();
        }
    }

    @Override
    protected void onPostExecute(Long time) {
        if(listener != null) {
            listener.onResult(time);
        }
    }

    private String getServerAddress() {
        return AppPreferences.getNtpServer(ApplicationBase.getAppContext());
    }
}

package team.anterra.player.externalip;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import team.anterra.player.drawing.LoadResult;
import team.anterra.player.util.HttpUtils;

/**
 * Asks a lookup service, which answers with the caller's address as plain text, for the
 * device's external IP address. The callback runs on the main thread.
 */
public class ExternalIpTask extends AsyncTask<Void, Void, ExternalIpResult> {
    private static final String LOOKUP_URL = "https://api.ipify.org";

    public interface Callback {
        void onResult(ExternalIpResult result);

        void onError();
    }

    private final Callback callback;

    public ExternalIpTask(Context context, Callback callback) {
        this.callback = callback;
    }

    @Override
    protected ExternalIpResult doInBackground(Void... params) {
        LoadResult result = HttpUtils.fetch(LOOKUP_URL);
        if (result.isSuccess() && result.body != null && !TextUtils.isEmpty(result.body.trim())) {
            return new ExternalIpResult(result.body.trim());
        }
        return null;
    }

    @Override
    protected void onPostExecute(ExternalIpResult result) {
        if (result != null) {
            callback.onResult(result);
        } else {
            callback.onError();
        }
    }
}

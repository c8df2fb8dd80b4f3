/*
 * Builds the caption telling the user when the app last checked for updates, from the millisecond
 * timestamp stored under "update_app_time" in the default shared preferences.
 */
package team.anterra.player.update;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import team.anterra.player.update.model.Update;
import team.anterra.player.util.TimeUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class UpdateCheckTask extends AsyncTask<Void, Void, Update>  {

    public static String getLastCheckText(Context context){
        Long lastCheck = PreferenceManager.getDefaultSharedPreferences(context).getLong("update_app_time",0l);

        String text = context.getResources().getString(R.string.update_last_check_time);
        // A stored 0, which is also what a missing key reads as, means no check yet and appends
        // the lower-cased never string. Nothing is put between the label and the value.
        text += (lastCheck == 0 ? context.getResources().getString(R.string.never).toLowerCase() : TimeUtils.formatDateTime(lastCheck));
        return text;
    }

    // This class provides no background work of its own
    @Override
    protected Update doInBackground(Void... params) {
        throw new AbstractMethodError();
    }

}

/*
 * Refreshes playlists on a repeating schedule. schedule queues a single delayed WorkManager job
 * whose delay comes from getRefreshHours. doWork refreshes the playlists and then calls schedule
 * again, so each run queues the next.
 */
package team.anterra.player.works;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.TimeUnit;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.DatabaseHelper;
import team.anterra.player.util.AppUtils;
import team.anterra.player.util.DateFormatter;

public class PlaylistCheckerWork extends Worker {
    public PlaylistCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Cancels any pending check first so only one stays queued. The job also gets the
     * work_deleteonexit tag, which SourceAppRecomendedWork uses too. If hours is not positive, the
     * old job is still cancelled but no new one is queued.
     */
    public static void schedule() {
        WorkManager.getInstance().cancelAllWorkByTag("PlaylistCheckerWork");

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PlaylistCheckerWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag("PlaylistCheckerWork");

        long hours = getRefreshHours();
        Log.w("ANT:PlaylistCheckerWork","set refresh hours: " + hours);
        if (hours > 0) {
            builder.setInitialDelay(hours, TimeUnit.HOURS);
        } else {
            return;
        }

        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);
    }

    /**
     * Takes the smallest refresh period in seconds among enabled sources of type P or PO, in whole
     * hours (7200 s gives 2 h, 3000 s gives 0 h). A positive value is capped by the playlist
     * default; otherwise the default is used. 24 is the last fallback, so the result is always
     * positive.
     */
    public static long getRefreshHours() {
        long hours = 0;
        SQLiteDatabase db = DatabaseHelper.getInstance(ApplicationBase.getAppContext()).getReadableDatabase();
        Cursor c = db.rawQuery(
                "SELECT min(refresh) FROM sources WHERE (type='P' OR type='PO') AND enable=1 AND refresh>0",
                null);
        if(c.moveToFirst()){
            long seconds = c.getLong(0);
            hours = seconds / 3600L;
        }
        c.close();

        long defaultHours = AppUtils.getPlaylistRefreshHours(ApplicationBase.getAppContext());
        if (hours > 0) {
            hours = Math.min(hours, defaultHours);
        } else {
            hours = defaultHours;
        }

        return hours > 0 ? hours : 24;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.w("ANT:PlaylistCheckerWork","Run at " + DateFormatter.formatDateTime(System.currentTimeMillis()));
        ActivityMain.refreshPlaylists(getApplicationContext());
        schedule();
        return Result.success();
    }
}

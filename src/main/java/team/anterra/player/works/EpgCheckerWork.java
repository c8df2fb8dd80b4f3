/*
 * Keeps EPG programme data current with a WorkManager one-time job. The job finds EPG sources
 * whose programmes are missing, stale or too short for the archive window, re-parses them, and
 * then requests the next run. A shared preference under the key "EpgCheckerWork" records run
 * state: -1 while doWork runs, the run's time once it ends, and 0 (the default) when nothing is
 * saved. enqueueWork skips queuing while that value is -1. resumeScheduled reads the value to
 * choose between an immediate run, a delayed run from the saved time, or nothing.
 */
package team.anterra.player.works;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ChannelsRefresher;
import team.anterra.player.LoadingState;
import team.anterra.player.util.AppUtils;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.tasks.RefreshTask;
import team.anterra.player.ui.tv.sync.ProgramsSync;
import team.anterra.player.util.DebugLog;
import team.anterra.player.util.DateFormatter;

public class EpgCheckerWork extends Worker {

    private static String timeUtcKey = "timeutc";

    public EpgCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Picks the delay in hours before the next check. The aggregate query always returns one row
     * with the smallest refresh period in seconds among enabled sources with a positive period.
     * Integer division to hours turns 5400 s into 1 h and 1800 s into 0 h.
     */
    public static long getRefreshHours() {
        long hours = 0;
        Context context = ApplicationBase.getAppContext();
        SQLiteDatabase db = EpgDatabase.getInstance(context).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT min(refresh) FROM epgsources WHERE enable=1 AND refresh>0", null);
        if (c.moveToFirst()) {
            long seconds = c.getLong(0);
            hours = seconds / 3600;
        }
        c.close();

        long defaultHours = AppUtils.getEpgRefreshHours(context);
        // A positive source value is capped by the app default: a 6 h source with a 12 h default
        // gives 6. Otherwise the default alone is used.
        if (hours > 0)             {
            hours = Math.min(hours, defaultHours);
        } else {
            hours = defaultHours;
        }

        // Keeps the delay positive: if the default is also zero or negative, 24 hours is used.
        return hours > 0 ? hours : 24;
    }

    /**
     * Once the key is removed, getSavedTime returns 0, which resumeScheduled treats as a request
     * to run at once.
     */
    public static void clearSavedTime(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("EpgCheckerWork").apply();
    }

    /**
     * Collects source ids to re-parse in two query steps, filters them, parses the rest and
     * refreshes dependent data. timeUtc is compared with lastUpdate plus refreshPeriod*1000, so it
     * is in milliseconds while refresh periods are in seconds.
     */
    public static void refreshEpg(Context context, long timeUtc) {
        LoadingState.setEpgLoading(true);
        EpgDatabase.enableWal(context);
        SQLiteDatabase db = EpgDatabase.getInstance(context).getReadableDatabase();
        // A set, so a source found by both steps or by several channels is parsed only once.
        Set<Long> needToParseSrcIds = new HashSet<>();
        DebugLog l = new DebugLog("CHECK REFRESH EPG");

        //источники, которых нет в каналах
        String queryString = "SELECT e.id_epgsource, count(c._id) FROM epgsources e LEFT OUTER JOIN channels c ON e.id_epgsource=c.id_epgsource GROUP BY e.id_epgsource";
        Cursor cursor = db.rawQuery(queryString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long count = cursor.getLong(1);
            if (count == 0) {
                long id_epgsource = cursor.getLong(0);

                needToParseSrcIds.add(id_epgsource);
            }
            cursor.moveToNext();
        }
        cursor.close();
        l.log("Step 1, sources: " + needToParseSrcIds.size());

        // Step 2 takes each epg channel mapped with field_type '*' and computes its latest
        // programme start and its earliest start plus archive_time. The UNION adds mapped channels
        // that have no programmes at all, as 0, 0.
        queryString = "SELECT p.id_epgsource, p.id_epgchannel, max(p.time_start), min(p.time_start)+cr.archive_time FROM crosschannels cr "
                + ",programs p WHERE cr.field_type='*' AND cr.id_epgsource=p.id_epgsource AND cr.value=p.id_epgchannel GROUP BY p.id_epgsource, p.id_epgchannel "
                + "UNION SELECT cr.id_epgsource, cr.value, 0, 0 FROM crosschannels cr WHERE cr.field_type='*' AND cr.id_epgsource||'-'||cr.value "
                + "NOT IN (SELECT id_epgsource||'-'||id_epgchannel FROM programs GROUP BY id_epgsource||'-'||id_epgchannel)"
        ;
        cursor = db.rawQuery(queryString, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long maxTimeStart = cursor.getLong(2);
            long minTimeStart = cursor.getLong(3);
            // A source is due if its channel has no programmes, if its last programme starts
            // before timeUtc, or if its earliest start plus archive time lies after timeUtc, so
            // the stored data does not reach back far enough. Example: timeUtc 1000 with a max
            // start of 900 is due.
            if ((maxTimeStart == 0) || (maxTimeStart < timeUtc) || (minTimeStart > timeUtc)) {
                long id_epgsource = cursor.getLong(0);

                needToParseSrcIds.add(id_epgsource);
            }
            cursor.moveToNext();
        }
        cursor.close();
        l.log("Step 2, sources: " + needToParseSrcIds.size());


        ArrayList<EpgSource> needToParseSrcs = new ArrayList<>();
        for (long id_epsource: needToParseSrcIds) {
            EpgSource epgSource = new EpgSource(id_epsource);
            // Only enabled sources with a positive id and a URL pass, and only after their refresh
            // period has elapsed. lastUpdate 1,000,000 with refreshPeriod 3600 gives a threshold
            // of 4,600,000, so timeUtc 5,000,000 qualifies and 4,000,000 does not.
            if ((epgSource.id > 0) && (!TextUtils.isEmpty(epgSource.url)) && (epgSource.enabled)) {
                if (timeUtc > (epgSource.lastUpdate + epgSource.refreshPeriod * 1000L)) {
                    needToParseSrcs.add(epgSource);
                }
            }
        }
        l.log("Request, sources for parsing: " + needToParseSrcs.size());

        // Channels and the programme sync are refreshed only when at least one source was parsed,
        // but old programmes are purged on every call.
        if (needToParseSrcs.size() > 0) {
            for (int i = 0; i < needToParseSrcs.size(); i++) {
                needToParseSrcs.get(i).parse(context, timeUtc);
            }

            needToParseSrcs.clear();

            ChannelsRefresher.refresh(context);
            ProgramsSync.updatePrograms(context);
        }
        EpgDatabase.purgeOldPrograms(context, timeUtc);
        LoadingState.setEpgLoading(false);
        l.log("end");
    }

    public static void requestWork(boolean withDelay) {
        RefreshTask.start(new EpgRefreshTask(withDelay));
    }

    public static long getSavedTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("EpgCheckerWork", 0);
    }

    public static void scheduleDelayed() {
        requestWork(true);
    }

    public static void saveTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("EpgCheckerWork", time).apply();
    }

    /**
     * Sets -1 to mark the run in progress, so enqueueWork ignores requests meanwhile. The finally
     * block replaces -1 with the run's time even if refreshEpg throws; an exception then skips the
     * follow-up request. The input time is 0 when the request carried none.
     */
    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        long timeUtc = getInputData().getLong(timeUtcKey, 0);
        saveTime(context, -1);
        Log.w("ANT:EpgCheckerWork", "Run work at " + DateFormatter.formatDateTime(System.currentTimeMillis()));
        try {
            refreshEpg(getApplicationContext(), timeUtc);
        } finally {
            saveTime(context, timeUtc);
        }
        requestWork(true);
        Log.w("ANT:EpgCheckerWork", "End work");
        return Result.success();
    }

    private static void enqueueWork(boolean withDelay, long timeUtc) {
        // A saved time of -1 means a run is under way, so no request is queued.
        if (getSavedTime(ApplicationBase.getAppContext()) == -1) return;

        Log.w("ANT:EpgCheckerWork","requestWork withDelay: " + withDelay + " timeUTC: " + timeUtc);
        Data inputData = new Data.Builder().putLong(timeUtcKey, timeUtc).build();
        // Cancelling by tag first keeps at most one pending check queued.
        WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(EpgCheckerWork.class);
        builder.addTag("EpgCheckerWork");
        builder.setInputData(inputData);

        if (withDelay) {
            long hours = getRefreshHours();
            Log.w("ANT:EpgCheckerWork","set куакуырё hours: " + hours);
            if (hours <= 0) {
                return;
            }
            builder.setInitialDelay(hours, TimeUnit.HOURS);
        }

        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);
    }

    public static void scheduleImmediate() {
        requestWork(false);
    }

    /**
     * -1 (run in progress) schedules nothing, 0 (nothing saved) runs at once, and any other value
     * is handed to a delayed refresh task.
     */
    public static void resumeScheduled(Context context) {
        long savedTime = getSavedTime(context);

        if (savedTime != -1) {
            if (savedTime == 0) {
                scheduleImmediate();
            } else {
                RefreshTask.start(new EpgDelayedRefreshTask(savedTime));
            }
        }
    }

    /**
     * Clearing the saved time means a later resumeScheduled call runs immediately.
     */
    public static void cancelWork() {
        Context context = ApplicationBase.getAppContext();
        WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
        clearSavedTime(context);
    }
}

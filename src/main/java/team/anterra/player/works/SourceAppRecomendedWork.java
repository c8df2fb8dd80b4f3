/*
 * Loads the operator's list of recommended-app sources and turns it into recommendation jobs. A
 * WorkManager job repeats every 24 hours and each run starts FetchOperatorAppTask. That task
 * downloads a newline-separated URL list on a pool thread and syncs the "AO" rows of the sources
 * table with it inside one transaction. On completion it queues one AppRecomendedWork per enabled
 * AO or AU source. AppListProvider is told when the update starts and when it finishes.
 */
package team.anterra.player.works;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;
import team.anterra.player.DatabaseHelper;
import team.anterra.player.ConfigHelper;
import team.anterra.player.util.AppUtils;
import team.anterra.player.net.HttpResponse;
import team.anterra.player.ui.tv.sync.ProgramsSync;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.DebugUtils;
import team.anterra.player.util.UrlChecker;
import team.anterra.player.works.apps.AppListProvider;
import team.halva.android.stb.tvplayerplus.release.R;

public class SourceAppRecomendedWork extends Worker {

    /**
     * Shared by every job queued here, so an immediate request can cancel the pending ones.
     */
    public static String sourcesAppTag = "sources_operator_app";

    public SourceAppRecomendedWork(@NonNull Context context,
                                    @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * An immediate request cancels pending jobs with this tag and queues one with no delay. A
     * delayed request waits 24 h (86,400 s) and cancels nothing. Returns the id of the queued
     * request.
     */
    public static UUID enqueueWork(boolean enqueueImmediately) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SourceAppRecomendedWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag(sourcesAppTag);
        if (!enqueueImmediately) {
            builder.setInitialDelay(24 * 60 * 60, TimeUnit.SECONDS);
        } else {
            WorkManager.getInstance().cancelAllWorkByTag(sourcesAppTag);
        }
        OneTimeWorkRequest fetchApkInfoWork = builder.build();
        WorkManager.getInstance().enqueue(fetchApkInfoWork);

        return fetchApkInfoWork.getId();
    }

    /**
     * Does not wait for the fetch: success is returned once the task is started and the next
     * 24-hour job is queued, not when the sync ends.
     */
    @NonNull
    @Override
    public Result doWork() {
        FetchOperatorAppTask.startFetch();
        enqueueWork(false);
        return Result.success();
    }

    public static class FetchOperatorAppTask extends AsyncTask<Void, Void, Void> {

        public FetchOperatorAppTask() {
        }

        public static void startFetch() {
            new FetchOperatorAppTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Runs before doInBackground, so recommendation jobs built from the previous list are
         * dropped before the source table changes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            WorkManager.getInstance().cancelAllWorkByTag(AppRecomendedWork.tag);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Context context = ApplicationBase.getAppContext();

            AppListProvider.onUpdateStart(context);

            // Read once before the transaction and incremented for each inserted row, so new
            // sources get consecutive ids.
            long nextSourceId = DatabaseHelper.getNextSourceId(context);
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
            db.beginTransactionNonExclusive();

            try {
                // Mark-and-sweep. Every AO row is first flagged unused, existing rows still in the
                // list are set back to isuse=1, and the final DELETE removes AO rows still at 0.
                // With operator apps disabled or an empty body, every AO row is removed. A failure
                // before setTransactionSuccessful rolls everything back, including this reset.
                db.execSQL("UPDATE sources SET isuse=0 WHERE type=?", new String[] { "AO" });

                if (ConfigHelper.isOperatorAppsEnabled()) {

                    boolean isDebug = AppUtils.isDebugMode(context);
                    String appUrl = ConfigHelper.getOperatorAppsUrl();

                    if (isDebug) {
                        String info = context.getString(R.string.toast_debug_start_loading_sources_app);
                        info = DebugUtils.format(info, "", appUrl);
                        DebugUtils.showInfo(context, info);
                    }

                    HttpResponse response = HttpUtils.download(appUrl);

                    if (isDebug) {
                        String info = "";
                        if (response.isError()) {
                            info = response.getError() + context.getString(R.string.toast_debug_error_loading_sources_app);
                            info = DebugUtils.format(info, "", appUrl);
                            DebugUtils.showError(context, info);
                        } else if (response.isEmpty()) {
                            info = context.getString(R.string.toast_debug_empty_loading_sources_app);
                            info = DebugUtils.format(info, "", appUrl);
                            DebugUtils.showError(context, info);
                        }

                        info = context.getString(R.string.toast_debug_end_loading_sources_app);
                        info = DebugUtils.format(info, "", appUrl);
                        DebugUtils.showInfo(context, info);
                    }

                    if (!response.isEmpty()) {
                        // priority follows list order and rises for each valid URL, existing or
                        // new; idx counts only newly inserted sources and is used in their names.
                        // Example: for lines "a\r" and "b" with a already known, a gets priority 1
                        // and b is inserted with priority 2 as "#1".
                        int priority = 1;
                        int idx = 1;
                        String[] urls = response.body.split("\n");
                        if (urls != null) {
                            for (String currentSource : urls) {
                                // Strips carriage returns so lists with CRLF line endings still
                                // give clean URLs.
                                currentSource = currentSource.replace("\r", "");
                                String url = ConfigHelper.normalizeUrl(currentSource);
                                if (!TextUtils.isEmpty(url) && UrlChecker.isValid(url)) {

                                    // Known URLs keep their row and id; only the use flag,
                                    // priority and modification time are updated.
                                    Long currentSourceId = DatabaseHelper.findSourceId(context, url, "AO");

                                    if (currentSourceId != null) {
                                        ContentValues cv = new ContentValues();
                                        cv.put("isuse", 1);
                                        cv.put("priority", priority);
                                        cv.put("last_modifed", ApplicationBase.getCurrentTime());
                                        db.update("sources", cv, "id_source=" + currentSourceId, null);
                                    } else {
                                        ContentValues cv = new ContentValues();
                                        cv.put("name", context.getString(R.string.app_operator) + " #" + String.valueOf(idx));
                                        cv.put("url", url);
                                        cv.put("typeapi", "json");
                                        cv.put("enable", 1);
                                        cv.put("type", "AO");
                                        cv.put("id_source", nextSourceId);
                                        cv.put("visible", 1);
                                        cv.put("priority", priority);
                                        db.insert("sources", null, cv);
                                        nextSourceId++;
                                        idx++;
                                    }
                                    priority++;
                                }
                            }
                        }
                    }
                }

                db.execSQL("DELETE FROM sources WHERE type=? AND isuse=0", new String[] { "AO" });
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return null;
        }

        /**
         * Runs on the main thread after the sync. Sources are read in ascending priority.
         * User-added AU sources get 1000 added, so their priorities sit in a range above the
         * operator ones. The last argument is true only for operator sources.
         */
        @Override
        protected void onPostExecute(Void res) {
            Context context = ApplicationBase.getAppContext();
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM sources WHERE enable=1 AND (type='AO' OR type='AU') ORDER BY priority", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex
                        ("name"));
                long id_source = cursor.getLong(cursor.getColumnIndex
                        ("id_source"));
                int priority = cursor.getInt(cursor.getColumnIndex
                        ("priority"));
                boolean fromUser = cursor.getString(cursor.getColumnIndex
                        ("type")).equals("AU");

                if (fromUser) {
                    priority += 1000;
                }

                AppRecomendedWork.enqueueImmediately(name,
                        id_source,
                        priority,
                        cursor.getString(cursor.getColumnIndex("url")),
                        cursor.getString(cursor.getColumnIndex("login")),
                        cursor.getString(cursor.getColumnIndex("password")),
                        cursor.getInt(cursor.getColumnIndex("refresh")),
                        !fromUser);

                cursor.moveToNext();
            }
            cursor.close();

            // Recommendations are refreshed and the provider notified only after every job is
            // queued, closing the onUpdateStart call made before the sync.
            ProgramsSync.updateRecommendations(context);
            AppListProvider.onUpdateFinish(context);
        }
    }
}

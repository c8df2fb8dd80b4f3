/*
 * Loads one source's content in the background, looked up by its stored id. It fetches the body
 * over HTTP with the source's login and password, or reads it through StringUtils when the address
 * is not a URL, and caches a non-empty body to a per-source JSON file. It then parses the body
 * into an AppSource, updates that source's row in the sources table, and publishes the result
 * through a fresh AppGroupsLiveData registered with AppFilter. Each run is bracketed by
 * LoaderRegistry start and finish calls under the per-source tag, and it always ends by scheduling
 * the next check through SourceCheckerWork.
 */
package team.anterra.player.applications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.AppPreferences;
import team.anterra.player.DbSource;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceCache;
import team.anterra.player.SourceDatabase;
import team.anterra.player.applications.installed.AppFilter;
import team.anterra.player.applications.installed.AppGroupsLiveData;
import team.anterra.player.applications.recommended.AppSource;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.store.analytics.AnalyticsEvent;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.works.loader.SourceCheckerWork;
import team.halva.android.stb.tvplayerplus.release.R;

public class AppRecomendedWork extends Worker {
    /**
     * Input-data key carrying the source id from enqueueForSource to doWork.
     */
    private static String sourceIdKey = "id_source";
    /**
     * Six hours, that is 21600 seconds, used when the source stores no refresh period.
     */
    private static long defaultIntervalSeconds = 60 * 60 * 6;
    /**
     * Ten minutes, that is 600 seconds, the lowest refresh period ever passed to
     * SourceCheckerWork.
     */
    public static int minIntervalSeconds = 10 * 60;
    /**
     * Prefix plus the source id forms the per-source tag, so source 7 gives "film7"; the same
     * string is used for cancelling, tagging and LoaderRegistry.
     */
    public static String workTagPrefix = "film";

    public AppRecomendedWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Cancels every request already tagged for this source before enqueuing, so repeated calls
     * leave at most one pending load per source; the request runs with no delay.
     */
    public static void enqueueForSource(DbSource source) {
        WorkManager.getInstance().cancelAllWorkByTag(workTagPrefix + source.id);
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppRecomendedWork.class);
        builder.addTag(workTagPrefix + source.id);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");
        Data loadHelperData = new Data.Builder()
            .putLong(sourceIdKey, source.id)
            .build();
        builder.setInputData(loadHelperData);
        builder.setInitialDelay(0L, TimeUnit.SECONDS);
        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);
    }

    @NonNull
    @Override
    public Result doWork() {
        // getLong returns 0 when the key is absent, and that 0 is passed to DbSource.loadSource.
        Long sourceId = getInputData().getLong(sourceIdKey, 0);
        DbSource source = DbSource.loadSource(getApplicationContext(), sourceId);
        // Paired with finish at the end of doWork, which is still reached when the load inside the
        // try block throws, because that catch swallows the exception.
        LoaderRegistry.getInstance().start(workTagPrefix + sourceId);

        String sourceName = source.name;
        String sourceUrl = source.url;
        long sourcePeriod = source.refreshDescription;
        String country = source.type;
        Context ctx = getApplicationContext();
        boolean isDebug = AppPreferences.isDebugMessages(ctx);

        // Without a network or an address, no loading is attempted, but the next check below is
        // still scheduled.
        if (StartupChecks.isNetworkAvailable() && !TextUtils.isEmpty(sourceUrl)) {
            if (isDebug) ToastUtils.postDebug(ctx, ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_start_loading_app), sourceName, sourceUrl));
            try {
                // Named by id, so source 7 caches to "app_recomended_7.json" and each run
                // overwrites the last good copy.
                String cacheFile = "app_recomended_" + sourceId + ".json";
                String body = "";
                if (UrlUtils.isUrl(sourceUrl)) {
                    LoadResult response = HttpUtils.fetchWithAuth(sourceUrl, Pair.create(source.login, source.password));
                    // On an unsuccessful response body stays "", so nothing is cached or parsed
                    // and the empty-load message path is taken.
                    if (response.isSuccess()) {
                        SourceCache.put(ctx, sourceUrl, response.cacheInfo);

                        body = response.body;
                    }
                } else {
                    // A non-URL address is handed to readText; a null result counts as empty for
                    // isEmpty and reaches the load-error message below.
                    body = StringUtils.readText(sourceUrl);
                }
                // Skipping empty bodies keeps the previously cached file when a fetch fails.
                if (!TextUtils.isEmpty(body))
                    FileStorage.writeText(cacheFile, body);
                AppSource appSource = null;
                if (!TextUtils.isEmpty(body)) {
                    // The flag is true when the source type equals "AO" in any letter case.
                    appSource = AppSource.parseSource(ctx, sourceId, source.priority, source.type.equalsIgnoreCase("AO"), body, sourceName, sourceUrl);
                    // The parsed title replaces the row name only when it is non-empty and
                    // matchesSource holds for this URL; otherwise only the logo and timestamp
                    // change. Rows are matched by URL, so every row with this URL is updated, and
                    // last_modifed is stored as epoch milliseconds in text form.
                    if (!TextUtils.isEmpty(appSource.title) && SourceDatabase.matchesSource(ctx, "AO", "AU", sourceUrl)) {
                        SourceDatabase.getInstance(getApplicationContext()).getWritableDatabase().execSQL("UPDATE sources SET name=?, logo=?, last_modifed=? WHERE url=?",
                                new String[] { appSource.title, appSource.iconUrl, String.valueOf(System.currentTimeMillis()), sourceUrl });
                    } else {
                        SourceDatabase.getInstance(getApplicationContext()).getWritableDatabase().execSQL("UPDATE sources SET logo=?, last_modifed=? WHERE url=?",
                                new String[] { appSource.iconUrl, String.valueOf(System.currentTimeMillis()), sourceUrl });
                    }
                } else {
                    if (isDebug) {
                        // body is null only when readText returned null; an empty string from
                        // either branch gives the empty-load message instead.
                        if (body == null)
                            ToastUtils.postErrorText(ctx, ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_error_loading_app), sourceName, sourceUrl));
                        else if (TextUtils.isEmpty(body))
                            ToastUtils.postErrorText(ctx, ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_empty_loading_app), sourceName, sourceUrl));
                    }
                }
                // A new live data object is created and registered under the parsed id on each run
                // that yields cards; runs with no cards publish nothing.
                if (appSource != null && appSource.hasCards()) {
                    Analytics2.getInstance().track(AnalyticsEvent.app);

                    AppGroupsLiveData groups = new AppGroupsLiveData();
                    AppFilter.getInstance(ctx).register(appSource.id, groups);
                    groups.postValue(appSource);
                }
                // Posted even after an empty load, so a debug user sees both the empty and the end
                // messages.
                if (isDebug) ToastUtils.postDebug(ctx, ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_end_loading_app), sourceName, sourceUrl));
            } catch (Exception e) {
                if (isDebug) ToastUtils.postErrorText(ctx, ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_error_loading_app), sourceName, sourceUrl));
                e.printStackTrace();
            }
        }
        // Next check: default period when unset, never below the minimum
        long intervalSeconds = sourcePeriod;
        // Worked cases: 0 gives 21600, 300 is raised to 600, and 7200 is kept.
        if (intervalSeconds == 0)
            intervalSeconds = defaultIntervalSeconds;
        else
        if (intervalSeconds < minIntervalSeconds) intervalSeconds = minIntervalSeconds;
        // The source type is passed along as the country half of the pair.
        SourceCheckerWork.schedule(intervalSeconds, new Pair<>(sourceUrl, country));

        LoaderRegistry.getInstance().finish(workTagPrefix + sourceId);
        // Success is returned whatever happened above, so WorkManager never retries this request;
        // the next attempt comes only from the scheduled check.
        return Result.success();
    }


}

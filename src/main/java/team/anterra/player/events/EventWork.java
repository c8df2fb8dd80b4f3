/*
 * Downloads the event source in the background, saves it for EventSource.load, publishes the
 * parsed events and schedules the next check. enqueueSource replaces any pending request tagged
 * "events" with a single immediate one that carries the URL. doWork brackets its run with
 * LoaderRegistry start and finish, fetches and parses when the network is up, then derives the
 * wait interval and hands it to SourceCheckerWork. Loading errors are caught and shown only in
 * debug toasts, so the work still reports success and still schedules the next check.
 */
package team.anterra.player.events;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceCache;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.works.loader.SourceCheckerWork;
import team.halva.android.stb.tvplayerplus.release.R;

public class EventWork extends Worker {
    public static String tag = "events";
    /**
     * Lower bound for the next check: six hours, in seconds.
     */
    private static long minIntervalSeconds = 6 * 60 * 60;
    /**
     * Used when the source gives no period, the load fails or the network is down: one day, in
     * seconds.
     */
    public static int defaultIntervalSeconds = 24 * 60 * 60;

    private static String urlSourceKey = "url_source";


    public EventWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }


    /**
     * Cancelling by tag first means a new URL supersedes any queued or running load instead of
     * running alongside it.
     */
    public static void enqueueSource(String url) {
        WorkManager.getInstance().cancelAllWorkByTag(EventWork.tag);
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(EventWork.class);
        builder.addTag(EventWork.tag);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");
        Data.Builder inputData = new Data.Builder().putString(urlSourceKey, url);
        builder.setInputData(inputData.build());
        builder.setInitialDelay(0, TimeUnit.SECONDS);
        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        LoaderRegistry.getInstance().start(EventWork.tag);

        Context context = getApplicationContext();
        String urlSource = getInputData().getString(urlSourceKey);
        long waitInterval = defaultIntervalSeconds;

        boolean debugMessages = AppPreferences.isDebugMessages(context);

        boolean networkAvailable = StartupChecks.isNetworkAvailable();
        // Without network or a URL the whole load is skipped and the default one-day interval is
        // scheduled.
        if (networkAvailable && !TextUtils.isEmpty(urlSource)) {

            // urlSource now holds the resolved form, which the debug toasts and the next schedule
            // also receive.
            urlSource = AppConfig.resolveUrl(urlSource);
            if (debugMessages) {
                String toastText = ToastUtils.buildMessage(context.getString(R.string.toast_debug_start_loading_events),
                        "", urlSource);
                ToastUtils.postDebug(context, toastText);
            }

            try {
                String jsonSource = null;
                if (!TextUtils.isEmpty(urlSource)) {
                    LoadResult loadResult = HttpUtils.fetch(urlSource);
                    if (loadResult.isSuccess()) {
                        // Cache info is stored under the resolved URL only when the fetch
                        // succeeds.
                        SourceCache.put(context, urlSource, loadResult.cacheInfo);
                        jsonSource = loadResult.body;
                    } else {
                        // A failed fetch leaves the source null, so the saved file is kept and
                        // the debug toast reports a loading error.
                        jsonSource = null;
                    }
                } else {
                    jsonSource = StringUtils.readText(urlSource);
                }
                // Any non-null body, even an empty one, overwrites the saved file; the empty case
                // is then reported as empty rather than as a loading error.
                if (jsonSource != null) {
                    FileStorage.writeText("events_source.json", jsonSource);
                }

                EventSource eventSource = null;
                if (!TextUtils.isEmpty(jsonSource)) {
                    eventSource = EventSource.parse(context, jsonSource);
                } else if (debugMessages) {
                    String toastText = null;
                    if (jsonSource == null) {
                        toastText = ToastUtils.buildMessage(context.getString(R.string.toast_debug_error_loading_events),
                                "", urlSource);
                    } else {
                        toastText = ToastUtils.buildMessage(context.getString(R.string.toast_debug_empty_loading_events),
                                "", urlSource);
                    }
                    ToastUtils.postErrorText(context, toastText);
                }


                if (eventSource != null) {
                    EventsLiveData.getInstance().postValue(eventSource);
                    // Worked values for the clamp below: a period of 3600 becomes 21600, 0 or a
                    // negative period becomes 86400, and 43200 is kept.
                    waitInterval = Math.max(eventSource.updatePeriod, 0);
                }


                if (debugMessages) {
                    String toastText = ToastUtils.buildMessage(context.getString(R.string.toast_debug_end_loading_events),
                            "", urlSource);
                    ToastUtils.postDebug(context, toastText);
                }

            } catch (Exception ex) {
                if (debugMessages) {
                    String toastText = ToastUtils.buildMessage(context.getString(R.string.toast_debug_error_loading_events),
                            "", urlSource);
                    ToastUtils.postErrorText(context, toastText);
                }
                ex.printStackTrace();
            }

        }

        // No period given means the default one; otherwise never check more often than the minimum
        if (waitInterval == 0) {
            waitInterval = defaultIntervalSeconds;
        } else if (waitInterval < minIntervalSeconds) {
            waitInterval = minIntervalSeconds;
        }

        LoaderRegistry.getInstance().finish(EventWork.tag);

        // The next check receives the final interval and the URL as used above: resolved when the
        // load ran, and the raw input otherwise.
        SourceCheckerWork.schedule(waitInterval, new Pair<>(urlSource, "RO"));

        return ListenableWorker.Result.success();
    }
}

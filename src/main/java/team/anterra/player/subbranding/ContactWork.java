/*
 * Background job that loads the subbranding configuration and hands it to the app. doWork fetches
 * a list URL and normalizes the list body. ConfigHelper turns that body into a second URL, which
 * is fetched and parsed into a SubbrandingConfig. When that yields nothing, the saved config is
 * used instead. The result is posted to SubbrandingHolder's live data, and the job then enqueues
 * itself again with a delay from the config's refreshSeconds or periodSeconds, so it repeats as a
 * chain of one-time requests.
 */
package team.anterra.player.subbranding;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.util.AppUtils;
import team.anterra.player.ConfigHelper;
import team.anterra.player.a.HttpResponse;
import team.anterra.player.h.DebugUtils;
import team.anterra.player.h.HttpUtils;
import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ContactWork extends Worker {

    /**
     * Lower bound for any nonzero delay passed to enqueue.
     */
    public static int minDelaySeconds = 60;
    /**
     * Fallback interval between runs, one day in seconds (86400), used when the config gives no
     * positive refreshSeconds.
     */
    public static int periodSeconds = 24 * 60 * 60;

    /**
     * Tag carried by every request of this job; enqueue cancels by it.
     */
    public static String tag = "contact";

    /**
     * A zero delay makes enqueue skip setInitialDelay, so the run is eligible at once.
     */
    public static void enqueueImmediately()
    {
        enqueue(0);
    }

    /**
     * Work carrying the tag is cancelled before one new request is added. A delay of 0 or less
     * means no delay, and 1 to 59 is raised to 60: 30 becomes 60, while 3600 stays 3600.
     */
    public static void enqueue(long initialTime) {
        androidx.work.WorkManager.getInstance().cancelAllWorkByTag(tag);

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ContactWork.class);

        builder.addTag(tag);
        builder.addTag("work_deleteonexit");

        if (initialTime > 0) {
            if (initialTime < minDelaySeconds)
                initialTime = minDelaySeconds;
            builder.setInitialDelay(initialTime, TimeUnit.SECONDS);
        }
        androidx.work.OneTimeWorkRequest request = builder.build();
        androidx.work.WorkManager.getInstance().enqueue(request);
    }

    public ContactWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void showDebugInfo(Context context, SubbrandingConfig config)
    {
        if (AppUtils.isDebug(context)) {
            DebugUtils.showInfo(context,
                    DebugUtils.formatMessage(context.getString(R.string.toast_debug_location_subbranding),
                            (config==null||TextUtils.isEmpty(config.url))?context.getString(R.string.nodata):config.url, null)
            );
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        String urlList = ConfigHelper.getSubbrandingListUrl();
        // Default delay before the next run, replaced below when the config supplies a positive
        // refreshSeconds.
        long seconds = periodSeconds;

        boolean isDebug = AppUtils.isDebug(context);

        SubbrandingConfig config = null;

        // When subbranding is disabled, no request is made and only the saved config can be used.
        if (ConfigHelper.isSubbrandingEnabled()) {
            HttpResponse responeList = new HttpResponse();

            if (isDebug) {
                DebugUtils.showInfo(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_start_loading_list_subbranding), "", urlList));
            }

            responeList = HttpUtils.fetch(urlList);

            if (isDebug) {
                DebugUtils.showInfo(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_end_loading_list_subbranding), "", urlList));
            }

            // Errors are shown whether or not the debug flag is set; an empty list is reported
            // only in debug mode.
            if (responeList.isError()) {
                DebugUtils.showError(context, DebugUtils.formatMessage(responeList.getErrorMessage() + context.getString(R.string.toast_debug_error_loading_list_subbranding), "", urlList));
            } else if (responeList.isEmpty()) {
                if (isDebug) {
                    DebugUtils.showInfo(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_empty_loading_list_subbranding), "", urlList));
                }
            } else {
                // The list body is the input for building the config URL; an empty result skips
                // the second request.
                String urlSubbranding = ConfigHelper.buildSubbrandingUrl(StringUtils.normalize(responeList.body));

                if (!TextUtils.isEmpty(urlSubbranding)) {
                    if (isDebug) {
                        DebugUtils.showInfo(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_start_loading_subbranding), "", urlSubbranding));
                    }

                    HttpResponse response = HttpUtils.fetch(urlSubbranding);

                    if (isDebug) {
                        DebugUtils.showInfo(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_end_loading_subbranding), "", urlSubbranding));
                    }

                    if (response.isEmpty()) {
                        if (isDebug) {
                            DebugUtils.showInfo(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_empty_loading_subbranding), "", urlSubbranding));
                        }
                    } else if (response.isError()) {
                        DebugUtils.showError(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_error_loading_subbranding), "", urlSubbranding));
                    }

                    // Parsing depends only on a non-empty body; the empty and error checks above
                    // only report.
                    if (!TextUtils.isEmpty(response.body)) {
                        config = SubbrandingConfig.load(context, response.body);
                    }
                } else {
                    if (isDebug) {
                        DebugUtils.showInfo(context, DebugUtils.formatMessage(context.getString(R.string.toast_debug_empty_loading_list_subbranding), "", urlList));
                    }
                }
            }
        }

        // Reached when subbranding is disabled, either request yields nothing, or load returns
        // null.
        if (config == null)
        {
            config = SubbrandingConfig.loadSaved(context);
        }

        // For example, a refreshSeconds of 900 schedules the next run in 900 seconds, while 0 or a
        // null config keeps 86400.
        if (config != null && config.refreshSeconds > 0)
            seconds  =config.refreshSeconds;

        showDebugInfo(context, config);

        // Posted even when config is still null, so observers receive null when neither a fresh
        // nor a saved config exists.
        SubbrandingHolder.getLiveData().postValue(config);

        ContactWork.enqueue(seconds);

        // Always reports success; repetition comes from the enqueue call above, not from
        // WorkManager retries.
        return Result.success();
    }
}

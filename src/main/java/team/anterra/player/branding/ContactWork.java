/*
 * Background WorkManager job that downloads the contact/sub-branding JSON from a URL, saves it as
 * "contacts.json", parses it with ContactSource and posts the result to BrandingLiveData. enqueue
 * replaces any pending job with the same tag and passes the URL as input data. Whatever the
 * outcome, doWork clamps the next refresh delay and hands it, with the URL, to
 * SourceCheckerWork.schedule. LoaderRegistry is told when the job starts and finishes, so other
 * code can track it.
 */
package team.anterra.player.branding;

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

import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceCache;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.works.loader.SourceCheckerWork;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ContactWork extends Worker {
    public static String WORK_TAG = "contact";
    /**
     * 3 hours (10800 s) is the shortest allowed refresh delay; 24 hours (86400 s) is used when the
     * source gives none.
     */
    public static int MIN_DELAY_SECONDS = 3 * 60 * 60;
    public static int DEFAULT_DELAY_SECONDS = 24 * 60 * 60;

    private static String KEY_URL  = "url_source";

    public ContactWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Cancelling by tag first leaves at most one contact job queued from this method.
     */
    public static void enqueue(String url) {
        WorkManager.getInstance().cancelAllWorkByTag(WORK_TAG);

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ContactWork.class);
        builder.addTag(WORK_TAG);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");

        builder.setInputData(new Data.Builder().putString(KEY_URL, url).build());
        builder.setInitialDelay(0, TimeUnit.SECONDS);

        OneTimeWorkRequest request = builder.build();

        WorkManager
                .getInstance()
                .enqueue(request);
    }

    @Override
    public @NonNull
    Result doWork() {
        // Must stay paired with the finish call before rescheduling, including on the failure
        // paths.
        LoaderRegistry.getInstance().start(WORK_TAG);

        final Context ctx = getApplicationContext();

        String urlString = getInputData().getString(KEY_URL);

        long updatePeriodSeconds = DEFAULT_DELAY_SECONDS;

        boolean isDebug = AppPreferences.isDebugMessages(ctx);

        // When offline or without a URL, the body is skipped but the next check is still scheduled
        // with the default delay.
        if(StartupChecks.isNetworkAvailable() && !TextUtils.isEmpty(urlString) ) {
            if(isDebug) {
                String msg = ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_start_loading_subbranding), "", urlString);
                ToastUtils.postDebug(ctx, msg);
            }

            try {
                String content = null;

                if(!TextUtils.isEmpty(urlString)) {
                    LoadResult res = HttpUtils.fetch(urlString);

                    if(res.isSuccess()) {
                        // Cache metadata from the response is stored under the URL before the body
                        // is used.
                        SourceCache.put(ctx, urlString, res.cacheInfo);
                        content = res.body;
                    } else {
                        content = null;
                    }
                } else {
                    content = StringUtils.readText(urlString);
                }

                if(content != null) {
                    // Written whenever the fetch succeeded, even with an empty body, so
                    // ContactSource.load reads this copy next time.
                    FileStorage.writeText("contacts.json", content);
                }

                ContactSource source = null;
                if(!TextUtils.isEmpty(content)) {
                    source = ContactSource.parse(ctx, content);
                } else {
                    if(isDebug) {
                        if(content == null) {
                            String msg = ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_error_loading_subbranding), "", urlString);
                            ToastUtils.postErrorText(ctx, msg);
                        } else {
                            String msg = ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_empty_loading_subbranding), "", urlString);
                            ToastUtils.postErrorText(ctx, msg);
                        }
                    }
                }

                if(source != null) {
                    // Only a positive period from the source replaces the default delay.
                    if(source.updatePeriod > 0) {
                        updatePeriodSeconds = source.updatePeriod;
                    }
                    showLocationToast(ctx, source);
                    // Observers of BrandingLiveData receive the new branding without re-reading
                    // the file.
                    BrandingLiveData.getInstance().postValue(source);
                }

                if (isDebug) {
                    String msg = ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_end_loading_subbranding), "", urlString);
                    ToastUtils.postDebug(ctx, msg);
                }
            } catch (Exception e) {
                if (isDebug) {
                    String msg = ToastUtils.buildMessage(ctx.getString(R.string.toast_debug_error_loading_subbranding), "", urlString);
                    ToastUtils.postErrorText(ctx, msg);
                }
                e.printStackTrace();
            }
        }

        // Example: a source period of 600 s becomes 10800 s, and 90000 s is kept as is.
        if(updatePeriodSeconds == 0) {
            updatePeriodSeconds = DEFAULT_DELAY_SECONDS;
        } else if(updatePeriodSeconds < MIN_DELAY_SECONDS) {
            updatePeriodSeconds = MIN_DELAY_SECONDS;
        }

        LoaderRegistry.getInstance().finish(WORK_TAG);

        // The next check is always scheduled from here, because this job is one-time.
        SourceCheckerWork.schedule(updatePeriodSeconds, new Pair<String, String>(urlString, "MO"));

        // Success is reported even after a failed load; the scheduled check handles the next
        // attempt.
        return Result.success();
    }

    /**
     * Only in debug mode with sub-branding on, and shows the "nodata" text when the source has no
     * location.
     */
    private void showLocationToast(Context context, ContactSource source) {
        boolean isDebug = AppPreferences.isDebugMessages(context);

        if(isDebug && AppConfig.isSubBrandingEnabled()) {
            String location = source != null && !TextUtils.isEmpty(source.location)
                    ? source.location
                    : context.getString(R.string.nodata);

            String msg = ToastUtils.buildMessage(context.getString(R.string.toast_debug_location_subbranding), location, null);
            ToastUtils.postDebug(context, msg);
        }
    }
}

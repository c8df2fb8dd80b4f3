/*
 * Downloads the account source from a URL in the background through WorkManager, caches the body
 * to accounts_source.json, parses it with AccountSource and posts the result to AccountRepository.
 * enqueueLoad replaces pending account jobs with one new job carrying the URL in its input data.
 * doWork brackets its run with LoaderRegistry start and finish, and each run ends by scheduling
 * SourceCheckerWork for the next check. Debug toasts report each stage when AppPreferences enables
 * them.
 */
package team.anterra.player.account;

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
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.works.loader.SourceCheckerWork;
import team.halva.android.stb.tvplayerplus.release.R;

public class AccountWork extends Worker {
    /**
     * Key under which enqueueLoad stores the URL and doWork reads it back.
     */
    private static String urlSourceKey = "url_source";

    public static String accountTag = "account";
    /**
     * Both periods are in seconds; minPeriod is the lower bound applied to the delay before
     * rescheduling.
     */
    public static int minPeriod = 3 * 60 * 60 ; // 3 hours
    public static int defaultPeriod = 24 * 60 * 60 ; // 24 hours

// enqueue

    public static void enqueueLoad(String url) {
        // Cancelling by tag first means a new call replaces earlier account jobs rather than
        // adding another download alongside them.
        WorkManager.getInstance().cancelAllWorkByTag(accountTag);

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder (AccountWork.class);
        builder.addTag(accountTag);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");
        builder.setInputData(new Data.Builder()
                .putString(urlSourceKey, url)
                .build());

        long initialDelay = 0;
        builder.setInitialDelay(initialDelay, TimeUnit.SECONDS);
        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);
    }

    public AccountWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Paired with finish below, which is still reached when the load throws, because the
        // exception is caught inside doWork.
        LoaderRegistry.getInstance().start(accountTag);

        Context context = getApplicationContext();

        final String urlSource = getInputData().getString(urlSourceKey);

        boolean debug = AppPreferences.isDebugMessages(context);
        long nextInterval = AccountWork.defaultPeriod; // seconds
        // Without a network or a URL the load is skipped, but the next check is still scheduled
        // below.
        if (StartupChecks.isNetworkAvailable()) {
            if (!TextUtils.isEmpty(urlSource)) {
                if (debug) {
                    ToastUtils.postDebug(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_start_loading_account),
                            "", urlSource));
                }

                try {
                    AccountSource accountSource = null;

                    // Loading from remote url
                    String json = "";

                    if (!TextUtils.isEmpty(urlSource)) {
                        LoadResult loadResult = HttpUtils.fetch(urlSource);
                        if (loadResult.isSuccess()) {
                            // The ETag is stored only for a successful fetch. On failure json
                            // stays "", and the cache file below is left as it was.
                            SourceCache.put(context, urlSource, loadResult.cacheInfo);
                            json = loadResult.body;
                        }
                    } else {
                        json = StringUtils.normalize(urlSource);
                    }

                    // Only a non-empty body replaces the cache file, so the last good source is
                    // kept for AccountSource.loadAccounts.
                    if (!TextUtils.isEmpty(json)) {
                        FileStorage.writeText("accounts_source.json", json);
                    }

                    // An empty body, from a failed fetch or an empty response, is not parsed; with
                    // debug on it only raises a toast.
                    if (!TextUtils.isEmpty(json)) {
                        accountSource = AccountSource.parseAccounts(context, json);
                    } else if (debug) {
                        if(json==null) {
                            ToastUtils.postErrorText(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_error_loading_account),
                                    "", urlSource));
                        } else {
                            ToastUtils.postErrorText(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_empty_loading_account),
                                    "", urlSource));
                        }
                    }

                    // parseAccounts returns null on malformed JSON, and then nothing is posted.
                    // The repository keeps its previous value, while the cache file already holds
                    // the new body.
                    if (accountSource != null) {
                        showLocationToast(context, accountSource);
                        AccountRepository.getInstance().postValue(accountSource);
                    }

                    if (debug) {
                        ToastUtils.postDebug(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_end_loading_account),
                                "", urlSource));
                    }
                } catch (Exception e) {
                    if (debug) {
                        ToastUtils.postErrorText(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_error_loading_account),
                                "", urlSource));
                    }
                    e.printStackTrace();
                }
            }
        }

        // Clamps the delay: zero falls back to defaultPeriod, and anything under minPeriod is
        // raised to it. With the default of 86400 seconds neither branch changes the value, since
        // it already exceeds 10800.
        if (nextInterval == 0) {
            nextInterval = AccountWork.defaultPeriod;
        } else if (nextInterval < AccountWork.minPeriod) {
            nextInterval = AccountWork.minPeriod;
        }

        LoaderRegistry.getInstance().finish(accountTag);
        SourceCheckerWork.schedule(nextInterval, new Pair<>(urlSource, "CO"));
        // Success is returned even when loading failed, so WorkManager does not retry this job
        // itself.
        return Result.success();
    }

    /**
     * Shows the parsed location, or the nodata string when it is empty, only when debug messages
     * are on and a build or cache source is enabled.
     */
    private void showLocationToast(Context context, AccountSource accountSource) {
        if (AppPreferences.isDebugMessages(context)) {
            if (AppConfig.isBuildSourceEnabled() || AppConfig.isCacheSourceEnabled()) {
                String text;
                if (accountSource != null && !TextUtils.isEmpty(accountSource.location)) {
                    text = accountSource.location;
                } else {
                    text = context.getString(R.string.nodata);
                }

                ToastUtils.postDebug(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_location_account),
                        text, null));
            }
        }
    }
}

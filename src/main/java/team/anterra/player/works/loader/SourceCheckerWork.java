/*
 * Checks one stored source, named by the url and type in the worker's input data, and brings its
 * content up to date. checkSource skips EPG types and disabled or unknown sources. It syncs a
 * source by type when SourceCache returns server info. Otherwise it falls back to the local page,
 * movie or app cache, or reschedules itself after the source's refresh interval. schedule and
 * enqueueCheck cancel work tagged with the url and close its registry entry before enqueueing, so
 * a new request replaces any earlier one for that url.
 */
package team.anterra.player.works.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.AppPreferences;
import team.anterra.player.DbSource;
import team.anterra.player.SourceCache;
import team.anterra.player.SourceDatabase;
import team.anterra.player.settings2.RefreshSettingsFragment;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.ToastUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class SourceCheckerWork
        extends Worker {

    /**
     * Input-data keys that createRequest writes and doWork reads.
     */
    private static String urlKey = "url";
    private static String typeKey = "type";

    public SourceCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The url-specific tag allows per-source cancellation. work_loadsource lets
     * LoaderWork.createRequest, cancelAll and resetCaches cancel these requests too. delay is in
     * seconds, and a delay of zero or less adds no initial delay.
     */
    public static OneTimeWorkRequest createRequest(long delay, Pair<String, String> source) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SourceCheckerWork.class);
        builder.addTag("SourceCheckerWork" + source.first);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");
        builder.setInputData(new Data.Builder()
                .putString(urlKey, source.first)
                .putString(typeKey, source.second)
                .build());

        if (delay > 0) {
            builder.setInitialDelay(delay, TimeUnit.SECONDS);
        }

        return builder.build();
    }

    public static void schedule(long delay, Pair<String, String> source) {
        WorkManager.getInstance().cancelAllWorkByTag("SourceCheckerWork" + source.first);
        LoaderRegistry.getInstance().finish("SourceCheckerWork" + source.first);
        WorkManager.getInstance().enqueue(createRequest(delay, source));
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        final String itemUrl = getInputData().getString(urlKey);
        final String itemType = getInputData().getString(typeKey);
        // The entry opens when the check actually runs, not when the request is built, and closes
        // once checkSource returns.
        LoaderRegistry.getInstance().start("SourceCheckerWork" + itemUrl);
        checkSource(context, itemUrl, itemType);
        LoaderRegistry.getInstance().finish("SourceCheckerWork" + itemUrl);
        return Result.success();
    }

    private static void scheduleSource(DbSource src) {
        // refreshDescription is used as seconds because schedule sets the delay in seconds.
        // Example: 300 is raised to 600 and 3600 is kept.
        long delay = src.refreshDescription;
        // no interval set: every 6 hours (21600s); otherwise at least 600s
        if (delay == 0) {
            delay = 21600;
        } else if (delay < 600) {
            delay = 600;
        }
        schedule(delay, new Pair<>(src.url, src.type));
    }

    /**
     * Marks the matching settings section as updated before the server is asked, whatever the
     * outcome. Playlist types are matched ignoring case, the others exactly.
     */
    private static void applyTypeAction(Context context, String srcType) {
        if (srcType.equalsIgnoreCase("PB")
                || srcType.equalsIgnoreCase("PO")
                || srcType.equalsIgnoreCase("P")) {
            RefreshSettingsFragment.markPlaylistUpdated(context);
        } else if (srcType.equals("DO")
                || srcType.equals("D")) {
            RefreshSettingsFragment.markPagesUpdated(context);
        } else if (srcType.equals("FO")
                || srcType.equals("F")) {
            RefreshSettingsFragment.markMoviesUpdated(context);
        } else if (srcType.equals("AO")
                || srcType.equals("AU")) {
            RefreshSettingsFragment.markAppUpdated(context);
        }
    }


    /**
     * Same as schedule with no delay. LoaderWork uses it for an immediate check of each stored
     * source.
     */
    public static void enqueueCheck(Pair<String, String> sourcePair) {
        WorkManager.getInstance().cancelAllWorkByTag("SourceCheckerWork" + sourcePair.first);
        LoaderRegistry.getInstance().finish("SourceCheckerWork" + sourcePair.first);
        WorkManager.getInstance().enqueue(createRequest(0, sourcePair));
    }

    /**
     * Returns without rescheduling when the network is down, an argument is empty, the type is an
     * EPG type, the url has no stored source or the source is disabled. Those sources get no
     * further check from this method.
     */
    public static void checkSource(Context context, String itemUrl, String itemType) {
        // Нет подключения к интернету
        if (!StartupChecks.isNetworkAvailableWithNotice(false)) {
            return;
        }
        if (TextUtils.isEmpty(itemType)
                || TextUtils.isEmpty(itemUrl))
            return;

        if (itemType.equals("EP")
                || itemType.equals("EOP")
                || itemType.equals("EBP")
                || itemType.equals("E")
                || itemType.equals("EO")
                || itemType.equals("EB")
                || itemType.equals("EDVB")) // EPG SOURCE
            return;

        DbSource src = null;
        final Long sourceId = SourceDatabase.getIdByUrl(context, itemUrl);
        if (sourceId != null) {
            src = DbSource.loadSource(context, sourceId);
        }

        if (src == null) {
            Log.e("wtf", "source == null");
            return;
        }

        if (!src.enabled) {
            return;
        }

        final String itemUsername = src.login;
        final String itemPassword = src.password;

        applyTypeAction(context, itemType);

        // проверка на обновления на сервере
        Pair<Long, Long> count = null;
        if (StartupChecks.isNetworkAvailableWithNotice(false)) {
            try {
                // Uses the authenticated fetch only when both login and password are non-empty;
                // otherwise the plain fetch is used.
                if (itemUsername.isEmpty() || itemPassword.isEmpty()) {
                    count = SourceCache.fetchSourceInfoPlain(context, itemUrl);
                } else {
                    count = SourceCache.fetchSourceInfo(context, itemUrl, itemUsername, itemPassword);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final String soirceName = context.getString(R.string.toast_debug_source);
        final String typeName = typeLabel(context, src.type);

        // Non-null info causes a sync by the stored type. This branch schedules no follow-up check
        // itself.
        if (count != null) {

            logMessage(context, context.getString(R.string.toast_debug_changed, soirceName, typeName), src.name, itemUrl);
            applyFixForType(src);

        } else {
            // Without server info, page, movie and app sources try their local cache first: a
            // failed cache load triggers a sync, and a successful one schedules the next check.
            // Any other type is logged as unchanged and rescheduled.
            if (itemType.equals("DO")
                    || itemType.equals("D")) {
                if (!src.loadPagesCache(context)) {
                    src.syncPages();
                } else {
                    scheduleSource(src);
                }
            } else if (itemType.equals("FO")
                    || itemType.equals("F")) {
                if (!src.loadMoviesCache(context)) {
                    src.syncMovies();
                } else {
                    scheduleSource(src);
                }
            } else if (itemType.equals("AO")
                    || itemType.equals("AU")) {
                if (!src.loadAppCache(context)) {
                    src.syncAppRecommended();
                } else {
                    scheduleSource(src);
                }
            } else {
                logMessage(context, context.getString(R.string.toast_debug_notchanged, soirceName, typeName), src.name, itemUrl);
                scheduleSource(src);
            }
        }
    }

    /**
     * Maps a source type to its debug label; any unlisted type yields an empty string.
     */
    private static String typeLabel(Context context, String type) {
        switch (type) {
            case "RO": {
                return context.getString(R.string.toast_debug_limits);
            }
            case "MO": {
                return context.getString(R.string.toast_debug_multibrandings);
            }
            case "VO": {
                return context.getString(R.string.toast_debug_events);
            }
            case "CO": {
                return context.getString(R.string.toast_debug_accounts);
            }
            case "PB":
            case "PO":
            case "P": {
                return context.getString(R.string.toast_debug_channels);
            }
            case "FO":
            case "F": {
                return context.getString(R.string.toast_debug_movies);
            }
            case "DO":
            case "D": {
                return context.getString(R.string.toast_debug_pages);
            }

            case "AO":
            case "AU": {
                return context.getString(R.string.toast_debug_apps);
            }
            case "EB":
            case "EO":
            case "E":
            case "EBP":
            case "EOP":
            case "EP":
            case "EDVB": {
                return context.getString(R.string.toast_debug_epg);
            }
        }
        return "";
    }

    private static void logMessage(Context context, String message, String sourceName, String sourceUrl) {
        String prededMessage = ToastUtils.buildMessage(message, sourceName, sourceUrl);
        if (AppPreferences.isDebugMessages(context)) {
            ToastUtils.postDebug(context, prededMessage);
        }
        Log.w("SourceCheckerWork", prededMessage);
    }

    /**
     * Picks the sync by the source's stored type. Playlist and the RO, VO, MO and CO checks ignore
     * case, the others match exactly, and unlisted types do nothing.
     */
    private static void applyFixForType(DbSource src) {
        if (src.type.equalsIgnoreCase("P")
                || src.type.equalsIgnoreCase("PO")
                || src.type.equalsIgnoreCase("PB")) {
            src.syncChannels();
        } else if (src.type.equals("D")
                || src.type.equals("DO")) {
            src.syncPages();
        } else if (src.type.equals("F")
                || src.type.equals("FO")) {
            src.syncMovies();
        } else if (src.type.equals("AO")
                || src.type.equals("AU")) {
            src.syncAppRecommended();
        } else if (src.type.equalsIgnoreCase("RO")) {
            src.syncLimits();
        } else if (src.type.equalsIgnoreCase("VO")) {
            src.syncEvents();
        } else if (src.type.equalsIgnoreCase("MO")) {
            src.syncContacts();
        } else if (src.type.equalsIgnoreCase("CO")) {
            src.syncAccount();
        }
    }
}

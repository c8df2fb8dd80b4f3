/*
 * Polls every configured update source in order for a descriptor newer than the installed build
 * and publishes progress and outcome through UpdateRepository. Each run is a one-time tagged
 * WorkManager request, and doWork re-arms the next one itself: 12 hours after a completed pass, 10
 * minutes after a skipped one. fetchUpdate reports failures through the lastErrorCode field rather
 * than its return value, so doWork reads that field right after each fetch. The highest version
 * code seen is stored as the pending update.
 */
package team.anterra.player.updatework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonSyntaxException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.SourceCache;
import team.anterra.player.update.model.Update;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.works.loader.LoaderRegistry;
import team.halva.android.stb.tvplayerplus.release.R;

public class UpdateCheckWork extends Worker {
    public static String logTag = "ANT:UpdateCheckWork";
    public static String workTag = "UpdateCheckWork";

    /**
     * Error of the latest fetchUpdate call: 0 before a fetch, the HTTP status when no valid update
     * came back, -1 for a JSON syntax exception and -2 for any other exception.
     */
    Integer lastErrorCode;

    public UpdateCheckWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Runs only when update checks are enabled and a network is present; it cancels any pending
     * download and enqueues a check with no delay.
     */
    public static void checkAndSchedule(boolean immediatly) {
        if (AppConfig.isUpdateCheckEnabled()) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                UpdateDownloadWork.cancelDownload();
                scheduleCheck(true);
            }
        }
    }

    public static void scheduleCheck(boolean immediatly) {
        Log.w(logTag, "Run onStart: "+immediatly);
        // Cancelling by tag first means the new request replaces any pending check instead of
        // running alongside it; a false argument delays it 12 hours.
        cancelWork();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateCheckWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag(workTag);
        if (immediatly == false)
            builder.setInitialDelay(12, TimeUnit.HOURS);
        OneTimeWorkRequest work = builder.build();
        WorkManager.getInstance().enqueue(work);
    }

    @Override
    @NonNull
    public Result doWork() {
        Log.w(logTag, "Work start ...");

        Context c = getApplicationContext();

        // A pass runs only when no update is already known, a network is present and no loader is
        // running; otherwise the else branch polls again in 10 minutes, which also keeps polling
        // while a found update waits.
        boolean can_upgrade = UpdateRepository.hasUpdate();
        if (can_upgrade == false && StartupChecks.isNetworkAvailableWithNotice(false) && !LoaderRegistry.getInstance().isRunning("")) {
            UpdateState uState = UpdateState.ofChecked(c.getString(R.string.update_app_check));
            UpdateRepository.getInstance().postValue(uState);

            String[] sources = AppConfig.getUpdateSources();
            Integer index = 0;
            // The baseline carries the installed version code, so a source must offer a strictly
            // higher code to replace it. Example: installed 100, source 1 offers 105, source 2
            // offers 103; source 1 becomes the candidate and 103 is not above 105, so it stays.
            // Equal codes keep the earlier source.
            Update update = new Update();
            update.update_version_code = DeviceInfo.getVersionCode();
            StringBuilder sb = new StringBuilder();

            boolean isDebugMode = AppPreferences.isDebugMessages(c);

            if (sources != null) {
                while (index < sources.length) {
                    String strServer = String.valueOf(index + 1);
                    String source = sources[index];

                    // Reset before each fetch so an error code never carries over from the
                    // previous source.
                    lastErrorCode = 0;

                    if (isDebugMode)
                        ToastUtils.postDebug(c, ToastUtils.buildMessage(c.getString(R.string.toast_debug_start_loading_source_update), null, source));

                    sb.append(String.format(c.getString(R.string.update_app_server), strServer));

                    // When cache info exists for the source, it is stored back through
                    // SourceCache.put before fetching.
                    Pair<Long, Long> cacheResult = SourceCache.getCacheInfo(c, source);
                    if (cacheResult!=null) {
                        SourceCache.put(c, source, cacheResult);
                    }
                    Update newUpdate = fetchUpdate(index+1, source);
                    if (newUpdate != null) {
                        sb.append(String.format(c.getString(R.string.update_app_server_version), newUpdate.update_version, newUpdate.update_date));

                        if (DeviceInfo.isDebugMode())
                            sb.append("\n" + source);

                        // если версия на сервере новее нашей на устройстве, то :)
                        if (update.update_version_code < newUpdate.update_version_code) {
                            // A download URL without "://" is made absolute with the scheme and
                            // authority of the source it came from, only for the candidate being
                            // adopted.
                            if (newUpdate.update_download_url.contains("://") == false) {
                                newUpdate.update_download_url = getBaseUrl(source) + newUpdate.update_download_url;
                            }
                            if (isDebugMode)
                                ToastUtils.postDebug(c, ToastUtils.buildMessage(c.getString(R.string.toast_debug_found_loading_source_update), null, source));
                            update = newUpdate;

                        } else {
                            if (isDebugMode)
                                ToastUtils.postDebug(c, ToastUtils.buildMessage(c.getString(R.string.toast_debug_notfound_loading_source_update), null, source));
                        }
                    } else {

                        if (isDebugMode)
                            ToastUtils.postErrorText(c, ToastUtils.buildMessage(c.getString(R.string.toast_debug_error_loading_source_update), "Error: " + lastErrorCode, source));

                        // -1 gets its own message; every other code, an HTTP status or -2, goes
                        // through the numbered error format.
                        if (lastErrorCode == -1) {
                            sb.append(c.getString(R.string.update_app_error_301));
                        } else {
                            sb.append(String.format(c.getString(R.string.update_app_error_300), lastErrorCode.toString()));
                        }
                    }
                    if (isDebugMode)
                        ToastUtils.postDebug(c,ToastUtils.buildMessage(c.getString(R.string.toast_debug_end_loading_source_update), null, source));

                    // Stopping mid-loop abandons the partial result: the repository is reset and
                    // the next check is set 12 hours out.
                    if (isStopped()) {
                        scheduleCheck(false);
                        UpdateRepository.getInstance().reset();
                        return Result.success();
                    }

                    // The message is cumulative: sb holds the lines of every source processed so
                    // far.
                    UpdateRepository.postStatusMessage(UpdateState.Status.checked, sb.toString());
                    sb.append("\n");
                    Log.w(logTag, sb.toString());
                    index++;
                }
            }

            // Compared again with the installed code, since the baseline object is kept when no
            // source is newer.
            if (update.update_version_code > DeviceInfo.getVersionCode()) {
                Log.w(logTag, "finded");
                UpdateRepository.setUpdate(update);
                UpdateRepository.postStatusMessage(UpdateState.Status.finded, sb.toString());
            } else {
                Log.w(logTag, "No updates");
                sb.append("\n").append(c.getString(R.string.update_app_notavailable).toUpperCase());

                UpdateRepository.postStatusMessage(UpdateState.Status.noupdate, sb.toString());
            }

            // A finished pass, with or without an update, records the time and sets the next check
            // 12 hours out.
            saveCheckTime();
            scheduleCheck(false);
        } else {
            scheduleDelayed(10);
        }
        return Result.success();
    }

    public static void cancelWork() {
        WorkManager.getInstance().cancelAllWorkByTag(workTag);
    }

    public static void scheduleDelayed(long minutes) {
        Log.w(logTag, "Run min: "+minutes);
        cancelWork();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateCheckWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag(workTag);
        if (minutes > 0)
            builder.setInitialDelay(minutes, TimeUnit.MINUTES);
        OneTimeWorkRequest work = builder.build();
        WorkManager.getInstance().enqueue(work);
    }

    private void saveCheckTime()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        ApplicationBase application = ApplicationBase.getInstance();
        editor.putLong("update_app_time", application.getCurrentTime()).commit();
    }

    public Update fetchUpdate(Integer serverId, String source) {
        Update result = null;
        try {
            Request.Builder builder = new Request.Builder();
            // FORCE_NETWORK bypasses the HTTP cache so every check sees the server's current file;
            // device info pairs are sent as request headers.
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            builder.url(source);
            for (Pair pair : DeviceInfo.getInfoList(getApplicationContext())) {
                builder.addHeader((String) pair.first, (String) pair.second);
            }
            Request request = builder.build();

            Response response = HttpUtils.createDefaultClient().newCall(request).execute();
            Log.w(logTag, "url: " + source + " HTTP response status code: " + response.code());

            if (response.isSuccessful()) {
                String responseString = response.body().string();

                result = Update.newInstance(ApplicationBase.getAppContext(), responseString);
                result.mUrlSourceJson = source;
                result.mIdServer = serverId;
                // A descriptor without a version code counts as a failed fetch, and lastErrorCode
                // then gets the 2xx status of that response.
                if (result.isValid() == false)
                    result = null;
            }
            if (result == null) {
                lastErrorCode = response.code();
            }
            response.close();
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            lastErrorCode = -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            lastErrorCode = -2;
        }
        return result;
    }

    public static String getBaseUrl(String urlName) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(urlName);
            sb.append(url.getProtocol());
            if (sb.length() > 0) {
                sb.append("://");
            }
            sb.append(url.getAuthority());
            return sb.toString();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }
}

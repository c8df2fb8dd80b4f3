/*
 * Downloads an APK from a URL into the download directory and installs it only when its package
 * name equals the one supplied at enqueue time. enqueue tags the request with the URL itself as
 * well as a fixed tag, and returns the request id. The worker restarts EpgCheckerWork just before
 * starting the install. On a mismatch it shows an error toast. The AppInstaller pending entry for
 * the URL is cleared both after a successful download and before returning failure.
 */
package team.anterra.player.applications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.UUID;

import team.anterra.player.ApplicationBase;
import team.anterra.player.FileStorage;
import team.anterra.player.applications.installed.AppInstaller;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class DownloadApkWork extends Worker {
    private static String fileUrlKey = "file_url";
    private static String packageNameKey = "packagename";
    public static String apkTag = "download_apk";

    public DownloadApkWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Tagging with the raw URL lets callers find or cancel work by the address they passed in.
     */
    public static UUID enqueue(String url, String pkgName) {
        Data loadHelperData = new Data.Builder().putString(fileUrlKey, url).putString(packageNameKey, pkgName).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadApkWork.class)
                .addTag(apkTag).addTag("work_deleteonexit").addTag(url).setInputData(loadHelperData).build();
        WorkManager.getInstance().enqueue(request);
        return request.getId();
    }

    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        String fileUrl = getInputData().getString(fileUrlKey);
        String pkgName = getInputData().getString(packageNameKey);

        try {
            Log.d(apkTag, "try download '" + FileStorage.getDownloadDir() + "' Filename '" + safeFileName(fileUrl) + "'");
            Log.d(apkTag, "url '" + fileUrl + "'");
            // The file name comes from safeFileName, so the same URL always maps to the same file.
            File apkFile = new File(FileStorage.getDownloadDir(), safeFileName(fileUrl));
            // Removing any earlier file ensures the exists check after the download reflects this
            // download rather than a stale copy.
            if (apkFile.exists()) apkFile.delete();
            if (HttpUtils.downloadFile(apkFile, fileUrl).isSuccess()) {
                AppInstaller.clearPending(fileUrl);
                // Success is returned once the download reports success, even if the file is
                // missing or the package name does not match.
                if (apkFile.exists()) {
                    // Install only if the archive carries the expected package
                    if (pkgName.equals(DeviceInfo.getApkPackageName(ctx, apkFile.getAbsolutePath()))) {
                        EpgCheckerWork.restart();
                        DeviceInfo.installApk(ApplicationBase.getAppContext(), apkFile);
                    } else {
                        ToastUtils.postError(ctx, R.string.update_error_apk);

                    }
                }
                return Result.success();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the download fails or anything above throws.
        AppInstaller.clearPending(fileUrl);
        return Result.failure();
    }
    /**
     * Falls back to the decimal string of url.hashCode(), which may carry a minus sign, when
     * sanitizing leaves nothing.
     */
    private String safeFileName(String url) {
        String fn = StringUtils.sanitizeFileName(url);
        if (TextUtils.isEmpty(fn)) fn = Integer.toString(url.hashCode());
        return fn;
    }
}

/*
 * Downloads an APK in the background and installs it when the file's package name equals the
 * expected one. enqueue passes the URL and package name as input, tags the request with the URL
 * and returns the request id. doWork removes the URL from DownloadTracker whether the download
 * succeeds or fails, and cancels EpgCheckerWork just before installing.
 */
package team.anterra.player.works;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.util.UUID;

import team.anterra.player.ApplicationBase;
import team.anterra.player.StorageUtils;
import team.anterra.player.a.HttpResponse;
import team.anterra.player.h.DebugUtils;
import team.anterra.player.h.HttpUtils;
import team.anterra.player.h.InstallUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.works.a.DownloadTracker;
import team.halva.android.stb.tvplayerplus.release.R;

public class DownloadApkWork extends Worker {

    public static String tag = "download_apk";

    private static String keyFileUrl = "file_url";
    private static String keyPackageName = "packagename";

    public static UUID enqueue(String file_url, String packagename) {

        Data dataSet = new Data.Builder()
                .putString(DownloadApkWork.keyFileUrl, file_url)
                .putString(DownloadApkWork.keyPackageName, packagename)
                .build();

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownloadApkWork.class);

        builder.addTag(DownloadApkWork.tag);
        builder.addTag("work_deleteonexit");
        // The URL tag lets the work for a given URL be found by tag.
        builder.addTag(file_url);
        builder.setInputData(dataSet);

        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);

        return request.getId();
    }

    public DownloadApkWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Falls back to the URL's hash code when sanitizing yields nothing. For example, url "x" gives
     * "120", and a null url gives "0".
     */
    private String fileNameFor(String url) {
        String fileName = StringUtils.sanitizeFileName(url);

        if (TextUtils.isEmpty(fileName)) {
            int hash = url == null ? 0 : url.hashCode();
            fileName = Integer.toString(hash);
        }

        return fileName;
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        String fileUrl = getInputData().getString(DownloadApkWork.keyFileUrl);
        String packageName = getInputData().getString(DownloadApkWork.keyPackageName);

        try
        {
            File fileToDownload = new File(StorageUtils.getDownloadDir(), fileNameFor(fileUrl));

            // Any old file with this name is removed, so the download writes a fresh file.
            if (fileToDownload.exists()) {
                //noinspection ResultOfMethodCallIgnored
                fileToDownload.delete();
            }

            HttpResponse response = HttpUtils.download(fileToDownload, fileUrl);

            if (response.isSuccess()) {
                DownloadTracker.remove(fileUrl);

                if (fileToDownload.exists()) {
                    String packageNameInstall = InstallUtils.getApkPackageName(context, fileToDownload.getAbsolutePath());

                    // A file with a different package name is not installed; update_error_apk is
                    // shown instead.
                    if (packageName.equals(packageNameInstall))
                    {
                        EpgCheckerWork.cancelWork();
                        InstallUtils.install(ApplicationBase.getAppContext(), fileToDownload);
                    }
                    else
                    {
                        DebugUtils.showInfo(context, R.string.update_error_apk);
                    }
                }

                // Success is returned after any successful download, even when the package name
                // did not match or the file is missing.
                return Result.success();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached after a failed download or an exception; the tracker entry is removed here as
        // well.
        DownloadTracker.remove(fileUrl);

        return Result.failure();
    }
}

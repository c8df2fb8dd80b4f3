/*
 * Downloads any file from a URL into download storage and opens it on the device. On success it
 * shows a toast with the saved path, hands the file to DeviceInfo.openFile and returns success. A
 * failed download, or a file that is absent afterwards, shows an error toast and returns failure.
 * enqueue tags each request with the URL and returns its id.
 */
package team.anterra.player.applications;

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

import team.anterra.player.FileStorage;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class DownloadFileWork extends Worker {
    private static String fileUrlKey = "file_url";
    public static String fileTag = "download_file";

    public DownloadFileWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Same naming rule as the APK worker: sanitized URL, or the hash code string when sanitizing
     * yields nothing.
     */
    private String fileName(String url) {
        String fn = StringUtils.sanitizeFileName(url);
        if (TextUtils.isEmpty(fn)) fn = Integer.toString(url.hashCode());
        return fn;
    }

    public static UUID enqueue(String url) {
        Data loadHelperData = new Data.Builder().putString(fileUrlKey, url).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadFileWork.class).addTag(fileTag).addTag("work_deleteonexit").addTag(url).setInputData(loadHelperData).build();
        WorkManager.getInstance().enqueue(request);
        return request.getId();
    }

    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        String fileUrl = getInputData().getString(fileUrlKey);
        try {
            File file = FileStorage.getDownloadFile(fileName(fileUrl));
            // Deleting first means the exists check below can only see the file this download
            // wrote.
            if (file.exists()) file.delete();
            if (HttpUtils.downloadFile(file, fileUrl).isSuccess()) {
                if (file.exists()) {
                    ToastUtils.postWarningText(ctx, String.format(ctx.getString(R.string.toast_file_download_end), file.getAbsolutePath()));
                    DeviceInfo.openFile(ctx, file);
                    return Result.success();
                }
            }
            // Reached both when the download is unsuccessful and when it succeeds but leaves no
            // file; an exception skips this toast and goes straight to failure.
            ToastUtils.postErrorText(ctx, String.format(ctx.getString(R.string.toast_file_download_error), file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result.failure();
    }
}

/*
 * Downloads a file from a URL into the download location and opens it when done, showing the file
 * path in a success or error toast. enqueue tags the request with the URL and returns its id.
 * doWork deletes any earlier file of the same name, downloads, then either opens the file or
 * reports the error.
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

import team.anterra.player.StorageUtils;
import team.anterra.player.a.HttpResponse;
import team.anterra.player.h.DebugUtils;
import team.anterra.player.h.HttpUtils;
import team.anterra.player.h.InstallUtils;
import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class DownloadFileWork extends Worker {

    public static String tag = "download_file";

    private static String keyFileUrl = "file_url";

    public static UUID enqueue(String file_url) {

        Data dataSet = new Data.Builder()
                .putString(keyFileUrl, file_url)
                .build();

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownloadFileWork.class);

        builder.addTag(tag);
        builder.addTag("work_deleteonexit");
        builder.addTag(file_url);
        builder.setInputData(dataSet);

        OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);

        return request.getId();
    }

    public DownloadFileWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * An empty sanitized name falls back to the URL's hash code; String.valueOf turns a null URL
     * into "null", so even null gets a hash-based name.
     */
    private String fileNameFor(String url) {
        String fileName = StringUtils.sanitizeFileName(url);

        if (TextUtils.isEmpty(fileName)) {
            int hash = String.valueOf(url).hashCode();
            fileName = Integer.toString(hash);
        }

        return fileName;
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        String fileUrl = getInputData().getString(keyFileUrl);

        try
        {
            // The path comes from StorageUtils.getDownloadFile, whereas the APK worker builds it
            // from getDownloadDir.
            File fileToDownload =  StorageUtils.getDownloadFile(fileNameFor(fileUrl));

            // Any earlier file is removed, so the download writes a fresh file.
            if (fileToDownload.exists()) {
                //noinspection ResultOfMethodCallIgnored
                fileToDownload.delete();
            }

            HttpResponse response = HttpUtils.download(fileToDownload, fileUrl);

            // Needs both a successful response and an existing file; if either is missing, the
            // error toast is shown.
            if (response.isSuccess() && fileToDownload.exists()) {
                DebugUtils.showSuccess(context, String.format(context.getString(R.string.toast_file_download_end), fileToDownload.getAbsolutePath()));
                InstallUtils.openFile(context, fileToDownload);
                return Result.success();
            }
            else
            {
                DebugUtils.showError(context, String.format(context.getString(R.string.toast_file_download_error), fileToDownload.getAbsolutePath()));
            }
        }
        catch (Exception e)
        {
            // Exceptions are only logged, with no toast, and end in failure.
            e.printStackTrace();
        }

        return Result.failure();
    }
}

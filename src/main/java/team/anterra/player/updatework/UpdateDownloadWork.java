/*
 * Downloads the update APK named in its input data into the app's update file while posting
 * progress, and accepts the file only if it carries this app's package name and the same signing
 * certificates. enqueueDownload cancels any earlier tagged request first, so a new download
 * replaces the old one. Every outcome returns success; failures reach the UI as error states in
 * UpdateRepository instead of WorkManager retries.
 */
package team.anterra.player.updatework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.Closeable;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import team.anterra.player.FileStorage;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.HttpUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class UpdateDownloadWork extends Worker {
    public static String logTag = "ANT:UpdateDownloadWork";
    public static String workTag = "UpdateDownloadkWork";
    private static String apkUrlKey = "apk_url";

    public UpdateDownloadWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueueDownload(String urlApk) {
        // The URL travels in the request's input Data under apkUrlKey, which doWork reads back.
        Data data = new Data.Builder().putString(apkUrlKey, urlApk).build();
        WorkManager.getInstance().cancelAllWorkByTag(workTag);
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(UpdateDownloadWork.class)
                .addTag("work_deleteonexit")
                .addTag(workTag)
                .setInputData(data)
                .build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    public static void cancelDownload() {
        WorkManager.getInstance().cancelAllWorkByTag(workTag);
    }

    @Override
    @NonNull
    public Result doWork() {
        Context c = getApplicationContext();
        Data ldata = this.getInputData();
        String apkUrl = ldata.getString(apkUrlKey);
        Log.w(logTag, "Work start "+apkUrl);
        // The downloaded status is posted before the request, so the screen shows the download
        // state while still connecting.
        UpdateRepository.postStatus(UpdateState.Status.downloaded);
        Integer errorCode = 0;
        Response response = null;
        BufferedSink sink = null;
        try {
            Request.Builder builder = new Request.Builder();
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            builder.url(apkUrl);
            for (Pair pair : DeviceInfo.getInfoList(c)) {
                builder.addHeader((String) pair.first, (String) pair.second);
            }
            Request request = builder.build();

            response = HttpUtils.createDefaultClient().newCall(request).execute();
            errorCode = response.code();

            if (response.isSuccessful()) {
                File outFile = FileStorage.getUpdateApkFile();
                if (outFile.exists())
                    outFile.delete();

                ResponseBody responseBody = response.body();
                long fileSize = responseBody.contentLength();
                Source source = responseBody.source();
                sink = Okio.buffer(Okio.sink(outFile));

                Buffer sinkBuffer = sink.buffer();

                long totalBytesRead = 0;
                int bufferSize = 8 * 1024;
                // Each read moves up to 8 KiB from the body into the sink's buffer, and emit
                // pushes it to the file at once. Progress is totalBytesRead*100/fileSize in long
                // arithmetic: a 4,000,000-byte file after 1,000,000 bytes reports 25; an unknown
                // length (-1) always reports 0.
                for (long bytesRead; (bytesRead = source.read(sinkBuffer, bufferSize)) != -1; ) {
                    sink.emit();
                    totalBytesRead += bytesRead;
                    int progress = fileSize > 0 ? (int) ((totalBytesRead * 100) / fileSize) : 0;

                    // A stopped worker returns at once; the finally block still closes the sink
                    // and body, leaving a partial file.
                    if (isStopped())
                        return Result.success();
                    UpdateRepository.postProgress(UpdateState.Status.downloaded, progress);
                }
                sink.flush();
                sink.close();
                source.close();

                // An empty file falls through to the generic error below.
                if (outFile.length() > 0) {
                    // check archive
                    String packageName = DeviceInfo.getApkPackageName(c, outFile.getAbsolutePath());
                    // Accepted only if the archive names this app's package and its signature set
                    // matches the installed one; anything else is reported as a bad APK.
                    if (c.getPackageName().equals(packageName)
                            && hasSameSignatures(c, outFile.getAbsolutePath())) {
                        UpdateRepository.setDownloadedFile(outFile);
                    } else {
                        String status = c.getString(R.string.update_app_error_apk);
                        UpdateRepository.getInstance().postValue(UpdateState.ofError(status));
                    }
                    return Result.success();
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            // Runs on every path; the sink may already be closed by the success path, and any
            // failure from closing again is swallowed.
            closeQuietly(sink);
            if (response != null)
                closeQuietly(response.body());
        }

        // Reached after a non-2xx response, an empty file or an exception; errorCode is the HTTP
        // status, or 0 if no response arrived.
        String status = String.format(c.getString(R.string.update_app_error_303), errorCode.toString());
        UpdateRepository.getInstance().postValue(UpdateState.ofError(status));
        return Result.success();
    }

    /**
     * Null is ignored and close failures are swallowed, so cleanup in finally cannot replace the
     * method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Compares archive and installed signatures as sets, so order and duplicates do not matter; a
     * missing or empty array on either side, or a package not found, gives false.
     */
    private static boolean hasSameSignatures(Context c, String archivePath) {
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null || installed.signatures.length == 0)
                return false;
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
    }
}

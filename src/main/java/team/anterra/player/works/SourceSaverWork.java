/*
 * Downloads a source to a timestamped file in app storage as background work and reports progress
 * with toast notifications. enqueueSave packs the URL, source name and extension into the
 * request's input Data under the three key fields. doWork reads them back under the same keys, so
 * both sides must keep using those fields.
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

import team.anterra.player.ApplicationBase;
import team.anterra.player.FileStorage;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.TimeUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class SourceSaverWork extends Worker {
    /**
     * These keys are shared by enqueueSave and doWork for the input Data.
     */
    private static String urlKey = "url";
    private static String sourceKey = "source";
    private static String extKey = "ext";

    public SourceSaverWork(@NonNull final Context context, @NonNull final WorkerParameters params) {
        super(context, params);
    }

    public static void enqueueSave(final String url, final String source, final String ext) {
        // Cancels any earlier save still queued or running under this tag, so only the latest
        // request proceeds.
        WorkManager.getInstance().cancelAllWorkByTag("SourceSaverWork");

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder( SourceSaverWork.class );
        builder.addTag( "SourceSaverWork" );
        builder.setInputData(new Data.Builder().putString(urlKey, url).putString(sourceKey, source).putString(extKey, ext).build());
        final OneTimeWorkRequest work = builder.build();
        WorkManager.getInstance().enqueue(work);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();

        final String url = getInputData().getString( urlKey );
        final String source = getInputData().getString( sourceKey );
        final String ext = getInputData().getString( extKey );
        // The file name is source, a dash, the formatted current time, a dot and the extension.
        // For example, source news and ext ts give news-<formatted time>.ts.
        final String stamp = TimeUtils.formatDateTime( ApplicationBase.getCurrentTime());
        final File outputFile = FileStorage.getFile( source.concat( "-" ).concat( stamp ).concat( "." ).concat( ext ) );

        // Nothing is downloaded or announced when the URL or source is empty.
        if( !TextUtils.isEmpty( url ) && !TextUtils.isEmpty( source ) ) {
            ToastUtils.postNotification(getApplicationContext(), context.getString(R.string.savesource_start ) );
            final LoadResult result = HttpUtils.downloadFile(outputFile, url );
            if( result.isSuccess() ) {
                ToastUtils.postNotification( getApplicationContext(), String.format( context.getString(R.string.savesource_success ), outputFile.getAbsolutePath() ) );
            } else {
                // A result that is neither success, empty nor error shows no message.
                if( result.isEmpty() ) {
                    ToastUtils.postError( getApplicationContext(), R.string.savesource_empty );
                } else if( result.isError() ) {
                    ToastUtils.postError( getApplicationContext(), R.string.savesource_error );
                }
            }
        }
        // Success is returned for every outcome, so WorkManager does not retry failed downloads;
        // the user learns of errors only through the toasts.
        return Result.success();
    }
}

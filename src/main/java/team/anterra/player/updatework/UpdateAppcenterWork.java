/*
 * Each scheduler cancels work carrying workTag before enqueuing, so a new request replaces any
 * pending one rather than adding to it. A run that finds no network or a busy loader re-arms after
 * 10 minutes; a run that calls App Center re-arms through scheduleDaily about 12 hours later. All
 * requests also carry the work_deleteonexit tag shared with the other update workers.
 */
package team.anterra.player.updatework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.microsoft.appcenter.distribute.Distribute;

import java.util.concurrent.TimeUnit;

import team.anterra.player.AppConfig;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.works.loader.LoaderRegistry;

/**
 * Calls Distribute.checkForUpdate() once conditions allow and then re-arms itself. Every run is a one-time
 * request, not periodic work.
 */
public class UpdateAppcenterWork extends Worker {
    public static String logTag = "ANT:UpdateAppcenterWork";
    public static String workTag = "UpdateAppcenterWork";

    public UpdateAppcenterWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void cancelWork() {
        WorkManager.getInstance().cancelAllWorkByTag(workTag);
    }

    /**
     * Does nothing when App Center updates are disabled or no network is reported; otherwise the
     * next check runs about 12 hours from now.
     */
    public static void scheduleDaily() {
        if (AppConfig.isAppCenterUpdateEnabled()) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                Log.w(logTag, "Run onStart");
                cancelWork();
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateAppcenterWork.class);
                builder.addTag("work_deleteonexit");
                builder.addTag(workTag);
                builder.setInitialDelay(12, TimeUnit.HOURS);
                OneTimeWorkRequest work = builder.build();
                WorkManager.getInstance().enqueue(work);
            }
        }
    }

    @Override
    @NonNull
    public Result doWork() {
        Log.w(logTag, "Work start ...");
        // Both outcomes return success, so WorkManager never retries this worker itself;
        // continuation comes only from the request enqueued here.
        if (StartupChecks.isNetworkAvailableWithNotice(false) && !LoaderRegistry.getInstance().isRunning("")) {
            Distribute.checkForUpdate();
            scheduleDaily();
        } else {
            enqueueRetry(10);
        }
        return Result.success();
    }

    /**
     * A non-positive minutes value enqueues with no delay.
     */
    public static void scheduleDelayed(long minutes) {
        if (AppConfig.isAppCenterUpdateEnabled()) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                Log.w(logTag, "Run onStart");
                cancelWork();
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateAppcenterWork.class);
                builder.addTag("work_deleteonexit");
                builder.addTag(workTag);
                if (minutes > 0)
                    builder.setInitialDelay(minutes, TimeUnit.MINUTES);
                OneTimeWorkRequest work = builder.build();
                WorkManager.getInstance().enqueue(work);
            }
        }
    }

    /**
     * Unlike the public schedulers, this skips the network check, so a retry is armed even while
     * offline and the chain keeps going.
     */
    private static void enqueueRetry(long minutes) {
        if (AppConfig.isAppCenterUpdateEnabled()) {
            cancelWork();
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateAppcenterWork.class);
            builder.addTag("work_deleteonexit");
            builder.addTag(workTag);
            builder.setInitialDelay(minutes, TimeUnit.MINUTES);
            WorkManager.getInstance().enqueue(builder.build());
        }
    }
}

/*
 * Runs the adapter check as a chain of one-shot WorkManager requests: schedule() starts one with
 * no delay, and each run either hands over to ConnectionLinkCheckerWork or enqueues its successor
 * RETRY_SECONDS later, so the repeat lives in the queue and not in a loop.
 */
package team.anterra.player.works;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.mode.ConnectionStatus;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.works.state.ConnectionStateHolder;

/**
 * Watches for the network adapter to come back: while there is none the connection state is
 * disabled and the check repeats every ten seconds; once there is one, the link check takes over.
 */
public class AdapterRestoreCheckerWork extends Worker {
    private static final String TAG = "AdapterRestoreCheckerWork";
    private static final int RETRY_SECONDS = 10;

    public AdapterRestoreCheckerWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void schedule() {
        enqueue(0);
    }

    private static void enqueue(int delay) {
        // Cancelling by tag first means that at most one request of this class stays queued after
        // schedule() or a retry, and a second schedule() restarts the wait from zero.
        WorkManager.getInstance().cancelAllWorkByTag(TAG);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AdapterRestoreCheckerWork.class)
                .addTag(TAG)
                .addTag("work_deleteonexit")
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance().enqueue(request);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (DeviceInfo.isNetworkAvailable(getApplicationContext())) {
            ConnectionLinkCheckerWork.scheduleCheck();
        } else {
            // The state is set to disable on every failed check, once each ten seconds, not only
            // on the first one.
            ConnectionStateHolder.getInstance().setStatus(ConnectionStatus.ConnectionState.disable);
            enqueue(RETRY_SECONDS);
        }
        // Both paths report success, so WorkManager never applies its own backoff and the
        // ten-second repeat comes only from the new request.
        return Result.success();
    }
}

/*
 * Background WorkManager job that decides whether the device has a working connection and writes
 * the outcome into the shared ConnectionStateHolder singleton. scheduleCheck, or the private
 * delayed variant, first cancels any pending run under the same tag and then enqueues a one-time
 * run. doWork probes the build-time URLs first and then the user-set URL. It re-enqueues itself
 * five seconds later only after a successful probe, so polling continues while links keep
 * answering.
 */
package team.anterra.player.works;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.mode.ConnectionStatus;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.works.state.ConnectionStateHolder;

/**
 * Checks the configured check URLs and publishes the resulting connection state.
 */

public class ConnectionLinkCheckerWork extends Worker {
    /**
     * Timeout passed to the probe of the user-set URL. It is shared by all instances and
     * overwritten from preferences each time WorkManager constructs a worker, so the value 5 only
     * holds before the first construction.
     */
    static int checkTimeout = 5;
    public ConnectionLinkCheckerWork(@NonNull final Context context, @NonNull final WorkerParameters params) {
        super(context, params);
        checkTimeout = AppPreferences.getHttpTimeout( context );
    }

    /**
     * Enqueues a check with no initial delay.
     */
    public static void scheduleCheck() {
        scheduleCheckDelayed( 0);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        final boolean isConnectionAdapter = DeviceInfo.isNetworkAvailable( context );
        final String urlCheck = AppPreferences.getCheckConnectionUrl( context );
        boolean available = false;
        boolean withLink = false;

        Log.w("~~ANT:ConnectLink", "CHECK isConnectionAdapter: " + String.valueOf( isConnectionAdapter ) + " getCheckConnection: " + AppPreferences.getCheckConnectionGen( context ) );

        // When the general check setting is off, no probe is made and the else branch below forces
        // the state to enable.
        if( AppPreferences.getCheckConnectionGen( context ) ) {

            if( isConnectionAdapter ) {
                // && binds tighter than ||, so probing happens in two cases: the build module is
                // enabled with at least one URL, or the manual module is enabled with a non-empty
                // URL. Otherwise the device is treated as connected without any probe.
                if( AppConfig.isBuildConnectionCheckerModuleEnabled() && AppConfig.getConnectionCheckerUrls().length != 0 || AppConfig.isManualConnectionCheckerModuleEnabled() && !TextUtils.isEmpty( urlCheck ) ) {
                    if( AppConfig.getConnectionCheckerUrls().length != 0 && AppConfig.isBuildConnectionCheckerModuleEnabled() ) {
                        // Build URLs are tried in order with a fixed timeout of 2, and the first
                        // success ends the loop. If all of them fail, the manual URL still gets a
                        // chance below.
                        for( final String address : AppConfig.getConnectionCheckerUrls() ) {
                            final LoadResult result = HttpUtils.probeUrlWithTimeout( address, 2 );
                            Log.w("~~ANT:ConnectLink", "CHECK CONNECTION URL: " + address + " State:" + result.isSuccess() );
                            if( result.isSuccess() ) {
                                available = true;
                                withLink = true;
                                break;
                            }
                        }
                    }
                    // Reached only if no build URL answered. withLink is set even when this probe
                    // fails, but the reschedule below also requires available.
                    if( !available && !TextUtils.isEmpty( urlCheck ) && AppConfig.isManualConnectionCheckerModuleEnabled() ) {
                        final LoadResult result = HttpUtils.probeUrlWithTimeout( urlCheck, checkTimeout );
                        available = result.isSuccess();
                        withLink = true;
                        Log.w("~~ANT:ConnectLink", "CHECK CONNECTION URL: " + urlCheck + " State:" + available );
                    }
                } else {
                    Log.w("~~ANT:ConnectLink", "CHECK CACHED URL IS EMPTY");
                    // With no URL to test, the state is reported as enabled, but withLink stays
                    // false so no follow-up check is scheduled.
                    available = true;
                }
            } else {
                // No network adapter means disabled, with no probe and no reschedule.
                available = false;
            }

            // update and send state
            ConnectionStateHolder.getInstance().setStatus( available ? ConnectionStatus.ConnectionState.enable: ConnectionStatus.ConnectionState.disable);
            // Only a successful probe re-arms the check. After a failure, or in the no-URL case,
            // the next run depends on some other scheduleCheck call.
            if(withLink && available) {
                // for next test
                scheduleCheckDelayed( 5 );
            }
        } else {
            ConnectionStateHolder.getInstance().setStatus( ConnectionStatus.ConnectionState.enable);
        }
        // Always returns success, so WorkManager never retries a failed probe.
        return Result.success();
    }

    private static void scheduleCheckDelayed(final int delay) {
        // Drops any earlier check queued under this tag before the new one is added.
        WorkManager.getInstance().cancelAllWorkByTag("ConnectLinkWork");

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder( ConnectionLinkCheckerWork.class );
        builder.addTag( "work_deleteonexit" );
        builder.addTag( "ConnectLinkWork" );
        builder.setInitialDelay( delay, TimeUnit.SECONDS );
        final OneTimeWorkRequest work = builder.build();
        WorkManager.getInstance().enqueue(work);
    }

    /**
     * Cancels checks queued under the tag and sets the state to enable.
     */
    public static void cancelCheck(final Context context) {
        WorkManager.getInstance().cancelAllWorkByTag("ConnectLinkWork");
        ConnectionStateHolder.getInstance().setStatus(ConnectionStatus.ConnectionState.enable );
    }
}

/*
 * Runs checks when an activity starts and answers whether the network can be used.
 * runStartupChecks warns about low internal storage, schedules the adapter-restore and
 * connection-link works, and seeds ConnectionStateHolder from the adapter state when no check URL
 * is set. isNetworkAvailableWithNotice combines the adapter state with ConnectionStateHolder and
 * may post an error toast on the main thread. showNoNetworkDialog and runPendingEvents show UI for
 * a given context.
 */
package team.anterra.player.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Collections;

import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.ApplicationBase;
import team.anterra.player.mode.ConnectionStatus;
import team.anterra.player.events.Event;
import team.anterra.player.events.EventSource;
import team.anterra.player.ui.activities.ActivitySettings;
import team.anterra.player.works.AdapterRestoreCheckerWork;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.anterra.player.works.state.ConnectionStateHolder;
import team.halva.android.stb.tvplayerplus.release.R;

public class StartupChecks {
    public static void runStartupChecks(Activity activity) {
        checkStorageSpace(activity);
        AdapterRestoreCheckerWork.schedule();
        ConnectionLinkCheckerWork.scheduleCheck();
        // Without a configured check URL, the connection state is set directly from the adapter,
        // to enable or disable.
        if (TextUtils.isEmpty(AppPreferences.getCheckConnectionUrl(activity))) {
            ConnectionStateHolder.getInstance().setStatus(DeviceInfo.isNetworkAvailable(activity) ? ConnectionStatus.ConnectionState.enable : ConnectionStatus.ConnectionState.disable);
        }
    }

    public static void checkStorageSpace(Activity activity) {
        final Pair<Long, Long> totalFreeInternalSpace = DeviceInfo.getInternalStorageSpace(activity);
        // Uses the first value of the pair. The thresholds are 200 MiB (209715200 bytes) and 500
        // MiB (524288000 bytes), both within int range. For example, 300 MiB shows the second
        // warning text, while null, zero, or 500 MiB or more shows nothing.
        if (totalFreeInternalSpace != null && totalFreeInternalSpace.first > 0 && totalFreeInternalSpace.first < 200 * 1024 * 1024) {
            // In both dialogs the continue button does nothing, and the second button opens
            // ActivitySettings with 108.
            DialogHelper.showDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.checker_space_warning_low), activity.getString(R.string.continue_), activity.getString(R.string.setting_data_delete_title), false, new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    ActivitySettings.start(activity, 108);
                }

                @Override
                public void onDismiss() {
                    // no events
                }
            });
        } else if (totalFreeInternalSpace != null && totalFreeInternalSpace.first > 0 && totalFreeInternalSpace.first < 500 * 1024 * 1024) {
            DialogHelper.showDialog(activity, activity.getString(R.string.warning), activity.getString(R.string.checker_space_warning), activity.getString(R.string.continue_), activity.getString(R.string.setting_data_delete_title), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {
                    ActivitySettings.start(activity, 108);
                }

                @Override
                public void onDismiss() {
                    // no events
                }
            });
        }
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailableWithNotice(true);
    }

    public static boolean isNetworkAvailableWithNotice(boolean notice) {
        // An inactive adapter returns false at once, without a toast.
        final boolean result = DeviceInfo.isNetworkAvailable(ApplicationBase.getAppContext());
        if (!result) return false;
        // With the check preference on, the answer comes from ConnectionStateHolder. If neither
        // build-time test URLs nor a manual check URL exist, the adapter check is used again
        // instead.
        if (AppPreferences.getCheckConnectionGen(ApplicationBase.getAppContext())) {
            boolean connectionResult = ConnectionStateHolder.isEnabled();
            //подсичитаем количество доступных потоков
            final boolean hasTestingStreams = AppConfig.isBuildConnectionCheckerModuleEnabled() && AppConfig.getConnectionCheckerUrls().length != 0;
            final boolean hasAccount = AppConfig.isManualConnectionCheckerModuleEnabled() && !TextUtils.isEmpty(AppPreferences.getCheckConnectionUrl(ApplicationBase.getAppContext()));
            if (!hasTestingStreams && !hasAccount) {
                connectionResult = DeviceInfo.isNetworkAvailable(ApplicationBase.getAppContext());
            }
            if (!connectionResult && notice) {
                // Posted to the main looper, so the toast works when this method runs on a
                // background thread.
                new Handler(Looper.getMainLooper()).post(
                        () -> ToastUtils.showError(ApplicationBase.getAppContext(), R.string.toast_noconnection_operation));
            }
            return connectionResult;
        }
        // With the preference off, only the adapter state counts.
        return DeviceInfo.isNetworkAvailable(ApplicationBase.getAppContext());
    }

    public static AlertDialog showNoNetworkDialog(final Context context) {
        // Returns null and shows nothing when the context is null or a network is already
        // available.
        if (context == null || DeviceInfo.isNetworkAvailable(context)) return null;
        final AlertDialog dialog = DialogHelper.showDialog(context, context.getString(R.string.warning), context.getString(R.string.toast_noactivenetworkadapter), context.getString(R.string.setting_system_settings), context.getString(R.string.close), R.drawable.ic_state_adapter_disable, true, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                ApplicationBase.getInstance();
                // Confirming turns on ApplicationBase debug mode before opening network settings.
                ApplicationBase.setDebugMode(true);
                PackageUtils.openNetworkSettings(context);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {

            }
        });
        return dialog;
    }

    public static void runPendingEvents(final Context context, final EventSource source) {
        if (source == null || source.events == null || context == null) return;

        // Sorts the caller's list in place by descending order; for example, orders 1, 5, 3 become
        // 5, 3, 1.
        Collections.sort(source.events, (e1, e2) -> e2.order - e1.order);

        for (final Event event : source.events) {
            // Only events that are unread and whose shouldShow returns false are shown.
            if (event.isUnread(context) && !event.shouldShow(context)) {
                event.show(context);
            }
        }
    }
}

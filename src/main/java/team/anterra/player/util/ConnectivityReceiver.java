/*
 * Each broadcast re-checks network availability through DeviceInfo and calls exactly one of the
 * two callbacks. So the caller hears onConnected or onDisconnected for every broadcast delivered,
 * even when the state did not change.
 */
package team.anterra.player.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for CONNECTIVITY_ACTION: tells its callbacks whether a network is there now.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityCallbacks {
        void onConnected();

        void onDisconnected();
    }

    private final ConnectivityCallbacks callbacks;

    public ConnectivityReceiver(ConnectivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DeviceInfo.isNetworkAvailable(context)) {
            callbacks.onConnected();
        } else {
            callbacks.onDisconnected();
        }
    }
}

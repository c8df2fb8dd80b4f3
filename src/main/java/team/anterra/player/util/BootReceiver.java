package team.anterra.player.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import team.anterra.player.AppPreferences;
import team.anterra.player.ui.activities.ActivitySplash;

/**
 * Registered for BOOT_COMPLETED: starts the app as its launcher does when the start-on-boot setting
 * is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && AppPreferences.isStartBoot(context)) {
            context.startActivity(new Intent(context, ActivitySplash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}

/*
 * Stand-in for App Center's app-name helper (a distribution service, not rebuilt here).
 */
package com.microsoft.appcenter.utils;

import android.content.Context;

public class AppNameHelper {
    /** The app's label. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

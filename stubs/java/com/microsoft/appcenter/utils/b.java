/*
 * Stand-in for App Center's app-name helper (a distribution service, not rebuilt here).
 */
package com.microsoft.appcenter.utils;

import android.content.Context;

public class b {
    /** The app's label. */
    public static String a(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

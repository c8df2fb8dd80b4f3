/*
 * Stand-in for the App Center SDK (a distribution and analytics service, not rebuilt here). It
 * records that it was started and reaches no server.
 */
package com.microsoft.appcenter;

import android.app.Application;

public class AppCenter {
    private static boolean configured;

    /** True once start has run. */
    public static boolean isConfigured() {
        return configured;
    }

    public static void start(Application application, String appSecret, Class<?>... services) {
        configured = true;
    }
}

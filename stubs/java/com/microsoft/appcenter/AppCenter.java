/*
 * Stand-in for the App Center SDK (a distribution and analytics service, not rebuilt here; the
 * code calls it by one-letter names the real SDK lacks). It records that it was started and
 * reaches no server.
 */
package com.microsoft.appcenter;

import android.app.Application;

public class AppCenter {
    private static boolean configured;

    /** True once start has run. */
    public static boolean e() {
        return configured;
    }

    public static void start(Application application, String appSecret, Class<?>... services) {
        configured = true;
    }
}

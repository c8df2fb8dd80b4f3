/*
 * Stand-in for App Center Distribute (a distribution service, not rebuilt here). It reaches no
 * server, so a check never finds a release and the listener is never called: it answers "no
 * update".
 */
package com.microsoft.appcenter.distribute;

public class Distribute {
    /** Sets the listener told of a release. */
    public static void setListener(DistributeListener distributeListener) {
    }

    /** Takes the user's answer to the update dialog (-1 update, -2 postpone). */
    public static void notifyUpdateAction(int updateAction) {
    }

    /** Allows checks in debuggable builds. */
    public static void setEnabledForDebuggableBuild(boolean enabled) {
    }

    /** Checks for an update now: no release is ever found. */
    public static void checkForUpdate() {
    }

    /** Turns on the automatic check: no release is ever found. */
    public static void enableAutomaticCheckForUpdate() {
    }
}

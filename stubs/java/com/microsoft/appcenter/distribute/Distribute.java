/*
 * Stand-in for App Center Distribute (a distribution service, not rebuilt here; one-letter names
 * as the code calls them). It reaches no server, so a check never finds a release and the
 * listener is never called: it answers "no update".
 */
package com.microsoft.appcenter.distribute;

public class Distribute {
    /** Sets the listener told of a release. */
    public static void b(DistributeListener distributeListener) {
    }

    /** Takes the user's answer to the update dialog (-1 update, -2 postpone). */
    public static void b(int updateAction) {
    }

    /** Allows checks in debuggable builds. */
    public static void c(boolean enabled) {
    }

    /** Checks for an update now: no release is ever found. */
    public static void t() {
    }

    /** Turns on the automatic check: no release is ever found. */
    public static void u() {
    }
}

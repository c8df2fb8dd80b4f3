/*
 * Stand-in for App Center Distribute's listener (a distribution service, not rebuilt here).
 */
package com.microsoft.appcenter.distribute;

import android.app.Activity;

public interface DistributeListener {
    /** Returns true when the listener shows its own dialog. */
    boolean onReleaseAvailable(Activity activity, ReleaseDetails details);
}

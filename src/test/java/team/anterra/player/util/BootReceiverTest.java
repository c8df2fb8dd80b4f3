/*
 * Checks that the boot broadcast starts ActivitySplash only after the start-on-boot preference is
 * set, and starts nothing while it is left at its default.
 */
package team.anterra.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.ui.activities.ActivitySplash;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Test
    public void bootStartsTheAppOnlyWithStartOnBootOn() {
        Application app = RuntimeEnvironment.getApplication();
        boot(app);
        // getNextStartedActivity also removes the entry it returns, so the second check sees only
        // what the second boot started.
        assertNull(shadowOf(app).getNextStartedActivity());

        AppPreferences.setStartBoot(app, true);
        boot(app);
        assertEquals(ActivitySplash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void boot(Application app) {
        // The broadcast is delivered on the main looper, so the looper is idled before the test
        // looks for a started activity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

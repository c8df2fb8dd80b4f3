/*
 * Starts the app the way the launcher does, with TV resource qualifiers, and checks two dialogs
 * the splash screen shows before the main screen. Each test seeds a JSON file through FileStorage,
 * starts with Launch.startLauncher and lets Launch.run advance the app for a time budget.
 * Launch.run returns the activity then in front, so getting the splash back after 3000 ms shows
 * the start is held. Launch.stop runs after every test, and also midway through the second test so
 * that the next start begins a new run.
 */
package team.anterra.player.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import team.anterra.player.ActivityMain;
import team.anterra.player.FileStorage;
import team.anterra.player.Launch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.TV, instrumentedPackages = Launch.OWN_SANDBOX)
public class ActivitySplashTest {
    @After
    public void endProcess() throws Exception {
        Launch.stop();
    }

    /** A device id on the limits' block list is warned about, and main waits for the answer. */
    @Test
    public void blockListedDeviceIsWarnedBeforeMain() throws Exception {
        // The device id is set before start so the splash can compare it with the androidid keys
        // of the limits file; it must match the key written below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "b10c7ed");
        FileStorage.writeText("limits_devices.json", "{\"block_technical\": {\"limit-source_version\": 1},"
                + " \"limit-source_devices\": [], \"androidid\": {\"b10c7ed\": \"\"}}");
        ActivityController<? extends Activity> splash = Launch.startLauncher();
        assertSame(splash.get(), Launch.run(splash, 3000));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains("b10c7ed"));

        // Accepting the warning releases the start, and up to 60000 ms is allowed for main to come
        // up.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Launch.run(splash, 60000) instanceof ActivityMain);
    }

    /** Declining a blocking notice ends the process; the next start asks again. */
    @Test
    public void declinedBlockingNoticeExitsAndIsAskedAgain() throws Exception {
        FileStorage.writeText("events_source.json", "{\"block_technical\": {}, \"block_main\": {\"event-prefix\": \"tv\","
                + " \"event-items\": [{\"event-type\": \"notice\", \"event-id\": \"n1\", \"event-block\": true,"
                + " \"event-title\": \"Service stopped\", \"event-button_negative\": \"Exit\"}]}}");
        ActivityController<? extends Activity> splash = Launch.startLauncher();
        assertSame(splash.get(), Launch.run(splash, 3000));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Service stopped", shadowOf(notice).getTitle().toString());

        // Installed only around the click, so no other exit path in the test is caught.
        System.setSecurityManager(new ExitTrap());
        try {
            notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // The exit may be posted to the main looper rather than run inside the click, so the
            // looper is drained within the try.
            shadowOf(Looper.getMainLooper()).idle();
            fail("the app went on");
        } catch (ExitTrap.Exit exit) {
            // The decline ends the process with status 0.
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(null);
        }

        Launch.stop();
        splash = Launch.startLauncher();
        assertSame(splash.get(), Launch.run(splash, 3000));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog with the same title shows that the decline was not stored, so the
        // notice blocks the next start too.
        assertNotSame(notice, again);
        assertEquals("Service stopped", shadowOf(again).getTitle().toString());
    }

    /** Turns System.exit into an exception (JDK 17: a security manager may still be set). */
    private static class ExitTrap extends SecurityManager {
        /**
         * A SecurityException is unchecked, so it travels out of performClick and the looper
         * without declarations.
         */
        static class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }

        @Override
        public void checkExit(int status) {
            throw new Exit(status);
        }

        @Override
        public void checkPermission(Permission permission) {
        }
    }
}

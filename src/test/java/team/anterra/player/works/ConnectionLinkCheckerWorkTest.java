/*
 * Drives the connection-link check against a local MockWebServer inside Robolectric and watches
 * the settings overlay's no-connection icon. The server hands out two 503 answers and then a 200.
 * The check is enabled in AppPreferences and pointed at that server, and the overlay activity is
 * built before any check runs. After the first scheduled check and an idle of the main looper, the
 * icon must be visible. After the second check the icon must be gone, and a local broadcast with
 * the reset-TV-interface action must have arrived.
 */
package team.anterra.player.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.TestSupport;
import team.anterra.player.ui.activities.ActivitySettingsInfo;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLinkCheckerWorkTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server, and
     * tearDown shuts it down afterwards.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void lostLinkShowsItsIconAndItsReturnResetsTheTvInterface() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The server hands out queued answers in order, one per request; the last one has
        // MockResponse's default 200 status.
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse());
        server.start();
        TestSupport.installProviders();
        AppPreferences.setCheckConnectionGen(context, true);
        AppPreferences.setCheckConnectionUrl(context, server.url("/").toString());
        // The overlay is built before the first check so that its icon view exists when the
        // check's result is shown.
        ActivitySettingsInfo overlay = Robolectric.buildActivity(ActivitySettingsInfo.class).setup().get();
        View linkIcon = overlay.findViewById(R.id.noconnection_link);

        ConnectionLinkCheckerWork.scheduleCheck();
        // Idling the main looper runs the tasks posted to it, so any icon change the check posted
        // there lands before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, linkIcon.getVisibility());
        List<String> sent = new ArrayList<>();
        // The receiver is registered only after the lost-link check, so any action it records
        // comes from the second check, when the link returns.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                sent.add(intent.getAction());
            }
        }, new IntentFilter("team.halva.android.stb.tvplayerplus.release.main.reset_tv_interface"));

        ConnectionLinkCheckerWork.scheduleCheck();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, linkIcon.getVisibility());
        // This asserts only that some broadcast matching the filter arrived, not how many.
        assertFalse(sent.isEmpty());
    }
}

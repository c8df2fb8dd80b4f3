/*
 * Tests server-driven notices: fetching an events file through EventWork, showing each notice as a
 * dialog, and remembering which ones were read or declined. Two tests serve JSON from a
 * MockWebServer and idle the main looper so queued work and dialogs run. The other parses a file
 * directly and passes it to StartupChecks.runPendingEvents.
 */
package team.anterra.player.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import team.anterra.player.ActivityMain;
import team.anterra.player.TestSupport;
import team.anterra.player.util.StartupChecks;

@RunWith(RobolectricTestRunner.class)
public class EventWorkTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Clearing the static singleton makes the next test build a fresh EventsLiveData instead
        // of seeing events cached by this one.
        ReflectionHelpers.setStaticField(EventsLiveData.class, "instance", null);
        server.shutdown();
    }

    @Test
    public void noticeFromTheServerShowsItsDialogAndItsLink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A single info notice whose title is a per-language map and which carries a link, so
        // accepting it should lead to a second dialog that shows the link.
        server.enqueue(new MockResponse().setBody("{\"block_technical\": {\"event-source_period_update\": 0},"
                + " \"block_main\": {\"event-prefix\": \"tv\", \"event-items\": [{\"event-type\": \"info\","
                + " \"event-id\": \"n1\", \"event-title\": {\"en\": \"Maintenance\"},"
                + " \"event-content_description\": \"Tonight\", \"event-url_value\": \"http://example.test/news\"}]}}"));
        server.start();
        TestSupport.installProviders();
        // The main activity is set up before the fetch, so a foreground activity exists when the
        // notice arrives.
        Robolectric.buildActivity(ActivityMain.class).setup();

        EventWork.enqueueSource(server.url("/events.json").toString());
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maintenance", shadowOf(dialog).getTitle().toString());
        // The test expects the positive button to open the link dialog and to mark the notice as
        // read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog link = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(link).getMessage().toString().contains("http://example.test/news"));
        Event event = EventSource.load(context).events.get(0);
        assertFalse(event.isUnread(context));
    }

    @Test
    public void noticeUpIsNotShownAgainAndADeclinedOneIsRead() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Here the title is a plain string rather than a language map, and the notice has only a
        // negative button.
        String file = "{\"block_technical\": {}, \"block_main\": {\"event-items\": [{\"event-type\": \"info\","
                + " \"event-id\": \"n2\", \"event-title\": \"Survey\", \"event-button_negative\": \"No\"}]}}";

        StartupChecks.runPendingEvents(activity, EventSource.parse(activity, file));
        // A second run with the same notice id, while the first dialog is still open, must not
        // show another dialog, so the count stays at 1.
        StartupChecks.runPendingEvents(activity, EventSource.parse(activity, file));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the notice is declined, a new run still leaves one dialog shown in total, so a
        // declined notice counts as read.
        StartupChecks.runPendingEvents(activity, EventSource.parse(activity, file));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void failedFetchKeepsTheSavedEvents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.enqueue(new MockResponse().setBody("{\"block_technical\": {}, \"block_main\": {\"event-items\": [{\"event-type\": \"info\","
                + " \"event-id\": \"n3\", \"event-title\": \"Survey\"}]}}"));
        // MockWebServer answers queued responses in order, so the first fetch gets the notice and
        // the second gets a 500 error, which must not wipe the saved list.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        TestSupport.installProviders();

        EventWork.enqueueSource(server.url("/events.json").toString());
        EventWork.enqueueSource(server.url("/events.json").toString());
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<Event> events = EventSource.load(context).events;
        assertEquals(1, events.size());
        assertEquals("Survey", events.get(0).title);
    }
}

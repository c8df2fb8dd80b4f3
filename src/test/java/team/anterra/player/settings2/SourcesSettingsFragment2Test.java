/*
 * Tests the playlist part of the sources settings: adding by URL with toasts for an empty and for
 * a repeated URL, picking a file from storage, reordering two playlists, and saving an operator
 * password that differs only in letter case. Each test starts from start(), builds the activity
 * and drives it with TestSupport clicks. enterUrl types a URL and declines the copy dialog; apply
 * presses the editor's save button, then waits, because the editor saves on its own thread and the
 * outcome is either the editor closing or a new toast. Channel order is checked through
 * TestSupport.channelNames and ChannelListLiveData.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidedAction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData;
import team.anterra.player.channels.model.ChannelGroup;
import team.anterra.player.ui.activities.ActivitySettingsSources;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class SourcesSettingsFragment2Test {
    /**
     * A one-channel M3U in group News; the tests expect the channel First from it.
     */
    private static final String PLAYLIST = "#EXTM3U\n#EXTINF:-1 group-title=\"News\",First\nhttp://example.test/1.m3u8\n";

    @Test
    public void playlistAddedByUrlIsLoadedAndCannotBeAddedTwice() throws Exception {
        Context context = start();
        MockWebServer server = new MockWebServer();
        // A dispatcher answers every request with the playlist, whereas an enqueued response
        // serves one request, so repeated fetches of the URL all get the body.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setBody(PLAYLIST);
            }
        });
        server.start();
        String url = server.url("/list.m3u").toString();
        ActivitySettingsSources activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class).putExtra("mode", 0)).setup().get();
        TestSupport.click(activity, 1);
        TestSupport.click(activity, 2147483646L);
        // Applying before any URL is typed gives the empty_playlist_url toast; apply stops waiting
        // on that new toast.
        apply(activity);
        assertEquals(context.getString(R.string.empty_playlist_url), ShadowToast.getTextOfLatestToast());

        enterUrl(activity, url);
        apply(activity);
        assertEquals("[First]", TestSupport.channelNames("[First]"));
        GuidedStepSupportFragment list = TestSupport.currentStep(activity);
        // The new playlist is the last row, and its description is the URL.
        GuidedAction row = list.getActions().get(list.getActions().size() - 1);
        assertEquals(url, row.getDescription().toString());

        // Adding the same URL again must end in the empty_playlist_exist toast.
        TestSupport.click(activity, 2147483646L);
        enterUrl(activity, url);
        apply(activity);
        assertEquals(context.getString(R.string.empty_playlist_exist), ShadowToast.getTextOfLatestToast());
        server.shutdown();
    }

    @Test
    public void playlistPickedFromAFileIsLoaded() throws Exception {
        Context context = start();
        // Cuts the /Android/data/... tail off the external files path to get the storage root,
        // where local.m3u is written for the picker to list.
        File storage = new File(context.getExternalFilesDir(null).getPath().replaceFirst("/Android/data/.*", ""));
        Files.write(new File(storage, "local.m3u").toPath(), PLAYLIST.getBytes());
        ActivitySettingsSources activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class).putExtra("mode", 100)).setup().get();
        TestSupport.click(activity, 11);
        TestSupport.click(activity, 1);
        // The file row is found by its title and clicked by its id.
        for (GuidedAction file : TestSupport.currentStep(activity).getActions())
            if ("local.m3u".equals(String.valueOf(file.getTitle()))) TestSupport.click(activity, file.getId());
        apply(activity);
        assertEquals("[First]", TestSupport.channelNames("[First]"));
    }

    @Test
    public void sortedPlaylistsReorderTheChannelListAndTheMenuRows() throws Exception {
        Context context = start();
        long first = TestSupport.addPlaylist(context, "one.m3u", "#EXTM3U\n#EXTINF:-1,One\nhttp://example.test/1.m3u8\n");
        long second = TestSupport.addPlaylist(context, "two.m3u", "#EXTM3U\n#EXTINF:-1,Two\nhttp://example.test/2.m3u8\n");
        assertEquals("[One, Two]", TestSupport.channelNames("[One, Two]"));
        ActivitySettingsSources activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class).putExtra("mode", 0)).setup().get();
        TestSupport.click(activity, 1);
        // The same value as Integer.MAX_VALUE - 2, written as a long; the returned step is the
        // sort step.
        GuidedStepSupportFragment sort = TestSupport.click(activity, 2147483645L);
        // Position 1 is clicked to pick it up, position 2 is focused to move it and clicked to
        // drop it; position 1 is not focused first here, unlike the EPG test.
        sort.setSelectedActionPosition(1);
        sort.onGuidedActionClicked(sort.getActions().get(1));
        sort.setSelectedActionPosition(2);
        sort.onGuidedActionFocused(sort.getActions().get(2));
        sort.onGuidedActionClicked(sort.getActions().get(2));
        // Leaving the sort step is what saves the order, after which the channel names read Two,
        // One.
        TestSupport.currentStep(activity).getFragmentManager().popBackStackImmediate();

        assertEquals("[Two, One]", TestSupport.channelNames("[Two, One]"));
        ArrayList<Long> rows = new ArrayList<>();
        // Group ids in list order must be the playlist ids in their new order, second before
        // first.
        for (ChannelGroup group : ChannelListLiveData.getInstance(context).getValue()) rows.add(group.getId());
        assertEquals(Arrays.asList(second, first), rows);
    }

    @Test
    public void operatorPlaylistPasswordChangedOnlyInLetterCaseIsSaved() throws Exception {
        Context context = start();
        long id = SourceDatabase.nextSourceId(context);
        ContentValues values = new ContentValues();
        values.put("id_source", id);
        values.put("type", "PO");
        values.put("name", "Operator");
        values.put("url", "http://example.test/operator.m3u");
        // The stored password differs from the typed one only in letter case.
        values.put("password", "secret");
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, values);
        ActivitySettingsSources activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class).putExtra("mode", 0)).setup().get();
        TestSupport.click(activity, 1);
        // The operator row is clicked by its negated source id.
        TestSupport.click(activity, -id);
        TestSupport.click(activity, 6);
        // Submitting the new value must overwrite the stored one, read back from the sources
        // table.
        TestSupport.submitInput("Secret");

        Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT password FROM sources WHERE id_source=?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        assertEquals("Secret", cursor.getString(0));
        cursor.close();
    }

    /**
     * Shared setup: the application context with providers installed, and no activity built yet.
     */
    private static Context start() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        return context;
    }

    /** Types the URL into its row, then declines the offer to save a copy. */
    private static void enterUrl(ActivitySettingsSources activity, String url) {
        TestSupport.click(activity, 2);
        TestSupport.submitInput(url);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Presses Apply; the editor saves on a thread of its own, then closes. */
    private static void apply(ActivitySettingsSources activity) throws InterruptedException {
        GuidedStepSupportFragment editor = TestSupport.currentStep(activity);
        // Counted before the press, so a new toast ends the wait just as the editor closing does.
        int toasts = ShadowToast.shownToastCount();
        editor.onGuidedActionClicked(editor.findButtonActionById(9));
        // Up to 100 rounds of 50 ms, about five seconds; each round idles the main looper so
        // results posted from the save thread are handled.
        for (int i = 0; i < 100 && TestSupport.currentStep(activity) == editor && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Tests the refresh settings page, reached with a mode extra and one more click in refreshPage.
 * One test rewrites a playlist file on disk after it was added, runs the refresh and expects both
 * channels to load and the row to show an update stamp. The other types a period, expects zero to
 * be refused, and expects a valid number to be stored in seconds while the row shows the hours
 * typed.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.ui.activities.ActivitySettings;

@RunWith(RobolectricTestRunner.class)
public class RefreshSettingsFragmentTest {

    /**
     * Builds a new settings activity on each call and clicks into the refresh step; callers
     * install providers first.
     */
    private FragmentActivity refreshPage() {
        Context context = RuntimeEnvironment.getApplication();
        FragmentActivity settings = Robolectric.buildActivity(ActivitySettings.class,
                new Intent(context, ActivitySettings.class).putExtra("mode", 107)).setup().get();
        TestSupport.click(settings, 28);
        return settings;
    }

    @Test
    public void refreshNowReloadsTheChangedPlaylist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // The playlist starts with one channel; the file is then rewritten with a second, so a
        // count of 2 after the refresh shows the new content was read.
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,One\nhttp://example.test/1\n");
        Files.write(new File(context.getFilesDir(), "list.m3u").toPath(), ("#EXTM3U\n#EXTINF:-1,One\nhttp://example.test/1\n"
                + "#EXTINF:-1,Two\nhttp://example.test/2\n").getBytes(StandardCharsets.UTF_8));
        FragmentActivity settings = refreshPage();

        // The click runs the refresh and returns the step whose row 3 then carries the "Updated: "
        // description.
        GuidedStepSupportFragment refresh = TestSupport.click(settings, 3);

        // Channels are loaded for every source id of type P.
        assertEquals(2, ChannelListLiveData2.getInstance()
                .loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")).size());
        assertTrue(refresh.findActionById(3).getDescription().toString().startsWith("Updated: "));
    }

    @Test
    public void aRefreshPeriodIsStoredInHoursAndZeroIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        FragmentActivity settings = refreshPage();

        TestSupport.click(settings, 11);
        // 0 is refused, so only the second input, 12, is stored.
        TestSupport.submitInput("0");
        TestSupport.submitInput("12");

        // 12 hours are stored as 12 * 3600 = 43200 seconds, while the row description shows the 12
        // as typed.
        assertEquals(12 * 3600, AppPreferences.getEpgsRefresh(context));
        assertEquals("12", TestSupport.currentStep(settings).findActionById(11).getDescription());
    }
}

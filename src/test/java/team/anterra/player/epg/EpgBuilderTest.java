/*
 * Stores one channel with an hourly guide and runs EpgBuilder for that channel with a limit of two
 * programmes. Its callback receives programmes per channel, keyed by the uid as a string, and
 * copies their titles out. Each buildAndNotify call starts from the builder's store time: the
 * first call, with none set, begins at the programme airing now, and setStoreTime moves it back.
 */
package team.anterra.player.epg;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData2;

/** The player overlay's programmes: the epg query from a playback time, limited per channel. */
@RunWith(RobolectricTestRunner.class)
public class EpgBuilderTest {
    @Test
    public void programmesStartAtThePlaybackTimeAndStopAtTheLimit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");
        // start is half an hour back, so Show 0 is the programme airing now.
        long start = System.currentTimeMillis() / 1000 * 1000 - 1800000;
        TestSupport.refreshGuide(context, TestSupport.hourlyShows(start));
        long uid = ChannelListLiveData2.getInstance().loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")).get(0).getUid();
        ArrayList<String> titles = new ArrayList<>();
        EpgBuilder builder = new EpgBuilder(context, "en", new long[]{uid}, 2, 30000L, (time, channels, request) -> {
            // Clearing first makes each notify replace the titles from the previous call.
            titles.clear();
            for (EpgProgram program : channels.get(String.valueOf(uid))) titles.add(program.getTitleText());
        });

        builder.buildAndNotify();
        // The limit of 2 stops the list after Show 1.
        assertEquals("[Show 0, Show 1]", titles.toString());

        // start - 90 min lies between start - 120 and start - 60 min, inside Show -2, so the list
        // begins there.
        builder.setStoreTime(start - 90 * 60000L);
        builder.buildAndNotify();
        assertEquals("[Show -2, Show -1]", titles.toString());
    }
}

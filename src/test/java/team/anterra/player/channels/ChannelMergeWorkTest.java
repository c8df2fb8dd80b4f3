/*
 * Checks how the split-playlist setting shapes the "all channels" list built from two playlists.
 * The playlists share one channel by tvg-id and one by name. With splitting on, the list shows
 * Sport, Film and News, with each shared channel once. After turning splitting off and calling
 * ChannelMergeWork.schedule(), all five entries of both playlists are listed in playlist order.
 */
package team.anterra.player.channels;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;

@RunWith(RobolectricTestRunner.class)
public class ChannelMergeWorkTest {
    @Test
    public void sameChannelsOfTwoPlaylistsAreListedOnceWhenMerged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        AppPreferences.setSplitPlaylist(context, true);
        TestSupport.addPlaylist(context, "a.m3u", "#EXTM3U\n#EXTINF:-1 tvg-id=\"sp\",Sport\nhttp://a/1\n#EXTINF:-1,Film\nhttp://a/2\n");
        TestSupport.addPlaylist(context, "b.m3u", "#EXTM3U\n#EXTINF:-1 tvg-id=\"sp\",Sport HD\nhttp://b/1\n#EXTINF:-1,Film\nhttp://b/2\n#EXTINF:-1,News\nhttp://b/3\n");
        // Sport is shown once under the first playlist's name although the names differ, as both
        // entries carry tvg-id "sp". Film, which has no tvg-id, also appears only once.
        assertEquals("[Sport, Film, News]", listed(context));

        AppPreferences.setSplitPlaylist(context, false);
        ChannelMergeWork.schedule();
        assertEquals("[Sport, Film, Sport HD, Film, News]", listed(context));
    }

    /** The channels the "all channels" page lists, merged ones once. */
    private static String listed(Context context) {
        ChannelListLiveData2 list = ChannelListLiveData2.getInstance();
        // The loaded channels of every P source are set as the live data's value before
        // getEnabledChannels is read.
        list.setValue(list.loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P")));
        ArrayList<String> names = new ArrayList<>();
        for (Channel2 channel : list.getEnabledChannels()) names.add(channel.getName());
        return names.toString();
    }
}

/*
 * Two tests of how playlists become channels. The first stores a playlist text and expects
 * loadAllChannels over all P sources to return its two entries. Their name, group, stream URL and
 * ch-number come from the EXTINF lines. The second serves a playlist from a MockWebServer and then
 * a 500 response. It expects syncChannels after the failed fetch to keep both the loaded channel
 * and the saved playlist file.
 */
package team.anterra.player.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.DbSource;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;

@RunWith(RobolectricTestRunner.class)
public class ChannelWorkTest {
    @Test
    public void savedPlaylistIsLoadedIntoTheChannelList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();

        TestSupport.addPlaylist(context, "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",First News\n"
                + "http://example.test/one.m3u8\n"
                + "#EXTINF:-1 group-title=\"Kids\" ch-number=\"7\",Cartoons\n"
                + "http://example.test/two.m3u8\n");

        ArrayList<Channel2> channels = ChannelListLiveData2.getInstance()
                .loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P"));
        assertEquals(2, channels.size());
        assertEquals("First News", channels.get(0).getName());
        assertEquals("News", channels.get(0).getGroup());
        assertEquals("http://example.test/one.m3u8", channels.get(0).getStreamUrl());
        // The second entry's ch-number attribute comes back as the text "7".
        assertEquals("7", channels.get(1).getNumber());
    }

    @Test
    public void failedFetchKeepsTheChannelsAndTheSavedPlaylist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("#EXTM3U\n#EXTINF:-1,First\nhttp://example.test/1.m3u8\n"));
        // Responses are served in the order enqueued: the source is added with the playlist, so
        // the fetch made by syncChannels is the one that gets the 500.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        long id = TestSupport.addPlaylistSource(context, server.url("/list.m3u").toString());
        DbSource.loadSource(context, id).syncChannels();

        ArrayList<Channel2> channels = ChannelListLiveData2.getInstance()
                .loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P"));
        assertEquals(1, channels.size());
        assertEquals("First", channels.get(0).getName());
        // The saved copy is named after the source id, so for id 3 it is playlist_3.m3u; it must
        // still hold the first playlist's text after the failure.
        assertTrue(FileStorage.readText("playlist_" + id + ".m3u").contains("First"));
        server.shutdown();
    }
}

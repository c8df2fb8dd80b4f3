/*
 * Checks that the periodic playlist check picks up a changed remote playlist. A sources row of
 * type P with api m3u is inserted straight into the database, pointing at a MockWebServer. The
 * server's dispatcher serves whatever the playlist field holds at each request. The source is
 * checked once, giving one channel. Then a second entry is appended and the delayed
 * PlaylistCheckerWork is run, after which both channels are expected.
 */
package team.anterra.player.channels;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.controllers.ChannelListLiveData2;

@RunWith(RobolectricTestRunner.class)
public class PlaylistCheckerWorkTest {
    /**
     * Not final: the dispatcher reads it on every request, so appending to it changes what the
     * next fetch returns.
     */
    private String playlist = "#EXTM3U\n#EXTINF:-1,First\nhttp://example.test/1.m3u8\n";

    @Test
    public void periodicCheckReloadsAChangedPlaylist() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(playlist);
            }
        });
        server.start();
        // The row is inserted under the id from nextSourceId, and checkSource is then called with
        // that same id.
        long id = SourceDatabase.nextSourceId(context);
        ContentValues values = new ContentValues();
        values.put("id_source", id);
        values.put("type", "P");
        values.put("typeapi", "m3u");
        values.put("enable", 1);
        values.put("url", server.url("/list.m3u").toString());
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, values);
        ChannelListLiveData2.getInstance().checkSource(id);
        assertEquals("[First]", TestSupport.channelNames("[First]"));

        // After this append the server answers with two entries, while the list still holds one
        // until the check runs.
        playlist += "#EXTINF:-1,Second\nhttp://example.test/2.m3u8\n";
        PlaylistCheckerWork.schedule();
        TestSupport.runDelayedWork("PlaylistCheckerWork");
        assertEquals("[First, Second]", TestSupport.channelNames("[First, Second]"));
        server.shutdown();
    }
}

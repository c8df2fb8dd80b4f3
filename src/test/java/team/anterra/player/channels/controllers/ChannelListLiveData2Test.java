/*
 * Tests ChannelListLiveData2 against real sources. The first test covers logos taken from an XMLTV
 * guide only while that guide is enabled and used for logos. The second loads two playlists at
 * once into a fresh instance and expects both to reach the list. The third switches a playlist off
 * and back on and expects it to be merged back in group order. Remote playlists come from a
 * MockWebServer answering by path. groupRuns polls the live data until it holds the expected count
 * and reduces it to its run of groups, and switchPlaylist performs the settings switch on its own
 * thread.
 */
package team.anterra.player.channels.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import androidx.work.WorkManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.epg.works.EpgRefreshWork;

@RunWith(RobolectricTestRunner.class)
public class ChannelListLiveData2Test {
    @Test
    public void logosComeOnlyFromEnabledGuidesThatUseLogos() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        TestSupport.addPlaylist(context, "#EXTM3U\n#EXTINF:-1,First News\nhttp://example.test/one.m3u8\n");
        File xml = new File(context.getFilesDir(), "guide.xml");
        Files.write(xml.toPath(), ("<tv><channel id=\"news\"><display-name>First News</display-name>"
                + "<icon src=\"http://example.test/news.png\"/></channel></tv>").getBytes());
        EpgSource guide = new EpgSource("E", "xmltv");
        guide.url = xml.getPath();
        long id = guide.save();
        // The guide channel has id "news" and the playlist entry no tvg-id, so the logo reaching
        // "First News" comes through the matching display name.
        WorkManager.getInstance().enqueue(EpgRefreshWork.buildRequest(id));
        assertEquals("http://example.test/news.png", logo(context));

        ContentValues off = new ContentValues();
        off.put("enable", 0);
        off.put("isuse_logo", 0);
        // Both flags are cleared in one update, so this shows that a guide that is off and not
        // used for logos gives an empty logo, without telling the two flags apart.
        context.getContentResolver().update(EPGContentProvider.URI_EPG_SOURCES, off, "id_epgsource=" + id, null);
        assertEquals("", logo(context));
    }

    @Test
    public void twoPlaylistsLoadedTogetherBothReachTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        long one = TestSupport.addPlaylist(context, "one.m3u", "#EXTM3U\n#EXTINF:-1,One\nhttp://example.test/1.m3u8\n");
        long two = TestSupport.addPlaylist(context, "two.m3u", "#EXTM3U\n#EXTINF:-1,Two\nhttp://example.test/2.m3u8\n");
        assertEquals("[One, Two]", TestSupport.channelNames("[One, Two]"));
        // A new process whose list is still empty: the page of each playlist loads that playlist
        // (ChannelGridFragment, listType 5), and both loads end before the main thread runs again.
        ReflectionHelpers.setStaticField(ChannelListLiveData2.class, "instance", null);
        // Threads alive before the loads. Any thread absent from this set afterwards is treated as
        // started by loadChannels and joined for up to five seconds each.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        ChannelListLiveData2.getInstance().loadChannels(String.valueOf(one));
        ChannelListLiveData2.getInstance().loadChannels(String.valueOf(two));
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (!running.contains(thread)) thread.join(5000);
        assertEquals("[One, Two]", TestSupport.channelNames("[One, Two]"));
    }

    @Test
    public void playlistSwitchedBackOnIsMergedInGroupOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path picks the body: /one.m3u gives 12 Music 4 and 2 Kids channels (14), and
                // the other gives 11 Sport 3 and 7 News 2 (18). That is 32 in all, the counts
                // groupRuns waits for below.
                return new MockResponse().setBody(request.getPath().equals("/one.m3u")
                        ? "#EXTM3U\n" + channels("Music 4", 12) + channels("Kids", 2)
                        : "#EXTM3U\n" + channels("Sport 3", 11) + channels("News 2", 7));
            }
        });
        server.start();
        long first = TestSupport.addPlaylistSource(context, server.url("/one.m3u").toString());
        TestSupport.addPlaylistSource(context, server.url("/two.m3u").toString());
        // Before any switching, the playlists appear in the order they were added, with each one's
        // groups in file order.
        assertEquals("[Music 4, Kids, Sport 3, News 2]", groupRuns(32));
        switchPlaylist(context, first, false);
        // Only the second playlist's 18 channels remain once the first is switched off.
        assertEquals("[Sport 3, News 2]", groupRuns(18));
        // Switched on, the unchanged playlist is not loaded again: its channels are merged in.
        switchPlaylist(context, first, true);
        // By the number in the group; "Kids" has none and goes by its playlist's id, 1.
        assertEquals("[Kids, News 2, Sport 3, Music 4]", groupRuns(32));
        server.shutdown();
    }

    private static String channels(String group, int count) {
        StringBuilder m3u = new StringBuilder();
        for (int i = 1; i <= count; i++)
            m3u.append("#EXTINF:-1 group-title=\"").append(group).append("\",").append(group).append(" ").append(i)
                    .append("\nhttp://example.test/").append(group.replace(' ', '-')).append(i).append(".m3u8\n");
        return m3u.toString();
    }

    /** What the playlist's on/off choice in the sources settings does, on a thread of its own. */
    private static void switchPlaylist(Context context, long id, boolean enabled) throws InterruptedException {
        // The database write and the live-data call run on this thread. join waits only for this
        // thread, and groupRuns then polls for the expected size.
        Thread choice = new Thread(() -> {
            ContentValues values = new ContentValues();
            values.put("enable", enabled ? 1 : 0);
            // The sources row is written first; only then is the live data told of the change.
            SourceDatabase.getInstance(context).getWritableDatabase().update("sources", values, "id_source=?", new String[]{String.valueOf(id)});
            ChannelListLiveData2.getInstance().setSourceEnabled(id, enabled);
        });
        choice.start();
        choice.join();
    }

    /** The groups of the channel list in order, each run once, once the list has this many channels. */
    private static String groupRuns(int size) throws InterruptedException {
        ArrayList<Channel2> channels = new ArrayList<>();
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
        // time so values posted from other threads are delivered. If the size is never reached,
        // the last value is used and the assertion reports it.
        for (int i = 0; i < 100 && channels.size() != size; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            channels = ChannelListLiveData2.getInstance().getValue();
        }
        ArrayList<String> runs = new ArrayList<>();
        for (Channel2 channel : channels)
            if (runs.isEmpty() || !runs.get(runs.size() - 1).equals(channel.getGroup())) runs.add(channel.getGroup());
        return runs.toString();
    }

    private static String logo(Context context) {
        ArrayList<Channel2> channels = ChannelListLiveData2.getInstance().loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P"));
        // Only the first channel is read; each playlist this is used with has one entry.
        return channels.get(0).getLogo();
    }
}

/*
 * Checks how each catch-up type turns a stream URL, a programme start and the current time into an
 * archive URL, through ChannelEntry.getCatchup().buildUrl. The cases are grouped by how the URL is
 * built: types that append query parameters, types that rewrite the file name, and types built
 * from channel fields or a fixed host. One type returns the stream unchanged.
 */
package team.anterra.player.epg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import team.anterra.player.channels.model.ChannelEntry;

/** Archive URLs per catch-up scheme, for a programme from 2001-09-09 01:46:40 UTC, an hour ago. */
@RunWith(RobolectricTestRunner.class)
public class CatchupTypeTest {
    /**
     * START and NOW are 3,600,000 ms apart. In seconds they are 1,000,000,000 and 1,000,003,600,
     * the values that appear in the URLs.
     */
    private static final long START = 1000000000000L;
    private static final long NOW = 1000003600000L;

    @Test
    public void queryTemplatesJoinTheStreamQuery() {
        // The stream has no query, so the template opens one with "?".
        assertEquals("http://tv.example/ch.m3u8?timeshift=1000000000&timenow=1000003600",
                url("SHIFT_2", "http://tv.example/ch.m3u8"));
        // The stream's existing query is kept, and the new parameters are joined to it with "&".
        assertEquals("http://tv.example/ch.m3u8?token=a&utc=1000000000&lutc=1000003600",
                url("SHIFT_1", "http://tv.example/ch.m3u8?token=a"));
        // X_STREAM writes start as formatted text, not seconds, and writes duration as 120.
        assertEquals("http://tv.example/ch.m3u8?token=a&start=2001-09-09:01-46&duration=120",
                url("X_STREAM", "http://tv.example/ch.m3u8?token=a"));
    }

    @Test
    public void pathTemplatesSplitTheStreamBeforeItsExtension() {
        // 3600 is NOW - START in seconds, inserted before ".m3u8"; the stream's query stays at the
        // end.
        assertEquals("http://tv.example/live/ch_3600.m3u8?tok=1", url("OFFSET_SEC", "http://tv.example/live/ch.m3u8?tok=1"));
        // Type names match regardless of case; the same hour comes out as 60 minutes.
        assertEquals("http://tv.example/live/ch_60.m3u8", url("offset_min", "http://tv.example/live/ch.m3u8"));
        assertEquals("http://tv.example/ch/index-timeshift_abs-1000000000.m3u8", url("FLUSSONIC_TS", "http://tv.example/ch/index.m3u8"));
        // The start in seconds is followed by a 7200-second duration.
        assertEquals("http://tv.example/ch/index-1000000000-7200.m3u8", url("FLUSSONIC", "http://tv.example/ch/index.m3u8"));
    }

    @Test
    public void channelTemplatesAndFixedServers() {
        ChannelEntry stalker = new ChannelEntry("http://tv.example/ch.m3u8");
        stalker.setCatchupType("STALKER");
        stalker.setCatchupUrl("http://archive.example");
        stalker.setChannelId("42");
        // The path is the catch-up URL, then /archive/, then the channel id, then the start's date
        // and hour with ".mpg".
        assertEquals("http://archive.example/archive/42/20010909-01.mpg", stalker.getCatchup().buildUrl(stalker, START, NOW));

        ChannelEntry custom = new ChannelEntry("http://tv.example/ch.m3u8");
        custom.setCatchupType("CUSTOM");
        custom.setCatchup("${stream-url}?from={start}&dur={duration}");
        // ${stream-url} becomes the stream, {start} the start in seconds, and {duration} the same
        // 7200 seen in the FLUSSONIC case.
        assertEquals("http://tv.example/ch.m3u8?from=1000000000&dur=7200", custom.getCatchup().buildUrl(custom, START, NOW));

        // Of the udp stream, only the address's last octet 77 is kept; it names the file on a
        // fixed host.
        assertEquals("http://edge.tolkun.tv/timeshift/77_360.m3u8", url("TOLKUN", "udp://@10.1.2.77:1234"));
        // "shift" builds no archive URL and returns the stream as it is.
        assertEquals("http://tv.example/ch.m3u8", url("shift", "http://tv.example/ch.m3u8"));
    }

    private static String url(String type, String stream) {
        ChannelEntry entry = new ChannelEntry(stream);
        entry.setCatchupType(type);
        return entry.getCatchup().buildUrl(entry, START, NOW);
    }
}

/*
 * Unit tests of the m3u parser that DbSource.createParser returns for a playlist source. They
 * cover default groups from the header and EXTGRP lines, and attributes after a quoted value
 * containing an apostrophe. They also cover EXTBADGE text and colours with a playlist-wide
 * default, and catchup attributes on EXTINF overriding those in the header. Finally, url-tvg is
 * expected to add each guide URL as an EP source once across repeated parses.
 */
package team.anterra.player.channels.m3u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.DbSource;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.model.Channel;
import team.anterra.player.channels.model.ChannelEntry;
import team.anterra.player.epg.CatchupType;

@RunWith(RobolectricTestRunner.class)
public class PlaylistParserTest {
    private static ArrayList<Channel> parse(String m3u) {
        DbSource source = new DbSource("m3u");
        // This id 7 is what urlTvgAddsEachNewGuideOnce expects in the id_list column of the added
        // guide rows.
        source.id = 7L;
        source.type = "P";
        return source.createParser(RuntimeEnvironment.getApplication()).parse(RuntimeEnvironment.getApplication(), m3u, 1, true);
    }

    @Test
    public void groupsFallBackToThePlaylistDefaults() {
        ArrayList<Channel> channels = parse("#EXTM3U group-title=\"Misc\"\n#EXTGRP:All\n"
                + "#EXTINF:-1,One\n#EXTGRP:Sport\n#EXTGRP:Late\nhttp://a/1\n"
                + "#EXTINF:-1 group-title=\"News\",Two\nhttp://a/2\n");
        // The header's group-title is the default group, and the EXTGRP before the first entry is
        // the default tag. One has no group-title, so it gets Misc, and of its two EXTGRP lines
        // the first, Sport, is kept. Two has its own group-title and takes the default tag All.
        assertEquals("Misc", channels.get(0).getGroup());
        assertEquals("Sport", channels.get(0).groupTag);
        assertEquals("News", channels.get(1).getGroup());
        assertEquals("All", channels.get(1).groupTag);
    }

    @Test
    public void anApostropheInAQuotedNameKeepsTheLaterAttributes() {
        ArrayList<Channel> channels = parse("#EXTM3U\n#EXTINF:-1 tvg-name=\"Children's TV\" group-title=\"Kids\",Kids One\nhttp://a/1\n");
        // The apostrophe inside the double-quoted tvg-name must not end the value, or the
        // group-title after it would be lost.
        assertEquals("Kids", channels.get(0).getGroup());
    }

    @Test
    public void badgesComeFromTheirOwnLineOrThePlaylistDefault() {
        ArrayList<Channel> channels = parse("#EXTM3U\n#EXTBADGE:SD\n"
                + "#EXTINF:-1,One\n#EXTBADGE color=\"#FF0000\" background=\"#00FF00\",HD\nhttp://a/1\n"
                + "#EXTINF:-1,Two\nhttp://a/2\n");
        assertEquals("HD", channels.get(0).getBadge().getText());
        // Six-digit colours get full alpha, so #FF0000 becomes 0xFFFF0000.
        assertEquals(0xFFFF0000, channels.get(0).getBadge().getTextColor());
        assertEquals(0xFF00FF00, channels.get(0).getBadge().getBackgroundColor());
        // Two has no EXTBADGE line of its own and takes the SD line given before the first entry.
        assertEquals("SD", channels.get(1).getBadge().getText());
    }

    @Test
    public void catchupAttributesOverrideTheHeaderOnes() {
        ArrayList<Channel> channels = parse("#EXTM3U catchup-type=\"flussonic\" catchup-days=\"2\" catchup-source=\"utc={utc}\"\n"
                + "#EXTINF:-1 catchup-type=\"nimble\" catchup-days=\"7\" catchup-source=\"&from={start}\",One\nhttp://a/1\n"
                + "#EXTINF:-1 tvg-rec=\"0\",Two\nhttp://a/2\n");
        ChannelEntry one = channels.get(0).routes.get(0);
        // The EXTINF catchup attributes turn recording on for One, while tvg-rec="0" turns it off
        // for Two even though Two still takes the header's catchup values.
        assertTrue(one.isRecording());
        // Seven days is 7 × 86400 = 604800 seconds. Two falls back to the header's 2 days, 172800.
        assertEquals(7 * 86400, one.getArchiveSeconds());
        // The catchup-source is placed after a {stream-url} placeholder: a leading & becomes ?,
        // and a bare query like utc={utc} gets a ? in front.
        assertEquals("{stream-url}?from={start}", one.getCustomTemplate());
        assertEquals(CatchupType.NIMBLE, one.getCatchup());
        ChannelEntry two = channels.get(1).routes.get(0);
        assertFalse(two.isRecording());
        assertEquals(2 * 86400, two.getArchiveSeconds());
        assertEquals("{stream-url}?utc={utc}", two.getCustomTemplate());
        assertEquals(CatchupType.FLUSSONIC, two.getCatchup());
    }

    @Test
    public void urlTvgAddsEachNewGuideOnce() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        String m3u = "#EXTM3U url-tvg=\"http://g/one.xml, http://g/two.xml\"\n#EXTINF:-1,One\nhttp://a/1\n";
        // Parsing the same header twice must not duplicate guides: two URLs give two EP rows, not
        // four.
        parse(m3u);
        parse(m3u);
        Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT url, type, id_list FROM sources WHERE type='EP' ORDER BY url", null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        // Rows are sorted by url. one.xml coming first also shows the second entry was stored
        // without the space after the comma, which would sort ahead of it.
        assertEquals("http://g/one.xml", cursor.getString(0));
        assertEquals(7, cursor.getLong(2));
        cursor.close();
    }
}

/*
 * Writes small XMLTV guides into the app's files directory and imports them with XmltvParser into
 * the EPG database for one playlist channel, then reads back what was stored. Each parse saves a
 * new EpgSource pointing at the file and runs the parser at a given now, which decides which
 * programmes count as too old. One case changes the default time zone, so the zone is captured
 * when the instance is created and restored after each method.
 */
package team.anterra.player.epg.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.TestSupport;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.epg.EpgSource;

/** The rules of an XMLTV import: times and their zones, where each field goes, the past depth. */
@RunWith(RobolectricTestRunner.class)
public class XmltvParserTest {
    /**
     * Captured at construction, before any method can change the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context context;
    private Long channelUid;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // Guides map to this channel through the display name "First News" written by parse.
        channelUid = TestSupport.addNewsChannel(context, "").getUid();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void timesWithAnOffsetAreAbsoluteAndTimesWithoutAreLocal() throws Exception {
        // Times without an offset are read in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        // 12:00 +0300 is 09:00 UTC whatever the default zone is, while 13:00 without an offset is
        // taken as GMT+2 local time.
        ArrayList<EpgProgram> programs = parse(System.currentTimeMillis(),
                programme("20300101120000 +0300", "20300101130000 +0300", "<title>Zoned</title>")
                        + programme("20300101130000", "20300101140000", "<title>Local</title>"));

        assertEquals(1893488400000L, (long) programs.get(0).getStartTime()); // 2030-01-01 09:00 UTC
        assertEquals(1893495600000L, (long) programs.get(1).getStartTime()); // 2030-01-01 11:00 UTC
        // 14:00 local is 12:00 UTC, exactly 3,600,000 ms after the start.
        assertEquals(1893499200000L, (long) programs.get(1).getEndTime());
    }

    @Test
    public void fieldsAreStoredUnderTheirOwnKeys() throws Exception {
        EpgProgram program = parse(System.currentTimeMillis(), programme("20300101120000 +0000", "20300101130000 +0000",
                "<title lang=\"en\">Morning</title><title lang=\"ru\">Утро</title><premiere/>"
                        + "<episode-num system=\"xmltv_ns\">0.4.</episode-num><rating system=\"MPAA\"><value>PG</value></rating>"
                        + "<star-rating system=\"imdb\"><value>7.5/10</value></star-rating>")).get(0);
        // Locale settings are loaded before any localized value is read.
        program.loadLocaleSettings(context);

        // The keywords hold the title languages in document order.
        assertEquals(Arrays.asList("en", "ru"), program.getKeywords());
        // "7.5/10" is stored as its numerator with a comma separator.
        assertEquals("7,5", program.starRating.getDefaultValue());
        assertEquals("PG", program.qualityTag.getDefaultValue());
        // xmltv_ns counts from zero, so "0.4." is season 1, episode 5.
        assertEquals("1", program.season.getDefaultValue());
        assertEquals("5", program.episode.getDefaultValue());
        // The empty premiere element is what gives the new badge.
        assertTrue(program.hasNewBadge());
    }

    @Test
    public void programmesPastTheDepthAreSkippedAndLaterPurged() throws Exception {
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        // Z adds the zone offset, so the strings are absolute times in any default zone.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z");
        // now is one millisecond past the hour. Old ended 120 hours earlier and is skipped; Recent
        // ended at the hour and is kept.
        ArrayList<EpgProgram> programs = parse(hour + 1, programme(format.format(hour - 121 * 3600000L), format.format(hour - 120 * 3600000L), "<title>Old</title>")
                + programme(format.format(hour - 3600000L), format.format(hour), "<title>Recent</title>"));

        assertEquals(1, programs.size());
        assertEquals(hour - 3600000L, (long) programs.get(0).getStartTime());

        // Purging at a time 25 hours later removes Recent as well.
        EpgDatabase.purgeOldPrograms(context, hour + 25 * 3600000L);
        assertEquals(0, EpgPrograms.queryProgramsAt(channelUid, null).size());
    }

    private static String programme(String start, String stop, String body) {
        return "<programme start=\"" + start + "\" stop=\"" + stop + "\" channel=\"news\">" + body + "</programme>";
    }

    /** Parses a guide of channel "news" (named as the playlist's channel) at time now. */
    private ArrayList<EpgProgram> parse(long now, String programmes) throws Exception {
        // The same file is overwritten on every call.
        File file = new File(context.getFilesDir(), "guide.xml");
        Files.write(file.toPath(), ("<tv><channel id=\"news\"><display-name>First News</display-name></channel>"
                + programmes + "</tv>").getBytes("UTF-8"));
        EpgSource source = new EpgSource("E", "xmltv");
        source.url = file.getPath();
        source.id = source.save();
        XmltvParser parser = new XmltvParser(file, source);
        parser.setParseListener(new BaseEpgParser.ParseListener() {
            @Override public void onFinish() { }
            @Override public void onError(int errorCode) { }
        });
        // parse must report success; the listener's callbacks do nothing.
        assertTrue(parser.parse(context, now));
        return EpgPrograms.queryProgramsAt(channelUid, null);
    }
}

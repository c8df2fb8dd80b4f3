/*
 * Imports a cut-off XMLTV file twice through EpgRefreshWork for the same source: first with
 * default settings, then with the ignore-EPG-errors preference turned on. The file holds one
 * complete programme followed by an unfinished element, so only the second run keeps that
 * programme.
 */
package team.anterra.player.epg.works;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.WorkManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.epg.EpgSource;

@RunWith(RobolectricTestRunner.class)
public class EpgRefreshWorkIgnoreErrorTest {
    @Test
    public void aBrokenXmltvKeepsWhatWasReadOnlyWithIgnoreErrorsOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        Channel2 channel = TestSupport.addNewsChannel(context, "");

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        File xml = new File(context.getFilesDir(), "guide.xml");
        // The guide ends inside an unfinished programme tag, right after a complete Morning
        // programme, which makes the XML malformed.
        Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>"
                + "<channel id=\"news\"><display-name lang=\"en\">First News</display-name></channel>"
                + "<programme start=\"" + format.format(new Date(hour)) + "\" stop=\"" + format.format(new Date(hour + 3600000L))
                + "\" channel=\"news\"><title lang=\"en\">Morning</title></programme><programme start=\"")
                .getBytes(StandardCharsets.UTF_8));
        EpgSource source = new EpgSource("E", "xmltv");
        source.url = xml.getPath();
        // Both runs use this one source id and re-read the same file.
        long id = source.save();

        WorkManager.getInstance().enqueue(EpgRefreshWork.buildRequest(id));
        // With default settings, the parse error discards even the complete programme.
        assertEquals(0, EpgPrograms.queryProgramsAt(channel.getUid(), null).size());

        // The preference stays on for the second run.
        AppPreferences.setIgnoreEpgError(context, true);
        WorkManager.getInstance().enqueue(EpgRefreshWork.buildRequest(id));
        // With errors ignored, the programme read before the break is kept.
        assertEquals(1, EpgPrograms.queryProgramsAt(channel.getUid(), null).size());
    }
}

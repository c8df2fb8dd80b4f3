/*
 * Checks that refreshing an XMLTV guide source fills a channel's schedule. The test writes a guide
 * file with two programmes into the app's files directory. It saves an EpgSource that points at
 * that path, enqueues the refresh work for the saved id, and reads the channel's programmes back.
 * The assertions come right after the enqueue, so the test relies on the work having finished by
 * the time enqueue returns.
 */
package team.anterra.player.epg.works;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.WorkManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.TestSupport;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.epg.EpgSource;

@RunWith(RobolectricTestRunner.class)
public class EpgRefreshWorkTest {
    @Test
    public void xmltvSourceFillsTheChannelSchedule() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        Channel2 channel = TestSupport.addNewsChannel(context, "");

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        // Integer division drops the elapsed part of the current hour, so programme times fall on
        // exact hour boundaries; for example 7,384,000 ms becomes 7,200,000 ms.
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        String[] times = new String[3];
        // Three hour marks in a row give two back-to-back programmes: times[0] to times[1] and
        // times[1] to times[2].
        for (int i = 0; i < 3; i++) times[i] = format.format(new Date(hour + i * 3600000L));
        File xml = new File(context.getFilesDir(), "guide.xml");
        Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>"
                + "<channel id=\"news\"><display-name lang=\"en\">First News</display-name></channel>"
                + "<programme start=\"" + times[0] + "\" stop=\"" + times[1] + "\" channel=\"news\"><title lang=\"en\">Morning</title></programme>"
                + "<programme start=\"" + times[1] + "\" stop=\"" + times[2] + "\" channel=\"news\"><title lang=\"en\">Noon</title></programme>"
                + "</tv>").getBytes(StandardCharsets.UTF_8));
        EpgSource source = new EpgSource("E", "xmltv");
        source.url = xml.getPath();
        source.name = "Guide";
        long id = source.save();

        WorkManager.getInstance().enqueue(EpgRefreshWork.buildRequest(id));

        ArrayList<EpgProgram> programs = EpgPrograms.queryProgramsAt(channel.getUid(), null);
        assertEquals(2, programs.size());
        programs.get(0).loadLocaleSettings(context);
        assertEquals("Morning", programs.get(0).getTitleText());
        // The second programme begins one hour after the rounded hour, which matches times[1].
        assertEquals(hour + 3600000L, (long) programs.get(1).getStartTime());
    }
}

/*
 * Calls EpgPrograms.buildAdjustedPrograms directly on hand-made programmes for one channel and
 * compares its output. The first case shows how gaps before and between stored programmes are
 * filled with no-data slots. The second shows where the list begins in the past under each
 * past-depth priority. Preferences set here persist into later calls in the same method, so the
 * order of the set calls matters.
 */
package team.anterra.player.epg;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.TestSupport;
import team.anterra.player.channels.model.Channel2;

/** The schedule list: gaps become grid slots, and the past reaches back by the depth rule. */
@RunWith(RobolectricTestRunner.class)
public class EpgProgramsTest {
    /**
     * H is a whole hour, so describe shows slot boundaries as multiples of 60.
     */
    private static final long H = 1000000800000L / 3600000 * 3600000;
    private static final long MIN = 60000L;

    @Test
    public void gapsAreFilledWithHourSlotsCutAtTheNextProgramme() throws Exception {
        Channel2 channel = channel("");
        // With byepg the list ends at the last stored programme, which is why the expected output
        // stops at 210.
        AppPreferences.setDepthEpgFuturePriority(RuntimeEnvironment.getApplication(), "byepg");
        ArrayList<EpgProgram> stored = new ArrayList<>(Arrays.asList(
                new EpgProgram(1L, "news", H + 75 * MIN, H + 120 * MIN), new EpgProgram(2L, "news", H + 180 * MIN, H + 210 * MIN)));
        for (EpgProgram program : stored) program.setTitleValue("", "Show");

        // From H + 30 min: 30-60 fills up to the next hour boundary, 60-75 is cut short by the
        // programme at 75, and 120-180 is a full hour ending exactly where the next programme
        // starts.
        ArrayList<EpgProgram> list = EpgPrograms.buildAdjustedPrograms(stored, H + 30 * MIN, channel, "en", 0);

        assertEquals("[30-60 slot, 60-75 slot, 75-120, 120-180 slot, 180-210]", describe(list));
    }

    @Test
    public void pastDepthIsTheChannelArchiveOrThePeriod() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Channel2 channel = channel(" catchup-type=\"shift_1\" catchup-days=\"1\"");
        AppPreferences.setDepthEpgFuturePriority(context, "byepg");
        AppPreferences.setDepthEpgPast(context, 7200);
        ArrayList<EpgProgram> stored = new ArrayList<>(Arrays.asList(new EpgProgram(1L, "news", H, H + 60 * MIN)));

        // No past priority is set yet, and the channel's one-day catch-up decides: the first item
        // starts 24 hours before H.
        assertEquals(H - 24 * 60 * MIN, (long) EpgPrograms.buildAdjustedPrograms(stored, H, channel, "en", 0).get(0).getStartTime());
        // byperiod uses the 7200-second period instead, so the list starts at H - 120 min.
        AppPreferences.setDepthEpgPastPriority(context, "byperiod");
        assertEquals(H - 120 * MIN, (long) EpgPrograms.buildAdjustedPrograms(stored, H, channel, "en", 0).get(0).getStartTime());
    }

    private static Channel2 channel(String attributes) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        return TestSupport.addNewsChannel(context, attributes);
    }

    /**
     * Each item is written as minutes from H, with " slot" added for no-data items.
     */
    private static String describe(ArrayList<EpgProgram> list) {
        ArrayList<String> parts = new ArrayList<>();
        for (EpgProgram program : list)
            parts.add((program.getStartTime() - H) / MIN + "-" + (program.getEndTime() - H) / MIN + (program.hasNoData() ? " slot" : ""));
        return parts.toString();
    }
}

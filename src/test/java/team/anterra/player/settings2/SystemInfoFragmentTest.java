/*
 * Drives the system-info settings screen under Robolectric along three paths. Each test installs
 * the app's providers through TestSupport, builds ActivitySettingsInfo and acts on its guided-step
 * pages by action id, either on the current step or through TestSupport.click, which returns the
 * page a click opens. One test points the NTP server preference at a loopback SNTP responder, one
 * hides external storage, and one routes the list server to a MockWebServer through the
 * process-wide lists.server property, which is cleared in a finally block so later tests never see
 * it.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import team.anterra.player.AppPreferences;
import team.anterra.player.TestSupport;
import team.anterra.player.ui.activities.ActivitySettingsInfo;
import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoFragmentTest {

    /** 2020-01-02 03:04:30 UTC in NTP seconds (from 1900). */
    private static final long NTP_SECONDS = 1577934270L + 2208988800L;

    @Test
    public void fiveTapsOpenDeveloperModeWithTheNetworkTimeOfTheSetServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // Port 0 lets the OS pick a free loopback port, and the close at the end of the try also
        // ends the responder thread's blocking receive.
        try (DatagramSocket ntpServer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The responder is started before the preference is set, so it is already waiting when
            // the page sends its request.
            answerOneNtpRequest(ntpServer);
            AppPreferences.setNtpServer(context, "127.0.0.1:" + ntpServer.getLocalPort());
            FragmentActivity info = Robolectric.buildActivity(ActivitySettingsInfo.class).setup().get();
            GuidedStepSupportFragment page = TestSupport.currentStep(info);

            // Action 21 must still be absent after four taps on action 5, which pins the threshold
            // at exactly the fifth tap.
            for (int tap = 0; tap < 4; tap++) page.onGuidedActionClicked(page.findActionById(5));
            assertNull(page.findActionById(21));
            page.onGuidedActionClicked(page.findActionById(5));

            // The time is fetched off the main thread, so the test polls until action 21's
            // description gains its UTC suffix rather than asserting at once.
            DebugSettingsFragmentTest.waitFor(() -> page.findActionById(21).getDescription().toString().endsWith("UTC"));
            // The expected text is the server address, then NTP_SECONDS as day.month.year
            // hour:minute in UTC on a second line; the 30 seconds are dropped.
            assertEquals("127.0.0.1:" + ntpServer.getLocalPort() + "\n02.01.2020 03:04 UTC", page.findActionById(21).getDescription());
            TestSupport.click(info, 17);
            // Action 17 opens a dialog whose message lists device build fields.
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("MANUFACTURER: "));
            assertEquals("BuildInfoFragment", TestSupport.click(info, 18).getClass().getSimpleName());
        }
    }

    @Test
    public void freeMemoryShowsTheInternalStorageOnABoxWithoutExternalStorage() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // Pointing external storage at a folder that was never created makes the external figures
        // come out as zero.
        ShadowEnvironment.setExternalStorageDirectory(new File(context.getCacheDir(), "unmounted").toPath());
        FragmentActivity info = Robolectric.buildActivity(ActivitySettingsInfo.class).setup().get();
        TestSupport.click(info, 13);
        GuidedStepSupportFragment memory = TestSupport.click(info, 1);

        String total = StringUtils.formatBytes(context.getFilesDir().getTotalSpace());
        // Only the total is checked for internal storage, because the used part depends on the
        // host disk.
        assertTrue(memory.getActions().get(1).getDescription().toString().endsWith(" / " + total));
        assertEquals("0 B / 0 B", memory.getActions().get(2).getDescription());
    }

    @Test
    public void theConnectionCheckProbesTheListServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        try (MockWebServer lists = new MockWebServer()) {
            lists.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Only the channel-list path answers 200 and every other probe gets 404, so
                    // the report must show one success and one failure.
                    return new MockResponse().setResponseCode(request.getPath().startsWith("/serv_list_channel.txt") ? 200 : 404);
                }
            });
            // The trailing slash is removed so paths the code appends with a leading slash do not
            // double it.
            System.setProperty("lists.server", lists.url("").toString().replaceAll("/$", ""));
            FragmentActivity info = Robolectric.buildActivity(ActivitySettingsInfo.class).setup().get();
            TestSupport.click(info, 16);
            GuidedStepSupportFragment check = TestSupport.click(info, 3);
            TextView report = check.getView().findViewById(R.id.guidance_description_content);

            // The checks run in the background, so the test waits for the LIMITS entry before it
            // reads the whole report.
            DebugSettingsFragmentTest.waitFor(() -> report.getText().toString().contains("LIMITS"));
            String text = report.getText().toString();
            // (?s) lets .* span lines while [^\n]* keeps a label and its result on one line; in
            // the EPG pattern the lookahead accepts any result except Ok.
            assertTrue(text, text.matches("(?s).*PLAYLIST[^\\n]*: Ok.*"));
            assertTrue(text, text.matches("(?s).*EPG[^\\n]*: (?!Ok).*"));
        } finally {
            System.clearProperty("lists.server");
        }
    }

    /** A one-shot SNTP server: answers the next request with NTP_SECONDS as its time. */
    private static void answerOneNtpRequest(DatagramSocket socket) {
        new Thread(() -> {
            try {
                // 48 bytes is the fixed SNTP packet size, for both the request and the reply.
                byte[] buffer = new byte[48];
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                byte[] reply = new byte[48];
                reply[0] = 0x1c;
                reply[1] = 1;
                // Copies the client's transmit timestamp (bytes 40-47) into the reply's originate
                // field (bytes 24-31), which SNTP clients compare with what they sent before they
                // accept the answer.
                System.arraycopy(buffer, 40, reply, 24, 8);
                for (int offset : new int[]{32, 40}) {
                    // Writes the seconds big-endian into the receive (32) and transmit (40)
                    // timestamps: i = 0 shifts by 24 for the top byte and i = 3 shifts by 0 for
                    // the lowest, and the fraction bytes stay zero.
                    for (int i = 0; i < 4; i++) reply[offset + i] = (byte) (NTP_SECONDS >> (24 - 8 * i));
                }
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (Exception ignored) {
                // the socket is closed when the test ends
            }
        }).start();
    }
}

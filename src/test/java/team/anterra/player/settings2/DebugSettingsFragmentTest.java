/*
 * Tests the debug settings page: mailing the databases as a report, the SMTP login check, TLS on
 * port 465, the crash-id dialog and the key tester. Each test gets a GreenMail SMTP server on a
 * free local port, and the smtp.host and smtp.port system properties point at it during the test
 * and are put back afterwards. Work done off the main thread is awaited with waitFor, and received
 * mail is found by its subject through report.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import team.anterra.player.AppConfig;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.ui.activities.ActivityKeycodes;
import team.anterra.player.ui.activities.ActivitySettingsDebug;
import team.anterra.player.util.MailSender;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class DebugSettingsFragmentTest {
    private GreenMail smtp;
    /** The build's mail server (pom.xml), put back after each test. */
    private final String host = System.getProperty("smtp.host"), port = System.getProperty("smtp.port");

    @Before
    public void startSmtpServer() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed right away so
        // GreenMail can bind the same port number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser(AppConfig.getSmtpUser(), AppConfig.getSmtpPassword());
        smtp.start();
        System.setProperty("smtp.host", "127.0.0.1");
        System.setProperty("smtp.port", String.valueOf(port));
    }

    @After
    public void stopSmtpServer() {
        smtp.stop();
        // Restoring both properties keeps this test's local server out of the next test and out of
        // the build's own settings.
        restore("smtp.host", host);
        restore("smtp.port", port);
    }

    private static void restore(String key, String value) {
        // A property that was unset before has to be cleared, because System.setProperty rejects a
        // null value.
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    @Test
    public void databaseIsMailedWithItsZip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        SourceDatabase.getInstance(context).getWritableDatabase();
        AppPreferences.writeString(context, "email", "viewer@home.example");
        FragmentActivity activity = Robolectric.buildActivity(ActivitySettingsDebug.class).setup().get();

        TestSupport.click(activity, 4);
        TestSupport.click(activity, 2);
        TestSupport.submitInput("no sound");
        // Sending happens asynchronously, so the test polls until a mail with the report subject
        // has arrived.
        waitFor(() -> report("report: no sound") != null);

        MimeMessage mail = report("report: no sound");
        assertEquals(AppConfig.getLogRecipient(), mail.getAllRecipients()[0].toString());
        BodyPart zip = ((Multipart) mail.getContent()).getBodyPart(0);
        assertTrue(zip.getFileName(), zip.getFileName().endsWith("databases.zip"));
        assertTrue(zip.getSize() > 0);
        // The report id is the text between '#' and the next space; for a subject "x #ab12 report:
        // no sound", split("#")[1] is "ab12 report: no sound" and split(" ")[0] gives "ab12".
        String id = mail.getSubject().split("#")[1].split(" ")[0];
        // The stored crash report text must end with the same id, which ties the mail to the saved
        // report.
        assertTrue(AppPreferences.getCrashReportText(context).endsWith("#" + id));
    }

    @Test
    public void theSmtpLoginIsChecked() throws Exception {
        // A different password on the server makes the login fail; the callback must still run
        // within 10 seconds, and no message may arrive.
        smtp.setUser(AppConfig.getSmtpUser(), "another password");
        CountDownLatch done = new CountDownLatch(1);
        MailSender.sendMailAsync(AppConfig.getLogSender(), new String[]{"logs@home.example"}, "t", "b", null, done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    public void port465StartsWithTheTlsHandshake() throws Exception {
        System.setProperty("smtp.port", "465");
        // A bare socket on port 465 captures the first bytes the client sends, and a TLS
        // connection opens with a handshake record whose type byte is 0x16.
        try (ServerSocket server = new ServerSocket(465)) {
            // Five-second timeouts on accept and read make the test fail instead of hanging when
            // nothing connects or writes.
            server.setSoTimeout(5000);
            MailSender.sendMailAsync(AppConfig.getLogSender(), new String[]{"logs@home.example"}, "t", "b", null, null);
            try (Socket client = server.accept()) {
                client.setSoTimeout(5000);
                InputStream in = client.getInputStream();
                assertEquals("TLS handshake record", 0x16, in.read());
            }
        }
    }

    @Test
    public void theCrashIdIsCopiedAndARecentCrashAsksForFeedback() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        AppPreferences.setSentryLastId(context, "5f2c0a9e");
        // With a crash recorded an hour ago, the test expects the dialog's negative button to copy
        // the stored id to the clipboard.
        AppPreferences.setCrashReportTimeSentry(context, ApplicationBase.getCurrentTime() - 3600 * 1000);
        FragmentActivity settings = Robolectric.buildActivity(ActivitySettingsDebug.class).setup().get();

        TestSupport.click(settings, 30);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5f2c0a9e", clipboard.getPrimaryClip().getItemAt(0).getText());

        // With a crash recorded a minute ago, the same click instead leads to the feedback dialog
        // titled with the crash report string.
        AppPreferences.setCrashReportTimeSentry(context, ApplicationBase.getCurrentTime() - 60 * 1000);
        TestSupport.click(settings, 30);
        assertEquals(context.getString(R.string.setting_debug_emaillogcat_crashreport_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void keyTesterShowsThePressedCode() {
        TestSupport.installProviders();
        FragmentActivity settings = Robolectric.buildActivity(ActivitySettingsDebug.class).setup().get();
        TestSupport.click(settings, 7);
        ActivityKeycodes keys = Robolectric.buildActivity(ActivityKeycodes.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // KEYCODE_DPAD_UP is 19, so the page shows the pressed key's numeric code.
        assertEquals("19", ((TextView) keys.findViewById(R.id.cur_code)).getText().toString());
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The activity is expected to be finishing after two back presses.
        keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(keys.isFinishing());
    }

    /** The mail received whose subject ends so (the ANR watchdog may report a stalled test too). */
    private MimeMessage report(String subjectEnd) throws Exception {
        for (MimeMessage mail : smtp.getReceivedMessages()) {
            if (mail.getSubject().endsWith(subjectEnd)) return mail;
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of a 50 ms sleep, about 10 seconds in all, each followed by idling
        // the main looper so that posted callbacks run.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more check after the loop reports a timeout when the condition never became true.
        assertTrue("timed out", condition.call());
    }
}

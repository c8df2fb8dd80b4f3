/*
 * Covers the app-update flow: finding a newer version, downloading it, checking its signer and
 * handing it to the installer. A MockWebServer field plays the update server. serveUpdate queues
 * the update.json answer, starts the server and points the lists.server property at it. tearDown
 * resets the shared UpdateRepository, the ActivityUpdate flag and that property so no state leaks
 * between tests. The check is reached from the settings info screen, from background work after
 * the main screen starts, or by queueing the download work directly.
 */
package team.anterra.player.updatework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import androidx.work.WorkManager;

import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.TestSupport;
import team.anterra.player.ui.activities.ActivitySettingsInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckWorkTest {
    /**
     * Version code 208098 with a relative download path that is resolved against the list server,
     * as the later request for /app.apk shows.
     */
    private static final String UPDATE = "{\"block_technical\": {\"update-source_version_code\": 208098},"
            + " \"block_main\": {\"update-source_version\": \"2.8.98\", \"update-source_download_url\": \"/app.apk\"}}";
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        UpdateRepository.getInstance().reset();
        ActivityUpdate.setActive(false);
        System.clearProperty("lists.server");
        server.shutdown();
    }

    private Context serveUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Queued before the server starts, so whatever is asked first receives this update answer.
        server.enqueue(new MockResponse().setBody(UPDATE));
        server.start();
        // The trailing slash is removed so paths the code appends do not double it.
        System.setProperty("lists.server", server.url("/").toString().replaceAll("/$", ""));
        TestSupport.installProviders();
        return context;
    }

    @Test
    public void newerVersionOnTheUpdateServerIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = {'P', 'K', 3, 4, 1, 2, 3};
        Context context = serveUpdate();
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        // The installed package and the downloaded archive get the same signature, so the signer
        // check passes; apkOfAnotherSignerIsRefused gives them different ones.
        Signature signature = new Signature("0102");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        archive.signatures = new Signature[]{signature};
        // Archive info is keyed by the absolute path of the update file, so it is found only if
        // the download lands at FileStorage.getUpdateApkFile.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(FileStorage.getUpdateApkFile().getAbsolutePath(), archive);

        FragmentActivity info = Robolectric.buildActivity(ActivitySettingsInfo.class).setup().get();
        TestSupport.click(info, 10);
        // takeRequest returns requests in arrival order: first the check, then the download.
        assertEquals("/update.json", server.takeRequest().getPath());
        assertEquals(UpdateState.Status.finded, UpdateRepository.getInstance().getValue().status);

        // The negative action id is passed to TestSupport.click unchanged, and clicking it starts
        // the download.
        TestSupport.click(info, -13);
        assertEquals("/app.apk", server.takeRequest().getPath());
        // The bytes on disk must match the served body exactly.
        assertArrayEquals(apk, Files.readAllBytes(FileStorage.getUpdateApkFile().toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateFoundInTheBackgroundOpensTheUpdateScreenOverThePlayer() throws Exception {
        Context context = serveUpdate();
        // The splash has set the clock; the lists that the main screen's loaders ask for are not there.
        AppPreferences.setNeedCheckTime(context, false);
        // The dispatcher takes the place of the queued answer: every request except update.json
        // gets 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/update.json") ? new MockResponse().setBody(UPDATE) : new MockResponse().setResponseCode(404);
            }
        });
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestSupport.runDelayedWork("LoaderWork");
        // The start queued the check, put off while the loaders ran; the daily App Center check waits.
        TestSupport.runDelayedWork(UpdateCheckWork.workTag);
        // Runs what the work posted to the main thread before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one App Center work stays enqueued, untouched by the earlier check.
        assertEquals(1, WorkManager.getInstance().getWorkInfosByTag(UpdateAppcenterWork.workTag).get().size());

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityUpdate.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void apkOfAnotherSignerIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.enqueue(new MockResponse().setBody("PK"));
        server.start();
        TestSupport.installProviders();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{new Signature("0102")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        // The installed package is signed with 0102 and the archive with 0304, and this mismatch
        // must stop the install.
        archive.signatures = new Signature[]{new Signature("0304")};
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(FileStorage.getUpdateApkFile().getAbsolutePath(), archive);

        // Calls the download work directly with an absolute URL, so this test needs no list server
        // property.
        UpdateDownloadWork.enqueueDownload(server.url("/app.apk").toString());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(UpdateState.Status.error, UpdateRepository.getInstance().getValue().status);
        // Nothing is started: no installer intent goes out after the refusal.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

/*
 * Walks ActivityWebview through opening a page, going to a typed address and saving a download.
 * PackageUtils.openUrl is called from a plain host activity, and the intent it starts is used to
 * build the browser. The WebView's shadow then reports what was loaded. The MockWebServer serves
 * the download body, and the test checks both the saved file and the view intent that follows it.
 */
package team.anterra.player.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.FileStorage;
import team.anterra.player.TestSupport;
import team.anterra.player.util.PackageUtils;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebviewTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void browserOpensAPageTakesATypedUrlAndDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.enqueue(new MockResponse().setBody("%PDF"));
        server.start();
        TestSupport.installProviders();
        // The WebView feature and the storage permission are granted up front so the browser can
        // open and the download can write its file.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.setupActivity(Activity.class);
        PackageUtils.openUrl(host, "http://example.test/start", "Browser", "Home", true);
        ActivityWebview browser = Robolectric.buildActivity(ActivityWebview.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = browser.findViewById(R.id.web_view);
        assertEquals("http://example.test/start", shadowOf(webView).getLastLoadedUrl());

        TestSupport.submitInput("example.test/typed");
        assertEquals("https://example.test/typed", shadowOf(webView).getLastLoadedUrl());

        // Calls the WebView's download listener directly with the server URL, a pdf MIME type and
        // a length of 4, the size of the served body.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/docs/guide.pdf").toString(), "", "", "application/pdf", 4);
        // The saved file is named after the last path segment of the download URL.
        File saved = FileStorage.getDownloadFile("guide.pdf");
        assertEquals("%PDF", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // After saving, the file is handed on with a view intent.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
    }
}

/*
 * Tests of a recommended app's card: click() builds the card from JSON, clicks it through
 * ItemClickHandler, starts the options screen from the intent this opens and presses one action
 * there. The tests then read what was started next, a store page, nothing, or an installed app's
 * leanback activity. getNextStartedActivity takes one intent off the queue at each call, so each
 * check reads the intents in the order they were started.
 */
package team.anterra.player.applications.recommended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.TestSupport;
import team.anterra.player.cards.ActionItem;
import team.anterra.player.cards.AppInfo;
import team.anterra.player.leanback.ItemClickHandler;
import team.anterra.player.ui.activities.ActivityOptions;

/** Where the download in a recommended app's options leads: its store, or its downloaded APK. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppTest {
    @Test
    public void storeAppOpensItsStorePageInsteadOfDownloading() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A Play Store web URL for the same package; the expected market link keeps only its id.
        click(activity, "com.example.tool", "https://play.google.com/store/apps/details?id=com.example.tool", 1002);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.tool", store.getDataString());
    }

    @Test
    public void appWithoutDownloadUrlOpensItsStorePageByPackageName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // JSONObject.put with a null value removes the key, so the card has no download URL at
        // all.
        click(activity, "com.example.tool", null, 1002);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.tool", store.getDataString());
    }

    @Test
    public void downloadedApkOfAnotherPackageIsNotInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // WorkManager runs works on the calling thread, so the download finishes during the click;
        // the device id is set as TestSupport.installProviders sets it.
        TestSupport.initWorkManager(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Properties config = new Properties();
        // The properties file's android_resource_apk names a real APK built from the app's own
        // resources, whose package is not com.example.tool.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File apk = new File(config.getProperty("android_resource_apk"));
        MockWebServer server = new MockWebServer();
        // The server holds one response, the APK's bytes.
        server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(apk.toPath()))));
        server.start();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        click(activity, "com.example.tool", server.url("/tool.apk").toString(), 1002);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one download request was made.
        assertEquals(1, server.getRequestCount());
        // The application started nothing, so the downloaded APK of another package led to no
        // install screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        server.shutdown();
    }

    /** Open, on an installed TV-only app's options screen and on its catalogue card's, starts its leanback activity. */
    @Test
    public void openStartsAnInstalledTvOnlyAppsLeanbackActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The fake app has only a main activity, com.example.tv.Main, under the leanback launcher
        // category.
        TestSupport.installApp(activity, "com.example.tv", Intent.CATEGORY_LEANBACK_LAUNCHER, 0);
        ComponentName leanback = new ComponentName("com.example.tv", "com.example.tv.Main");

        ActivityOptions.startPackageOptions(activity, new AppInfo(activity.getPackageManager().getPackageInfo("com.example.tv", 0)));
        // The options screen is started from the intent that startPackageOptions queued, and
        // action 1 is pressed on it.
        TestSupport.click(Robolectric.buildActivity(ActivityOptions.class, shadowOf(activity).getNextStartedActivity()).setup().get(), 1);
        assertEquals(leanback, shadowOf(activity).getNextStartedActivity().getComponent());

        // The same app through its catalogue card, pressing action 1000 on that options screen,
        // must start the same activity.
        click(activity, "com.example.tv", "http://example.test/tv.apk", 1000);
        assertEquals(leanback, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    /** A click on the app's card, then on an action (download: 1002) of the options screen that opens. */
    static void click(Activity activity, String packageName, String downloadUrl, long action) throws Exception {
        // The keys RecommendedApp.fromJson reads; a null download URL drops its key.
        JSONObject card = new JSONObject().put("app-card_title", "Tool").put("app-card_package_name", packageName)
                .put("app-card_download_url", downloadUrl);
        // Only the item matters to the click; the view holder, row view holder and row are null.
        new ItemClickHandler(activity).onItemClicked(null, new ActionItem(RecommendedApp.fromJson(activity, card)), null, null);
        // Takes the options screen's intent, so the caller's next read sees only what the action
        // started.
        Intent options = shadowOf(activity).getNextStartedActivity();
        TestSupport.click(Robolectric.buildActivity(ActivityOptions.class, options).setup().get(), action);
    }
}

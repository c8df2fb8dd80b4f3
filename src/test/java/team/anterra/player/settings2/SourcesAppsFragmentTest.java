/*
 * Adds a user app catalogue through the sources settings and checks three results: the served JSON
 * is copied byte for byte to a .json file in FileStorage's directory, the source is stored in
 * SourceDatabase with type AU and its URL, and AppFilter holds the parsed card. A MockWebServer
 * has the same catalogue queued twice, and AppFilter is observed for the whole test.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.applications.installed.AppFilter;
import team.anterra.player.ui.activities.ActivitySettingsSources;

@RunWith(RobolectricTestRunner.class)
public class SourcesAppsFragmentTest {
    /**
     * The copy on disk must equal this string exactly, byte for byte in UTF-8.
     */
    static final String CATALOGUE = "{\"block_technical\":{},\"block_main\":{\"app-source_title\":\"Tools\","
            + "\"app-source_cards\":[{\"app-card_title\":\"Tool\",\"app-card_package_name\":\"com.example.tool\","
            + "\"app-card_download_url\":\"http://example.test/tool.apk\"}]}}";

    @Test
    public void userCatalogueAddedInSettingsIsSavedCopiedAndLoaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // LiveData is active only while it has an active observer; an empty observeForever keeps
        // AppFilter active for the whole test.
        AppFilter.getInstance(context).observeForever(sources -> { });
        MockWebServer server = new MockWebServer();
        // Two identical responses are queued, one for each request the flow may make.
        server.enqueue(new MockResponse().setBody(CATALOGUE));
        server.enqueue(new MockResponse().setBody(CATALOGUE));
        server.start();
        String url = server.url("/apps.json").toString();

        ActivitySettingsSources activity = Robolectric.buildActivity(ActivitySettingsSources.class,
                new Intent(context, ActivitySettingsSources.class).putExtra("mode", 0)).setup().get();
        TestSupport.click(activity, 4);
        TestSupport.click(activity, 2147483646);
        TestSupport.click(activity, 3);
        TestSupport.submitInput(url);
        // The positive button accepts the dialog, and a .json copy is expected afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper before the copy is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // getFile("x") only supplies the directory; every .json file in it is listed, and the
        // first is compared.
        File[] copies = FileStorage.getFile("x").getParentFile().listFiles((dir, name) -> name.endsWith(".json"));
        assertEquals(CATALOGUE, new String(Files.readAllBytes(copies[0].toPath()), StandardCharsets.UTF_8));
        // Button 10 is clicked, then the looper idled again so the loading it starts can reach
        // AppFilter.
        TestSupport.click(activity, 10);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first AU row's URL is compared.
        Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT url FROM sources WHERE type=?", new String[]{"AU"});
        cursor.moveToFirst();
        assertEquals(url, cursor.getString(0));
        cursor.close();
        // The first entry's first card title comes from app-card_title in CATALOGUE.
        assertEquals("Tool", AppFilter.getInstance(context).getValue().values().iterator().next().cards.get(0).title);
        server.shutdown();
    }
}

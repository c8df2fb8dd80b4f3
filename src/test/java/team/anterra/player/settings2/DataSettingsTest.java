/*
 * Tests two actions on the data settings pages: deleting the guide database along with its cache
 * files, and clearing stored player preferences. dataPage opens the settings activity in a fixed
 * mode and clicks one step. Each test then clicks actions by id on that page.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.requery.android.database.sqlite.SQLiteDatabase;
import team.anterra.player.FileStorage;
import team.anterra.player.TestSupport;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.ui.activities.ActivitySettings;

@RunWith(RobolectricTestRunner.class)
public class DataSettingsTest {

    private FragmentActivity dataPage(long step) {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        FragmentActivity settings = Robolectric.buildActivity(ActivitySettings.class,
                new Intent(context, ActivitySettings.class).putExtra("mode", 107)).setup().get();
        // Clicking the step id moves to the sub-page that the test then works on.
        TestSupport.click(settings, step);
        return settings;
    }

    @Test
    public void deleteEpgEmptiesTheGuideAndItsCacheFilesAfterConfirming() throws Exception {
        FragmentActivity settings = dataPage(30);
        SQLiteDatabase epg = EpgDatabase.getInstance(settings).getWritableDatabase();
        // One row of default values is enough to show later that the table was emptied.
        epg.execSQL("INSERT INTO programs DEFAULT VALUES");
        // A playlist's url-tvg guide and its cache file, named by its epgsources id.
        TestSupport.addPlaylist(settings, "#EXTM3U url-tvg=\"http://guide.example/tv.xml\"\n");
        Cursor source = epg.rawQuery("SELECT id_epgsource FROM epgsources", null);
        source.moveToFirst();
        // The cache file name is built from the epgsources id, so that row must be read first;
        // createNewFile returning true confirms the file did not exist before.
        File cache = FileStorage.getFile("epg_" + source.getLong(0) + ".gz");
        source.close();
        assertTrue(cache.createNewFile());

        TestSupport.click(settings, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion finishes on another thread, so the test polls until the programs table is empty
        // before checking the file.
        DebugSettingsFragmentTest.waitFor(() -> EpgDatabase.getInstance(settings).getReadableDatabase()
                .rawQuery("SELECT _id FROM programs", null).getCount() == 0);
        assertFalse(cache.exists());
    }

    @Test
    public void clearingKeepsTheGlobalUserAgentAndClearAllTakesTheChannelOnes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("player_useragent", "Box/1").putString("player_k1", "EXO")
                .putString("useragent_7", "Tv/2").putString("aspect_7", "FIT").putString("audiotrack_u_k1", "1").commit();
        FragmentActivity settings = dataPage(29);

        TestSupport.click(settings, 2);
        // Action 2 clears player_k1 but must leave the global user agent in place.
        assertFalse(prefs.contains("player_k1"));
        assertTrue(prefs.contains("player_useragent"));
        TestSupport.click(settings, 4);
        assertTrue(ShadowToast.showedToast("Clear user agent done"));
        // useragent_7 is written again so the clear-all action has a per-channel user agent to
        // remove, whatever action 4 did to it.
        prefs.edit().putString("useragent_7", "Tv/2").commit();
        TestSupport.click(settings, 10);
        assertFalse(prefs.contains("useragent_7") || prefs.contains("aspect_7") || prefs.contains("audiotrack_u_k1"));
        assertTrue(prefs.contains("player_useragent"));
    }
}

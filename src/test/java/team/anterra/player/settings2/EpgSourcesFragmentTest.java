/*
 * Drives the EPG sources pages of the sources settings activity under Robolectric and checks the
 * results in the SQLite tables rather than in the UI alone. Each test builds the activity, clicks
 * actions by id through TestSupport and then reads the epgsources table of EpgDatabase and, where
 * needed, the sources table of SourceDatabase. pressButton waits for editor buttons whose work
 * runs off the main thread. findByDescription finds a listed row by its description text. firstRow
 * flattens a query's first row into one space-separated string, so rows read from two tables can
 * be compared whole.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.SourceDatabase;
import team.anterra.player.TestSupport;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.ui.activities.ActivitySettingsSources;

@RunWith(RobolectricTestRunner.class)
public class EpgSourcesFragmentTest {
    /**
     * The URL is both what is typed and the description the list row is looked up by, so the two
     * must match exactly.
     */
    private static final String URL = "http://guide.example/epg.xml.gz";

    /** Settings → Sources → EPG: a user source is added with its URL, listed, then deleted. */
    @Test
    public void userSourceIsAddedListedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Installed before the activity is built, so the activity starts with the providers in
        // place.
        TestSupport.installProviders();
        Intent intent = new Intent(context, ActivitySettingsSources.class).putExtra("mode", 0);
        FragmentActivity activity = Robolectric.buildActivity(ActivitySettingsSources.class, intent).setup().get();

        // The clicks walk into a new source's editor and the URL is typed into it; pressButton
        // then presses an editor button and returns whatever step replaced the editor.
        TestSupport.click(activity, 2);
        TestSupport.click(activity, Integer.MAX_VALUE - 1);
        TestSupport.click(activity, 2);
        TestSupport.submitInput(URL);
        // pressButton gives back the editor itself if nothing replaced it within its wait, so the
        // instanceof check fails instead of hanging.
        GuidedStepSupportFragment list = pressButton(activity, 8);

        assertTrue(list instanceof EpgSourcesFragment);
        GuidedAction row = findByDescription(list, URL);
        assertNotNull(row);
        // The row's id doubles as its id_epgsource, and a source added here is stored with type E.
        assertEquals("E", epgSourceType(context, row.getId()));
        // The guide's row carries what the user entered, so EpgCheckerWork loads it with no second Apply.
        String columns = "SELECT enable, priority, refreshDescription, isuse_logo, name FROM ";
        String entered = firstRow(SourceDatabase.getInstance(context).getReadableDatabase(), columns + "sources WHERE id_source=?", row.getId());
        // firstRow ends each column with a space, so "1 " at the start means the enable column is
        // 1.
        assertTrue(entered.startsWith("1 "));
        // The whole row, with priority, refresh description, logo flag and name, must be identical
        // in both databases for the same id.
        assertEquals(entered, firstRow(EpgDatabase.getInstance(context).getReadableDatabase(), columns + "epgsources WHERE id_epgsource=?", row.getId()));

        // Clicking the row by its id reopens its editor; a different button is then pressed and
        // the list awaited again.
        TestSupport.click(activity, row.getId());
        list = pressButton(activity, 9);

        // After deletion the list has no row with the URL, and epgSourceType returns null because
        // no epgsources row matches the id.
        assertNull(findByDescription(list, URL));
        assertNull(epgSourceType(context, row.getId()));
        // The URL is also looked for in the sources table, so the deletion must reach both
        // databases.
        Cursor sources = SourceDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT url FROM sources WHERE url=?", new String[]{URL});
        assertEquals(0, sources.getCount());
        sources.close();
    }

    /** Sort: OK picks a source up, it moves with the focus, OK drops it; leaving saves the order. */
    @Test
    public void reorderedSourcesKeepTheirNewPriorities() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // Two sources of type EO are saved in the order First, Second; the final assertion expects
        // the reverse.
        for (String name : new String[]{"First", "Second"}) {
            EpgSource source = new EpgSource("EO", "xmltv");
            source.url = "http://guide.example/" + name;
            source.name = name;
            source.save();
        }
        FragmentActivity activity = Robolectric.buildActivity(ActivitySettingsSources.class, new Intent(context, ActivitySettingsSources.class)).setup().get();
        TestSupport.click(activity, 2);
        // The click returns the sort step, which the loop below drives through its own callbacks.
        GuidedStepSupportFragment sort = TestSupport.click(activity, Integer.MAX_VALUE - 2);

        // Trace: in round 1 position 1 is selected, focused and clicked, which picks it up; in
        // round 2 position 2 gets the focus, so the held source moves there, and the click drops
        // it.
        for (int position = 1; position <= 2; position++) {
            sort.setSelectedActionPosition(position);
            sort.onGuidedActionFocused(sort.getActions().get(position));
            sort.onGuidedActionClicked(sort.getActions().get(position));
        }
        // Advances the main looper by 300 ms of virtual time so delayed work posted by the sort
        // step runs before the page is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Leaving the sort step synchronously is what saves the order, so the query after it sees
        // the new priorities.
        activity.getSupportFragmentManager().popBackStackImmediate();

        // Ascending priority; each name gets a trailing space, so two rows give "Second First ".
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT name FROM epgsources ORDER BY priority", null);
        StringBuilder order = new StringBuilder();
        while (cursor.moveToNext()) order.append(cursor.getString(0)).append(' ');
        cursor.close();
        assertEquals("Second First ", order.toString());
    }

    /** An operator source's login is stored as typed, as its password is. */
    @Test
    public void operatorSourceTakesALogin() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // Made in code rather than through the UI; save returns the id the list then addresses in
        // negated form.
        EpgSource source = new EpgSource("EO", "xmltv");
        source.url = URL;
        long id = source.save();
        FragmentActivity activity = Robolectric.buildActivity(ActivitySettingsSources.class, new Intent(context, ActivitySettingsSources.class)).setup().get();

        TestSupport.click(activity, 2);
        // The row of this saved source is clicked by the negated source id.
        TestSupport.click(activity, -id);
        TestSupport.click(activity, 4);
        TestSupport.submitInput("viewer");

        // The expected "viewer " carries the space firstRow appends to the single login column.
        assertEquals("viewer ", firstRow(EpgDatabase.getInstance(context).getReadableDatabase(), "SELECT login FROM epgsources WHERE id_epgsource=?", id));
    }

    /** Presses a button of the editor on top; its work runs on a thread, then the list returns. */
    private static GuidedStepSupportFragment pressButton(FragmentActivity activity, long id) throws InterruptedException {
        // Taken before the click so the loop can tell when another step is on top.
        GuidedStepSupportFragment editor = TestSupport.currentStep(activity);
        editor.onGuidedActionClicked(editor.findButtonActionById(id));
        GuidedStepSupportFragment step = editor;
        // Polls up to 100 times at 20 ms, about two seconds, stopping as soon as the top step is
        // no longer the editor.
        for (int i = 0; i < 100 && step == editor; i++) {
            Thread.sleep(20);
            step = TestSupport.currentStep(activity);
        }
        return step;
    }

    private static GuidedAction findByDescription(GuidedStepSupportFragment step, String description) {
        for (GuidedAction action : step.getActions())
            if (action.getDescription() != null && description.equals(action.getDescription().toString())) return action;
        return null;
    }

    private static String epgSourceType(Context context, long id) {
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT type FROM epgsources WHERE id_epgsource=?", new String[]{String.valueOf(id)});
        // moveToFirst is false when no row matches, which gives the null the deletion check relies
        // on.
        String type = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return type;
    }

    /** The columns of the query's first row, each followed by a space. */
    private static String firstRow(SQLiteDatabase database, String query, long id) {
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
        StringBuilder row = new StringBuilder();
        // Every column is read as a string and followed by a space; no matching row gives an empty
        // string.
        if (cursor.moveToFirst()) for (int i = 0; i < cursor.getColumnCount(); i++) row.append(cursor.getString(i)).append(' ');
        cursor.close();
        return row.toString();
    }
}

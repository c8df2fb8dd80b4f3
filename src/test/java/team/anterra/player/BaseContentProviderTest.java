/*
 * The test inserts a source row straight into the sources table with only its id and type. It then
 * fills the other columns through the ContentResolver on SOURCES_URI, and DbSource.loadSource
 * reads them back. This checks the mapping from columns to fields: enable 0 becomes enabled false,
 * catchup_type becomes catchupType, and with catchup_type and catchup_time set, hasCatchup()
 * reports true.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseContentProviderTest {
    @Test
    public void sourceWrittenThroughTheResolverIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        // The id comes from nextSourceId so that the raw insert and the update's "id_source=?"
        // selection refer to the same row.
        long id = SourceDatabase.nextSourceId(context);
        ContentValues row = new ContentValues();
        row.put("id_source", id);
        row.put("type", "P");
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, row);

        ContentValues values = new ContentValues();
        values.put("name", "Home");
        values.put("url", "http://example.test/list.m3u");
        values.put("login", "user");
        values.put("enable", 0);
        values.put("catchup_type", "shift");
        values.put("catchup_time", 3600);
        // A count of 1 shows the selection matched exactly the row inserted above.
        assertEquals(1, context.getContentResolver().update(BaseContentProvider.SOURCES_URI, values, "id_source=?", new String[]{String.valueOf(id)}));

        DbSource source = DbSource.loadSource(context, id);
        assertEquals("Home", source.name);
        assertEquals("http://example.test/list.m3u", source.url);
        assertEquals("user", source.login);
        assertFalse(source.enabled);
        assertEquals("shift", source.catchupType);
        assertTrue(source.hasCatchup());
    }
}

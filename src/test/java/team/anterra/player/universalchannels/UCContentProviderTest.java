/*
 * Checks that UCContentProvider resolves one channel's dictionary entries for a given language.
 * The test resets the DatabaseHelper singleton, registers the provider under its authority and
 * fills the language, dictionary and channel-link tables through bulkInsert. It then queries the
 * per-channel URI with a channel id and a language code as selection arguments.
 */
package team.anterra.player.universalchannels;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UCContentProviderTest {
    /**
     * Builds a row from alternating key, value arguments; every value is stored as a string via
     * String.valueOf, and an odd count ends in an ArrayIndexOutOfBoundsException.
     */
    private static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return values;
    }

    @Test
    public void anotherAppReadsTheDictionaryOfOneChannel() {
        // Clearing the static instance makes the provider open a new helper, so rows from earlier
        // tests in the same process are not seen.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        Robolectric.setupContentProvider(UCContentProvider.class, UCContentProvider.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.bulkInsert(UCContentProvider.LANGUAGE_CONTENT_URI, new ContentValues[]{row("id", 1, "name", "English"), row("id", 2, "name", "Deutsch")});
        resolver.bulkInsert(UCContentProvider.DICTION_CONTENT_URI, new ContentValues[]{
                row("diction_type", 1, "diction_id", 10, "lang", "en", "value", "News"),
                row("diction_type", 1, "diction_id", 10, "lang", "de", "value", "Nachrichten"),
                row("diction_type", 1, "diction_id", 11, "lang", "en", "value", "Sport")});
        resolver.bulkInsert(UCContentProvider.DICTION_DATA_CONTENT_URI, new ContentValues[]{
                row("baseid_channel", "ch_news", "field_type", "genre", "diction_type", 1, "diction_id", 10),
                row("baseid_channel", "ch_news", "field_type", "language", "diction_type", 0, "diction_id", 2),
                row("baseid_channel", "ch_sport", "field_type", "genre", "diction_type", 1, "diction_id", 11),
                row("baseid_channel", "ch_sport", "field_type", "language", "diction_type", 0, "diction_id", 1)});

        List<String> values = new ArrayList<>();
        // The arguments are channel then language: only ch_news rows, with dictionary values taken
        // in en.
        try (Cursor cursor = resolver.query(UCContentProvider.DICTIONDATA_CHANNEL_CONTENT_URI, null, null, new String[]{"ch_news", "en"}, null)) {
            while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndex("field_type")) + "=" + cursor.getString(cursor.getColumnIndex("value")));
        }
        // The query asks for no sort order, so the rows are sorted before they are compared.
        values.sort(null);
        // genre resolves type 1, id 10 in en to News rather than Nachrichten, and language
        // resolves id 2 to Deutsch whatever the language argument.
        assertEquals(Arrays.asList("genre=News", "language=Deutsch"), values);
    }
}

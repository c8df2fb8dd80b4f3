/*
 * Keeps one shared SQLiteOpenHelper over sources.db on requery's SQLite, creating every table and
 * index in onCreate and answering source lookups through static helpers. Most helpers fetch the
 * shared instance, run one query, copy the cursor into a value or list and close it before
 * returning; query and querySortableSources instead hand back an open Cursor that the caller must
 * close. Type filters come from typeSelection as OR-lists of bound parameters, so type strings are
 * never spliced into the SQL text. Listings mostly sort by priority; getSourceUrls sorts by _id.
 * The schema version is fixed at 1 and onUpgrade does nothing, so schema changes in onCreate reach
 * only databases created afresh.
 */
package team.anterra.player;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The sources database (sources.db). sources holds every source and source list by type
 * ("P", "PO", "PB" playlists, "E…" EPG, "F…" movies, "D…" pages, "A…" apps, "…L" lists);
 * download_checker holds the last download's length and date per URL; channels, streams,
 * channels_multidata, epg_channels and virtual_playlist hold the parsed playlists.
 */
public class SourceDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "sources.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the file does not exist yet; raising this number
     * would call onUpgrade, which is empty, so existing databases would keep their old tables.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Created on first use by getInstance and shared by every caller afterwards; synchronized on
     * the class so two threads can't each build one.
     */
    private static SourceDatabase instance;

    private SourceDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized SourceDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the singleton never holds on to an Activity
            // that passed itself in.
            instance = new SourceDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column defaults let rows be inserted with only a few values set. id_source is the app's
        // own id, separate from _id, and id_list holds the id_source of a row's parent list, which
        // clearSources relies on; 0 there means no parent.
        db.execSQL("CREATE TABLE IF NOT EXISTS sources (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_source INTEGER DEFAULT 0, " +
                "id_list INTEGER DEFAULT 0, " +
                "id_visual INTEGER DEFAULT 0, " +
                "type TEXT DEFAULT '', " +
                "priority INTEGER DEFAULT 0, " +
                "visible INTEGER DEFAULT 1, " +
                "enable INTEGER DEFAULT 1, " +
                "name TEXT DEFAULT '', " +
                "url TEXT DEFAULT '', " +
                "login TEXT DEFAULT '', " +
                "password TEXT DEFAULT '', " +
                "typeapi TEXT DEFAULT '', " +
                "refreshDescription INTEGER DEFAULT 0, " +
                "refresh INTEGER DEFAULT 0, " +
                "logo TEXT DEFAULT '', " +
                "badge TEXT DEFAULT '', " +
                "last_modifed INTEGER DEFAULT 0, " +
                "isuse INTEGER DEFAULT 1, " +
                "isuse_logo INTEGER DEFAULT 1, " +
                "source_catchup_enable INTEGER DEFAULT 1, " +
                "catchup_enable INTEGER DEFAULT 1, " +
                "catchup_host TEXT DEFAULT '', " +
                "catchup_type TEXT DEFAULT '', " +
                "catchup_template TEXT DEFAULT '', " +
                "catchup_time INTEGER DEFAULT 0, " +
                "catchup_edited INTEGER DEFAULT 0, " +
                "mode_tvgid TEXT DEFAULT '', " +
                "internal_sources TEXT DEFAULT '', " +
                "useragent_items TEXT DEFAULT '', " +
                "useragent_items_fromsource TEXT DEFAULT '', " +
                "content_lastmodified INTEGER DEFAULT 0, " +
                "content_length INTEGER DEFAULT 0, " +
                "need_parse INTEGER DEFAULT 1)");
        // These indexes serve the many lookups below that filter by id_source or by url.
        db.execSQL("CREATE INDEX IF NOT EXISTS sources_id_source ON sources(id_source)");
        db.execSQL("CREATE INDEX IF NOT EXISTS sources_url ON sources(url)");

        // The UNIQUE url allows one record per URL; SourceCache.put therefore tries an update
        // first and inserts only when no row changed.
        db.execSQL("CREATE TABLE IF NOT EXISTS download_checker (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "url TEXT UNIQUE, " +
                "content_length INTEGER DEFAULT 0, " +
                "content_lastmodified INTEGER DEFAULT 0)");

        // Channel rows are looked up through their id_source, which the index below serves, and by
        // name_low through its own index.
        db.execSQL("CREATE TABLE IF NOT EXISTS channels (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_source INTEGER DEFAULT 0, " +
                "channel_key TEXT DEFAULT '', " +
                "name TEXT DEFAULT '', " +
                "name_low TEXT DEFAULT '', " +
                "number TEXT DEFAULT '', " +
                "ch_order INTEGER DEFAULT 0, " +
                "group_title TEXT DEFAULT '', " +
                "class_title TEXT DEFAULT '', " +
                "group_tag TEXT DEFAULT '', " +
                "tvg_id TEXT DEFAULT '', " +
                "tvg_name TEXT DEFAULT '', " +
                "tvg_logo TEXT DEFAULT '', " +
                "badge_text TEXT, " +
                "badge_color INTEGER DEFAULT 0, " +
                "badge_background INTEGER DEFAULT 0, " +
                "id_epgsource INTEGER DEFAULT 0, " +
                "have_archive INTEGER DEFAULT 0, " +
                "archive_past_duration INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS channels_id_source ON channels(id_source)");
        db.execSQL("CREATE INDEX IF NOT EXISTS channels_name_low ON channels(name_low)");

        // uid_channel is indexed because streams are read per channel; the trigger below does not
        // touch this table, so callers remove a channel's streams themselves.
        db.execSQL("CREATE TABLE IF NOT EXISTS streams (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid_channel INTEGER DEFAULT 0, " +
                "url TEXT DEFAULT '', " +
                "user_agent TEXT, " +
                "decoder TEXT, " +
                "aspect_ratio TEXT, " +
                "ch_id TEXT, " +
                "catchup_enable INTEGER DEFAULT 0, " +
                "catchup_type TEXT DEFAULT '', " +
                "catchup_template TEXT, " +
                "catchup_host TEXT, " +
                "catchup_url TEXT, " +
                "catchup_seconds INTEGER DEFAULT 0, " +
                "catchup_icon INTEGER DEFAULT 0, " +
                "audiotrack_icon INTEGER DEFAULT 0, " +
                "parentcontrol_icon INTEGER DEFAULT 0, " +
                "subtitle_icon INTEGER DEFAULT 0, " +
                "action_icon INTEGER DEFAULT 0, " +
                "teletext_icon INTEGER DEFAULT 0, " +
                "ads_icon INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS streams_uid_channel ON streams(uid_channel)");

        // Several rows per channel are allowed here, each tagged by field_type; value is indexed
        // so channels can be found by one of these values.
        db.execSQL("CREATE TABLE IF NOT EXISTS channels_multidata (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid_channel INTEGER DEFAULT 0, " +
                "field_type TEXT DEFAULT '', " +
                "value TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX IF NOT EXISTS channels_multidata_uid_channel ON channels_multidata(uid_channel)");
        db.execSQL("CREATE INDEX IF NOT EXISTS channels_multidata_value ON channels_multidata(value)");

        db.execSQL("CREATE TABLE IF NOT EXISTS epg_channels (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_epgchannel TEXT DEFAULT '', " +
                "name TEXT DEFAULT '')");

        db.execSQL("CREATE TABLE IF NOT EXISTS virtual_playlist (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid_channel INTEGER DEFAULT 0, " +
                "splitid_channel INTEGER DEFAULT 0)");

        // A channel's data goes with it; whoever deletes channels deletes their streams first.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_channels AFTER DELETE ON channels BEGIN " +
                "DELETE FROM channels_multidata WHERE uid_channel=OLD._id; " +
                "DELETE FROM virtual_playlist WHERE uid_channel=OLD._id; END");
    }

    /**
     * Empty: with DATABASE_VERSION fixed at 1 there is no older schema to migrate from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds "(type=? OR type=? …)" for the given types.
     */
    private static String typeSelection(int count) {
        // For a count of 3 this yields "(type=? OR type=? OR type=?)". The count must be at least
        // one, since zero gives "()", which SQLite rejects; querySortable guards against that
        // case.
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(" OR ");
            sb.append("type=?");
        }
        return sb.append(")").toString();
    }

    private static SQLiteDatabase readable(Context context) {
        return getInstance(context).getReadableDatabase();
    }

    /**
     * The query's first column must be a count; the result is true only when that count is above
     * zero.
     */
    private static boolean hasRows(Context context, String sql, String[] args) {
        Cursor cursor = readable(context).rawQuery(sql, args);
        // An empty cursor makes moveToFirst false, so the count is never read and the answer is
        // false.
        boolean result = cursor.moveToFirst() && cursor.getLong(0) > 0;
        cursor.close();
        return result;
    }

    /**
     * Always sorted by priority, so the table must have that column; among these tables only
     * sources does. The caller owns and closes the returned cursor.
     */
    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection, String... args) {
        return db.query(table, columns, selection, args, null, null, "priority");
    }

    /**
     * The next free id_source, so new rows of any type never share an id.
     */
    public static long nextSourceId(Context context) {
        // The maximum spans every type, so ids stay unique across playlists, EPG, movies and the
        // rest; with highest id_source 9 the result is 10.
        Cursor cursor = readable(context).rawQuery("SELECT max(id_source) FROM sources", null);
        long id = cursor.moveToFirst() ? cursor.getLong(0) + 1 : 1;
        cursor.close();
        return id;
    }

    public static int countSources(Context context, String type) {
        // count(*) always yields one row, so the 0 fallback only covers a cursor that fails to
        // move.
        Cursor cursor = readable(context).rawQuery("SELECT count(*) FROM sources WHERE type=?", new String[]{type});
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * Null when no row of this type has the url.
     */
    public static Long findSourceId(Context context, String url, String type) {
        // Both url and type must match; with several matching rows the first returned one wins,
        // and without ORDER BY which one that is is not fixed.
        Cursor cursor = readable(context).rawQuery("SELECT id_source FROM sources WHERE url=? AND type=?", new String[]{url, type});
        Long id = cursor.moveToFirst() ? cursor.getLong(0) : null;
        cursor.close();
        return id;
    }

    /**
     * Null when no row has the url.
     */
    public static Long getIdByUrl(Context context, String url) {
        // Like findSourceId but over rows of any type.
        Cursor cursor = readable(context).rawQuery("SELECT id_source FROM sources WHERE url=?", new String[]{url});
        Long id = cursor.moveToFirst() ? cursor.getLong(0) : null;
        cursor.close();
        return id;
    }

    public static boolean matchesSource(Context context, String type1, String type2, String url) {
        // True when a row of either of the two types has the url.
        return hasRows(context, "SELECT count(*) FROM sources WHERE (type=? OR type=?) AND url=?", new String[]{type1, type2, url});
    }

    public static boolean hasEpgUrl(Context context, String url) {
        // LIKE 'E%' matches every type starting with E; SQLite's LIKE ignores ASCII case, so types
        // starting with a lowercase e would match as well.
        return hasRows(context, "SELECT count(*) FROM sources WHERE type LIKE 'E%' AND url=?", new String[]{url});
    }

    /**
     * True when an enabled playlist is there.
     */
    public static boolean hasSources(Context context) {
        // typeSelection(3) lines up with the three bound types P, PO and PB; disabled rows are not
        // counted.
        return hasRows(context, "SELECT count(*) FROM sources WHERE enable=1 AND " + typeSelection(3), new String[]{"P", "PO", "PB"});
    }

    public static boolean hasChannels(Context context) {
        // Counts the channels of every source, whether enabled or not.
        return hasRows(context, "SELECT count(*) FROM channels", null);
    }

    public static boolean hasMovies(Context context) {
        // Only F and FO rows count here.
        return hasRows(context, "SELECT count(*) FROM sources WHERE enable=1 AND " + typeSelection(2), new String[]{"F", "FO"});
    }

    public static boolean hasPages(Context context) {
        return hasRows(context, "SELECT count(*) FROM sources WHERE enable=1 AND " + typeSelection(2), new String[]{"D", "DO"});
    }

    /**
     * Channels are numbered by their index alone when there is one enabled playlist; with more,
     * the numbers carry their group as a prefix.
     */
    public static boolean isNumberByIndex(Context context) {
        // A count of zero also gives true, as does a cursor with no row; for example enabled P and
        // PO rows make the count 2 and the result false.
        Cursor cursor = readable(context).rawQuery("SELECT count(*) FROM sources WHERE enable=1 AND " + typeSelection(3), new String[]{"P", "PO", "PB"});
        boolean single = !cursor.moveToFirst() || cursor.getInt(0) <= 1;
        cursor.close();
        return single;
    }

    /**
     * Ids of the enabled sources of these types, by priority.
     */
    public static ArrayList<Long> getSourceIdsByType(Context context, String... types) {
        ArrayList<Long> ids = new ArrayList<>();
        // The types array is bound as is, and typeSelection is built from its length, so
        // placeholders and arguments always match in number; an empty array leaves "()" in the
        // query.
        Cursor cursor = readable(context).rawQuery("SELECT id_source FROM sources WHERE enable=1 AND " + typeSelection(types.length) + " ORDER BY priority", types);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * (url, type) of the sources of these types, or of every row with no type given, by priority.
     */
    public static ArrayList<Pair<String, String>> getSourceTypes(Context context, String... types) {
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        // With no types the WHERE clause is dropped and null is passed as arguments, since the
        // query has no placeholders then.
        String sql = "SELECT url, type FROM sources" + (types.length > 0 ? " WHERE " + typeSelection(types.length) : "") + " ORDER BY priority";
        Cursor cursor = readable(context).rawQuery(sql, types.length > 0 ? types : null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            list.add(Pair.create(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    /**
     * Urls of all rows, in the order they were added.
     */
    public static ArrayList<String> getSourceUrls(Context context) {
        ArrayList<String> list = new ArrayList<>();
        // _id is AUTOINCREMENT and only grows, so ordering by it gives the order rows were added.
        Cursor cursor = readable(context).rawQuery("SELECT url FROM sources ORDER BY _id", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /**
     * (id_source, url) of the sources of these types.
     */
    public static ArrayList<Pair<Long, String>> getPlaylistSources(Context context, String... types) {
        ArrayList<Pair<Long, String>> list = new ArrayList<>();
        // Unlike getSourceIdsByType this neither filters on enable nor sorts, so disabled rows
        // come back too, in no set order.
        Cursor cursor = readable(context).rawQuery("SELECT id_source, url FROM sources WHERE " + typeSelection(types.length), types);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            list.add(Pair.create(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    /**
     * (name, url) of the sources of one type, by priority.
     */
    public static ArrayList<Pair<String, String>> querySourceNames(Context context, String type) {
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        // Disabled rows are included; only type filters.
        Cursor cursor = readable(context).rawQuery("SELECT name, url FROM sources WHERE type=? ORDER BY priority", new String[]{type});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            list.add(Pair.create(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    /**
     * (id_source, name) of the sources of one type, by priority.
     */
    public static ArrayList<Pair<Long, String>> querySourceIdNames(Context context, String type) {
        ArrayList<Pair<Long, String>> list = new ArrayList<>();
        // Same selection as querySourceNames, returning id_source instead of url.
        Cursor cursor = readable(context).rawQuery("SELECT id_source, name FROM sources WHERE type=? ORDER BY priority", new String[]{type});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            list.add(Pair.create(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    /**
     * The rows of the types whose flag is set, by priority.
     */
    private static Cursor querySortable(SQLiteDatabase db, boolean[] sortable, String[] types) {
        // Only types whose flag is set become arguments, so the placeholder count follows the set
        // flags; flags {true, false} with types {P, PO} give "(type=?)" bound to P.
        ArrayList<String> args = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            if (sortable[i]) args.add(types[i]);
        }
        // With no flag set the selection is the constant 0, which matches no row and gives an
        // empty cursor instead of the invalid "()".
        String selection = args.isEmpty() ? "0" : typeSelection(args.size());
        // Returns all columns, and the caller must close the cursor.
        return db.rawQuery("SELECT * FROM sources WHERE " + selection + " ORDER BY priority", args.toArray(new String[0]));
    }

    /**
     * Packs two flags and types into arrays for querySortable; flags and types pair by position.
     */
    public static Cursor querySortableSources(SQLiteDatabase db, boolean sortable1, boolean sortable2, String type1, String type2) {
        return querySortable(db, new boolean[]{sortable1, sortable2}, new String[]{type1, type2});
    }

    /**
     * Three-type form of the overload above, paired by position in the same way.
     */
    public static Cursor querySortableSources(SQLiteDatabase db, boolean sortable1, boolean sortable2, boolean sortable3, String type1, String type2, String type3) {
        return querySortable(db, new boolean[]{sortable1, sortable2, sortable3}, new String[]{type1, type2, type3});
    }

    private static boolean hasSortable(SQLiteDatabase db, boolean[] visible, boolean[] sortable, String[] types) {
        // A type is checked only when it is both visible and sortable; with none such the query
        // matches nothing and the result is false.
        boolean[] flags = new boolean[types.length];
        for (int i = 0; i < types.length; i++) {
            flags[i] = visible[i] && sortable[i];
        }
        Cursor cursor = querySortable(db, flags, types);
        // Only existence matters, so the first row alone decides.
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Two-type form; each visible and sortable flag applies to the type in the same position.
     */
    public static boolean hasSortableSources(SQLiteDatabase db, boolean visible1, boolean visible2, boolean sortable1, boolean sortable2, String type1, String type2) {
        return hasSortable(db, new boolean[]{visible1, visible2}, new boolean[]{sortable1, sortable2}, new String[]{type1, type2});
    }

    /**
     * Three-type form, paired by position like the two-type one.
     */
    public static boolean hasSortableSources(SQLiteDatabase db, boolean visible1, boolean visible2, boolean visible3,
                                             boolean sortable1, boolean sortable2, boolean sortable3, String type1, String type2, String type3) {
        return hasSortable(db, new boolean[]{visible1, visible2, visible3}, new boolean[]{sortable1, sortable2, sortable3}, new String[]{type1, type2, type3});
    }

    public static long getContentLength(Context context, String url) {
        // Reads the first row with the url; 0 when no row has it.
        Cursor cursor = readable(context).rawQuery("SELECT content_length FROM sources WHERE url=?", new String[]{url});
        long length = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return length;
    }

    public static void updateContentLength(Context context, String url, long length) {
        // Updates every row carrying the url, whatever its type.
        getInstance(context).getWritableDatabase().execSQL("UPDATE sources SET content_length=? WHERE url=?", new Object[]{length, url});
    }

    /**
     * Removes the source row and its download record.
     */
    public static void removeSource(Context context, String url) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        // The download record goes too, so a later re-add of the same URL has no stored length and
        // date, and SourceCache's change check reports it as new.
        db.delete("sources", "url=?", new String[]{url});
        db.delete("download_checker", "url=?", new String[]{url});
    }

    /**
     * Drops rows no longer in use and those whose list is gone.
     */
    public static void clearSources(Context context) {
        // A row goes when it is marked isuse=0 or when its id_list names an id_source no row has;
        // id_list 0 is kept, so a row with id_list 7 is removed only if no row has id_source 7.
        getInstance(context).getWritableDatabase().execSQL(
                "DELETE FROM sources WHERE isuse=0 OR (id_list>0 AND id_list NOT IN (SELECT id_source FROM sources))");
    }
}

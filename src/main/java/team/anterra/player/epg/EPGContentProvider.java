/*
 * Exposes the EPG SQLite tables through a ContentProvider. A static UriMatcher turns each incoming
 * Uri into an integer code, and every operation switches on that code to pick a table or a
 * hand-written SQL statement. All operations share the EpgDatabase obtained in onCreate. Some
 * plain table Uris reach generic query, delete or bulk insert. The epg, epgchannel, period and
 * max-id Uris run fixed joins or aggregates whose parameters come from path segments or the
 * selection. Single-row insert and update write only to epgsources.
 */
package team.anterra.player.epg;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class EPGContentProvider extends ContentProvider {

    // имена таблиц
    private static final String TB_EPGSOURCES = "epgsources";
    /**
     * Besides these constants, the epg and epgchannel SQL also name the channels, programs and
     * multidata tables literally, so renaming a table means editing both places.
     */
    private static final String TB_CHANNELS = "channels";
    private static final String TB_PROGRAMS = "programs";
    private static final String TB_MULTIDATA = "multidata";
    private static final String TB_CROSSCHANNELS = "crosschannels";

    // authority
    public static final String ANTERRA_AUTHORITY = "team.halva.android.stb.tvplayerplus.release.epg";


    // Подготовка общих констант с URI для доступа к разным таблицам
    // имена путей
    private static final String PATH_EPGSOURCES = "epgsources";
    private static final String PATH_CHANNELS = "channels";
    private static final String PATH_PROGRAMS = "programs";
    private static final String PATH_MULTIDATA = "multidata";
    private static final String PATH_CROSSCHANNELS = "crosschannels";
    private static final String PATH_EPG = "epg";
    private static final String PATH_EPGCHANNEL = "epgchannel";

    private static final String PATH_MULTIDATAMAXID = "multidatamaxid";

    private static final String PATH_EPGSOURCEMAXID = "epgsourcemaxid";

    private static final String PATH_PROGRAMS_PERIOD = "programsperiod";


    // URIs (CONTENT_URI)
    public static final Uri URI_EPG_SOURCES = Uri.parse("content://" + ANTERRA_AUTHORITY + "/" + PATH_EPGSOURCES);
    public static final Uri URI_CHANNELS = Uri.parse("content://" + ANTERRA_AUTHORITY + "/" + PATH_CHANNELS);
    public static final Uri URI_PROGRAMS = Uri.parse("content://" + ANTERRA_AUTHORITY + "/" + PATH_PROGRAMS);
    public static final Uri URI_MULTIDATA = Uri.parse("content://" + ANTERRA_AUTHORITY + "/" + PATH_MULTIDATA);
    public static final Uri URI_CROSS_CHANNELS = Uri.parse("content://" + ANTERRA_AUTHORITY + "/" + PATH_CROSSCHANNELS);
    public static final Uri URI_EPG = Uri.parse("content://" + ANTERRA_AUTHORITY + "/" + PATH_EPG);
    public static final Uri URI_EPG_CHANNEL = Uri.parse("content://" + ANTERRA_AUTHORITY + "/" + PATH_EPGCHANNEL);

    public static final Uri URI_MULTIDATA_MAX_ID = Uri.parse("content://" + ANTERRA_AUTHORITY + "/" + PATH_MULTIDATAMAXID);

    public static final Uri URI_EPG_SOURCE_MAX_ID = Uri.parse("content://" + ANTERRA_AUTHORITY + "/" + PATH_EPGSOURCEMAXID);

    /**
     * Needs a source id appended before it matches anything; the bare Uri finds no code, and query
     * then throws.
     */
    public static final Uri URI_PROGRAMS_PERIOD = Uri.parse("content://" + ANTERRA_AUTHORITY + "/" + PATH_PROGRAMS_PERIOD);

    /**
     * Match codes returned by uriMatcher, which every switch depends on being distinct. The single
     * channel and single program codes are handled only by getType.
     */
    static final int URI_EPG_SOURCES_CODE = 1;
    static final int URI_SINGLE_EPG_SOURCE_ID_CODE = 2;
    static final int URI_CHANNELS_CODE = 3;
    static final int URI_SINGLE_CHANNEL_ID_CODE = 4;
    static final int URI_PROGRAMS_CODE = 5;
    static final int URI_SINGLE_PROGRAM_ID_CODE = 6;
    static final int URI_MULTIDATA_CODE = 7;
    static final int URI_CROSS_CHANNELS_CODE = 9;
    static final int URI_EPG_CODE = 102;
    static final int URI_EPG_CHANNEL_CODE = 103;
    static final int URI_MULTIDATA_MAX_ID_CODE = 100;
    static final int URI_EPG_SOURCE_MAX_ID_CODE = 101;
    static final int URI_PROGRAMS_PERIOD_CODE = 104;


    // MIME types
    static final String CONTENT_URI_BASE_STR = "vnd.content://" + ANTERRA_AUTHORITY;
    // набор строк
    static final String CONTENT_TYPE_EPGSOURCES = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_URI_BASE_STR + "/" +PATH_EPGSOURCES;
    static final String CONTENT_TYPE_CHANNELS = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_URI_BASE_STR + "/" +PATH_CHANNELS;
    static final String CONTENT_TYPE_PROGRAMS = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_URI_BASE_STR + "/" +PATH_PROGRAMS;
    static final String CONTENT_TYPE_MULTIDATA = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_URI_BASE_STR + "/" +PATH_MULTIDATA;
    static final String CONTENT_TYPE_CROSSCHANNELS = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_URI_BASE_STR + "/" +PATH_CROSSCHANNELS;
    static final String CONTENT_TYPE_EPG = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_URI_BASE_STR + "/" +PATH_EPG;
    static final String CONTENT_TYPE_EPGCHANNEL = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_URI_BASE_STR + "/" +PATH_EPGCHANNEL;
    // одна строка
    static final String CONTENT_ITEM_TYPE_EPGSOURCES = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_URI_BASE_STR + "/" +PATH_EPGSOURCES;
    static final String CONTENT_ITEM_TYPE_CHANNELS = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_URI_BASE_STR + "/" +PATH_CHANNELS;
    static final String CONTENT_ITEM_TYPE_PROGRAMS = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_URI_BASE_STR + "/" +PATH_PROGRAMS;


    // создаем объект UriMatcher
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // сопоставляем URI с определенным кодом
    static {
        // A /# segment matches only digits, so the id and time segments that query later pastes
        // into SQL or passes as arguments are numeric; epg/#/# needs exactly two of them.
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_EPGSOURCES, URI_EPG_SOURCES_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_EPGSOURCES + "/#", URI_SINGLE_EPG_SOURCE_ID_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_CHANNELS, URI_CHANNELS_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_CHANNELS + "/#", URI_SINGLE_CHANNEL_ID_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_PROGRAMS, URI_PROGRAMS_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_PROGRAMS + "/#", URI_SINGLE_PROGRAM_ID_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_MULTIDATA, URI_MULTIDATA_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_MULTIDATAMAXID, URI_MULTIDATA_MAX_ID_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_CROSSCHANNELS, URI_CROSS_CHANNELS_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_MULTIDATAMAXID, URI_MULTIDATA_MAX_ID_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_EPGSOURCEMAXID, URI_EPG_SOURCE_MAX_ID_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_EPG + "/#/#", URI_EPG_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_EPGCHANNEL, URI_EPG_CHANNEL_CODE);
        uriMatcher.addURI(ANTERRA_AUTHORITY, PATH_PROGRAMS_PERIOD + "/#", URI_PROGRAMS_PERIOD_CODE);
    }


    /**
     * Shared database helper set in onCreate; each operation opens its readable or writable
     * database from it on every call.
     */
    EpgDatabase dbHelper;

    public EPGContentProvider() {
    }

    @Override
    public boolean onCreate() {
        // The provider keeps no other state to prepare, so onCreate returns true unconditionally.
        dbHelper = EpgDatabase.getInstance(getContext());
        return true;
    }

    /**
     * Resolves the table that bulkInsert writes. Only channels, programs, multidata and
     * crosschannels map to a name. Epgsources, id-suffixed and derived Uris yield null, which
     * bulkInsert treats as nothing to insert.
     */
    public String getTableName(final Uri uri) {
        String tableName = null;
        switch (uriMatcher.match(uri)){
            case URI_EPG_SOURCES_CODE:
                break;
            case URI_CHANNELS_CODE:
                tableName = TB_CHANNELS;

                break;
            case URI_PROGRAMS_CODE:
                tableName = TB_PROGRAMS;

                break;
            case URI_MULTIDATA_CODE:
                tableName = TB_MULTIDATA;

                break;
            case URI_CROSS_CHANNELS_CODE:
                tableName = TB_CROSSCHANNELS;
                break;

        }
        return tableName;
    }

    /**
     * Runs every insert inside one non-exclusive transaction, so a throw from any row rolls back
     * the whole batch and returns 0. The count is the array length, not a tally of insert results.
     */
    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] contentValues) {
        String tableName = getTableName(uri);
        int rowsCount=0;
        if (tableName!=null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransactionNonExclusive();
            try {
                for (ContentValues values : contentValues) {
                    db.insert(tableName, null, values);
                }
                // Success is marked only after the loop completes; an exception skips this line,
                // so endTransaction in finally rolls back instead of committing.
                db.setTransactionSuccessful();
                rowsCount = contentValues.length;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        return rowsCount;
    }

    /**
     * Deletes from epgsources, channels, programs or crosschannels with the caller's selection
     * unchanged and returns the affected-row count. Multidata, id and derived Uris fall through
     * and return 0 without deleting anything.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Операция удаления записей
        int delCount = 0;
        switch (uriMatcher.match(uri)){
            case URI_EPG_SOURCES_CODE:
                delCount= dbHelper.getWritableDatabase().delete(TB_EPGSOURCES, selection, selectionArgs);
                break;
            case URI_CHANNELS_CODE:
                delCount= dbHelper.getWritableDatabase().delete(TB_CHANNELS, selection, selectionArgs);

                break;
            case URI_PROGRAMS_CODE:
                delCount= dbHelper.getWritableDatabase().delete(TB_PROGRAMS, selection, selectionArgs);

                break;
            case URI_CROSS_CHANNELS_CODE:

                delCount= dbHelper.getWritableDatabase().delete(TB_CROSSCHANNELS, selection, selectionArgs);
                break;
        }
        return delCount;
    }

    /**
     * The epgsource max-id code and unmatched Uris return null. The multidata max-id and programs
     * period Uris reuse the multidata and programs types.
     */
    @Nullable
    @Override
    public String getType(Uri uri) {
        String resultType=null;
        // Вернем тип данных, соответствующий URI
        switch (uriMatcher.match(uri)){
            case URI_EPG_SOURCES_CODE:
                resultType=CONTENT_TYPE_EPGSOURCES;
                break;
            case URI_SINGLE_EPG_SOURCE_ID_CODE:
                resultType=CONTENT_ITEM_TYPE_EPGSOURCES;
                break;
            case URI_CHANNELS_CODE:
                resultType=CONTENT_TYPE_CHANNELS;
                break;
            case URI_SINGLE_CHANNEL_ID_CODE:
                resultType=CONTENT_ITEM_TYPE_CHANNELS;
                break;
            case URI_PROGRAMS_CODE:
                resultType=CONTENT_TYPE_PROGRAMS;
                break;
            case URI_SINGLE_PROGRAM_ID_CODE:
                resultType=CONTENT_ITEM_TYPE_PROGRAMS;
                break;

            case URI_MULTIDATA_CODE:
                resultType=CONTENT_TYPE_MULTIDATA;
                break;

            case URI_CROSS_CHANNELS_CODE:
                resultType=CONTENT_TYPE_CROSSCHANNELS;
                break;
            case URI_MULTIDATA_MAX_ID_CODE:
                resultType=CONTENT_TYPE_MULTIDATA;
                break;
            case URI_EPG_CODE:
                resultType=CONTENT_TYPE_EPG;
                break;
            case URI_EPG_CHANNEL_CODE:
                resultType=CONTENT_TYPE_EPGCHANNEL;
                break;
            case URI_PROGRAMS_PERIOD_CODE:
                resultType=CONTENT_TYPE_PROGRAMS;
                break;
        }
        return resultType;
    }

    /**
     * Writes one epgsources row and returns the request Uri with the new id appended, for example
     * .../epgsources/12. For any other Uri nothing is written and rowId stays 0, giving
     * .../<path>/0.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Операция вставки новой записи
        Long rowId=0L;
        if (uriMatcher.match(uri)==URI_EPG_SOURCES_CODE){
            rowId=dbHelper.getWritableDatabase().insert(TB_EPGSOURCES, null, values);
        }
        return Uri.parse(uri + "/" + rowId);
    }

    /**
     * The two generic cases honour projection, selection and sortOrder. Every hand-built statement
     * ignores projection and sortOrder. The caller owns the returned cursor and must close it.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Операция запроса данных
        Cursor cursor;
        String query;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Segment 0 is the path name itself, so indexes 1 and 2 are the values after it;
        // epg/1000/3 gives 1000 and 3.
        List<String> pathSegments = uri.getPathSegments();
        switch (uriMatcher.match(uri)){
            case URI_EPG_SOURCES_CODE:
                cursor= db.query(TB_EPGSOURCES, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case URI_SINGLE_EPG_SOURCE_ID_CODE:
                String idEpgSource = pathSegments.get(1);
                // The id goes straight into the SQL text; it has already passed the # pattern, so
                // it holds only digits.
                query = String.format("SELECT * FROM %s WHERE id_epgsource=%s", TB_EPGSOURCES, idEpgSource);
                cursor= db.rawQuery(query, null);
                break;
            case URI_MULTIDATA_MAX_ID_CODE:
                // Yields one row with a single unnamed column, null when multidata is empty.
                query = "SELECT max(id_multidata) FROM " + TB_MULTIDATA;
                cursor= db.rawQuery(query, null);
                break;
            case URI_EPG_SOURCE_MAX_ID_CODE:
                // Rows whose id equals Integer.MAX_VALUE (2147483647) are left out of the maximum.
                query = "SELECT max(id_epgsource) FROM " + TB_EPGSOURCES + " WHERE id_epgsource<>" + Integer.MAX_VALUE;
                cursor= db.rawQuery(query, null);
                break;
            case URI_CROSS_CHANNELS_CODE:
                cursor= db.query(TB_CROSSCHANNELS, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            // selection holds the channel uid list, the path holds the start time and the per-channel limit
            case URI_EPG_CODE:
                // Trace for selection "5, 7" and path epg/1000/3. The uids become 5 and 7 after
                // trimming, the placeholders become ?,? and epgArgs is 5,7,1000,1000,3. That order
                // matches the ? marks in the SQL: the IN list, the outer time_end bound, the
                // subquery bound, then LIMIT.
                String timeFrom = pathSegments.get(1);
                String limit = pathSegments.get(2);
                // A null or empty selection yields no uids and an empty IN list.
                String[] uids = (selection == null || selection.isEmpty()) ? new String[0] : selection.split(",");
                StringBuilder placeholders = new StringBuilder();
                String[] epgArgs = new String[uids.length + 3];
                for (int i = 0; i < uids.length; i++) {
                    if (i > 0) placeholders.append(',');
                    placeholders.append('?');
                    epgArgs[i] = uids[i].trim();
                }
                epgArgs[uids.length] = timeFrom;
                epgArgs[uids.length + 1] = timeFrom;
                epgArgs[uids.length + 2] = limit;
                // Links each cross-channel row whose field_type is '*' to the EPG channel named in
                // its value, then to that channel's programs and their multidata. Each program
                // produces one row per multidata field, so consecutive rows share channel, source
                // and times. The subquery keeps only the first limit programs per cross-channel
                // row that end at or after the time. Output is grouped by uid_channel, then start,
                // then source priority.
                query = String.format("SELECT cr.uid_channel, cr.id_epgsource, s.id_visual, s.priority, p.time_start, " +
                        "p.time_end, mp.field_type, mp.language, mp.value " +
                        "FROM %s s, %s cr, channels c, programs p, multidata mp " +
                        "WHERE s.id_epgsource = cr.id_epgsource AND cr.uid_channel in (%s) AND cr.id_epgsource=c.id_epgsource " +
                        "AND cr.field_type='*' AND cr.value=c.id_epgchannel " +
                        "AND c.id_epgchannel = p.id_epgchannel " +
                        "AND c.id_epgsource=p.id_epgsource AND p.id_multidata=mp.id_multidata " +
                        "AND p.time_end>=? " +
                        "AND p._id IN (SELECT p1._id FROM programs p1 WHERE p1.time_end>=? " +
                        "AND p1.id_epgsource=cr.id_epgsource AND p1.id_epgchannel=cr.value " +
                        "ORDER BY p1.time_start LIMIT ?) ORDER BY cr.uid_channel, p.time_start, s.priority", TB_EPGSOURCES, TB_CROSSCHANNELS, placeholders.toString());
                cursor= db.rawQuery(query, epgArgs);
                break;
            case URI_EPG_CHANNEL_CODE:
                // Unlike the epg case, this join has no per-channel limit. It expects
                // selectionArgs to hold the uid_channel value and then the time_end lower bound,
                // in that order.
                query = String.format("SELECT cr.uid_channel, s.id_visual, s.priority, p.time_start, p.time_end, mp.field_type, mp.language, mp.value, cr.id_epgsource " +
                        "FROM %s s, %s cr, channels c, programs p, multidata mp " +
                        "WHERE s.id_epgsource = cr.id_epgsource AND cr.uid_channel=? AND cr.id_epgsource=c.id_epgsource " +
                        "AND cr.field_type='*' AND cr.value=c.id_epgchannel " +
                        "AND c.id_epgchannel = p.id_epgchannel " +
                        "AND c.id_epgsource=p.id_epgsource AND p.id_multidata=mp.id_multidata " +
                        "AND p.time_end>=? ORDER BY p.time_start, s.priority", TB_EPGSOURCES, TB_CROSSCHANNELS);
                cursor= db.rawQuery(query, selectionArgs);
                break;
            case URI_PROGRAMS_PERIOD_CODE:
                String id = pathSegments.get(1);
                // For one source, gives each EPG channel's earliest start as min_time and latest
                // end as max_time.
                query = String.format("SELECT id_epgchannel, min(time_start) min_time, max(time_end) max_time FROM %s WHERE id_epgsource=%s GROUP BY id_epgchannel", TB_PROGRAMS, id);
                cursor= db.rawQuery(query, null);
                break;


            // Any code without a case here ends in IllegalArgumentException rather than a null
            // cursor. That includes the plain channels, programs and multidata Uris and the single
            // channel or program Uris.
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);

        }
        return cursor;
    }

    /**
     * Updates epgsources only, with the caller's selection; any other Uri returns 0 without
     * touching the database.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Операция обновления записи
        int updCount = 0;
        if (uriMatcher.match(uri)==URI_EPG_SOURCES_CODE){
            updCount=dbHelper.getWritableDatabase().update(TB_EPGSOURCES, values, selection, selectionArgs);
        }
        return updCount;
    }
}

/*
 * Exposes the app's SQLite tables to other components through content URIs under one authority. A
 * static UriMatcher maps each path to an integer code, and each operation switches on that code to
 * pick a table; getTableName gives the same mapping as a string for bulkInsert. All reads and
 * writes go through the DatabaseHelper fetched in onCreate, so onCreate must run before any query,
 * delete or bulkInsert. The dictiondatachannel path is served only by query, where it runs a fixed
 * join instead of a plain table read.
 */
package team.anterra.player.universalchannels;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import io.requery.android.database.sqlite.SQLiteDatabase;

public class UCContentProvider extends ContentProvider {
    // Объект базы данных
    DatabaseHelper dbHelper;

    // authority
    static final String AUTHORITY = "team.halva.android.stb.tvplayerplus.release.uchannels";
    // змінні для зручного доступу до таблиць
    public static final String CHANNELS = "channels";
    public static final String LANGUAGE = "language";
    public static final String DICTION = "diction";
    public static final String DICTION_DATA = "dictiondata";
    public static final String DICTIONDATA_CHANNEL = "dictiondatachannel";
    public static final String MULTIDATA = "multidata";

    // path
    static final String CHANNELS_PATH = "channels";
    static final String LANGUAGE_PATH = "language";
    static final String DICTION_PATH = "diction";
    static final String DICTION_DATA_PATH = "dictiondata";
    static final String DICTIONDATA_CHANNEL_PATH = "dictiondatachannel";
    static final String MULTIDATA_PATH = "multidata";

    // URI
    // содержание
    public static final Uri CHANNELS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CHANNELS_PATH);
    public static final Uri LANGUAGE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + LANGUAGE_PATH);
    public static final Uri DICTION_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DICTION_PATH);
    public static final Uri DICTION_DATA_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DICTION_DATA_PATH);
    public static final Uri DICTIONDATA_CHANNEL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + DICTIONDATA_CHANNEL_PATH);
    public static final Uri MULTIDATA_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + MULTIDATA_PATH);


    //--- ид строк для UriMatcher
    static final int URI_CHANNELS = 1;
    static final int URI_LANGUAGE = 3;
    static final int URI_DICTION = 4;
    static final int URI_DICTION_DATA = 5;
    static final int URI_DICTIONDATA_CHANNEL = 6;
    static final int URI_MULTIDATA = 7;

    /**
     * Built once in the static block and shared by every instance; match returns
     * UriMatcher.NO_MATCH for an unregistered authority or path, which each switch here falls
     * through to its default.
     */
    private static final UriMatcher uriMatcher;

    //Инициализационный блок для добавления URI ов
    static {
        //Объект для проверки URI
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Paths are registered without wildcards, so only the bare collection URI matches; a URI
        // with an extra segment, such as channels/5, gets NO_MATCH.
        uriMatcher.addURI(AUTHORITY, CHANNELS_PATH, URI_CHANNELS);
        uriMatcher.addURI(AUTHORITY, LANGUAGE_PATH, URI_LANGUAGE);
        uriMatcher.addURI(AUTHORITY, DICTION_PATH, URI_DICTION);
        uriMatcher.addURI(AUTHORITY, DICTION_DATA_PATH, URI_DICTION_DATA);
        uriMatcher.addURI(AUTHORITY, DICTIONDATA_CHANNEL_PATH, URI_DICTIONDATA_CHANNEL);
        uriMatcher.addURI(AUTHORITY, MULTIDATA_PATH, URI_MULTIDATA);
    }


    /*  метод матчер
    */
    public String getTableName(Uri uri) {
            // Returns the table behind a matched code, or null for any other code, including the
            // dictiondatachannel path that only query handles; bulkInsert treats null as insert
            // nothing.
            switch (uriMatcher.match(uri)) {
                case URI_CHANNELS:
                    return CHANNELS;
                case URI_LANGUAGE:
                    return LANGUAGE;
                case URI_DICTION:
                    return DICTION;
                case URI_DICTION_DATA:
                    return DICTION_DATA;
                case URI_MULTIDATA:
                    return MULTIDATA;
            }
            return null;
        }


    @Override
    public Uri insert(Uri uri, ContentValues values) {

                return null;
            }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
                // The caller's selection goes straight to SQLite, so a null selection deletes
                // every row of the chosen table; the result is the deleted row count, and
                // unmatched URIs delete nothing and return 0.
                switch (uriMatcher.match(uri)) {
                    case URI_CHANNELS:
                        return dbHelper.getWritableDatabase().delete(CHANNELS, selection, selectionArgs);
                    case URI_LANGUAGE:
                        return dbHelper.getWritableDatabase().delete(LANGUAGE, selection, selectionArgs);
                    case URI_DICTION:
                        return dbHelper.getWritableDatabase().delete(DICTION, selection, selectionArgs);
                    case URI_DICTION_DATA:
                        return dbHelper.getWritableDatabase().delete(DICTION_DATA, selection, selectionArgs);
                    case URI_MULTIDATA:
                        return dbHelper.getWritableDatabase().delete(MULTIDATA, selection, selectionArgs);
                }
                return 0;
            }

    @Nullable
    @Override
    public String getType(Uri uri) {
                // Each matched path reports a directory (multi-row) type built from the authority
                // and path; unmatched URIs yield null.
                switch (uriMatcher.match(uri)) {
                    case URI_CHANNELS:
                        return "vnd.android.cursor.dir/vnd.content://" + AUTHORITY + "/" + CHANNELS_PATH;
                    case URI_LANGUAGE:
                        return "vnd.android.cursor.dir/vnd.content://" + AUTHORITY + "/" + LANGUAGE_PATH;
                    case URI_DICTION:
                        return "vnd.android.cursor.dir/vnd.content://" + AUTHORITY + "/" + DICTION_PATH;
                    case URI_DICTION_DATA:
                        return "vnd.android.cursor.dir/vnd.content://" + AUTHORITY + "/" + DICTION_DATA_PATH;
                    case URI_MULTIDATA:
                        return "vnd.android.cursor.dir/vnd.content://" + AUTHORITY + "/" + MULTIDATA_PATH;
                }
                return null;
            }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

                // A null table name skips the transaction entirely, so the call returns 0 without
                // touching the database.
                String tableName = getTableName(uri);
                int result = 0;
                if (tableName != null) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // All inserts share one transaction: reaching setTransactionSuccessful lets
                    // endTransaction commit every row, while an exception skips it so
                    // endTransaction rolls the whole batch back before the exception propagates.
                    db.beginTransaction();
                    try {
                        for (ContentValues value : values)
                            db.insert(tableName, null, value);
                        db.setTransactionSuccessful();
                        // The count is values.length once the loop finishes: an empty array
                        // commits an empty transaction and returns 0, three values return 3.
                        result = values.length;
                    } finally {
                        db.endTransaction();
                    }
                }
                return result;
            }

    @Override
    public boolean onCreate() {
                dbHelper = DatabaseHelper.getInstance(getContext());
                return true;
            }


    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = null;

                // Plain table cases pass projection, selection, arguments and sort order through
                // unchanged, with no grouping or having clause.
                switch (uriMatcher.match(uri)) {
                    case URI_CHANNELS:
                        cursor = db.query(CHANNELS, projection, selection, selectionArgs, null, null, sortOrder);
                        break;
                    case URI_DICTION_DATA:
                        cursor = db.query(DICTION_DATA, projection, selection, selectionArgs, null, null, sortOrder);
                        break;
                    case URI_DICTIONDATA_CHANNEL:
                        /*
                        selectionArgs:
                            [0] - baseid_channel
                            [1] - lang
                        */
                        String query=
                                "SELECT dd.field_type, dd.diction_id, d.value " +
                                    "FROM " + DICTION + " d, " + DICTION_DATA + " dd " +
                                    "WHERE " +
                                        "dd.baseid_channel=? AND " +
                                        "d.lang=? AND " +
                                        "dd.diction_type=d.diction_type " +
                                        "AND dd.diction_id=d.diction_id " +
                                        "UNION " +
                                    "SELECT dd.field_type, dd.diction_id, l.name " +
                                        "FROM " + DICTION_DATA + " dd, " + LANGUAGE + " l " +
                                        "WHERE " +
                                            "dd.baseid_channel=? AND " +
                                            "dd.diction_type=0 " +
                                            "AND dd.diction_id=l.id";
                        // This case ignores projection, selection and sortOrder and needs at least
                        // two selectionArgs, or indexing throws. The channel id is bound twice
                        // because there are three placeholders, two in the first SELECT and one in
                        // the second. The first half returns each field's dictionary value in the
                        // requested language; the second turns rows with diction_type 0 into
                        // language names by matching diction_id to language.id. UNION drops
                        // duplicate rows across both halves.
                        cursor = db.rawQuery(query, new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[0]});
                        break;
                    case URI_MULTIDATA:
                        cursor = db.query(MULTIDATA, projection, selection, selectionArgs, null, null, sortOrder);
                        break;
                    // Paths with no case here, including language and diction, are rejected with
                    // an exception rather than an empty cursor.
                    default:
                        throw new IllegalArgumentException("Wrong URI: " + uri);
                }

                return cursor;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }



    }

/*
 * Exposes the app's SQLite tables, held by SourceDatabase, to content resolvers under one
 * authority. A static UriMatcher turns each URI path into a code, and each operation switches on
 * that code, so each operation supports its own set of tables. Query reads sources, channels and
 * virtual playlist. Insert writes only the virtual playlist, and update changes only sources.
 * Delete and bulkInsert cover channels, streams, multidata, EPG channels and virtual playlist.
 * URIs outside an operation's set return zero or null, except in query, which throws.
 */
package team.anterra.player;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;

public class BaseContentProvider extends ContentProvider {
    /**
     * Must match the authority the provider is registered under, since every URI and every matcher
     * entry is built from it.
     */
    private static final String AUTHORITY = "team.halva.android.stb.tvplayerplus.release.base";
    // Table names, also used as the URI path
    private static final String CHANNELS = "channels";
    private static final String STREAMS = "streams";
    private static final String CHANNELS_MULTIDATA = "channels_multidata";
    private static final String VIRTUAL_PLAYLIST = "virtual_playlist";
    private static final String EPG_CHANNELS = "epg_channels";
    private static final String SOURCES = "sources";
    public static final Uri SOURCES_URI = Uri.parse("content://" + AUTHORITY + "/sources");
    public static final Uri CHANNELS_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    public static final Uri STREAMS_URI;
    public static final Uri VIRTUAL_PLAYLIST_URI;
    private static final int URI_CHANNELS = 1;
    private static final int URI_STREAMS = 2;
    private static final int URI_CHANNELS_MULTIDATA = 3;
    private static final int URI_EPG_CHANNELS = 4;
    private static final int URI_SOURCES = 5;
    private static final int URI_VIRTUAL_PLAYLIST = 6;
    private static final int URI_DOWNLOAD_CHECKER = 7;

    private static final UriMatcher URI_MATCHER;
    /**
     * Assigned in onCreate, which the platform calls before any other provider method.
     */
    SourceDatabase dbHelper;

    static {
        Uri.parse("content://" + AUTHORITY + "/download_checker");
        STREAMS_URI = Uri.parse("content://" + AUTHORITY + "/streams");
        Uri.parse("content://" + AUTHORITY + "/channels_multidata");
        Uri.parse("content://" + AUTHORITY + "/epg_channels");
        VIRTUAL_PLAYLIST_URI = Uri.parse("content://" + AUTHORITY + "/virtual_playlist");
        // With NO_MATCH, unregistered paths, including any path with an id segment such as
        // channels/5, match -1 and fall through every switch below.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, SOURCES, URI_SOURCES);
        URI_MATCHER.addURI(AUTHORITY, CHANNELS, URI_CHANNELS);
        URI_MATCHER.addURI(AUTHORITY, STREAMS, URI_STREAMS);
        URI_MATCHER.addURI(AUTHORITY, CHANNELS_MULTIDATA, URI_CHANNELS_MULTIDATA);
        URI_MATCHER.addURI(AUTHORITY, EPG_CHANNELS, URI_EPG_CHANNELS);
        URI_MATCHER.addURI(AUTHORITY, VIRTUAL_PLAYLIST, URI_VIRTUAL_PLAYLIST);
    }

    /**
     * Maps a URI to the table that bulkInsert writes. The sources path gets null here, so
     * bulkInsert on it inserts nothing and returns 0.
     */
    public String getTableName(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case URI_CHANNELS:
                return CHANNELS;
            case URI_STREAMS:
                return STREAMS;
            case URI_CHANNELS_MULTIDATA:
                return CHANNELS_MULTIDATA;
            case URI_EPG_CHANNELS:
                return EPG_CHANNELS;
            case URI_VIRTUAL_PLAYLIST:
                return VIRTUAL_PLAYLIST;
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        String table = getTableName(uri);
        if (table == null)
            return count;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The whole batch runs in one transaction, so the rows commit together. If any insert
        // throws, setTransactionSuccessful is skipped and endTransaction rolls all of them back.
        db.beginTransactionNonExclusive();
        try {
            for (ContentValues v : values) {
                db.insert(table, null, v);
            }
            db.setTransactionSuccessful();
            // The count is the array length rather than a tally of insert results; for example,
            // three values give 3.
            count = values.length;
        } finally {
            db.endTransaction();
        }

        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // Under SQLiteDatabase.delete, a null selection deletes every row of the matched table.
        // Unmatched URIs, including sources, delete nothing and return 0.
        switch (URI_MATCHER.match(uri)) {
            case URI_CHANNELS:
                count = dbHelper.getWritableDatabase().delete(CHANNELS, selection, selectionArgs);
                break;
            case URI_CHANNELS_MULTIDATA:
                count = dbHelper.getWritableDatabase().delete(CHANNELS_MULTIDATA, selection, selectionArgs);
                break;
            case URI_STREAMS:
                count = dbHelper.getWritableDatabase().delete(STREAMS, selection, selectionArgs);
                break;
            case URI_EPG_CHANNELS:
                count = dbHelper.getWritableDatabase().delete(EPG_CHANNELS, selection, selectionArgs);
                Log.w("d", "d" + count);
                break;
            case URI_VIRTUAL_PLAYLIST:
                count = dbHelper.getWritableDatabase().delete(VIRTUAL_PLAYLIST, selection, selectionArgs);
                break;
        }
        return count;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case URI_SOURCES:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + SOURCES_URI;
            case URI_CHANNELS:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + CHANNELS_URI;
            case URI_CHANNELS_MULTIDATA:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.content://" + AUTHORITY + "/" + CHANNELS_MULTIDATA;
            case URI_STREAMS:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + STREAMS_URI;
            case URI_EPG_CHANNELS:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.content://" + AUTHORITY + "/" + EPG_CHANNELS;
            case URI_VIRTUAL_PLAYLIST:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + VIRTUAL_PLAYLIST_URI;
            case URI_DOWNLOAD_CHECKER:
                return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.content://" + AUTHORITY + "/download_checker";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (URI_MATCHER.match(uri)) {
            case URI_VIRTUAL_PLAYLIST:
                // The new row id is discarded and the method returns null for every URI, so
                // callers cannot learn which row was inserted.
                dbHelper.getWritableDatabase().insert(VIRTUAL_PLAYLIST, null, values);
                break;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        // Takes the helper from SourceDatabase.getInstance; the database is opened later, by the
        // first getReadableDatabase or getWritableDatabase call. Returning true tells the platform
        // the provider loaded.
        dbHelper = SourceDatabase.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // The database is opened before the URI is checked, so even a URI that then throws opens
        // it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case URI_SOURCES:
                cursor = db.query(SOURCES, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case URI_CHANNELS:
                cursor = db.query(CHANNELS, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case URI_VIRTUAL_PLAYLIST:
                cursor = db.query(VIRTUAL_PLAYLIST, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            default:
                // Streams, multidata, EPG channels and any unknown path are rejected here rather
                // than answered with null.
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        // Only sources can be updated; any other URI changes nothing and returns 0.
        switch (URI_MATCHER.match(uri)) {
            case URI_SOURCES:
                affectedRows = dbHelper.getWritableDatabase().update(SOURCES, values, selection, selectionArgs);
                break;
        }

        return affectedRows;
    }
}

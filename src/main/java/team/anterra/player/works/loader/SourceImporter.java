/*
 * Imports a list of media or EPG sources, read from a local file or fetched over HTTP, into the
 * sources table and, for the EPG list types, into the EPG content provider. importSource picks the
 * path by whether the address is a URL. Both paths run inside one non-exclusive transaction: it
 * first marks every row of the list's type unused, then re-marks the rows still referenced, and
 * finally deletes the rest. Each accepted line of the list becomes a stream source row, which is
 * reused when its URL is already known for the stripped type and inserted with a fresh id
 * otherwise. Progress and results go to SourceImportListener callbacks, which are called directly
 * while the transaction is still open.
 */
package team.anterra.player.works.loader;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import team.anterra.player.DbSource;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceCache;
import team.anterra.player.SourceDatabase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Holds only static methods and no fields, so every import reads current ids and URLs back from
 * SourceDatabase and EpgSource.
 */
public class SourceImporter {

    /**
     * Интерфейс для обратного вызова результатов обработки списка
     */
    public interface SourceImportListener {
        /**
         * Called at most once per reload, just before the list is read or fetched; for a local
         * file it is called only when the file exists.
         */
        void onFetchStarted(boolean isDebug, String url);
        /**
         * Receives, for every accepted line, the source id mapped to its stream URL, covering both
         * reused and newly inserted ids; lines that resolve to the same existing id collapse into
         * one entry.
         */
        void onSourcesParsed(boolean isDebug, String url, HashMap<Long, String> ids);
        /**
         * Gets the failed LoadResult: the HTTP fetch result on the remote path, or a fresh result
         * carrying ERROR_FILE_NOT_FOUND when a local file is missing.
         */
        void onFetchFailed(boolean isDebug, LoadResult result, String url);
        /**
         * Signals that nothing was parsed: either the server reported no change, or the local file
         * is empty.
         */
        void onNotModified(boolean isDebug, String url);
    }

    /**
     * Загрузка и обработка списка источников
     * @param mediaListUrl - адрес или путь к файлу списка
     * @param reload - загружать ли список заново
     * @param type - тип источников
     * @param typeapi - тип API источников
     * @param name - полное наименование списка
     */

    public static void importSource(Context contex, String mediaListUrl, boolean reload, String type, String typeapi, String name, SourceImportListener listener)
    {
        // An address that UrlUtils.isUrl rejects is looked up as a file path and, on reload, is
        // reported as ERROR_FILE_NOT_FOUND when no such file exists.
        if(UrlUtils.isUrl(mediaListUrl))
            importRemoteFile(contex,mediaListUrl,reload,type,typeapi,name,listener);
        else
            importLocalFile(contex,mediaListUrl,reload,type,typeapi,name,listener);
    }

    /**
     * Reads the list with FileStorage and stores the file length as the content length; the
     * modification time is always stored as 0 for local lists, both in SourceCache and in the
     * rows.
     */
    public static void importLocalFile(Context contex, String mediaListUrl, boolean reload, String type, String typeapi, String name, final SourceImportListener listener)
    {
        SQLiteDatabase db = SourceDatabase.getInstance (contex).getWritableDatabase();
        // Every write below, including the final delete, commits together at endTransaction or not
        // at all.
        db.beginTransactionNonExclusive();

        try {

            // This is the reset step of a mark-and-sweep: every row of this list type starts
            // unused, and only rows re-marked below survive the DELETE at the end. Without reload,
            // only the current list row is re-marked, so other lists of the same type are removed.
            db.execSQL("UPDATE sources SET isuse=0 WHERE type=?", new String[] {type});
            // Looks the list up by its own URL and full type (for example "EBL"), not by the
            // stripped type that stream rows use.
            Long id_current = SourceDatabase.findSourceId(contex, mediaListUrl, type);
            if (id_current != null)
                db.execSQL("UPDATE sources SET isuse=1 WHERE id_source=?", new Object[] {id_current});

            // With reload false, no file is read and the listener is not called; the method only
            // performs the sweep.
            if (reload) {
                boolean debug = AppPreferences.isDebugMessages(contex);

                File vfile= new File(mediaListUrl);
                String streams = "";

                HashMap<Long, String> mediaStreamsUrls = new HashMap<Long, String>();
                if (vfile.exists()) {

                    listener.onFetchStarted(debug, mediaListUrl);
                    streams = FileStorage.readText(vfile);

                    // An empty file is reported as not modified, and apart from the sweep the
                    // stored rows stay as they were.
                    if(vfile.length()==0||TextUtils.isEmpty(streams))
                    {
                        listener.onNotModified(debug, mediaListUrl);

                    }
                    else {
                        if(!TextUtils.isEmpty(streams)) {

                            // Cached under the list address as a (length, modified) pair; modified
                            // stays 0 because a file has no HTTP Last-Modified value.
                            long contentLength = vfile.length();
                            long contentModified=0;
                            // кэшируем
                            SourceCache.put(contex, mediaListUrl, Pair.create(contentLength, contentModified));

                            // Добавление списка
                            Long id_list = SourceDatabase.findSourceId(contex, mediaListUrl, type);
                            // Stream rows use the type with every 'L' removed: "EBL" becomes "EB",
                            // "EL" becomes "E", and "EDVBL" becomes "EDVB".
                            String typename=type.replace("L","");
                            // Priority for the list row; id_list is still null here when the list
                            // has not been stored yet.
                            int priority = DbSource.adjustEpgTime(typename,id_list);

                            ContentValues values = new ContentValues();
                            values.put("content_lastmodified", contentModified);
                            values.put("content_length", contentLength);

                            // A new list gets the next source id and a name built from name, with
                            // the R.string.sources text swapped for R.string.source_lists and " #"
                            // plus the id appended, so id 12 gives a name ending in " #12".
                            if (id_list == null) {
                                String list_name = name.replace(contex.getString(R.string.sources), contex.getString(R.string.source_lists));
                                id_list = SourceDatabase.nextSourceId(contex);
                                values.put("name", list_name+ " #" + id_list.intValue());
                                values.put("url", mediaListUrl);
                                values.put("typeapi", typeapi);
                                values.put("enable", 1);
                                values.put("type",type);
                                values.put("id_source",id_list);
                                values.put("visible",1);
                                values.put("priority", priority);
                                db.insert("sources", null, values);
                            } else {
                                // An existing list row keeps its name and URL; the content length
                                // and time are refreshed and the row is marked in use again.
                                values.put("isuse", 1);
                                db.update("sources", values, "id_source=" + id_list, null);
                            }

                            // The body is split on \n and each line has \r removed, so both Unix
                            // and Windows line endings work; AppConfig.resolveUrl rewrites each
                            // line before it is filtered.
                            String[] lines = streams.split("\n");
                            int n = 1;
                            // New stream ids count up from nextSourceId, which is read after the
                            // list row is written. id advances only when a row is inserted, so
                            // reused sources consume no ids.
                            long id = SourceDatabase.nextSourceId(contex);
                            for (String line : lines) {
                                String streamUrl = AppConfig.resolveUrl(line.replace("\r", ""));

                                if (TextUtils.isEmpty(streamUrl))
                                    continue;

                                // Local lists accept both URLs and local file paths, while the
                                // remote path accepts URLs only.
                                if (!UrlUtils.isUrl(streamUrl) && !FileStorage.isLocalFile(streamUrl))
                                    continue;

                                // Only these four list types also feed the EPG provider.
                                boolean isEpgList = type.equals("EBL") || type.equals("EOL") || type.equals("EL") || type.equals("EDVBL");

                                // Reuse is keyed on URL plus stripped type, so the same URL under
                                // another type becomes a separate row.
                                Long id_source = SourceDatabase.findSourceId(contex, streamUrl, typename);
                                ContentValues values1 = new ContentValues();
                                values1.put("id_list", id_list);
                                values1.put("content_lastmodified", Long.valueOf(contentModified));
                                values1.put("content_length", contentLength);

                                // An existing row keeps its name and priority; it gets the current
                                // list id and content metadata and is re-marked in use so the
                                // sweep keeps it.
                                if (id_source != null) {
                                    mediaStreamsUrls.put(id_source, streamUrl);
                                    values1.put("isuse", 1);
                                    db.update("sources", values1, "id_source=" + id_source, null);

                                    if(	isEpgList ) {
                                        // проверка
                                        if (!TextUtils.isEmpty(streamUrl)) {
                                            // A result of 0 from EpgSource.findIdByUrl means no
                                            // EPG row exists for this URL; one is then created and
                                            // linked to the source through id_epgsource.
                                            Long epg_id = EpgSource.findIdByUrl(streamUrl);
                                            if (epg_id != 0) {
                                                values1.put("isuse", 1);
                                                values1.put("id_epgsource", id_source);
                                                // values1 still holds id_list and the content
                                                // fields, so these are written into the EPG row as
                                                // well, together with the link to id_source.
                                                contex.getContentResolver().update(EPGContentProvider.URI_EPG_SOURCES, values1, "id_epgsource=" + epg_id, null);
                                            } else {
                                                EpgSource epgSource = new EpgSource(typename, typeapi);
                                                epgSource.refreshDescription = EpgSource.dayInSeconds;
                                                epgSource.url = streamUrl.trim();
                                                epgSource.enabled = true;
                                                epgSource.priority = DbSource.adjustEpgTime(typename, id_source);
                                                values1.putAll(epgSource.toContentValues(contex));
                                                values1.put("typeapi", typeapi);
                                                // The display name is numbered one past the current
                                                // count from EpgSource.countEpgTypes.
                                                values1.put("name", EpgSource.buildDisplayName(contex, EpgSource.countEpgTypes(contex) + 1, typename));
                                                values1.put("id_epgsource", id_source);
                                                contex.getContentResolver().insert(EPGContentProvider.URI_EPG_SOURCES, values1);
                                            }
                                        }
                                    }
                                } else {
                                    // A new row is numbered by n, which counts only new rows in
                                    // this list, so the third new line of a list named "News"
                                    // becomes "News #3".
                                    mediaStreamsUrls.put(id, streamUrl);
                                    int source_priority = DbSource.adjustEpgTime(typename, id);
                                    String source_name = name+ " #" + Integer.toString(n);
                                    values1.put("name", source_name);
                                    values1.put("url", streamUrl);
                                    values1.put("typeapi", typeapi);
                                    values1.put("enable", 1);
                                    values1.put("type", typename);
                                    values1.put("id_source",id);
                                    values1.put("visible",1);
                                    values1.put("priority", source_priority);

                                    if(	isEpgList ) {
                                        // EPG lists also store a refresh interval of
                                        // EpgSource.dayInSeconds in the sources row itself.
                                        values1.put("refreshDescription", EpgSource.dayInSeconds);
                                        values1.put("priority",DbSource.adjustEpgTime(typename, id));
                                    }


                                    db.insert("sources", null, values1);

                                    if(	isEpgList ) {
                                        EpgSource epgSource = new EpgSource(typename, typeapi);
                                        epgSource.refreshDescription = EpgSource.dayInSeconds;
                                        epgSource.url = streamUrl.trim();
                                        epgSource.name = source_name;
                                        epgSource.enabled = true;
                                        epgSource.priority = DbSource.adjustEpgTime(typename, id);
                                        // id_source is dropped so that the EPG insert does not
                                        // carry the sources key; the link is made through
                                        // id_epgsource = id instead.
                                        values1.remove("id_source");
                                        values1.putAll(epgSource.toContentValues(contex));
                                        values1.put("id_epgsource", id);
                                        contex.getContentResolver().insert(EPGContentProvider.URI_EPG_SOURCES, values1);
                                    }
                                    // Both counters advance only after an insert, so ids and name
                                    // numbers stay contiguous across new rows.
                                    id++;
                                    n++;
                                }
                            }

                            // Reached only when the file had content; a missing file ends with
                            // onFetchFailed and an empty file with onNotModified instead.
                            listener.onSourcesParsed(debug, mediaListUrl, mediaStreamsUrls);
                        }
                    }
                }
                else {
                    final LoadResult loadResult = new LoadResult();
                    loadResult.errorCode = LoadResult.ERROR_FILE_NOT_FOUND; // файл не найден
                    listener.onFetchFailed(debug, loadResult, mediaListUrl);
                }
            }

            // The sweep removes rows of this exact type that are still unused; stream rows are
            // stored under the stripped type and so do not match this filter.
            db.execSQL("DELETE FROM sources WHERE type=? AND isuse=0",new String[] {type});
            db.setTransactionSuccessful();
        }
        finally {
            // If setTransactionSuccessful was not reached, for example because a listener callback
            // or a parse step threw, every change above is rolled back.
            db.endTransaction();
        }
    }



    /**
     * Fetches the list with HttpUtils.fetch and stores the Content-Length and Last-Modified
     * headers as the list's content metadata; everything else follows the same steps as
     * importLocalFile.
     */
    public static void importRemoteFile(Context contex, String mediaListUrl, boolean reload, String type, String typeapi, String name, final SourceImportListener listener)
    {

        SQLiteDatabase db = SourceDatabase.getInstance (contex).getWritableDatabase();
        db.beginTransactionNonExclusive();

        try {

        db.execSQL("UPDATE sources SET isuse=0 WHERE type=?", new String[] {type});
        Long id_current = SourceDatabase.findSourceId(contex, mediaListUrl, type);
        if (id_current != null)
            db.execSQL("UPDATE sources SET isuse=1 WHERE id_source=?", new Object[] {id_current});

        if (reload) {
            boolean debug = AppPreferences.isDebugMessages(contex);

            listener.onFetchStarted(debug, mediaListUrl);

            // The fetch runs while the transaction is open, so the database write lock is held for
            // the whole network round trip.
            final LoadResult loadResult = HttpUtils.fetch(mediaListUrl);
            HashMap<Long, String> mediaStreamsUrls = new HashMap<Long, String>();

            // Errors are checked first and not-modified second; the final branch therefore takes
            // every other result.
            if (loadResult.isError()) {
                listener.onFetchFailed(debug, loadResult, mediaListUrl);

            } else if (loadResult.isNotModified()) {
                listener.onNotModified(debug, mediaListUrl);

            } else if (!loadResult.isNotModified()) {
                long contentLength = 0;
                long contentModified = 0;

                try {
                    if (loadResult.headers != null) {
                        String _contentLength = loadResult.headers.get("Content-Length");
                        // A missing header makes parseLong(null) throw NumberFormatException,
                        // which falls back to 0, and so does any non-numeric value.
                        contentLength = Long.parseLong(_contentLength);
                    }
                } catch (Exception e) {
                    contentLength = 0;
                }

                try {
                    if (loadResult.headers != null) {

                        String _contentModified = loadResult.headers.get("Last-Modified");
                        // The HTTP date pattern uses Locale.US so that English day and month names
                        // parse whatever the device locale is; a missing or malformed header
                        // leaves the value at 0.
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                        contentModified = sdf.parse(_contentModified).getTime();

                    }
                } catch (Exception e) {
                    contentModified = 0;
                }

                // кэшируем
                SourceCache.put(contex, mediaListUrl, Pair.create(contentLength, contentModified));

                // Добавление списка
                Long id_list = SourceDatabase.findSourceId(contex, mediaListUrl, type);
                String typename=type.replace("L","");
                int priority = DbSource.adjustEpgTime(typename,id_list);

                ContentValues values = new ContentValues();
                values.put("content_lastmodified", contentModified);
                values.put("content_length", contentLength);

                if (id_list == null) {
                    String list_name = name.replace(contex.getString(R.string.sources), contex.getString(R.string.source_lists));
                    id_list = SourceDatabase.nextSourceId(contex);
                    values.put("name", list_name+ " #" + id_list.intValue());
                    values.put("url", mediaListUrl);
                    values.put("typeapi", typeapi);
                    values.put("enable", 1);
                    values.put("type",type);
                    values.put("id_source",id_list);
                    values.put("visible",1);
                    values.put("priority", priority);
                    db.insert("sources", null, values);
                } else {
                    values.put("isuse", 1);
                    db.update("sources", values, "id_source=" + id_list, null);
                }

                String streams = loadResult.body;
                String[] lines = streams.split("\n");
                int n = 1;
                long id = SourceDatabase.nextSourceId(contex);
                for (String line : lines) {
                    String streamUrl = AppConfig.resolveUrl(line.replace("\r", ""));

                    if (TextUtils.isEmpty(streamUrl))
                        continue;

                    // Unlike the local path, lines that name local files are skipped here.
                    if (!UrlUtils.isUrl(streamUrl))
                        continue;

                    boolean isEpgList = type.equals("EBL") || type.equals("EOL") || type.equals("EL") || type.equals("EDVBL");

                    Long id_source = SourceDatabase.findSourceId(contex, streamUrl, typename);
                    int source_priority = DbSource.adjustEpgTime(typename, id_source);

                    ContentValues values1 = new ContentValues();
                    values1.put("id_list", id_list);
                    values1.put("content_lastmodified", Long.valueOf(contentModified));
                    values1.put("content_length", contentLength);

                    if (id_source != null) {
                        mediaStreamsUrls.put(id_source, streamUrl);
                        values1.put("isuse", 1);
                        db.update("sources", values1, "id_source=" + id_source, null);

                        if(	isEpgList ) {
                            // проверка
                            if (!TextUtils.isEmpty(streamUrl)) {
                                Long epg_id = EpgSource.findIdByUrl(streamUrl);
                                if (epg_id != 0) {
                                    values1.put("isuse", 1);
                                    values1.put("id_epgsource", id_source);
                                    contex.getContentResolver().update(EPGContentProvider.URI_EPG_SOURCES, values1, "id_epgsource=" + epg_id, null);
                                } else {
                                    EpgSource epgSource = new EpgSource(typename, typeapi);
                                    epgSource.refreshDescription = EpgSource.dayInSeconds;
                                    epgSource.url = streamUrl.trim();
                                    epgSource.enabled = true;
                                    epgSource.priority = DbSource.adjustEpgTime(typename, id_source);
                                    values1.putAll(epgSource.toContentValues(contex));
                                    values1.put("typeapi", typeapi);
                                    values1.put("name", EpgSource.buildDisplayName(contex, EpgSource.countEpgTypes(contex) + 1, typename));
                                    values1.put("id_epgsource", id_source);
                                    contex.getContentResolver().insert(EPGContentProvider.URI_EPG_SOURCES, values1);
                                }
                            }
                        }
                    } else {

                        mediaStreamsUrls.put(id, streamUrl);
                        source_priority = DbSource.adjustEpgTime(typename, id);
                        String source_name = name+ " #" + Integer.toString(n);
                        values1.put("name", source_name);
                        values1.put("url", streamUrl);
                        values1.put("typeapi", typeapi);
                        values1.put("enable", 1);
                        values1.put("type", typename);
                        values1.put("id_source",id);
                        values1.put("visible",1);
                        values1.put("priority", source_priority);

                        if(	isEpgList ) {
                            values1.put("refreshDescription", EpgSource.dayInSeconds);
                            values1.put("priority",DbSource.adjustEpgTime(typename, id));
                        }

                        db.insert("sources", null, values1);

                        if(	isEpgList ) {
                            EpgSource epgSource = new EpgSource(typename, typeapi);
                            epgSource.refreshDescription = EpgSource.dayInSeconds;
                            epgSource.url = streamUrl.trim();
                            epgSource.name = source_name;
                            epgSource.enabled = true;
                            epgSource.priority = DbSource.adjustEpgTime(typename, id);
                            values1.remove("id_source");
                            values1.putAll(epgSource.toContentValues(contex));
                            values1.put("id_epgsource", id);
                            contex.getContentResolver().insert(EPGContentProvider.URI_EPG_SOURCES, values1);
                        }
                        id++;
                        n++;
                    }
                }
            }

            // вызывается и после ошибки загрузки, с пустым набором
            listener.onSourcesParsed(debug, mediaListUrl, mediaStreamsUrls);
        }

        // Runs after a failed or not-modified fetch as well, in which case the only row of this
        // type kept is the list row re-marked at the top.
        db.execSQL("DELETE FROM sources WHERE type=? AND isuse=0",new String[] {type});
        db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

}

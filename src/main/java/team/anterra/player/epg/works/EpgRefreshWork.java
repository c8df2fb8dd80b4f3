/*
 * Refreshes one EPG source as a WorkManager job: it fetches or locates the source's guide file,
 * decides whether it must be parsed again, unpacks it to a temp file, parses it and records the
 * result in two stores. buildRequest makes the request tagged per source id, doWork turns the id
 * into the source field, and processEpg then drives flagNeedParse, parseEpg and the two status
 * helpers. All of those read the shared source field, so doWork must set it before processEpg
 * runs. A successful parse writes need_parse = 0 to both the EPG content provider row and the
 * sources table.
 */
package team.anterra.player.epg.works;

import android.content.ContentValues;
import android.content.Context;
import io.requery.android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceCache;
import team.anterra.player.SourceDatabase;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.epg.parsers.BaseEpgParser;
import team.anterra.player.epg.parsers.JtvEpgParser;
import team.anterra.player.epg.parsers.XmltvParser;
import team.anterra.player.util.AppLogger;
import team.anterra.player.util.ArchiveUtils;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.loader.LoaderRegistry;
import team.halva.android.stb.tvplayerplus.release.R;

public class EpgRefreshWork extends Worker {

    /**
     * Key shared by buildRequest, which writes the id into the input Data, and doWork, which reads
     * it back with -1 as the missing-value default.
     */
    private static String sourceIdKey = "id_source";
    /**
     * Stays null until doWork builds it from the input id; describeSource, reportStatus,
     * showStatus and flagNeedParse dereference it without a check, so they only work after that
     * point.
     */
    EpgSource source = null;

    public EpgRefreshWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * For sourceId 7 the per-source tag is "EpgRefreshWork7": any work already queued or running
     * under it is cancelled first, so each source has only the newest refresh pending. The request
     * is only built here and the caller must enqueue it; a null sourceId throws when putLong
     * unboxes it.
     */
    public static OneTimeWorkRequest buildRequest(Long sourceId) {
        LoaderRegistry.getInstance().start("EpgRefreshWork"+sourceId);
        WorkManager.getInstance().cancelAllWorkByTag("EpgRefreshWork"+sourceId);

        Data inputData = new Data.Builder().putLong(sourceIdKey, sourceId).build();

        WorkRequest.Builder b = new OneTimeWorkRequest.Builder(EpgRefreshWork.class);
        b.addTag("work_deleteonexit");
        b.addTag("EpgRefreshWork"+sourceId);
        b.addTag("EpgWork");
        b.setInputData(inputData);
        // The builder is held as a raw WorkRequest.Builder, so build() is typed as WorkRequest and
        // needs the cast back.
        return (OneTimeWorkRequest) b.build();
    }

    /**
     * Error channel: unlike reportStatus, the toast is posted whether or not debug messages are
     * enabled, and the message is also logged when a logger is given.
     */
    private void showStatus(Context c, String message, AppLogger log) {
        String msg = ToastUtils.buildMessage(message, describeSource(), source.url);
        ToastUtils.postErrorText(c, msg);
        if(log != null) { log.log(msg); }
    }

    @NonNull
    @Override
    public Result doWork() {
        // With no id in the input the default -1 skips all work, as does having no network.
        long sourceId = getInputData().getLong(sourceIdKey, -1);
        if(sourceId != -1 && StartupChecks.isNetworkAvailableWithNotice(false)) {
            source = new EpgSource(sourceId);
            processEpg(ApplicationBase.getCurrentTime());
        }
        // Success is returned on every path, including skipped and failed refreshes, so
        // WorkManager never retries this job.
        return Result.success();
    }

    public void processEpg(long currentTime) {

        Context c = getApplicationContext();
        if(null==source) { return; }
        // The tag carries the source id, e.g. "ANT:REFRESHEPG:7", so log lines of parallel sources
        // can be told apart.
        String TAG = "ANT:REFRESHEPG:" + source.id;
        final AppLogger log = new AppLogger(TAG);
        UrlUtils.log(TAG, "Process EPG: " + source.url);
        File tempFile;

        try {
            long newLength = 0;
            File currentFile = null;
            final Pair<Long, Long> pair;
            // Credentials go to the authenticated lookup only when both login and password are
            // non-empty; otherwise the plain lookup is used.
            if(!source.login.isEmpty() && !source.password.isEmpty()) {
                pair = SourceCache.fetchSourceInfo(c, source.url, source.login, source.password);
            } else {
                pair = SourceCache.fetchSourceInfoPlain(c, source.url);
            }

            // The cached copy is always named epg_<id>.gz, whatever format the server actually
            // sends.
            currentFile = FileStorage.getFile("epg_"+source.id+".gz");
            // A fetch is done when the lookup returns a non-null pair, or when there is no cached
            // file or it is empty; otherwise the cached copy is reused.
            if(pair != null || currentFile == null || currentFile.length() == 0) {

                if(UrlUtils.isUrl(source.url)) {
                    reportStatus(c, c.getString(R.string.toast_debug_epg_changed), log);
                    reportStatus(c, c.getString(R.string.toast_debug_start_loading_epg), log);

                    currentFile = FileStorage.getFile("epg_"+source.id+".gz");

                    // The login and password pair is passed even when they are empty.
                    LoadResult result = HttpUtils.downloadFileWithAuth(currentFile,
                            source.url, Pair.create(source.login, source.password));

                    // Clearing currentFile on failure makes the gate below skip all further
                    // processing for this run.
                    if (!result.isSuccess() || !currentFile.exists() || currentFile.length()<=0) {
                        currentFile = null;
                        showStatus(c,
                                result.getErrorMessage()+
                                        c.getString(R.string.toast_debug_error_loading_epg),
                                log);
                    } else {
                        // flagNeedParse compares against the length stored by the previous run;
                        // setContentLength below only overwrites it afterwards, and reversing that
                        // order would make the lengths always match.
                        flagNeedParse(c, currentFile);
                        reportStatus(c, c.getString(R.string.toast_debug_end_loading_epg), log);
                    }
                } else {
                    // A non-URL source string is used directly as a local file path, with no
                    // download.
                    currentFile = new File(source.url);
                    flagNeedParse(c, currentFile);
                }

            } else {
                // && binds tighter than ||, so this reads (file exists and its length differs from
                // the stored one) or needParse is already set; when neither holds, currentFile is
                // nulled and nothing is parsed.
                if(currentFile != null && currentFile.length() != EpgDatabase.getContentLength(c, source.url)
                        || source.needParse) {
                    reportStatus(c, c.getString(R.string.toast_debug_epg_need_reparse), log);
                } else {
                    currentFile = null;
                    reportStatus(c, c.getString(R.string.toast_debug_epg_notchanged), log);
                }
            }

            // Single gate for all later work: currentFile is null here after a failed download or
            // an unchanged source.
            if(currentFile != null && currentFile.exists() && currentFile.length() > 0) {

                newLength = currentFile.length();
                // The stored length becomes the baseline for the next run's comparisons in
                // flagNeedParse and the reuse check above.
                EpgDatabase.setContentLength(c, source.url, newLength);
                // pair can be null here, for example when only a missing or empty cached file
                // caused the fetch.
                SourceCache.put(c, source.url, pair);

                // needParse comes either from the stored source record or from flagNeedParse
                // during this run; when false, only the unchanged notice is shown.
                if(source.needParse) {

                    tempFile = FileStorage.getTempFile();
                    // Clears any leftover temp file so the extraction below starts from an empty
                    // target.
                    if (tempFile.exists()) { tempFile.delete(); }

                    if (ArchiveUtils.isGzip(currentFile) || ArchiveUtils.isZip(currentFile)) {
                        reportStatus(c, c.getString(R.string.toast_debug_decompress_epg), log);
                    }
                    // The unpacked guide is written to tempFile; on failure the else branch either
                    // re-downloads an archive once or parses a non-archive file as it is.
                    if (ArchiveUtils.extract(ApplicationBase.getInstance(), currentFile, tempFile, "xmltv.xml")) {
                        if (AppPreferences.isDebugMessages(c)) {
                            reportStatus(c, c.getString(R.string.toast_debug_start_parse_epg), log);
                        }
                        // Starts false so an exception thrown out of parseEpg counts as a failed
                        // parse.
                        boolean isOk = false;
                        try {
                            isOk = parseEpg(
                                    c,
                                    tempFile,
                                    currentTime
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!isOk) {
                            showStatus(c, c.getString(R.string.toast_debug_error_parse_epg), log);
                        } else {
                            // Marks the source parsed in memory and in both stores. The provider
                            // row is matched by id and the sources row by url; the name is written
                            // only when lastModified is 0, and the sources table also requires it
                            // to be non-empty.
                            source.needParse = false;
                            ContentValues values = new ContentValues();
                            values.put("last_modifed", currentTime);
                            values.put("logo", source.logo);
                            values.put("need_parse", 0);
                            if (source.lastModified == 0) {
                                values.put("name", source.name);
                            }
                            c.getContentResolver().update(EPGContentProvider.URI_EPG_SOURCES, values, "id_epgsource=?", new String[]{source.id.toString()});

                            ContentValues values2 = new ContentValues();
                            values2.put("last_modifed", currentTime);
                            values2.put("logo", source.logo);
                            values2.put("need_parse", 0);
                            if (source.lastModified == 0 && !TextUtils.isEmpty(source.name)) {
                                values2.put("name", source.name);
                            }
                            SQLiteDatabase db = SourceDatabase.getInstance(c).getWritableDatabase();
                            db.update("sources", values2, "url=?", new String[]{source.url});

                            reportStatus(c, c.getString(R.string.toast_debug_end_parse_epg), log);
                        }
                    } else {
                        if (ArchiveUtils.isGzip(currentFile) || ArchiveUtils.isZip(currentFile)) {
                            // The archive could not be unpacked: download it again and retry once
                            showStatus(c, c.getString(R.string.toast_debug_error_decompres_epg), log);
                            // Retries once: the archive is fetched again into the same cached file
                            // and the unpack and parse steps are repeated, with no further retry
                            // after this one.
                            currentFile = FileStorage.getFile("epg_"+source.id+".gz");

                            LoadResult result = HttpUtils
                                    .downloadFileWithAuth(currentFile,
                                            source.url, Pair.create(source.login, source.password));
                            // A failed re-download nulls currentFile, so both branches below are
                            // skipped and only the loading error is shown.
                            if(!result.isSuccess() || !currentFile.exists() || currentFile.length()<=0) {
                                    currentFile = null;
                                showStatus(c,
                                        result.getErrorMessage()+
                                                c.getString(R.string.toast_debug_error_loading_epg),
                                                log);
                                } else {
                                    // flagNeedParse again compares the new length with the stored
                                    // one, which was already updated earlier in this run.
                                    flagNeedParse(c, currentFile);
                                reportStatus(c, c.getString(R.string.toast_debug_end_loading_epg), log);
                            }

                            if (currentFile != null && (ArchiveUtils.isGzip(currentFile) || ArchiveUtils.isZip(currentFile))) {
                                reportStatus(c, c.getString(R.string.toast_debug_decompress_epg), log);
                            }
                            // The null checks on currentFile keep a failed re-download from
                            // reaching extract.
                            if (currentFile != null && !ArchiveUtils.extract(ApplicationBase.getInstance(), currentFile, tempFile, "xmltv.xml")) {
                                showStatus(c, c.getString(R.string.toast_debug_error_parse_epg), log);
                            } else if (currentFile != null) {
                                if (AppPreferences.isDebugMessages(c)) {
                                    reportStatus(c, c.getString(R.string.toast_debug_start_parse_epg), log);
                                }

                                boolean isOk = false;
                                try {
                                    isOk = parseEpg(
                                            c,
                                            tempFile,
                                            currentTime
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Same store updates as the first attempt, repeated here so a
                                // successful retry also clears need_parse.
                                if(isOk) {
                                    source.needParse = false;
                                    ContentValues values = new ContentValues();
                                    values.put("last_modifed", currentTime);
                                    values.put("logo", source.logo);
                                    values.put("need_parse", 0);
                                    if(source.lastModified == 0) { values.put("name", source.name); }
                                    c.getContentResolver().update(
                                            EPGContentProvider.URI_EPG_SOURCES, values,
                                            "id_epgsource=?",
                                            new String[] {source.id.toString()}
                                    );

                                    ContentValues values2 = new ContentValues();
                                    values2.put("last_modifed", currentTime);
                                    values2.put("logo", source.logo);
                                    values2.put("need_parse", 0);
                                    if(source.lastModified == 0 && !TextUtils.isEmpty(source.name)) {
                                        values2.put("name", source.name);
                                    }
                                    SQLiteDatabase db = SourceDatabase.getInstance(c).getWritableDatabase();
                                    db.update(
                                            "sources", values2,
                                            "url=?",
                                            new String[] {source.url}
                                    );

                                    reportStatus(c, c.getString(R.string.toast_debug_end_parse_epg), log);
                                } else {
                                        showStatus(c, c.getString(R.string.toast_debug_error_parse_epg), log);
                                }
                            }
                        } else {
                            // Non-archive branch: extraction failed but the file is not gzip or
                            // zip, so the original file is parsed directly instead of tempFile.
                            reportStatus(c, c.getString(R.string.toast_debug_start_parse_epg), log);
                            try {
                                // Short pause before parsing; an interruption is only printed and
                                // parsing still goes ahead.
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // This call has no inner try, but parseEpg catches parser exceptions
                            // itself and returns false, so failures come back as isOk = false.
                            boolean isOk = parseEpg(
                                    c,
                                    currentFile,
                                    currentTime
                            );

                            if(isOk) {
                                source.needParse = false;
                                ContentValues values = new ContentValues();
                                values.put("last_modifed", currentTime);
                                values.put("logo", source.logo);
                                values.put("need_parse", 0);
                                if(source.lastModified == 0) { values.put("name", source.name); }
                                c.getContentResolver().update(
                                        EPGContentProvider.URI_EPG_SOURCES, values,
                                        "id_epgsource=?",
                                        new String[] {source.id.toString()}
                                );

                                ContentValues values2 = new ContentValues();
                                values2.put("last_modifed", currentTime);
                                values2.put("logo", source.logo);
                                values2.put("need_parse", 0);
                                if(source.lastModified == 0 && !TextUtils.isEmpty(source.name)) {
                                    values2.put("name", source.name);
                                }
                                SQLiteDatabase db = SourceDatabase.getInstance(c).getWritableDatabase();
                                db.update(
                                        "sources", values2,
                                        "url=?",
                                        new String[] {source.url}
                                );

                                reportStatus(c, c.getString(R.string.toast_debug_end_parse_epg), log);
                            } else {
                                showStatus(c, c.getString(R.string.toast_debug_error_parse_epg), log);
                            }
                        }
                    }
                } else {
                    // Shown when the file is present but no parse was needed; the template gets
                    // the localized "source" word and the "EPG" word in upper case.
                    reportStatus(c,
                            c.getString(R.string.toast_debug_notchange,
                                    c.getString(R.string.toast_debug_source),
                                    c.getString(R.string.toast_debug_epg).toUpperCase()),
                            log);
                }
            }

        } catch (Exception e) {
            // Any exception not handled above ends the run with an error toast instead of failing
            // the job.
            e.printStackTrace();
            showStatus(c, c.getString(R.string.toast_debug_error_process_epg), log);
        } finally {
            // Runs on every path through the try, so the extracted temp file never outlives the
            // run; the early return for a null source happens before the try.
            tempFile = FileStorage.getTempFile();
            if (tempFile.exists()) { tempFile.delete(); }
        }
        // Logged after the finally block, on both the success and the error path.
        UrlUtils.log(TAG, c.getString(R.string.toast_debug_end_process_epg) + source.url);

    }

    /**
     * Builds the label used in every status message, e.g. name "News" and id 7 give "News (id 7)";
     * an empty name gives " (id 7)".
     */
    public String describeSource() {
        StringBuilder b = new StringBuilder();
        if (!TextUtils.isEmpty(source.name)) { b.append(source.name); }
        b.append(" (id ");
        b.append(source.id.toString());
        b.append(")");
        return b.toString();
    }

    /**
     * Sets need_parse = 1 in both stores and in memory only when the file length differs from the
     * length stored for this URL; an equal length leaves the flag as it was. For example, a new
     * 5000-byte file against a stored length of 4800 flags a parse.
     */
    private void flagNeedParse(Context c, File currentFile) {
        if(currentFile.length() != EpgDatabase.getContentLength(c, source.url)) {
            ContentValues values = new ContentValues();
            values.put("need_parse", 1);
            c.getContentResolver().update(
                    EPGContentProvider.URI_EPG_SOURCES, values,
                    "id_epgsource=?",
                    new String[] {source.id.toString()}
            );

            ContentValues values2 = new ContentValues();
            values2.put("need_parse", 1);
            SQLiteDatabase db = SourceDatabase.getInstance(c).getWritableDatabase();
            db.update("sources", values2, "url=?", new String[] {source.url});

            source.needParse = true;
        }
    }

    /**
     * Debug channel: the message always goes to the logger when one is given, but the toast
     * appears only when debug messages are enabled.
     */
    private void reportStatus(Context c, String message, AppLogger log) {
        String msg = ToastUtils.buildMessage(message, describeSource(), source.url);
        if (AppPreferences.isDebugMessages(c)) { ToastUtils.postDebug(c, msg); }
        if(log != null) { log.log(msg); }
    }

    /**
     * jtv sources use the JTV parser on the whole archive as loaded (filePath holds only one of its
     * entries), and every other API type falls back to XMLTV. The listener
     * callbacks are empty, so the outcome comes only from parse(). An exception yields false.
     */
    public boolean parseEpg(Context c, File filePath, long currentTime) {
        BaseEpgParser parser;
        switch (source.apiType) {
            case jtv:
                // For URL sources this is the cached download and for local sources the path
                // itself; the filePath argument is not used for jtv.
                parser = new JtvEpgParser(UrlUtils.isUrl(source.url) ? FileStorage.getFile("epg_" + source.id + ".gz") : new File(source.url), source);
                break;
            default:
                parser = new XmltvParser(filePath, source);
        }

        parser.setParseListener(new BaseEpgParser.ParseListener() {
            @Override public void onFinish() { }
            @Override public void onError(int errorCode) { }
        });

        // Stays false when parse throws, so callers see a failure instead of an exception.
        boolean result = false;
        try {
            result = parser.parse(c, currentTime);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}

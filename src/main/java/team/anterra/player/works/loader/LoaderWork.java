/*
 * Rebuilds the player's source list from configuration in a WorkManager worker. Each run clears
 * the stored sources and the virtual playlist, then compares each enabled cloud list address, plus
 * the local channel build file, with the pairs held in SourceDatabase. It imports every list
 * counted as changed and removes the child sources that no longer appear in it. It then queues one
 * SourceCheckerWork check per stored pair and re-saves the enabled EPG sources. createRequest
 * opens the "LoaderWork" entry in LoaderRegistry when the request is built, and doWork closes it
 * on both of its exit paths. The need-check preference is cleared when a full run starts and set
 * back to true only at its end.
 */
package team.anterra.player.works.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import team.anterra.player.BaseContentProvider;
import team.anterra.player.DbSource;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceCache;
import team.anterra.player.SourceDatabase;
import team.anterra.player.applications.installed.AppFilter;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.movie.MovieRepository;
import team.anterra.player.pages.DealRepository;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Holds no fields, so the private helpers pass everything through parameters and each doWork call
 * starts with no state left from earlier runs.
 */
public class LoaderWork
        extends Worker {


    public LoaderWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Going through createRequest means the registry entry is opened and earlier loader and
     * source-load jobs are cancelled before this request is queued. The returned id identifies
     * this run in WorkManager.
     */
    public static UUID enqueue() {
        WorkRequest request = createRequest();
        WorkManager.getInstance().enqueue(request);
        return request.getId();
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();

        // When this reports true the run ends at once with success. This path closes the
        // "LoaderWork" entry started in createRequest. It also leaves the check flag as it was.
        if (AppPreferences.isNeedCheckTime(context)) {
            LoaderRegistry.getInstance().finish("LoaderWork");
            return Result.success();
        }
        // Cleared before any loading and set back to true only after the full sequence below; the
        // early-exit branch above never reaches either write.
        AppPreferences.setNeedCheck(context, false);

        // Prepares the stores before loading: WAL mode for the EPG database, then
        // SourceDatabase.clearSources, then a delete on the virtual playlist URI with no
        // selection.
        EpgDatabase.enableWal(context);
        SourceDatabase.clearSources(context);
        context.getContentResolver().delete(BaseContentProvider.VIRTUAL_PLAYLIST_URI, null, null);
        // Check and load cloud lists
        if (StartupChecks.isNetworkAvailable()) {
            // The cloud lists are compared and loaded before the per-source checks below are
            // queued, so those checks see any address updates made here.
            reportChangedLists(context);
        }

        // Check and load playlists
        if (StartupChecks.isNetworkAvailableWithNotice(false)) {
            // Each pair holds the url first and the type second, matching how
            // SourceCheckerWork.createRequest reads them. enqueueCheck replaces any check already
            // queued for the same url.
            final ArrayList<Pair<String, String>> sources = SourceDatabase.getSourceTypes(context);
            for (Pair<String, String> item : sources) {
                SourceCheckerWork.enqueueCheck(item);
            }
        }

        if (AppConfig.isEpgEnabled()) {
            // Each call re-saves the enabled EPG sources of one family, passing the base type and
            // its P variant, in priority order.
            loadSourcesOfType(context, "E", "EP");
        }
        if (AppConfig.isEpgOnlineEnabled()) {
            loadSourcesOfType(context, "EO", "EOP");
        }
        if (AppConfig.isEpgDvbEnabled()) {
            loadSourcesOfType(context, "EB", "EBP");
        }

        // Runs after every list and EPG source is in place, so duplicate names and visual ids are
        // handled over the final set of sources.
        DbSource.renameDuplicateSources(context);
        DbSource.renumberVisualIds(context);

        try {
            // Fixed 1.5 s pause before the registry entry is closed. An interrupt only prints the
            // stack trace and the run carries on to completion.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LoaderRegistry.getInstance().finish("LoaderWork");
        AppPreferences.setNeedCheck(context, true);
        return Result.success();
    }

    /**
     * Opens the "LoaderWork" registry entry when the request is built, not when doWork runs, and
     * cancels every queued LoaderWork and work_loadsource job. That includes SourceCheckerWork
     * requests, which also carry work_loadsource. The three tags let cancelAll and resetCaches
     * find this request later, and the 200 ms initial delay keeps doWork from starting sooner than
     * that after enqueue.
     */
    public static OneTimeWorkRequest createRequest() {
        LoaderRegistry.getInstance().start("LoaderWork");
        WorkManager.getInstance().cancelAllWorkByTag("LoaderWork");
        WorkManager.getInstance().cancelAllWorkByTag("work_loadsource");
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(LoaderWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag("work_loadsource");
        builder.addTag("LoaderWork");
        builder.setInitialDelay(200, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    /**
     * Clears cached data and stops background loading without starting a new load. Because
     * LoaderWork and SourceCheckerWork requests carry both work_deleteonexit and work_loadsource,
     * cancelling those tags stops queued runs of both workers. The EPG checker's stored time and
     * jobs, deal and movie caches and the app filter are reset, analytics are flushed, the
     * registry value is set to null and a connection-link check is scheduled.
     */
    public static void resetCaches(Context context) {
        EpgCheckerWork.clearStoredTime(context);
        WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
        WorkManager.getInstance().cancelAllWorkByTag("work_deleteonexit");
        WorkManager.getInstance().cancelAllWorkByTag("work_loadsource");
        Analytics2.getInstance().flush();
        DealRepository.clearCache(context);
        MovieRepository.clearCache(context);
        AppFilter.reset(context);
        LoaderRegistry.getInstance().setValue(null);
        ConnectionLinkCheckerWork.scheduleCheck();
    }

    /**
     * Cancels every LoaderWork run and every source load or check still queued.
     */
    public static void cancelAll(Context context) {
        WorkManager.getInstance().cancelAllWorkByTag("LoaderWork");
        WorkManager.getInstance().cancelAllWorkByTag("work_loadsource");
    }

    /**
     * Forgets the loaders the registry still counts as running.
     */
    public static void clearQueue() {
        LoaderRegistry.getInstance().clear();
    }

    /**
     * Reads the enabled rows of the sources table for the given types, in ascending priority
     * order, and builds and saves an EpgSource from each row's columns. When no row matches,
     * moveToFirst leaves the cursor after the last row, so the loop body never runs.
     */
    private void loadSourcesOfType(Context context, String type, String subType) {
        Cursor cursor = SourceDatabase.getInstance(context)
                .getReadableDatabase()
                .rawQuery("SELECT * FROM sources WHERE enable=1 AND (type=? OR type=? OR type=?) ORDER BY priority", new String[]{type, subType});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EpgSource item = new EpgSource(cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("typeapi")));
            item.name = cursor.getString(cursor.getColumnIndex("name"));
            item.url = cursor.getString(cursor.getColumnIndex("url"));
            item.login = cursor.getString(cursor.getColumnIndex("login"));
            item.password = cursor.getString(cursor.getColumnIndex("password"));
            // isuse_logo is an integer flag; only the value 1 turns the logo on.
            item.logoEnabled = cursor.getInt(cursor.getColumnIndex("isuse_logo")) == 1;
            item.refreshDescription = cursor.getInt(cursor.getColumnIndex("refreshDescription"));
            item.lastModified = cursor.getInt(cursor.getColumnIndex("last_modifed"));
            item.save();
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Goes through the cloud lists in a fixed order: limits, events, multibrandings, accounts, the
     * local channel build file, channels, movies, pages, apps and EPG. Each list that is enabled,
     * has a non-empty address and passes the network check goes to updateSourceUrl. Lists counted
     * as changed are logged and collected, then loaded one after another in that order by
     * loadList. Unchanged lists are only logged.
     */
    private void reportChangedLists(Context context) {
        // Taken once, before any update. updateSourceUrl writes to the database but never adds to
        // this list, so every comparison in this method uses the pairs as they stood at the start.
        final ArrayList<Pair<String, String>> sources = SourceDatabase.getSourceTypes(context);
        final ArrayList<Pair<String, String>> changedSources = new ArrayList<>();
        final String strCloudList = context.getString(R.string.toast_debug_cloud_list);
        final String strBuildList = context.getString(R.string.toast_debug_build_list);


        // Load and update Limits Server List
        Pair<String, String> source;
        String strRet;
        if (AppConfig.isLimitsEnabled() && !AppConfig.getLimitServerListUrl().isEmpty()) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                // ROL is the list type under which the limits list is stored. loadList strips
                // every L from it when removing child sources, so ROL becomes RO.
                source = Pair.create(AppConfig.getLimitServerListUrl(), "ROL");
                strRet = context.getString(R.string.toast_debug_limits);
                // Example: if the stored pair is (address A, ROL) and the configuration now gives
                // address B, the pair is not found. Every ROL row gets address B and the list is
                // counted as changed.
                if (updateSourceUrl(context, sources, source)) {
                    strRet = context.getString(R.string.toast_debug_changed, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                    changedSources.add(source);
                } else {
                    strRet = context.getString(R.string.toast_debug_notchanged, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                }
            }
        }

        // Load and update Events Server List
        if (AppConfig.isEventsEnabled() && !AppConfig.getEventServerListUrl().isEmpty()) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                source = Pair.create(AppConfig.getEventServerListUrl(), "VOL");
                strRet = context.getString(R.string.toast_debug_events);
                if (updateSourceUrl(context, sources, source)) {
                    strRet = context.getString(R.string.toast_debug_changed, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                    changedSources.add(source);
                } else {
                    strRet = context.getString(R.string.toast_debug_notchanged, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                }
            }
        }

        // Load and update Multibrandings Server List
        if (AppConfig.isMultibrandingEnabled() && !AppConfig.getMultibrandingServerListUrl().isEmpty()) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                source = Pair.create(AppConfig.getMultibrandingServerListUrl(), "MOL");
                strRet = context.getString(R.string.toast_debug_multibrandings);
                if (updateSourceUrl(context, sources, source)) {
                    strRet = context.getString(R.string.toast_debug_changed, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                    changedSources.add(source);
                } else {
                    strRet = context.getString(R.string.toast_debug_notchanged, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                }
            }
        }

        // Load and update ACCOUNTS Server List
        if (AppConfig.isAccountEnabled() && !AppConfig.getAccountServerListUrl().isEmpty()) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                source = Pair.create(AppConfig.getAccountServerListUrl(), "COL");
                strRet = context.getString(R.string.toast_debug_accounts);
                if (updateSourceUrl(context, sources, source)) {
                    strRet = context.getString(R.string.toast_debug_changed, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                    changedSources.add(source);
                } else {
                    strRet = context.getString(R.string.toast_debug_notchanged, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                }
            }
        }

        // Load and update Builds List from the local file
        final File fileBuildList = FileStorage.getFile("build_list_channels.txt");
        // The build list is a local file, so this block has no network check. A null from
        // FileStorage.getFile or a missing file skips it.
        if (AppConfig.isChannelBuildEnabled() && fileBuildList != null && fileBuildList.exists()) {
            try {
                // The canonical path serves as the list's address for comparison and loading. If
                // resolving it throws IOException, the block prints the stack trace and skips this
                // list.
                source = Pair.create(fileBuildList.getCanonicalPath(), "PBL");
                strRet = context.getString(R.string.toast_debug_channels);
                if (updateSourceUrl(context, sources, source)) {
                    // Uses the build-list wording instead of the cloud-list wording used by every
                    // other block.
                    strRet = context.getString(R.string.toast_debug_changed, strBuildList, strRet);
                    logMessage(context, strRet, "", source.first);
                    changedSources.add(source);
                } else {
                    strRet = context.getString(R.string.toast_debug_notchanged, strBuildList, strRet);
                    logMessage(context, strRet, "", source.first);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Load and update Channels Server List
        if (AppConfig.isChannelPlaylistEnabled() && !AppConfig.getChannelServerListUrl().isEmpty() ) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                source = Pair.create(AppConfig.getChannelServerListUrl(), "POL");
                strRet = context.getString(R.string.toast_debug_channels);
                if (updateSourceUrl(context, sources, source)) {
                    strRet = context.getString(R.string.toast_debug_changed, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                    changedSources.add(source);
                } else {
                    strRet = context.getString(R.string.toast_debug_notchanged, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                }
            }
        }

        // Load and update FOL
        if (AppConfig.isMoviesEnabled() && !AppConfig.getMovieServerListUrl().isEmpty()) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                source = Pair.create(AppConfig.getMovieServerListUrl(), "FOL");
                strRet = context.getString(R.string.toast_debug_movies);
                if (updateSourceUrl(context, sources, source)) {
                    strRet = context.getString(R.string.toast_debug_changed, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                    changedSources.add(source);
                } else {
                    strRet = context.getString(R.string.toast_debug_notchanged, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                }
            }
        }

        // Load and update Page
        if (AppConfig.isPagesEnabled()) {
            if (!AppConfig.getPageServerListUrl().isEmpty()) {
                if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                    source = Pair.create(AppConfig.getPageServerListUrl(), "DOL");
                    strRet = context.getString(R.string.toast_debug_pages);
                    if (updateSourceUrl(context, sources, source)) {
                        strRet = context.getString(R.string.toast_debug_changed, strCloudList, strRet);
                        logMessage(context, strRet, "", source.first);
                        changedSources.add(source);
                    } else {
                        strRet = context.getString(R.string.toast_debug_notchanged, strCloudList, strRet);
                        logMessage(context, strRet, "", source.first);
                    }
                }
            }
        }

        // Load App list if url isn't empty
        if (AppConfig.isAppsEnabled() && !AppConfig.getAppServerListUrl().isEmpty()) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                source = Pair.create(AppConfig.getAppServerListUrl(), "AOL");
                strRet = context.getString(R.string.toast_debug_apps);
                if (updateSourceUrl(context, sources, source)) {
                    strRet = context.getString(R.string.toast_debug_changed, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                    changedSources.add(source);
                } else {
                    strRet = context.getString(R.string.toast_debug_notchanged, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                }
            }
        }

        // If not empty EPG Server List url
        if (AppConfig.isEpgOnlineEnabled() && !AppConfig.getEpgServerListUrl().isEmpty()) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                source = Pair.create(AppConfig.getEpgServerListUrl(), "EOL");
                strRet = context.getString(R.string.toast_debug_epg);
                if (updateSourceUrl(context, sources, source)) {
                    strRet = context.getString(R.string.toast_debug_changed, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                    changedSources.add(source);
                } else {
                    strRet = context.getString(R.string.toast_debug_notchanged, strCloudList, strRet);
                    logMessage(context, strRet, "", source.first);
                }
            }
        }

        // Second pass: each changed list is loaded only if the network check passes at that
        // moment. A list that fails it is skipped and is not retried during this run.
        for (Pair<String, String> item : changedSources) {
            if (StartupChecks.isNetworkAvailableWithNotice(false)) {
                // Most cases read the address from AppConfig again. PBL uses item.first because
                // its address is the file path built above. The format is m3u for the two channel
                // lists, xmltv for the EPG list and json for the rest.
                switch (item.second) {
                    case "ROL": {
                        String strTitle = context.getString(R.string.toast_debug_limits);
                        loadList(context, AppConfig.getLimitServerListUrl(), item.second, "json",
                                AppConfig.isLimitsEnabled(), strTitle);
                        break;
                    }
                    case "POL": {
                        String strTitle = context.getString(R.string.toast_debug_channels);
                        loadList(context, AppConfig.getChannelServerListUrl(), item.second, "m3u",
                                AppConfig.isChannelPlaylistEnabled(), strTitle);
                        break;
                    }
                    case "PBL": {
                        String strTitle = context.getString(R.string.toast_debug_channels);
                        loadList(context, item.first, item.second, "m3u",
                                AppConfig.isChannelBuildEnabled(), strTitle);
                        break;
                    }
                    case "FOL": {
                        String strTitle = context.getString(R.string.toast_debug_movies);
                        loadList(context, AppConfig.getMovieServerListUrl(), item.second, "json",
                                AppConfig.isMoviesEnabled(), strTitle);
                        break;
                    }
                    case "DOL": {
                        String strTitle = context.getString(R.string.toast_debug_pages);
                        loadList(context, AppConfig.getPageServerListUrl(), item.second, "json",
                                AppConfig.isPagesEnabled(), strTitle);
                        break;
                    }
                    case "AOL": {
                        String strTitle = context.getString(R.string.toast_debug_apps);
                        loadList(context, AppConfig.getAppServerListUrl(), item.second, "json",
                                AppConfig.isAppsEnabled(), strTitle);
                        break;
                    }
                    case "VOL": {
                        String strTitle = context.getString(R.string.toast_debug_events);
                        loadList(context, AppConfig.getEventServerListUrl(), item.second, "json",
                                AppConfig.isEventsEnabled(), strTitle);
                        break;
                    }
                    case "MOL": {
                        String strTitle = context.getString(R.string.toast_debug_multibrandings);
                        loadList(context, AppConfig.getMultibrandingServerListUrl(), item.second, "json",
                                AppConfig.isMultibrandingEnabled(), strTitle);
                        break;
                    }
                    case "COL": {
                        String strTitle = context.getString(R.string.toast_debug_accounts);
                        loadList(context, AppConfig.getAccountServerListUrl(), item.second, "json",
                                AppConfig.isAccountEnabled(), strTitle);
                        break;
                    }
                    case "EOL": {
                        String strTitle = context.getString(R.string.toast_debug_epg);
                        loadList(context, AppConfig.getEpgServerListUrl(), item.second, "xmltv",
                                AppConfig.isEpgOnlineEnabled(), strTitle);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes one child source that has dropped out of its list; type is the list type with every
     * L stripped, for example PO or EO. Channel types first lose their linked EPG sources, queued
     * ChannelWork jobs, streams, channels and cached playlist file. They then fall through to
     * SourceDatabase.removeSource like every other non-EPG type. A null context or item, or an
     * empty url, does nothing, and any exception is printed and swallowed.
     */
    private void removeSource(Context context, Map.Entry<Long, String> item, String type) {
        if (context != null && item != null && !TextUtils.isEmpty(item.getValue())) {
            try {
                if (type.equals("PO")
                        || type.equals("PB")) {
                    EpgDatabase.deleteSourcesOfList(context, item.getValue());
                    EpgDatabase.removeUnusedSources(context);

                    // ChannelWork tags each job with its prefix followed by the source id, so this
                    // cancels only the jobs of the source being removed.
                    WorkManager.getInstance().cancelAllWorkByTag(ChannelWork.tagPrefix + String.valueOf(item.getKey()));
                    // Streams are deleted before channels because their selection finds the
                    // channels through a subquery on id_source; once those channel rows are gone,
                    // the subquery would match nothing.
                    context.getContentResolver().delete(BaseContentProvider.STREAMS_URI, "uid_channel IN (SELECT _id FROM channels WHERE id_source=?)", new String[]{String.valueOf(item.getKey())});
                    context.getContentResolver().delete(BaseContentProvider.CHANNELS_URI, "id_source='" + String.valueOf(item.getKey()) + "'", null);
                    FileStorage.deleteFile("playlist_" + String.valueOf(item.getKey()) + ".m3u");
                }

                // EPG types are removed by url from the EPG database, followed by
                // removeUnusedSources; every other type is removed from SourceDatabase.
                if (type.equals("EB")
                        || type.equals("EO")
                        || type.equals("EOP")
                        || type.equals("EBP")
                        || type.equals("EDVB")) {
                    EpgDatabase.deleteSourceByUrl(context, item.getValue());
                    EpgDatabase.removeUnusedSources(context);
                } else {
                    SourceDatabase.removeSource(context, item.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whether a list should be loaded. If the exact (url, type) pair is not stored, the
     * address is new or has changed: every sources row of that type gets the new url, and the
     * result is true even if the update throws. If the pair is already stored, the result is true
     * only when SourceCache.fetchSourceInfoPlain returns non-null info for the url.
     */
    private boolean updateSourceUrl(Context context, ArrayList<Pair<String, String>> sources, Pair<String, String> source) {
        boolean isochecked = true;
        if (!sources.contains(source)) {
            try {
                SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("url", source.first);
                db.update("sources", cv, "type='" + source.second + "'", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isochecked = SourceCache.fetchSourceInfoPlain(context, source.first) != null;
        }
        return isochecked;
    }


    /**
     * Synchronized on this worker instance, so loads started by the same worker never overlap.
     * Builds the message texts, using the build-list wording for PBL, and pauses 50 ms. It then
     * passes the list to SourceImporter with a listener that records the list's previous child
     * sources and removes the ones that are no longer present.
     */
    private synchronized void loadList(Context context, String url, String type, String format, boolean enabled, String title) {

        String cloudList = context.getString(R.string.toast_debug_cloud_list);
        String cloudListP = context.getString(R.string.toast_debug_cloud_list_p);

        if (type.equalsIgnoreCase("PBL")) {
            cloudList = context.getString(R.string.toast_debug_build_list);
            cloudListP = context.getString(R.string.toast_debug_build_list_p);
        }

        final String strSource = context.getString(R.string.toast_debug_of, cloudList, title.toUpperCase());
        final String strPostStart = context.getString(R.string.toast_debug_start_loading, cloudListP, title);
        final String strPostEnd = context.getString(R.string.toast_debug_end_loading, cloudListP, title);
        final String strPostError = context.getString(R.string.toast_debug_error_loading, cloudListP, title);
        final String strPostEmpty = context.getString(R.string.toast_debug_empty_loading, cloudList.toLowerCase(), title);


        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Looked up before importing, so that the query in onFetchStarted can find the children
        // that belonged to this list.
        final Long idList = SourceDatabase.getIdByUrl(context, url);
        // Maps id_source to url. onFetchStarted fills it, and onSourcesParsed and onNotModified
        // read it.
        final HashMap<Long, String> prevSourceIds = new HashMap<>();

        SourceImporter.importSource(context, url, enabled, type, format, strSource, new SourceImporter.SourceImportListener() {
            @Override
            public void onFetchStarted(boolean show, String srcValue) {
                if (show) {
                    ToastUtils.postDebug(context, ToastUtils.buildMessage(strPostStart, "", srcValue));
                }

                // The snapshot is taken inside this callback, so it reflects the sources table as
                // it stands when the fetch starts. A query failure leaves the map empty, and then
                // nothing is removed later.
                try {
                    Cursor cursor = SourceDatabase.getInstance(context)
                            .getReadableDatabase()
                            .rawQuery("SELECT id_source, url FROM sources WHERE id_list='" + String.valueOf(idList) + "'", null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        prevSourceIds.put(cursor.getLong(0), cursor.getString(1));
                        cursor.moveToNext();
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSourcesParsed(boolean show, String srcValue, HashMap<Long, String> newSourceIds) {
                if (show) {
                    ToastUtils.postDebug(context, ToastUtils.buildMessage(strPostEnd, "", srcValue));
                }

                // Compares by id. Example: previous ids {5, 7} and new ids {5, 9} remove only
                // source 7.
                for (Map.Entry<Long, String> item : prevSourceIds.entrySet()) {
                    if (!newSourceIds.containsKey(item.getKey())) {
                        // Strips every L from the list type before removal, for example POL
                        // becomes PO and PBL becomes PB.
                        removeSource(context, item, type.replace("L",""));
                    }
                }
            }

            @Override
            public void onFetchFailed(boolean show, LoadResult result, String srcValue) {
                // A failed fetch only reports the error; the previous child sources stay in place.
                if (show) {
                    ToastUtils.postErrorText(context, ToastUtils.buildMessage(result.getErrorMessage() + strPostError, "", srcValue));
                }
            }

            @Override
            public void onNotModified(boolean show, String srcValue) {
                if (show) {
                    ToastUtils.postErrorText(context, ToastUtils.buildMessage(strPostEmpty, "", srcValue));
                }

                for (Map.Entry<Long, String> item : prevSourceIds.entrySet()) {
                    removeSource(context, item, type.replace("L",""));
                }
            }
        });
    }

    /**
     * Always writes the message to logcat under the LoaderWork tag; it appears as a debug toast
     * only when debug messages are enabled in preferences.
     */
    private void logMessage(Context context, String message, String sourceName, String sourceUrl) {
        String prededMessage = ToastUtils.buildMessage(message, sourceName, sourceUrl);
        if (AppPreferences.isDebugMessages(context)) {
            ToastUtils.postDebug(context, prededMessage);
        }
        Log.w("LoaderWork", prededMessage);
    }
}

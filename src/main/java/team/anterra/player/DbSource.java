/*
 * Holds one row of the sources table as a Serializable object and connects it to the loaders and
 * background workers for each kind of content. loadSource fills an instance from the sources
 * content provider. The loadXCache methods parse a JSON file cached under the source id and
 * register the result with the matching repository or filter. The sync methods hand the source or
 * its url to background work, and createParser picks a playlist parser from sourceType, which the
 * constructor derives from the API type string. Static helpers renumber display ids and rebuild
 * numbered names across the table, mirror those changes for EPG types into the EPG sources
 * provider, and compute a per-type EPG time correction.
 */
package team.anterra.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import team.anterra.player.account.AccountWork;
import team.anterra.player.applications.AppRecomendedWork;
import team.anterra.player.applications.installed.AppFilter;
import team.anterra.player.applications.installed.AppGroupsLiveData;
import team.anterra.player.applications.recommended.AppSource;
import team.anterra.player.branding.ContactWork;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.channels.controllers.ChannelListLiveData;
import team.anterra.player.channels.m3u.BasePlaylistParser;
import team.anterra.player.channels.m3u.PlaylistParser;
import team.anterra.player.channels.m3u.TolkunPlaylistParser;
import team.anterra.player.epg.CatchupType;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.events.EventWork;
import team.anterra.player.limits.LimitWork;
import team.anterra.player.movie.MovieRepository;
import team.anterra.player.movie.MovieWork;
import team.anterra.player.movie.card.MovieSource;
import team.anterra.player.pages.DealRepository;
import team.anterra.player.pages.PageWork;
import team.anterra.player.pages.parser.PageData;
import team.anterra.player.source.base.BaseSource;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.store.analytics.AnalyticsEvent;
import team.anterra.player.mode.TvgidMode;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class DbSource extends BaseSource implements Serializable {

    /**
     * Constants are matched case-sensitively against the raw type string in setSourceType, so only
     * these exact lowercase spellings map to a value; anything else becomes unknow.
     */
    public enum SourceType {
        unknow, m3u, json, tolkun, xspf
    }

    public SourceType sourceType;
    public Boolean catchupSourceEnable;
    public Boolean catchupEnable;
    public String catchupHost;
    public String catchupType;
    /**
     * Kept private and boxed so that null can mean "not set"; hasCatchup and getCatchupTime both
     * treat null as zero.
     */
    private Integer catchupTime;
    public String catchupTemplate;
    /**
     * Fetch and error counters start at zero in the constructor and are not read back by
     * loadSource.
     */
    public Integer fetchedTotal;
    public Integer fetchedNew;
    public Integer fetchedUpdated;
    public Integer fetchedRemoved;
    public Integer failCount;
    public Integer retryCount;
    public Integer errorCount;
    public String userAgentItems;
    public String userAgentFromSource;

    /**
     * Defaults leave catchup switched on but with no host, type, template or time, so hasCatchup
     * stays false until loadSource or setCatchupTime supplies a positive time.
     */
    public DbSource(String typeSource) {
        super(typeSource);
        setSourceType(typeSource);

        catchupTime = null;
        catchupSourceEnable = catchupEnable = true;
        catchupHost = "";
        catchupType = "";
        catchupTemplate = "";
        fetchedTotal = fetchedNew = fetchedUpdated = fetchedRemoved = failCount = retryCount = errorCount = 0;
        userAgentItems = userAgentFromSource = "";
        TvgidMode mdeTvgid = TvgidMode.getDefault();
    }
    /**
     * Returns null when the provider gives no cursor or no row matches the id; otherwise the first
     * matching row is copied field by field, with integer flag columns read as true only when
     * equal to 1.
     */
    public static DbSource loadSource(Context context, Long idSource) {
        DbSource dbSource = null;
        Cursor cursor = context.getContentResolver().query(BaseContentProvider.SOURCES_URI, null, "id_source=" + idSource, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dbSource = new DbSource(cursor.getString(cursor.getColumnIndex("typeapi")));

                dbSource.id = cursor.getLong(cursor.getColumnIndex("id_source"));
                int idVisual = cursor.getInt(cursor.getColumnIndex("id_visual"));
                dbSource.enabled = (cursor.getInt(cursor.getColumnIndex("enable")) == 1);
                dbSource.visible = (cursor.getInt(cursor.getColumnIndex("visible")) == 1);
                dbSource.needParse = (cursor.getInt(cursor.getColumnIndex("need_parse")) == 1);
                dbSource.catchupEdited = (cursor.getInt(cursor.getColumnIndex("catchup_edited")) == 1);
                dbSource.name = cursor.getString(cursor.getColumnIndex("name"));
                dbSource.url = cursor.getString(cursor.getColumnIndex("url"));
                dbSource.login = cursor.getString(cursor.getColumnIndex("login"));
                dbSource.password = cursor.getString(cursor.getColumnIndex("password"));
                dbSource.logo = cursor.getString(cursor.getColumnIndex("logo"));
                dbSource.badge = cursor.getString(cursor.getColumnIndex("badge"));

                // If reading this column fails, for example when the column is absent and its
                // index is -1, the value falls back to 21600 instead of aborting the whole load.
                try {
                    dbSource.refreshDescription = cursor.getInt(cursor.getColumnIndex("refreshDescription"));
                } catch (Exception e) {
                    e.printStackTrace();
                    dbSource.refreshDescription = 21600;
                }

                dbSource.type = cursor.getString(cursor.getColumnIndex("type"));
                dbSource.priority = cursor.getInt(cursor.getColumnIndex("priority"));
                dbSource.lastModified = cursor.getLong(cursor.getColumnIndex("last_modifed"));

                TvgidMode mdeTvgid = TvgidMode.getInstance(cursor.getString(cursor.getColumnIndex("mode_tvgid")));


                dbSource.userAgentItems = StringUtils.normalize(cursor.getString(cursor.getColumnIndex("useragent_items")));
                dbSource.userAgentFromSource = StringUtils.normalize(cursor.getString(cursor.getColumnIndex("useragent_items_fromsource")));

                // When CatchupType.isExclude rejects the stored type, every catchup field is
                // reset: source-level catchup off, catchupEnable left true, empty strings and time
                // 0, so hasCatchup returns false for that source.
                String catchupType = cursor.getString(cursor.getColumnIndex("catchup_type"));
                if (!CatchupType.isExclude(catchupType)) {
                    dbSource.catchupSourceEnable = (cursor.getInt(cursor.getColumnIndex("source_catchup_enable")) > 0);
                    dbSource.catchupEnable = (cursor.getInt(cursor.getColumnIndex("catchup_enable")) > 0);
                    dbSource.catchupHost = cursor.getString(cursor.getColumnIndex("catchup_host"));
                    dbSource.catchupType = catchupType;
                    dbSource.catchupTemplate = cursor.getString(cursor.getColumnIndex("catchup_template"));
                    dbSource.catchupTime = cursor.getInt(cursor.getColumnIndex("catchup_time"));
                } else {
                    dbSource.catchupSourceEnable = false;
                    dbSource.catchupEnable = true;
                    dbSource.catchupHost = "";
                    dbSource.catchupType = "";
                    dbSource.catchupTemplate = "";
                    dbSource.catchupTime = 0;
                }
            }
            cursor.close();
        }
        return dbSource;
    }

    /**
     * Reads app_recomended_<id>.json from FileStorage; for id 4 that is app_recomended_4.json.
     * Returns false when the file is missing, fails to parse or has no cards, and in that case
     * nothing is tracked or registered.
     */
    public boolean loadAppCache(Context context) {
        String nameFile = "app_recomended_" + id + ".json";
        String json = FileStorage.readText(nameFile);
        if (json != null) {
            if (AppPreferences.isDebugMessages(context))
                ToastUtils.postDebug(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_start_loading_app_cache), name, url));
            // The boolean argument is true only for type "AO", compared without regard to case.
            AppSource appSource = AppSource.parseSource(context, id, priority, type.equalsIgnoreCase("AO"), json, name, url);

            if (appSource != null && appSource.hasCards()) {
                Analytics2.getInstance().track(AnalyticsEvent.app);

                // A fresh live-data holder is registered with AppFilter under this source id
                // before the parsed apps are posted to it.
                AppGroupsLiveData apps = new AppGroupsLiveData();
                AppFilter.getInstance(context).register(id, apps);

                apps.postValue(appSource);
                return true;
            }
        }
        return false;
    }

    /**
     * Same flow as the app cache, using movies_<id>.json and registering the parsed cards with
     * MovieRepository together with this source.
     */
    public boolean loadMoviesCache(Context context) {
        String nameFile = "movies_" + id + ".json";
        String json = FileStorage.readText(nameFile);
        if (json != null) {
            if (AppPreferences.isDebugMessages(context))
                ToastUtils.postDebug(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_start_loading_movies_cache), name, url));
            MovieSource movieSource = MovieSource.parse(context, json, name, url);

            if (movieSource != null && movieSource.hasCards()) {
                Analytics2.getInstance().track(AnalyticsEvent.movies);

                MovieRepository movieRepository = MovieRepository.getInstance(context);
                movieRepository.register(this, movieSource);
                return true;
            }
        }
        return false;
    }

    /**
     * Type "D", ignoring case, reads from a separate manual_ file: id 5 with type "D" reads
     * manual_pages_5.json, while id 5 with type "DO" reads pages_5.json. The parsed page data is
     * registered with DealRepository only when it has cards.
     */
    public boolean loadPagesCache(Context context) {
        String prefix = "";
        if (type.equalsIgnoreCase("D")) {
            prefix = "manual_";
        }
        String nameFile = prefix + "pages_" + id + ".json";
        String json = FileStorage.readText(nameFile);
        if (json != null) {
            if (AppPreferences.isDebugMessages(context))
                ToastUtils.postDebug(context, ToastUtils.buildMessage(context.getString(R.string.toast_debug_start_loading_deal_cache), name, url));
            PageData pageData = PageData.parse(context, json, name, url);

            if (pageData != null && pageData.hasCards()) {
                Analytics2.getInstance().track(AnalyticsEvent.pages);

                DealRepository dealRepository = DealRepository.getInstance(context);
                dealRepository.register(this, pageData);
                return true;
            }
        }
        return false;
    }

    /**
     * The sync methods only hand work to the matching worker class. Account, contacts, events and
     * limits receive just the url, while apps, movies, pages and channels receive this whole
     * source.
     */
    public void syncAccount() {
        AccountWork.enqueueLoad(url);
    }

    public void syncAppRecommended() {
        AppRecomendedWork.enqueueForSource(this);
    }

    public void syncContacts() {
        ContactWork.enqueue(url);
    }

    public void syncEvents() {
        EventWork.enqueueSource(url);
    }

    public void syncLimits() {
        LimitWork.scheduleLoad(url);
    }

    public void syncMovies() {
        MovieWork.scheduleLoad(this);
    }

    public void syncPages() {
        PageWork.scheduleLoad(this);
    }

    public void syncChannels() {
        ChannelWork.enqueueSource(this);
    }

    /**
     * Rows come sorted by type, then id, so each type forms one run. The counter restarts at 1
     * whenever the full type string changes and advances for every non-"L" row, renamed or not. A
     * name therefore gets the number of its position within its type: two "P" rows with ids 3 and
     * 7, both named with a suffix, become #1 and #2.
     */
    public static void renameDuplicateSources(Context context) {
        boolean isChanged = false;

        SourceDatabase database = SourceDatabase.getInstance(context);
        SQLiteDatabase db = database.getReadableDatabase();

        String query = "SELECT id_source, name, type FROM sources ORDER BY type DESC, id_source";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        int num = 1;
        String prevType = "";
        while (!cursor.isAfterLast()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));

            // Any type containing the letter L is skipped entirely: it is neither renamed nor
            // counted.
            if (!type.contains("L")) {
                long id = cursor.getLong(cursor.getColumnIndex("id_source"));
                String name = cursor.getString(cursor.getColumnIndex("name"));


                if (!prevType.equals(type)) {
                    num = 1;
                }

                // Matches a space, '#', and exactly one digit followed by a word boundary, so "
                // #1" matches but " #12" does not, and names without such a suffix are left
                // unchanged.
                Pattern pattern = Pattern.compile("\\s#\\d\\b");
                Matcher matcher = pattern.matcher(name);

                ContentValues cv = new ContentValues();
                if (matcher.find()) { //имя с номером вида " #1" строим заново

                    String correct = buildSourceName(context, name, type, num);

                    //rename source
                    cv.put("name", correct);
                    db.update("sources", cv, "id_source=" + id, null);

                    //rename epg
                    if (isEpgSourceType(type)) {
                        cv.put("name", correct);
                        // The EPG provider row is keyed by the same id as the source row, so the
                        // two names stay in step.
                        context.getContentResolver().update(EPGContentProvider.URI_EPG_SOURCES, cv, "id_epgsource=" + id, null);
                    }

                    isChanged = true;
                }

                num++;
                prevType = type;
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Channel lists are reloaded only when at least one name was rewritten.
        if (isChanged) {
            ChannelListLiveData.getInstance(context).loadChannels(); //вынудим обновить названия источников в списке каналов
        }

    }

    /**
     * Display ids are assigned in priority order within each type group. Unlike renaming, the
     * counter resets only when the first letter of the type changes, so "P", "PB" and "PO" rows
     * share one running sequence. For example, rows of types PO, PB and P in that sorted order get
     * 1, 2 and 3.
     */
    public static void renumberVisualIds(Context context) {
        SourceDatabase database = SourceDatabase.getInstance(context);
        SQLiteDatabase db = database.getReadableDatabase();

        int num = 1;
        // The "!" seed only gives the first comparison a character to test; num already starts at
        // 1, so the first counted row gets 1 either way.
        String prevChar = "!";
        String query = "SELECT id_source, name, type FROM sources ORDER BY type DESC, priority";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String type = cursor.getString(cursor.getColumnIndex("type"));
            if (!type.contains("L")) {
                long id = cursor.getLong(cursor.getColumnIndex("id_source"));

                if (prevChar.charAt(0) != type.charAt(0)) { //сброс счетчика при смене буквы P на Е
                    num = 1;
                }

                ContentValues cv = new ContentValues();
                cv.put("id_visual", num);
                db.update("sources", cv, "id_source=" + id, null);


                // EPG types also get the number written into the EPG sources table keyed by the
                // same id.
                if (isEpgSourceType(type)) {
                    cv.put("id_visual", num);
                    context.getContentResolver().update(EPGContentProvider.URI_EPG_SOURCES, cv, "id_epgsource=" + id, null);
                }

                num++;
                prevChar = type;


            }

            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * True only for a positive time; null, zero and negative values all count as no catchup.
     */
    public boolean hasCatchup() {
        return catchupTime != null && catchupTime > 0;
    }

    public boolean isNeverModified() {
        return lastModified == 0;
    }

    public int getCatchupTime() {
        return catchupTime != null ? catchupTime : 0;
    }

    /**
     * Exactly seven type codes count as EPG. "EB" and "EBP" are among them but have no case of
     * their own in buildSourceName, so their names are built by its default branch.
     */
    private static boolean isEpgSourceType(String type) {
        return type.equals("EO") || type.equals("E") ||
                type.equals("EB") || type.equals("EDVB") ||
                type.equals("EOP") || type.equals("EBP") ||
                type.equals("EP");
    }

    /**
     * A null type makes valueOf throw, which is caught like an unknown name, so sourceType is
     * never left null by this method.
     */
    public void setSourceType(String typeSource) {
        try {
            sourceType = SourceType.valueOf(typeSource);
        } catch (Exception exception) {
            Log.e("wtf", "DbSource detect typeSource=" + typeSource);
            sourceType = SourceType.unknow;
        }
    }

    public BasePlaylistParser createParser(Context context) {
        BasePlaylistParser parser = null;
        // json and xspf have no case here, so they leave parser null.
        switch (sourceType) {
            case m3u: {
                parser = new PlaylistParser(this);
                break;
            }
            case tolkun: {
                parser = new TolkunPlaylistParser(this);
                break;
            }
            case unknow: { //в принципе пока unknow используем для m3u
                parser = new PlaylistParser(this);
                break;
            }
        }

        // Parsing is allowed only for "P", "PO" and "PB", each gated by its own config switch; all
        // other types get a parser with allowed false. json and xspf have no parser: null.
        if (parser != null)
            parser.setAllowed((type.equals("P") && AppConfig.isManualEnabled()) ||
                    (type.equals("PO") && AppConfig.isCloudEnabled()) ||
                    (type.equals("PB") && AppConfig.isBuildEnabled()));

        return parser;
    }

    public void setCatchupTime(int catchupTime) {
        this.catchupTime = catchupTime;
    }

    /**
     * Builds a label from a localized per-type prefix plus " #" and the counter; type "P" with
     * counter 2 gives the manual channels label followed by " #2". Type codes not listed fall back
     * to the existing name with every one-digit " #n" suffix stripped, or "Source" when the name
     * is empty: "My list #1" with counter 3 becomes "My list #3".
     */
    public static String buildSourceName(Context context, String name, String type, int counter) {
        StringBuilder sb = new StringBuilder();

        switch (type) {
            case "E": { //ручной локальный
                sb.append(context.getResources().getString(R.string.source_epg_manual));
                break;
            }
            case "EO": { //облачный
                sb.append(context.getResources().getString(R.string.source_epg_cloud));
                break;
            }
            case "EDVB": { //DVB
                sb.append(context.getResources().getString(R.string.epg_dvb));
                break;
            }
            case "P": { //ручной локальный
                sb.append(context.getResources().getString(R.string.source_channels_manual));
                break;
            }
            case "PO": { //облачный
                sb.append(context.getResources().getString(R.string.source_channels_cloud));
                break;
            }
            case "PB": {
                sb.append(context.getResources().getString(R.string.source_channels_build));
                break;
            }
            case "EOP": { //включенный вместе с плейлистом облачным
                sb.append(context.getResources().getString(R.string.setting_sources_epg_from_cloud_playlist));
                break;
            }
            case "EP": { //включенный вместе с плейлистом обычным
                sb.append(context.getResources().getString(R.string.setting_sources_epg_from_manual_playlist));
                break;
            }
            case "AO": { //облачный
                sb.append(context.getResources().getString(R.string.source_app_cloud));
                break;
            }
            case "AU": { //ручной
                sb.append(context.getResources().getString(R.string.source_app_manual));
                break;
            }
            case "FO": { //облачный
                sb.append(context.getResources().getString(R.string.source_movies_cloud));
                break;
            }
            case "F": { //ручной
                sb.append(context.getResources().getString(R.string.source_movies_manual));
                break;
            }
            case "DO": { //облачный
                sb.append(context.getResources().getString(R.string.source_pages_cloud));
                break;
            }
            case "D": { //ручной
                sb.append(context.getResources().getString(R.string.source_pages_manual));
                break;
            }
            default: {
                sb.append(name.isEmpty() ? "Source" : name.replaceAll("\\s#\\d\\b", ""));
            }
        }
        sb.append(" #");
        sb.append(counter);

        return sb.toString();
    }

    /**
     * Adds a fixed per-type shift to the given offset, with null read as 0. "E" with offset 50
     * gives 1050, "EO" with offset 100 gives -677, and "EOP" with a null offset gives -5000.
     * intValue keeps only the low 32 bits of the long, so offsets outside the int range wrap
     * before the shift is added.
     */
    public static int adjustEpgTime(String type, Long timeOffset) {

        int correction = 0;
        int originalCorrection = (timeOffset == null) ? 0 : timeOffset.intValue();

        // shifts the value by a fixed amount depending on the source type
        switch (type) {
            case "E": { //эпг ручной
                correction = originalCorrection + 1000;
                break;
            }
            case "EB": {
                correction = originalCorrection - 888;
                break;
            }
            case "EO": { //эпг облачный
                correction = originalCorrection - 777;
                break;
            }
            case "P": { //ручной плейлист
                correction = originalCorrection + 1000;
                break;
            }
            case "PB": { //сборка из плейлистов
                correction = originalCorrection - 888;
                break;
            }
            case "PO": { //облачный
                correction = originalCorrection - 777;
                break;
            }
            case "EP": { //включенный вместе с плейлистом обычным
                correction = originalCorrection + 100;
                break;
            }
            case "EOP": { //включенный вместе с плейлистом облачным
                correction = originalCorrection - 5000;
                break;
            }
            case "EBP": {
                correction = originalCorrection - 6000;
                break;
            }
            // DVB ignores the incoming offset entirely and always yields the fixed value
            // -Integer.MAX_VALUE.
            case "EDVB": { //DVB
                correction = -Integer.MAX_VALUE;
                break;
            }
            // Any type not listed, including "EDVB" spelled differently or the app, movie and page
            // types, returns the offset unchanged.
            default: {
                correction = originalCorrection;
            }
        }
        return correction;
    }

}

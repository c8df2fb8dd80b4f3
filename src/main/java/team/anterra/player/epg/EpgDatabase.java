/*
 * Keeps the EPG SQLite store: it creates and upgrades five tables (sources, channel mappings,
 * channels, programs and their per-language text rows), builds ContentValues rows for inserts, and
 * runs the bulk maintenance SQL. Channel and program rows point at multidata rows through a shared
 * id_multidata, and delete triggers remove those text rows along with their owner. Crosschannels
 * rows with field type 'I' or 'N' are expanded into '*' rows by the rebuild methods, and
 * purgeOldPrograms keeps only programs matched by a '*' row, so a rebuild has to run before a
 * purge. Several methods also update the separate SourceDatabase by url, outside the EPG
 * transaction. One helper instance and the multidata id counter are shared across the process.
 */
package team.anterra.player.epg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Map;

import team.anterra.player.BaseContentProvider;
import team.anterra.player.AppPreferences;
import team.anterra.player.SourceDatabase;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.util.UrlUtils;


/**
 * Open helper for the "epg.db" file that also holds static helpers. The helpers reach the database
 * either directly through getInstance or through EPGContentProvider URIs. It implements
 * BaseColumns so that _ID names the autoincrement key of every table.
 */
public class EpgDatabase extends SQLiteOpenHelper implements BaseColumns {
    /**
     * Table names. Some methods below also hardcode these names in literal SQL, so renaming a
     * value here means updating those strings too.
     */
    public static final String EPGSOURCES = "epgsources";
    public static final String CROSSCHANNELS = "crosschannels";
    public static final String CHANNELS = "channels";
    public static final String PROGRAMS = "programs";
    public static final String MULTIDATA = "multidata";

    /**
     * Names of the BEFORE DELETE triggers that remove multidata rows together with their channel
     * or program row.
     */
    public static final String TRIGGER_TABLE_CHANNELS = "delete_channels";
    public static final String TRIGGER_TABLE_PROGRAMS = "delete_programs";

    //epgsource
    public static final String epgsource_id_epsource = "id_epgsource";
    /**
     * Column names of epgsources, in the order they are declared. Each one must also appear in the
     * createTables format argument list and, for existing databases, in an onUpgrade ALTER.
     */
    public static final String epgsource_id_list = "id_list";
    public static final String epgsource_id_visual = "id_visual";
    public static final String epgsource_type = "type";
    public static final String epgsource_catchup_host = "catchup_host";
    public static final String epgsource_catchup_type = "catchup_type";
    public static final String epgsource_catchup_template = "catchup_template";
    public static final String epgsource_catchup_time = "catchup_time";
    public static final String epgsource_mode_tvgid = "mode_tvgid";
    public static final String epgsource_priority = "priority";
    public static final String epgsource_visible = "visible";
    public static final String epgsource_enable = "enable";
    public static final String epgsource_name = "name";
    public static final String epgsource_url = "url";
    public static final String epgsource_login = "login";
    public static final String epgsource_password = "password";
    public static final String epgsource_typeapi = "typeapi";
    public static final String epgsource_logo = "logo";
    public static final String epgsource_refreshdescription = "refreshDescription";
    public static final String epgsource_badge = "badge";
    /**
     * The stored spelling "last_modifed" is also written literally in the UPDATE statements of
     * clearEpgSources and markSourceForReparse, which do not use this constant.
     */
    public static final String epgsource_last_modified = "last_modifed";
    /**
     * The literal "isuse" is also used directly in the removeUnusedSources SQL.
     */
    public static final String getEpgsource_isuse = "isuse";
    public static final String epgsource_isuse_logo = "isuse_logo";
    public static final String epgsource_mode_catchup = "source_catchup_enable";
    public static final String epgsource_catchup_enable = "catchup_enable";
    public static final String epgsource_internalSources = "internal_sources";
    public static final String epgsource_useragent_items = "useragent_items";
    public static final String epgsource_useragent_items_fromsource = "useragent_items_fromsource";
    public static final String epgsource_content_lastmodified = "content_lastmodified";
    public static final String epgsource_content_length = "content_length";
    /**
     * Defaults to 1 when the table is created and when the column is added by onUpgrade. The
     * reparse methods set it back to 1.
     */
    public static final String epgsource_needParse = "need_parse";


    //crosschannels
    public static final String crosschannels_id_epgsource = "id_epgsource";
    /**
     * Channel mapping rows. field_type tells the rules apart: the rebuild methods read 'I' rows
     * (value copied as is) and 'N' rows (value matched against channel names), and write the
     * derived '*' rows.
     */
    public static final String crosschannels_uid_channel = "uid_channel";
    public static final String crosschannels_field_type = "field_type";
    public static final String crosschannels_value = "value";
    public static final String crosschannels_archive_time = "archive_time";

    //channels
    public static final String channels_id_epgsource = "id_epgsource";
    /**
     * id_epgchannel is TEXT, and programs.id_epgchannel and crosschannels.value are compared
     * against it as text.
     */
    public static final String channels_id_epgchannel = "id_epgchannel";
    public static final String channels_id_multidata = "id_multidata";
    public static final String channels_icon = "icon";

    //programs
    public static final String programs_id_epgsource = "id_epgsource";
    public static final String programs_id_epgchannel = "id_epgchannel";
    public static final String programs_id_multidata = "id_multidata";
    public static final String programs_time_start = "time_start";
    public static final String programs_time_end = "time_end";

    //localizations
    public static final String multidata_id_multidata = "id_multidata";
    /**
     * One multidata row holds one value in one language for one field type. Many rows share an
     * id_multidata, which is owned by a single channel or program row.
     */
    public static final String multidata_field_type = "field_type";
    public static final String multidata_language = "language";
    public static final String multidata_value = "value";

    /**
     * Lazily created singleton returned by getInstance and guarded by the class lock.
     */
    private static EpgDatabase instance;
    /**
     * Last multidata id handed out by nextId. It stays null until the first call seeds it from the
     * table's maximum.
     */
    private static Long nextId = null;


    /**
     * Index names. createTables creates them with plain CREATE INDEX, so each name must be unique
     * in the database.
     */
    public static final java.lang.String INDEX_EPGSOURCES1 = "idx_epgsources_id_epgsource";
    public static final java.lang.String INDEX_CROSSCHANNELS1 = "idx_crosschannels_uidchannel";
    public static final java.lang.String INDEX_CROSSCHANNELS2 = "idx_crosschannels_idepgsource";
    public static final java.lang.String INDEX_CROSSCHANNELS3 = "idx_crosschannels_fieldtype";
    public static final java.lang.String INDEX_CROSSCHANNELS4 = "idx_crosschannels_value";
    public static final java.lang.String INDEX_CHANNELS2 = "idx_channels_idepgsource";
    public static final java.lang.String INDEX_CHANNELS3 = "idx_channels_idepgchanels";
    public static final java.lang.String INDEX_CHANNELS4 = "idx_channels_idmultidata";
    public static final java.lang.String INDEX_PROGRAMS1 = "idx_programs_id_epgsource";
    public static final java.lang.String INDEX_PROGRAMS2 = "idx_programs_id_epgchannel";
    public static final java.lang.String INDEX_PROGRAMS3 = "idx_programs_id_multidata";
    public static final java.lang.String INDEX_PROGRAMS4 = "idx_programs_time_start";
    public static final java.lang.String INDEX_PROGRAMS5 = "idx_programs_time_end";
    public static final java.lang.String INDEX_PROGRAMS_OPT1 = "idx_programs_opt1";
    public static final java.lang.String INDEX_MULTIDATA1 = "idx_multidata_id";
    public static final java.lang.String INDEX_MULTIDATA2 = "idx_multidata_fieldtype";
    public static final java.lang.String INDEX_MULTIDATA3 = "idx_multidata_value";


    /**
     * Database file "epg.db" at schema version 4. Raising the number makes the helper call
     * onUpgrade on existing installs the next time the database is opened.
     */
    public EpgDatabase(Context context) {
        super(context, "epg.db", null, 4);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.execSQL("PRAGMA temp_store = MEMORY;");
        db.execSQL("PRAGMA foreign_keys=ON;");
        db.execSQL("PRAGMA cache_size = 100000;");
    }

    /**
     * Runs only for a new file that has no tables yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Builds all five tables with their indexes and triggers. The tables use IF NOT EXISTS, but
     * the CREATE INDEX and CREATE TRIGGER statements do not, so this expects a database without
     * them. On a second run the first index statement throws, and only the first CREATE TABLE goes
     * through executeSafely.
     */
    public void createTables(SQLiteDatabase db) {


        // Each %s is filled by the argument at the same position in the format call below: 31
        // columns after _id, split into groups of 4, 4, 5, 5, 5, 5 and 3. Adding a column means
        // inserting the placeholder and the argument at the same position, or every later column
        // gets the wrong type and default.
        String SQL_DB_5_TABLE_EPGSOURCES =
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT DEFAULT ''," +

                        "%s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s TEXT DEFAULT ''," +

                        "%s TEXT DEFAULT ''," +
                        "%s TEXT DEFAULT ''," +
                        "%s TEXT DEFAULT ''," +
                        "%s TEXT DEFAULT ''," +
                        "%s INTEGER DEFAULT 0," +

                        "%s TEXT DEFAULT ''," +
                        "%s TEXT DEFAULT ''," +
                        "%s INTEGER DEFAULT 0," +
                        "%s INTEGER DEFAULT 1," +
                        "%s INTEGER DEFAULT 1," +

                        "%s INTEGER DEFAULT 1," +
                        "%s INTEGER DEFAULT 1," +
                        "%s TEXT DEFAULT ''," +
                        "%s TEXT DEFAULT ''," +
                        "%s TEXT DEFAULT ''," +

                        "%s INTEGER DEFAULT 0," +
                        "%s TEXT DEFAULT ''," +
                        "%s INTEGER DEFAULT 0," +
                        "%s TEXT DEFAULT ''," +
                        "%s TEXT DEFAULT ''," +

                        "%s INTEGER DEFAULT 0," +
                        "%s INTEGER DEFAULT 0," +
                        "%s INTEGER DEFAULT 1)";
        // EPGSOURCES fills the table-name placeholder. The remaining arguments follow the
        // placeholder order exactly, for example the fourth is type (TEXT) and the thirteenth is
        // refreshDescription (INTEGER).
        String SQL_DB_CREATE = String.format(SQL_DB_5_TABLE_EPGSOURCES, EPGSOURCES,
                epgsource_id_epsource,
                epgsource_id_list,
                epgsource_id_visual,
                epgsource_type,

                epgsource_priority,
                epgsource_visible,
                epgsource_enable,
                epgsource_name,

                epgsource_url,
                epgsource_login,
                epgsource_password,
                epgsource_typeapi,
                epgsource_refreshdescription,

                epgsource_logo,
                epgsource_badge,
                epgsource_last_modified,
                getEpgsource_isuse,
                epgsource_isuse_logo,


                epgsource_mode_catchup,
                epgsource_catchup_enable,
                epgsource_catchup_host,
                epgsource_catchup_type,
                epgsource_catchup_template,

                epgsource_catchup_time,
                epgsource_mode_tvgid,
                epgsource_internalSources,
                epgsource_useragent_items,
                epgsource_useragent_items_fromsource,

                epgsource_content_lastmodified,
                epgsource_content_length,
                epgsource_needParse

        );
        // This CREATE TABLE is the only statement here that runs through executeSafely. A failure
        // is only printed, and then the CREATE INDEX on the next line throws for a missing table.
        executeSafely(db, SQL_DB_CREATE);
        db.execSQL("CREATE INDEX " + INDEX_EPGSOURCES1 + " ON " + EPGSOURCES + "(" + epgsource_id_epsource + ")");


        // Columns in order: uid_channel and id_epgsource INTEGER, field_type and value TEXT,
        // archive_time INTEGER.
        String SQL_DB_7_TABLE_CROSSCHANNELS = "CREATE TABLE IF NOT EXISTS %s (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "%s INTEGER DEFAULT 0," +
                "%s INTEGER DEFAULT 0," +
                "%s TEXT DEFAULT ''," +
                "%s TEXT DEFAULT ''," +
                "%s INTEGER DEFAULT 0)";

        SQL_DB_CREATE = String.format(SQL_DB_7_TABLE_CROSSCHANNELS, CROSSCHANNELS,
                crosschannels_uid_channel,
                crosschannels_id_epgsource,
                crosschannels_field_type,
                crosschannels_value,
                crosschannels_archive_time
        );
        db.execSQL(SQL_DB_CREATE);
        db.execSQL("CREATE INDEX " + INDEX_CROSSCHANNELS1 + " ON " + CROSSCHANNELS + "(" + crosschannels_uid_channel + ")");
        db.execSQL("CREATE INDEX " + INDEX_CROSSCHANNELS2 + " ON " + CROSSCHANNELS + "(" + crosschannels_id_epgsource + ")");
        db.execSQL("CREATE INDEX " + INDEX_CROSSCHANNELS3 + " ON " + CROSSCHANNELS + "(" + crosschannels_field_type + ")");
        db.execSQL("CREATE INDEX " + INDEX_CROSSCHANNELS4 + " ON " + CROSSCHANNELS + "(" + crosschannels_value + ")");

        // Columns in order: id_epgsource INTEGER, id_epgchannel TEXT, id_multidata INTEGER, icon
        // TEXT.
        String SQL_DB_4_TABLE_CHANNELS =
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0," +
                        "%s TEXT DEFAULT ''," +
                        "%s INTEGER DEFAULT 0," +
                        "%s TEXT DEFAULT '')";

        SQL_DB_CREATE = String.format(SQL_DB_4_TABLE_CHANNELS, CHANNELS,
                channels_id_epgsource,
                channels_id_epgchannel,
                channels_id_multidata,
                channels_icon
        );
        db.execSQL(SQL_DB_CREATE);
        db.execSQL("CREATE INDEX " + INDEX_CHANNELS2 + " ON " + CHANNELS + "(" + channels_id_epgsource + ")");
        db.execSQL("CREATE INDEX " + INDEX_CHANNELS3 + " ON " + CHANNELS + "(" + channels_id_epgchannel + ")");
        db.execSQL("CREATE INDEX " + INDEX_CHANNELS4 + " ON " + CHANNELS + "(" + channels_id_multidata + ")");
        // Before each channel row is deleted, every multidata row carrying its id_multidata is
        // deleted. Any DELETE on channels therefore also removes that channel's text rows.
        db.execSQL("CREATE TRIGGER " + TRIGGER_TABLE_CHANNELS + " BEFORE DELETE ON " + CHANNELS + " FOR EACH ROW BEGIN DELETE FROM " + MULTIDATA + " WHERE " + multidata_id_multidata + "=OLD." + channels_id_multidata + "; END");


        // Columns in order: id_epgsource INTEGER, id_epgchannel TEXT, then id_multidata,
        // time_start and time_end INTEGER.
        String SQL_DB_5_TABLE_PROGRAMS =
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0," +
                        "%s TEXT DEFAULT ''," +
                        "%s INTEGER DEFAULT 0," +
                        "%s INTEGER DEFAULT 0," +
                        "%s INTEGER DEFAULT 0)";
        SQL_DB_CREATE = String.format(SQL_DB_5_TABLE_PROGRAMS, PROGRAMS,
                programs_id_epgsource,
                programs_id_epgchannel,
                programs_id_multidata,
                programs_time_start,
                programs_time_end
        );
        db.execSQL(SQL_DB_CREATE);
        db.execSQL("CREATE INDEX " + INDEX_PROGRAMS1 + " ON " + PROGRAMS + "(" + programs_id_epgsource + ")");
        db.execSQL("CREATE INDEX " + INDEX_PROGRAMS2 + " ON " + PROGRAMS + "(" + programs_id_epgchannel + ")");
        db.execSQL("CREATE INDEX " + INDEX_PROGRAMS3 + " ON " + PROGRAMS + "(" + programs_id_multidata + ")");
        db.execSQL("CREATE INDEX " + INDEX_PROGRAMS4 + " ON " + PROGRAMS + "(" + programs_time_start + ")");
        db.execSQL("CREATE INDEX " + INDEX_PROGRAMS5 + " ON " + PROGRAMS + "(" + programs_time_end + ")");
        // Composite index on source, channel and time_end. It matches the purgeOldPrograms join,
        // which matches programs by source and channel and filters them by time_end.
        db.execSQL("CREATE INDEX " + INDEX_PROGRAMS_OPT1 + " on " + PROGRAMS + " (" + programs_id_epgsource + " ASC, " +
                programs_id_epgchannel + " ASC, " +
                programs_time_end + " ASC)");
        // Same cascade as the channel trigger. Deleting a program removes every multidata row with
        // its id_multidata, which is the id buildProgramMultiDataValues gives to all of that
        // program's fields.
        db.execSQL("CREATE TRIGGER " + TRIGGER_TABLE_PROGRAMS + " BEFORE DELETE ON " + PROGRAMS + " FOR EACH ROW BEGIN DELETE FROM " + MULTIDATA + " WHERE " + multidata_id_multidata + "=OLD." + programs_id_multidata + "; END");

        // Columns in order: id_multidata INTEGER, field_type INTEGER, language and value TEXT.
        // field_type is compared with the number 1 in the rebuild queries.
        String SQL_DB_4_TABLE_MULTIDATA =
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0," +
                        "%s INTEGER DEFAULT 0," +
                        "%s TEXT DEFAULT ''," +
                        "%s TEXT DEFAULT '')";
        SQL_DB_CREATE = String.format(SQL_DB_4_TABLE_MULTIDATA, MULTIDATA,
                multidata_id_multidata,
                multidata_field_type,
                multidata_language,
                multidata_value
        );
        db.execSQL(SQL_DB_CREATE);
        db.execSQL("CREATE INDEX " + INDEX_MULTIDATA1 + " ON " + MULTIDATA + " (" + multidata_id_multidata + ")");
        db.execSQL("CREATE INDEX " + INDEX_MULTIDATA2 + " ON " + MULTIDATA + " (" + multidata_field_type + ")");
        db.execSQL("CREATE INDEX " + INDEX_MULTIDATA3 + " ON " + MULTIDATA + " (" + multidata_value + ")");
    }

    /**
     * Ignores oldVersion and newVersion and tries to add every column that later schemas added. On
     * a table that already has a column, that ALTER throws and executeSafely swallows it, so the
     * same run works from any older version. For example, a table that already has id_list logs
     * one failure and then goes on to add id_visual.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_id_list + " INTEGER DEFAULT 0");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_id_visual + " INTEGER DEFAULT 0");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_mode_catchup + " INTEGER DEFAULT 1");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_catchup_enable + " INTEGER DEFAULT 0");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_catchup_host + " TEXT DEFAULT ''");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_catchup_type + " TEXT DEFAULT ''");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_catchup_template + " TEXT DEFAULT ''");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_catchup_time + " INTEGER DEFAULT 0");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_mode_tvgid + " TEXT DEFAULT ''");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_internalSources + " INTEGER DEFAULT 0");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_useragent_items + " TEXT DEFAULT ''");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_useragent_items_fromsource + " TEXT DEFAULT ''");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_content_lastmodified + " INTEGER DEFAULT 0");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_content_length + " INTEGER DEFAULT 0");
        executeSafely(db, "ALTER TABLE " + EPGSOURCES + " ADD COLUMN " + epgsource_needParse + " INTEGER DEFAULT 1");

    }


    /**
     * Runs one statement. Any exception is printed and discarded, so the caller continues and
     * cannot tell whether the statement took effect.
     */
    public void executeSafely(SQLiteDatabase db, String query) {
        try {
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One channels row. The multidata id must match the one given to
     * buildListMultiKeyValuesForChannel, so that the channel delete trigger finds the name rows.
     */
    public static ContentValues buildChannelMultiDataValues(ChannelBuilder channel) {
        ContentValues cv = new ContentValues();
        cv.put(EpgDatabase.channels_id_epgsource, channel.getSourceId());
        cv.put(EpgDatabase.channels_id_epgchannel, channel.getChannelId());
        cv.put(EpgDatabase.channels_id_multidata, channel.getMultidataId());
        cv.put(EpgDatabase.channels_icon, channel.getIcon());
        return cv;
    }

    /**
     * Maps the program's getters onto programs columns: getProgramId into id_epgsource,
     * getEpisodeId into id_multidata, getChannelName into id_epgchannel, and the two times as
     * given. getEpisodeId is also the id that buildProgramMultiDataValues writes into every text
     * row.
     */
    public static ContentValues toProgramValues(EpgProgram progediff) {
        ContentValues cv = new ContentValues();
        cv.put(EpgDatabase.programs_id_epgsource, progediff.getProgramId());
        cv.put(EpgDatabase.programs_id_multidata, progediff.getEpisodeId());
        cv.put(EpgDatabase.programs_id_epgchannel, progediff.getChannelName());
        cv.put(EpgDatabase.programs_time_start, progediff.getStartTime());
        cv.put(EpgDatabase.programs_time_end, progediff.getEndTime());
        return cv;
    }

    /**
     * One crosschannels row built from the arguments as given. field_type decides how the rebuild
     * methods treat the row.
     */
    public static ContentValues toCrossChannelValues(Long id_epgsource, Long uid_channel, String field_type, String value, Long archive_time) {
        ContentValues cv = new ContentValues();
        cv.put(EpgDatabase.crosschannels_id_epgsource, id_epgsource);
        cv.put(EpgDatabase.crosschannels_uid_channel, uid_channel);
        cv.put(EpgDatabase.crosschannels_field_type, field_type);
        cv.put(EpgDatabase.crosschannels_value, value);
        cv.put(EpgDatabase.crosschannels_archive_time, archive_time);
        return cv;
    }

    //for channels
    public static ArrayList<ContentValues> buildListMultiKeyValuesForChannel(ChannelBuilder channel) {
        ArrayList<ContentValues> cv_values=new ArrayList<>();
        ArrayList<ContentValues> valuesFromListValue = buildMultiKeyValues(channel.getMultidataId(), channel.getNames());
        cv_values.addAll(valuesFromListValue);

        return cv_values;
    }

    /**
     * Emits one multidata row per language entry whose value is neither null nor empty, all tagged
     * with mTypeField. For example, en→"News" and de→"" yield a single row with language en and
     * value News. An empty map yields an empty list.
     */
    public static ArrayList<ContentValues> buildMultiKeyValues(long id_multidata, MultiKeyValue mulkey) {
        ArrayList<ContentValues> cv_values = new ArrayList<ContentValues>();
        ContentValues cv;
        String language;
        String value;

        for (Map.Entry<String, String> entry : mulkey.mValues.entrySet()) {
            language = entry.getKey();
            value = entry.getValue();
            if (value != null && !TextUtils.isEmpty(value)) {
                cv = new ContentValues();
                cv.put(multidata_field_type, mulkey.mTypeField);
                cv.put(multidata_id_multidata, id_multidata);
                cv.put(multidata_language, language);
                cv.put(multidata_value, value);
                cv_values.add(cv);
            }
        }
        return cv_values;
    }

    /**
     * Unlike the other builders, this one does not filter. Every pair becomes a row, even when its
     * value is null or empty.
     */
    public static ArrayList<ContentValues> buildLocalizedValues(long idFromMultidata, LocalizedTexts localizedArray) {
        ArrayList<ContentValues> cv_values = new ArrayList<>();
        for (Pair<String, String> entry : localizedArray.items) {
            String language = entry.first;
            String value = entry.second;
            ContentValues cv = new ContentValues();
            cv.put(multidata_field_type, localizedArray.fieldType);
            cv.put(multidata_id_multidata, idFromMultidata);
            cv.put(multidata_language, language);
            cv.put(multidata_value, value);
            cv_values.add(cv);
        }
        return cv_values;
    }

    /**
     * Emits one row per non-empty value in each language's list and skips null lists. For example,
     * en→["Drama", "", "Comedy"] gives two rows with the same field type, id and language.
     */
    public static ArrayList<ContentValues> buildListMultiKeyValues(long idFromMultidata, ListMultiKeyValue multiKeyArray) {
        ArrayList<ContentValues> cv_values = new ArrayList<ContentValues>();
        ContentValues cv;
        String language;
        for (Map.Entry<String, ListMultiKeyValue.ValueList> entry : multiKeyArray.mValues.entrySet()) {
            language = entry.getKey();
            ListMultiKeyValue.ValueList values = entry.getValue();
            if (values != null) {
                for (String value : values) {
                    if (value != null && !TextUtils.isEmpty(value)) {
                        cv = new ContentValues();
                        cv.put(multidata_field_type, multiKeyArray.mTypeField);
                        cv.put(multidata_id_multidata, idFromMultidata);
                        cv.put(multidata_language, language);
                        cv.put(multidata_value, value);
                        cv_values.add(cv);
                    }
                }
            }
        }
        return cv_values;
    }

    /**
     * Collects the text rows of every program field into one list. Scalar fields go through
     * buildMultiKeyValues and list fields through buildListMultiKeyValues. The result can be empty
     * when every field is empty.
     */
    public static ArrayList<ContentValues> buildProgramMultiDataValues(EpgProgram pf) {
        ArrayList<ContentValues> cv_values = new ArrayList<>();

        // Every field passed below must be non-null, since the builders read their values
        // directly. All rows share one id_multidata and are told apart by field type and language.
        Long newid = pf.getEpisodeId();
        cv_values.addAll(buildMultiKeyValues(newid, pf.getTitle()));
        cv_values.addAll(buildMultiKeyValues(newid, pf.getSubtitle()));
        cv_values.addAll(buildMultiKeyValues(newid, pf.season));
        cv_values.addAll(buildMultiKeyValues(newid, pf.episode));
        cv_values.addAll(buildMultiKeyValues(newid, pf.seriesTitle));
        cv_values.addAll(buildMultiKeyValues(newid, pf.country));

        cv_values.addAll(buildMultiKeyValues(newid, pf.studio));
        cv_values.addAll(buildMultiKeyValues(newid, pf.voiceover));
        cv_values.addAll(buildMultiKeyValues(newid, pf.dubbing));
        cv_values.addAll(buildMultiKeyValues(newid, pf.notes));
        cv_values.addAll(buildMultiKeyValues(newid, pf.liveBadge));
        cv_values.addAll(buildMultiKeyValues(newid, pf.kinopoiskUrl));
        cv_values.addAll(buildMultiKeyValues(newid, pf.newBadge));
        cv_values.addAll(buildMultiKeyValues(newid, pf.imdbUrl));

        cv_values.addAll(buildMultiKeyValues(newid, pf.ageRestriction));
        cv_values.addAll(buildMultiKeyValues(newid, pf.synopsis));
        cv_values.addAll(buildMultiKeyValues(newid, pf.kinopoiskRating));
        cv_values.addAll(buildMultiKeyValues(newid, pf.imdbRating));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.awards));
        cv_values.addAll(buildMultiKeyValues(newid, pf.director));
        cv_values.addAll(buildMultiKeyValues(newid, pf.posterUrl));
        cv_values.addAll(buildMultiKeyValues(newid, pf.writer));

        cv_values.addAll(buildMultiKeyValues(newid, pf.qualityTag));
        cv_values.addAll(buildMultiKeyValues(newid, pf.starRating));
        cv_values.addAll(buildMultiKeyValues(newid, pf.originalName));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.genres));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.producers));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.ageLabels));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.tags));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.mainImages));

        cv_values.addAll(buildListMultiKeyValues(newid, pf.cast));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.extras));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.photos));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.quotes));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.videos));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.stills));
        cv_values.addAll(buildListMultiKeyValues(newid, pf.links));
        cv_values.addAll(buildMultiKeyValues(newid, pf.duration));

        cv_values.addAll(buildMultiKeyValues(newid, pf.year));
        cv_values.addAll(buildMultiKeyValues(newid, pf.subgenre));

        return cv_values;
    }


    /**
     * Reports whether the url is already registered as an EPG source or as a general source. A
     * real url is also checked in its www-toggled form. Both providers are always queried, and the
     * result is true if either has a matching row.
     */
    public static boolean existsInDatabase(Context context, String url) {
        boolean exists;
        String WHERE = EpgDatabase.epgsource_url + "=?";
        String[] whereArgs = new String[]{url};
        if (UrlUtils.isUrl(url)) {
            if (url.contains("//www.")) {
                url = url.replace("//www.", "//");
            } else {
                url = url.replace("//", "//www.");
            }
            WHERE += (" or " + EpgDatabase.epgsource_url + "=?");
            whereArgs = new String[]{whereArgs[0], url};
        }
        try (Cursor cursor = context.getContentResolver().query(EPGContentProvider.URI_EPG_SOURCES, null, WHERE, whereArgs, null)) {
            exists = cursor.moveToFirst();
        }
        try (Cursor cursor = context.getContentResolver().query(BaseContentProvider.SOURCES_URI, null, WHERE, whereArgs, null)) {
            if (cursor.moveToFirst()) {  exists=true;  }
        }
        return exists;
    }


    /**
     * Deletes through the content provider, so the provider decides on notifications.
     * rebuildCrossChannels calls this with "*" to clear the derived rows.
     */
    public static void deleteCrossChannelsByFieldType(Context context, String type) {
        ContentResolver cr = context.getContentResolver();
        String WHERE = EpgDatabase.crosschannels_field_type + "=?";
        cr.delete(EPGContentProvider.URI_CROSS_CHANNELS, WHERE, new String[]{type});
    }
    /**
     * The type is bound as an argument, but id_source is concatenated into the WHERE text.
     */
    public static void deleteCrossChannelsByFieldAndSource(Context context, String type, Long id_source) {
        ContentResolver cr = context.getContentResolver();
        String WHERE = EpgDatabase.crosschannels_field_type + "=? AND "+
                EpgDatabase.crosschannels_id_epgsource+"="+id_source;
        cr.delete(EPGContentProvider.URI_CROSS_CHANNELS, WHERE, new String[]{type});
    }

    /**
     * Ends any open transaction without marking it successful, which rolls it back. It then turns
     * off write-ahead logging and closes the helper. getWritableDatabase opens the database first
     * if it is closed. Any exception is printed, and the remaining steps are skipped.
     */
    public static void closeDatabase(Context context) {
        SQLiteDatabase db = EpgDatabase.getInstance(context).getWritableDatabase();
        try {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.disableWriteAheadLogging();
            EpgDatabase.getInstance(context).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // the DVB source is stored under id_epgsource Integer.MAX_VALUE
    public static String formatSourcePrefix(boolean showsourcenamechan, Long id_epgsource, int i) {
        String sourceprefix = "";
        if (showsourcenamechan) {
            if (id_epgsource == 2147483647) {
                sourceprefix = "[DVB] ";
            } else {
                sourceprefix = "[" + i + "] ";
            }
        }
        return sourceprefix;
    }


    /**
     * Looks for an epgsources row whose id_epgsource is the DVB id, Integer.MAX_VALUE, passed as a
     * string argument.
     */
    public static boolean hasDvbSource(Context context) {
        boolean exists;
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT " + BaseColumns._ID + " FROM " + EPGSOURCES + " WHERE " + epgsource_id_epsource + "=?", new String[]{String.valueOf(Integer.MAX_VALUE)})) {
            exists = cursor.moveToFirst();
        }
        return exists;
    }


    /**
     * Turns on write-ahead logging only if it is off. A failure is printed and ignored.
     */
    public static void enableWal(Context context) {
        SQLiteDatabase db =  getInstance(context).getWritableDatabase();
        try {
            if (!db.isWriteAheadLoggingEnabled()) {
                db.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the application context so that the singleton does not hold on to the caller's context.
     * It is static synchronized, so it shares the class lock with nextId.
     */
    public static synchronized EpgDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EpgDatabase(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * The first call seeds the counter from the first column of the max-id query. Each call then
     * adds one and returns the result: with a current maximum of 41, the calls return 42, 43 and
     * so on. Ids are only reserved in memory, and the class lock keeps concurrent callers from
     * getting the same value.
     */
    public static synchronized Long nextId(Context cont) {
        if (nextId == null) {
            Cursor cur = cont.getContentResolver().query(EPGContentProvider.URI_MULTIDATA_MAX_ID, null, null, null, null);
            if (cur.moveToFirst()) {
                nextId = cur.getLong(0);
            }
            cur.close();
        }
        nextId++;
        return nextId;
    }

    /**
     * Restarts the checker work and then asks it to run at once, in that order.
     */
    public static void startEpgChecker(Context context) {

        EpgCheckerWork.restart();
        EpgCheckerWork.scheduleNow();
    }


    /**
     * Returns the stored content_length of the first source row with this exact url, or 0 if there
     * is none.
     */
    public static long getContentLength(Context context, String url) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        long content_length = 0;
        try (Cursor cursor = db.rawQuery("SELECT " + EpgDatabase.epgsource_content_length + " FROM " + EPGSOURCES + " WHERE " + EpgDatabase.epgsource_url + "=?",
                new String[]{url})) {
            if (cursor.moveToFirst()) {
                content_length = cursor.getLong(0);
            }
        }
        return content_length;
    }

    /**
     * Writes the length into epgsources and then into SourceDatabase's sources table. The two
     * updates are separate and each has its own catch, so one can succeed when the other fails.
     * The length is concatenated into the SQL, and the url is bound.
     */
    public static void setContentLength(Context context, String url, long contentLength) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        try {
            db.execSQL("UPDATE " + EPGSOURCES + " SET " + epgsource_content_length + "=" + contentLength + " WHERE " + epgsource_url + "=?",
                    new String[]{String.valueOf(url)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        SQLiteDatabase base = SourceDatabase.getInstance(context).getWritableDatabase();
        try {
            base.execSQL("UPDATE sources SET content_length=" + contentLength + " WHERE url=?", new String[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty url does nothing. Otherwise the url's epgsources row is removed, and then its
     * sources and download_checker rows in SourceDatabase. Channels and programs that carry the
     * source id stay until removeUnusedSources deletes the rows whose id_epgsource has no
     * epgsources row.
     */
    public static void deleteSourceByUrl(Context context, String url) {
        if (!url.isEmpty()) {
            try {
                EpgDatabase.getInstance(context).getWritableDatabase().delete(EpgDatabase.EPGSOURCES, EpgDatabase.epgsource_url + "=?", new String[]{url});
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                SQLiteDatabase base = SourceDatabase.getInstance(context).getWritableDatabase();
                base.delete("sources", "url=?", new String[]{url});
                base.delete("download_checker", "url=?", new String[]{url});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // deletes every source that belongs to the list stored under the given url
    public static void deleteSourcesOfList(Context context, String listUrl) {
        // The subquery finds the id_source of the list row with this url, and the outer query
        // picks every source whose id_list points to it. Each child url is then removed with
        // deleteSourceByUrl. The list's own row is not deleted here.
        if (!listUrl.isEmpty()) {
            SQLiteDatabase base = SourceDatabase.getInstance(context).getWritableDatabase();
            try {
                Cursor cursor = base.rawQuery("SELECT url FROM sources WHERE id_list IN (SELECT id_source FROM sources WHERE url=?)",
                        new String[]{listUrl});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    deleteSourceByUrl(context, cursor.getString(0));
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // removes data of unused or disabled sources and rows left without a source
    public static void removeUnusedSources(Context context) {
        // Runs everything in one transaction. Any exception skips setTransactionSuccessful, so
        // endTransaction rolls the whole cleanup back.
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            // The multidata rows are deleted first, because their ids are found through the
            // programs and channels rows that the later statements remove.
            db.execSQL("DELETE FROM multidata WHERE id_multidata in (SELECT id_multidata FROM programs WHERE id_epgsource in (SELECT id_epgsource FROM epgsources WHERE isuse=0 OR enable=0))");
            db.execSQL("DELETE FROM multidata WHERE id_multidata in (SELECT id_multidata FROM channels WHERE id_epgsource in (SELECT id_epgsource FROM epgsources WHERE isuse=0 OR enable=0))");
            db.execSQL("DELETE FROM channels WHERE id_epgsource in (SELECT id_epgsource FROM epgsources WHERE isuse=0 OR enable=0)");
            db.execSQL("DELETE FROM crosschannels WHERE id_epgsource in (SELECT id_epgsource FROM epgsources WHERE isuse=0 OR enable=0)");
            db.execSQL("DELETE FROM programs WHERE id_epgsource in (SELECT id_epgsource FROM epgsources WHERE isuse=0 OR enable=0)");
            // Only unused sources that are still enabled lose their row. For example, a source
            // with isuse=0 and enable=1 loses its data and its row, while one with enable=0 loses
            // its data but keeps its row.
            db.execSQL("DELETE FROM epgsources WHERE isuse=0 and enable=1");
            // The final two deletes drop channels and programs whose id_epgsource has no
            // epgsources row, including rows left behind by deleteSourceByUrl.
            db.execSQL("DELETE FROM channels WHERE id_epgsource not in (SELECT id_epgsource FROM epgsources)");
            db.execSQL("DELETE FROM programs WHERE id_epgsource not in (SELECT id_epgsource FROM epgsources)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the source's channel text rows and then its channels in one transaction. The id is
     * concatenated into the SQL.
     */
    public static void deleteChannelsForSource(Context cont, Long id_epgsource) {
        SQLiteDatabase db = EpgDatabase.getInstance(cont).getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            db.execSQL("DELETE from " + EpgDatabase.MULTIDATA +
                    " WHERE " + EpgDatabase.multidata_id_multidata +
                    " in (SELECT " + EpgDatabase.channels_id_multidata + " from " + EpgDatabase.CHANNELS +
                    " WHERE " + EpgDatabase.channels_id_epgsource + "=" + id_epgsource + ")");
            db.execSQL("DELETE from " + EpgDatabase.CHANNELS + " WHERE " + EpgDatabase.channels_id_epgsource + "=" + id_epgsource);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // forces all EPG sources and EPG-type sources to be parsed again
    public static void clearEpgSources(Context context) {
        // Logs at error level with the tag "wtf" on every call.
        Log.e("wtf", "epg clearEpgSources");
        SQLiteDatabase base = getInstance(context).getWritableDatabase();
        base.beginTransactionNonExclusive();
        try {
            // Resets every EPG source so that the next check parses it again. last_modifed is set
            // to 0 and need_parse to 1.
            base.execSQL("UPDATE " + EPGSOURCES + " SET last_modifed=0, need_parse=1");
            base.setTransactionSuccessful();
        } finally {
            base.endTransaction();
        }
        // A second, separate transaction in SourceDatabase. It flags only the listed EPG source
        // types, and it is not atomic with the update above.
        base = SourceDatabase.getInstance(context).getWritableDatabase();
        base.beginTransactionNonExclusive();
        try {
            base.execSQL("UPDATE sources SET need_parse=1 WHERE type='EO' OR type='E' OR type='EOP' OR type='EP' OR type='EDVB' ");
            base.setTransactionSuccessful();
        } finally {
            base.endTransaction();
        }
    }

    /**
     * Same reset as clearEpgSources, but for one source: the EPG row is selected by id and the
     * SourceDatabase row by url, each in its own transaction.
     */
    public static void markSourceForReparse(Context context, long id_epgsource, String url) {
        SQLiteDatabase base = getInstance(context).getWritableDatabase();
        base.beginTransactionNonExclusive();
        try {
            base.execSQL("UPDATE " + EPGSOURCES + " SET last_modifed=0, need_parse=1 WHERE id_epgsource=?", new String[]{String.valueOf(id_epgsource)});
            base.setTransactionSuccessful();
        } finally {
            base.endTransaction();
        }
        base = SourceDatabase.getInstance(context).getWritableDatabase();
        base.beginTransactionNonExclusive();
        try {
            base.execSQL("UPDATE sources SET need_parse=1 WHERE url=?", new String[]{String.valueOf(url)});
            base.setTransactionSuccessful();
        } finally {
            base.endTransaction();
        }
    }

    /**
     * Returns (name, url) pairs of the sources with this type, ordered by priority ascending. No
     * match gives an empty list.
     */
    public static ArrayList<Pair<String, String>> getSourcesByType(Context context, String sourcetype) {
        String url, name;
        ArrayList<Pair<String, String>> list = new ArrayList();
        SQLiteDatabase db = getInstance(context).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + EpgDatabase.epgsource_name + ", " + EpgDatabase.epgsource_url + " FROM " + EPGSOURCES + " WHERE " +
                EpgDatabase.epgsource_type + "=? ORDER BY " + EpgDatabase.epgsource_priority, new String[]{sourcetype});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            name = cursor.getString(0);
            url = cursor.getString(1);
            list.add(Pair.create(name, url));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * The window is the larger of the configured EPG past depth and getMaxChannelNumber()*1000 ms.
     * With a depth of 86,400,000 ms and a maximum of 500, the window is 86,400,000, so programs
     * that ended more than a day before downloadtime are removed.
     */
    public static void purgeOldPrograms(Context context, long downloadtime) {
        final long hours_max = Math.max(AppPreferences.getDepthEpgPastMillis(context), ChannelListLiveData2.getInstance().getMaxChannelNumber() * 1000L);
        final long timemax = downloadtime - hours_max;
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            // First drops text rows that no program or channel uses. Rows of the programs deleted
            // in the next two statements are removed by the programs delete trigger instead.
            db.execSQL("DELETE FROM " + EpgDatabase.MULTIDATA +
                    " WHERE " + EpgDatabase.multidata_id_multidata +
                    " not in (SELECT " + EpgDatabase.programs_id_multidata + " from " + EpgDatabase.PROGRAMS +
                    " UNION SELECT " + channels_id_multidata + " from " + EpgDatabase.CHANNELS + ")");
            // Deletes mapped programs, meaning those whose source and channel appear in a '*'
            // crosschannels row, when they ended before timemax.
            db.execSQL("DELETE FROM " + EpgDatabase.PROGRAMS +
                    " WHERE " + BaseColumns._ID +
                    " in (SELECT p." + BaseColumns._ID + " FROM " + PROGRAMS + " p, " + EpgDatabase.CROSSCHANNELS + " cr" +
                    " WHERE p." + programs_id_epgsource + "=cr." + EpgDatabase.crosschannels_id_epgsource +
                    " AND cr." + EpgDatabase.crosschannels_field_type + "='*'" +
                    " AND p." + programs_id_epgchannel + "=cr." + EpgDatabase.crosschannels_value +
                    " AND p." + programs_time_end + "<" + timemax + ")");
            // Deletes every program that no '*' row maps. If the '*' rows have not been built,
            // this removes all programs, so rebuildCrossChannels has to run before this method.
            db.execSQL("DELETE FROM " + EpgDatabase.PROGRAMS +
                    " WHERE " + BaseColumns._ID +
                    " not in (SELECT p." + BaseColumns._ID + " FROM " + EpgDatabase.PROGRAMS + " p," + EpgDatabase.CROSSCHANNELS + " cr" +
                    " WHERE p." + EpgDatabase.programs_id_epgsource + "=cr." + EpgDatabase.crosschannels_id_epgsource +
                    " AND cr." + EpgDatabase.crosschannels_field_type + "='*'" +
                    " AND p." + EpgDatabase.programs_id_epgchannel + "=cr." + EpgDatabase.crosschannels_value + ")");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds all '*' mapping rows from the 'I' and 'N' rows. The delete goes through the
     * provider, outside the insert transaction, so a failed insert leaves no '*' rows at all.
     */
    public static void rebuildCrossChannels(Context cont) {
        deleteCrossChannelsByFieldType(cont, "*");
        SQLiteDatabase db = getInstance(cont).getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            // The UNION of three sources, with duplicates removed within this statement: 'I' rows
            // with a non-zero source are copied with their value; 'N' rows whose value equals a
            // field-type-1 text row of a channel get that channel's source and id_epgchannel; 'I'
            // rows with source 0 are crossed with every source. For example, uid 7, source 0 and
            // value ch1, with sources 3 and 5, gives (7,3,ch1) and (7,5,ch1).
            db.execSQL("INSERT INTO " + EpgDatabase.CROSSCHANNELS +
                    "(" + EpgDatabase.crosschannels_uid_channel +
                    "," + EpgDatabase.crosschannels_id_epgsource +
                    "," + EpgDatabase.crosschannels_field_type +
                    "," + EpgDatabase.crosschannels_value +
                    "," + EpgDatabase.crosschannels_archive_time +
                    ") SELECT cr." + crosschannels_uid_channel + ", cr." + crosschannels_id_epgsource + ", '*', cr." + crosschannels_value + ", cr." + crosschannels_archive_time + " FROM " + CROSSCHANNELS + " cr" +
                    " WHERE cr." + EpgDatabase.crosschannels_field_type + "='I' AND " +
                    crosschannels_id_epgsource + "<>0" +
                    " UNION SELECT cr." + crosschannels_uid_channel + ", " +
                    "c." + EpgDatabase.channels_id_epgsource + ", '*'," +
                    "c." + EpgDatabase.channels_id_epgchannel + ", cr." + crosschannels_archive_time + " FROM " + MULTIDATA + " md, " + CROSSCHANNELS + " cr, " + CHANNELS + " c " +
                    " WHERE md." + EpgDatabase.multidata_field_type + "=1" +
                    " AND cr." + EpgDatabase.crosschannels_field_type + "='N'" +
                    " AND cr." + EpgDatabase.crosschannels_value + "=" + "md." + EpgDatabase.multidata_value +
                    " AND c." + channels_id_multidata + "=md." + EpgDatabase.multidata_id_multidata +
                    " UNION SELECT cr." + crosschannels_uid_channel + ", " +
                    "e." + epgsource_id_epsource + ", '*'," +
                    "cr." + crosschannels_value + ", cr." + crosschannels_archive_time +
                    " FROM " + CROSSCHANNELS + " cr, " + EPGSOURCES + " e " +
                    " WHERE cr." + EpgDatabase.crosschannels_field_type + "='I' AND " +
                    "cr." + crosschannels_id_epgsource + "=0");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts the '*' rows for one source only, using the same three branches restricted to that
     * id. Existing '*' rows are kept, and crosschannels has no unique constraint, so calling this
     * again adds the same rows unless deleteCrossChannelsByFieldAndSource(cont, "*", id) runs
     * first.
     */
    public static void rebuildCrossChannelsForSource(Context cont, Long id_epgsource) {
        SQLiteDatabase db = EpgDatabase.getInstance(cont).getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            // The whole SQL goes through String.format, and all three %s are filled with the same
            // id text. The SQL must therefore contain no other percent sign.
            db.execSQL(String.format("INSERT INTO " + EpgDatabase.CROSSCHANNELS +
                            "(" + EpgDatabase.crosschannels_uid_channel +
                            "," + EpgDatabase.crosschannels_id_epgsource +
                            "," + EpgDatabase.crosschannels_field_type +
                            "," + EpgDatabase.crosschannels_value +
                            "," + EpgDatabase.crosschannels_archive_time +
                            ") SELECT cr." + crosschannels_uid_channel + ", cr." + crosschannels_id_epgsource + ", '*', cr." + crosschannels_value + ", cr." + crosschannels_archive_time + " FROM " + CROSSCHANNELS + " cr" +
                            " WHERE cr." + EpgDatabase.crosschannels_field_type + "='I' AND " +
                            "cr." + crosschannels_id_epgsource + "=%s" +
                            " UNION SELECT cr." + crosschannels_uid_channel + ", " +
                            "c." + channels_id_epgsource + ", '*'," +
                            "c." + EpgDatabase.channels_id_epgchannel + ", cr." + crosschannels_archive_time + " FROM " + MULTIDATA + " md, " + CROSSCHANNELS + " cr, " + CHANNELS + " c " +
                            " WHERE md." + EpgDatabase.multidata_field_type + "=1" +
                            " AND cr." + EpgDatabase.crosschannels_field_type + "='N'" +
                            " AND cr." + EpgDatabase.crosschannels_value + "=" + "md." + EpgDatabase.multidata_value +
                            " AND c." + channels_id_multidata + "=md." + EpgDatabase.multidata_id_multidata +
                            " AND c." + channels_id_epgsource + "=%s" +
                            " UNION SELECT cr." + crosschannels_uid_channel + ", " +
                            "e." + epgsource_id_epsource + ", '*'," +
                            "cr." + crosschannels_value + ", cr." + crosschannels_archive_time +
                            " FROM " + CROSSCHANNELS + " cr, " + EPGSOURCES + " e " +
                            " WHERE cr." + EpgDatabase.crosschannels_field_type + "='I' AND " +
                            "cr." + crosschannels_id_epgsource + "=0 AND " +
                            "e." + epgsource_id_epsource + "=%s"
                    , id_epgsource.toString(), id_epgsource.toString(), id_epgsource.toString())
            );
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}

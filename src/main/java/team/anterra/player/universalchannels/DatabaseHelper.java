/*
 * Gives the process one SQLiteOpenHelper over the channel database through getInstance, and lays
 * out its five tables the first time the file is created. Rows are linked across tables by the
 * baseid_channel text, and dictiondata points into diction through the diction_type and diction_id
 * pair rather than by a foreign key.
 */
package team.anterra.player.universalchannels;

import android.content.Context;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

/**
 * The universal channels database (uchannels.db) that UCContentProvider serves: the base channels
 * by baseid_channel, languages, localized dictionary values (diction) and, per channel, the
 * dictionary entries of each field (dictiondata) and further field values (multidata).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "uchannels.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls still build a single helper. The application
     * context is the one stored, so the singleton holds no Activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run against a file that already has some of the
        // tables without failing. Every text column defaults to an empty string and every number
        // to 0, so inserts may leave fields out.
        db.execSQL("CREATE TABLE IF NOT EXISTS channels (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "baseid_channel TEXT DEFAULT '', " +
                "name TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE IF NOT EXISTS language (" +
                "id INTEGER PRIMARY KEY, " +
                "name TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE IF NOT EXISTS diction (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "diction_type INTEGER DEFAULT 0, " +
                "diction_id INTEGER DEFAULT 0, " +
                "lang TEXT DEFAULT '', " +
                "value TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE IF NOT EXISTS dictiondata (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "baseid_channel TEXT DEFAULT '', " +
                "field_type TEXT DEFAULT '', " +
                "diction_type INTEGER DEFAULT 0, " +
                "diction_id INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS multidata (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "baseid_channel TEXT DEFAULT '', " +
                "field_type TEXT DEFAULT '', " +
                "value TEXT DEFAULT '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

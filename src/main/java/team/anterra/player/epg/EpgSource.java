/*
 * EpgSource reads and writes one EPG source row through the EPG content provider. save() first
 * looks for a stored row with the same URL via findIdByUrl. If there is none, it inserts a new
 * row, with an id one above the provider's max id and a priority derived from that id and the
 * type, built by toContentValues. Otherwise it updates the matched row. The static counters query
 * the epgsources table directly through EpgDatabase, and buildDisplayName builds a localized label
 * ending in the visual index.
 */
package team.anterra.player.epg;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import io.requery.android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import team.anterra.player.ApplicationBase;
import team.anterra.player.source.base.BaseSource;
import team.halva.android.stb.tvplayerplus.release.R;

public class EpgSource extends BaseSource implements Serializable {
    /**
     * Seconds in one day: 24 × 60 × 60.
     */
    public static int dayInSeconds = 86400;

    public ApiType apiType;
    /**
     * The constant names must match the strings stored in the "typeapi" column exactly, because
     * setApiType resolves them with valueOf, which is case sensitive.
     */
    public enum ApiType {
        unknow, xmltv, jtv, dvb;
    }

    public long lastModified;
    public boolean logoEnabled = true;

    public boolean hasUrl(){ return !TextUtils.isEmpty(url); }

    /**
     * An apiTypeNames value that does not match an ApiType constant leaves the source as unknow
     * rather than failing construction.
     */
    public EpgSource(String type, String apiTypeNames){
        super(type);
        setApiType(apiTypeNames);
    }
    /**
     * Fills the fields from the stored row. If no row has that id, apiType stays null and the
     * other fields keep their defaults.
     */
    public EpgSource(Long idsource){
        super("");
        loadById(idsource);
    }

    /**
     * valueOf throws for null or for a name with no matching constant; both are caught, so after
     * this call apiType is never null.
     */
    public void setApiType(String val) {
        try {
            this.apiType = ApiType.valueOf(val);
        }catch (Exception e){
            Log.e("wtf", "EpgSourse detect typeApi=" + val);
            this.apiType = ApiType.unknow;
        }    }


    public synchronized long save() {
        Context context = ApplicationBase.getAppContext();
        long idsource = findIdByUrl(url);

        if (hasUrl() && idsource==0) {
            Cursor cursor = context.getContentResolver()
                    .query(EPGContentProvider.URI_EPG_SOURCE_MAX_ID, null, null, null, null);

            // The new id is the provider's max id plus one; if no row comes back, id keeps
            // its previous value.
            if (cursor.moveToFirst()) {
                id = (cursor.getLong(0) + 1);
            }
            cursor.close();

            // priority is derived from the new id and shifted by source type
            int p = id != null ? id.intValue() : 0;
            switch (type){
                case "EOP":
                case "PO":
                    p-=5000;
                    priority=p;
                    break;
                case "EBP":
                case "PB":
                    p-=6000;
                    priority=p;
                    break;
                case "EP":
                case "P":
                    p+=100;
                    priority=p;
                    break;
                case "EB":
                    p-=888;
                    priority=p;
                    break;
                case "EO":
                    p-=777;
                    priority=p;
                    break;
                case "E":
                    p+=1000;
                    priority=p;
                    break;
                case "EDVB":
                    priority=-2147483647;
                    break;
                default:
                    break;
            }


            // New rows are always stored enabled, and toContentValues also writes isuse = 1.
            enabled=true;

            context.getContentResolver().insert(
                    EPGContentProvider.URI_EPG_SOURCES,
                    toContentValues(context)
            );

            return id;
        } else {
            // On the update path every type is marked in use. Only manual sources ("E") also
            // overwrite their user-editable columns; other types keep their stored name, url and
            // credentials.
            ContentValues contentValues = new ContentValues();
            contentValues.put("isuse", 1);

            if (type.equals("E")) {
                contentValues.put("name", name);
                contentValues.put("url", url);
                contentValues.put("login", login);
                contentValues.put("password", password);
                contentValues.put("isuse_logo", logoEnabled);
                contentValues.put("refreshDescription", refreshDescription);
            }

            // The id is concatenated into the where clause, so at most the one row with that id
            // changes.
            context.getContentResolver().update(EPGContentProvider.URI_EPG_SOURCES,
                    contentValues,
                    "id_epgsource=" + idsource,
                    null
            );
        }
        return idsource;
    }

    /**
     * Maps each field to its column. An empty name is replaced by a generated label; for example,
     * type "EB" with visualId 3 becomes the build-source string followed by " #3".
     */
    public ContentValues toContentValues(Context context) {
        ContentValues cv = new ContentValues();

        cv.put("id_epgsource", id);
        cv.put("id_visual", visualId);
        cv.put("type", type);
        cv.put("priority", priority);
        cv.put("visible", visible);
        cv.put("need_parse", needParse);
        cv.put("enable", enabled);
        cv.put("name", TextUtils.isEmpty(name) ? buildDisplayName(context,visualId,type) : name);
        cv.put("url", url);
        cv.put("login", login);
        cv.put("password", password);
        // apiType must be non-null here, or name() throws.
        cv.put("typeapi", apiType.name());
        cv.put("refreshDescription", refreshDescription);
        cv.put("logo", logo);
        cv.put("badge", badge);
        // The column name is spelled "last_modifed" to match the table, and loadById reads it
        // under the same name.
        cv.put("last_modifed", lastModified);
        cv.put("isuse_logo", logoEnabled);

        cv.put("isuse", 1);

        return cv;
    }


    /**
     * Counts matching rows by loading them and taking the cursor size; this goes straight to the
     * database, not through the content provider.
     */
    public static int countByType(Context context, String type){
        SQLiteDatabase db = EpgDatabase.getInstance(context).getWritableDatabase();
        String query = "SELECT * FROM epgsources WHERE type=? ";Cursor cur = db.rawQuery(query,new String[]{String.valueOf(type)});
        int id = cur.getCount();
        cur.close();
        return id;
    }



    /**
     * "P" and "EP" share one label, as do "PB"/"EBP" and "PO"/"EOP". Any other type gives "EPG
     * #index", for example "EPG #5".
     */
    public static String buildDisplayName(Context ctx, int index, String type) {
        StringBuilder name = new StringBuilder();

        switch (type) {
            case "E":
                name.append(ctx.getResources().getString(R.string.source_epg_manual));
                break;
            case "P":
            case "EP":
                name.append(ctx.getResources().getString(R.string.setting_sources_epg_from_manual_playlist));
                break;
            case "EO":
                name.append(ctx.getResources().getString(R.string.source_epg_cloud));
                break;
            case "PB":
            case "EBP":
                name.append(ctx.getResources().getString(R.string.setting_sources_epg_from_build_playlist));
                break;
            case "EDVB":
                    name.append(ctx.getResources().getString(R.string.epg_dvb));
                break;
            case "PO":
            case "EOP":
                name.append(ctx.getResources().getString(R.string.setting_sources_epg_from_cloud_playlist));
                break;
            case "EB":
                name.append(ctx.getResources().getString(R.string.source_epg_build));
                break;
            default:
                name.append("EPG");
                break;
        }
        return name.append(" #").append(index).toString();
    }

    public static Long findIdByUrl(String url)  {
        long id=0;
        // match the url both with and without the "www." prefix
        String url2;
        if (url.contains("//www.")) url2=url.replace("//www." , "//");
        else url2=url.replace("//" , "//www.");

        ContentResolver cr = ApplicationBase.getAppContext().getContentResolver();
        Uri uri = EPGContentProvider.URI_EPG_SOURCES;
        String q = "url=? or url=?";
        Cursor cur = cr.query(uri, null, q, new String[]{url, url2}, null);
        if (cur!=null && cur.moveToFirst()) {
            id = cur.getLong(cur.getColumnIndex("id_epgsource"));
        }

        if (cur!=null) cur.close();
        return id;
    }
    /**
     * Only the seven listed types are counted, so rows of type "P", "PB" or "PO" are left out.
     */
    public static int countEpgTypes(Context context) {
        SQLiteDatabase db = EpgDatabase.getInstance(context).getWritableDatabase();
        String query = "SELECT * FROM epgsources " +
                "WHERE type='E' OR type='EO' OR type='EB' OR type='EP' OR type='EOP' OR type='EBP' OR type='EDVB' ";
        Cursor cur = db.rawQuery(query,null);
        int count = cur.getCount();
        cur.close();

        return count;
    }
    /**
     * Queries the single row by appending idsource to the sources URI. The raw "typeapi" string is
     * kept in typeApi and then parsed into apiType by setApiType as the last step, so it sees the
     * loaded value.
     */
    public void loadById(Long idsource){
        Uri uri = ContentUris.withAppendedId(EPGContentProvider.URI_EPG_SOURCES, idsource);

        Context mContext = ApplicationBase.getAppContext();
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor.moveToFirst()){
            this.id = cursor.getLong(cursor.getColumnIndex("id_epgsource"));
            this.visualId = cursor.getInt(cursor.getColumnIndex("id_visual"));
            this.type = cursor.getString(cursor.getColumnIndex("type"));
            this.typeApi = cursor.getString(cursor.getColumnIndex("typeapi"));
            this.enabled = cursor.getInt(cursor.getColumnIndex("enable"))==1;
            this.visible = cursor.getInt(cursor.getColumnIndex("visible"))==1;
            this.needParse = cursor.getInt(cursor.getColumnIndex("need_parse"))==1;
            this.name = cursor.getString(cursor.getColumnIndex("name"));
            this.url = cursor.getString(cursor.getColumnIndex("url"));
            this.login = cursor.getString(cursor.getColumnIndex("login"));
            this.password = cursor.getString(cursor.getColumnIndex("password"));
            this.logo = cursor.getString(cursor.getColumnIndex("logo"));;
            this.badge = cursor.getString(cursor.getColumnIndex("badge"));;
            this.refreshDescription = cursor.getInt(cursor.getColumnIndex("refreshDescription"));
            this.lastModified = cursor.getLong(cursor.getColumnIndex("last_modifed"));
            // Stored flags count as true only when the column holds exactly 1.
            this.logoEnabled = cursor.getInt(cursor.getColumnIndex("isuse_logo"))==1;
            this.setApiType(typeApi);
        }
        cursor.close();
    }
}

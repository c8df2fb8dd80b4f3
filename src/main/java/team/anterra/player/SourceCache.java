package team.anterra.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

import team.anterra.player.drawing.LoadResult;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.UrlUtils;

/**
 * What the sources' last downloads looked like: (Content-Length, Last-Modified in ms) per URL, in
 * the download_checker table. A source counts as changed when the server's values differ.
 */
public class SourceCache {

    /**
     * A null info stores nothing.
     */
    public static void put(Context context, String url, Pair<Long, Long> info) {
        if (url == null || info == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("content_length", info.first != null ? info.first : 0L);
        values.put("content_lastmodified", info.second != null ? info.second : 0L);
        SQLiteDatabase db = SourceDatabase.getInstance(context).getWritableDatabase();
        if (db.update("download_checker", values, "url=?", new String[]{url}) == 0) {
            db.insert("download_checker", null, values);
        }
    }

    /**
     * Null when nothing is stored for the URL.
     */
    public static Pair<Long, Long> getCacheInfo(Context context, String url) {
        if (url == null) {
            return null;
        }
        Pair<Long, Long> info = null;
        Cursor cursor = SourceDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT content_length, content_lastmodified FROM download_checker WHERE url=?", new String[]{url});
        if (cursor.moveToFirst()) {
            info = Pair.create(cursor.getLong(0), cursor.getLong(1));
        }
        cursor.close();
        return info;
    }

    public static Pair<Long, Long> fetchSourceInfoPlain(Context context, String url) {
        return fetchInfo(context, url, null);
    }

    public static Pair<Long, Long> fetchSourceInfo(Context context, String url, String login, String password) {
        return fetchInfo(context, url, Pair.create(login, password));
    }

    /**
     * Asks the server for the headers (HEAD); a local file answers with its size and date.
     * Returns the new info when it differs from the stored one or when the server gives neither
     * header, and null when it is unchanged or the request fails. Nothing is stored here: the
     * loader stores the info after its download.
     */
    private static Pair<Long, Long> fetchInfo(Context context, String url, Pair<String, String> credentials) {
        if (UrlUtils.isLocalPath(url)) {
            File file = new File(url);
            Pair<Long, Long> info = Pair.create(file.length(), file.lastModified());
            return file.exists() && !info.equals(getCacheInfo(context, url)) ? info : null;
        }
        LoadResult result = new LoadResult();
        try {
            Request.Builder builder = new Request.Builder().url(url).head().cacheControl(CacheControl.FORCE_NETWORK);
            for (Pair<String, String> header : DeviceInfo.getInfoList(context))
                builder.addHeader(header.first, header.second);
            Response response = HttpUtils.createAuthClient(url, credentials).newCall(builder.build()).execute();
            boolean success = response.isSuccessful();
            result.setHeaders(response.headers());
            response.close();
            if (!success) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Pair<Long, Long> info = result.cacheInfo;
        if (info.first == 0 && info.second == 0) {
            return info;
        }
        return info.equals(getCacheInfo(context, url)) ? null : info;
    }
}

package team.anterra.player.drawing;

import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Headers;

/**
 * Result of a download. errorCode is 0 on success, the HTTP status for a failed reply, or one of
 * the negative codes below. cacheInfo holds the reply's (Content-Length, Last-Modified in ms).
 */
public class LoadResult {
    public static final int ERROR_OTHER = -1;
    public static final int ERROR_TIMEOUT = -10;
    public static final int ERROR_UNKNOWN_HOST = -11;
    public static final int ERROR_SOCKET = -12;
    public static final int ERROR_EMPTY = -13;
    public static final int ERROR_FILE_NOT_FOUND = -999;
    public static final int NOT_MODIFIED = 304;

    public int errorCode;
    public Headers headers;
    public String body;
    public Pair<Long, Long> cacheInfo;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isNotModified() {
        return errorCode == NOT_MODIFIED;
    }

    public boolean isEmpty() {
        return errorCode == ERROR_EMPTY;
    }

    public boolean isError() {
        return !isSuccess() && !isNotModified() && !isEmpty();
    }

    /**
     * Keeps the headers and reads the cache info from them; a missing or malformed header counts
     * as 0.
     */
    public void setHeaders(Headers headers) {
        this.headers = headers;
        long length = 0;
        long modified = 0;
        try {
            length = Long.parseLong(headers.get("Content-Length"));
        } catch (Exception e) {
            length = 0;
        }
        try {
            modified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(headers.get("Last-Modified")).getTime();
        } catch (Exception e) {
            modified = 0;
        }
        cacheInfo = Pair.create(length, modified);
    }

    public String getErrorMessage() {
        switch (errorCode) {
            case 0:
                return "";
            case ERROR_TIMEOUT:
                return "Timeout. ";
            case ERROR_UNKNOWN_HOST:
                return "Unknown host. ";
            case ERROR_SOCKET:
                return "Connection error. ";
            case ERROR_EMPTY:
                return "Empty reply. ";
            case ERROR_FILE_NOT_FOUND:
                return "File not found. ";
            case ERROR_OTHER:
                return "Error. ";
            default:
                return "HTTP " + errorCode + ". ";
        }
    }
}

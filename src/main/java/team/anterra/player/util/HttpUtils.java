/*
 * Wraps OkHttp for the app's blocking network calls: text fetches, file downloads and reachability
 * probes. Clients use one seconds value, read from AppPreferences, for their connect, write and
 * read timeouts, and follow redirects, including across http/https. Every request bypasses the
 * cache with FORCE_NETWORK and carries DeviceInfo's header list, unless a caller of
 * fetchWithOptions passes its own headers. Failures come back inside LoadResult rather than as
 * exceptions: a non-2xx status is stored as errorCode, and exceptions map to negative codes.
 * Because execute() is synchronous, these methods must run off the main thread.
 */
package team.anterra.player.util;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import team.anterra.player.AppPreferences;
import team.anterra.player.ApplicationBase;
import team.anterra.player.drawing.LoadResult;

public class HttpUtils {


    /**
     * Same settings as buildClient, but with no authenticator attached.
     */
    public static OkHttpClient createDefaultClient()
    {
        int timeout = AppPreferences.getHttpTimeout(ApplicationBase.getAppContext());
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true);
        return builder.build();
    }

    /**
     * Reads the timeout afresh on each call. downloadFileWithAuth also comes through here when
     * creds is null.
     */
    public static OkHttpClient createAuthClient(String url, Pair<String, String> creds)
    {
        int timeout = AppPreferences.getHttpTimeout(ApplicationBase.getAppContext());
        return buildClient(url, creds, timeout);
    }

    public static Pair<String, String> parseCredentials(String url) {
        try {
            URI uri = new URI(url);
            String userInfo = uri.getUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
                // Only the first colon separates the user name from the password, so "user:pa:ss"
                // gives the password "pa:ss". A bare ":" splits to two empty pieces.
                String[] parts = userInfo.split(":", 2);
                if (parts != null && parts.length > 0) {
                    String username = parts.length > 0 ? parts[0] : "";
                    String password = parts.length > 1 ? parts[1] : "";
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                        return Pair.create(username, password);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passing null headers makes fetchWithOptions fall back to the DeviceInfo headers.
     */
    public static LoadResult fetch(String url) {
        return fetchWithHeaders(url, null, null);
    }

    /**
     * OkHttp consults the BasicAuthenticator only when a server answers with an authentication
     * challenge. A first request therefore goes out without credentials.
     */
    private static OkHttpClient buildClient(String url, Pair<String, String> creds, int timeout)
    {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .authenticator(new BasicAuthenticator(url, creds));
        return builder.build();
    }


    public static LoadResult fetchWithAuth(String url, Pair<String, String> creds) {
        return fetchWithHeaders(url, creds, null);
    }


    public static LoadResult fetchWithHeaders(String url, Pair<String, String> creds, ArrayList<Pair<String, String>> headers) {
        int timeout = AppPreferences.getHttpTimeout(ApplicationBase.getAppContext());
        return fetchWithOptions(url, creds, headers, timeout);
    }

    /**
     * Builds a fresh client per call using the given timeout. On success it keeps the response
     * headers and the full body text. On a non-2xx status it keeps only the status code, so a 404
     * gives errorCode 404 and the body is left unset.
     */
    public static LoadResult fetchWithOptions(String url, Pair<String, String> creds, ArrayList<Pair<String, String>> headers, int timeout)
    {
        LoadResult result = new LoadResult();
        OkHttpClient client = buildClient(url, creds, timeout);

        try {
            Response response = null;
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            // A caller's list replaces the DeviceInfo headers rather than adding to them. An empty
            // list sends no extra headers at all.
            ArrayList<Pair<String, String>> finalHeaders = headers != null ? headers : DeviceInfo.getInfoList(ApplicationBase.getAppContext());
            for (Pair<String, String> header : finalHeaders)
                builder.addHeader(header.first, header.second);
            Request request = builder.build();
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                result.setHeaders(response.headers());
                // string() reads the whole body into memory and closes the response, so no
                // explicit close is needed on this branch.
                result.body = response.body().string();
            } else {
                result.errorCode = response.code();
                response.close();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            result.errorCode = -11;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.errorCode = -10;
        } catch (Exception e) {
            e.printStackTrace();
            result.errorCode = -1;
        }
        return result;
    }


    public static LoadResult downloadFile(File fileToSave, String url) {
        return downloadFileWithAuth(fileToSave, url, null);
    }

    /**
     * Streams the body straight to fileToSave instead of holding it in memory. Headers go into the
     * result, and errors map to the same codes as in fetch, plus -12 for socket errors.
     */
    public static LoadResult downloadFileWithAuth(File fileToSave, String url, Pair<String, String> creds) {
        LoadResult result = new LoadResult();
        OkHttpClient client = createAuthClient(url, creds);

        Response response;

        Request.Builder builder = new Request.Builder();

        for (Pair<String, String> header : DeviceInfo.getInfoList(ApplicationBase.getAppContext()))
            builder.addHeader(header.first, header.second);
        builder.url(url);
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        Request request = builder.build();

        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // An earlier copy is removed only after a successful status. An HTTP error or a
                // failed connection leaves any existing file untouched.
                if (fileToSave.exists())
                    fileToSave.delete();
                BufferedSink sink = Okio.buffer(Okio.sink(fileToSave));
                try {
                    sink.writeAll(response.body().source());
                } finally {
                    sink.close();
                    response.close();
                }
                result.setHeaders(response.headers());
                // A successful response with a zero-length body is still reported as a failure
                // (LoadResult.ERROR_EMPTY), so callers don't accept an empty file.
                if (fileToSave.length() == 0)
                    result.errorCode = LoadResult.ERROR_EMPTY;
            } else {
                result.errorCode = response.code();
                response.close();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            result.errorCode = -11;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.errorCode = -10;
        } catch (SocketException e) {
            e.printStackTrace();
            result.errorCode = -12;
        } catch (Exception e) {
            e.printStackTrace();
            result.errorCode = -1;
        }
        return result;
    }

    public static LoadResult probeUrl(String url) {
        int timeout = AppPreferences.getHttpTimeout(ApplicationBase.getAppContext());
        return probeUrlWithTimeout(url, timeout);
    }

    /**
     * Uses its own client with no authenticator and retryOnConnectionFailure(false), so a failing
     * connection is reported at once rather than retried. Only the status and headers matter, so
     * each response is closed without reading a body.
     */
    public static LoadResult probeUrlWithTimeout(String url, int timeout)
    {
        LoadResult result = new LoadResult();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .followRedirects(true)
                .followSslRedirects(true);
        OkHttpClient client = builder.build();

        try {
            //Quick sign of life
            Request.Builder builderRequest = new Request.Builder();
            for (Pair<String, String> header : DeviceInfo.getInfoList(ApplicationBase.getAppContext()))
                builderRequest.addHeader(header.first, header.second);
            builderRequest.url(url);
            builderRequest.cacheControl(CacheControl.FORCE_NETWORK);
            // The HEAD is tried first because it transfers no body. A success returns right away
            // with errorCode untouched.
            Response response = client.newCall(builderRequest.head().build()).execute();
            response.close();
            result.setHeaders(response.headers());
            if (response.isSuccessful())
                return result;
            //One more tries maybe not implemented HEAD. May be slow
            Response responseGet = client.newCall(builderRequest.get().build()).execute();
            responseGet.close();
            result.setHeaders(responseGet.headers());
            if (responseGet.isSuccessful())
                return result;
            result.errorCode = response.code();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            result.errorCode = -11;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            result.errorCode = -10;
        } catch (Exception e) {
            e.printStackTrace();
            result.errorCode = -1;
        }
        return result;
    }
}

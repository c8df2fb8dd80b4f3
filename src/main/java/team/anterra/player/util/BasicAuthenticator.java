package team.anterra.player.util;

import android.util.Pair;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers an HTTP 401 with basic credentials: the given ones, else those in the URL's user info.
 * A request that already carried credentials is not retried.
 */
public class BasicAuthenticator implements Authenticator {
    private final Pair<String, String> credentials;

    public BasicAuthenticator(String url, Pair<String, String> credentials) {
        this.credentials = credentials != null && credentials.first != null && !credentials.first.isEmpty()
                ? credentials : HttpUtils.parseCredentials(url);
    }

    @Override
    public Request authenticate(Route route, Response response) {
        if (credentials == null || response.request().header("Authorization") != null) {
            return null;
        }
        String password = credentials.second != null ? credentials.second : "";
        return response.request().newBuilder()
                .header("Authorization", Credentials.basic(credentials.first, password))
                .build();
    }
}

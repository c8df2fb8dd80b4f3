/*
 * Tests HttpUtils against a MockWebServer: device headers, answering a Basic challenge with
 * credentials given as a pair or carried in the URL, and turning failures into LoadResult error
 * codes. Responses are queued in order, and each test reads the recorded requests back in that
 * same order.
 */
package team.anterra.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;
import android.util.Pair;

import okhttp3.Credentials;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.drawing.LoadResult;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private final MockWebServer server = new MockWebServer();

    /** Every device has an ANDROID_ID; Robolectric's has none. */
    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void fetchSendsDeviceHeadersAndAnswersBasicAuth() throws Exception {
        // The first answer is a 401 with a Basic challenge; the second is reached only if the
        // client retries with credentials.
        server.enqueue(new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"tv\""));
        server.enqueue(new MockResponse().setBody("#EXTM3U\n"));

        LoadResult result = HttpUtils.fetchWithAuth(server.url("/list.m3u").toString(), Pair.create("user", "secret"));

        assertEquals(0, result.errorCode);
        assertEquals("#EXTM3U\n", result.body);
        // 8 equals the byte count of the body, #EXTM3U plus a newline.
        assertEquals(8L, (long) result.cacheInfo.first);
        RecordedRequest first = server.takeRequest();
        assertEquals("/list.m3u", first.getPath());
        assertEquals("Halva", first.getHeader("Brand"));
        // Credentials are sent only after the challenge, never on the first request.
        assertNull(first.getHeader("Authorization"));
        assertEquals(Credentials.basic("user", "secret"), server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void credentialsComeFromTheUrlAndFailuresGiveTheirCode() throws Exception {
        // This 401 carries no WWW-Authenticate header, yet the retry still sends the user and
        // password from the URL.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setResponseCode(404));
        // The credentials ride in the URL's user-info part rather than in a separate argument.
        String url = server.url("/epg.xml").newBuilder().username("me").password("pw").build().toString();

        LoadResult result = HttpUtils.fetch(url);

        // The final status becomes the error code, and no body is kept.
        assertEquals(404, result.errorCode);
        assertNull(result.body);
        server.takeRequest();
        assertEquals(Credentials.basic("me", "pw"), server.takeRequest().getHeader("Authorization"));
        // Nothing is expected to listen on loopback port 1, so the connection fails without any
        // HTTP status and maps to ERROR_OTHER.
        assertEquals(LoadResult.ERROR_OTHER, HttpUtils.fetch("http://127.0.0.1:1/").errorCode);
    }
}

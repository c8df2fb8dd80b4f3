/*
 * Tests that device limit rules, whether loaded from a server or parsed directly, disable player
 * engines only on matching devices. The limits helper builds one device entry from a filter
 * fragment and the engine to block, and LimitWork or LimitsLoader applies it. AppConfig and
 * AppPreferences are then queried for engine availability, the default player and the rule name.
 */
package team.anterra.player.limits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import player.core.engine.PlayerType;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LimitWorkTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Resetting the DeviceLimits singleton keeps one test's blocked engines from carrying over
        // into the next test.
        ReflectionHelpers.setStaticField(DeviceLimits.class, "instance", null);
        server.shutdown();
    }

    /**
     * Builds a limits file with a version, one device whose filters are the given JSON members,
     * and a rule that blocks one engine; for example limits(2, filter, "exo") names the rule "no
     * exo" and blocks ["exo"].
     */
    private static String limits(int version, String filters, String blocked) {
        return "{\"block_technical\": {\"limit-source_version\": " + version + "}, \"limit-source_devices\": [{"
                + "\"limit-device_filters\": {" + filters + "},"
                + " \"limit-device_rules\": {\"limit-rule_engine_name\": \"no " + blocked + "\", \"limit-rule_engine_blocked\": [\"" + blocked + "\"]}}]}";
    }

    @Test
    public void deviceRuleFromTheServerBlocksItsEngine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Filtering on Build.MANUFACTURER makes the rule match the Robolectric device, so the rule
        // must take effect.
        server.enqueue(new MockResponse().setBody(limits(2, "\"limit-filter_manufacturer\": \"" + Build.MANUFACTURER + "\"", "exo")));
        server.start();
        TestSupport.initWorkManager(context);
        AppPreferences.setDefaultPlayer(context, PlayerType.EXOPLAYER);

        LimitWork.scheduleLoad(server.url("/limits_devices.json").toString());

        assertFalse(AppConfig.isEngineAvailable(PlayerType.EXOPLAYER));
        assertTrue(AppConfig.isEngineAvailable(PlayerType.MEDIAPLAYER));
        // The default player was set to the engine that gets blocked, so the test expects it to be
        // switched to MediaPlayer.
        assertEquals(PlayerType.MEDIAPLAYER, AppPreferences.getDefaultPlayer(context));
        assertEquals("no exo", AppConfig.getEngineRuleName());
    }

    @Test
    public void ruleForAnotherDeviceOrALessSpecificFilterIsNotApplied() {
        LimitsLoader.parseLimits(null, limits(1, "\"limit-filter_model\": \"" + Build.MODEL + "\"", "ffmpeg"));
        LimitsLoader.parseLimits(null, limits(1, "\"limit-filter_model\": \"Another model\"", "mp"));
        // All three files have version 1: the first matches this device's model, the second names
        // another model, and the third has no filter; only the first rule may take effect.
        LimitsLoader.parseLimits(null, limits(1, "", "omx"));

        assertFalse(AppConfig.isEngineAvailable(PlayerType.ENGINE_FFMPEG));
        assertTrue(AppConfig.isEngineAvailable(PlayerType.MEDIAPLAYER));
        assertTrue(AppConfig.isEngineAvailable(PlayerType.ENGINE_OPENMAX));
    }
}

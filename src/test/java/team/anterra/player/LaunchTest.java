/*
 * Two Robolectric checks of the app's start and its manifest. The first points the list requests
 * at a local mock server that answers 404 to everything, starts the app through Launch, and checks
 * that the resulting main screen shows the main header and the home labels row, and that the
 * channel list was requested. The second loads the class of each activity the manifest declares.
 * Launch.stop runs after each test.
 */
package team.anterra.player;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import team.anterra.player.details.MainTvBrowseFragment;
import team.halva.android.stb.tvplayerplus.release.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launch.TV, instrumentedPackages = Launch.OWN_SANDBOX)
public class LaunchTest {
    @After
    public void endProcess() throws Exception {
        // Runs after every test, whether it passed or failed, so the next test starts without this
        // one's launch.
        Launch.stop();
    }

    /**
     * The launcher's splash opens the main screen: the menu headers and the home page's rows show,
     * and the cloud lists are asked for again.
     */
    @Test
    public void launchReachesMainScreenWithMenu() throws Exception {
        MockWebServer lists = new MockWebServer();
        // Every request gets 404, so the main screen must reach its menu even when no list can be
        // loaded.
        lists.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        lists.start();
        // The mock server's address goes in a system property before the launch; it is cleared in
        // the finally block so later tests never see it.
        System.setProperty("lists.server", "http://" + lists.getHostName() + ":" + lists.getPort());
        try {
            Activity activity = Launch.start();
            // The failure message is the activity itself, so a wrong screen shows which one came
            // up.
            assertTrue(String.valueOf(activity), activity instanceof ActivityMain);
            MainTvBrowseFragment browse = (MainTvBrowseFragment) ((ActivityMain) activity)
                    .getSupportFragmentManager().findFragmentById(R.id.main_browse);
            List<String> headers = Launch.texts(browse.getHeadersSupportFragment().getView());
            assertTrue(headers.toString(), headers.contains(activity.getString(R.string.main)));
            List<String> home = Launch.texts(browse.getMainFragment().getView());
            assertTrue(home.toString(), home.contains(activity.getString(R.string.main_labels)));

            List<String> asked = new ArrayList<>();
            // A zero timeout makes takeRequest return null as soon as the recorded requests are
            // used up, so this loop collects what was already asked for without waiting.
            for (RecordedRequest request; (request = lists.takeRequest(0, TimeUnit.SECONDS)) != null; )
                asked.add(request.getPath());
            // The path must match exactly, query included.
            assertTrue(asked.toString(), asked.contains("/serv_list_channel.txt?dl=1"));
        } finally {
            System.clearProperty("lists.server");
            lists.shutdown();
        }
    }

    /** Each activity the manifest declares is a class of the build. */
    @Test
    public void manifestNamesOnlyBuiltActivities() throws Exception {
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities)
            Class.forName(info.name);
    }
}

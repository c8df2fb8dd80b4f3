/*
 * Checks that setPlaylistsRefresh replaces the queued PlaylistCheckerWork with one delayed by the
 * refresh period. A source of type P with refreshDescription 1800 then makes the delay 1800 s even
 * though the global setting is 3600, so the source's shorter period is used.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    @Test
    public void playlistRefreshSettingReschedulesTheChecker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();

        AppPreferences.setPlaylistsRefresh(context, 7200);
        // The 7200 seconds of the setting arrive as 7200000 milliseconds of initial delay in the
        // work spec.
        assertEquals(7200000L, pendingCheckerDelay());

        ContentValues source = new ContentValues();
        source.put("id_source", SourceDatabase.nextSourceId(context));
        source.put("type", "P");
        source.put("refreshDescription", 1800);
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, source);
        AppPreferences.setPlaylistsRefresh(context, 3600);
        assertEquals(1800000L, pendingCheckerDelay());
    }

    /** The initial delay of the one checker work left enqueued. */
    private static long pendingCheckerDelay() throws Exception {
        List<WorkInfo> works = WorkManager.getInstance().getWorkInfosByTag("PlaylistCheckerWork").get();
        String id = null;
        for (WorkInfo work : works) {
            if (work.getState() == WorkInfo.State.ENQUEUED) {
                // Finding a second enqueued checker fails the test, so a changed setting must
                // replace the earlier request rather than add one next to it.
                assertEquals(null, id);
                id = work.getId().toString();
            }
        }
        // The delay is read from the work spec stored in WorkManager's own database, looked up by
        // the id of the one enqueued work.
        return WorkManagerImpl.getInstance().getWorkDatabase().workSpecDao().getWorkSpec(id).initialDelay;
    }
}

/*
 * Keeps one playlist check pending: schedule takes a delay from nextRefreshDelay and enqueues the
 * worker, and doWork asks the channel list to check its sources, then calls schedule again.
 */
package team.anterra.player.channels;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;
import team.anterra.player.SourceDatabase;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.util.TimeUtils;

/**
 * Self-rescheduling checker: each run queues a check of every playlist source and enqueues the
 * next run.
 */
public class PlaylistCheckerWork extends Worker {

	public PlaylistCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	public static void schedule() {
		// Cancelling by tag first stops repeated calls from stacking checks.
		WorkManager.getInstance().cancelAllWorkByTag("PlaylistCheckerWork");

		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PlaylistCheckerWork.class);
		builder.addTag("work_deleteonexit");
		builder.addTag("PlaylistCheckerWork");

		long nextTime = nextRefreshDelay();
		Log.w("ANT:PlaylistCheckerWork", "set refreshDescription seconds: " + nextTime);

		if (nextTime > 0) {
			builder.setInitialDelay(nextTime, TimeUnit.SECONDS);

			OneTimeWorkRequest build=builder.build();
			WorkManager.getInstance().enqueue(build);
		}
	}

	/**
	 * Returns, in seconds, the smallest positive refresh interval among enabled sources of type P
	 * or PO, capped by the playlists-refresh preference. Sources at 1800 and 7200 with a
	 * preference of 3600 give 1800, and with no such source the preference is used alone. A result
	 * of 0 or less falls back to 86400, and so does an exception; with a preference of 0 the min
	 * also yields 0, so that case falls back too.
	 */
	public static long nextRefreshDelay() {
		Context applicationContext = ApplicationBase.getAppContext();
		long nextRefreshTime = 0;
		try {
			SourceDatabase sourceDatabase = SourceDatabase.getInstance(applicationContext);
			SQLiteDatabase db = sourceDatabase.getReadableDatabase();
			String sql = "SELECT min(refreshDescription) FROM sources WHERE (type='P' OR type='PO') AND enable=1 AND refreshDescription>0";
			Cursor cursor=db.rawQuery(sql, null);


			if (cursor.moveToFirst()) {
				nextRefreshTime = cursor.getLong(0);
			} else {
				nextRefreshTime = 0;
			}
			cursor.close();

			int playlistsRefresh = AppPreferences.getPlaylistsRefresh(ApplicationBase.getAppContext());
			if (nextRefreshTime > 0) {
				nextRefreshTime = Math.min(nextRefreshTime, playlistsRefresh);
			} else {
				nextRefreshTime = playlistsRefresh;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (nextRefreshTime <= 0) {
			nextRefreshTime = 86400;
		}
		return nextRefreshTime;
	}

	@NonNull
	@Override
	public Result doWork() {
		Log.w("ANT:PlaylistCheckerWork", "Run at "+ TimeUtils.formatDateTime(System.currentTimeMillis()));
		ChannelListLiveData2.getInstance().checkAllSources();
		// Scheduling after the check keeps the cycle going.
		schedule();
		return Result.success();
	}
}

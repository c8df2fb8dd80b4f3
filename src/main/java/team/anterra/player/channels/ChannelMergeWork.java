/*
 * Groups channels that look like the same channel under shared split ids, then rewrites the
 * virtual playlist table from those groups. runMerge resets the shared database handle,
 * channel-to-group map and group counter, and seeds every channel with group 0. It then runs SQL
 * passes that each yield pairs of channel ids and feeds each pair to linkChannels, which creates
 * or extends a group. saveMerges finally replaces all virtual playlist rows with one row per
 * channel, so the merge methods must only run after runMerge's setup.
 */
package team.anterra.player.channels;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import team.anterra.player.BaseContentProvider;
import team.anterra.player.SourceDatabase;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.BatchInserter;

public class ChannelMergeWork extends Worker {
	/**
	 * Tag used to cancel any pending merge before a new one is queued.
	 */
	public static String workTag = "ChannelMergeWork";

	SQLiteDatabase database;
	/**
	 * Maps each channel id to its group id, where 0 means not grouped yet; runMerge fills it in
	 * ascending id order, and replacing a value keeps that order.
	 */
	LinkedHashMap<Long, Long> channelSplits;
	/**
	 * Next free group id; it starts at 1 so it never clashes with the 0 that means ungrouped.
	 */
	Long nextSplitId;

	public ChannelMergeWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	public static void schedule() {
		// Cancelling first leaves at most one pending merge, even when schedule is called once per
		// parsed source.
		WorkManager.getInstance().cancelAllWorkByTag(workTag);

		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ChannelMergeWork.class);
		builder.addTag(workTag);
		builder.addTag("work_deleteonexit");

		builder.setInitialDelay(0L, TimeUnit.SECONDS);

		OneTimeWorkRequest build = builder.build();
		WorkManager.getInstance().enqueue(build);
	}

	private void mergeByIdentifier() {
		// Pairs channels that share an 'I' multidata value and the same id_epgsource; the _id test
		// only stops a multidata row pairing with itself, and each pair comes back in both orders.
		String sqlSelect = "SELECT c1.uid_channel, c2.uid_channel FROM channels_multidata c1, channels ch1, channels_multidata c2, channels ch2 WHERE c1.value=c2.value AND c1._id<>c2._id AND c1.field_type='I' AND c2.field_type='I' AND ch1._id=c1.uid_channel AND ch2._id=c2.uid_channel AND ch1.id_epgsource=ch2.id_epgsource";
		linkPairsFromQuery(sqlSelect);
	}

	private void mergeByEpgNames() {
		// Links a channel whose 'N' value equals the epg_channels name of the EPG id that another
		// channel holds as its 'I' value, within the same id_epgsource.
		String sqlSelect2 = "SELECT c._id, temp.uid_channel " +
				"FROM channels c, channels_multidata cm, (" +
				"SELECT cm.uid_channel, ce.name, c.id_epgsource " +
				"FROM channels c, channels_multidata cm, epg_channels ce " +
				"WHERE c._id=cm.uid_channel AND cm.field_type='I' AND cm.value=ce.id_epgchannel) temp " +
				"WHERE c._id=cm.uid_channel AND cm.field_type='N' AND cm.value=temp.name AND c._id<>temp.uid_channel AND c.id_epgsource=temp.id_epgsource";
		linkPairsFromQuery(sqlSelect2);

		// Same match as above, but against the channel's own name column instead of an 'N' value.
		String sqlSelect3 = "SELECT c._id,temp.uid_channel FROM channels c, (" +
				"SELECT cm.uid_channel, ce.name, c.id_epgsource " +
				"FROM channels c, channels_multidata cm, epg_channels ce " +
				"WHERE c._id=cm.uid_channel AND cm.field_type='I' AND cm.value=ce.id_epgchannel) temp " +
				"WHERE c.name=temp.name AND c._id<>temp.uid_channel AND c.id_epgsource=temp.id_epgsource";
		linkPairsFromQuery(sqlSelect3);

		// Pairs channels with EPG channel ids, by name_low or by an 'N' value equal to the EPG
		// name; ORDER BY 2 puts all channels of one EPG id on adjacent rows.
		String sql = "SELECT c._id, ce.id_epgchannel FROM channels c, epg_channels ce WHERE c.name_low=ce.name " +
				"UNION " +
				"SELECT c._id, ce.id_epgchannel FROM channels c, epg_channels ce, channels_multidata cm WHERE cm.value=ce.name AND cm.uid_channel=c._id AND cm.field_type='N' " +
				"ORDER BY 2";
		Cursor keyCursor = database.rawQuery(sql, null, null);
		keyCursor.moveToFirst();
		String lastName = "";
		long lastChannelId = -1;
		long channelId = -1;
		String s = "";
		while (!keyCursor.isAfterLast()) {
			channelId = keyCursor.getLong(0);
			s = keyCursor.getString(1);
			// Links each row to the previous one when both have the same EPG id, chaining a run
			// into one group: rows (4,x),(7,x),(9,x) give link(4,7) then link(7,9). The first row
			// is skipped because lastChannelId is still -1.
			if (channelId > -1 && lastChannelId > -1 && lastName.equals(s)) {
				linkChannels(lastChannelId, channelId);
			}
			keyCursor.moveToNext();
			lastName = s;
			lastChannelId = channelId;
		}
		if (channelId > -1 && lastChannelId > -1 && lastName.equals(s)) {
			linkChannels(lastChannelId, channelId);
		}
		keyCursor.close();
	}

	private void mergeByNormalizedNames() {
		// Pairs channels sharing an 'N' multidata value, with no id_epgsource condition.
		String sqlSelect4 = "SELECT c1.uid_channel, c2.uid_channel FROM channels_multidata c1, channels_multidata c2 WHERE c1.value=c2.value AND c1._id<>c2._id AND c1.field_type='N' AND c2.field_type='N'";
		linkPairsFromQuery(sqlSelect4);

		// Links a channel whose name_low equals another channel's 'N' value.
		String sqlSelect5 = "SELECT c._id, cm.uid_channel FROM channels c, channels_multidata cm WHERE c.name_low=cm.value AND cm.field_type='N' AND c._id<>cm.uid_channel";
		linkPairsFromQuery(sqlSelect5);
	}

	private void mergeByName() {
		// Exact name match across all channels, whatever their source.
		String sqlSelect6 = "SELECT c1._id, c2._id FROM channels c1, channels c2 WHERE c1.name=c2.name AND c1._id<>c2._id";
		linkPairsFromQuery(sqlSelect6);
	}

	/**
	 * If neither channel has a group, both get nextSplitId: link(5,9) with both at 0 sets both to
	 * 1 and moves the counter to 2. If only one has a group, the other joins it, so link(9,12)
	 * puts 12 in group 1. When both already have groups nothing changes, so the first pass that
	 * links a channel fixes its group. Equal ids return at once.
	 */
	public void linkChannels(long channelId1, long channelId2) {
		if (channelId1 == channelId2) {
			return;
		}
		Long splitId1 = channelSplits.get(channelId1);
		Long splitId2 = channelSplits.get(channelId2);
		boolean noSplit1 = (splitId1 == null || splitId1 == 0);
		boolean noSplit2 = (splitId2 == null || splitId2 == 0);
		if (noSplit1 && noSplit2) {
			channelSplits.put(channelId1, nextSplitId);
			channelSplits.put(channelId2, nextSplitId);
			nextSplitId = nextSplitId + 1;
		} else if (noSplit1 || noSplit2) {
			if (noSplit1) {
				channelSplits.put(channelId1, splitId2);
			} else {
				channelSplits.put(channelId2, splitId1);
			}
		}
	}

	public void runMerge() {
		Context ctx = getApplicationContext();
		channelSplits = new LinkedHashMap<Long, Long>();
		nextSplitId = 1L;
		// A readable handle is enough here because saveMerges writes through the content resolver.
		database = SourceDatabase.getInstance(ctx).getReadableDatabase();
		Cursor keyCursor = database.rawQuery("SELECT _id FROM channels ORDER BY 1", null, null);
		keyCursor.moveToFirst();
		while (!keyCursor.isAfterLast()) {
			// Seeding with 0 makes saveMerges write a row for every channel, grouped or not.
			channelSplits.put(keyCursor.getLong(0), 0L);
			keyCursor.moveToNext();
		}
		keyCursor.close();

		// With the split-playlist preference off no pass runs and every channel is saved with
		// group 0; when it is on, the pass order matters because earlier links win.
		boolean multiPlaylist = AppPreferences.isSplitPlaylist(ctx);
		if (multiPlaylist) {
			mergeByIdentifier();
			// The EPG-name and 'N' passes run only when epg_channels has rows.
			if (hasEpgChannels()) {
				mergeByEpgNames();
				mergeByNormalizedNames();
			}
			mergeByName();
		}
		saveMerges();
	}

	public boolean hasEpgChannels() {
		Cursor cursor = database.rawQuery("SELECT count(*) FROM epg_channels", null, null);
		// False when there is no count row or the count is 0.
		boolean hasEpg = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return hasEpg;
	}

	public void saveMerges() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Context ctx = getApplicationContext();
		// Existing virtual playlist rows are removed first, so the table holds only this run's
		// result.
		ctx.getContentResolver().delete(BaseContentProvider.VIRTUAL_PLAYLIST_URI, null, null);

		BatchInserter batchInserter = new BatchInserter(500);
		// The listener forwards each batch to the resolver's bulkInsert; the flush after the loop
		// hands over any rows still queued.
		batchInserter.setListener((uri, cvs) -> ctx.getContentResolver().bulkInsert((Uri) uri, cvs));
		Set<Map.Entry<Long, Long>> entrySet = channelSplits.entrySet();
		for (Map.Entry<Long, Long> entry : entrySet) {
			Long channelId = entry.getKey();
			Long splitId = entry.getValue();
			ContentValues cv = new ContentValues();
			cv.put("uid_channel", channelId);
			cv.put("splitid_channel", splitId);
			batchInserter.add(BaseContentProvider.VIRTUAL_PLAYLIST_URI, cv);
		}
		batchInserter.flush();
	}

	@NonNull
	@Override
	public Result doWork() {
		// One merge at a time: a run cancelled by schedule() still finishes its writes first.
		synchronized (ChannelMergeWork.class) {
			runMerge();
		}
		return Result.success();
	}

	private void linkPairsFromQuery(String query) {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Column 0 and column 1 each hold a channel id, and the pairs are linked in cursor order.
		Cursor cursor = database.rawQuery(query, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			long channelId1 = cursor.getLong(0);
			long channelId2 = cursor.getLong(1);
			linkChannels(channelId1, channelId2);
			cursor.moveToNext();
		}
		cursor.close();
	}
}

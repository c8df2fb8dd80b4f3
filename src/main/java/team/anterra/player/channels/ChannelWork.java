/*
 * Loads one playlist source in the background and rebuilds its channels when the saved text
 * changes. doWork reads the source id from the input data and fetches the text over HTTP with the
 * source's login and password, or reads it from a local path. It stores the text as
 * playlist_<id>.m3u and compares that file's length with the length stored for the URL. On a
 * change it deletes the source's streams and channels, and parsePlaylist inserts the new channels,
 * streams and multidata in one transaction, updates the sources row and queues a channel merge.
 * Afterwards the next source check is queued using the source's refresh interval.
 */
package team.anterra.player.channels;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import team.anterra.player.BaseContentProvider;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.channels.m3u.BasePlaylistParser;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.CatchupType;
import team.anterra.player.epg.works.EpgCheckerWork;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.SourceCache;
import team.anterra.player.AppConfig;
import team.anterra.player.DbSource;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.LoadResult;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.store.analytics.AnalyticsEvent;
import team.anterra.player.mode.TvgidMode;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.works.loader.SourceCheckerWork;
import team.anterra.player.util.HttpUtils;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.StartupChecks;
import team.halva.android.stb.tvplayerplus.release.R;

public class ChannelWork extends Worker {
	/**
	 * Also used as the log tag in showStatus.
	 */
	public static String workTag = "ChannelWork";
	/**
	 * Joined with the source id, e.g. channel42, to tag one source's load work and its
	 * LoaderRegistry entry.
	 */
	public static String tagPrefix = "channel";
	/**
	 * Lower bound in seconds on a non-zero source refresh interval.
	 */
	public static int minRefreshSeconds = 600;//10min
	/**
	 * Refresh interval in seconds used when the source's interval is 0.
	 */
	private static long defaultRefreshSeconds = 21600;//6hours
	private static String sourceIdKey="id_source";

	public ChannelWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	public static void enqueueSource(DbSource source) {
		// Cancelling by the per-source tag leaves only the newest load queued for that source.
		WorkManager.getInstance()
				.cancelAllWorkByTag(tagPrefix + source.id);

		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ChannelWork.class);
		builder.addTag(tagPrefix + source.id);
		builder.addTag("work_deleteonexit");
		builder.addTag("work_loadsource");

		Data data = new Data.Builder()
				.putLong(sourceIdKey, source.id)
				.build();
		builder.setInputData(data);

		builder.setInitialDelay(0, TimeUnit.SECONDS);

		OneTimeWorkRequest build=builder.build();
		WorkManager.getInstance().enqueue(build);
	}

	@NonNull
	@Override
	public Result doWork() {
		Data inputData = getInputData();
		// Missing input yields 0.
		Long sourceId = inputData.getLong(sourceIdKey, 0L);
		LoadResult loadResult;

		// Marks this source as loading; finish is called just before the next check is scheduled.
		LoaderRegistry.getInstance().start(tagPrefix+sourceId);

		DbSource source = DbSource.loadSource(getApplicationContext(), sourceId);
		String sourceName = source.name;
		String sourceUrl = source.url;
		long refreshSeconds = source.refreshDescription;
		String sourceCheckType = source.type;

		String text;
		Context applicationContext = getApplicationContext();
		boolean networkAvailable = true;
		// Only URL sources need the network; local paths skip this check.
		if (UrlUtils.isUrl(sourceUrl)) {
			networkAvailable = StartupChecks.isNetworkAvailable();
		}
		// With no network or an empty URL nothing is loaded, but the next check is still scheduled
		// below.
		if (networkAvailable && !TextUtils.isEmpty(sourceUrl)) {
			String toastLoadListApp = applicationContext.getString(R.string.toast_debug_start_loading_playlist);
			showStatus(applicationContext, toastLoadListApp, sourceName, sourceUrl);
			try {
				if (UrlUtils.isUrl(sourceUrl)) {
					// Cache info is stored only on success; a failed fetch leaves text null, which
					// is reported as an error further down.
					loadResult = HttpUtils.fetchWithAuth(sourceUrl, Pair.create(source.login, source.password));
					if (loadResult.isSuccess()) {
						SourceCache.put(applicationContext, sourceUrl, loadResult.cacheInfo);
						text = loadResult.body;
					}
					else {
						text = null;
					}
				} else {
					text = StringUtils.readText(sourceUrl);
					loadResult = null;
				}

				if (text != null) {
					// Empty text is written too, while null leaves the previous file in place.
					FileStorage.writeText("playlist_" + sourceId + ".m3u", text);
				}

				if (!TextUtils.isEmpty(text)) {
					File playlistFile = FileStorage.getFile("playlist_" + sourceId + ".m3u");
					// Only the saved file's byte length is compared with the length stored for
					// this URL, and a missing or empty file also counts as changed; this length
					// becomes the stored value when a change is found.
					long etagLength = playlistFile == null ? 0 : playlistFile.length();
					//if list not changed - reload channels
					if (playlistFile == null || playlistFile.length() == 0 || playlistFile.length() != SourceDatabase.getContentLength(applicationContext, sourceUrl)) {

						//save tag and content length
						
						if (playlistFile != null) {
							SourceDatabase.updateContentLength(applicationContext, sourceUrl, etagLength);
						}
						if (loadResult != null) {
							SourceCache.put(applicationContext, sourceUrl, loadResult.cacheInfo);
						}

						// Position of this URL among the source URLs, plus one: the third URL
						// gives 3 and an absent one gives 0. It is passed to the parser as maxId.
						int prevMaxId = SourceDatabase.getSourceUrls(applicationContext)
								.indexOf(sourceUrl) + 1;
						String toastLoadEndListApp = applicationContext.getString(R.string.toast_debug_end_loading_playlist);
						showStatus(applicationContext, toastLoadEndListApp, sourceName, sourceUrl);

						//delete all channels for current source
						if (!source.catchupEdited) {
							// This must run before the channels delete, because its subquery finds
							// the streams through this source's channel rows. Streams are kept
							// when the source's catchup settings were edited (catchupEdited).
							applicationContext.getContentResolver()
									.delete(BaseContentProvider.STREAMS_URI, "uid_channel IN (SELECT _id FROM channels WHERE id_source='" + source.id + "')", null);
						}
						// Channels of this source are always removed, whatever catchupEdited says.
						applicationContext.getContentResolver()
								.delete(BaseContentProvider.CHANNELS_URI, "id_source='" + source.id + "'", null);

						// Runs after the deletes, so the new rows replace this source's channels
						// instead of adding to them.
						ArrayList<Channel2> channels= parsePlaylist(applicationContext, source, text, prevMaxId);

						ChannelListLiveData2.getInstance().reload();
						if (!channels.isEmpty()) {
							// An empty parse result skips the EPG restart, the clearing of EPG
							// sources and the analytics event.
							EpgCheckerWork.restart();
							EpgDatabase.clearEpgSources(applicationContext);
							Analytics2.getInstance().track(AnalyticsEvent.channels);
						}
					} else {
						// Same length as before: channels stay as they are and only the list is
						// reloaded.
						ChannelListLiveData2.getInstance().reload();
						String toastLoadEndListApp = applicationContext.getString(R.string.toast_debug_notchange, applicationContext.getString(R.string.toast_debug_source), applicationContext.getString(R.string.toast_debug_channels));
						showStatus(applicationContext, toastLoadEndListApp, sourceName, sourceUrl);
					}
				} else {
					if (text == null || !text.isEmpty()) {
						// Here text is null or empty, and null, meaning a failed fetch, is
						// reported as a loading error.
						showStatus(applicationContext, applicationContext.getString(R.string.toast_debug_error_loading_playlist), sourceName, sourceUrl);
					} else {
						//Remove channels from an empty source
						if (UrlUtils.isUrl(sourceUrl)) {
							// Same delete order as above: streams first, while their channel rows
							// still exist for the subquery, then channels.
							if (!source.catchupEdited) {
								applicationContext.getContentResolver()
										.delete(BaseContentProvider.STREAMS_URI, "uid_channel IN (SELECT _id FROM channels WHERE id_source='" + source.id + "')", null);
							}
							applicationContext.getContentResolver()
									.delete(BaseContentProvider.CHANNELS_URI, "id_source='" + source.id + "'", null);

							ChannelListLiveData2.getInstance().reload();
						}
						// A local source with an empty file keeps its channels and only gets this
						// status.
						String toastEmptyListApp = applicationContext.getString(R.string.toast_debug_empty_loading_playlist);
						showStatus(applicationContext, toastEmptyListApp, sourceName, sourceUrl);
					}
					ChannelListLiveData2.getInstance().reload();
				}
			} catch (Exception e) {
				//catch all exceptions
				ChannelListLiveData2.getInstance().reload();
				// Any exception while loading or parsing is reported as a loading error, and the
				// refresh is still scheduled below.
				String toastErrorApp = applicationContext.getString(R.string.toast_debug_error_loading_playlist);
				showStatus(applicationContext, toastErrorApp, sourceName, sourceUrl);
				e.printStackTrace();
			}
		}

		long needWorkRefresh;
		// 0 means no interval is set and gives 21600 s; other values are raised to at least 600 s,
		// so 300 becomes 600 and 3600 stays 3600.
		if (refreshSeconds == 0) {
			needWorkRefresh = defaultRefreshSeconds;
		} else {
			needWorkRefresh = refreshSeconds<minRefreshSeconds?minRefreshSeconds:refreshSeconds;
		}
		LoaderRegistry.getInstance().finish(tagPrefix+sourceId);
		// The next check is keyed by URL and source type, not by id.
		SourceCheckerWork.schedule(needWorkRefresh, Pair.create(sourceUrl, sourceCheckType));
		return Result.success();
	}

	private static void showStatus(Context applicationContext, String toastInternetTxt, String source, String playlistUrl) {
		// Always logged; shown as a toast only when the debug messages preference is on.
		String msg = ToastUtils.buildMessage(toastInternetTxt, source, playlistUrl);
		if (AppPreferences.isDebugMessages(applicationContext)) {
			ToastUtils.postDebug(applicationContext, msg);
		}
		Log.w(workTag, msg);
	}

	public static ArrayList<Channel2> parsePlaylist(Context ctx, DbSource source, String text, Integer maxId) {
		// Removing quotes, line breaks, tabs and spaces lets the structure test match any
		// formatting, e.g. {"groups": [ {"channels": [ becomes {groups:[{channels:[.
		String normalizedText=text.replace("\"", "").replace("\n", "").replace("\r", "").replace("\t", "").replace(" ", "");
		if (normalizedText.contains("{groups:[{channels:[")&& !isListedIgnoreCase("tolkun")) {
			// Changes the passed source, so createParser below builds the parser for this type,
			// and typeapi is later written from sourceType when catchup settings are applied.
			source.sourceType = DbSource.SourceType.tolkun;
			source.typeApi = "tolkun";
		}
		BasePlaylistParser parser = source.createParser(ctx);
		ArrayList<Channel2> result=new ArrayList<>();
		// Without a parser or text nothing is inserted and an empty list is returned, but a merge
		// is still queued at the end.
		if (parser != null && !TextUtils.isEmpty(text)) {
			String toastStartParseListApp = ctx.getString(R.string.toast_debug_start_parsing_playlist);
			showStatus(ctx, toastStartParseListApp, source.name, source.url);
			ArrayList<Channel> channels = parser.parse(ctx, text, maxId, source.isNeverModified());

			SQLiteDatabase db = SourceDatabase.getInstance(ctx)
					.getWritableDatabase();
			// Channel, stream and multidata inserts and the source update commit together; an
			// exception before setTransactionSuccessful makes endTransaction roll all of them
			// back.
			db.beginTransaction();
			try {
				// Position counter that advances only for valid channels, so positions run 1, 2, 3
				// without gaps.
				int i = 1;
				// Playlist catchup settings apply when the catchup type is default, when
				// catchupEdited is off, or when the source was never modified.
				boolean updatePlaylistSettings = CatchupType.getInstance(source.catchupType) == CatchupType.DEFAULT
						|| !source.catchupEdited;
				for (Channel channel : channels) {
					if (channel.isValid()) {
						//catchup source settings same as channel defaults
						if (source.isNeverModified() || updatePlaylistSettings) {
							// Catchup is turned on for the channel only when the source has it
							// enabled with a non-empty catchup type.
							if (source.catchupEnable && !source.catchupType.isEmpty()) {
								channel.setCatchupEnabled(true);
							}
						}
						// The new row id is set on the channel before its streams and multidata
						// are read for insert.
						long channelId = db.insert("channels", null, channel.toContentValues());
						channel.setId(channelId);
						channel.setPosition(String.valueOf(i));
						i++;
						ArrayList<ContentValues> streamsArray = channel.getStreams();
						if (streamsArray != null) {
							for (ContentValues stream : streamsArray) {
								db.insert("streams", null, stream);
							}
						}
						ArrayList<ContentValues> multiDatas = channel.getMultiData();
						if (multiDatas != null) {
							for (ContentValues multiData : multiDatas) {
								db.insert("channels_multidata", null, multiData);
							}
						}
						Channel2 channel2=new Channel2(channel);
						channel2.sourceId = source.id;
						// The key joins the channel's prefix and suffix with a dash.
						channel2.setKey(channel.getKeyPrefix()+"-"+channel.getKeySuffix());
						result.add(channel2);
					}
				}
				ContentValues sourceUpdValues = new ContentValues();
				if (source.isNeverModified() || updatePlaylistSettings) {
					// Writes the source's catchup values and parser type back to its sources row.
					sourceUpdValues.put("catchup_enable", source.catchupEnable ? 1 : 0);
					sourceUpdValues.put("catchup_host", source.catchupHost);
					sourceUpdValues.put("catchup_type", source.catchupType);
					sourceUpdValues.put("catchup_template", source.catchupTemplate);
					sourceUpdValues.put("catchup_time", source.getCatchupTime());
					sourceUpdValues.put("typeapi", source.sourceType.name());
				}
				//set custom settings at first load
				if (source.isNeverModified()) {
					// First load only: stamps last_modifed and stores parser-detected defaults
					// such as tvg-id mode, refresh interval and user agents.
					sourceUpdValues.put("last_modifed", System.currentTimeMillis());
					if (parser.usesTvgid()) {
						sourceUpdValues.put("mode_tvgid", TvgidMode.internal.getKey());
					}
					if (parser.getRefreshDescription() != null) {
						sourceUpdValues.put("refreshDescription", parser.getRefreshDescription());
					}
					if (!TextUtils.isEmpty(source.userAgentItems)) {
						sourceUpdValues.put("useragent_items", source.userAgentItems);
					}
				}
				//set to current name detected by parser

				if (!TextUtils.isEmpty(parser.getName())) {
					// A name read from the playlist replaces the source name only when the parser
					// found one.
					sourceUpdValues.put("name", parser.getName());
				}

				// These fields and the logo are written on every load, whatever the modification
				// state.
				sourceUpdValues.put("useragent_items_fromsource", source.userAgentFromSource);
				sourceUpdValues.put("internal_sources", parser.usesTvgid() ? 1 : 0);

				sourceUpdValues.put("logo", parser.getLogo());

				db.update("sources", sourceUpdValues, "id_source=" + source.id, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// The end-of-parse status is shown even when the transaction failed.
				String toastEndParseListApp = ctx.getString(R.string.toast_debug_end_parsing_playlist);
				showStatus(ctx, toastEndParseListApp, source.name, source.url);
			}
		}
		// A merge is queued after every call, including one that inserted nothing;
		// ChannelMergeWork.schedule cancels any pending merge first.
		ChannelMergeWork.schedule();
		return result;
	}

	public static boolean isListedIgnoreCase(String sourceType) {
		// The set is rebuilt on each call from the configured hidden types and lowercased, so the
		// test ignores case: "ABC" matches a configured "abc".
		HashSet<String> setOfListedTypes = new HashSet<>();
		for (String item : Arrays.asList(AppConfig.getHiddenSourceTypes())) {
			setOfListedTypes.add(item.toLowerCase());
		}
		return setOfListedTypes.contains(sourceType.toLowerCase());
	}
}

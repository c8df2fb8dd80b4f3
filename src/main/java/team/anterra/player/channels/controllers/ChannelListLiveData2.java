/*
 * Keeps the app's channel list as one shared observable list. The list is built from stored
 * channel rows of the enabled playlist sources: each channel is numbered, linked to guide names
 * through cross-channel rows, and given a logo. It also tracks the current channel, a
 * live/archive/record mode and an archive time, which together drive program lookups and
 * next/previous channel stepping over a list picked by preferences. Loads and merges run on worker
 * threads and publish with postValue or a main-thread setValue. getValue always hands back a copy,
 * so any edit must be set or posted back to reach observers.
 */
package team.anterra.player.channels.controllers;

import android.arch.lifecycle.MutableLiveData;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.WorkManager;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.BaseContentProvider;
import team.anterra.player.DbSource;
import team.anterra.player.FileStorage;
import team.anterra.player.SourceDatabase;
import team.anterra.player.store.analytics.Analytics2;
import team.anterra.player.store.analytics.AnalyticsEvent;
import team.anterra.player.channels.ChannelWork;
import team.anterra.player.channels.model.Channel;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.channels.model.ChannelBase;
import team.anterra.player.channels.model.ChannelGroup;
import team.anterra.player.drawing.BatchInserter;
import team.anterra.player.drawing.LogoMap;
import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.ntp.ArchivePrefs;
import team.anterra.player.source.base.BaseSource;
import team.anterra.player.mode.TvgidMode;
import team.anterra.player.util.StringUtils;
import team.anterra.player.works.loader.SourceCheckerWork;

/**
 * Each channel list held here is an ArrayList of Channel2; its order is the order used for channel
 * stepping and index lookups.
 */
public class ChannelListLiveData2 extends MutableLiveData<ArrayList<Channel2>> {
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static ChannelListLiveData2 instance;
    /**
     * Holds the stored playback time, used whenever no explicit archive position is set; the
     * constructor and setCurrentChannel set it to the current time.
     */
    private ArchivePrefs archiveStore;
    /**
     * Selected channel; the load and merge paths swap it for the matching new object, so identity
     * lookups with indexOf keep finding it.
     */
    private Channel2 currentChannel;

    public Mode getMode() {
        return mode;
    }

    public enum Mode {
        live, archive, record
    }

    private Mode mode;
    /**
     * Explicit archive position set by startArchive; while non-null it takes precedence in
     * getPlaybackTime, and clearArchivePosition resets it.
     */
    private Long archivePosition;

    /**
     * A new instance starts in live mode with the archive time at the current time.
     */
    public ChannelListLiveData2() {
        archiveStore = new ArchivePrefs(ApplicationBase.getCurrentTime());
        mode = Mode.live;
    }

    /**
     * Creates the instance on first call and tracks the channels analytics event only then.
     */
    public static ChannelListLiveData2 getInstance() {
        if (instance == null) {
            Analytics2.getInstance().track(AnalyticsEvent.channels);
            instance = new ChannelListLiveData2();
        }
        return instance;
    }

    /**
     * Loads every source's channels but keeps only those whose source id is in filterList.
     */
    public ArrayList<Channel2> loadAllChannels(ArrayList<Long> filterList) {
        return loadChannelList("all",filterList);
    }
    /**
     * Loads one source's channels on a worker thread and adds them to the current list; nothing is
     * published when the source yields no channels.
     */
    public void loadChannels(String sourceId) {
        Context context = ApplicationBase.getAppContext();
        new Thread(() -> {
            // Sources of types P, PO and PB, in database order; this order fixes both which
            // channels are kept and how the merged list is sorted.
            ArrayList<Long> enabledSources = SourceDatabase.getSourceIdsByType(context, "P", "PO", "PB");
            ArrayList<Channel2> channels = loadChannelList(sourceId,enabledSources);
            if(!channels.isEmpty()){
                // getValue() returns a copy, so the new channels are appended to that copy. It is
                // read and set on the main thread, after any list posted before, so that no load
                // overwrites the channels another one has added.
                new Handler(Looper.getMainLooper()).post(() -> {
                    ArrayList<Channel2> rawChannels = getValue();
                    rawChannels.addAll(channels);
                    // Sorts by each channel's position in enabledSources. For example, with
                    // sources [7, 3, 9], a channel of source 3 gets 1 and one of source 9 gets 2,
                    // so it comes first. A source missing from the list gets -1 and sorts ahead of
                    // all.
                    Collections.sort(rawChannels, (e1, e2) -> {
                        int index1 = enabledSources.indexOf(e1.sourceId);
                        int index2 = enabledSources.indexOf(e2.sourceId);
                        return index1 - index2;
                    });
                    setValue(rawChannels);
                });
                // Only when this source produced channels is ChannelListLiveData refreshed.
                ChannelListLiveData channelListLiveData = ChannelListLiveData.getInstance(context);
                channelListLiveData.loadChannels();
            }
        }).start();
    }

    /**
     * Active channels that are not children, in list order; this is the default stepping list.
     */
    public ArrayList<Channel2> getEnabledChannels() {
        ArrayList<Channel2> channels = getValue();
        ArrayList<Channel2> enabled = new ArrayList<>();
        for (Channel2 channel : channels) {
            if (channel.isActive() && !channel.isChild())
                enabled.add(channel);
        }
        return enabled;
    }

    /**
     * Active channels whose number starts with "0-", which in group-prefixed numbering means
     * channels of a group named "0".
     */
    public ArrayList<Channel2> getLocalChannels() {
        ArrayList<Channel2> channels = getValue();
        ArrayList<Channel2> local = new ArrayList<>();
        for (ChannelBase channel : channels) {
            if (channel.isActive() && channel.getNumber().startsWith("0-"))
                local.add((Channel2) channel);
        }
        return local;
    }

    /**
     * Returns null when no channel is current or it has no archive reachable now; otherwise
     * returns the program at the playback time.
     */
    public EpgProgram getCurrentProgram() {
        if (isCurrentAvailable() && currentChannel!=null) {
            long timestamp = getPlaybackTime();
            return getProgramAt(currentChannel, timestamp);
        }
        return null;
    }

    public Channel2 getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Rebuilds the recent-channels list from three parallel preference lists (keys, urls,
     * numbers), read by position. Returns an empty list if any of the three is null or empty.
     * Entries with no match are dropped.
     */
    public ArrayList<Channel2> getChannelsFromSettings() {
        Context context = ApplicationBase.getAppContext();
        ArrayList<Channel2> channels = new ArrayList<>();
        ArrayList<String> lastChannels = AppPreferences.getLastChannels(context);
        ArrayList<String> lastChannelsUrl = AppPreferences.getLastChannelsUrl(context);
        ArrayList<String> lastChannelsNum = AppPreferences.getLastChannelsNum(context);
        if(lastChannels!=null && !lastChannels.isEmpty() && lastChannelsUrl!=null && !lastChannelsUrl.isEmpty() && lastChannelsNum!=null && !lastChannelsNum.isEmpty())
            for (int i = 0; i < lastChannels.size(); i++) {
                // The other lists may be shorter than lastChannels, so a missing entry becomes an
                // empty string instead of an index error.
                String key = lastChannels.size()>i?lastChannels.get(i):"";
                String skey = lastChannelsUrl.size()>i?lastChannelsUrl.get(i):"";
                String focus = lastChannelsNum.size() > i?lastChannelsNum.get(i):"";
                Channel2 channel = findChannelByKeys(key, skey, focus);
                if (channel != null)
                    channels.add(channel);
            }
        return channels;
    }

    /**
     * Highest index value among all channels, or 0 for an empty list.
     */
    public int getMaxChannelNumber() {
        ArrayList<Channel2> channels = getValue();
        int maxNumber = 0;
        for (Channel2 channel : channels) {
            if (channel.getIndexValue() > maxNumber)
                maxNumber = channel.getIndexValue();
        }
        return maxNumber;
    }

    /**
     * Finds the program after the one playing at the playback time by querying just past its end.
     * If the current program ends at E, the next is looked up at E + 1. getProgramAt never returns
     * null, so a placeholder span from EpgProgram.forTime is used when the guide has no entry.
     */
    public EpgProgram getNextProgram() {
        EpgProgram program = null;
        Channel2 currentChannel = getCurrentChannel();
        if (currentChannel != null) {
            EpgProgram prevProgram = getProgramAt(currentChannel, getPlaybackTime());
            program = getProgramAt(currentChannel, prevProgram.getEndTime() + 1);
            if (program != null && currentChannel.isWithinArchive(program.getStartTime()))
                return program;
        }

        return program;
    }

    /**
     * Picks the channel after the current one within the list chosen by the saved channel type id.
     * When focus-full-list is off, the enabled list is used. Returns null when there is no current
     * channel, it has no uid, or no match is found.
     */
    public Channel2 getNextChannel() {
        Context context = ApplicationBase.getAppContext();
        if (currentChannel != null) {
            if (currentChannel.getUid() == null)
                return null;
            ArrayList<Channel2> channels = new ArrayList<>();
            int lastChannelTypeId = AppPreferences.getLastChannelTypeId(context);
            String lastChannelTypeName = AppPreferences.getLastChannelTypeName(context);
            String lastChannelTypeSub = AppPreferences.getLastChannelTypeSub(context);
            if (AppPreferences.isFocusFullList(context)) {
                // Type ids: 0 recent channels, 1 enabled, 2–4 and 6–8 filtered by language or tag,
                // 5 by source, 9 local; any other id falls back to enabled.
                switch (lastChannelTypeId) {
                    case 0:
                        channels = getChannelsFromSettings();
                        break;
                    case 1:
                        channels = getEnabledChannels();
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        channels = getChannelsByTypeAndValue(lastChannelTypeId, lastChannelTypeName, lastChannelTypeSub);
                        break;
                    case 5:
                        channels = getChannelsBySource(lastChannelTypeName);
                        break;
                    case 9:
                        channels = getLocalChannels();
                        break;
                    default:
                        channels = getEnabledChannels();
                }
            } else {
                channels = getEnabledChannels();
            }
            // Identity match first; if the current object is not in the list, the first channel
            // with the same number is used as the anchor.
            int index = channels.indexOf(currentChannel);
            if (index != -1)
                return getNextChannelAt(index, channels);
            else {
                for (Channel2 channel : channels) {
                    if (currentChannel.getNumber().equals(channel.getNumber()))
                        return getNextChannelAt(channels.indexOf(channel), channels);
                }
            }
        }
        return null;
    }

    public Long getArchivePosition() {
        return archivePosition;
    }

    /**
     * Archive position if set, else the stored archive time, or 0 when no store exists.
     */
    public Long getPlaybackTime() {
        if (archivePosition != null)
            return archivePosition;
        return archiveStore != null ? archiveStore.getTime() : Long.valueOf(0L);
    }

    /**
     * Mirror of getNextProgram: queries one millisecond before the start of the program at the
     * playback time. A program starting at S is followed back to the one airing at S - 1.
     */
    public EpgProgram getPreviousProgram() {
        Channel2 currentChannel = getCurrentChannel();
        EpgProgram program = null;
        if (currentChannel != null) {
            EpgProgram prevProgram = getProgramAt(currentChannel, getPlaybackTime());
            program = getProgramAt(currentChannel, prevProgram.getStartTime() - 1);
            if (program != null && currentChannel.isWithinArchive(program.getStartTime()))
                return program;
        }
        return program;
    }

    /**
     * Same list selection as getNextChannel, stepping backwards with wrap-around to the last
     * channel.
     */
    public Channel2 getPreviousChannel() {
        Context context = ApplicationBase.getAppContext();
        if (currentChannel != null) {
            if (currentChannel.getUid() == null)
                return null;
            ArrayList<Channel2> channels = new ArrayList<>();
            int lastChannelTypeId = AppPreferences.getLastChannelTypeId(context);
            String lastChannelTypeName = AppPreferences.getLastChannelTypeName(context);
            String lastChannelTypeSub = AppPreferences.getLastChannelTypeSub(context);
            if (AppPreferences.isFocusFullList(context)) {
                switch (lastChannelTypeId) {
                    case 0:
                        channels = getChannelsFromSettings();
                        break;
                    case 1:
                        channels = getEnabledChannels();
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        channels = getChannelsByTypeAndValue(lastChannelTypeId, lastChannelTypeName, lastChannelTypeSub);
                        break;
                    case 5:
                        channels = getChannelsBySource(lastChannelTypeName);
                        break;
                    case 9:
                        channels = getLocalChannels();
                        break;
                    default:
                        channels = getEnabledChannels();
                }
            } else {
                channels = getEnabledChannels();
            }

            int index = channels.indexOf(currentChannel);
            if (index != -1)
                return getPreviousChannelAt(index, channels);
            else {
                for (Channel2 channel : channels) {
                    if (currentChannel.getNumber().equals(channel.getNumber()))
                        return getPreviousChannelAt(channels.indexOf(channel), channels);
                }
            }
        }
        return null;
    }

    /**
     * Position of the current channel in the list chosen by preferences, or 0 when there is no
     * current channel or no match. An unknown type id leaves the list empty, so the result is 0.
     */
    public int getCurrentIndex() {
        Context context = ApplicationBase.getAppContext();
        int index = 0;
        if (currentChannel != null) {
            int i;
            ArrayList<Channel2> channels = new ArrayList<>();
            if (!AppPreferences.isFocusFullList(context)) {
                channels = getEnabledChannels();
            } else {
                int lastChannelTypeId = AppPreferences.getLastChannelTypeId(context);
                String lastChannelTypeName = AppPreferences.getLastChannelTypeName(context);
                String lastChannelTypeSub = AppPreferences.getLastChannelTypeSub(context);
                switch (lastChannelTypeId) {
                    case 0:
                        channels = getChannelsFromSettings();
                        break;
                    case 1:
                        channels = getEnabledChannels();
                        break;
                    case 9:
                        channels = getLocalChannels();
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                        channels = getChannelsByTypeAndValue(lastChannelTypeId, lastChannelTypeName, lastChannelTypeSub);
                        break;
                    case 5:
                        channels = getChannelsBySource(lastChannelTypeName);
                        break;
                    default:
                }
            }
            // When the identity lookup fails, the scan keeps the last channel with the same key.
            // It stops early at one whose key and number both match.
            i = channels.indexOf(currentChannel);
            if (i == -1) {
                i = 0;
                for (int u = 0; u < channels.size(); u++) {

                    if (currentChannel.getKey().equalsIgnoreCase(channels.get(u).getKey())) {
                        i = u;
                        if(currentChannel.getNumber().equalsIgnoreCase(channels.get(u).getNumber())){
                            index =u;
                            break;
                        }
                    }
                }
            }
            index = i;
        }
        return index;
    }

    /**
     * Enqueues one check per pair returned for source types PO, P and PB.
     */
    public void checkAllSources() {
        for (Pair<String, String> pair : SourceDatabase.getSourceTypes(ApplicationBase.getAppContext(), "PO", "P", "PB")) {
            SourceCheckerWork.enqueueCheck(pair);
        }
    }

    /**
     * Re-enters archive mode at the stored archive time; this has effect only if the current
     * channel has archive available.
     */
    public void resumeArchive() {
        startArchive(archiveStore.getTime());
    }

    public void reload() {
        reloadAsync();
    }

    /**
     * Reloads all enabled sources on a worker thread and replaces the whole list with postValue,
     * then refreshes ChannelListLiveData.
     */
    public void reloadAsync() {
        Context context = ApplicationBase.getAppContext();
        new Thread(() -> {
            ArrayList<Channel2> channels = loadAllChannels(SourceDatabase.getSourceIdsByType(context, "P", "PO", "PB"));
            postValue(channels);
            ChannelListLiveData channelListLiveData = ChannelListLiveData.getInstance(context);
            channelListLiveData.loadChannels();
        }).start();

    }

    /**
     * Sets a new list instance so observers receive a distinct object. It runs on the main thread
     * after any list a reload has posted, so that newer list is not replaced by this older one.
     */
    public void notifyChanged() {
        new Handler(Looper.getMainLooper()).post(() -> setValue(new ArrayList<Channel2>(attachLogos(getValue()))));
    }

    @NonNull
    @Override
    public ArrayList<Channel2> getValue() {
        // Never null: an empty list stands in for an unset value. The ArrayList copy is shallow,
        // so the Channel2 objects are shared with the stored list.
        if (super.getValue() != null)
            return new ArrayList<>(super.getValue());
        else return new ArrayList<>();
    }

    public void clearArchivePosition() {
        archivePosition = null;
    }

    /**
     * Ignored unless the current channel has archive available; otherwise records the position and
     * switches to archive mode.
     */
    public void startArchive(long timestamp) {
        if (isCurrentAvailable()) {
            archivePosition = timestamp;
            mode = Mode.archive;
        }
    }

    /**
     * Selecting a channel always returns to live mode and resets the stored archive time to now;
     * archivePosition is left as is.
     */
    public void setCurrentChannel(Channel2 channel) {
        currentChannel = channel;
        archiveStore.setTime(ApplicationBase.getCurrentTime());
        mode = Mode.live;
    }

    /**
     * True only for a current channel whose archive reaches back to now (offset 0).
     */
    public boolean isCurrentAvailable() {
        return currentChannel != null && currentChannel.hasArchiveWithin(0);
    }

    /**
     * Compares key with each channel's number, not its key, and returns the first match; key must
     * not be null.
     */
    public Channel2 findChannelByKey(String key) {
        for (Channel2 channel : getValue()) {
            if (key.equals(channel.getNumber()))
                return channel;
        }
        return null;
    }

    /**
     * Builds Channel2 objects for the requested source, or for every source when sourceId is
     * "all", keeping only sources listed in filterList. It writes cross-channel rows for each kept
     * channel, then attaches logos. Runs database work directly, so it is called from worker
     * threads.
     */
    private ArrayList<Channel2> loadChannelList(String sourceId , ArrayList<Long> filterList){
        Context context = ApplicationBase.getAppContext();
        ArrayList<Channel2> _values = new ArrayList<>();
        String group = "-1";
        int intIndexCount = 1;
        boolean isNumberByIndex = SourceDatabase.isNumberByIndex(context);
        // A full load first drops every cross-channel row whose field_type is not '*'. It keeps
        // the '*' rows that attachLogos joins on, and the loop below writes the channel-derived
        // rows again.
        if (sourceId.equals("all")) {
            context.getContentResolver().delete(EPGContentProvider.URI_CROSS_CHANNELS, "field_type<>'*'", null);
        }

        BatchInserter.BulkInsertListener rowsListener = (Object target, ContentValues[] rows) -> {
            Uri uri = (Uri) target;
            context.getContentResolver().bulkInsert(uri, rows);
        };
        // Rows are handed to the listener in batches and bulk-inserted through the content
        // resolver; flush below sends whatever is left.
        BatchInserter inserter = new BatchInserter(5000, rowsListener);

        for (Channel channel : Channel.queryChannels(context, sourceId.equals("all")? "s.id_source":sourceId)) {
            if(filterList.contains(channel.getSourceId())) {
                // The auto-number counter restarts at 1 whenever the group changes; this relies on
                // the query returning channels grouped together.
                if (!group.equalsIgnoreCase(channel.getGroup())) {
                    intIndexCount = 1;
                }
                group = channel.getGroup();
                boolean isCustomSetIndex = false;
                Channel2 c2 = new Channel2(channel);

                // Index numbering keeps a channel's own number or gives it the running counter,
                // e.g. "3". Otherwise the number is prefixed with the group, e.g. group "News"
                // gives "News-12" for number 12, or "News-1", "News-2" for channels without one.
                if (isNumberByIndex) {
                    if (!TextUtils.isEmpty(c2.getNumber()))
                        c2.setNumber(c2.getNumber());
                    else {
                        c2.setNumber(Integer.toString(intIndexCount));
                        isCustomSetIndex = true;
                    }
                } else {
                    // Index is the source's 1-based position in filterList, so the first enabled
                    // source gets "1".
                    c2.setIndex("" + (filterList.indexOf(channel.getSourceId()) + 1));
                    String catPrefix = c2.getGroup() + "-";
                    if (!TextUtils.isEmpty(c2.getNumber()))
                        c2.setNumber(catPrefix + c2.getNumber());
                    else {
                        c2.setNumber(catPrefix + intIndexCount);
                        isCustomSetIndex = true;
                    }
                }
                // Only channels that received a generated number advance the counter, so
                // explicitly numbered channels leave gaps unfilled.
                if (isCustomSetIndex) {
                    intIndexCount++;
                }
                // Keeps currentChannel pointing at the freshly built object when name and channel
                // id match, so indexOf-based stepping still finds it.
                if (currentChannel != null && currentChannel.getName().equalsIgnoreCase(c2.getName()) && currentChannel.getChannelId().equalsIgnoreCase(c2.getChannelId())) {
                    currentChannel = c2;
                }
                _values.add(c2);
                // Each cross-channel row carries the channel's archive depth in milliseconds: the
                // larger of its route's and the one stored in its channels row.
                long timestamp = Math.max(c2.getArchiveSpan(), channel.getUpdatedAt());

                TvgidMode tvgidMode = channel.getStream();
                // An "I" row with the internal EPG name is written when the stream mode is all, or
                // internal with an internal EPG. It carries the internal id only in internal mode
                // and 0 otherwise.
                if ((tvgidMode == TvgidMode.all) || (tvgidMode == TvgidMode.internal && channel.hasInternalEpg())) {
                    String epgName = channel.getInternalEpgName();
                    if (!TextUtils.isEmpty(epgName)) {
                        ContentValues values = EpgDatabase.toCrossChannelValues(tvgidMode == TvgidMode.internal ? channel.getInternalId() : 0, c2.getUid(), "I", epgName, timestamp);
                        inserter.add(EPGContentProvider.URI_CROSS_CHANNELS, values);
                    }
                }

                String epgName = channel.getEpgName();
                if (!TextUtils.isEmpty(epgName)) {
                    ContentValues values = EpgDatabase.toCrossChannelValues(channel.getInternalId(), c2.getUid(), "N", epgName, timestamp);
                    inserter.add(EPGContentProvider.URI_CROSS_CHANNELS, values);
                }

                // Every channel always gets an "N" row with its lowercased name, so name matching
                // works even without an EPG name.
                ContentValues values = EpgDatabase.toCrossChannelValues(0L, c2.getUid(), "N", channel.getName().toLowerCase(), timestamp);
                inserter.add(EPGContentProvider.URI_CROSS_CHANNELS, values);
            }
        }
        // Must run before rebuildCrossChannels so the rebuild sees every row written in this pass.
        inserter.flush();
        EpgDatabase.rebuildCrossChannels(context);
        _values = attachLogos(_values);
        ArrayList<Channel2> resultChannels = new ArrayList<>(_values);
        if(!resultChannels.isEmpty()){
            Analytics2.getInstance().track(AnalyticsEvent.channels);
        }
        return resultChannels;
    }

    /**
     * Wraps: index 0 returns the last channel; -1 returns null.
     */
    private Channel2 getPreviousChannelAt(int index, ArrayList<Channel2> channels) {
        if (index != -1) {
            if ((index - 1) == -1)
                return (channels.get(channels.size() - 1));
            else
                return (channels.get(index - 1));
        } else
            return null;
    }

    /**
     * Removes a source's channels from the list, cancels its queued channel work and deletes its
     * stored rows and playlist file.
     */
    public void removeChannelsOfSource(long sourceId){
        Context context =ApplicationBase.getAppContext();
        WorkManager.getInstance().cancelAllWorkByTag(ChannelWork.tagPrefix + sourceId);
        ArrayList<Channel2> resultChannels = new ArrayList<>();

        for(Channel2 channel: getValue()){
            if(channel.sourceId!=sourceId){
                resultChannels.add(channel);
            }
        }
        postValue(resultChannels);
        // Stream rows go first because their filter selects channel ids from the channels table;
        // deleting the channels first would leave the subquery empty.
        context.getContentResolver().delete(BaseContentProvider.STREAMS_URI,"uid_channel IN (SELECT _id FROM channels WHERE id_source=?)",new String[]{String.valueOf(sourceId)});
        context.getContentResolver().delete(BaseContentProvider.CHANNELS_URI,"id_source='"+ sourceId+"'",null);
        FileStorage.deleteFile("playlist_"+sourceId+".m3u");
    }

    /**
     * clearLists acts on the shared channel objects; posting the copy then notifies observers.
     */
    public void resetChannels() {
        ArrayList<Channel2> channels = getValue();
        for (Channel2 channel : channels) {
            channel.clearLists();
        }
        postValue(channels);
    }

    /**
     * Maps channel uids and names to icons via '*' cross-channel rows, for enabled EPG sources
     * that allow logos and icons that are not empty, then sets each channel's logo. Any query
     * failure is printed and the input is returned with whatever logos were already set.
     */
    public ArrayList<Channel2> attachLogos(ArrayList<Channel2> input) {
        Context context = ApplicationBase.getAppContext();
        Cursor cursor = null;
        try {
            String sql = "SELECT cr.uid_channel, c.icon FROM crosschannels cr, channels c, epgsources e WHERE cr.id_epgsource=e.id_epgsource AND e.enable=1 AND e.isuse_logo=1 AND cr.field_type='*' AND cr.id_epgsource=c.id_epgsource AND cr.value=c.id_epgchannel AND c.icon<>''";
            LogoMap logoMap = new LogoMap();
            cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery(sql,null,null);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    logoMap.put(cursor.getString(0), cursor.getString(1));
                    cursor.moveToNext();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            cursor.close();
            for (Channel2 c : input) {
                // Both lookups are applied in order, first by uid as text, then by internal EPG
                // name.
                c.setLogo(logoMap.get(String.valueOf(c.getUid())));
                c.setLogo(logoMap.get(c.internalEpgName));
            }
            logoMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null!=cursor)
                cursor.close();
        }
        return input;
    }

    /**
     * setCurrentChannel resets to live and now, so the archive time is overwritten afterwards.
     * Archive mode is entered only if the channel has archive available.
     */
    public void switchToArchive(Channel2 channel, Long atTimestamp) {
        setCurrentChannel(channel);
        archiveStore.setTime(atTimestamp);
        if (isCurrentAvailable()) {
            mode = Mode.archive;
        }
    }

    /**
     * Collects audio languages (type 2), subtitle languages (3) or video tags (4) from enabled
     * channels, with duplicates removed. A non-empty sub keeps only channels whose source id
     * matches it as text. Other types give an empty list.
     */
    public ArrayList<String> getChannelValues(final int type, String sub) {
        ArrayList<String> valuesList = new ArrayList<>();
        for (Channel2 channel : getEnabledChannels()) {
            boolean checkSub =true;
            if(!sub.isEmpty())
                checkSub =sub.equalsIgnoreCase(channel.sourceId.toString());
            if(checkSub) {
                switch (type) {
                    case 2:
                        valuesList.addAll(channel.getAudioLangs());
                        break;
                    case 3:
                        valuesList.addAll(channel.getSubtitleLangs());
                        break;
                    case 4:
                        valuesList.addAll(channel.getVideoTags());
                        break;
                }
            }
        }
        return StringUtils.removeDuplicates(valuesList);
    }

    /**
     * Filters by source id (compared as text, ignoring case) and skips
     * child channels.
     */
    public ArrayList<Channel2> getChannelsBySource(String sourceId) {
        ArrayList<Channel2> values = new ArrayList<>();

        for (Channel2 channel : getValue()) {

            if(!(channel.isChild()) && channel.sourceId.toString().equalsIgnoreCase(sourceId)){
                values.add(channel);
            }
        }
        return values;
    }

    /**
     * Returns the channel with this key whose channel id equals focus, ignoring case; failing
     * that, the last channel with the key, or null.
     */
    public Channel2 findChannelBySource(String sourceKey, String focus) {
        Channel2 res_channel = null;
        for (Channel2 channel : getValue()) {
            if (channel.getKey().equals(sourceKey)) {
                if (focus.equalsIgnoreCase(channel.getChannelId()))
                    return channel;
                else
                    res_channel = channel;
            }
        }
        return res_channel;
    }

    /**
     * Same rule as findChannelBySource, but the tie-break compares sname with the channel number.
     */
    public Channel2 findChannelByKeys(String sourceKey, String skey, String sname) {
        Channel2 res_channel = null;
        for (Channel2 channel : getValue()) {
            if (channel.getKey().equals(sourceKey)) {
                if (sname.equalsIgnoreCase(channel.getNumber()))
                    return channel;
                else
                    res_channel = channel;
            }
        }
        return res_channel;
    }

    /**
     * Filters enabled channels. A non-empty value must equal the source id as text. A non-empty
     * sourceId must appear in the audio language (types 2, 6), video tag (4, 8) or subtitle
     * language (3, 7) list. An empty sourceId instead keeps channels whose list for that type is
     * non-empty. Other types match nothing.
     */
    public ArrayList<Channel2> getChannelsByTypeAndValue(final int type, String value, String sourceId) {
        ArrayList<Channel2> values = new ArrayList<>();
        for (Channel2 channel : getEnabledChannels()) {
            boolean checkSub =true;
            if(!value.isEmpty())
                checkSub =value.equalsIgnoreCase(channel.sourceId.toString());
            if (!sourceId.isEmpty() && checkSub) {
                if (
                        ((type == 2 || type == 6) && channel.getAudioLangs().contains(sourceId)) ||
                                ((type == 4 || type == 8) && channel.getVideoTags().contains(sourceId)) ||
                                ((type == 3 || type == 7) && channel.getSubtitleLangs().contains(sourceId))
                ) {
                    values.add(channel);
                }
            }
            else if(checkSub &&
                    (
                            (
                                    (type == 2 || type == 6) && !channel.getAudioLangs().isEmpty()
                            )
                                    ||
                                    (
                                            (type == 4 || type == 8) && !channel.getVideoTags().isEmpty()
                                    )
                                    ||
                                    (
                                            (type == 3 || type == 7) && !channel.getSubtitleLangs().isEmpty()
                                    )
                    )

            ) {
                values.add(channel);
            }
        }
        if(value.isEmpty()){
            Context context = ApplicationBase.getAppContext();
            ArrayList<String> channelGroups = new ArrayList<>();
            ChannelListLiveData channelListLiveData =ChannelListLiveData.getInstance(context);
            for (ChannelGroup channelGroup : channelListLiveData.getValue()) {
                channelGroups.add(channelGroup.getName());
            }
        }
        return values;
    }

    /**
     * Replaces one source's channels with newList on a worker thread and rewrites their
     * cross-channel rows. The source's block goes before or after the rest, the list is re-sorted
     * by group number and logos are attached before publishing.
     */
    public void mergeChannels(ArrayList<Channel2> newList, long sourceId) {
        Context context = ApplicationBase.getAppContext();
        BatchInserter.BulkInsertListener rowsListener = (Object target, ContentValues[] rows) -> {
            Uri uri = (Uri) target;
            context.getContentResolver().bulkInsert(uri, rows);
        };
        new Thread(() -> {
            BatchInserter inserter = new BatchInserter(5000, rowsListener);
            ArrayList<Channel2> resultAllChannels = new ArrayList<>();
            ArrayList<Channel2> enabledChannels = new ArrayList<>();
            for (Channel2 channel : getValue()) {
                if (channel.sourceId != sourceId) {
                    resultAllChannels.add(channel);
                } else {

                    // Old channels of the source lose their cross-channel rows one uid at a time;
                    // the rows for newList are written below.
                    context.getContentResolver().delete(EPGContentProvider.URI_CROSS_CHANNELS, "uid_channel = '" + channel.getUid() + "'", null);
                }
            }
            for (Channel2 channel : newList) {
                // The current channel is swapped for the new object only when both channel id and
                // number match.
                if (currentChannel != null && channel.getChannelId().equals(currentChannel.getChannelId())) {
                    if(channel.getNumber().equalsIgnoreCase(currentChannel.getNumber()))
                        currentChannel = channel;
                }
                enabledChannels.add(channel);
                long timestamp = Math.max((channel.getArchiveSpan()), channel.getUpdatedAt());
                TvgidMode tvgidMode = channel.stream;
                if (tvgidMode == TvgidMode.all || (tvgidMode == TvgidMode.internal && channel.hasInternalEpg)) {
                    String epgName = channel.internalEpgName;
                    if (!TextUtils.isEmpty(epgName)) {
                        ContentValues values = EpgDatabase.toCrossChannelValues(tvgidMode == TvgidMode.internal ? channel.internalId : 0, channel.getUid(), "I", epgName, timestamp);
                        inserter.add(EPGContentProvider.URI_CROSS_CHANNELS, values);
                    }
                }

                String epgName = channel.epgName;
                if (!TextUtils.isEmpty(epgName)) {
                    ContentValues values = EpgDatabase.toCrossChannelValues(channel.internalId, channel.getUid(), "N", epgName, timestamp);
                    inserter.add(EPGContentProvider.URI_CROSS_CHANNELS, values);
                }

                ContentValues values = EpgDatabase.toCrossChannelValues(0L, channel.getUid(), "N", channel.getName().toLowerCase(), timestamp);
                inserter.add(EPGContentProvider.URI_CROSS_CHANNELS, values);

            }

            inserter.flush();
            EpgDatabase.rebuildCrossChannels(context);
            if(!enabledChannels.isEmpty() && !resultAllChannels.isEmpty()){
                int g1 =0;
                int g2 =0;
                try {
                    // Compares the first new channel with the first remaining channel by the
                    // digits in their groups. For example, "Group 2" gives 2 and "Group 10" gives
                    // 10, so the new block is put first. A group without digits makes parseInt
                    // fail, and both sides then fall back to their source ids.
                    g1 = Integer.parseInt(enabledChannels.get(0).getGroup().replaceAll("[^\\d]", ""));
                    g2 = Integer.parseInt(resultAllChannels.get(0).getGroup().replaceAll("[^\\d]", ""));
                }catch (NumberFormatException e){
                    g1 = enabledChannels.get(0).sourceId.intValue();
                    g2 = resultAllChannels.get(0).sourceId.intValue();
                }
                if(g1<g2)
                    resultAllChannels.addAll(0,enabledChannels);
                else
                    resultAllChannels.addAll(enabledChannels);

            }else{
                resultAllChannels.addAll(enabledChannels);
            }

            // Each channel's key is the digits of its group, or its source id when the group has
            // none, so that the order stays the same whichever pair is compared.
            Collections.sort(resultAllChannels, (e1, e2) -> {
                int g1 =0;
                int g2 =0;
                try {
                    g1 = Integer.parseInt(e1.getGroup().replaceAll("[^\\d]", ""));
                }catch (NumberFormatException e){
                    g1 = e1.sourceId.intValue();
                }
                try {
                    g2 = Integer.parseInt(e2.getGroup().replaceAll("[^\\d]", ""));
                }catch (NumberFormatException e){
                    g2 = e2.sourceId.intValue();
                }
                return Integer.compare(g1, g2);
            });
            resultAllChannels = attachLogos(resultAllChannels);
            postValue(resultAllChannels);
        }).start();
    }

    /**
     * Wraps: the last index returns the first channel; -1 returns null.
     */
    private Channel2 getNextChannelAt(int index, ArrayList<Channel2> channels) {
        if (index != -1)
            if ((channels.size() - 1) < (index + 1))
                return (channels.get(0));
            else
                return (channels.get(index + 1));
        else
            return null;
    }

    /**
     * True only in live mode when both channels have non-empty, equal channel ids.
     */
    public boolean isCurrentChannel(Channel2 channel) {
        return this.mode!=null && this.currentChannel != null && channel!=null && !TextUtils.isEmpty(this.currentChannel.getChannelId()) && !TextUtils.isEmpty(channel.getChannelId())&& this.mode==Mode.live&& this.currentChannel.getChannelId().equals(channel.getChannelId());
    }

    /**
     * Asks the guide for one program from the timestamp on and accepts it only if it is airing at
     * that time. Otherwise it returns EpgProgram.forTime(timestamp), so the result is never null.
     */
    public EpgProgram getProgramAt(Channel2 channel, long timestamp) {
        EpgProgram res = null;
        if (channel != null && ApplicationBase.getAppContext() != null) {
            ArrayList<EpgProgram> _programs = EpgPrograms.queryPrograms(channel.getUid(), AppPreferences.getLocalEpgLangResolved(ApplicationBase.getAppContext()), timestamp, 1);
            if (_programs != null && _programs.size() > 0) {
                if (_programs.get(0).isAiring(timestamp)) {
                    res = _programs.get(0);
                }
            }
        }
        if(res==null){
            res = EpgProgram.forTime(timestamp);
        }
        return res;

    }

    /**
     * Enabling rebuilds the source's channels from its stored rows with the same numbering rules
     * as loadChannelList, minus the index. It then merges them in the background and queues a
     * source check. Disabling only filters the in-memory list.
     */
    public void setSourceEnabled(long sourceId, boolean enabled) {
        Context context = ApplicationBase.getAppContext();
        if (enabled) {
            SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
            String group = "-1";
            int intIndexCount = 1;
            boolean isNumberByIndex = SourceDatabase.isNumberByIndex(context);
            BaseSource source = DbSource.loadSource(context, sourceId);
            ArrayList<Channel2> channels = new ArrayList<>();
            // One queryChannel per id; rows that yield no channel are skipped without touching the
            // counter.
            Cursor cursor = db.rawQuery("SELECT _id FROM channels WHERE id_source='" + source.id + "'", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Channel channel = Channel.queryChannel(context, cursor.getLong(0));
                if(null!=channel){
                    if (!group.equalsIgnoreCase(channel.getGroup())) {
                        intIndexCount = 1;
                    }
                    group = channel.getGroup();
                    boolean isCustomSetIndex = false;

                    Channel2 c2 = new Channel2(channel);
                    if (isNumberByIndex) {
                        if (!TextUtils.isEmpty(c2.getNumber()))
                            c2.setNumber(c2.getNumber());
                        else {
                            c2.setNumber(Integer.toString(intIndexCount));
                            isCustomSetIndex = true;
                        }
                    } else {
                        String catPrefix = c2.getGroup() + "-";
                        if (!TextUtils.isEmpty(c2.getNumber()))
                            c2.setNumber(catPrefix + c2.getNumber());
                        else {
                            c2.setNumber(catPrefix + intIndexCount);
                            isCustomSetIndex = true;
                        }
                    }
                    if (isCustomSetIndex) {
                        intIndexCount++;
                    }
                    channels.add(c2);
                }
                cursor.moveToNext();
            }
            cursor.close();
            mergeChannels(channels, source.id);
            SourceCheckerWork.enqueueCheck(Pair.create(source.url, source.type));
        } else {
            ArrayList<Channel2> resultAllChannels = new ArrayList<>();
            for (Channel2 channel : getValue()) {
                if (channel.sourceId != sourceId) {
                    resultAllChannels.add(channel);
                }
            }
            postValue(resultAllChannels);
        }

    }

    /**
     * Queues a check only when a context exists and the source loads with a non-empty url.
     */
    public void checkSource(long sourceId) {
        Context context = ApplicationBase.getAppContext();
        if (context != null) {
            BaseSource source = DbSource.loadSource(context, sourceId);
            if (source != null && !TextUtils.isEmpty(source.url)) {
                SourceCheckerWork.enqueueCheck(Pair.create(source.url, source.type));
            }
        }
    }
}

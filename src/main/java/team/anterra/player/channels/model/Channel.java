/*
 * Holds a playlist channel in two forms: built field by field by a parser and written out through
 * toContentValues, getStreams and getMultiData, or read back from the channels table by the query
 * methods together with its source's settings and routes. The stream and multidata rows are keyed
 * by the row id, which a new channel only gets through setId. Channel keys fall back to the
 * playlist prefix joined to the name.
 */
package team.anterra.player.channels.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import team.anterra.player.SourceDatabase;
import team.anterra.player.drawing.Badge;
import team.anterra.player.mode.TvgidMode;

/**
 * A channel as a playlist parser builds it and as a row of the channels table holds it, with its
 * routes (the streams rows) and its EPG names (the channels_multidata rows).
 */
public class Channel extends ChannelBase {
    /**
     * is_child is true when the channel is in a virtual_playlist split group (splitid_channel not
     * 0) where another member with a smaller _id comes from an enabled source, so a member is a
     * child only if some lower-id member's source is enabled.
     */
    private static final String SELECT = "SELECT c.*, s.name AS source_name, s.enable AS source_enable, s.mode_tvgid, s.internal_sources, " +
            "EXISTS (SELECT 1 FROM virtual_playlist v1, virtual_playlist v2, channels c2, sources s2 WHERE v1.uid_channel=c._id AND v1.splitid_channel<>0 " +
            "AND v2.splitid_channel=v1.splitid_channel AND v2.uid_channel<c._id AND c2._id=v2.uid_channel AND s2.id_source=c2.id_source AND s2.enable=1) AS is_child " +
            "FROM channels c, sources s WHERE s.id_source=c.id_source";

    public Long sourceId;
    private String keyPrefix = "";
    private int order;
    /**
     * 1-based place in the query result; 0 for channels built by a parser until setPosition.
     */
    private long position;
    private boolean enabled = true;
    private TvgidMode tvgidMode = TvgidMode.getDefault();

    /**
     * Used by parsers: the playlist id becomes the key prefix, and id stays null until setId.
     */
    public Channel(Long sourceId, String playlistId) {
        this.sourceId = sourceId;
        this.keyPrefix = playlistId;
    }

    private Channel(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        channelId = String.valueOf(id);
        sourceId = cursor.getLong(cursor.getColumnIndex("id_source"));
        key = cursor.getString(cursor.getColumnIndex("channel_key"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        number = cursor.getString(cursor.getColumnIndex("number"));
        order = cursor.getInt(cursor.getColumnIndex("ch_order"));
        group = cursor.getString(cursor.getColumnIndex("group_title"));
        classTitle = cursor.getString(cursor.getColumnIndex("class_title"));
        groupTag = cursor.getString(cursor.getColumnIndex("group_tag"));
        // epgId and tvgId start equal, as setTvgId keeps them.
        tvgId = epgId = cursor.getString(cursor.getColumnIndex("tvg_id"));
        tvgName = cursor.getString(cursor.getColumnIndex("tvg_name"));
        String logo = cursor.getString(cursor.getColumnIndex("tvg_logo"));
        tvgLogo = logo;
        // The stored logo becomes the first tag, so getLogo returns it; an empty logo adds no tag.
        addTag(logo);
        String badgeText = cursor.getString(cursor.getColumnIndex("badge_text"));
        // Without badge text the extras stay null and getBadge returns null.
        if (!TextUtils.isEmpty(badgeText)) {
            setBadge(new Badge(badgeText, cursor.getInt(cursor.getColumnIndex("badge_color")), cursor.getInt(cursor.getColumnIndex("badge_background"))));
        }
        internalId = cursor.getLong(cursor.getColumnIndex("id_epgsource"));
        archiveFlag = cursor.getInt(cursor.getColumnIndex("have_archive")) > 0;
        archiveDuration = cursor.getLong(cursor.getColumnIndex("archive_past_duration"));
        sourceName = cursor.getString(cursor.getColumnIndex("source_name"));
        enabled = cursor.getInt(cursor.getColumnIndex("source_enable")) == 1;
        tvgidMode = TvgidMode.getInstance(cursor.getString(cursor.getColumnIndex("mode_tvgid")));
        hasInternalEpg = "1".equals(cursor.getString(cursor.getColumnIndex("internal_sources")));
        child = cursor.getInt(cursor.getColumnIndex("is_child")) > 0;
        internalEpgName = tvgId;
        // getTvgName turns a NULL tvg_name into "", so this never fails on a missing name.
        epgName = getTvgName().toLowerCase();
    }

    /**
     * The channels of one source, or of every source when sourceId is the column "s.id_source",
     * by their playlist's priority, then in playlist order, each with its routes.
     */
    public static Iterable<Channel> queryChannels(Context context, String sourceId) {
        // Passing the column name itself means no filter: the where clause is left empty, with no
        // arguments.
        boolean all = "s.id_source".equals(sourceId);
        return query(context, all ? "" : " AND c.id_source=?", all ? new String[0] : new String[]{sourceId});
    }

    /**
     * Null when there is no channels row with this id.
     */
    public static Channel queryChannel(Context context, long uid) {
        ArrayList<Channel> channels = query(context, " AND c._id=?", new String[]{String.valueOf(uid)});
        return channels.isEmpty() ? null : channels.get(0);
    }

    /**
     * Runs the same where clause and arguments against two queries, which both alias channels as c
     * and sources as s: first all matching streams, grouped by channel id, then the channels, each
     * given its routes.
     */
    private static ArrayList<Channel> query(Context context, String where, String[] args) {
        SQLiteDatabase db = SourceDatabase.getInstance(context).getReadableDatabase();
        HashMap<Long, ArrayList<ChannelEntry>> routes = new HashMap<>();
        // Ordering by st._id keeps routes in insertion order, so the first stored route becomes
        // getCurrentEntry.
        Cursor cursor = db.rawQuery("SELECT st.* FROM streams st, channels c, sources s WHERE st.uid_channel=c._id AND s.id_source=c.id_source" + where + " ORDER BY st._id", args);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            long uid = cursor.getLong(cursor.getColumnIndex("uid_channel"));
            if (!routes.containsKey(uid)) routes.put(uid, new ArrayList<ChannelEntry>());
            routes.get(uid).add(new ChannelEntry(cursor));
        }
        cursor.close();

        ArrayList<Channel> channels = new ArrayList<>();
        // Ties in priority are broken by source id, so one source's channels stay together.
        cursor = db.rawQuery(SELECT + where + " ORDER BY s.priority, c.id_source, c.ch_order, c._id", args);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Channel channel = new Channel(cursor);
            // getPosition is 0-based, so the second row gets position 2.
            channel.position = cursor.getPosition() + 1;
            ArrayList<ChannelEntry> entries = routes.get(channel.id);
            // A channel with no streams rows keeps routes null, and getCurrentEntry returns null.
            if (entries != null) {
                for (ChannelEntry entry : entries) {
                    channel.addEntry(entry);
                }
            }
            channels.add(channel);
        }
        cursor.close();
        return channels;
    }

    @Override
    public boolean isActive() {
        return isEnabled();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A channel is stored only when it has a name and a stream.
     */
    public boolean isValid() {
        // With no route getCurrentEntry is null and the check stops there.
        return !TextUtils.isEmpty(name) && getCurrentEntry() != null && getCurrentEntry().isPlayable();
    }

    public String getKey() {
        // A stored key wins; otherwise a prefix of 7 and the name News give 7-News, and a null
        // name gives 7-.
        return TextUtils.isEmpty(key) ? getKeyPrefix() + "-" + getKeySuffix() : key;
    }

    /**
     * The playlist the channel comes from.
     */
    public String getKeyPrefix() {
        return keyPrefix;
    }

    /**
     * The channel's name within its playlist.
     */
    public String getKeySuffix() {
        return name == null ? "" : name;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setId(long id) {
        // channelId mirrors the id as text, as the cursor constructor sets it.
        this.id = id;
        this.channelId = String.valueOf(id);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTvgName(String tvgName) {
        this.tvgName = tvgName;
    }

    public void setTvgId(String tvgId) {
        this.tvgId = tvgId;
        this.epgId = tvgId;
    }

    @Override
    public void setLogo(String logo) {
        // tvgLogo takes every logo passed in, while the tags keep the first one at the front:
        // after logos A then B, tvgLogo is B but getLogo returns A.
        tvgLogo = logo;
        super.setLogo(logo);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(String position) {
        // Throws NumberFormatException when the text is not a whole number.
        this.position = Long.parseLong(position);
    }

    /**
     * The EPG source the playlist itself names (url-tvg); 0 when it names none.
     */
    public void setEpgSourceId(long epgSourceId) {
        this.internalId = epgSourceId;
    }

    public long getInternalId() {
        return internalId;
    }

    public boolean hasInternalEpg() {
        return hasInternalEpg;
    }

    /**
     * The channel's id in the playlist's own EPG (tvg-id).
     */
    public String getInternalEpgName() {
        return internalEpgName;
    }

    /**
     * The name the EPG knows the channel by (tvg-name, lower case).
     */
    public String getEpgName() {
        return epgName;
    }

    public TvgidMode getStream() {
        return tvgidMode;
    }

    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        return getGroup();
    }

    /**
     * A null badge leaves the channel without one.
     */
    public void setBadge(Badge badge) {
        // Replaces any earlier extras, so at most one badge remains.
        extras = new ArrayList<>();
        if (badge != null) extras.add(badge);
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setClassTitle(String classTitle) {
        this.classTitle = classTitle;
    }

    public void setGroupTag(String groupTag) {
        this.groupTag = groupTag;
    }

    /**
     * A route with catch-up switches the archive on.
     */
    public void addEntry(ChannelEntry entry) {
        if (routes == null) routes = new ArrayList<>();
        // This only ever sets the flag; a later route without replay does not clear it, only
        // setCatchupEnabled can.
        if (entry.isRecording()) archiveFlag = true;
        routes.add(entry);
    }

    public void setCatchupEnabled(boolean enabled) {
        archiveFlag = enabled;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id_source", sourceId);
        // getKey, so the stored key falls back to prefix and name.
        cv.put("channel_key", getKey());
        cv.put("name", name);
        // Lower-cased in the default locale, "" for no name.
        cv.put("name_low", name == null ? "" : name.toLowerCase());
        cv.put("number", number);
        cv.put("ch_order", order);
        cv.put("group_title", group);
        cv.put("class_title", classTitle);
        cv.put("group_tag", groupTag);
        cv.put("tvg_id", tvgId);
        cv.put("tvg_name", tvgName);
        cv.put("tvg_logo", tvgLogo);
        Badge badge = getBadge();
        // Without a badge the badge columns are left out of the values.
        if (badge != null) {
            cv.put("badge_text", badge.getText());
            cv.put("badge_color", badge.getTextColor());
            cv.put("badge_background", badge.getBackgroundColor());
        }
        cv.put("id_epgsource", internalId);
        cv.put("have_archive", archiveFlag ? 1 : 0);
        ChannelEntry entry = getCurrentEntry();
        // Archive depth of the first route in milliseconds, only when catch-up is on: 259200
        // seconds are stored as 259200000; the long factor keeps the product from overflowing int.
        cv.put("archive_past_duration", archiveFlag && entry != null ? entry.getArchiveSeconds() * 1000L : 0L);
        return cv;
    }

    /**
     * The streams rows; setId must have given the channel its row id first.
     */
    public ArrayList<ContentValues> getStreams() {
        ArrayList<ContentValues> streams = new ArrayList<>();
        if (routes != null) {
            for (ChannelEntry entry : routes) {
                streams.add(entry.toContentValues(id));
            }
        }
        return streams;
    }

    /**
     * The channels_multidata rows: 'I' for the tvg-id, 'N' for the tvg-name in lower case.
     */
    public ArrayList<ContentValues> getMultiData() {
        ArrayList<ContentValues> rows = new ArrayList<>();
        // Empty values give no row, so a channel without tvg-id or tvg-name has none.
        if (!TextUtils.isEmpty(tvgId)) rows.add(multiData("I", tvgId));
        if (!TextUtils.isEmpty(tvgName)) rows.add(multiData("N", tvgName.toLowerCase()));
        return rows;
    }

    private ContentValues multiData(String fieldType, String value) {
        ContentValues cv = new ContentValues();
        // Links each row to the channels row by id.
        cv.put("uid_channel", id);
        cv.put("field_type", fieldType);
        cv.put("value", value);
        return cv;
    }
}

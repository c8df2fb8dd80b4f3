/*
 * Holds one route of a channel, filled by the setters as a parser reads the playlist, saved
 * through toContentValues and read back through the cursor constructor, both using the same
 * streams column names. The questions about the route (playable, streamable, catch-up scheme,
 * player) are worked out from the stored strings each time they are asked, and three of the flags
 * always answer false.
 */
package team.anterra.player.channels.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

import player.core.engine.PlayerType;
import team.anterra.player.epg.CatchupType;

/**
 * One stream route of a channel: its URL and what the playlist says about it (user agent,
 * player, aspect, catch-up and the icons to show). A row of the streams table.
 */
public class ChannelEntry implements Serializable {
    /**
     * Null until set, unlike the other text fields; isPlayable is false while it is null or empty.
     */
    private String url;
    /**
     * Text fields start as "", and their setters turn null into "", so a route built by a parser
     * writes no NULL string column apart from url.
     */
    private String userAgent = "";
    private String decoder = "";
    private String aspectRatio = "";
    /**
     * Route-level channel id, the ch_id column, separate from the channels row id.
     */
    private String channelId = "";
    private boolean replay;
    private String catchupType = "";
    private String customTemplate = "";
    private String catchupHost = "";
    private String catchupUrl = "";
    /**
     * Archive depth in seconds; Channel multiplies it by 1000 for the channels row.
     */
    private int catchupTime;
    private boolean catchupIcon, audiotrackIcon, parentControlIcon, subtitleIcon, actionIcon, teletextIcon, adsIcon;

    public ChannelEntry(String url) {
        this.url = url;
    }

    /**
     * Reads one row of the streams table.
     */
    public ChannelEntry(Cursor cursor) {
        // Unlike the setters, this path does not turn NULL columns into "", so the getters may
        // return null after a read.
        url = cursor.getString(cursor.getColumnIndex("url"));
        userAgent = cursor.getString(cursor.getColumnIndex("user_agent"));
        decoder = cursor.getString(cursor.getColumnIndex("decoder"));
        aspectRatio = cursor.getString(cursor.getColumnIndex("aspect_ratio"));
        channelId = cursor.getString(cursor.getColumnIndex("ch_id"));
        // Integer columns count as true when above 0, matching the 1 or 0 that toContentValues
        // writes.
        replay = cursor.getInt(cursor.getColumnIndex("catchup_enable")) > 0;
        catchupType = cursor.getString(cursor.getColumnIndex("catchup_type"));
        customTemplate = cursor.getString(cursor.getColumnIndex("catchup_template"));
        catchupHost = cursor.getString(cursor.getColumnIndex("catchup_host"));
        catchupUrl = cursor.getString(cursor.getColumnIndex("catchup_url"));
        catchupTime = cursor.getInt(cursor.getColumnIndex("catchup_seconds"));
        catchupIcon = cursor.getInt(cursor.getColumnIndex("catchup_icon")) > 0;
        audiotrackIcon = cursor.getInt(cursor.getColumnIndex("audiotrack_icon")) > 0;
        parentControlIcon = cursor.getInt(cursor.getColumnIndex("parentcontrol_icon")) > 0;
        subtitleIcon = cursor.getInt(cursor.getColumnIndex("subtitle_icon")) > 0;
        actionIcon = cursor.getInt(cursor.getColumnIndex("action_icon")) > 0;
        teletextIcon = cursor.getInt(cursor.getColumnIndex("teletext_icon")) > 0;
        adsIcon = cursor.getInt(cursor.getColumnIndex("ads_icon")) > 0;
    }

    public ContentValues toContentValues(long uidChannel) {
        ContentValues cv = new ContentValues();
        // The channels row id this route belongs to; Channel.getStreams passes its own id.
        cv.put("uid_channel", uidChannel);
        cv.put("url", url);
        cv.put("user_agent", userAgent);
        cv.put("decoder", decoder);
        cv.put("aspect_ratio", aspectRatio);
        cv.put("ch_id", channelId);
        cv.put("catchup_enable", replay ? 1 : 0);
        cv.put("catchup_type", catchupType);
        cv.put("catchup_template", customTemplate);
        cv.put("catchup_host", catchupHost);
        cv.put("catchup_url", catchupUrl);
        cv.put("catchup_seconds", catchupTime);
        cv.put("catchup_icon", catchupIcon ? 1 : 0);
        cv.put("audiotrack_icon", audiotrackIcon ? 1 : 0);
        cv.put("parentcontrol_icon", parentControlIcon ? 1 : 0);
        cv.put("subtitle_icon", subtitleIcon ? 1 : 0);
        cv.put("action_icon", actionIcon ? 1 : 0);
        cv.put("teletext_icon", teletextIcon ? 1 : 0);
        cv.put("ads_icon", adsIcon ? 1 : 0);
        return cv;
    }

    public String getStreamUrl() {
        return url;
    }

    /**
     * Only checks that a URL is there, not its form.
     */
    public boolean isPlayable() {
        return !TextUtils.isEmpty(url);
    }

    /**
     * A network stream, as opposed to a local file.
     */
    public boolean isStreamable() {
        return isPlayable() && url.contains("://")
                && !url.regionMatches(true, 0, "file://", 0, 7)
                && !url.regionMatches(true, 0, "content://", 0, 10);
    }

    /**
     * Every playlist route is live television.
     */
    public boolean isLive() {
        return isPlayable();
    }

    /**
     * Routes are never pinned, hidden or given reminders; these answers are fixed.
     */
    public boolean isPinned() {
        return false;
    }

    public boolean isHidden() {
        return false;
    }

    /**
     * The catch-up switch; Channel.addEntry turns the channel's archive on when it is set.
     */
    public boolean isRecording() {
        return replay;
    }

    public boolean isReminderSet() {
        return false;
    }

    public boolean isProtected() {
        // The parent-control icon doubles as the protection flag.
        return parentControlIcon;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent == null ? "" : userAgent;
    }

    public void setDecoder(String decoder) {
        this.decoder = decoder == null ? "" : decoder;
    }

    /**
     * The engine the playlist names for this route, or null when it names none or an unknown one.
     */
    public PlayerType getPlayer() {
        // The key is lower-cased before lookup, so the playlist's letter case does not matter.
        return TextUtils.isEmpty(decoder) ? null : PlayerType.byKey(decoder.toLowerCase());
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio == null ? "" : aspectRatio;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId == null ? "" : channelId;
    }

    public void setReplay(boolean replay) {
        this.replay = replay;
    }

    public void setCatchupType(String catchupType) {
        this.catchupType = catchupType == null ? "" : catchupType;
    }

    /**
     * The archive URL scheme of this route; NO when it has none.
     */
    public CatchupType getCatchup() {
        // Reads the scheme from the stored name each time, as written by setCatchupType or the
        // catchup_type column.
        return CatchupType.getInstance(catchupType);
    }

    public CatchupType getCatchupRule() {
        return getCatchup();
    }

    public String getCustomTemplate() {
        return customTemplate;
    }

    /**
     * Stores the catch-up URL template, the catchup_template column, not the scheme type.
     */
    public void setCatchup(String template) {
        this.customTemplate = template == null ? "" : template;
    }

    public String getCatchupHost() {
        return catchupHost;
    }

    public void setCatchupHost(String catchupHost) {
        this.catchupHost = catchupHost == null ? "" : catchupHost;
    }

    public String getCatchupUrl() {
        return catchupUrl;
    }

    public void setCatchupUrl(String catchupUrl) {
        this.catchupUrl = catchupUrl == null ? "" : catchupUrl;
    }

    /**
     * The archive depth in seconds.
     */
    public int getArchiveSeconds() {
        return catchupTime;
    }

    /**
     * TolkunPlaylistParser sets this from the source's time or the scheme's default.
     */
    public void setCatchupTime(int seconds) {
        this.catchupTime = seconds;
    }

    public boolean hasCatchupIcon() {
        return catchupIcon;
    }

    /**
     * The icon flags are read by ChannelBase's has methods for the current route; the
     * parent-control flag also answers isProtected.
     */
    public void setCatchupIcon(boolean show) {
        catchupIcon = show;
    }

    public boolean hasAudiotrackIcon() {
        return audiotrackIcon;
    }

    public void setAudiotrackIcon(boolean show) {
        audiotrackIcon = show;
    }

    public boolean hasParentControlIcon() {
        return parentControlIcon;
    }

    public void setParentControlIcon(boolean show) {
        parentControlIcon = show;
    }

    public boolean hasSubtitleIcon() {
        return subtitleIcon;
    }

    public void setSubtitleIcon(boolean show) {
        subtitleIcon = show;
    }

    public boolean hasActionIcon() {
        return actionIcon;
    }

    public void setActionIcon(boolean show) {
        actionIcon = show;
    }

    public boolean hasTeletextIcon() {
        return teletextIcon;
    }

    public void setTeletextIcon(boolean show) {
        teletextIcon = show;
    }

    public boolean hasAdsIcon() {
        return adsIcon;
    }

    public void setAdsIcon(boolean show) {
        adsIcon = show;
    }
}

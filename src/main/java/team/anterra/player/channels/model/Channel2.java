/*
 * Channel model built by copying a Channel, adding the source id, position, title, subtitle,
 * enabled flag and stream mode. Most state checks (playable, live, pinned, hidden, recording,
 * reminder, protected) ask the entry from getCurrentEntry and return false when there is none.
 * Archive checks turn a past time in milliseconds into elapsed seconds and compare them with the
 * entry's archive seconds. getLogoUrl and getLiveChannels take a per-channel preference first,
 * then the current entry's value, then the app default.
 */
package team.anterra.player.channels.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import player.core.engine.PlayerType;

import team.anterra.player.ApplicationBase;
import team.anterra.player.epg.CatchupType;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.Badge;
import team.anterra.player.mode.TvgidMode;

public class Channel2 extends ChannelBase implements Serializable {
    /**
     * Boxed and possibly null; getKey leaves it out when null.
     */
    public Long sourceId;
    public long position;
    public String subtitle, title;
    public boolean enabled;
    public TvgidMode stream;

    /**
     * copyFrom does not copy sourceId, so the constructor sets it afterwards.
     */
    public Channel2(Channel channel) {
        super();
        copyFrom(channel);
        sourceId = channel.sourceId;
    }

    /**
     * Copies every field except sourceId. The routes, tags and extras lists are cleared before
     * refilling, so repeated calls do not pile up entries. The list elements themselves are shared
     * with the source, not cloned.
     */
    public void copyFrom(Channel channel) {
        channelId = channel.channelId;
        key = channel.key;
        name = channel.name;
        epgId = channel.epgId;
        tvgId = channel.tvgId;
        catchup = channel.catchup;
        sourceName = channel.sourceName;
        archiveFlag = channel.archiveFlag;
        number = channel.number;
        tvgLogo = channel.getTvgLogo();
        tvgName = channel.getTvgName();
        tvgRef = channel.getTvgRef();
        position = channel.getPosition();
        title = channel.getTitle();
        subtitle = channel.getSubtitle();
        stream = channel.getStream();
        enabled = channel.isEnabled();
        id = channel.id;
        group = channel.group;
        classTitle = channel.classTitle;
        groupTag = channel.groupTag;
        child = channel.child;
        archiveDuration = channel.archiveDuration;
        internalEpgName = channel.getInternalEpgName();
        hasInternalEpg = channel.hasInternalEpg();
        internalId = channel.getInternalId();
        epgName = channel.getEpgName();
        // When routes is null and the source has no routes, addRoutes leaves it null.
        if (routes != null) routes.clear();
        addRoutes(channel.routes);
        if (tags != null) tags.clear();
        addTags(channel.tags);
        if (extras != null) extras.clear();
        addExtras(channel.extras);
    }

    /**
     * Compares channelId only. A null argument or null channelId on the other channel gives false.
     */
    public boolean isSameSource(Channel2 o) {
        if ((o != null) && (o.channelId != null)) {
            return o.channelId.equals(this.channelId);
        }
        return false;
    }

    /**
     * Unlike addRoutes and addExtras, this creates the list even when there is nothing to add, so
     * tags is non-null afterwards.
     */
    public void addTags(ArrayList<String> tags) {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                addTag(tag);
            }
        }
    }

    /**
     * Source id and key are joined with no separator. For example, sourceId 12 and key "news" give
     * "12news", and a null sourceId with an empty key gives "".
     */
    public String getKey() {
        StringBuilder sb = new StringBuilder();
        if(sourceId != null) {
            sb.append(sourceId.toString());
        }

        if(TextUtils.isEmpty(key)) return sb.toString();

        sb.append(key);
        return sb.toString();
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    /**
     * Reports the enabled flag copied from Channel, not the state of any entry.
     */
    @Override
    public boolean isActive() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isPlayable() {
        ChannelEntry route = getCurrentEntry();
        return route != null && route.isPlayable();
    }

    public boolean isStreamable() {
        ChannelEntry route = getCurrentEntry();
        return route != null && route.isStreamable();
    }

    /**
     * More than one route means the channel has several sources, and getSingleExtra then returns
     * null.
     */
    public boolean hasMultipleSources() {
        return routes != null && routes.size() > 1;
    }

    public boolean isLive() {
        ChannelEntry route = getCurrentEntry();
        return route != null && route.isLive();
    }

    public Badge getSingleExtra() {
        if (!hasMultipleSources()) {
            return getBadge();
        } else {
            return null;
        }
    }

    public void addExtras(ArrayList<Badge> extras) {
        if (extras != null && extras.size() > 0) {
            if (this.extras == null)
                this.extras = new ArrayList<>();
            this.extras.addAll(extras);
        }
    }

    /**
     * Returns a user-agent string. A per-channel preference wins, then the current entry's
     * non-empty user agent, then the effective player user agent.
     */
    public String getLogoUrl(Context context) {
        if (AppPreferences.hasUserAgentForChannel(context, this)) {
            return AppPreferences.getUserAgentForChannel(context, this);
        }
        if (getCurrentEntry() == null || TextUtils.isEmpty(getCurrentEntry().getUserAgent())) {
            return AppPreferences.getEffectivePlayerUserAgent(context);
        } else {
            return getCurrentEntry().getUserAgent();
        }
    }

    /**
     * Picks the player in the same order: channel preference, then the entry's player if not null,
     * then the default player.
     */
    public PlayerType getLiveChannels(Context context) {
        if (AppPreferences.hasPlayerForChannel(context, this)) {
            return AppPreferences.getPlayerForChannel(context, this);
        }
        ChannelEntry routeEntity = this.getCurrentEntry();
        if (routeEntity != null) {
            PlayerType epgType = routeEntity.getPlayer();
            if (epgType != null)
                return epgType;
        }
        return AppPreferences.getDefaultPlayer(context);
    }

    public void addRoutes(ArrayList<ChannelEntry> routes) {
        if (routes != null && routes.size() > 0) {
            if (this.routes == null)
                this.routes = new ArrayList<>();
            this.routes.addAll(routes);
        }
    }

    /**
     * For example, with now at 1,000,000 ms and msecs 940,000 this checks 60 seconds of archive.
     * Times in the future give false.
     */
    public boolean isWithinArchive(long msecs) {
        if (this.isLive()) {
            long now = ApplicationBase.getCurrentTime();
            if (msecs <= now)
                return hasArchiveWithin(((now - msecs) / 1000));
        }
        return false;
    }

    /**
     * Returns 0 for future times and for channels that are not live, the same as for a time equal
     * to now.
     */
    public long secondsSince(long msecs) {
        if (this.isLive()) {
            long now = ApplicationBase.getCurrentTime();
            if (msecs <= now) {
                return (now - msecs) / 1000;
            }
        }
        return 0;
    }

    /**
     * True only for a live channel whose catchup reports an archive at least secs long. For
     * example, 3600 available seconds cover a request for 60.
     */
    public boolean hasArchiveWithin(long secs) {
        if (this.isLive()) {
            ChannelEntry route = this.getCurrentEntry();
            if (route != null) {
                int secsAvail = route.getArchiveSeconds();
                return route.getCatchup().hasArchive() && secsAvail >= secs;
            }
        }
        return false;
    }

    /**
     * New lists are assigned instead of clearing the old ones, so a list earlier returned by
     * getTags keeps its contents.
     */
    public void clearLists() {
        tags = new ArrayList<>();
        tagSet = new HashSet<>();
    }

    /**
     * Returns an empty string when there is no current entry or the entry has no catchup type.
     */
    public String buildEpgUrl(Long start, Long stop) {
        ChannelEntry entry = getCurrentEntry();
        if (entry != null) {
            CatchupType catchup = entry.getCatchup();
            if (catchup != null) {
                return catchup.buildUrl(entry, start, stop);
            }
        }
        return "";
    }

    public boolean isPinned() {
        ChannelEntry route = getCurrentEntry();
        return route != null && route.isPinned();
    }

    public boolean isHidden() {
        ChannelEntry route = getCurrentEntry();
        return route != null && route.isHidden();
    }

    public boolean isRecording() {
        ChannelEntry route = getCurrentEntry();
        return route != null && route.isRecording();
    }

    public boolean isReminderSet() {
        ChannelEntry route = getCurrentEntry();
        return route != null && route.isReminderSet();
    }

    public boolean isProtected() {
        ChannelEntry route = getCurrentEntry();
        return route != null && route.isProtected();
    }
}

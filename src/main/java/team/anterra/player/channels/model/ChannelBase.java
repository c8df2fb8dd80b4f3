package team.anterra.player.channels.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import team.anterra.player.drawing.Badge;

/**
 * What the playlist channel (Channel) and the channel of the lists and the player (Channel2)
 * share: the fields of a channels row, its routes, its logo URLs (tags) and its badges (extras).
 */
public abstract class ChannelBase implements Serializable {
    /** The channels row id. */
    public Long id;
    public String channelId;
    public String key;
    public String name;
    public String epgId;
    public String tvgId;
    public String catchup;
    public String sourceName;
    public boolean archiveFlag;
    public String number;
    public String index;
    public String tvgLogo;
    public String tvgName;
    public String tvgRef;
    public String group;
    public String classTitle;
    public String groupTag;
    public boolean child;
    /** Archive depth in milliseconds, as the channels row stores it. */
    public long archiveDuration;
    public String internalEpgName;
    public boolean hasInternalEpg;
    public long internalId;
    public String epgName;
    public ArrayList<ChannelEntry> routes;
    public ArrayList<String> tags;
    public HashSet<String> tagSet;
    public ArrayList<Badge> extras;

    /**
     * Empty and repeated tags are left out.
     */
    public void addTag(String tag) {
        if (tags == null) tags = new ArrayList<>();
        if (tagSet == null) tagSet = new HashSet<>(tags);
        if (!TextUtils.isEmpty(tag) && tagSet.add(tag)) tags.add(tag);
    }

    public abstract boolean isActive();

    public ChannelEntry getCurrentEntry() {
        return routes == null || routes.isEmpty() ? null : routes.get(0);
    }

    public Badge getBadge() {
        return extras == null || extras.isEmpty() ? null : extras.get(0);
    }

    public Long getUid() {
        return id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number == null ? "" : number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * The source index when one is set, else the number; 0 when it is not a whole number.
     */
    public int getIndexValue() {
        try {
            return Integer.parseInt(TextUtils.isEmpty(index) ? getNumber() : index);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getGroup() {
        return group == null ? "" : group;
    }

    public String getEpgId() {
        return epgId == null ? "" : epgId;
    }

    public String getTvgId() {
        return tvgId == null ? "" : tvgId;
    }

    public String getTvgName() {
        return tvgName == null ? "" : tvgName;
    }

    public String getTvgLogo() {
        return tvgLogo;
    }

    public String getTvgRef() {
        return tvgRef;
    }

    /**
     * Adds a logo URL to the tags, the logos shown in turn.
     */
    public void setLogo(String logo) {
        addTag(logo);
    }

    /**
     * The first logo URL, or "" when there is none.
     */
    public String getLogo() {
        return tags == null || tags.isEmpty() ? "" : tags.get(0);
    }

    public String getStreamUrl() {
        ChannelEntry entry = getCurrentEntry();
        return entry == null || entry.getStreamUrl() == null ? "" : entry.getStreamUrl();
    }

    public boolean isChild() {
        return child;
    }

    public long getUpdatedAt() {
        return archiveDuration;
    }

    /**
     * The group titles: group-title may list several, separated by ';'.
     */
    public ArrayList<String> getAudioLangs() {
        return splitValues(group);
    }

    /**
     * The class titles (class-title).
     */
    public ArrayList<String> getSubtitleLangs() {
        return splitValues(classTitle);
    }

    /**
     * The #EXTGRP groups.
     */
    public ArrayList<String> getVideoTags() {
        return splitValues(groupTag);
    }

    private static ArrayList<String> splitValues(String value) {
        ArrayList<String> values = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            for (String part : Arrays.asList(value.split(";"))) {
                if (!part.trim().isEmpty()) values.add(part.trim());
            }
        }
        return values;
    }

    /**
     * True when the channel has an archive: it is switched on and its route has a catch-up scheme.
     */
    public boolean isArchived() {
        ChannelEntry entry = getCurrentEntry();
        return archiveFlag && entry != null && entry.getCatchup().hasArchive();
    }

    /**
     * Archive depth in seconds; 0 without an archive.
     */
    public int getCatchupSeconds() {
        return isArchived() ? getCurrentEntry().getArchiveSeconds() : 0;
    }

    /**
     * Archive depth in milliseconds.
     */
    public long getArchiveSpan() {
        return getCatchupSeconds() * 1000L;
    }

    public boolean hasCatchup() {
        ChannelEntry entry = getCurrentEntry();
        return entry != null && entry.hasCatchupIcon();
    }

    public boolean hasAudioTracks() {
        ChannelEntry entry = getCurrentEntry();
        return entry != null && entry.hasAudiotrackIcon();
    }

    public boolean hasParentControl() {
        ChannelEntry entry = getCurrentEntry();
        return entry != null && entry.hasParentControlIcon();
    }

    public boolean hasSubtitles() {
        ChannelEntry entry = getCurrentEntry();
        return entry != null && entry.hasSubtitleIcon();
    }

    public boolean hasAction() {
        ChannelEntry entry = getCurrentEntry();
        return entry != null && entry.hasActionIcon();
    }

    public boolean hasTeletext() {
        ChannelEntry entry = getCurrentEntry();
        return entry != null && entry.hasTeletextIcon();
    }

    public boolean hasAds() {
        ChannelEntry entry = getCurrentEntry();
        return entry != null && entry.hasAdsIcon();
    }
}

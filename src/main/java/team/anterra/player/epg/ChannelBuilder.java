package team.anterra.player.epg;

import android.text.TextUtils;

/**
 * Collects one EPG channel of a source while it is parsed: its EPG id, display names (multidata
 * field type 1, lower-cased like the crosschannels 'N' rows they are matched against) and icon.
 */
public class ChannelBuilder {
    private final long sourceId;
    private long multidataId;
    private String channelId;
    private String icon;
    private MultiKeyValue names;

    public ChannelBuilder(long sourceId) {
        this.sourceId = sourceId;
        reset();
    }

    public void reset() {
        multidataId = 0;
        channelId = "";
        icon = "";
        names = new MultiKeyValue(1);
    }

    /**
     * The multidata id that the channel row and its name rows share.
     */
    public void setId(long multidataId) {
        this.multidataId = multidataId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * The first name given for a language is kept.
     */
    public void addDisplayName(String language, String name) {
        if (!names.isValidKey(language)) {
            names.setValue(language, name != null ? name.toLowerCase() : null);
        }
    }

    /**
     * The first icon given is kept.
     */
    public void addIcon(String src) {
        if (TextUtils.isEmpty(icon) && !TextUtils.isEmpty(src)) {
            icon = src;
        }
    }

    public long getSourceId() {
        return sourceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getMultidataId() {
        return multidataId;
    }

    public String getIcon() {
        return icon;
    }

    public MultiKeyValue getNames() {
        return names;
    }
}

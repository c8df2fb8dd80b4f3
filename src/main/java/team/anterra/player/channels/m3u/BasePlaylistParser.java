package team.anterra.player.channels.m3u;

import android.content.Context;

import java.util.ArrayList;

import team.anterra.player.DbSource;
import team.anterra.player.channels.model.Channel;

/**
 * Base of the playlist parsers: the source being parsed, whether its type may be parsed with
 * playlist settings, and what the playlist says about itself (name, logo, refresh time, own EPG).
 */
public abstract class BasePlaylistParser {
    protected DbSource source;
    protected ParserCallback callback;
    protected String playlistName;
    protected Integer refreshTime;
    private boolean allowed;
    private boolean refreshRequired;

    public BasePlaylistParser(DbSource source, ParserCallback callback) {
        this.source = source;
        this.callback = callback;
    }

    public abstract ArrayList<Channel> parse(Context context, String text, Integer maxId, boolean playlistSettings);

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isEnabled() {
        return allowed;
    }

    /**
     * Set when the playlist brought an EPG source of its own, which its channels' tvg-ids refer to.
     */
    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }

    public boolean usesTvgid() {
        return refreshRequired;
    }

    /**
     * The refresh period the playlist asks for, or null when it asks for none.
     */
    public Integer getRefreshDescription() {
        return refreshTime;
    }

    public String getName() {
        return playlistName;
    }

    public String getLogo() {
        return source.logo;
    }
}

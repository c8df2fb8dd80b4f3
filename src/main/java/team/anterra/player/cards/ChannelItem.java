package team.anterra.player.cards;

import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.EpgProgram;

/**
 * A channel as an item of a channel grid or of the search results, with the program its card
 * last showed.
 */
public class ChannelItem extends MediaItem {
    public Channel2 channel;
    public EpgProgram program;
    private boolean selected;

    public ChannelItem(Channel2 channel) {
        this.channel = channel;
    }

    public Channel2 getChannel() {
        return channel;
    }

    public boolean hasEpg() {
        return program != null && !program.hasNoData();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

package team.anterra.player.cards;

import team.anterra.player.channels.model.Channel2;

/**
 * A channel card of a row: clicking it plays the channel. A card made from a category name
 * instead opens the grid of that category.
 */
public class ChannelAction {
    public Channel2 channel;
    private String category;
    private boolean epgDone;

    public ChannelAction(Channel2 channel) {
        this(channel, false);
    }

    /**
     * With epgDone set, the card shows the EPG it loads itself and waits for no update.
     */
    public ChannelAction(Channel2 channel, boolean epgDone) {
        this.channel = channel;
        this.epgDone = epgDone;
    }

    public ChannelAction(String category) {
        this.category = category;
        this.epgDone = true;
    }

    public Channel2 getChannel() {
        return channel;
    }

    /**
     * The category the card opens; null for a channel card.
     */
    public String getChannelId() {
        return category;
    }

    public String getMessage() {
        return category;
    }

    public boolean isEpgDone() {
        return epgDone;
    }
}

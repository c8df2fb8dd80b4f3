package team.anterra.player.cards;

/**
 * Card of a channel group: the group's name and icon. Opening it shows the group's channels.
 */
public class ChannelCardItem extends MediaItem {
    private final String title;
    private final int iconRes;

    public ChannelCardItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The group's name, which the channel grid filters by.
     */
    public String getChannelId() {
        return title;
    }
}

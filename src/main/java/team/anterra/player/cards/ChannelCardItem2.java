package team.anterra.player.cards;

/**
 * Content type card (film, series, show, sport): a title and an icon. An icon of 0 means none.
 */
public class ChannelCardItem2 extends MediaItem {
    private final String title;
    private final int iconResId;

    public ChannelCardItem2(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}

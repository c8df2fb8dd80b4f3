package team.anterra.player.cards;

/**
 * Main screen label card: a title, a subtitle and an icon. Its id picks what a click opens.
 */
public class LabelItem extends MediaItem {
    private final String title;
    private final String subtitle;
    private final int id;
    private final int iconResId;

    public LabelItem(String title, String subtitle, int id, int iconResId) {
        this.title = title;
        this.subtitle = subtitle;
        this.id = id;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Labels carry no description, so the card's description line stays empty.
     */
    public String getDescription() {
        return null;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }
}

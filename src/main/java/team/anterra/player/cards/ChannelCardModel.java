/*
 * Holds four strings that are fixed at construction and returned unchanged by its getters, and it
 * passes no item type to MediaItem.
 */
package team.anterra.player.cards;

/**
 * Card of a team or club: title, subtitle, description and logo.
 */
public class ChannelCardModel extends MediaItem {
    private final String title;
    private final String subtitle;
    private final String description;
    private final String imageUrl;

    /**
     * Each argument is stored as given, with no null or empty check, so any getter may return
     * null.
     */
    public ChannelCardModel(String title, String subtitle, String description, String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

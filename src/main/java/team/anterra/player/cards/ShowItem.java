package team.anterra.player.cards;

/**
 * Card of a recommended show: title, a short description such as the year, and a poster.
 */
public class ShowItem extends MediaItem {
    private final String title;
    private final String description;
    private final String imageUrl;

    public ShowItem(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

/*
 * Holds one season card's number, title, description and poster URL, set once by the constructor
 * and only read afterwards.
 */
package team.anterra.player.cards;

/**
 * Season card: its number, title, description and poster.
 */
public class SeasonItem extends MediaItem {
    /**
     * Kept apart from the base MediaItem number, which this class never sets and so stays 0.
     */
    private final int seasonNumber;
    private final String title;
    private final String description;
    private final String imageUrl;

    public SeasonItem(int seasonNumber, String title, String description, String imageUrl) {
        this.seasonNumber = seasonNumber;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public int getSeasonNumber() {
        return seasonNumber;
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

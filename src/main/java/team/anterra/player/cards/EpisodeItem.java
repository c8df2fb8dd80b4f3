package team.anterra.player.cards;

/**
 * Episode card: a label such as "Episode 1", the episode name, a description and a still.
 */
public class EpisodeItem extends MediaItem {
    private final String title;
    private final String subtitle;
    private final String description;
    private final String imageUrl;

    public EpisodeItem(String title, String subtitle, String description, String imageUrl) {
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

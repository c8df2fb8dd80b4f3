/*
 * Keeps a trailer card's title and preview image URL, both fixed at construction; the base
 * MediaItem type and caption stay null.
 */
package team.anterra.player.cards;

/**
 * Trailer card: a title and a preview image.
 */
public class TrailerItem extends MediaItem {
    private final String title;
    private final String imageUrl;

    public TrailerItem(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

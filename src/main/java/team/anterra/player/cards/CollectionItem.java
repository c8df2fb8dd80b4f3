package team.anterra.player.cards;

/**
 * Card that opens the collection screen: a title, a body text and an image.
 */
public class CollectionItem extends MediaItem {
    private final String title;
    private final String body;
    private final String imageUrl;

    public CollectionItem(String title, String body, String imageUrl) {
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

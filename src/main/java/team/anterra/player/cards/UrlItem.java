package team.anterra.player.cards;

/**
 * Link card: a title, a logo image and the link it opens.
 */
public class UrlItem extends MediaItem {
    private final String title;
    private final String imageUrl;
    private final String url;

    public UrlItem(String title, String imageUrl, String url) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}

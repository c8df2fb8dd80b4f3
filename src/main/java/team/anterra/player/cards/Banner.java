package team.anterra.player.cards;

/**
 * Banner card: an image, given as a drawable or a URL, with a title and a description. A banner
 * with a link opens it when clicked. An image id of -101 makes a text-only banner.
 */
public class Banner extends MediaItem {
    private final String title;
    private final String description;
    private final String url;
    private final String imageUrl;
    private final int imageResId;

    public Banner(String title, String description, String url, int imageResId) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.imageUrl = null;
        this.imageResId = imageResId;
    }

    public Banner(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.url = null;
        this.imageUrl = imageUrl;
        this.imageResId = 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageResId() {
        return imageResId;
    }
}

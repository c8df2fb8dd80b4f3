package team.anterra.player.cards;

/**
 * Screenshot card: the image URL, with an optional title and subtitle.
 */
public class ScreenshotItem extends MediaItem {
    private final String title;
    private final String subtitle;
    private final String url;

    public ScreenshotItem(String title, String subtitle, String url) {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }
}

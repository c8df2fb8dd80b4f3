package team.anterra.player.cards;

/**
 * A viewer's review: author, text and a star rating. Reviews built from the same values have the
 * same id, so a review card can be found again in a freshly built list.
 */
public class ReviewItem extends MediaItem {
    private final String author;
    private final String reviewText;
    private final float rating;
    private final Integer id;

    public ReviewItem(String author, String reviewText, float rating) {
        this.author = author;
        this.reviewText = reviewText;
        this.rating = rating;
        this.id = (author + "\n" + reviewText).hashCode();
    }

    public Integer getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getReviewText() {
        return reviewText;
    }

    public float getRating() {
        return rating;
    }
}

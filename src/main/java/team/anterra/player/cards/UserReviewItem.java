package team.anterra.player.cards;

/**
 * A review written by a user, with a whole-star rating.
 */
public class UserReviewItem extends ReviewItem {

    public UserReviewItem(String author, String reviewText, int rating) {
        super(author, reviewText, rating);
    }
}

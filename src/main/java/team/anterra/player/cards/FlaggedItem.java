package team.anterra.player.cards;

import android.app.Activity;

import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.ui.activities.ActivityPoster;

/**
 * A movie card in a movie row; a click opens the movie's poster screen.
 */
public class FlaggedItem {
    private final MovieCard card;

    public FlaggedItem(MovieCard card) {
        this.card = card;
    }

    public MovieCard getCard() {
        return card;
    }

    public void perform(Activity activity, boolean keepOpen) {
        ActivityPoster.startMovie(activity, card, keepOpen);
    }
}

/*
 * Card for a user review, showing the review text, the author and a star rating from a ReviewItem.
 * It reuses InfoCard's focus handling, with the author as the highlighted title and the info
 * container as the colored area.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class ReviewCard extends InfoCard {
    private TextView reviewText;
    private TextView authorText;
    private LinearLayout ratingContainer;

    public ReviewCard(Context context) {
        super(context);
        initViews();
    }

    /**
     * Each bind replaces all three parts, so a recycled card keeps nothing from the previous
     * review.
     */
    public void bindReview(ReviewItem epgItem) {
        reviewText.setText(epgItem.getReviewText());
        authorText.setText(epgItem.getAuthor());
        setRating(epgItem.getRating());
    }

    public void initViews() {
        setCardType(CARD_TYPE_INFO_UNDER);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.card_review, this);

        reviewText = view.findViewById(R.id.review);
        authorText = view.findViewById(R.id.author);
        ratingContainer = view.findViewById(R.id.rating);

        FontHelper.applyRegularCaps(authorText);
        FontHelper.applyLightFont(reviewText);

        View infoContainer = findViewById(R.id.info_container);
        setTitleView(authorText, infoContainer);
        initFocusHandling();
    }

    private void setRating(float rating) {
        // The rating row is made visible on every bind, whatever the rating value.
        ratingContainer.setVisibility(View.VISIBLE);
        // applyRating appends stars, so a reused card drops the previous review's first.
        ratingContainer.removeAllViews();
        ViewBuilders.applyRating(ratingContainer, rating);
    }
}

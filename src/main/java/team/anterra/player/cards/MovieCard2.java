/*
 * Shows a movie as a card with a poster banner, a caps title that is always visible beneath it,
 * and an optional badge. initView inflates the film layout and hands focus handling to InfoCard.
 * bindItem first resets state left by a reused card, clearing the banner image and hiding the
 * favicon. It then loads the poster by URL only when one is given, and rebuilds the badge from
 * scratch.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.drawing.Badge;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class MovieCard2 extends InfoCard {

    ImageView banner;
    ImageView favicon;
    TextView title;
    ViewGroup badgeContainer;

    public MovieCard2(Context context) {
        super(context);
        initView();
        setFocusable(true);
    }

    public void bindItem(FlaggedItem item) {
        Context context = getContext();
        MovieCard card = item.getCard();
        // Clearing the drawable keeps a recycled card from showing the previous item's poster.
        banner.setImageDrawable(null);
        favicon.setVisibility(View.GONE);

        // An empty or null poster URL hides the banner instead of loading anything.
        if (!TextUtils.isEmpty(card.getPosterUrl())) {
            banner.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(banner, card.getPosterUrl());
        } else {
            banner.setVisibility(View.GONE);
        }

        title.setText(card.getTitle());

        // The old badge views are removed first so they do not carry over to this item.
        badgeContainer.removeAllViews();
        if (!TextUtils.isEmpty(card.getBadgeText())) {
            Badge badge = card.buildBadge(context);

            if (badge != null) {
                // The badge's sizeDivisor is fixed to 6 before rendering; the render width comes
                // from the card_badge_width dimension.
                badge.sizeDivisor = 6;
            }
            badge.renderInto(context, getResources().getDimensionPixelOffset(R.dimen.card_badge_width), badgeContainer);
        }
    }

    public void initView() {
        setCardType(CARD_TYPE_INFO_UNDER);
        setInfoVisibility(CARD_REGION_VISIBLE_ALWAYS);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.card_film, this);
        banner = findViewById(R.id.banner);
        favicon = findViewById(R.id.favicon);
        title = findViewById(androidx.work.R.id.title);
        badgeContainer = findViewById(R.id.badge_container);
        FontHelper.applyRegularCaps(title);
        setTitleView(title, (View) title.getParent());

        initFocusHandling();
    }
}

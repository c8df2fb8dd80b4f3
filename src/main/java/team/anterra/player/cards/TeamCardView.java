/*
 * Shows a ChannelCardModel as a card with a poster image, a caps title, a light description and a
 * 'more' button. The constructor resolves the colours and calls init(), which inflates card_teams,
 * registers the focus listener and sets the fonts. Focus affects only the more button: it gets a
 * rounded selectedColor fill while focused and goes back to transparent when focus leaves.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class TeamCardView extends BaseCardView {
    private TextView title;
    private TextView body;
    private View root;
    private ImageView poster;


    int backgroundColor;
    int selectedColor;
    int transparentColor;

    private Button moreButton;

    public TeamCardView(Context context) {
        super(context);
        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        int deselectedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_third_text);
        transparentColor = ContextCompat.getColor(context, android.R.color.transparent);
        setFocusable(true);
        init();
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus gain builds a new rounded drawable with the leanback action-button corner
            // radius; focus loss swaps back to the transparent colour.
            if (hasFocus)
                moreButton.setBackground(ViewBuilders.roundedRectDrawable(selectedColor, getContext().getResources().getDimensionPixelOffset(android.support.v17.leanback.R.dimen.lb_action_button_corner_radius)));
            else
                moreButton.setBackgroundColor(transparentColor);

            moreButton.requestLayout();
        }
    };

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        root = inflater.inflate(R.layout.card_teams, this);

        // The card itself keeps backgroundColor in every focus state.
        setBackgroundColor(backgroundColor);
        setOnFocusChangeListener(focusListener);

        moreButton = findViewById(R.id.more);

        title = findViewById(R.id.title);
        body = findViewById(R.id.body);
        poster = findViewById(R.id.details_overview_poster);

        // The button starts in its unfocused look before any focus event arrives.
        moreButton.setBackgroundColor(transparentColor);

        FontHelper.applyRegularCaps(title);
        FontHelper.applyLightFont(body);
        FontHelper.applyDefaultFont(moreButton);
    }

    public void bind(ChannelCardModel item) {
        // A solid theme colour is set behind the poster before loading, so it shows through any
        // transparent pixels of the image and wherever the image does not cover the view.
        poster.setBackgroundColor(ThemeHelper.resolveColor(getContext(), R.attr.colorLogoIconBackground, R.color.white_soft));
        // ic_movie_empty is shown until the image at the item's URL has loaded.
        ImageLoader.getInstance().load(poster, R.drawable.ic_movie_empty, item.getImageUrl());
        title.setText(item.getTitle());
        body.setText(item.getDescription());
    }
}

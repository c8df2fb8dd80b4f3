/*
 * Shows a season as a card with a poster, a caps title, a light description and a 'more' button.
 * The colours are resolved first, and then init() inflates card_season, registers the focus
 * listener and sets the fonts. bind() loads the poster and sets the title and description from a
 * SeasonItem. Focus changes restyle only the more button: a rounded selectedColor fill while
 * focused, transparent otherwise.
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

public class SeasonCardView extends BaseCardView {
    private TextView title;
    private TextView body;
    private View root;
    private ImageView poster;

    int backgroundColor;
    int selectedColor;
    int transparentColor;

    private Button moreButton;

    public SeasonCardView(Context context) {
        super(context);
        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        // transparentColor is the button's resting background; it is applied in init() and again
        // each time focus is lost.
        transparentColor = ContextCompat.getColor(context, android.R.color.transparent);
        setFocusable(true);
        init();
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A new rounded drawable is built on every focus gain, and losing focus replaces it
            // with a plain colour.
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
        root = inflater.inflate(R.layout.card_season, this);

        // The whole card keeps backgroundColor in both focus states; only the button reacts to
        // focus.
        setBackgroundColor(backgroundColor);
        setOnFocusChangeListener(focusListener);

        moreButton = findViewById(R.id.more);

        title = findViewById(R.id.title);
        body = findViewById(R.id.body);
        poster = findViewById(R.id.details_overview_poster);

        // The button starts transparent, so an unfocused card already matches the listener's
        // unfocused state before any focus event arrives.
        moreButton.setBackgroundColor(transparentColor);

        FontHelper.applyRegularCaps(title);
        FontHelper.applyLightFont(body);
        FontHelper.applyDefaultFont(moreButton);
    }

    public void bind(SeasonItem item) {
        // ic_movie_empty stays in the poster until the image for the item's URL has loaded.
        ImageLoader.getInstance().load(poster, R.drawable.ic_movie_empty, item.getImageUrl());
        title.setText(item.getTitle());
        body.setText(item.getDescription());
    }
}

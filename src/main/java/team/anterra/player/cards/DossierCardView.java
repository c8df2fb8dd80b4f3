/*
 * Shows a collection item as a card with a poster, a caps title, light body text and a 'more'
 * button. The constructor resolves the card, focused and transparent colours, and then init()
 * inflates card_dossier, sizes the poster and the text column, and sets the fonts. bind() loads
 * the poster and sets the texts. Focus is shown only on the more button: it gets a rounded fill
 * while focused and a transparent background otherwise, while the card itself keeps
 * backgroundColor.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class DossierCardView extends BaseCardView {
    private TextView title;
    private TextView body;
    private View root;
    private ImageView poster;


    int backgroundColor;
    int selectedColor;
    int transparentColor;

    private Button moreButton;

    public DossierCardView(Context context) {
        super(context);
        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        transparentColor = ContextCompat.getColor(context, android.R.color.transparent);
        setFocusable(true);
        init();
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus gain the button gets a freshly built rounded rectangle in selectedColor
            // with the leanback action-button corner radius. On focus loss a plain transparent
            // colour replaces that drawable.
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
        // The layout is attached to the card, so root is this card and findViewById searches the
        // same tree.
        root = inflater.inflate(R.layout.card_dossier, this);

        setBackgroundColor(backgroundColor);
        setOnFocusChangeListener(focusListener);

        moreButton = findViewById(R.id.more);

        title = findViewById(R.id.title);
        body = findViewById(R.id.body);
        poster = findViewById(R.id.details_overview_poster);

        RelativeLayout rootContainer = findViewById(R.id.root_container);

        // The poster height copies the width from its layout params, which gives a square poster
        // when the width is a fixed size. The params are edited in place before the first layout.
        poster.getLayoutParams().height = poster.getLayoutParams().width;
        // The text column gets half of short_desc_width_full, so 800 px gives 400 px; integer
        // division drops an odd leftover pixel.
        rootContainer.getLayoutParams().width = getContext().getResources().getDimensionPixelOffset(R.dimen.short_desc_width_full) / 2;

        moreButton.setBackgroundColor(transparentColor);

        FontHelper.applyRegularCaps(title);
        FontHelper.applyLightCaps(body);
        FontHelper.applyDefaultFont(moreButton);
    }

    public void bind(CollectionItem item) {
        // The placeholder drawable stays in the poster until ImageLoader delivers the image for
        // the item's URL.
        ImageLoader.getInstance().load(poster, R.drawable.build_legalname_contactscreen_logo, item.getImageUrl());
        title.setText(item.getTitle());
        body.setText(item.getBody());
    }
}

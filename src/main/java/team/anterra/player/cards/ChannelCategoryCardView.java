/*
 * Shows a category for a ChannelCardItem as a main-only card with an icon and a caps title. init()
 * inflates card_channel_category straight into the card, and bind() sets the title and icon.
 * Because the inflated container is the card itself, focus changes recolour the whole card between
 * the two resolved colours while the title's FocusHighlighter starts or stops. As in the
 * constructor order elsewhere, the colours are resolved before init() so that the first paint uses
 * backgroundColor.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class ChannelCategoryCardView extends InfoCard {

    private ImageView icon;
    private TextView title;
    private View container;
    FocusHighlighter titleMarquee;

    int backgroundColor;
    int selectedColor;

    public ChannelCategoryCardView(Context context) {

        super(context);

        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);

        setFocusable(true);
        init();
    }

    View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ChannelCategoryCardView.this.container.setBackgroundColor(hasFocus ? selectedColor : backgroundColor);
            if (hasFocus) {
                titleMarquee.highlight();
            } else {
                titleMarquee.unhighlight();
            }
        }
    };

    public void bind(ChannelCardItem categoryCard) {
        title.setText(categoryCard.getTitle());
        // A resource id of 0 clears any icon left from an earlier bind.
        if(categoryCard.getIconRes() != 0)
            icon.setImageDrawable(AppCompatResources.getDrawable(getContext(), categoryCard.getIconRes()));
        else
            icon.setImageDrawable(null);
    }

    public void init() {
        // There is no separate info region; title and icon both sit in the main region.
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        setOnFocusChangeListener(focusListener);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // inflate() with a parent returns that parent, so container is this card, and
        // setBackgroundColor here and in the focus listener colours the whole card rather than a
        // child view.
        container = inflater.inflate(R.layout.card_channel_category, this);
        container.setBackgroundColor(backgroundColor);

        // findViewById on the card finds these views because the layout is already attached to it.
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);

        FontHelper.applyRegularCaps(title);

        // The icon has a fixed half opacity; focus changes leave it alone.
        icon.setAlpha(0.5f);

        titleMarquee = new FocusHighlighter(title);

        setTitleView(title, (View) title.getParent());
    }
}

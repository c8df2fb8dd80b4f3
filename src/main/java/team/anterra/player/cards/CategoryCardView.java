/*
 * Shows a category with an icon and a caps title in an info strip under the main region. The
 * constructor resolves the normal and focused colours, init() inflates card_category into the card
 * and finds its views, and bind() fills the title and icon from a CategoryCardModel. Focus changes
 * swap the info container between the two colours and start or stop the title's FocusHighlighter.
 * The colours must be resolved before init() runs, because init() paints the container with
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

public class CategoryCardView extends InfoCard {

    private ImageView icon;
    private TextView title;
    private View infoContainer;
    FocusHighlighter titleMarquee;

    int backgroundColor;
    int selectedColor;

    public CategoryCardView(Context context) {

        super(context);

        // Both colours are set before init() because init() paints infoContainer with
        // backgroundColor; in the other order it would get the int default 0, which is fully
        // transparent.
        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);

        setFocusable(true);
        init();
    }

    /**
     * This field initializer runs after super() returns and before the constructor body, so the
     * listener already exists when init() registers it.
     */
    View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            CategoryCardView.this.infoContainer.setBackgroundColor(hasFocus ? selectedColor : backgroundColor);
            if (hasFocus) {
                titleMarquee.highlight();
            } else {
                titleMarquee.unhighlight();
            }
        }
    };

    public void bind(CategoryCardModel categoryCard) {
        title.setText(categoryCard.getName());
        // A resource id of 0 clears the icon, so a reused card does not keep whatever icon it
        // showed before.
        if(categoryCard.getIconRes() != 0)
            icon.setImageDrawable(AppCompatResources.getDrawable(getContext(), categoryCard.getIconRes()));
        else
            icon.setImageDrawable(null);
    }

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);
        // The info region stays visible whether or not the card has focus, so the title strip
        // never collapses.
        setInfoVisibility(BaseCardView.CARD_REGION_VISIBLE_ALWAYS);
        setOnFocusChangeListener(focusListener);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this card as parent attaches the layout to it and returns the card
        // itself, so root.findViewById searches the card's own view tree.
        View root = inflater.inflate(R.layout.card_category, this);

        icon = root.findViewById(R.id.icon);
        infoContainer = root.findViewById(R.id.info_container);
        infoContainer.setBackgroundColor(backgroundColor);
        title = root.findViewById(R.id.title);

        FontHelper.applyRegularCaps(title);

        // The icon keeps half opacity in every state; the focus listener never changes it.
        icon.setAlpha(0.5f);

        titleMarquee = new FocusHighlighter(title);

        setTitleView(title, (View) title.getParent());
    }
}

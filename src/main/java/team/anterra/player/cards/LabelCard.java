/*
 * Shows an item with a title, subtitle, description and icon, with the info area under the card
 * body. The constructor resolves the theme's active and inactive menu text colors before initView
 * runs. initView inflates the layout, applies fonts and creates highlighters for the title and
 * subtitle. Its focus listener highlights both and switches the title between those two colors.
 * bindItem copies the item's four fields into the views, so initView must have run first.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class LabelCard extends InfoCard {

    private int activeColor;
    private int inactiveColor;
    private TextView title;
    private TextView subtitle;
    private TextView description;
    private AppCompatImageView icon;
    private FocusHighlighter titleFocus;
    private FocusHighlighter subtitleFocus;

    public LabelCard(Context context) {
        super(context);
        activeColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextActive, R.color.base_highlight);
        inactiveColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextNoactive, R.color.white_soft);
        initView();
    }

    public void initView() {
        setCardType(CARD_TYPE_INFO_UNDER);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.card_label, this);
        title = v.findViewById(androidx.work.R.id.title);
        subtitle = v.findViewById(R.id.subtitle);
        description = v.findViewById(R.id.description);
        icon = v.findViewById(androidx.work.R.id.icon);

        // Uses titleFocus and subtitleFocus, which are built at the end of initView; focus changes
        // never touch the description.
        setOnFocusChangeListener((view, b) -> {
            if (b) {
                titleFocus.highlight();
                subtitleFocus.highlight();
                title.setTextColor(activeColor);
            } else {
                titleFocus.unhighlight();
                subtitleFocus.unhighlight();
                title.setTextColor(inactiveColor);
            }
        });
        // Title and subtitle get caps fonts, while the description gets a light font without caps.
        FontHelper.applyRegularCaps(title);
        FontHelper.applyLightCaps(subtitle);
        FontHelper.applyLightFont(description);
        titleFocus = new FocusHighlighter(title);
        subtitleFocus = new FocusHighlighter(subtitle);
    }

    public void bindItem(LabelItem item) {
        title.setText(item.getTitle());
        subtitle.setText(item.getSubtitle());
        description.setText(item.getDescription());
        icon.setImageDrawable(AppCompatResources.getDrawable(getContext(), item.getIconResId()));
    }
}

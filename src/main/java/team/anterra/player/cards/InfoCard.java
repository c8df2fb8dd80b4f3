/*
 * Base card whose info area changes color with focus. Subclasses call setTitleView with the title
 * and its container, then initFocusHandling. After that, focus swaps the container between two
 * theme colors and toggles the title highlighter, and either view may be null, in which case it is
 * skipped.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.view.View;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.FocusHighlighter;
import team.halva.android.stb.tvplayerplus.release.R;

public class InfoCard extends BaseCardView {
    /**
     * Colors resolved in the constructor through ThemeHelper and applied to infoContainer when
     * focus changes.
     */
    private int normalBackgroundColor;
    private FocusHighlighter titleMarquee;
    private int selectedBackgroundColor;
    private View infoContainer;

    public InfoCard(Context context) {
        super(context);
        setFocusable(true);

        normalBackgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedBackgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
    }

    /**
     * A null titleView creates no highlighter, so the card switches only the background.
     */
    public void setTitleView(TextView titleView, View infoContainer) {
        this.infoContainer = infoContainer;
        if (titleView!=null) {
            titleMarquee = new FocusHighlighter(titleView);
        }
    }

    /**
     * The listener reads titleMarquee and infoContainer when focus changes, not when it is
     * installed, so a later setTitleView call still takes effect.
     */
    public void initFocusHandling() {
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (titleMarquee != null) {
                        titleMarquee.highlight();
                    }
                    if (infoContainer!=null) {
                        infoContainer.setBackgroundColor(selectedBackgroundColor);
                    }
                } else {
                    if (titleMarquee != null) {
                        titleMarquee.unhighlight();
                    }
                    if (infoContainer != null) {
                        infoContainer.setBackgroundColor(normalBackgroundColor);
                    }
                }
            }
        });
    }
}

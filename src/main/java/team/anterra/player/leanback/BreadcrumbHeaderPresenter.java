/*
 * Draws the header row of a media list for PlaybackOrderRow items. It paints the themed title
 * background and sets the row's title in regular caps, then rebuilds the optional back and arrow
 * label views after the header text. Items of any other type leave the header view untouched.
 */
package team.anterra.player.leanback;

import android.content.Context;
import android.support.v17.leanback.widget.AbstractMediaListHeaderPresenter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.PlaybackOrderRow;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Media list header presenter that shows a title with optional back and arrow labels.
 */
public class BreadcrumbHeaderPresenter extends AbstractMediaListHeaderPresenter {

    @Override
    protected void onBindMediaListHeaderViewHolder(ViewHolder holder, Object item) {
        Context context = holder.view.getContext();
        if (item instanceof PlaybackOrderRow) {
            PlaybackOrderRow row = (PlaybackOrderRow) item;
            // The theme attribute is used when it is set; otherwise the brand color resource is
            // the fallback.
            holder.view.setBackgroundColor(ThemeHelper.resolveColor(context,R.attr.colorTitleBackground,R.color.base_brand));
            holder.getHeaderView().setText(row.title);
            FontHelper.applyRegularCaps(holder.getHeaderView());

            // The extra views from an earlier bind are removed, then added again for this row
            int childCount = ((ViewGroup) holder.view).getChildCount();
            // Child 0 is treated as the header text view and kept; every child after it was added
            // by a previous bind.
            if (childCount > 1) {
                ((ViewGroup) holder.view).removeViews(1, childCount - 1);
            }
            // After the removal the view has at most one child, so this check passes and the
            // labels are rebuilt on each bind.
            if (((ViewGroup) holder.view).getChildCount() < 2) {
                // The back view is added before the arrow view, so when both labels are set the
                // back label comes first.
                if (!TextUtils.isEmpty(row.backLabel)) {
                    View backView = ViewBuilders.backArrowView(context);
                    // The back view gets left padding only, and the arrow view below gets right
                    // padding only, both from the same dimension.
                    backView.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding), 0, 0, 0);//Breadcrumb icon back padding
                    TextView backText = backView.findViewById(R.id.back);
                    backText.setTextAppearance(context, android.support.v17.leanback.R.style.TextAppearance_Leanback_PlaybackMediaListHeaderTitle);
                    backText.setText(row.backLabel);
                    FontHelper.applyDefaultFont(backText);

                    ((ViewGroup) holder.view).addView(backView);
                }

                // An empty or null label skips its view entirely, so a row with neither label
                // shows only the title.
                if (!TextUtils.isEmpty(row.arrowLabel)) {
                    View arrowView = ViewBuilders.rightArrowView(context);
                    arrowView.setPadding(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding), 0);
                    TextView arrow = arrowView.findViewById(R.id.arrow_text);
                    arrow.setTextAppearance(context, android.support.v17.leanback.R.style.TextAppearance_Leanback_PlaybackMediaListHeaderTitle);
                    arrow.setText(row.arrowLabel);
                    FontHelper.applyDefaultFont(arrow);

                    ((ViewGroup) holder.view).addView(arrowView);
                }
            }
        }
    }
}

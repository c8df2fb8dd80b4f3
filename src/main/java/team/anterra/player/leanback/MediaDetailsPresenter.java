/*
 * Binds rows of a leanback media-item list for two item types. EpgItem rows use the stock number,
 * name and duration views, color live entries with the accent color, and swap background and text
 * colors on focus. ReviewItem rows discard the stock views and put an inflated review card with
 * text, author and rating in their place, with their own focus highlight. Theme colors are
 * resolved again on every bind.
 */
package team.anterra.player.leanback;

import android.content.Context;
import android.support.v17.leanback.widget.AbstractMediaItemPresenter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.cards.EpgItem;
import team.anterra.player.cards.ReviewItem;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Media item presenter that shows EPG entries and reviews.
 */
public class MediaDetailsPresenter extends AbstractMediaItemPresenter {

    public MediaDetailsPresenter() {
        // Draws separators between media rows.
        setHasMediaRowSeparator(true);
    }

    @Override
    protected void onBindMediaDetails(ViewHolder holder, Object item) {
        Context context = holder.view.getContext();

        // Each theme attribute falls back to a fixed color resource when the theme does not define
        // it.
        final int colorBase = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        final int colorSelected = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        final int primaryText = ContextCompat.getColor(context, R.color.white_soft);
        final int accentText = ThemeHelper.resolveColor(context, R.attr.colorEpgChoiceActionLive, R.color.base_highlight);

        if (item instanceof EpgItem) {
            EpgItem epgItem = (EpgItem)item;

            // A number above 0 is shown, so 3 appears as "3"; 0 or less hides both the flipper and
            // the number view and empties the text.
            if (((EpgItem) item).getNumber() > 0) {
                holder.getMediaItemNumberViewFlipper().setVisibility(View.VISIBLE);
                holder.getMediaItemNumberView().setVisibility(View.VISIBLE);
                holder.getMediaItemNumberView().setText(""+((EpgItem) item).getNumber());
            } else {
                holder.getMediaItemNumberViewFlipper().setVisibility(View.GONE);
                holder.getMediaItemNumberView().setVisibility(View.GONE);
                holder.getMediaItemNumberView().setText("");
            }

            // Title and subtitle are passed to StringUtils.join with a bullet separator to form
            // the single name line.
            String adjustedTitle = StringUtils.join(" \u2022 ",new String[]{epgItem.getTitle(),epgItem.getSubtitle()});
            holder.getMediaItemNameView().setText(adjustedTitle);
            // An empty or null duration hides the duration view and clears its text.
            if (!TextUtils.isEmpty(epgItem.getDuration())) {
                holder.getMediaItemDurationView().setVisibility(View.VISIBLE);
                holder.getMediaItemDurationView().setText(""+(epgItem).getDuration());
            } else {
                holder.getMediaItemDurationView().setVisibility(View.GONE);
                holder.getMediaItemDurationView().setText("");
            }

            // Live entries get the accent color on all three text views; others use soft white.
            if (epgItem.isLive()) {
                holder.getMediaItemNumberView().setTextColor(accentText);
                holder.getMediaItemNameView().setTextColor(accentText);
                holder.getMediaItemDurationView().setTextColor(accentText);
            } else {
                holder.getMediaItemNumberView().setTextColor(primaryText);
                holder.getMediaItemNameView().setTextColor(primaryText);
                holder.getMediaItemDurationView().setTextColor(primaryText);
            }

            final View epgRow = holder.view.findViewById(R.id.mediaItemRow);
            epgRow.setBackgroundColor(colorBase);
            // Focus is tracked on the details view but repaints the whole mediaItemRow. A live
            // entry swaps colors, with primary text on the selected background while focused and
            // accent text on the base background otherwise; a non-live entry changes only the
            // background.
            holder.getMediaItemDetailsView().setOnFocusChangeListener((view, b) -> {
                if (b) {
                    epgRow.setBackgroundColor(colorSelected);
                    if (epgItem.isLive()) {
                        holder.getMediaItemNumberView().setTextColor(primaryText);
                        holder.getMediaItemNameView().setTextColor(primaryText);
                        holder.getMediaItemDurationView().setTextColor(primaryText);
                    }
                } else {
                    epgRow.setBackgroundColor(colorBase);
                    if (epgItem.isLive()) {
                        holder.getMediaItemNumberView().setTextColor(accentText);
                        holder.getMediaItemNameView().setTextColor(accentText);
                        holder.getMediaItemDurationView().setTextColor(accentText);
                    }
                }
            });

            FontHelper.applyRegularCaps(holder.getMediaItemNumberView());
            FontHelper.applyRegularCaps(holder.getMediaItemNameView());
            FontHelper.applyRegularCaps(holder.getMediaItemDurationView());

        } else if (item instanceof ReviewItem) {
            ReviewItem reviewItem = (ReviewItem) item;

            // Only the review branch builds its own view; the holder's stock child views are
            // removed below and replaced with this card.
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflated without a parent, so the card root's layout parameters are not used when it
            // is added.
            View fullView = inflater.inflate(R.layout.card_review_list, null);
            View background = fullView.findViewById(android.support.v17.leanback.R.id.background);
            TextView reviewTagView = fullView.findViewById(R.id.review);
            TextView authorTagView = fullView.findViewById(R.id.author);
            // The rating container is made visible and filled by ViewBuilders.applyRating from the
            // item's rating.
            LinearLayout r = fullView.findViewById(R.id.rating);

            reviewTagView.setText(reviewItem.getReviewText());
            authorTagView.setText(reviewItem.getAuthor());

            r.setVisibility(View.VISIBLE);
            ViewBuilders.applyRating(r, reviewItem.getRating());

            // Unlike EPG rows, the whole holder view takes focus, so the listener below is set on
            // it directly.
            holder.view.setFocusable(true);
            holder.view.setFocusableInTouchMode(true);

            FontHelper.applyRegularCaps(authorTagView);
            FontHelper.applyLightFont(reviewTagView);

            ((ViewGroup) holder.view).removeAllViews();
            ((ViewGroup) holder.view).addView(fullView);
            // Focus switches the card background between transparent and a rounded rectangle in
            // the selected color, whose corner radius comes from base_internal_padding, and
            // toggles the author between accent and primary text.
            holder.view.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    background.setBackground(ViewBuilders.roundedRectDrawable(colorSelected, context.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding)));
                    authorTagView.setTextColor(accentText);
                } else {
                    background.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    authorTagView.setTextColor(primaryText);
                }
            });
        }
    }
}

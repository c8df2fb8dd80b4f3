/*
 * Draws navigation-menu headers for three leanback row types. Section rows become a dimmed,
 * unfocusable label with a delimiter, divider rows become only a delimiter, and page rows become a
 * focusable label with up to three icons, a "more" marker and a width chosen from which icons
 * show. The view is inflated once in onCreateViewHolder with a focus listener that tints the label
 * and icons with the active or inactive theme color and starts a marquee on a label that stays
 * focused for two seconds. Headers of section and page rows are cast to HeaderItem2, so those rows
 * must carry that header type.
 */
package team.anterra.player.leanback;

import android.content.Context;
import android.os.Handler;
import android.support.v17.leanback.widget.DividerRow;
import android.support.v17.leanback.widget.PageRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v17.leanback.widget.SectionRow;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.cards.settings.ActionListenerHost;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Row header presenter that shows a label with optional icons for section rows, divider rows and page rows.
 */
public class IconHeaderPresenter extends RowHeaderPresenter {
    /**
     * Theme colors resolved once in the constructor, falling back to the highlight and soft-white
     * resources. The focus listener compares the label color with activeColor to tell whether the
     * view is still focused.
     */
    int activeColor;
    int inactiveColor;

    /**
     * May be null, in which case no long-click handler is set.
     */
    private ActionListenerHost.RowActionListener listener;

    public IconHeaderPresenter(Context context, ActionListenerHost.RowActionListener listener) {
        this.listener = listener;
        activeColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextActive, R.color.base_highlight);
        inactiveColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextNoactive, R.color.white_soft);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        View view = holder.view;
        if (listener != null) {
            // Consumes the long click and hands the view and the bound row item to the listener.
            view.setOnLongClickListener(view1 -> {
                listener.onRowAction(view1,item);
                return true;
            });
        }
        // A recycled view may have been collapsed to 1 px by an earlier bind.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        final View headerContainer = view.findViewById(R.id.header_container);
        final View delimeter = view.findViewById(R.id.delimeter);

        // Section rows are headings: they take no focus and hide every icon and marker the layout
        // offers.
        if (item instanceof SectionRow) {
            view.setFocusable(false);
            delimeter.setVisibility(View.VISIBLE);
            headerContainer.setVisibility(View.GONE);
            view.findViewById(R.id.header_icon_next).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.header_icon_prev).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.header_prev).setVisibility(View.GONE);
            view.findViewById(R.id.header_more).setVisibility(View.GONE);

            SectionRow row = (SectionRow) item;
            // Without a header item only the delimiter is shown.
            if (row.getHeaderItem() != null) {
                headerContainer.setVisibility(View.VISIBLE);
                // At 0.4 alpha section labels stay dimmer than page labels, which are set to full
                // alpha below.
                headerContainer.setAlpha(0.4f);

                HeaderItem2 h = (HeaderItem2) ((SectionRow) item).getHeaderItem();
                ImageView iconView = view.findViewById(R.id.header_icon);
                // Any resource id from 0 upward is loaded here; -1 or lower hides the icon.
                if (h.getIconRes() > -1) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), h.getIconRes()));
                } else {
                    iconView.setVisibility(View.GONE);
                }


                TextView labelView = view.findViewById(R.id.header_label);
                labelView.setText(h.getName());
                FontHelper.applyDefaultFont(labelView);
            }
        } else if (item instanceof DividerRow) {
            view.setFocusable(false);
            headerContainer.setVisibility(View.GONE);
            delimeter.setVisibility(View.VISIBLE);
        } else if (item instanceof PageRow) {
            // Page rows are the selectable entries.
            HeaderItem2 h = (HeaderItem2) ((PageRow) item).getHeaderItem();
            view.setFocusable(true);

            view.setFocusable(true);
            headerContainer.setVisibility(View.VISIBLE);
            delimeter.setVisibility(View.GONE);

            // The delimiter was hidden just above and is shown again only when the header asks for
            // it, so a recycled view never keeps one from an earlier bind.
            if (h.showDelimiter) {
                delimeter.setVisibility(View.VISIBLE);
            }

            headerContainer.setAlpha(1.0f);

            TextView labelView = view.findViewById(R.id.header_label);
            labelView.setText(h.getName());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (h.getIconRes() == R.drawable.ic_menu_empty && h.getSecondaryIcon() == R.drawable.ic_menu_empty && h.getStateIcon() == R.drawable.ic_menu_empty) {
                layoutParams.setMargins(0, 0, 0, 0);
            }

            view.findViewById(R.id.delimeter_top).setVisibility(View.GONE);

            // The main and state icons are loaded when their id is above 0; otherwise they are
            // hidden and their drawable cleared, which matters because the width rule below tests
            // drawables.
            ImageView iconView = view.findViewById(R.id.header_icon);
            if (h.getIconRes() > 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), h.getIconRes()));
            } else {
                iconView.setVisibility(View.GONE);
                iconView.setImageDrawable(null);
            }

            ImageView iconNextView = view.findViewById(R.id.header_icon_next);
            if (h.getStateIcon() > 0) {
                iconNextView.setVisibility(View.VISIBLE);
                iconNextView.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), h.getStateIcon()));
            } else {
                iconNextView.setVisibility(View.GONE);
                iconNextView.setImageDrawable(null);
            }

            ImageView iconPrevView = view.findViewById(R.id.header_icon_prev);
            // The prev icon is made visible and loaded or cleared here; the branch below then
            // settles its final visibility together with header_prev.
            iconPrevView.setVisibility(View.VISIBLE);
            if (h.getSecondaryIcon() > 0) {
                iconPrevView.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), h.getSecondaryIcon()));
            } else {
                iconPrevView.setImageDrawable(null);
            }

            // Without any icon only the prev icon is hidden; header_prev keeps its state
            if ((h.getSecondaryIcon() == R.drawable.ic_menu_empty || h.getSecondaryIcon() == 0)
                    && (h.getIconRes() == R.drawable.ic_menu_empty || h.getIconRes() == 0)
                    && (h.getStateIcon() == R.drawable.ic_menu_empty || h.getStateIcon() == 0)) {
                iconPrevView.setVisibility(View.GONE);
            } else if ((h.getSecondaryIcon() == R.drawable.ic_menu_empty || h.getSecondaryIcon() == 0) &&
                    (h.getIconRes() == R.drawable.ic_menu_empty
                            || h.getIconRes() == 0
                            || h.getIconRes() == R.drawable.ic_triangle_down
                            || h.getIconRes() == R.drawable.ic_triangle_right)) {
                // Reached when the secondary icon is empty and the main icon is empty, 0 or one of
                // the two triangles, so header_prev takes the prev icon's place. Example:
                // secondary 0, main ic_triangle_right and a state icon set fail the first test and
                // pass this one.
                view.findViewById(R.id.header_prev).setVisibility(View.VISIBLE);
                iconPrevView.setVisibility(View.GONE);
            } else {
                // Any other mix, such as a real secondary icon, shows the prev icon and hides
                // header_prev.
                view.findViewById(R.id.header_prev).setVisibility(View.GONE);
                iconPrevView.setVisibility(View.VISIBLE);
            }

            // Only a more flag of exactly 1 shows the more marker.
            if (h.getMoreFlag() == 1) {
                view.findViewById(R.id.header_more).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.header_more).setVisibility(View.GONE);
            }

            // A visible state icon narrows the label to header_item_width, otherwise it gets
            // header_item_width_big, and all three drawables set also give the big width. Example:
            // state icon only gives narrow, main and state without secondary gives narrow, all
            // three gives big.
            int w = iconNextView.getVisibility() == View.VISIBLE ? labelView.getContext().getResources().getDimensionPixelOffset(R.dimen.header_item_width)
                    : labelView.getContext().getResources().getDimensionPixelOffset(R.dimen.header_item_width_big);
            if (iconView.getDrawable() != null && iconPrevView.getDrawable() != null && iconNextView.getDrawable() != null) {
                w = labelView.getContext().getResources().getDimensionPixelOffset(R.dimen.header_item_width_big);
            }

            // Both the layout width and setWidth are set so the label is measured at exactly this
            // width.
            labelView.getLayoutParams().width = w;
            labelView.setWidth(w);
            labelView.invalidate();

            // An empty name collapses the row to 1 px; the height reset at the start of this
            // method undoes it when the view is reused.
            if (h.getName().isEmpty()) {
                view.getLayoutParams().height = 1;
            }
        }
    }

    /**
     * Left empty, so the base presenter's select-level handling does not run and header appearance
     * comes only from bind and focus.
     */
    @Override
    protected void onSelectLevelChanged(ViewHolder holder) {

    }

    @Override
    public RowHeaderPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        RowHeaderPresenter.ViewHolder holder = null;

        // Returns null when no inflater service is available.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            View view = inflater.inflate(R.layout.icon_header_item, null);

            view.setAlpha(1.0f);
            // The listener is set once per inflated view and looks up its child views on each
            // focus change, so it works for any row the holder is later bound to.
            view.setOnFocusChangeListener((view1, b) -> {
                TextView nameView = view1.findViewById(R.id.header_label);
                ImageView iconView = view1.findViewById(R.id.header_icon);
                ImageView iconPrevView = view1.findViewById(R.id.header_icon_prev);
                ImageView iconNextView = view1.findViewById(R.id.header_icon_next);
                ImageView moreView = view1.findViewById(R.id.header_more);

                if (b) {
                    nameView.setTextColor(activeColor);

                    // Start scrolling the label only if it is still focused after the delay
                    new Handler().postDelayed(() -> {
                        if (nameView.getCurrentTextColor() == activeColor) {
                            nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        }
                    }, 2000);

                    nameView.invalidate();
                    // The ellipsize is cleared at once, so the marquee begins only when the
                    // delayed check succeeds.
                    nameView.setEllipsize(null);

                    // On focus gain only views that hold a drawable are tinted; on loss every icon
                    // view gets the inactive tint whether or not it has a drawable.
                    if (iconPrevView != null) {
                        if (iconView.getDrawable() != null) {
                            iconView.setColorFilter(activeColor);
                        }

                        if (iconPrevView.getDrawable() != null) {
                            iconPrevView.setColorFilter(activeColor);
                        }

                        if (iconNextView.getDrawable() != null) {
                            iconNextView.setColorFilter(activeColor);
                        }

                        if (moreView.getDrawable() != null) {
                            moreView.setColorFilter(activeColor);
                        }
                    }
                } else {
                    nameView.invalidate();
                    nameView.setEllipsize(null);

                    // Switching to the inactive color also cancels a pending marquee, because the
                    // delayed check compares the label color against activeColor.
                    nameView.setTextColor(inactiveColor);

                    iconView.setColorFilter(inactiveColor);
                    iconPrevView.setColorFilter(inactiveColor);
                    iconNextView.setColorFilter(inactiveColor);
                    moreView.setColorFilter(inactiveColor);
                }
            });

            FontHelper.applyDefaultFont(view);
            holder = new RowHeaderPresenter.ViewHolder(view);
        }
        return holder;
    }

    /**
     * Left empty, so listeners and tints stay on the view until the next bind or focus change
     * replaces them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder holder) {
    }
}

/*
 * Renders leanback Action items as buttons, choosing between a one-line and a two-line presenter
 * by whether the action has a second label. Both presenters inflate a layout, wrap it in
 * ActionViewHolder, and on bind set padding, the start-side icon and the text. The one-line
 * presenter can also collapse to an icon-only button. When built with labels on focus, it shows
 * its label and a rounded brand-colored background only while focused. The labelsOnFocus flag is
 * set once in the constructor and read by every one-line bind and focus change.
 */
package team.anterra.player.leanback;

import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActionPresenterSelector extends PresenterSelector {

    /**
     * When true, one-line buttons stay icon-only until focused and show their first label on
     * focus. When false, a non-empty first label is shown at all times.
     */
    private boolean labelsOnFocus = false;

    /**
     * Fixed two-element array returned by getPresenters, so the adapter knows every presenter this
     * selector can hand out.
     */
    private final Presenter[] presenters;

    private final Presenter oneLinePresenter = new OneLinePresenter();
    private final Presenter twoLinePresenter = new TwoLinePresenter();

    public ActionPresenterSelector(boolean labelsOnFocus) {
        this.labelsOnFocus = labelsOnFocus;
        presenters = new Presenter[]{oneLinePresenter, twoLinePresenter};
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Select presenter based on the number of lines for the action
        final Action action = (Action) item;
        // Items must be Action instances or the cast above throws. An action whose label2 is null
        // or "" gets the one-line layout, so the two-line presenter only receives actions that
        // have a second label.
        if (TextUtils.isEmpty(action.getLabel2())) {
            // if secondary label is empty, use one line
            return oneLinePresenter;
        } else {
            // use two lines
            return twoLinePresenter;
        }
    }

    @Override
    public Presenter[] getPresenters() {
        return presenters;
    }

    /**
     * Holder shared by both presenters. action is the item currently bound. iconSide stores the
     * parent's layout direction captured at creation and puts the icon on the right for RTL and on
     * the left otherwise.
     */
    public static class ActionViewHolder extends Presenter.ViewHolder {
        public Button button;
        Action action;
        int iconSide;

        public ActionViewHolder(View view, int layoutDirection) {
            super(view);
            // Both inflated layouts must contain a Button with id lb_action_button, otherwise this
            // lookup or cast fails.
            button = view.findViewById(R.id.lb_action_button);
            this.iconSide = layoutDirection;
        }
    }

    /**
     * Non-static inner class so its binds and focus changes can read the enclosing selector's
     * labelsOnFocus.
     */
    class OneLinePresenter extends Presenter {
        @Override
        public void onBindViewHolder(ViewHolder vh, Object item) {
            final Action action = (Action) item;

            ActionViewHolder holder = (ActionViewHolder) vh;
            holder.action = action;

            int iconFocusedPadding = holder.view.getResources().getDimensionPixelSize(R.dimen.base_internal_padding_big);
            int iconFocusedExtra = holder.view.getResources().getDimensionPixelSize(R.dimen.base_internal_padding_big);
            // A collapsed icon-only button is iconMinSize + iconSize wide, which is big padding +
            // base padding + icon size. With 16, 8 and 32 px this gives a 56 px button.
            int iconMinSize = iconFocusedExtra + holder.view.getResources().getDimensionPixelSize(R.dimen.base_internal_padding);
            int iconSize = holder.view.getResources().getDimensionPixelSize(R.dimen.details_action_icon_size);

            Drawable icon = action.getIcon();

            // Permanent-label mode applies only when label1 has text and labels are not deferred
            // to focus. With no label, or with labelsOnFocus, the else branch collapses the button
            // to the fixed icon-only width.
            if (!TextUtils.isEmpty(action.getLabel1()) && !labelsOnFocus) {
                holder.button.setText(action.getLabel1());
                ViewGroup.LayoutParams labelLayoutParams = holder.button.getLayoutParams();
                labelLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.button.setLayoutParams(labelLayoutParams);
                FontHelper.applyDefaultFont(holder.button);

                if (icon != null) {
                    int paddingStart = holder.view.getResources().getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_start);
                    int paddingEnd = holder.view.getResources().getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end);
                    holder.view.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
                } else {
                    int paddingH = holder.view.getResources().getDimensionPixelSize(R.dimen.lb_action_padding_horizontal);
                    holder.view.setPaddingRelative(paddingH, 0, paddingH, 0);
                }
            } else {
                // Collapsed layout: start padding is the big padding, end padding is 0, and
                // vertical padding is the base internal padding. This matches the unfocused state
                // that the focus listener restores.
                int paddingV = holder.view.getResources().getDimensionPixelSize(R.dimen.base_internal_padding);

                holder.view.setPaddingRelative(iconFocusedPadding, paddingV, 0, paddingV);

                ViewGroup.LayoutParams bLayoutParams = holder.button.getLayoutParams();
                bLayoutParams.width = (iconMinSize + iconSize);
                holder.button.setLayoutParams(bLayoutParams);
                FontHelper.applyDefaultFont(holder.button);
            }

            // The drawable is placed on the start edge by hand: right for RTL, left otherwise. The
            // choice uses the direction captured when the holder was created, not the view's
            // current direction.
            if (holder.iconSide == View.LAYOUT_DIRECTION_RTL) {
                holder.button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);

            } else {
                holder.button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            // A new listener replaces the previous one on every bind and captures this bind's
            // action, so a recycled holder reacts with the latest item's label.
            holder.view.setOnFocusChangeListener((view, b) -> {
                // Expanding and collapsing on focus happens only in labelsOnFocus mode with a
                // non-empty label1. In every other case only the background below changes.
                if (!TextUtils.isEmpty(action.getLabel1()) && labelsOnFocus) {

                    if (b) {
                        holder.button.setText(action.getLabel1());
                        int paddingEnd = holder.view.getResources().getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end);
                        int paddingV = holder.view.getResources().getDimensionPixelSize(R.dimen.base_internal_padding);
                        holder.view.setPaddingRelative(iconFocusedPadding, paddingV, paddingEnd, paddingV);

                        // The width is changed on the existing LayoutParams without calling
                        // setLayoutParams, which is why requestLayout runs at the end of the
                        // listener.
                        holder.button.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        holder.button.setText("");

                        int paddingV = holder.view.getResources().getDimensionPixelSize(R.dimen.base_internal_padding);
                        holder.view.setPaddingRelative(iconFocusedPadding, paddingV, 0, paddingV);

                        holder.button.getLayoutParams().width = iconMinSize + iconSize;
                    }
                }


                // The focused background is a rounded rectangle using leanback's action button
                // corner radius. Its fill is the theme attribute color, falling back to the brand
                // selected color resource. Losing focus makes the background transparent.
                if (b) {
                    int color = ThemeHelper.resolveColor(holder.button.getContext(),//
                            R.attr.colorCardChannelShortDetailsSelectedBackground,//
                            R.color.base_brand_selected //
                    );
                    holder.button.setBackground(ViewBuilders.roundedRectDrawable(color, //
                            holder.button.getContext().getResources().getDimensionPixelOffset(//
                                    android.support.v17.leanback.R.dimen.lb_action_button_corner_radius)));
                } else {
                    holder.button.setBackgroundColor(ContextCompat.getColor(holder.button.getContext(), android.R.color.transparent));
                }

                // Forces a new measure pass so the width and padding changes above take effect.
                holder.button.requestLayout();
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.lb_action_1_line, parent, false);
            // The layout direction is read from the parent once at creation and is not updated for
            // the life of the holder.
            return new ActionViewHolder(root, parent.getLayoutDirection());
        }

        @Override
        public void onUnbindViewHolder(ViewHolder vh) {
            // If you know what the original padding was you could restore it here.
            ActionViewHolder holder = (ActionViewHolder) vh;
            // Only the action reference is dropped. Padding, text, drawables and the focus
            // listener stay until the next bind overwrites them.
            holder.action = null;
        }
    }

    /**
     * Handles actions with a second label by showing both labels as two lines of one button. It
     * has no focus behavior.
     */
    class TwoLinePresenter extends Presenter {
        @Override
        public void onBindViewHolder(ViewHolder vh, Object item) {
            final Action action = (Action) item;

            ActionViewHolder holder = (ActionViewHolder) vh;
            Drawable icon = action.getIcon();
            holder.action = action;

            // Extend padding if there is an icon
            if (icon != null) {
                int paddingStart = holder.view.getResources().getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_start);
                int paddingEnd = holder.view.getResources().getDimensionPixelSize(R.dimen.lb_action_with_icon_padding_end);
                holder.view.setPaddingRelative(paddingStart, 0, paddingEnd, 0);
            } else {
                int paddingH = holder.view.getResources().getDimensionPixelSize(R.dimen.lb_action_padding_horizontal);
                holder.view.setPaddingRelative(paddingH, 0, paddingH, 0);
            }

            if (holder.iconSide == View.LAYOUT_DIRECTION_RTL) {
                holder.button.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);

            } else {
                holder.button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }

            CharSequence label1 = action.getLabel1();
            CharSequence label2 = action.getLabel2();

            // An empty label1 gives label2 alone, and an empty label2 gives label1 alone.
            // Otherwise the text is label1, a newline, then label2, so "Play" and "HD" become
            // "Play\nHD".
            if (TextUtils.isEmpty(label1)) {
                holder.button.setText(label2);
            } else if (TextUtils.isEmpty(label2)) {
                holder.button.setText(label1);
            } else {
                holder.button.setText(label1 + "\n" + label2);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lb_action_2_lines, parent, false);
            return new ActionViewHolder(root, parent.getLayoutDirection());
        }

        @Override
        public void onUnbindViewHolder(ViewHolder vh) {
            // If you know what the original padding was you could restore it here.
            ActionViewHolder holder = (ActionViewHolder) vh;

            // Unlike the one-line presenter, unbind clears the icon and resets all padding to 0. A
            // rebind must set both again, which onBindViewHolder does.
            holder.button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            holder.view.setPadding(0, 0, 0, 0);
            holder.action = null;
        }
    }
}

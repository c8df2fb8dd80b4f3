/*
 * Builds a horizontal bar of round action buttons (orbs) and finds them again by id. createOrbBar
 * makes one orb per action, tags it with its id and routes its clicks and focus changes to the
 * listener. The bar itself reports when a focus search in an arrow direction leads out of it.
 * getOrb later finds an orb through that same tag.
 */
package team.anterra.player.drawing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.SearchOrbView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A horizontal bar of round action buttons (orbs) for title areas: each orb has an id, a colour
 * and an icon; the listener hears of clicks, focus, and focus leaving the bar at each edge.
 */
public class ActionOrbs {

    /**
     * Id, colour and icon of one orb. The id is also the orb's tag and the value passed to the
     * listener.
     */
    public static class OrbAction {
        final int id;
        final int color;
        final Drawable icon;

        public OrbAction(int id, int color, Drawable icon) {
            this.id = id;
            this.color = color;
            this.icon = icon;
        }
    }

    /**
     * Only onOrbClick must be implemented; the focus callbacks default to doing nothing.
     */
    public interface OrbListener {
        void onOrbClick(int id);

        default void onOrbFocus(int id, boolean hasFocus) {
        }

        default void onOutLeftFocus() {
        }

        default void onOutRightFocus() {
        }

        default void onOutUpFocus() {
        }

        default void onOutDownFocus() {
        }
    }

    /**
     * Builds the bar with one orb per action, in order, adds it to the parent and returns it.
     */
    public static ViewGroup createOrbBar(Context context, ViewGroup parent, OrbAction[] actions, final OrbListener listener) {
        LinearLayout bar = new LinearLayout(context) {
            @Override
            public View focusSearch(View focused, int direction) {
                // The normal search runs first. If it finds no view, or one outside this bar, the
                // listener is told which edge focus left by, yet the found view is still returned,
                // so focus moves on as usual. Directions other than the four arrows notify
                // nothing.
                View next = super.focusSearch(focused, direction);
                if (listener != null && (next == null || !isInBar(this, next))) {
                    switch (direction) {
                        case View.FOCUS_LEFT:
                            listener.onOutLeftFocus();
                            break;
                        case View.FOCUS_RIGHT:
                            listener.onOutRightFocus();
                            break;
                        case View.FOCUS_UP:
                            listener.onOutUpFocus();
                            break;
                        case View.FOCUS_DOWN:
                            listener.onOutDownFocus();
                            break;
                    }
                }
                return next;
            }
        };
        bar.setOrientation(LinearLayout.HORIZONTAL);
        for (final OrbAction action : actions) {
            SearchOrbView orb = new SearchOrbView(context);
            // The boxed id set as the tag is what getOrb matches on.
            orb.setTag(action.id);
            orb.setOrbColor(action.color);
            orb.setOrbIcon(action.icon);
            // With no listener, the orbs get no click or focus handlers.
            if (listener != null) {
                orb.setOnOrbClickedListener(v -> listener.onOrbClick(action.id));
                orb.setOnFocusChangeListener((v, hasFocus) -> listener.onOrbFocus(action.id, hasFocus));
            }
            bar.addView(orb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // With a null parent, the bar is only returned, for the caller to place.
        if (parent != null)
            parent.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    /**
     * The orb of the given action id in a bar built by createOrbBar, or null.
     */
    public static SearchOrbView getOrb(ViewGroup bar, int id) {
        if (bar != null)
            for (int i = 0; i < bar.getChildCount(); i++) {
                View child = bar.getChildAt(i);
                // The tag is an Object, so the id is boxed to compare by value. Children that are
                // not orbs are skipped.
                if (child instanceof SearchOrbView && Integer.valueOf(id).equals(child.getTag()))
                    return (SearchOrbView) child;
            }
        return null;
    }

    private static boolean isInBar(ViewGroup bar, View view) {
        // Walks from the view up through its parents while they are Views, so a view nested at any
        // depth inside the bar counts as in it. The walk stops at the first parent that is not a
        // View.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v == bar)
                return true;
        return false;
    }
}

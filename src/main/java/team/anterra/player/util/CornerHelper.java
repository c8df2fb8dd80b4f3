package team.anterra.player.util;

import android.graphics.Outline;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds a view's corners by clipping it to a rounded outline (API 21 and later). Radii are in
 * dp.
 */
public class CornerHelper {

    public static void applyCornerRadius(View view, int radius) {
        applyCornerRadius(view, radius, radius, radius);
    }

    /**
     * The radius follows the view: activeRadius while it is shown enlarged (scaled up, the active
     * mark of orbs and action buttons) or focused, pressedRadius while pressed, normalRadius
     * otherwise. The outline is rebuilt while the view's scale animates.
     */
    public static void applyCornerRadius(final View view, final int activeRadius, final int normalRadius, final int pressedRadius) {
        if (view == null)
            return;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                int radius = v.isPressed() ? pressedRadius
                        : (v.isFocused() || v.getScaleX() > 1f) ? activeRadius : normalRadius;
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, radius, v.getResources().getDisplayMetrics()));
            }
        });
        view.setClipToOutline(true);
        view.animate().setUpdateListener(animation -> view.invalidateOutline());
        view.invalidateOutline();
    }
}

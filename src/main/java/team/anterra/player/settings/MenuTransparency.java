/*
 * Holds the menu transparency levels, stored by name through getKey and shown through a label and
 * an icon resource, both indexed by ordinal. Both getInstance overloads fall back to full on bad
 * input, such as an unknown or null key or a position like 3 or -1 outside the three values.
 */
package team.anterra.player.settings;

import android.content.Context;

import team.halva.android.stb.tvplayerplus.release.R;

public enum MenuTransparency {
    //  0   1  2
    full, half, off;

    /**
     * sNames and sIcons must each keep one entry per value in declaration order, because getName
     * and callers of getIconRes index them by position.
     */
    static final int[] sNames = new int[]{
            R.string.setting_action_menu_transparent_full,
            R.string.setting_action_menu_transparent_half,
            R.string.setting_action_menu_transparent_off
    };

    static final int[] sIcons = new int[]{
            R.drawable.ic_guideaction_transparentmenu_full,
            R.drawable.ic_guideaction_transparentmenu_half,
            R.drawable.ic_guideaction_transparentmenu_off
    };

    public static MenuTransparency getDefault() {
        return full;
    }

    public static int[] getIconRes() {
        return sIcons;
    }


    public static MenuTransparency getInstance(String key) {
        try {
            return valueOf(key);
        } catch (Exception ex) {
            ex.printStackTrace();
            return getDefault();
        }
    }

    public static int[] getNameRes() {
        return sNames;
    }

    public String getKey() {
        return name();
    }

    public String getName(Context context) {
        return context.getString(sNames[ordinal()]);
    }

    /**
     * Lets a picker that shows getNameRes or getIconRes map the chosen index straight back to a
     * value.
     */
    public static MenuTransparency getInstance(int position) {
        try {
            return values()[position];
        } catch (Exception ex) {
            ex.printStackTrace();
            return getDefault();
        }
    }
}

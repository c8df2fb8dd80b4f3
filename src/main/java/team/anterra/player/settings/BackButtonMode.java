/*
 * Holds the choices of a back-button setting, stored by name through getKey and shown through a
 * string resource looked up by ordinal. Both getInstance overloads fall back to channelslist on
 * bad input, such as an unknown or null key or a position like 3 or -1 outside the three values.
 */
package team.anterra.player.settings;

import android.content.Context;

import team.halva.android.stb.tvplayerplus.release.R;

public enum BackButtonMode {
    channelslist, playercontrols, off;

    /**
     * Must list one resource per value in declaration order, since getName indexes it by ordinal.
     */
    static final int[] sNames = new int[]{
            R.string.setting_action_show_playlist, R.string.setting_action_show_controls, R.string.off
    };

    public static BackButtonMode getDefault() { return channelslist; }

    public static BackButtonMode getInstance(String key) {
        try { return valueOf(key); } catch (Exception ex) {
            ex.printStackTrace();
            return getDefault();
        }
    }

    public static int[] getNameRes() {
        return sNames;
    }

    public String getKey() { return name(); }

    public String getName(Context context) {
        return context.getString(sNames[ordinal()]);
    }

    public static BackButtonMode getInstance(int position) {
        try {
            return values()[position];
        } catch (Exception ex) {
            ex.printStackTrace();
            return getDefault();
        }
    }
}

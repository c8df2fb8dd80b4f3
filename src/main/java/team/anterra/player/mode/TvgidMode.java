/*
 * Maps each of the three guide-source modes to a display name resource, a short stored key and an
 * icon resource. The three arrays are kept in the same order as the constants, so each lookup
 * indexes them by ordinal.
 */
package team.anterra.player.mode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

import team.halva.android.stb.tvplayerplus.release.R;

public enum TvgidMode {
    no,
    internal,
    all;
    /**
     * Entries must stay in declaration order, and a new constant needs an entry here, in sValues
     * and in sResourcesIcon.
     */
    private static Integer[] sNamesRes = {
            R.string.modetvgid_no,
            R.string.modetvgid_internal,
            R.string.modetvgid_all};
    private static String[] sValues = {"n", "i", "a"};
    public static int[] sResourcesIcon = {
            R.drawable.ic_guideaction_source_tvgid_off,
            R.drawable.ic_guideaction_source_tvgid_in,
            R.drawable.ic_guideaction_source_tvgid_all};

    public static TvgidMode getDefault() {
        return TvgidMode.no;
    }

    public static Integer getIconRes(int index) {
        // Returns null instead of throwing when the index is outside the icon table, e.g. -1 or 3.
        return (index < 0 || index >= sResourcesIcon.length) ? null : sResourcesIcon[index];
    }

    public static int[] getIconsRes() {
        return sResourcesIcon;
    }

    public static TvgidMode getInstance(String stringValue) {
        if (stringValue!=null) {
            stringValue = stringValue.toLowerCase();
            for (TvgidMode mode : TvgidMode.values()) {
                // Matching ignores case, so "I" selects internal, while null or an unknown key
                // such as "x" falls through to the default no.
                if (stringValue.equalsIgnoreCase(sValues[mode.ordinal()])) {
                    return mode;
                }
            }
        }
        return TvgidMode.getDefault();
    }

    public static TvgidMode getInstanceByIndex(int index) {
        // There is no bounds check, so an index outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return TvgidMode.values()[index];
    }

    public String[] getArrNames(Context context) {
        // The length is the last constant's ordinal plus one, so the array holds all three names
        // whichever constant calls it.
        String[] arr = new String[TvgidMode.all.ordinal() + 1];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = context.getString(sNamesRes[i]);
        }
        return arr;
    }

    public Drawable getIconDrawable(Context context) {
        return AppCompatResources.getDrawable(context, TvgidMode.getIconRes(this.ordinal()));
    }

    public String getKey() {
        return sValues[this.ordinal()];
    }

    public String getName(Context context) {
        return context.getString(sNamesRes[this.ordinal()]);
    }

}

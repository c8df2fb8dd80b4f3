/*
 * Stand-in for the video player library's aspect-ratio modes (a renderer, not rebuilt here): each
 * mode's stored key, the M3U tag it answers to, its name, description and icon.
 */
package team.anterra.virtualmediaplayer.aspect;

import android.content.Context;

import team.halva.android.stb.tvplayerplus.release.R;

public enum AspectNames {
    original("auto", "Original", R.string.aspect_original_description, R.drawable.ic_aspect_original),
    ratio16x9("16:9", "16:9", R.string.aspect_16x9_description, R.drawable.ic_aspect_16x9),
    ratio4x3("4:3", "4:3", R.string.aspect_4x3_description, R.drawable.ic_aspect_4x3),
    stretch("fill", "Stretch", R.string.aspect_stretch_description, R.drawable.ic_aspect_stretch),
    zoom("zoom", "Zoom", R.string.aspect_zoom_description, R.drawable.ic_aspect_zoom);

    private final String key;
    private final String name;
    private final int descriptionRes;
    private final int iconRes;

    AspectNames(String key, String name, int descriptionRes, int iconRes) {
        this.key = key;
        this.name = name;
        this.descriptionRes = descriptionRes;
        this.iconRes = iconRes;
    }

    /** The mode stored under key (ignoring case); null or an unknown key gives original. */
    public static AspectNames getInstance(String key) {
        for (AspectNames mode : values()) {
            if (mode.key.equalsIgnoreCase(key)) return mode;
        }
        return original;
    }

    public static AspectNames getInstance(int index) {
        return index >= 0 && index < values().length ? values()[index] : original;
    }

    /** True when tag (an M3U aspect-ratio value) names one of the modes. */
    public static boolean isValidTag(String tag) {
        for (AspectNames mode : values()) {
            if (mode.key.equalsIgnoreCase(tag)) return true;
        }
        return false;
    }

    public String getAspecKey() {
        return key;
    }

    public static String getAspectName(Context context, AspectNames mode) {
        return mode.name;
    }

    public static CharSequence[] getAspectModeList(Context context) {
        return getAspectModeStringList(context);
    }

    public static String[] getAspectModeStringList(Context context) {
        String[] names = new String[values().length];
        for (AspectNames mode : values()) names[mode.ordinal()] = mode.name;
        return names;
    }

    public static int[] getAspectModeDescriptionResList(Context context) {
        int[] res = new int[values().length];
        for (AspectNames mode : values()) res[mode.ordinal()] = mode.descriptionRes;
        return res;
    }

    public static String[] getAspectModeDescriptionStringList(Context context) {
        String[] texts = new String[values().length];
        for (AspectNames mode : values()) texts[mode.ordinal()] = context.getString(mode.descriptionRes);
        return texts;
    }

    public static int[] getIconsRes() {
        int[] res = new int[values().length];
        for (AspectNames mode : values()) res[mode.ordinal()] = mode.iconRes;
        return res;
    }

    public static int getIconRes(int index) {
        return values()[index].iconRes;
    }

    public static int getIconRes(AspectNames mode) {
        return mode.iconRes;
    }
}

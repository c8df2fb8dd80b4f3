/*
 * Stores the chosen theme as an index in default shared preferences and maps it to a style and a
 * display name through two arrays kept in the same order. The index written by setAppTheme is what
 * getThemeStyle reads back. resolveResourceId reads attributes from that stored style rather than
 * from a context's current theme.
 */
package team.anterra.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import team.halva.android.stb.tvplayerplus.release.R;

public class ThemeHelper {
    /**
     * Index i here and in themeNames describe the same theme, so add or reorder entries in both
     * together.
     */
    private static int[] themeStyles = new int[]{
            R.style.Theme_Base,
            R.style.Theme_BaseTransparent
    };
    private static int[] themeNames = new int[]{
            R.string.theme_base,
            R.string.theme_base_transparent
    };

    public static void setAppTheme(int theme) {
        PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getInstance().getApplicationContext())
                .edit().putInt("app_theme", theme).apply();
        AppPreferences.setNeedRefreshUI();
    }

    public static String[] getThemeNames() {
        Context context = ApplicationBase.getInstance().getApplicationContext();
        List<String> newNames = new ArrayList<>();

        for (int nameResId : themeNames) {
            newNames.add(context.getResources().getString(nameResId));
        }

        return newNames.toArray(new String[]{});
    }

    public static int getAppTheme() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getInstance().getApplicationContext());
        // The default of 1 selects the transparent theme when nothing has been stored.
        return pref.getInt("app_theme", 1);
    }

    public static int getThemeStyle() {
        int theme = getAppTheme();
        // A stored index outside 0 to 1 throws ArrayIndexOutOfBoundsException.
        return themeStyles[theme];
    }

    public static int resolveColor(Context context, int resId, int defaultResId) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Passing true resolves references, so typedValue.resourceId names the color resource
        // behind the attribute. Without the attribute, the default color is used.
        if (theme.resolveAttribute(resId, typedValue, true)) {
            return context.getResources().getColor(typedValue.resourceId);
        }
        return context.getResources().getColor(defaultResId);
    }

    public static int resolveResourceId(Context context, int resId, int defaultResId) {
        TypedArray styledAttrs = context.obtainStyledAttributes(ThemeHelper.getThemeStyle(), new int[]{resId});
        int resourceId = styledAttrs.getResourceId(0, defaultResId);
        // The TypedArray is recycled after reading, as TypedArray requires.
        styledAttrs.recycle();
        return resourceId;
    }
}

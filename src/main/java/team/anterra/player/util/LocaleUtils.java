package team.anterra.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import team.anterra.player.AppPreferences;

/**
 * The app's language (AppPreferences.getLang) applied to contexts and resources.
 */
public class LocaleUtils {
    public static final String[] DEFAULT_ENTRIES = {};
    public static final String[] PRIMARY_ENTRIES = {};
    public static final String[] SECONDARY_ENTRIES = {};
    public static final String[] EXTRA_ENTRIES = {};
    public static final String[] MOVIE_SERVER_ALIASES = {};

    /**
     * The base context with the app's language as its locale; the base itself when no language is
     * set.
     */
    public static Context createLocaleContext(Context base) {
        String language = AppPreferences.getLang(base);
        if (TextUtils.isEmpty(language)) {
            return base;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * Puts the app's language into the activity's and the application's resources, for the
     * views that read them directly.
     */
    public static void applyLegacyLocale(Activity activity) {
        String language = AppPreferences.getLang(activity);
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale = new Locale(language);
        update(activity.getResources(), locale);
        update(activity.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getLocalizedText(Locale locale, int resId, Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }
}

/*
 * Holds shared UI constants: type and language strings, localized label pairs, and two solid fill
 * drawables.
 */
package team.anterra.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import team.halva.android.stb.tvplayerplus.release.R;

public class UiConstants {
    public static String langRu = "ru";
    public static String typeApp = "app";
    public static String typeM3u = "m3u";
    public static String typeJson = "json";
    public static String typeSource = "source";

    /**
     * Labels are read from resources on every call, so they follow the current locale; index 0 is
     * on and index 1 is off.
     */
    public static String[] onOffLabels() {
        Context context = ApplicationBase.getAppContext();
        return new String[]{context.getResources().getString(R.string.on), context.getResources().getString(R.string.off)};
    }

    /**
     * Index 0 is supported and index 1 is not supported.
     */
    public static String[] supportedLabels() {
        Context context = ApplicationBase.getAppContext();
        return new String[]{context.getResources().getString(R.string.supported), context.getResources().getString(R.string.notsupported)};
    }

    /**
     * Index 0 is "yes" and index 1 is "no".
     */
    public static String[] yesNoLabels() {
        Context context = ApplicationBase.getAppContext();
        return new String[]{context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no)};
    }

    //dim black 80%
    public static ColorDrawable dimDrawable() {
        // Alpha 0xcc is 204 of 255, which is the 80% in the note above.
        return new ColorDrawable(0xcc000000);
    }

    public static ColorDrawable transparentDrawable() {
        // Alpha 0 makes this fill fully transparent whatever its color bits.
        return new ColorDrawable(0x00000000);
    }
}

/*
 * Upper-cases strings and TextViews on demand, based on two AppPreferences switches.
 * isDescUpperCase controls maybeUpperCase, and isUpperCase controls the UI, text, resource-string
 * and view-tree variants. Each method reads its preference at call time, so a changed setting
 * applies from the next call on.
 */
package team.anterra.player.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import team.anterra.player.AppPreferences;

public class CapsUtils {
    /**
     * A null text throws when the preference is on, because toUpperCase is called on it; when the
     * preference is off, the null is returned unchanged.
     */
    public static String maybeUpperCase(Context context, String text) {
        if (AppPreferences.isDescUpperCase(context)) {
            return text.toUpperCase();
        }
        return text;
    }

    public static String maybeUpperCaseUi(Context context, String text) {
        if (AppPreferences.isUpperCase(context)) {
            return text.toUpperCase();
        }
        return text;
    }

    public static String maybeUpperCaseText(Context context, String text) {
        if (AppPreferences.isUpperCase(context)) {
            return text.toUpperCase();
        }
        return text;
    }

    /**
     * A null context yields an empty string instead of throwing.
     */
    public static String getUpperCaseString(Context context, int resId) {
        String text = "";
        if (context != null) {
            text = context.getString(resId);
            if(AppPreferences.isUpperCase(context)){
                text = text.toUpperCase();
            }
        }
        return text;
    }

    /**
     * Walks the tree depth first and calls setAllCaps only on TextView leaves. setAllCaps(false)
     * restores normal display without touching the stored text.
     */
    public static void applyAllCapsRecursive(View view) {
        if (view == null) {
            return;
        }
        boolean allCaps = AppPreferences.isUpperCase(view.getContext());
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                View child = viewGroup.getChildAt(i);
                applyAllCapsRecursive(child);
            }
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setAllCaps(allCaps);
        }
    }

    /**
     * Rewrites the stored text itself, so passing false leaves the view untouched and cannot undo
     * an earlier call. Null views and empty text are checked only on the upper-case path.
     */
    public static void upperCaseText(TextView textView, boolean isUpperCase) {
        if (isUpperCase) {
            if (textView == null) return;
            final String text = textView.getText().toString();
            if (!TextUtils.isEmpty(text))
                textView.setText(text.toUpperCase());
        }
    }
}

/*
 * Applies the app's Roboto and Roboto Condensed asset fonts, and optionally all-caps, to text
 * views, choosing wide or condensed faces and caps from AppPreferences settings. loadTypeface
 * loads each typeface once per asset path into a static cache, and setTypefaceSafely applies it
 * and swallows any failure. The apply methods walk a view tree, styling each TextView and
 * recursing into nested ViewGroups. Each uses its own group of preference keys for titles,
 * subtitles or descriptions, while applyFontStyle also honours a FontStyle tag on each TextView.
 */
package team.anterra.player.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import team.anterra.player.AppPreferences;

public class FontHelper {

	/**
	 * Keyed by asset path and kept for the life of the process, so each font file is read at most
	 * once. A path that fails to load is not stored and is retried on the next call.
	 */
	private static Map<String, Typeface> fontCache = new HashMap<>();

	/**
	 * Values stored as view tags to pin a TextView's face in applyFontStyle; only regular and
	 * light follow the wide-text preference.
	 */
	public enum FontStyle {
		regular,
		light,
		wide_regular,
		wide_light,
		condenced_regular,
		condenced_bold,

	}

	public static Typeface loadTypeface(Context context, String fontName) {
		if (!fontCache.containsKey(fontName)) {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
			fontCache.put(fontName, typeface);
		}

		return fontCache.get(fontName);
	}

	/**
	 * The light face and the caps follow the subtitle preferences. Direct TextView children are
	 * styled, ViewGroup children are visited recursively, and other views are skipped. A TextView
	 * subclass such as a Button is styled as text.
	 */
	public static void applyLightCaps(View currentView) {
		if (currentView == null) {
			return;
		} else {
			Context context = currentView.getContext();
			if (currentView instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) currentView).getChildCount(); i++) {
					if (((ViewGroup) currentView).getChildAt(i) instanceof TextView) {
						TextView tv = (TextView) ((ViewGroup) currentView).getChildAt(i);
						setTypefaceSafely(context, tv, AppPreferences.isWideTextSubtitle(context) ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
						tv.setAllCaps(AppPreferences.isUpperCaseSubtitle(context));
					} else {
						if (((ViewGroup) currentView).getChildAt(i) instanceof ViewGroup) {
							applyLightCaps(((ViewGroup) currentView).getChildAt(i));
						}
					}
				}
			} else if (currentView instanceof TextView) {
				setTypefaceSafely(context, (TextView) currentView, AppPreferences.isWideTextSubtitle(context) ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
				((TextView) currentView).setAllCaps(AppPreferences.isUpperCaseSubtitle(context));
			}
		}
	}

	/**
	 * Same walk as applyLightCaps, using the title preferences and the regular face.
	 */
	public static void applyRegularCaps(View currentView) {
		if (currentView == null) {
			return;
		} else {
			Context context = currentView.getContext();

			if (currentView instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) currentView).getChildCount(); i++) {
					if (((ViewGroup) currentView).getChildAt(i) instanceof TextView) {
						TextView tv = (TextView) ((ViewGroup) currentView).getChildAt(i);
						setTypefaceSafely(context, tv, AppPreferences.isWideTextTitle(context) ? "fonts/Roboto-Regular.ttf" : "fonts/RobotoCondensed-Regular.ttf");
						tv.setAllCaps(AppPreferences.isUpperCaseTitle(context));
					} else {
						if (((ViewGroup) currentView).getChildAt(i) instanceof ViewGroup) {
							applyRegularCaps(((ViewGroup) currentView).getChildAt(i));
						}
					}
				}
			} else if (currentView instanceof TextView) {
				setTypefaceSafely(context, (TextView) currentView, AppPreferences.isWideTextTitle(context) ? "fonts/Roboto-Regular.ttf" : "fonts/RobotoCondensed-Regular.ttf");
				((TextView) currentView).setAllCaps(AppPreferences.isUpperCaseTitle(context));
			}
		}
	}

	public static void applyDefaultFont(View currentView) {
		applyFontStyle(currentView, FontStyle.regular);
	}

	/**
	 * Returns false instead of throwing when the asset is missing or the view rejects it; the view
	 * then keeps its previous typeface.
	 */
	public static boolean setTypefaceSafely(Context context, TextView textView, String path) {
		try {
			textView.setTypeface(loadTypeface(context, path));
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public static void applyLightFont(TextView textView) {
		applyLightFontWithCaps(textView, false);
	}

	/**
	 * When b is true the caps state is left as it is; when false it follows the description
	 * upper-case preference. The face follows the description wide-text preference.
	 */
	public static void applyLightFontWithCaps(TextView textView, boolean b) {
		if (textView == null) {
			return;
		}
		Context context = textView.getContext();
		setTypefaceSafely(textView.getContext(), textView, AppPreferences.isDescWideText(context) ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
		if (!b) {
			textView.setAllCaps(AppPreferences.isDescUpperCase(context));
		}
	}



	/**
	 * Same walk as applyLightCaps, using the description title preferences.
	 */
	public static void applyLightFonts(View currentView) {
		if (currentView == null) {
			return;
		} else {
			Context context = currentView.getContext();
			if (currentView instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) currentView).getChildCount(); i++) {
					if (((ViewGroup) currentView).getChildAt(i) instanceof TextView) {
						TextView tv = (TextView) ((ViewGroup) currentView).getChildAt(i);
						setTypefaceSafely(context, tv, AppPreferences.isWideTextDescriptionTitle(context) ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
						tv.setAllCaps(AppPreferences.isUpperCaseDescriptionTitle(context));
					} else {
						if (((ViewGroup) currentView).getChildAt(i) instanceof ViewGroup) {
							applyLightFonts(((ViewGroup) currentView).getChildAt(i));
						}
					}
				}
			} else if (currentView instanceof TextView) {
				setTypefaceSafely(context, (TextView) currentView, AppPreferences.isWideTextDescriptionTitle(context) ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
				((TextView) currentView).setAllCaps(AppPreferences.isUpperCaseDescriptionTitle(context));
			}
		}
	}

	public static void applyFontStyle(View currentView, FontStyle style) {
		applyFontStyleRecursive(currentView, style, false);
	}

	/**
	 * On the top call the caps pass runs first, then the font pass walks every descendant.
	 * Children go through applyFontStyle, which passes false again, so the caps pass also runs on
	 * each child subtree.
	 */
	public static void applyFontStyleRecursive(View currentView, FontStyle style, boolean isRecursiveCall) {
		if (currentView == null) {
			return;
		} else {
			if (!isRecursiveCall)
				CapsUtils.applyAllCapsRecursive(currentView);
			// Read once per call and used only by the regular and light cases.
			boolean isWideText = AppPreferences.isWideText(currentView.getContext());

			if (currentView instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) currentView).getChildCount(); i++) {
					applyFontStyle(((ViewGroup) currentView).getChildAt(i), style);
				}
			} else if (currentView instanceof TextView) {
				// A FontStyle tag on the view overrides the requested style, so a view tagged
				// condenced_bold gets RobotoCondensed-Bold even when style is regular. A tag of
				// any other type is ignored.
				Object tag = currentView.getTag();
				if (tag == null || !(tag instanceof FontStyle)) {
					tag = style;
				}
				switch ((FontStyle) tag) {
					case regular:
						setTypefaceSafely(currentView.getContext(), (TextView) currentView, isWideText ? "fonts/Roboto-Regular.ttf" : "fonts/RobotoCondensed-Regular.ttf");
						break;

					case light:
						setTypefaceSafely(currentView.getContext(), (TextView) currentView, isWideText ? "fonts/Roboto-Light.ttf" : "fonts/RobotoCondensed-Light.ttf");
						break;
					case condenced_bold:
						setTypefaceSafely(currentView.getContext(), (TextView) currentView, "fonts/RobotoCondensed-Bold.ttf");
						break;
					case condenced_regular:
						setTypefaceSafely(currentView.getContext(), (TextView) currentView, "fonts/RobotoCondensed-Regular.ttf");
						break;
					case wide_regular:
						setTypefaceSafely(currentView.getContext(), (TextView) currentView, "fonts/Roboto-Regular.ttf");
						break;
					case wide_light:
						setTypefaceSafely(currentView.getContext(), (TextView) currentView, "fonts/Roboto-Light.ttf");
						break;
				}
			}
		}
	}
}

/*
 * Enum of age limits that builds the age-limit label shown on screen and maps texts back to a
 * limit. A code stored in AppPreferences selects one AgeRule from the locale table, falling back
 * to the universal rule. buildView then shows either that rule's drawable for this constant or a
 * coloured single-line text label whose text size, padding, width and parent margin are all
 * fractions of the requested height. Static helpers expose the rule codes and display names for a
 * settings choice, and the detect methods ask the universal rule first, then each locale rule in
 * order.
 */
package team.anterra.player.drawing;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import team.anterra.player.AppPreferences;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public enum AgeLimit
{
    from0,
    from6,
    from12,
    from14,
    from13,
    from16,
    from17,
    from18,
    from21;
    /**
     * Fallback rule with an empty code, used when no age-limit system is set or the set code
     * matches no locale rule; its label also fills in when a locale rule yields an empty one. Its
     * limit and label arrays both hold nine entries listed in the same order, which is not the
     * enum order.
     */
    private static       AgeRule   sAgeUniversal = new AgeRule("", false, R.string.def, new AgeLimit[] { from0, from12, from13, from14, from16, from17, from18, from21, from6 },
        new String[] { "0+", "12+", "13+", "14+", "16+", "17+", "18+", "21+", "6+" }, null );
    /**
     * Locale rules, searched by code case-insensitively in this order; getNames lists them after
     * the universal entry in the same order. Only the ua rule is given drawable resources; the
     * others pass null there.
     */
    private static       AgeRule[] sAgeLocales      =
        new AgeRule[] { new AgeRule("ru", false, R.string.agelimit_ru, new AgeLimit[] { from0, from6, from12, from16, from18 }, null, null),
            new AgeRule("ua", false, R.string.agelimit_ua, new AgeLimit[] { from12, from16, from18 }, null,
                new int[] { R.drawable.ic_agelimit_ua_12, R.drawable.ic_agelimit_ua_16, R.drawable.ic_agelimit_ua_18 }),
            new AgeRule("kz", true, R.string.agelimit_kz, new AgeLimit[] { from0, from12, from14, from16, from18, from21 },
                new String[] { "\u041a", "\u0411\u0410", "\u041114", "\u041516", "\u041518", "\u041d\u0410" }, null),
            new AgeRule("us", true, R.string.agelimit_us, new AgeLimit[] { from13, from17, from18 }, new String[] { "PG13", "R", "NC17" }, null)};


    /**
     * Colour resource ids resolved against the given Context on every call to getTextColor and
     * getBackgroundColor.
     */
    static int sBaseTextColor = R.color.age_text;
    static int sBackgroundColor = R.color.age_background;

    public synchronized View buildImageView(Context context, int res, int height)
    {
        // The image is a square whose side equals height, because getCorrectImageHeight returns
        // the height unchanged.
        int imageSize = getCorrectImageHeight(height);

        ImageView image = new ImageView(context);
        image.setImageDrawable(AppCompatResources.getDrawable(context, res));
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setPadding(0, 0, 0, 0);
        image.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        return image;
    }

    public View buildTextView(Context context, String text, int height)
    {

        TextView view = new TextView(context);
        view.setText(text);
        view.setSingleLine(true);
        // Sizes are in pixels: height 40 gives 21 px text (40 × 0.53 = 21.2, truncated), 4 px
        // padding on each side and a 48 px wide label.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getCorrectTextHeight(height));
        int internalPadding = getInternalPadding(height);
        view.setPadding(internalPadding, 0, internalPadding, 0);
        view.setTextColor(getTextColor(context));
        view.setBackgroundColor(getBackgroundColor(context));
        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        FontHelper.applyFontStyle(view, FontHelper.FontStyle.condenced_bold);


        // Width is fixed at 1.2 × height whatever the label's length; the top margin of 4 is in
        // raw pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (1.2f * height), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 4, 0, 0);
        view.setLayoutParams(params);

        return view;
    }

    public static int getCorrectTextHeight(int height)
    {
        // The cast truncates toward zero, so height 30 gives 15 rather than 16.
        return (int) ((double) height * 0.53d);
    }

    public static int getInternalPadding(int height)    // padding
    {
        return (int) ((double) height * 0.1d);
    }

    public static int getBackgroundColor(Context context)
    {
        return context.getResources().getColor(sBackgroundColor);
    }

    public static int getTextColor(Context context) //text
    {
        return context.getResources().getColor(sBaseTextColor);
    }

    public static int getCorrectImageHeight(int height)
    {
        return height * 1;
    }

    /**
     * Right padding that buildView puts on the parent; height 40 gives 12 px.
     */
    public static int getExternalMargin(int height)
    {
        return (int) ((double) height * 0.3d);
    }

    public View buildView(Context context, ViewGroup parent, int height)
    {
        String locale = AppPreferences.getAgeLimitSystem(context);
        AgeRule ageRule = getAgeLimitSystem(locale);

        // With a null parent, as rebuildView passes, no padding is touched; otherwise all of the
        // parent's padding is replaced and only the right side is non-zero.
        if (parent != null)
            parent.setPadding(0, 0, getExternalMargin(height), 0);

        // The enum constant itself is passed so the rule can look up a drawable for it; a null
        // result selects the text label instead.
        Integer res = ageRule.getImageRes(this);
        return res != null ? buildImageView(context, res, height) : buildTextView(context, getLocaleValue(ageRule, locale), height);
    }

    private AgeRule getAgeLimitSystem(String locale)
    {
        AgeRule ageRule = sAgeUniversal;

        // A null or empty code, or one that no locale rule matches, keeps the universal rule; the
        // first matching rule wins.
        if (!TextUtils.isEmpty(locale))
            for (AgeRule rule : sAgeLocales)
                if (rule.code.equalsIgnoreCase(locale))
                {
                    ageRule = rule;
                    break;
                }
        return ageRule;
    }

    private String getLocaleValue(AgeRule ageRule, String locale)
    {
        String result = ageRule.getText(this);
        // A null or empty label from the chosen rule is replaced by the universal rule's label for
        // the same constant.
        return TextUtils.isEmpty(result) ? sAgeUniversal.getText(this) : result;
    }

    public static String getNameAgelimit(Context context, String idAgelimit)
    {
        try
        {
            // Finds the id among the codes from getNames and returns the display name at the same
            // index; any exception thrown during the lookup is printed and the not_define string
            // is returned instead.
            Pair<String[], String[]> locales = getNames(context);
            int index = UrlUtils.indexOf(locales.first, idAgelimit, 0);
            return locales.second[index];
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return context.getString(R.string.not_define);
    }

    public static  Pair<String[], String[]> getNames(Context context)
    {
        //{"id" , "name"}
        String[][] langList = new String[2][];
        // Each array has one slot per locale rule plus one, and slot 0 is the universal rule with
        // an empty id, so the ids come out as "", ru, ua, kz, us.
        langList[0] = new String[sAgeLocales.length + 1];
        langList[1] = new String[sAgeLocales.length + 1];
        langList[0][0] = "";
        langList[1][0] = context.getResources().getString(sAgeUniversal.nameRes);

        for (int i = 0; i < sAgeLocales.length; i++)
        {
            langList[0][i + 1] = sAgeLocales[i].code;
            langList[1][i + 1] = context.getResources().getString(sAgeLocales[i].nameRes);
        }
        return Pair.create( langList[0], langList[1]);
    }

    public String getUniversalValue()
    {
        return sAgeUniversal.getText(this);
    }

    /**
     * Builds the age view with no parent, so no padding is set, then places it and the given
     * TextView side by side in a new RelativeLayout. The TextView must not already have a parent,
     * since addView refuses a child that is attached elsewhere.
     */
    public View rebuildView(Context context, TextView agelimit, int size)
    {
        RelativeLayout root = new RelativeLayout(context);
        View view = buildView(context, null, (int) (size * 1.0f));
        // A generated id is needed so the RIGHT_OF rule below can refer to this view.
        view.setId(View.generateViewId());

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        // The gap between the age view and the text is a third of size, e.g. size 36 gives 12 px.
        p.rightMargin = size / 3;
        p.topMargin = 0;
        p.bottomMargin = 0;

        view.setLayoutParams(p);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        p1.addRule(RelativeLayout.CENTER_VERTICAL);
        p1.addRule(RelativeLayout.RIGHT_OF, view.getId());
        p1.topMargin = 0;
        p1.bottomMargin = 0;

        agelimit.setLayoutParams(p1);
        // Removing font padding and extra line spacing leaves the text view's height to the text
        // line alone when it is centred vertically beside the age view.
        agelimit.setIncludeFontPadding(false);
        agelimit.setLineSpacing(0f, 1f);
        root.addView(view);
        root.addView(agelimit);
        return root;
    }

    /**
     * Tries each string in argument order and returns the first limit found; null when none
     * matches or no strings are given.
     */
    public static AgeLimit detectFromText(String... strings) {
        for (String s : strings) {
            AgeLimit res = detectFromText(s);
            if (res != null) return res;
        }

        return null;
    }

    public static AgeLimit detectFromText(String text) {
        // The universal rule is asked before the locale rules, which are asked in table order, so
        // a text that several rules recognise resolves through the earliest one.
        AgeLimit res = sAgeUniversal.detectFromText(text);
        if (res == null)
            for (AgeRule r : sAgeLocales) {
                res = r.detectFromText(text);
                if (res != null) return res;
            }

        return res;
    }

    public static AgeLimit detect(String text) {
        // Same order as detectFromText, but through each rule's detect method.
        AgeLimit res = sAgeUniversal.detect(text);
        if (res == null)
            for (AgeRule r : sAgeLocales) {
                res = r.detect(text);
                if (res != null) return res;
            }


        return res;
    }
}

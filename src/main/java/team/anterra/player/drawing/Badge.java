/*
 * Serializable description of a small text badge with optional colours; createView inflates it
 * into a square view whose text size is a fraction of the square's side, and renderInto also adds
 * that view to a group. A colour value of 0 means unset, and the getters then substitute fixed
 * defaults.
 */
package team.anterra.player.drawing;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import team.anterra.player.util.FontHelper;
import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class Badge implements Serializable
{
    /**
     * Zero in either colour field means no colour was given and the getter returns a default
     * instead, so fully transparent black cannot be chosen.
     */
    private int textColor;
    private int backgroundColor;
    private String text;

    /**
     * Divides size to get the text size in pixels; size 100 with the default 5 gives 20 px, using
     * integer division.
     */
    public int sizeDivisor = 5;

    public Badge(String text)
    {
        init(text, 0, 0);
    }

    private void init(String text, int textColor, int backgroundColor)
    {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor()
    {
        return textColor == 0 ? 0xffeeeeee : textColor;
    }

    public String getText()
    {
        return text;
    }

    public void setTextColor(String textColor)
    {
        // Passes 0 as the fallback to StringUtils.parseColor; a stored 0 later reads as the
        // default text colour.
        this.textColor = StringUtils.parseColor(textColor, 0);
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public Badge(String text, int textColor, int backgroundColor)
    {
        init(text, textColor, backgroundColor);
    }

    public int getBackgroundColor()
    {
        return backgroundColor == 0 ? 0xffee0000 : backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = StringUtils.parseColor(backgroundColor, 0);
    }

    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public View renderInto(Context context, int size, ViewGroup viewGroup)
    {
        View view = createView(context, size);
        viewGroup.addView(view);
        return view;
    }

    public View createView(Context context, int size)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's size is set here explicitly as a size × size
        // square.
        View view = inflater.inflate(R.layout.badge_renderer, null);

        RelativeLayout root = view.findViewById(R.id.badge_root);
        root.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        TextView textView = view.findViewById(R.id.badge_text);
        textView.setText(text);
        textView.setTextColor(getTextColor());
        textView.setBackgroundColor(getBackgroundColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / sizeDivisor);
        FontHelper.applyFontStyleRecursive(textView, FontHelper.FontStyle.condenced_regular, true);
        return view;
    }
}

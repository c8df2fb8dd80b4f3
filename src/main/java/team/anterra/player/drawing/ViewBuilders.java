/*
 * Static helpers that build small reusable view pieces: coloured GradientDrawable shapes, arrow
 * views inflated from layout resources and styled with FontHelper's light style, RelativeLayout
 * params that centre an arrow vertically with a horizontal inset, and a five-star rating row. The
 * arrow views are inflated without a parent and so carry no layout params of their own; callers
 * pair them with rightArrowParams, leftArrowParams or params of their own.
 */
package team.anterra.player.drawing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class ViewBuilders
{
    public static GradientDrawable ovalDrawable(int color)
    {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners; here all are zero.
        shape.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        shape.setColor(color);
        return shape;
    }

    public static View backArrowView(Context context)
    {
        // With a null root the layout's own root layout_ attributes are not applied, so the caller
        // supplies params when adding the view.
        LinearLayout arrow = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.include_arrow_back, null );
        FontHelper.applyFontStyle(arrow, FontHelper.FontStyle.light);
        return arrow;
    }

    public static View rightArrowView(Context context)
    {
        LinearLayout arrow = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.include_arrow_right, null);
        FontHelper.applyFontStyle(arrow, FontHelper.FontStyle.light);
        return arrow;
    }

    public static RelativeLayout.LayoutParams rightArrowParams(Context context)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The inset goes on the right edge here and on the left edge in leftArrowParams, both read
        // in pixels from arrow_padding_horizontal.
        params.setMargins(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.arrow_padding_horizontal), 0);
        return params;
    }

    public static RelativeLayout.LayoutParams leftArrowParams(Context context)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(context.getResources().getDimensionPixelOffset(R.dimen.arrow_padding_horizontal),0,  0, 0 );
        return params;
    }

    public static GradientDrawable roundedRectDrawable(int color, int radius )
    {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Every corner uses the same radius, in pixels, for both its x and its y radius.
        shape.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
        shape.setColor(color);
        return shape;
    }



    public static View textArrowView(Context context)
    {
        return buildArrowView(context, true);
    }

    private static  View buildArrowView(Context context, boolean showText)
    {
        LinearLayout arrow = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.include_arrow_text, null);
        // With showText false the text child is GONE and takes no space; textArrowView always
        // passes true.
        arrow.findViewById(R.id.arrow_text).setVisibility(showText ? View.VISIBLE : View.GONE);
        FontHelper.applyFontStyle(arrow, FontHelper.FontStyle.light);
        return arrow;
    }

    public static GradientDrawable  ovalDrawableWithRadius(int color, int radius )
    {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
        shape.setColor(color);
        return  shape;
    }



    public static void applyRating(LinearLayout holder, float rating)
    {
        // Uses the yellow_soft colour resource for every star.
        applyRatingColor(holder, rating, R.color.yellow_soft);
    }

    public static void applyRatingColor(LinearLayout holder, float rating, int colorResId)
    {
        // A rating of zero or less returns at once, leaving the holder and its visibility
        // unchanged.
        if (rating > 0)
        {
            Context context = holder.getContext();
            holder.setVisibility(View.VISIBLE);
            // Existing children are kept, so each call appends five more stars to the holder.
            for (int i = 0; i < 5; i++)
            {
                Drawable emptyStar = AppCompatResources.getDrawable(context, R.drawable.ic_star_empty);
                Drawable halfStar = AppCompatResources.getDrawable(context, R.drawable.ic_star_half);
                Drawable fullStar = AppCompatResources.getDrawable(context, R.drawable.ic_star_full);
                DrawableCompat.setTint(emptyStar,  ContextCompat.getColor(context, colorResId));
                DrawableCompat.setTint(halfStar,   ContextCompat.getColor(context, colorResId));
                DrawableCompat.setTint(fullStar,   ContextCompat.getColor(context, colorResId));

                ImageView star = new ImageView(context);
                int padding = star.getResources().getDimensionPixelSize(R.dimen.base_rating_star_padding);
                star.setPadding(padding, 0, padding, 0);
                star.setMinimumWidth(star.getResources().getDimensionPixelSize(R.dimen.base_rating_star_size));
                // Stars before the integer part are full, the star at the integer part is half
                // when a fraction remains, and the rest are empty: 3.5 gives three full, one half,
                // one empty; 3.0 gives three full and two empty; 5 or more gives five full.
                if ((int) rating > i)
                    star.setImageDrawable(fullStar);
                else if ((int) rating == i && (int) rating < rating)
                    star.setImageDrawable(halfStar);
                else
                    star.setImageDrawable(emptyStar);
                holder.addView(star);
            }
        }
    }


}

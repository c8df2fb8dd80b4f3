package team.anterra.player.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import team.anterra.player.util.BitmapUtils;

/**
 * Draws posters and square pictures of details screens with a soft drop shadow, and an optional
 * badge in the top-left corner.
 */
public class ImageShadows {

    public enum ShadowType {
        /** The whole poster, scaled to the given width. */
        logo_poster_shadow,
        /** The centre square of the picture. */
        logo_squad_shadow,
    }

    private static final int SHADOW_COLOR = 0x99000000;

    public static Bitmap toBitmap(Drawable drawable) {
        return drawable == null ? null : BitmapUtils.drawableToBitmap(drawable, 0, 0);
    }

    public static Bitmap applyShadow(Context context, ShadowType type, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        return applyShadow(context, type, Math.min(bitmap.getWidth(), bitmap.getHeight()), bitmap, null);
    }

    /**
     * Returns null for a null bitmap. The badge is laid out over the full width, so its text
     * size is the width divided by the badge's sizeDivisor.
     */
    public static Bitmap applyShadow(Context context, ShadowType type, int width, Bitmap bitmap, Badge badge) {
        if (bitmap == null || width <= 0)
            return null;
        Bitmap source = type == ShadowType.logo_squad_shadow ? BitmapUtils.prepareBitmap(bitmap) : bitmap;
        int height = Math.max(1, Math.round(width * source.getHeight() / (float) source.getWidth()));
        Bitmap image = Bitmap.createScaledBitmap(source, width, height, true);

        int shadow = Math.max(2, width / 25);
        Bitmap result = Bitmap.createBitmap(width + 2 * shadow, height + 2 * shadow, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(SHADOW_COLOR);
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadow, BlurMaskFilter.Blur.NORMAL));
        canvas.drawRect(shadow, shadow + shadow / 2f, shadow + width, shadow + height + shadow / 2f, shadowPaint);
        canvas.drawBitmap(image, shadow, shadow, null);

        if (badge != null) {
            Bitmap badgeBitmap = LogoRenderer.captureViewBitmap(badge.createView(context, width));
            if (badgeBitmap != null)
                canvas.drawBitmap(badgeBitmap, shadow, shadow, null);
        }
        return result;
    }
}

package team.anterra.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import team.anterra.player.ApplicationBase;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Bitmap and icon helpers: conversions between drawables and bitmaps, crops, and the dimmed look
 * of disabled or unselected icons.
 */
public class BitmapUtils {
    /**
     * Alpha of a disabled or unselected icon.
     */
    private static final int DIMMED_ALPHA = 0x60;

    /**
     * The icon as it is for an enabled item, dimmed for a disabled one. The drawable is mutated,
     * so other users of the same resource keep their look.
     */
    public static Drawable withEnabledState(Context context, Drawable drawable, boolean enabled) {
        if (drawable == null)
            return null;
        Drawable icon = drawable.mutate();
        icon.setAlpha(enabled ? 0xff : DIMMED_ALPHA);
        return icon;
    }

    /**
     * Dims the icon in place and returns it.
     */
    public static Drawable toUnselectedIcon(Drawable icon) {
        if (icon != null)
            icon.mutate().setAlpha(DIMMED_ALPHA);
        return icon;
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(ApplicationBase.getAppContext().getResources(), bitmap);
    }

    /**
     * Draws the drawable at the given size; a size of 0 or less takes its intrinsic size (1 px
     * when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable && width <= 0 && height <= 0)
            return ((BitmapDrawable) drawable).getBitmap();
        int w = width > 0 ? width : Math.max(1, drawable.getIntrinsicWidth());
        int h = height > 0 ? height : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * The centre square of the bitmap.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /**
     * The centre square of the bitmap cut to a circle.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        Bitmap square = prepareBitmap(bitmap);
        int size = square.getWidth();
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * The card icon for a category name: a genre gets the category icon, any other name (type,
     * producer) the tag icon.
     */
    public static int getIcon(String name, boolean isGenre) {
        return isGenre ? R.drawable.ic_category : R.drawable.ic_tag;
    }
}

/*
 * Builds channel logo images by inflating a logo layout, filling in an optional loaded picture,
 * the channel title text and an optional badge, then drawing the whole view into an offscreen
 * bitmap. loadLogo and loadChannelLogo fetch the picture through ImageLoader. In its callbacks
 * they chain inflateLogo, captureViewBitmap and fadeInBitmap onto the target ImageView.
 * renderLogoBitmap does the same without a picture and returns the bitmap directly. Every method
 * is static and no state is kept between calls.
 */
package team.anterra.player.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class LogoRenderer {


    /**
     * inflateLogo handles these in pairs: the plain constant picks the base layout and the _shadow
     * one picks its shadow variant. The icon pair shows the picture alone, the icon_channel pair
     * adds a title square as wide as the logo, and the complex pair adds a title square as tall as
     * it.
     */
    public enum LogoStyle {

        logo_icon,
        logo_icon_shadow,
        logo_icon_inverse,
        logo_icon_channel,
        logo_icon_channel_shadow,
        logo_complex_icon_channel,
        logo_complex_icon_channel_shadow,
    }

    /**
     * Alpha is set to 0 before the new bitmap goes in, so it never appears at full opacity; it
     * then animates to 1 over 200 ms. A null view is ignored, and a null bitmap leaves the view
     * empty while it fades.
     */
    public static void fadeInBitmap(final ImageView imageView, Bitmap bitmap) {
        if (imageView == null)
            return;

        imageView.clearAnimation();
        imageView.setAlpha(0f);
        imageView.setImageBitmap(bitmap);

        ViewCompat.animate(imageView).setDuration(200).alpha(1f);
    }


    /**
     * With a null or empty URL the logo is rendered at once without a picture. Otherwise the
     * view's tag records the load state: "empty" while loading, then "error" or "success". A
     * failed load draws the same picture-less logo, so the title and badge still show. A
     * successful load places the bitmap inside the chosen template.
     */
    public static void loadLogo(final Context context, final ImageView imageView, final LogoStyle style, final int size, final String channel, final String logoUrl, final Badge badge, final int color) {

        if (TextUtils.isEmpty(logoUrl))
            fadeInBitmap(imageView, renderLogoBitmap(context, style, size, channel, badge, color));
        else {
            ImageLoader.getInstance().load(logoUrl, new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoadStarted(String imageUri, View view) {
                    imageView.setTag("empty");
                }

                @Override
                public void onLoadFailed(String imageUri, View view) {
                    imageView.setTag("error");
                    fadeInBitmap(imageView, captureViewBitmap(inflateLogo(context, style, size, null, channel, badge, color)));
                }

                @Override
                public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageView.setTag("success");
                    fadeInBitmap(imageView, captureViewBitmap(inflateLogo(context, style, size, loadedImage, channel, badge, color)));
                }
            });
        }
    }

    /**
     * Unlike loadLogo, this returns silently for a null view, a null channel or a channel without
     * a logo URL, and draws nothing when the load fails; it only forwards the callback. On success
     * the logo is drawn first and the listener is told afterwards. The channel's title is the text
     * and getSingleExtra() is the badge.
     */
    public static void loadChannelLogo(final Context context, final ImageView imageView, final LogoStyle style,
                                       final int size, final Channel2 channel, final int color, final ImageLoader.ImageLoadListener listener) {

        if (imageView == null || channel == null)
            return;

        final String logoUrl = channel.getLogo();
        final String channelTitle = channel.getTitle();

        if (TextUtils.isEmpty(logoUrl)) {
            return;
        }
        ImageLoader.getInstance().load(logoUrl, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadStarted(String imageUri, View view) {
                if (listener != null)
                    listener.onLoadStarted(imageUri, view);
            }

            @Override
            public void onLoadFailed(String imageUri, View view) {
                if (listener != null)
                    listener.onLoadFailed(imageUri, view);
            }

            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                fadeInBitmap(imageView, captureViewBitmap(inflateLogo(context, style, size, loadedImage, channelTitle, channel.getSingleExtra(), color)));
                if (listener != null)
                    listener.onLoadComplete(imageUri, view, loadedImage);
            }
        });

    }

    /**
     * Only the layout, title text and badge appear, since no picture is passed; the result is null
     * if drawing fails.
     */
    public static Bitmap renderLogoBitmap(Context context, LogoStyle style, int size, String channel, Badge badge, int color) {
        return captureViewBitmap(inflateLogo(context, style, size, null, channel, badge, color));
    }

    /**
     * Returns a detached view built from the style's template. The logo image is size wide and
     * about 0.575 of size tall, so size 200 gives a height near 115, truncated by the cast. A
     * given picture is fitted inside on the themed logo background. The badge is sized from the
     * computed height.
     */
    public static View inflateLogo(Context context, LogoStyle style, int size, Bitmap imageBitmap, String channel, Badge badge, int color) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View container = null;

        float maxHeightRatio = 1 / 0.575f;

        int height = (int) (size / maxHeightRatio);
        int width = size;

        switch (style) {
            case logo_icon:
            case logo_icon_shadow:
                container = inflater.inflate(style == LogoStyle.logo_icon ? R.layout.logo_template_icon : R.layout.logo_template_icon_shadow, null);

                ImageView imageView = container.findViewById(R.id.logo);
                RelativeLayout logoContainer = container.findViewById(R.id.root);

                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = height;

                if (imageBitmap != null) {
                    imageView.setImageBitmap(imageBitmap);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }

                if (badge != null) {
                    // The icon styles put the badge into the root RelativeLayout, while the
                    // channel styles use their own badge container.
                    badge.renderInto(context, height, logoContainer);
                }
                break;
            case logo_icon_channel:
            case logo_icon_channel_shadow:
                container = inflater.inflate(style == LogoStyle.logo_icon_channel ? R.layout.logo_template_icon_channel : R.layout.logo_template_icon_channel_shadow, null);

                TextView textView = container.findViewById(R.id.channel);
                ImageView img = container.findViewById(R.id.logo);

                textView.setTextColor(color);
                textView.getLayoutParams().width = width;
                textView.getLayoutParams().height = width;
                // The text size in pixels is a fixed fraction of the square side: size 260 gives
                // 100 px text in a 260 px square.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2.6f);

                FontHelper.applyFontStyle(textView, FontHelper.FontStyle.condenced_regular);

                img.getLayoutParams().width = width;
                img.getLayoutParams().height = height;

                if (imageBitmap != null) {
                    img.setImageBitmap(imageBitmap);
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    img.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }
                if (badge != null) {
                    badge.renderInto(context, height, (ViewGroup) container.findViewById(R.id.badge));
                }
                textView.setText(channel);
                break;
            case logo_complex_icon_channel:
            case logo_complex_icon_channel_shadow:
                container = inflater.inflate(style == LogoStyle.logo_complex_icon_channel ? R.layout.logo_template_complex_icon_channel : R.layout.logo_template_complex_icon_channel_shadow, null);

                TextView channelView = container.findViewById(R.id.channel);
                ImageView logoView = container.findViewById(R.id.logo);

                channelView.setTextColor(color);
                channelView.getLayoutParams().width = height;
                channelView.getLayoutParams().height = height;
                // Here the title square and its text follow height rather than size, so size 200
                // gives a square of about 115 px with text of about 44 px.
                channelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2.6f);

                FontHelper.applyFontStyle(channelView, FontHelper.FontStyle.condenced_regular);

                logoView.getLayoutParams().width = width;
                logoView.getLayoutParams().height = height;

                if (imageBitmap != null) {
                    logoView.setImageBitmap(imageBitmap);
                    logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    logoView.setBackgroundColor(ThemeHelper.resolveColor(context, R.attr.colorLogoIconBackground, R.color.white_soft));
                }

                channelView.setText(channel.toString());

                if (badge != null) {
                    badge.renderInto(context, height, (ViewGroup) container.findViewById(R.id.badge));
                }
                break;
        }

        FontHelper.applyDefaultFont(container);

        return container;
    }

    /**
     * WRAP_CONTENT params and UNSPECIFIED specs let the view take the size its children ask for,
     * such as the fixed sizes set in inflateLogo. It is then laid out at the origin and drawn into
     * an ARGB_8888 bitmap of exactly that size. Any exception, such as a zero measured size that
     * Bitmap.createBitmap rejects, is printed and yields null.
     */
    public static Bitmap captureViewBitmap(View view) {

        Bitmap bitmap = null;
        try {
            view.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }
}

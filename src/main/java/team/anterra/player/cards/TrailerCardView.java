/*
 * Shows a trailer as a thumbnail with a caps title under it. bind() first puts a default
 * background drawable in the thumb and records the item's image URL. When that URL is non-empty,
 * bind() asks ImageLoader for the bitmap, and the listener applies it only if that URL is still
 * the one bound. This keeps a reused card from showing an image that an earlier bind requested and
 * that finished late.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class TrailerCardView extends InfoCard {
    private TextView title;
    private ImageView thumb;
    /**
     * Holds the URL from the most recent bind; load callbacks compare against it to drop stale
     * results.
     */
    private String boundImageUrl;

    public TrailerCardView(Context context) {
        super(context);
        init();
    }

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_INFO_UNDER);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.card_trailer, this);

        title = root.findViewById(R.id.title);
        thumb = root.findViewById(R.id.thumb);

        FontHelper.applyRegularCaps(title);

        setTitleView(title, (View) title.getParent());

        initFocusHandling();
    }

    public void bind(TrailerItem item) {
        if (thumb != null) {
            thumb.setScaleType(ImageView.ScaleType.CENTER);
            // The placeholder is drawn unscaled and centred until a bitmap arrives. It stays if
            // the URL is empty or the load fails.
            thumb.setImageDrawable(AppCompatResources.getDrawable(getContext(),R.drawable.background_default_movie));

            final String url = item.getImageUrl();
            boundImageUrl = url;

            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().load(url, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadComplete(String imageUri, View view, Bitmap loadedImage) {
                        // For example, bind(A) starts a load, then bind(B) sets boundImageUrl to
                        // B, then A completes; A differs from B, so its bitmap is dropped.
                        // TextUtils.equals also treats two nulls as equal.
                        if (!TextUtils.equals(url, boundImageUrl)) {
                            return;
                        }
                        // Loaded bitmaps fill the thumb with CENTER_CROP, which crops the edges
                        // instead of leaving empty bands.
                        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        thumb.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadFailed(String imageUri, View view) {
                    }
                });
            }
        }

        title.setText(item.getTitle());

        FontHelper.applyDefaultFont(this);
    }
}

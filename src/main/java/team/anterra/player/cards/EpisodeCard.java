/*
 * Leanback card showing an episode screenshot. bindEpisode puts a centered placeholder in place,
 * then asks ImageLoader for the item's URL and swaps in the cropped bitmap when it arrives.
 * boundUrl records the latest bound URL, so a load that finishes after the card was rebound is
 * discarded.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class EpisodeCard extends BaseCardView {

    public EpisodeCard(Context context) {
        super(context);
        setFocusable(true);
        initViews();
    }

    private ImageView thumbView;
    /**
     * Loaded once per card and reused on every bind. It also stays in place when a load fails,
     * since onLoadFailed does nothing.
     */
    private Drawable placeholderDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.background_default_movie);

    /** URL of the episode currently bound to this card. */
    private String boundUrl;

    public void initViews() {
        setCardType(CARD_TYPE_MAIN_ONLY);

        LayoutInflater.from(getContext()).inflate(R.layout.card_episode, this);


        thumbView = findViewById(R.id.thumb);

        FontHelper.applyDefaultFont(this);
    }

    public void bindEpisode(ScreenshotItem item) {
        if (thumbView != null) {
            thumbView.setImageDrawable(placeholderDrawable);
            thumbView.setScaleType(ImageView.ScaleType.CENTER);
            final String url = item.getUrl();
            // This is recorded even when empty, so a pending load for an earlier URL is dropped
            // after the card moves to an item without an image.
            boundUrl = url;
            if (!TextUtils.isEmpty(item.getUrl())) {
                ImageLoader.getInstance().load(item.getUrl(), new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadStarted(String imageUrl, View view) {
                    }

                    @Override
                    public void onLoadComplete(String imageUrl, View view, Bitmap bitmap) {
                        // Example: the card is bound to A and then rebound to B. When A's bitmap
                        // arrives, url is A and boundUrl is B, so the bitmap is ignored.
                        if (!TextUtils.equals(url, boundUrl)) {
                            return;
                        }
                        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        thumbView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(String imageUrl, View view) {
                    }
                });
            }
        }
    }
}

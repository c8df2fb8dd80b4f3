/*
 * Card view for a UrlItem with a title and an image that starts hidden behind a placeholder view.
 * bind sets the title, shows the placeholder and asks ImageLoader for the item's image. When the
 * load completes, the placeholder is hidden and the bitmap shown, unless the card has since been
 * bound to another URL, which boundImageUrl tracks.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class ThumbnailCard extends InfoCard {
    private ImageView image;
    private AppCompatImageView placeholder;
    private TextView title;
    private String boundImageUrl;

    public ThumbnailCard(Context context) {
        super(context);

        setFocusable(true);
        initView();
    }

    public void bind(UrlItem urlItem) {
        title.setText(urlItem.getTitle());
        // Resets to the placeholder first, so a reused card does not show the previous item's
        // bitmap while the new one loads or when the new item has no image URL.
        placeholder.setVisibility(VISIBLE);
        image.setVisibility(GONE);
        final String imageUrl = urlItem.getImageUrl();
        boundImageUrl = imageUrl;

        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().load(imageUrl, new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoadStarted(String url, View target) {

                }

                @Override
                public void onLoadComplete(String url, View target, Bitmap loadedImage) {
                    // Drops results for a URL that is no longer bound, for example a slow load for
                    // item A that finishes after the card was rebound to item B.
                    if (!TextUtils.equals(imageUrl, boundImageUrl)) {
                        return;
                    }
                    placeholder.setVisibility(GONE);
                    image.setVisibility(VISIBLE);
                    image.setImageBitmap(loadedImage);
                }

                // On failure the placeholder simply stays visible.
                @Override
                public void onLoadFailed(String url, View target) {

                }
            });
        }
    }

    public void initView() {
        setCardType(CARD_TYPE_INFO_UNDER);
        setInfoVisibility(CARD_REGION_VISIBLE_ALWAYS);

        // The icon and icon_background ids in card_url become the image and its placeholder, and
        // bind switches between them.
        LayoutInflater.from(getContext()).inflate(R.layout.card_url, this);
        image = findViewById(R.id.icon);
        placeholder = findViewById(R.id.icon_background);
        title = findViewById(R.id.title);
        FontHelper.applyDefaultFont(this);
        FontHelper.applyRegularCaps(title);
        setTitleView(title, (View) title.getParent());
        initFocusHandling();
    }
}

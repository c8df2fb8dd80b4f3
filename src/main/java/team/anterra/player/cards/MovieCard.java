/*
 * Card view for a ShowItem that shows a thumbnail, a title and an optional description. initView
 * inflates card_movie, styles the text and registers the title region. bind shows a centred
 * empty-movie drawable, asks ImageLoader for the item's image through a listener, and swaps in the
 * bitmap center-cropped when it arrives. boundImageUrl records the latest requested URL, so a
 * callback that belongs to an earlier bind is dropped.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class MovieCard extends InfoCard {
    private TextView title;
    private TextView description;
    private ImageView thumb;
    /**
     * URL from the most recent bind. The load callbacks compare it with the URL they were created
     * for.
     */
    private String boundImageUrl;

    public MovieCard(Context context) {
        super(context);

        initView();
    }

    public void initView() {
        setCardType(CARD_TYPE_INFO_UNDER);
        LayoutInflater.from(getContext()).inflate(R.layout.card_movie, this);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        thumb = findViewById(R.id.thumb);
        FontHelper.applyRegularCaps(title);
        FontHelper.applyLightCaps(description);
        setTitleView(title, (View) title.getParent());
        initFocusHandling();
    }

    public void bind(ShowItem movie) {
        // When thumb is null the whole image part is skipped, but the title and description are
        // still set.
        if (thumb != null) {
            thumb.setScaleType(ImageView.ScaleType.CENTER);
            thumb.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_movie_empty));
            final String imageUrl = movie.getImageUrl();
            // Stored before the load starts, so even a callback that runs during the load call
            // sees the new value.
            boundImageUrl = imageUrl;
            if (!TextUtils.isEmpty(movie.getImageUrl())) {
                ImageLoader.getInstance().load(movie.getImageUrl(), new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadStarted(String s, View view) {}

                    @Override
                    public void onLoadComplete(String s, View view, Bitmap loadedImage) {
                        // Example: bind with URL A, then rebind with URL B before A completes. A's
                        // callback finds boundImageUrl equal to B and returns, which leaves B's
                        // result or the placeholder in place.
                        if (!TextUtils.equals(imageUrl, boundImageUrl)) {
                            return;
                        }
                        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        thumb.setImageBitmap(loadedImage);
                    }

                    // A failed load leaves the centred empty-movie drawable showing.
                    @Override
                    public void onLoadFailed(String s, View view) {}
                });
            }
        }

        title.setText(movie.getTitle());
        // An empty or null description hides the view so that it takes no space.
        if (!TextUtils.isEmpty(movie.getDescription())) {
            description.setText(movie.getDescription());
            description.setVisibility(VISIBLE);
        } else {
            description.setVisibility(GONE);
        }
    }
}

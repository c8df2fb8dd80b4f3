/*
 * Shows a banner item in one of two modes: an image card with a thumbnail, or a text-only card
 * with a transparent background and centered text. initView records the layout's default minimum
 * height and text gravities. bindItem restores them at the start of every bind, which keeps a
 * recycled card from carrying the previous mode over. Images come from a resource id when it is
 * nonzero, otherwise from a URL. The description row is hidden when empty, and clearImage drops
 * the thumbnail drawable.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class UniverseCard extends InfoCard {

    private ImageView thumb;
    private TextView title;
    private TextView description;
    /**
     * Captured in initView from the inflated layout; bindItem puts these back before applying an
     * item's own settings.
     */
    private int defaultMinHeight;
    private int defaultTitleGravity;
    private int defaultDescriptionGravity;

    public UniverseCard(Context context) {
        super(context);
        initView();
    }

    public void bindItem(Banner item) {
        // The theme background is reapplied on each bind because the text-only mode replaces it
        // with transparent.
        setBackgroundColor(ThemeHelper.resolveColor(getContext(), R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional));
        ((LinearLayout)title.getParent()).setMinimumHeight(defaultMinHeight);
        title.setGravity(defaultTitleGravity);
        description.setGravity(defaultDescriptionGravity);
        // -101 marks a text-only item: transparent background, centered text
        if (item.getImageResId() == -101) {
            setBackgroundColor(title.getContext().getResources().getColor(android.R.color.transparent));
            ((LinearLayout)title.getParent()).setMinimumHeight(9999);
            title.setGravity(Gravity.CENTER);
            // bindItem restores the background, height and gravity first, so a card reused for an
            // image item does not keep these settings.
            description.setGravity(Gravity.CENTER);
        } else if (thumb != null) {
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A nonzero resource id takes priority over the URL.
            if (item.getImageResId() != 0) {
                Drawable drawable = AppCompatResources.getDrawable(thumb.getContext(), item.getImageResId());
                // Bitmap resources are decoded through BitmapUtils instead of using the loaded
                // drawable, while other drawable types are set directly.
                if (drawable instanceof BitmapDrawable)
                    thumb.setImageBitmap(BitmapUtils.decodeResource(thumb.getContext(), item.getImageResId()));
                else
                    thumb.setImageDrawable(drawable);
            } else if (!TextUtils.isEmpty(item.getImageUrl())) {
                ImageLoader.getInstance().load(thumb, item.getImageUrl());
            }
        }

        title.setText(item.getTitle());

        if (!TextUtils.isEmpty(item.getDescription())) {
            description.setText(item.getDescription());
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
    }

    public void initView() {
        setCardType(CARD_TYPE_MAIN_ONLY);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.card_universe, this);
        setBackgroundColor(ThemeHelper.resolveColor(getContext(), R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional));
        title = findViewById(androidx.work.R.id.title);
        description = findViewById(R.id.description);
        description.setMaxLines(1);
        thumb = findViewById(R.id.thumb);
        // Read right after inflation, before any bind changes them, so these are the layout's own
        // values.
        defaultMinHeight = ((LinearLayout)title.getParent()).getMinimumHeight();
        defaultTitleGravity = title.getGravity();
        defaultDescriptionGravity = description.getGravity();
        FontHelper.applyRegularCaps(title);
        FontHelper.applyLightCaps(description);
    }

    /**
     * Does nothing when the layout has no thumb view.
     */
    public void clearImage() {
        if (thumb != null)
            thumb.setImageDrawable(null);
    }
}

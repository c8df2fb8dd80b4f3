/*
 * Card for a person, showing a round photo over a title, with the info area drawn as a rounded
 * highlight while focused. It keeps its own infoContainer, titleMarquee and focus listener and
 * does not call InfoCard's setTitleView or initFocusHandling. bindPerson shows a default account
 * image, then loads the person's image through ImageLoader. A successful load is shown rounded,
 * and a failed one restores the default. boundImageUrl discards results for a URL that is no
 * longer bound.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class PersonCard extends InfoCard {

    private ImageView thumbView;
    /**
     * URL of the person bound last. Load callbacks whose URL differs from it are ignored.
     */
    private String boundImageUrl;
    private TextView titleView;
    private TextView descriptionView;
    /**
     * These shadow the private InfoCard fields of the same names, and the focus listener in this
     * class uses these copies.
     */
    private View infoContainer;
    private FocusHighlighter titleMarquee;


    /**
     * On focus, the info area gets a rounded rectangle in the selected color with Leanback's
     * action-button corner radius. On blur it turns transparent.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                titleMarquee.highlight();
                Resources resources = getContext().getResources();
                int cornerRadius = resources.getDimensionPixelOffset(android.support.v17.leanback.R.dimen.lb_action_button_corner_radius);
                infoContainer.setBackground(ViewBuilders.roundedRectDrawable(selectedBackgroundColor, cornerRadius));
            } else {
                titleMarquee.unhighlight();
                infoContainer.setBackgroundColor(transparentColor);
            }
            infoContainer.requestLayout();
        }
    };
    int selectedBackgroundColor;
    int transparentColor;


    /**
     * The colors are resolved before initViews, which paints the card and info area with
     * transparentColor and installs the listener that uses selectedBackgroundColor.
     */
    public PersonCard(Context context) {
        super(context);
        selectedBackgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        transparentColor = ContextCompat.getColor(context, android.R.color.transparent);
        initViews();
    }

    public void bindPerson(EventItem person) {
        if (thumbView != null) {
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.orb_account));
            final String url = person.getImageUrl();
            boundImageUrl = url;

            // A null or empty URL skips loading and leaves the default account image.
            if (!TextUtils.isEmpty(person.getImageUrl())) {
                ImageLoader.getInstance().load(person.getImageUrl(), new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadStarted(String imageUrl, View view) {
                    }

                    @Override
                    public void onLoadComplete(String imageUrl, View view, Bitmap bitmap) {
                        if (!TextUtils.equals(url, boundImageUrl)) {
                            return;
                        }
                        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        thumbView.setImageBitmap(BitmapUtils.toRoundedBitmap(bitmap));
                    }

                    @Override
                    public void onLoadFailed(String imageUrl, View view) {
                        // A failed load restores the default account image, but only while its URL
                        // is still the bound one.
                        if (!TextUtils.equals(url, boundImageUrl)) {
                            return;
                        }
                        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        thumbView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.orb_account));
                    }
                });
            }
        }

        titleView.setText(person.getTitle());
        // The description row is hidden on every bind, and only the title is set.
        descriptionView.setVisibility(View.GONE);
    }

    public void initViews() {
        setCardType(CARD_TYPE_INFO_UNDER);

        // inflate with this as the root returns the card itself, so view refers to the card, whose
        // background is made transparent.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.card_person, this);
        view.setBackgroundColor(transparentColor);

        infoContainer = findViewById(R.id.info_container);

        titleView = findViewById(androidx.work.R.id.title);
        descriptionView = findViewById(R.id.description);
        thumbView = findViewById(R.id.thumb);

        FontHelper.applyRegularCaps(titleView);
        FontHelper.applyLightCaps(descriptionView);

        infoContainer.setBackgroundColor(transparentColor);

        titleMarquee = new FocusHighlighter(titleView);
        
        // View.setForeground exists from API 23, hence the version check. Passing null clears any
        // foreground drawable on the card.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            view.setForeground(null);
        }

        setOnFocusChangeListener(focusListener);
    }
}

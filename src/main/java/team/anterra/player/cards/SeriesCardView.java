/*
 * Shows a movie or a TV program from a CardItem as a detail card with a poster, a title, two
 * subtitle lines, a body, an age badge area, a type marker and a 'more' button. bind() branches on
 * the content type: a MovieCard and an EpgProgram each supply their own text lines, badge view and
 * poster URL. Content of any other type leaves the views as the previous bind set them. After
 * that, bind() picks the body's line limit from which subtitle lines are visible. Focus starts or
 * stops marquees on the title and subtitle and toggles a rounded fill on the more button.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class SeriesCardView extends BaseCardView {
    private TextView title;
    private TextView body;
    private TextView subtitle;
    private ImageView poster;

    private TextView subtitle2;

    int backgroundColor;
    int selectedColor;
    int transparentColor;

    private Button moreButton;
    private View typeView;
    private FrameLayout ageLimitContainer;
    FocusHighlighter titleMarquee;
    FocusHighlighter subtitleMarquee;

    public SeriesCardView(Context context) {
        super(context);
        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        transparentColor = ContextCompat.getColor(context, android.R.color.transparent);
        setFocusable(true);
        init();
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The title and subtitle marquees run only while the card has focus; subtitle2 and the
            // body never scroll.
            if (hasFocus) {
                titleMarquee.highlight();
                subtitleMarquee.highlight();
                moreButton.setBackground(ViewBuilders.roundedRectDrawable(selectedColor, getContext().getResources().getDimensionPixelOffset(android.support.v17.leanback.R.dimen.lb_action_button_corner_radius)));
            } else {
                titleMarquee.unhighlight();
                subtitleMarquee.unhighlight();
                moreButton.setBackgroundColor(transparentColor);
            }

            moreButton.requestLayout();
        }
    };

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is attached to the card, so root is this card and root.findViewById and
        // findViewById search the same tree.
        View root = inflater.inflate(R.layout.card_seria, this);

        setBackgroundColor(backgroundColor);
        setOnFocusChangeListener(focusListener);

        poster = root.findViewById(R.id.details_overview_poster);
        title = root.findViewById(R.id.title);
        subtitle = root.findViewById(R.id.subtitle);
        subtitle2 = root.findViewById(R.id.subtitle2);
        body = root.findViewById(R.id.body);

        ageLimitContainer = root.findViewById(R.id.agelimit_container);
        moreButton = findViewById(R.id.more);
        typeView = root.findViewById(R.id.type_period);

        // This is the button's resting background, matching the listener's unfocused branch before
        // any focus event.
        moreButton.setBackgroundColor(transparentColor);

        FontHelper.applyRegularCaps(title);
        FontHelper.applyLightCaps(subtitle);
        FontHelper.applyLightFonts(subtitle2);
        FontHelper.applyLightFont(body);
        FontHelper.applyDefaultFont(moreButton);

        // The focus listener uses both highlighters, so they must exist before the card can gain
        // focus; init() runs from the constructor, so they are created in time.
        titleMarquee = new FocusHighlighter(title);
        subtitleMarquee = new FocusHighlighter(subtitle);
    }

    public void bind(CardItem item) {
        boolean isMovie = item.getContent() instanceof MovieCard;
        if (isMovie) {
            MovieCard movieCard = (MovieCard) item.getContent();
            title.setText(movieCard.getTitleLine());

            subtitle.setText(movieCard.getMetaLine());
            subtitle2.setText(movieCard.getFullInfo());
            body.setText(movieCard.getContentLine());

            // Empty lines are hidden with GONE so they take no space, and the line limit at the
            // end of bind reads these visibilities.
            subtitle.setVisibility(movieCard.getMetaLine().isEmpty() ? View.GONE : View.VISIBLE);
            subtitle2.setVisibility(movieCard.getFullInfo().isEmpty() ? View.GONE : View.VISIBLE);
            // typeView shows the marker only when the movie is flagged as a serial.
            typeView.setVisibility(movieCard.isSerial ? VISIBLE : GONE);

            // The placeholder drawable is created from the poster's own context and shows until
            // the URL loads.
            ImageLoader.getInstance().load(poster, AppCompatResources.getDrawable(poster.getContext(), R.drawable.ic_movie_empty), movieCard.getPosterUrl());
            FrameLayout tempGroup = ageLimitContainer;
            // The badge is built by the content itself, sized from the title's text size in pixels
            // truncated to an int, so 28.5 px becomes 28.
            View badgeView = movieCard.buildView(tempGroup.getContext(), tempGroup, ((int) title.getTextSize()));
            // Old badge children are removed before a new one is added, so a reused card never
            // shows two badges. A null badge hides the whole container.
            tempGroup.removeAllViews();
            if (badgeView != null) {
                tempGroup.addView(badgeView);
                tempGroup.setVisibility(VISIBLE);
            } else {
                tempGroup.setVisibility(GONE);
            }
        }

        // This is a separate check rather than else-if; content that is neither type skips both
        // blocks.
        if (item.getContent() instanceof EpgProgram) {
            EpgProgram program = (EpgProgram) item.getContent();
            title.setText(program.getTitleLine());
            subtitle.setText(program.getSeasonEpisodeText(getContext()));
            subtitle2.setText(program.getInfoLine());

            body.setText(program.getCreditsLine());

            subtitle.setVisibility(program.getSeasonEpisodeText(getContext()).isEmpty() ? View.GONE : View.VISIBLE);
            subtitle2.setVisibility(program.getInfoLine().isEmpty() ? View.GONE : View.VISIBLE);
            // For programs the type marker follows the program's URL check instead of a serial
            // flag.
            typeView.setVisibility(program.hasKinopoiskUrl() ? VISIBLE : GONE);

            ImageLoader.getInstance().load(poster, AppCompatResources.getDrawable(poster.getContext(), R.drawable.ic_movie_empty), program.getImageUrl());
            FrameLayout tempGroup = ageLimitContainer;
            View badgeView = program.buildView(tempGroup.getContext(), tempGroup, ((int) title.getTextSize()));
            tempGroup.removeAllViews();
            if (badgeView != null) {
                tempGroup.addView(badgeView);
                tempGroup.setVisibility(VISIBLE);
            } else {
                tempGroup.setVisibility(GONE);
            }
        }

        // The body gets the lines the subtitles leave free: both subtitles visible gives 5, only
        // subtitle gives 7, only subtitle2 gives 7, and neither gives 8. These visibilities come
        // from whichever branch ran, or from the previous bind if neither did.
        if (subtitle.getVisibility() == VISIBLE)
            body.setMaxLines(subtitle2.getVisibility() == VISIBLE ? 5 : 7);
        else
            body.setMaxLines(subtitle2.getVisibility() == VISIBLE ? 7 : 8);
    }
}

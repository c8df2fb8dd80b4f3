/*
 * Fills a short-description card for either an EpgProgram or a MovieCard: title, info line, body
 * text, a poster loaded through ImageLoader, and an optional age-limit view that the item builds
 * itself. onBindViewHolder records the item and holder in presenter fields, sets transition names
 * and the focus backgrounds of the two buttons, then calls bindItem, which writes into the stored
 * holder. Because the presenter keeps only the last holder and item, bindItem and getDetailsItem
 * act on whichever bind ran most recently. The compact flag decides both whether the action
 * background shows and how many body lines fit.
 */
package team.anterra.player.leanback;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Presenter that shows the short description of an EPG program or a movie card.
 */
public class DescriptionPresenter extends Presenter {
    /**
     * Compact mode shows the action background and allows fewer body lines; it is set only by the
     * constructor.
     */
    boolean compact = false;
    /**
     * Last item bound; getDetailsItem reads it.
     */
    Object item;
    /**
     * Last holder bound. bindItem writes into it, so bindItem must not be called before the first
     * onBindViewHolder.
     */
    private DescriptionViewHolder viewHolder;

    public DescriptionPresenter(boolean compact) {
        this.compact = compact;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, Object item) {
        this.item = item;
        this.viewHolder = (DescriptionViewHolder) holder;

        // Transition names let a shared-element transition match the poster, title, body and
        // subtitle with views of the same names; they are set only where the platform supports
        // them.
        if (UrlUtils.isLollipopOrLater()) {
            viewHolder.posterView.setTransitionName("share_logo");
            viewHolder.titleView.setTransitionName("share_title");
            viewHolder.bodyView.setTransitionName("share_desc");
            viewHolder.subtitleView.setTransitionName("share_subtitle");
        }

        viewHolder.actionBackground.setVisibility(compact ? View.VISIBLE : View.GONE);

        final Context context = viewHolder.bodyView.getContext();
        final int colorSelected = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        final int colorTransparent = ContextCompat.getColor(context, android.R.color.transparent);

        // Both buttons get the same focus treatment: a rounded rectangle in the selected color
        // with the leanback action-button corner radius while focused, and a transparent
        // background otherwise.
        viewHolder.moreButton.setFocusable(true);
        viewHolder.moreButton.setOnFocusChangeListener((view, b) -> {
            if (b) {
                view.setBackground(ViewBuilders.roundedRectDrawable(colorSelected, context.getResources().getDimensionPixelOffset(android.support.v17.leanback.R.dimen.lb_action_button_corner_radius)));
            } else {
                view.setBackgroundColor(colorTransparent);
            }
        });

        viewHolder.moreActionsButton.setFocusable(true);
        viewHolder.moreActionsButton.setOnFocusChangeListener((view, b) -> {
            if (b) {
                view.setBackground(ViewBuilders.roundedRectDrawable(colorSelected, context.getResources().getDimensionPixelOffset(android.support.v17.leanback.R.dimen.lb_action_button_corner_radius)));
            } else {
                view.setBackgroundColor(colorTransparent);
            }
        });

        bindItem(item);
    }

    @Override
    public final DescriptionViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.short_description_presenter, parent, false);
        return new DescriptionViewHolder(view);
    }

    /**
     * Returns null when the last bound item is a MovieCard or any other type, and when nothing has
     * been bound yet.
     */
    public EpgProgram getDetailsItem() {
        return item instanceof EpgProgram ? (EpgProgram) item : null;
    }

    /**
     * Can be called again with a new object to refresh the current holder in place; an object of
     * neither type only gets the fonts reapplied to whatever text is already shown.
     */
    public void bindItem(Object object) {
        if (object instanceof EpgProgram) {
            EpgProgram metadata = (EpgProgram) object;
            if (metadata != null) {
                viewHolder.titleView.setText(metadata.getTitleLine());
                viewHolder.subtitleView.setText(metadata.getInfoLine());
                viewHolder.bodyView.setText(metadata.getCreditsLine());
                // isEmpty() is called on the info line, so getInfoLine must not return null; an
                // empty line hides the subtitle, which in turn changes the body limit below.
                viewHolder.subtitleView.setVisibility(metadata.getInfoLine().isEmpty() ? View.GONE : View.VISIBLE);

                // The body line limit depends on mode and on whether the subtitle shows: compact
                // gives 6 with a subtitle and 8 without, full gives 9 and 10.
                if (compact) {
                    viewHolder.bodyView.setMaxLines(viewHolder.subtitleView.getVisibility() == View.VISIBLE ? 6 : 8);
                } else {
                    viewHolder.bodyView.setMaxLines(viewHolder.subtitleView.getVisibility() == View.VISIBLE ? 9 : 10);
                }

                new FocusHighlighter(viewHolder.titleView).highlight();
                new FocusHighlighter(viewHolder.subtitleView).highlight();

                // ic_movie_empty is passed as the placeholder, and the program's original name is
                // what is handed to the loader as the image source.
                ImageLoader.getInstance().load(viewHolder.posterView,
                        AppCompatResources.getDrawable(viewHolder.posterView.getContext(), R.drawable.ic_movie_empty),
                        metadata.getOriginalName());

                FrameLayout ageLimitContainer = viewHolder.getAgeLimitContainer();
                // The title's text size is passed in whole pixels, truncated from a float, so the
                // age-limit view can size itself against it.
                View view = metadata.buildView(ageLimitContainer.getContext(), ageLimitContainer, (int) viewHolder.titleView.getTextSize());

                // Old children are removed first so repeated binds never stack age-limit views; a
                // null result hides the container instead of leaving it visible and empty.
                ageLimitContainer.removeAllViews();
                if (view != null) {
                    ageLimitContainer.addView(view);
                    ageLimitContainer.setVisibility(View.VISIBLE);
                } else {
                    ageLimitContainer.setVisibility(View.GONE);
                }
            }
        } else if (object instanceof MovieCard) {
            MovieCard card = (MovieCard) object;
            viewHolder.titleView.setText(card.getTitleLine());
            viewHolder.subtitleView.setText(card.getFullInfo());
            viewHolder.bodyView.setText(card.getContentLine());
            // Same rule as the program branch: an empty full-info string hides the subtitle and
            // lowers the body limit accordingly.
            viewHolder.subtitleView.setVisibility(card.getFullInfo().isEmpty() ? View.GONE : View.VISIBLE);

            if (compact) {
                viewHolder.bodyView.setMaxLines(viewHolder.subtitleView.getVisibility() == View.VISIBLE ? 6 : 8);
            } else {
                viewHolder.bodyView.setMaxLines(viewHolder.subtitleView.getVisibility() == View.VISIBLE ? 9 : 10);
            }

            new FocusHighlighter(viewHolder.titleView).highlight();
            new FocusHighlighter(viewHolder.subtitleView).highlight();

            // The card's poster URL is loaded with the same placeholder as for programs.
            ImageLoader.getInstance().load(viewHolder.posterView,
                    AppCompatResources.getDrawable(viewHolder.posterView.getContext(), R.drawable.ic_movie_empty),
                    card.getPosterUrl());

            FrameLayout ageLimitContainer = viewHolder.getAgeLimitContainer();
            View view = card.buildView(ageLimitContainer.getContext(), ageLimitContainer, (int) viewHolder.titleView.getTextSize());

            ageLimitContainer.removeAllViews();
            if (view != null) {
                ageLimitContainer.addView(view);
                ageLimitContainer.setVisibility(View.VISIBLE);
            } else {
                ageLimitContainer.setVisibility(View.GONE);
            }
        }

        // Fonts are reapplied on every call, whichever branch ran.
        FontHelper.applyRegularCaps(viewHolder.titleView);
        FontHelper.applyLightCaps(viewHolder.subtitleView);
        FontHelper.applyLightFont(viewHolder.bodyView);
    }

    /**
     * Left empty, so nothing the bind set is cleared; a recycled holder keeps its text, poster and
     * listeners until the next bind overwrites them.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    /**
     * Holds the views of short_description_presenter, looked up once per inflation.
     */
    public static class DescriptionViewHolder extends ViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final TextView bodyView;
        private final ImageView posterView;
        private final FrameLayout ageLimitContainer;
        private final View actionBackground;
        private final Button moreButton;
        private final Button moreActionsButton;

        public DescriptionViewHolder(View view) {
            super(view);

            actionBackground = view.findViewById(R.id.action_bg);
            moreButton = view.findViewById(R.id.more);
            moreActionsButton = view.findViewById(R.id.moreActions);
            posterView = view.findViewById(R.id.details_overview_poster);
            titleView = view.findViewById(androidx.work.R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            bodyView = view.findViewById(R.id.body);
            ageLimitContainer = view.findViewById(R.id.agelimit_container);
        }

        public FrameLayout getAgeLimitContainer() {
            return ageLimitContainer;
        }
    }
}

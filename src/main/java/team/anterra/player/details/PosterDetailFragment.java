/*
 * Shows the details of a movie card on a guided-step screen, with a column of guided actions and a
 * content column holding a poster, title, subtitles, labels, a scrollable description and an
 * optional horizontal row of media items. Subclasses call initViews to inflate and wire the base
 * layout, then fill it through the protected setters. They route D-pad keys to handleDpadUp,
 * handleDpadDown, handleDpadLeft and handleDpadRight, which move focus between the actions, the
 * description scroller and the nested rows fragment. Those handlers and the scroller's focus
 * listener read and update the shared flags rowsFocused, actionsFocused and descriptionOverflow.
 * Entering and leaving are animated by sliding both columns and fading the root view; introPending
 * is raised while an animation runs and cleared 50 ms after it ends.
 */
package team.anterra.player.details;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.drawing.Badge;
import team.anterra.player.drawing.BrowseRow;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.drawing.ImageShadows;
import team.anterra.player.movie.card.CardItem;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.TitledRowPresenter;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * The view fields below, other than contentRoot and actionRoot, are assigned only in initViews, so
 * the setters that use them must run after it. contentRoot and actionRoot are assigned in
 * onCreateView, which the animations depend on.
 */
public class PosterDetailFragment extends BaseGuidedFragment {

    /**
     * When non-null at onCreateView, adds 500 ms to the enter duration. initViews loads an icon
     * for each of its items that has one, keyed by the item's list index.
     */
    protected MovieCard movie;
    /**
     * Starts true so that the first onCreateView plays the enter animation. Each animation raises
     * it again, and onResume and clearIntroRunnable lower it.
     */
    boolean introPending = true;
    private View contentRoot;
    private View actionRoot;
    private View scrollUpButton;
    private View scrollDownButton;
    private View emptySpace;
    private View tagsHeight;
    protected View baseView;
    /**
     * rowsFocused means D-pad focus is inside the nested rows and actionsFocused means it is in
     * the actions column. canLeaveFocus is read only by the last fallback of handleDpadLeft.
     */
    private boolean rowsFocused = false;
    private boolean canLeaveFocus = true;
    private boolean actionsFocused = false;
    protected DetailsListener transitionListener = null;
    private FocusHighlighter titleFader;
    private FocusHighlighter subtitleFader;
    /**
     * enterDuration and exitDuration are read from integer resources in onCreateView and may be
     * extended there.
     */
    private int enterDuration;
    private int exitDuration;
    /**
     * actionWidth is the action item text width plus its start and end padding. contentShift is
     * the screen width minus that, e.g. 400 + 24 + 24 = 448 and 1920 - 448 = 1472 px.
     */
    private int actionWidth;
    private int contentShift;
    /**
     * Default line cap for the collapsed description, used until updateDescriptionLines recomputes
     * it from a resource.
     */
    private int descriptionMaxLines = 8;
    /**
     * True when the description does not fit its collapsed cap. It is recomputed only by
     * updateScrollHint while the scroller is visible, and it decides whether focusing the scroller
     * expands the text.
     */
    private boolean descriptionOverflow;
    /**
     * Stays null until showRows receives more than one item. Every path that sets rowsFocused to
     * true checks it first.
     */
    private PosterRowsFragment rowsFragment = null;
    private TextView liveLabel;
    private TextView newLabel;
    private AppCompatImageView periodIcon;
    private TextView serialLabel;
    protected FrameLayout ageLimitContainer;
    private AppCompatImageView moreIcon;
    private ScrollView contentScroller;
    private ImageView guidanceIcon;
    private TextView infoText;
    private TextView titleText;
    private TextView subtitleText;
    private TextView subtitle2Text;
    private TextView descriptionText;
    private RelativeLayout tagsContainer;
    private LinearLayout ratings;


    /**
     * Posted by scheduleIntroReset to lower introPending after the short delay.
     */
    Runnable clearIntroRunnable = new Runnable() {
        @Override
        public void run() {
            introPending = false;
        }
    };

    /**
     * Plays together, over exitDuration: the actions column slides right by its own width, the
     * content column slides left by contentShift, and the whole root view fades to transparent.
     * When finish is true the hosting activity is finished after the animation. Both the end and
     * cancel paths schedule the intro reset.
     */
    public void animateExit(boolean finish) {

        final ViewGroup root = (ViewGroup) actionRoot.getRootView();
        ObjectAnimator actionSlideOut = ObjectAnimator
                .ofFloat(actionRoot, View.TRANSLATION_X, 0, actionWidth);
        ObjectAnimator descriptionSlideInRight = ObjectAnimator
                .ofFloat(contentRoot, View.TRANSLATION_X, 0, -contentShift);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(root, "alpha", 1.0f, 0.0f);

        AnimatorSet exitAnimator = new AnimatorSet();
        exitAnimator.playTogether(actionSlideOut, descriptionSlideInRight, alpha);
        exitAnimator.setDuration(exitDuration);

        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Raised at start so isIntroPending reports the screen as busy for the whole
                // animation.
                introPending = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end and cancel handlers both finish the activity, so a cancelled exit still
                // closes the screen.
                if (finish) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                scheduleIntroReset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (finish) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                scheduleIntroReset();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                introPending = true;

            }
        });
        exitAnimator.start();
    }

    /**
     * Hides with GONE rather than INVISIBLE, so the label takes no space in the layout.
     */
    protected void setLiveVisible(boolean visible) {
        if (visible) {
            liveLabel.setVisibility(View.VISIBLE);
        } else {
            liveLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any previous ratings view with this one and reveals the container that initViews
     * hid.
     */
    protected void setRatingsView(@NonNull View ratingsView) {
        ratings.removeAllViews();
        ratings.addView(ratingsView);
        ratings.setVisibility(View.VISIBLE);
    }

    protected void setPeriodVisible(boolean visible) {
        if (visible) {
            periodIcon.setVisibility(View.VISIBLE);
        } else {
            periodIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The reverse of animateExit: the actions slide in from actionWidth to 0, the content from
     * -contentShift to 0, and the root fades in, all decelerating over enterDuration. Only a
     * normal end notifies transitionListener with true; a cancel just schedules the intro reset.
     */
    public void animateEnter() {
        final ViewGroup root = (ViewGroup) actionRoot.getRootView();
        // Colour 0 is fully transparent, so whatever is behind the root shows through while it
        // fades in.
        root.setBackgroundColor(0);
        ObjectAnimator actionSlideIn = ObjectAnimator
                .ofFloat(actionRoot, View.TRANSLATION_X, actionWidth, 0);
        ObjectAnimator descriptionSlideOutLeft = ObjectAnimator
                .ofFloat(contentRoot, View.TRANSLATION_X, -contentShift, 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(root, "alpha", 0.0f, 1.0f);

        AnimatorSet enterAnimator = new AnimatorSet();
        enterAnimator.playTogether(actionSlideIn, descriptionSlideOutLeft, alpha);
        enterAnimator.setDuration(enterDuration);
        enterAnimator.setInterpolator(new DecelerateInterpolator());
        enterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                introPending = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scheduleIntroReset();
                if (transitionListener != null) {
                    transitionListener.onTransitionFinished(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                scheduleIntroReset();

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                introPending = true;
            }
        });
        enterAnimator.start();
    }

    /**
     * Left empty, so no fragment transitions are provided here. The motion comes from animateEnter
     * and animateExit.
     */
    @Override
    protected void onProvideFragmentTransitions() {
    }

    protected TextView getTitleView() {
        return titleText;
    }

    /**
     * Shows the scroll_line marker when the laid-out description has more lines than the collapsed
     * cap, e.g. 10 lines against a cap of 6. Before the first layout pass getLayout is null and
     * nothing changes.
     */
    protected void updateScrollLine() {
        Layout description = descriptionText.getLayout();
        View line = baseView.findViewById(R.id.scroll_line);
        if (description != null && line != null) {
            if (description.getLineCount() > descriptionMaxLines) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Inflates the base layout and hides every optional view until a setter reveals it. It resets
     * the focus flags to the actions column, wires the scroll buttons and the scroller's focus
     * listener, and starts icon loads for the movie's actions.
     */
    protected void initViews() {
        final Context context = this.getContext();
        // Inflated with no parent, so nothing in this method attaches baseView to the screen.
        baseView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_poster_base, null);
        setHintVisible(false);
        actionsFocused = true;
        rowsFocused = false;
        descriptionOverflow = false;
        scrollUpButton = baseView.findViewById(R.id.scroll_up);
        scrollUpButton.setVisibility(View.GONE);
        scrollDownButton = baseView.findViewById(R.id.scroll_down);
        scrollDownButton.setVisibility(View.GONE);
        guidanceIcon = baseView.findViewById(R.id.guidance_icon);
        // setTransitionName exists only from API 21, so the shared-element name "share" is set
        // only on those versions.
        if (UrlUtils.isLollipopOrLater()) {
            guidanceIcon.setTransitionName("share");
        }
        infoText = baseView.findViewById(R.id.guidance_info);
        infoText.setVisibility(View.GONE);
        subtitleText = baseView.findViewById(R.id.guidance_subtitle);
        subtitleText.setVisibility(View.GONE);
        subtitle2Text = baseView.findViewById(R.id.guidance_subtitle2);
        subtitle2Text.setVisibility(View.GONE);
        emptySpace = baseView.findViewById(R.id.empty_space_tag);
        emptySpace.setVisibility(View.GONE);
        titleText = baseView.findViewById(R.id.guidance_title);
        titleText.setVisibility(View.GONE);
        moreIcon = baseView.findViewById(R.id.more);
        moreIcon.setVisibility(View.GONE);
        descriptionText = baseView.findViewById(R.id.guidance_description);
        descriptionText.setVisibility(View.GONE);
        liveLabel = baseView.findViewById(R.id.type_live);
        newLabel = baseView.findViewById(R.id.type_new);
        serialLabel = baseView.findViewById(R.id.type_serial);
        periodIcon = baseView.findViewById(R.id.type_period);
        ageLimitContainer = baseView.findViewById(R.id.agelimit_container);
        ageLimitContainer.setVisibility(View.GONE);
        ratings = baseView.findViewById(R.id.ratings);
        ratings.setVisibility(View.GONE);
        contentScroller = baseView.findViewById(R.id.content_scroller);
        contentScroller.setSmoothScrollingEnabled(true);
        contentScroller.setVisibility(View.GONE);
        // These wrappers are kept so that setTitle and setSubtitleText can call highlight on them.
        titleFader = new FocusHighlighter(titleText);
        subtitleFader = new FocusHighlighter(subtitleText);
        new FocusHighlighter(subtitle2Text);
        tagsContainer = baseView.findViewById(R.id.tags_container_card);
        tagsHeight = baseView.findViewById(R.id.tags_container_height);
        FontHelper.applyRegularCaps(titleText);
        FontHelper.applyLightCaps(subtitleText);
        FontHelper.applyLightFonts(subtitle2Text);
        FontHelper.applyLightFonts(infoText);
        FontHelper.applyLightFont(descriptionText);
        scrollUpButton.setClickable(true);
        scrollDownButton.setClickable(true);
        // Scrolls up by two description lines if the scroller can move upward, otherwise by one.
        // The sign of the argument to canScrollVertically picks the direction. With a 30 px line
        // height the first branch scrolls by -60 px.
        scrollUpButton.setOnClickListener(v -> {
            if(contentScroller.canScrollVertically(-2 * descriptionText.getLineHeight())){
                contentScroller.smoothScrollBy(0, -2 * descriptionText.getLineHeight());
            } else if(contentScroller.canScrollVertically(-1 * descriptionText.getLineHeight())){
                contentScroller.smoothScrollBy(0, -1 * descriptionText.getLineHeight());
            }
        });
        // Mirror of the up button. With a 30 px line height it scrolls down 60 px, or 30 px in the
        // second branch.
        scrollDownButton.setOnClickListener(v -> {
            if(contentScroller.canScrollVertically(2 * descriptionText.getLineHeight())){
                contentScroller.smoothScrollBy(0, 2 * descriptionText.getLineHeight());
            } else if(contentScroller.canScrollVertically(descriptionText.getLineHeight())){
                contentScroller.smoothScrollBy(0, descriptionText.getLineHeight());
            }
        });
        descriptionText.setVerticalScrollBarEnabled(false);
        setHintText(CapsUtils.getUpperCaseString(getContext(), R.string.back));
        // When the scroller gains focus and the description overflows, the line cap is lifted and
        // the scroll buttons appear so the full text can be scrolled. Losing focus restores the
        // cap, the ellipsis and the scroll_line marker. The hint is hidden on blur only when focus
        // did not move into the rows, because the rows handlers set their own hint.
        contentScroller.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {//Scroll focused
                if (descriptionOverflow) {
                    scrollUpButton.setVisibility(View.VISIBLE);
                    scrollDownButton.setVisibility(View.VISIBLE);
                    // Lifting the cap lets the text grow taller than the fixed-height scroller so
                    // there is something to scroll.
                    descriptionText.setMaxLines(Integer.MAX_VALUE);
                    contentScroller.setVerticalScrollBarEnabled(true);
                    baseView.findViewById(R.id.scroll_line).setVisibility(View.GONE);
                    rowsFocused = false;
                }
                setHintText(CapsUtils.getUpperCaseString(context, R.string.back));
                setHintVisible(true);
            } else {//clear scroll focus
                if (descriptionOverflow) {
                    scrollUpButton.setVisibility(View.GONE);
                    scrollDownButton.setVisibility(View.GONE);
                    // Restores the cap last computed by updateDescriptionLines, or the default of
                    // 8.
                    descriptionText.setMaxLines(descriptionMaxLines);
                    contentScroller.setVerticalScrollBarEnabled(false);
                    descriptionText.setEllipsize(TextUtils.TruncateAt.END);
                    updateScrollLine();
                }
                if (!rowsFocused) {
                    updateScrollHint();
                    setHintVisible(false);
                }
            }

            // Focused parts use base_highlight and unfocused parts use white_soft. The description
            // is recoloured only when it overflows, since only then does it take focus-driven
            // behaviour.
            titleText.setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
            moreIcon.setColorFilter(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
            subtitleText.setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
            subtitle2Text.setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
            if (descriptionOverflow) {
                descriptionText.setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
                descriptionText.invalidate();
                scrollUpButton.invalidate();
                scrollDownButton.invalidate();
            }
        });

        // The list index i is passed as the action id, so each item's position must match the id
        // of its guided action for findActionById to find it.
        if (movie != null && movie.items != null) {
            for (int i = 0; i < movie.items.size(); i++) {
                CardItem item = movie.items.get(i);
                if (item.hasIcon()) {
                    if (!TextUtils.isEmpty(item.iconUrl)) {
                        loadActionIcon(i, item.iconUrl);
                    }
                }
            }
        }
    }

    /**
     * Sets the hint to "to left" when a rows fragment sits in a visible tags container. It then
     * recomputes descriptionOverflow from the description's layout and, on overflow, shows the
     * scroll_line marker with the same hint.
     */
    protected void updateScrollHint() {
        boolean ellipsisOverflow = false;
        Layout descriptionLayout = descriptionText.getLayout();
        if (rowsFragment != null && tagsContainer != null && tagsContainer.getVisibility() == View.VISIBLE) {
            setHintText(CapsUtils.getUpperCaseString(getContext(), R.string.toleft));
        }
        if (descriptionLayout != null) {
            int linesCount = descriptionLayout.getLineCount();
            if (linesCount > 0) {
                // The last line carrying an ellipsis means the cap cut the text off.
                ellipsisOverflow = descriptionLayout.getEllipsisCount(linesCount - 1) > 0;
                int linesLimit = descriptionText.getMaxLines();
                if (contentScroller.getVisibility() == View.VISIBLE) {
                    // Overflow is only recomputed while the scroller is visible; otherwise the
                    // earlier value stands. For example, a cap of 6 with a 7-line layout is
                    // overflow, and so is a 6-line layout whose last line is ellipsized.
                    descriptionOverflow = ellipsisOverflow || linesCount > linesLimit;
                }
                if (descriptionOverflow && baseView != null) {
                    View line = baseView.findViewById(R.id.scroll_line);
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    setHintText(CapsUtils.getUpperCaseString(getContext(), R.string.toleft));
                }
            }
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, so the flag is cleared on that thread
     * 50 ms later.
     */
    public void scheduleIntroReset() {
        new Handler().postDelayed(clearIntroRunnable, 50);
    }

    protected boolean isActionsFocused() {
        return actionsFocused;
    }

    protected boolean isRowsFocused() {
        return rowsFocused;
    }

    protected View getMoreIcon() {
        return moreIcon;
    }

    protected ImageView getGuidanceIcon() {
        return guidanceIcon;
    }

    /**
     * The guidance has an empty title, description and breadcrumb and a placeholder drawable.
     */
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance("", "", "", AppCompatResources.getDrawable(getActivity(), R.drawable.ic_empty));
    }

    /**
     * Reads the layout metrics and animation durations. The "id_playing" argument adds an extra
     * resource duration to both enter and exit, and a movie adds 500 ms to enter: for example 300
     * + 200 + 500 = 1000 ms. It then plays the enter animation once and focuses the actions 100 ms
     * later, once the view is in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        contentRoot = rootView.findViewById(R.id.content_fragment);
        actionRoot = rootView.findViewById(R.id.action_fragment_root);
        actionWidth = getResources().getDimensionPixelSize(android.support.v17.leanback.R.dimen.lb_guidedactions_item_text_width_no_icon)
                + getResources().getDimensionPixelSize(android.support.v17.leanback.R.dimen.lb_guidedactions_item_start_padding)
                + getResources().getDimensionPixelSize(android.support.v17.leanback.R.dimen.lb_guidedactions_item_end_padding);
        contentShift = DeviceInfo.getScreenWidth() - actionWidth;
        enterDuration = getResources().getInteger(R.integer.duration_epgchannel_enter);
        exitDuration = getResources().getInteger(R.integer.duration_epgchannel_exit);
        if ((getArguments() != null && getArguments().getBoolean("id_playing"))) {
            int aditionalDur = getResources().getInteger(R.integer.duration_epgchannel_isplaying_additional);
            enterDuration = aditionalDur + getResources().getInteger(R.integer.duration_epgchannel_enter);
            exitDuration = aditionalDur + getResources().getInteger(R.integer.duration_epgchannel_exit);
        }
        if (this.movie != null) {
            enterDuration += 500;
        }
        // Lowered before animateEnter, which raises it again when its animator starts.
        if (introPending) {
            introPending = false;
            animateEnter();
        }
        new Handler().postDelayed(this::focusActionsArea, 100);
        return rootView;
    }

    /**
     * Applies the transparent movie style to the context theme, forcing it over existing
     * attributes. super.onResume runs only while the fragment is added and has a context.
     */
    @Override
    public void onResume() {
        if (isAdded() && getContext() != null && getContext().getTheme() != null) {
            getContext().getTheme().applyStyle(R.style.Theme_Base_Transparent_Movie, true);

        }
        if (isAdded() && getContext() != null) {
            introPending = false;
            super.onResume();
        }
    }

    protected boolean isScrollFocused() {
        if (contentScroller != null) {
            return contentScroller.isFocused();
        }
        return false;
    }

    protected View getScrollView() {
        return contentScroller;
    }

    public boolean isIntroPending() {
        return introPending;
    }

    /**
     * The return value tells the caller whether the key was consumed. Leaving the rows moves focus
     * to the scroller but returns false, so default key handling still runs.
     */
    protected boolean handleDpadDown() {
        if (rowsFocused && contentScroller != null) {
            contentScroller.requestFocus();
            rowsFocused = false;
            return false;
        }
        // While the scroller has focus, it scrolls down two lines if possible, else one. It
        // consumes the key even when nothing is left below, so focus cannot leave the scroller
        // downward.
        if (isViewFocused(contentScroller)) {
            if(contentScroller.canScrollVertically(2 * descriptionText.getLineHeight())) {
                contentScroller.smoothScrollBy(0, 2 * descriptionText.getLineHeight());
                return true;
            } else if(contentScroller.canScrollVertically(descriptionText.getLineHeight())){
                contentScroller.smoothScrollBy(0, descriptionText.getLineHeight());
            }
            return true;
        }

        return false;
    }

    /**
     * An empty title leaves the view hidden. A non-empty one also reveals the content scroller.
     */
    protected void setTitle(@NonNull String titleText) {
        if (!titleText.isEmpty()) {
            this.titleText.setText(titleText);
            this.titleFader.highlight();
            this.titleText.setVisibility(View.VISIBLE);
            contentScroller.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks four cases in order: rows focused, scroller reachable, rows reachable, and a
     * fallback. The fallback returns false if the scroller is focused, otherwise the inverse of
     * canLeaveFocus.
     */
    protected boolean handleDpadLeft() {
        if (rowsFocused) {
            actionsFocused = false;
            // There is a single row, so its view holder's selected position is the selected item
            // inside the row.
            ListRowPresenter.ViewHolder rowViewHolder = (ListRowPresenter.ViewHolder) rowsFragment.getRowViewHolder(rowsFragment.getSelectedPosition());
            int position = rowViewHolder.getSelectedPosition();
            // At the first item the key is not consumed, so focus may move on. Moving from item 1
            // to item 0 switches the hint to "back", e.g. item 3 moves to item 2 and keeps the
            // hint.
            if (position == 0) {
                return false;
            } else {
                if (position == 1) {
                    setHintText(CapsUtils.getUpperCaseString(getContext(), R.string.back));
                }
                rowsFragment.setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(position - 1));
                return true;
            }
        } else if (!isViewFocused(contentScroller) && isVisibleView(contentScroller)
                && (isVisibleView(tagsContainer) && rowsFragment != null || descriptionOverflow)) {
            actionsFocused = false;
            contentScroller.setFocusable(true);
            contentScroller.setFocusableInTouchMode(true);
            contentScroller.requestFocus();
            return true;
        } else if (rowsFragment != null && isVisibleView(tagsContainer) && !isViewFocused(contentScroller)) {
            if (rowsFragment.getView() != null) {
                rowsFragment.getView().requestFocus();
                rowsFragment.setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(0));
            }
            rowsFocused = true;
            setHintText(CapsUtils.getUpperCaseString(getContext(), R.string.back));
            setHintVisible(true);
            return true;
        } else {
            if (isViewFocused(contentScroller)) {
                return false;
            } else {
                return !canLeaveFocus;
            }
        }
    }

    /**
     * From the scroller, focus returns to the actions. From the rows, the last item hands focus to
     * the actions, e.g. position 4 with itemCount 5. The key is still not consumed, so the row
     * handles it as well. In the actions column, an action with a next step is opened as if
     * clicked.
     */
    protected boolean handleDpadRight() {
        if (isViewFocused(contentScroller)) {
            contentScroller.focusSearch(View.FOCUS_RIGHT);
            focusActionsArea();
            return true;
        } else if (rowsFocused) {
            actionsFocused = false;
            ListRowPresenter.ViewHolder rowViewHolder = (ListRowPresenter.ViewHolder) rowsFragment.getRowViewHolder(rowsFragment.getSelectedPosition());
            int position = rowViewHolder.getSelectedPosition();
            if (position == rowsFragment.itemCount - 1) {
                focusActionsArea();
            }
            setHintText(CapsUtils.getUpperCaseString(getContext(), R.string.toleft));
            return false;

        } else if (actionsFocused && getActions().size() > 0) {
            int position = getSelectedActionPosition();
            if (position < getActions().size()) {
                GuidedAction currentAction = getActions().get(position);
                if (currentAction.hasNext()) {
                    onGuidedActionClicked(currentAction);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With the rows focused the key is consumed so focus stays in the row. In the scroller it
     * scrolls up two lines, else one. At the top it moves focus up to the rows when they exist and
     * sets the hint from the selected item.
     */
    protected boolean handleDpadUp() {
        if (rowsFocused) {
            return true;
        } else if (isViewFocused(contentScroller)) {
            if(contentScroller.canScrollVertically(-2 * descriptionText.getLineHeight())){
                contentScroller.smoothScrollBy(0, -2 * descriptionText.getLineHeight());
                return true;
            } else if(contentScroller.canScrollVertically(-1 * descriptionText.getLineHeight())){
                contentScroller.smoothScrollBy(0, -1 * descriptionText.getLineHeight());
                return true;
            } else if (rowsFragment != null && isVisibleView(tagsContainer)) {
                ListRowPresenter.ViewHolder rowViewHolder = (ListRowPresenter.ViewHolder) rowsFragment.getRowViewHolder(rowsFragment.getSelectedPosition());
                if (rowViewHolder != null) {
                    if (rowViewHolder.getSelectedPosition() == 0) {
                        setHintText(CapsUtils.getUpperCaseString(getContext(), R.string.back));
                    } else {
                        setHintText(CapsUtils.getUpperCaseString(getContext(), R.string.toleft));
                    }
                    setHintVisible(true);
                    rowsFocused = true;
                    if (contentScroller != null) {

                        contentScroller.focusSearch(View.FOCUS_UP);
                        // Clearing focus fires the scroller's focus listener, which collapses an
                        // expanded description.
                        contentScroller.clearFocus();
                    }
                    return true;
                }
            }
            // Reached only after the upward scroll checks failed, so at the top the key is
            // consumed unless the rows took focus above.
            return !contentScroller.canScrollVertically(descriptionText.getLineHeight() * -1);
        }

        return false;
    }

    /**
     * Requests focus on the actions root and re-applies the current selection so the selected
     * action takes focus again. It then hides the hint and marks the actions column as focused.
     */
    public void focusActionsArea() {
        actionRoot.requestFocus();

        if (actionsView != null && getGuidedActionsStylist() != null
                && getGuidedActionsStylist().getActionsGridView() != null) {
            setSelectedActionPosition(getSelectedActionPosition());
        }

        setHintVisible(false);
        actionsFocused = true;
        rowsFocused = false;
    }

    /**
     * Starts from the poster_description_lines resource, subtracts one line for each visible
     * subtitle and two for visible tags, then sizes the scroller to exactly that many lines. For
     * example, 8 lines with both subtitles and tags visible gives 4, and a 30 px line height gives
     * a 120 px scroller. It should run after the setters have set those visibilities.
     */
    protected void updateDescriptionLines() {
        descriptionMaxLines = descriptionText.getContext().getResources().getInteger(R.integer.poster_description_lines);
        if (subtitleText.getVisibility() == View.VISIBLE) {
            descriptionMaxLines--;
        }
        if (subtitle2Text.getVisibility() == View.VISIBLE) {
            descriptionMaxLines--;
        }
        if (tagsContainer != null && tagsContainer.getVisibility() == View.VISIBLE) {
            descriptionMaxLines--;
            descriptionMaxLines--;
        }
        descriptionText.setMaxLines(descriptionMaxLines);
        descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        ViewGroup.LayoutParams descriptionVariableLp = contentScroller
                .getLayoutParams();
        descriptionVariableLp.height = descriptionText.getLineHeight() * descriptionMaxLines;
        contentScroller.setLayoutParams(descriptionVariableLp);
    }

    private boolean isViewFocused(View target) {
        if (target == null) {
            return false;
        } else {
            return target.isFocused();
        }
    }

    /**
     * An empty subtitle leaves the view hidden.
     */
    protected void setSubtitleText(@NonNull String subTitleText) {
        if (!subTitleText.isEmpty()) {
            this.subtitleText.setText(subTitleText);
            this.subtitleFader.highlight();
            this.subtitleText.setVisibility(View.VISIBLE);
        }
    }

    protected void setNewVisible(boolean visible) {
        if (visible) {
            newLabel.setVisibility(View.VISIBLE);
        } else {
            newLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Posting updateScrollHint defers it until after the next layout pass, when getLayout can
     * return the new text's layout. An empty text hides only the description and leaves the
     * scroller as it was.
     */
    protected void setDescription(@NonNull String contentText) {
        if (!contentText.isEmpty()) {
            descriptionText.setText(contentText);
            descriptionText.setVisibility(View.VISIBLE);
            contentScroller.setVisibility(View.VISIBLE);
            descriptionText.post(() -> updateScrollHint());
        } else {
            descriptionText.setVisibility(View.GONE);
        }
    }
    /**
     * Always clears the container. A null view leaves it empty with its visibility unchanged.
     */
    protected void setAgeLimitView(View ageLimitView){
        ageLimitContainer.removeAllViews();
        if(ageLimitView != null){
            ageLimitContainer.addView(ageLimitView);
            ageLimitContainer.setVisibility(View.VISIBLE);
        }
    }
    private boolean isVisibleView(View target) {
        if (target == null) {
            return false;
        } else {
            return target.getVisibility() == View.VISIBLE;
        }
    }

    protected void setInfoText(@NonNull String infoValue) {
        if (!infoValue.isEmpty()) {
            infoText.setText(infoValue);
            infoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the shadowed ic_movie_empty placeholder at card_badge_width first, then swaps in the
     * loaded bitmap. A failed load keeps the placeholder. The passed badge has its sizeDivisor set
     * to 6 before use, and nothing happens while the fragment is not added.
     */
    protected void setGuidanceImage(String imageUrl, Badge channelBadge) {
        if(isAdded() && getActivity() != null && guidanceIcon != null) {
            if(channelBadge != null){
                channelBadge.sizeDivisor = 6;
            }
            guidanceIcon.setVisibility(View.VISIBLE);
            int needWidth = getResources().getDimensionPixelOffset(R.dimen.card_badge_width);
            guidanceIcon.setImageBitmap(ImageShadows.applyShadow(getActivity(), ImageShadows.ShadowType.logo_poster_shadow, needWidth,
                    ImageShadows.toBitmap(AppCompatResources.getDrawable(getContext(),R.drawable.ic_movie_empty)), channelBadge));
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().load(imageUrl, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadComplete(String s, View view, Bitmap bitmap) {
                        // The load can complete after the fragment is detached, when getActivity
                        // would be null, so the result is dropped in that case.
                        if(isAdded()) {
                            guidanceIcon.setImageBitmap(ImageShadows.applyShadow(getActivity(), ImageShadows.ShadowType.logo_poster_shadow,
                                    needWidth, bitmap, channelBadge));
                        }
                    }

                    @Override
                    public void onLoadFailed(String s, View view) {

                    }

                    @Override
                    public void onLoadStarted(String s, View view) {

                    }
                });
            }
        }
    }

    /**
     * An empty label hides it. Colour strings go through Color.parseColor, which throws
     * IllegalArgumentException on a format it does not recognise; empty colours keep the current
     * ones.
     */
    protected void setLiveLabel(String live, String labelColor, String textColor) {
        if (!TextUtils.isEmpty(live)) {
            liveLabel.setText(live);
            liveLabel.setVisibility(View.VISIBLE);
        } else {
            liveLabel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(labelColor)) {
            liveLabel.setBackgroundColor(Color.parseColor(labelColor));
        }
        if (!TextUtils.isEmpty(textColor)) {
            liveLabel.setTextColor(Color.parseColor(textColor));
        }
    }

    /**
     * Builds rows only for more than one item; with zero or one item nothing changes and
     * rowsFragment keeps its previous value. Otherwise it empties the tags container and adds a
     * fresh PosterRowsFragment into it, only while this fragment is added and the container has an
     * id.
     */
    protected void showRows(ArrayList<MediaItem> mediaZalInterfaceList) {
        if (mediaZalInterfaceList.size() > 1) {
            if (tagsContainer != null) {
                tagsContainer.removeAllViews();
                rowsFragment = PosterRowsFragment.newInstance(mediaZalInterfaceList);
                if (isAdded() && getFragmentManager() != null && tagsContainer.getId() != 0) {
                    if (rowsFragment != null && !rowsFragment.isAdded())
                        getFragmentManager().beginTransaction().add(tagsContainer.getId(), rowsFragment).commit();
                }
            }
        }
    }
    /**
     * index is used as the guided action id. When the icon arrives, the action gets it and its
     * position is redrawn. Exceptions inside the callback are caught and printed so they do not
     * propagate into the image loader.
     */
    protected void loadActionIcon(long index, String url) {
        ImageLoader.getInstance().load(url, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadComplete(String s, View view, Bitmap bitmap) {
                try {
                    Action action = findActionById(index);
                    if (action != null) {
                        action.setIcon(BitmapUtils.toDrawable(bitmap));
                        notifyActionChanged(findActionPositionById(index));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(String s, View view) {

            }

            @Override
            public void onLoadStarted(String s, View view) {

            }
        });
    }

    /**
     * A rows fragment with a single row of media cards. Its items travel as the Serializable
     * "list" argument, so they are rebuilt from the arguments when it is recreated.
     */
    public static class PosterRowsFragment extends RowsSupportFragment {
        private ArrayList<MediaItem> items = null;
        /**
         * Number of cards in the row; handleDpadRight reads it to detect the last item.
         */
        public int itemCount = 0;

        /**
         * Wraps the list in the fragment's arguments under the key "list", which onCreate reads
         * back.
         */
        public static PosterRowsFragment newInstance(ArrayList<MediaItem> tags) {
            PosterRowsFragment fragment = new PosterRowsFragment();
            Bundle args = new Bundle();
            args.putSerializable("list", tags);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

// Create a row adapter with an Presenter type.
            // The Presenter transforms each item into a View
            final ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(new TitledRowPresenter(false, false, true));
            setAdapter(rowAdapter);
            // Without arguments, or with a null list, the fragment keeps an empty row adapter.
            if (getArguments() != null) {
                items = (ArrayList) getArguments().getSerializable("list");
            }
// Add the items to the row adapter
            if (items != null) {
                ArrayObjectAdapter itemRowadapter=new ArrayObjectAdapter(new CardPresenter(getActivity()));
                for (MediaItem item : items) {
                    itemRowadapter.add(item);
                }
                // Counted from the adapter after every item is added.
                itemCount=itemRowadapter.size();
                rowAdapter.add(new BrowseRow(itemRowadapter));
                setAdapter(rowAdapter);
                setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
                });
                setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
                });
            }
        }
    }
}

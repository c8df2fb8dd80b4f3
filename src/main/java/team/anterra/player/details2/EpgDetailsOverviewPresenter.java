/*
 * Builds and drives a leanback full-width details row for EPG programs, movies, seasons, events
 * and channel cards. createRowViewHolder rebuilds the row's action strip, arrows, bottom overlay
 * and content area. The bind methods fill titles, subtitles, badges and the description while
 * adjusting a shared line budget. A Runnable posted whenever the collapsed budget is applied
 * measures the laid-out text; on overflow it shows the overlay with a More button and notifies the
 * listener. setExpanded fades the actions and arrow, then animates the frame and scroller heights
 * through a ChangeBounds transition, while onLayoutLogo follows row state and handleKey scrolls
 * the description.
 */
package team.anterra.player.details2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v17.leanback.widget.DetailsOverviewLogoPresenter;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.content.res.AppCompatResources;
import android.text.Layout;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.AppConfig;
import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.cards.ChannelCardModel;
import team.anterra.player.cards.EventItem;
import team.anterra.player.cards.SeasonItem;
import team.anterra.player.details.DetailsListener;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * View references and flags live on the presenter rather than on the view holder, so each
 * createRowViewHolder call rebinds them to the newest row, and the bind, expand and key methods
 * act on that row only. createRowViewHolder must run before any of those methods, because they
 * dereference these views.
 */
public class EpgDetailsOverviewPresenter extends FullWidthDetailsOverviewRowPresenter {
    /**
     * True only while the row is in STATE_HALF; set in onStateChanged and read through isBusy.
     */
    private boolean idle = true;
    /**
     * Allows one automatic focus request on the More button when the description first overflows.
     * It is cleared after that request, or when a full-mode layout shows no ellipsis.
     */
    private boolean focusPending = true;
    /**
     * Cleared on the first overflow notification in textLayoutChecker and never set back to true
     * in this class.
     */
    private boolean overflowNotified = true;

    private FragmentActivity activity;
    private ViewGroup actionsBackground;
    private FrameLayout overlayFrame;
    private LinearLayout contentLayout;
    /**
     * Pending logo start offset set by setLogoTranslation. onLayoutLogo animates from it only
     * while transitioning, then resets the Y part to 0 to mark it consumed.
     */
    private int logoTranslateY = 0;
    private int logoTranslateX = 0;
    private LinearLayout upperArrowLayout;
    private View upperFadeView;

    /**
     * expanded means the full description is shown with scrolling. extended is a separate flag set
     * from outside: it adds 8 lines in computeMaxLines and makes the collapsed frame use
     * expandedHeight.
     */
    private boolean expanded, extended;
    /**
     * While true, onLayoutLogo moves the logo by translation instead of margin, bind-time redraws
     * fall through to the computed line budget, and the More button is not auto-focused.
     */
    private boolean transitioning = false;
    /**
     * createRowViewHolder builds a different view tree from this flag, so it must be set before
     * that call. In compact mode the actions grid and arrows are placed in the overlay frame
     * instead of the action strip.
     */
    private boolean compactMode = false;

    /**
     * Frame whose height applyExpansionState and setDetailsHeight switch between shortHeight and
     * expandedHeight; it also hosts the overlay frame at index 0 and the content layout.
     */
    ViewGroup detailsFrame;
    private ImageView arrowView;
    private ImageView arrowLeft;
    private TextView arrowText;

    private TextView titleText;
    private TextView bottomTextline;
    private View bottomTextlineView;
    private TextView subtitleText;
    private TextView subtitle2Text;
    private FrameLayout ageLimitContainer;
    private Button moreButton;
    private TextView descriptionText;
    private TextView liveTypeText;
    private TextView newTypeText;
    private View periodTypeView;
    private TextView serialTypeText;

    /**
     * Collapsed height comes from a dimension resource; expanded height is the value of
     * DeviceInfo.getScreenHeight().
     */
    private int shortHeight, expandedHeight;
    /**
     * Base maxLines for the description. Each bind method reloads it from the integer resource and
     * adds one for every subtitle row it hides.
     */
    private int descriptionLines;
    /**
     * One for the title plus one per visible subtitle, so 1 to 3. textLayoutChecker treats more
     * than 6 minus this many lines as overflowing.
     */
    private int visibleLineCount;
    private int backgroundColor;
    private int titleBackgroundColor;
    private int paddingLeft;
    private int logoVerticalCorrection;
    /**
     * Starts true in readResources and is recomputed each time textLayoutChecker finds a text
     * layout.
     */
    private boolean descriptionOverflowing;

    private HorizontalGridView actionsGrid;
    private View activityViewsUnused;
    private DetailsListener listener;

    private ScrollView contentScroller;
    private View scrollUpView, scrollDownView;

    /**
     * Only resolves resources and resets flags here; the views are created later, when leanback
     * asks the presenter for a row view holder.
     */
    public EpgDetailsOverviewPresenter(final FragmentActivity activity, Presenter logoPresenter,
            DetailsOverviewLogoPresenter logoDetailsOverviewPresenter) {
        super(logoPresenter, logoDetailsOverviewPresenter);
        readResources(activity);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // The super call creates the standard full-width details view tree, and the ids looked up
        // below come from it.
        RowPresenter.ViewHolder rowViewHolder = super.createRowViewHolder(parent);
        Context context = parent.getContext();
        actionsBackground = rowViewHolder.view.findViewById(R.id.details_overview_actions_background);
        actionsGrid = rowViewHolder.view.findViewById(R.id.details_overview_actions);
        // Clears the actions background so that it holds only the RelativeLayout built here. That
        // layout carries either the actions grid or, in compact mode, a blank spacer.
        actionsBackground.removeAllViews();
        RelativeLayout actionsLayout = new RelativeLayout(context);
        if (!compactMode) {
            actionsBackground.setBackgroundColor(titleBackgroundColor);
            actionsLayout.addView(actionsGrid);
        } else {
            actionsBackground
                    .setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            // The spacer is as tall as the actions height plus the compact top padding, so it
            // fills the strip while the real grid is placed in the overlay frame further down.
            LinearLayout view = new LinearLayout(context);
            view.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelOffset(R.dimen.lb_details_v2_actions_height)
                            + context.getResources().getDimensionPixelOffset(R.dimen.lb_details_actions_padding_modetop)));
            actionsLayout.addView(view);
        }
        actionsBackground.addView(actionsLayout);
        View leftArrow = ViewBuilders.backArrowView(context);

        RelativeLayout.LayoutParams arrowLayoutParams = ViewBuilders.leftArrowParams(context);
        leftArrow.setLayoutParams(arrowLayoutParams);
        // In compact mode the left arrow and the arrow layout are not added to the strip. They go
        // into overlayFrame below instead, so each view gets only one parent.
        if (!compactMode) {
            actionsLayout.addView(leftArrow);
        }
        arrowLeft = leftArrow.findViewById(R.id.arrow_left);
        LinearLayout arrowLayout = createArrowLayout();
        if (!compactMode) {
            actionsLayout.addView(arrowLayout);
        }
        View rightArrow = ViewBuilders.textArrowView(context);
        arrowLayout.addView(rightArrow);
        arrowView = rightArrow.findViewById(R.id.arrow);
        arrowText = rightArrow.findViewById(R.id.arrow_text);
        // Places the actions grid to the left of the right arrow so the two do not overlap in the
        // strip.
        if (!compactMode) {
            ((RelativeLayout.LayoutParams) actionsGrid.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, arrowView.getId());
        }
        detailsFrame = rowViewHolder.view.findViewById(R.id.details_frame);
        detailsFrame.setBackgroundColor(backgroundColor);
        bottomTextlineView = rowViewHolder.view.findViewById(R.id.bottom_textline_view);

        bottomTextline = rowViewHolder.view.findViewById(R.id.bottom_textline);
        // The overlay is inflated with a null parent, so its layout params are set explicitly:
        // full width, wrapped height, anchored to the bottom of detailsFrame.
        overlayFrame = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.guidance_base_background, null, false);
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overlayParams.gravity = Gravity.BOTTOM;
        overlayFrame.setLayoutParams(overlayParams);
        if (compactMode) {
            leftArrow.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big), 0, 0);
            arrowLayout.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big), 0, 0);
            arrowLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            arrowLayout.setGravity(Gravity.END);
            overlayFrame.addView(actionsGrid);
            overlayFrame.addView(arrowLayout);
            overlayFrame.addView(leftArrow);
        } else {
            // Runs while the freshly inflated overlay still has its initial visibility, because
            // addTopArrows returns early once the overlay is GONE or INVISIBLE. The overlay is
            // hidden right after this and shown later by textLayoutChecker when the description
            // overflows.
            addTopArrows();
            overlayFrame.setVisibility(View.GONE);
        }
        // Index 0 puts the overlay beneath the other children of detailsFrame in drawing order.
        detailsFrame.addView(overlayFrame, 0);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Compact mode adds the actions top padding to the rating padding. The content top padding
        // below is actions height + paddingLeft + this value, which places the content under the
        // action strip.
        int topPadding = compactMode ?
                context.getResources().getDimensionPixelOffset(R.dimen.lb_details_actions_padding_modetop)
                        + activity.getResources().getDimensionPixelSize(R.dimen.base_rating_padding_top_big)
                : activity.getResources().getDimensionPixelSize(R.dimen.base_rating_padding_top_big);
        contentLayout.setPadding(paddingLeft,
                activity.getResources().getDimensionPixelOffset(R.dimen.lb_details_v2_actions_height) + paddingLeft
                        + topPadding,
                0, 0);
        detailsFrame.addView(contentLayout);
        // Turning clipping off on the root lets children draw outside their parents' bounds, which
        // matters for the logo that onLayoutLogo moves by translation.
        ViewGroup root = (ViewGroup) detailsFrame.getRootView();
        root.setClipChildren(false);
        root.setClipToPadding(false);
        // These views are found through the whole root view, so the first view with each id
        // anywhere in that hierarchy is the one used.
        serialTypeText = root.findViewById(R.id.type_serial);
        liveTypeText = root.findViewById(R.id.type_live);
        newTypeText = root.findViewById(R.id.type_new);
        periodTypeView = root.findViewById(R.id.type_period);
        ageLimitContainer = root.findViewById(R.id.agelimit_container);
        titleText = root.findViewById(androidx.work.R.id.title);
        moreButton = root.findViewById(R.id.more);
        activityViewsUnused = root.findViewById(R.id.container_more);

        subtitleText = root.findViewById(R.id.subtitle);
        subtitle2Text = root.findViewById(R.id.subtitle2);
        descriptionText = root.findViewById(R.id.description);
        descriptionText.setVerticalScrollBarEnabled(false);
        contentScroller = root.findViewById(R.id.content_scroller);
        scrollUpView = root.findViewById(R.id.scroll_up);
        scrollDownView = root.findViewById(R.id.scroll_down);

        root.findViewById(R.id.arrow_up_bg).setBackground(ViewBuilders.ovalDrawable(titleBackgroundColor));
        root.findViewById(R.id.arrow_down_bg).setBackground(ViewBuilders.ovalDrawable(titleBackgroundColor));

        // On focus, the button recomputes the collapsed line budget through
        // updateDescriptionLines(false) and draws a rounded background in the selected colour. On
        // focus loss the background is cleared. requestLayout re-measures the button after the
        // background change.
        moreButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                updateDescriptionLines(false);
                int focusBgColor = ThemeHelper
                        .resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
                moreButton.setBackground(ViewBuilders
                        .roundedRectDrawable(focusBgColor, context.getResources()
                                .getDimensionPixelOffset(android.support.v17.leanback.R.dimen.lb_action_button_corner_radius)));
            } else {
                moreButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }
            moreButton.requestLayout();
        });

        // The More button and its container start GONE and are shown only by textLayoutChecker
        // when the last description line is ellipsized.
        moreButton.setVisibility(View.GONE);
        activityViewsUnused.setVisibility(View.GONE);
        // The scroller itself never takes focus; scrolling goes through handleKey and the arrow
        // click handlers below.
        contentScroller.setVerticalScrollBarEnabled(false);
        contentScroller.setFocusable(false);
        scrollUpView.setClickable(true);
        scrollDownView.setClickable(true);
        // The scroll arrows move the description scroller by three description line heights, with
        // negative offsets scrolling up.
        scrollUpView.setOnClickListener(v -> {
            if (contentScroller.canScrollVertically(-descriptionText.getLineHeight() * 3)) {
                contentScroller.smoothScrollBy(0, -descriptionText.getLineHeight() * 3);
            } else if (contentScroller.canScrollVertically(-descriptionText.getLineHeight())) {
                contentScroller.smoothScrollBy(0, -descriptionText.getLineHeight());
            }
        });
        scrollDownView.setOnClickListener(v -> {
            if (contentScroller.canScrollVertically(descriptionText.getLineHeight() * 3)) {
                contentScroller.smoothScrollBy(0, descriptionText.getLineHeight() * 3);
            } else if (contentScroller.canScrollVertically(descriptionText.getLineHeight())) {
                contentScroller.smoothScrollBy(0, descriptionText.getLineHeight());
            }
        });
        FontHelper.applyRegularCaps(titleText);
        FontHelper.applyLightCaps(bottomTextline);
        FontHelper.applyLightCaps(subtitleText);
        FontHelper.applyLightFonts(subtitle2Text);
        FontHelper.applyLightFont(descriptionText);
        FontHelper.applyDefaultFont(moreButton);
        // Each click flips expanded and runs the whole fade-then-resize sequence in
        // animateExpansion.
        moreButton.setOnClickListener(v -> setExpanded(!expanded));
        // extended is false when a row is created, so passing true here selects shortHeight. The
        // parameter only chooses the height; nothing is animated.
        setDetailsHeight(!extended);
        updateMoreIcon();
        return rowViewHolder;
    }

    /**
     * Leanback calls this to position the logo. This version animates the top margin toward a
     * target that depends on the row state and, during a transition, moves the logo with
     * translation instead.
     */
    @Override
    protected void onLayoutLogo(ViewHolder viewHolder, int oldState, boolean logoChanged) {
        View logoView = viewHolder.getLogoViewHolder().view;
        ViewGroup.MarginLayoutParams logoParams = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();
        int leftMargin = logoView.getResources().getDimensionPixelSize(R.dimen.epgchannel_logo_margin_left);
        int topMargin = logoView.getResources().getDimensionPixelSize(R.dimen.epgchannel_logo_margin_top);
        // Extra drop for the logo in compact mode, matching the padding added above the action
        // strip there.
        int actionsTopMargin = compactMode ? logoView.getResources().getDimensionPixelOffset(R.dimen.lb_details_actions_padding_modetop) : 0;
        // Align and animate:
        logoParams.setMarginStart(leftMargin);
        // A pending offset from setLogoTranslation is animated over 500 ms from (logoTranslateX,
        // logoTranslateY) to x 0 and y = blank height + actions height + top margin + compact
        // padding. Resetting logoTranslateY to 0 makes the next layout take the direct set below
        // instead of replaying the animation.
        if (transitioning && logoTranslateY != 0) {
            ObjectAnimator oaT = ObjectAnimator
                    .ofFloat(logoView, View.TRANSLATION_Y, logoTranslateY,
                            logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) + logoView.getResources()
                                    .getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) + topMargin
                                    + actionsTopMargin);
            ObjectAnimator oaL = ObjectAnimator.ofFloat(logoView, View.TRANSLATION_X, logoTranslateX, 0);

            AnimatorSet logoAS = new AnimatorSet();
            logoAS.playTogether(oaT, oaL);
            logoAS.setDuration(500);
            logoAS.start();
            logoTranslateY = 0;
        } else if (transitioning) {
            logoView.setTranslationY(logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height)
                    + logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) + topMargin + actionsTopMargin);
        }
        int topMarginTo;
        // The target top margin depends on the state. In STATE_HALF the logo sits below the blank
        // area and the action strip, and in STATE_SMALL the margin is 0. Otherwise the logo is
        // centred on the bottom of the blank area and raised by logoVerticalCorrection: blank 200,
        // height 80 and correction 10 give 200 - 40 - 10 = 150.
        switch (viewHolder.getState()) {
        case STATE_HALF:
            topMarginTo = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) +
                    logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) + topMargin + actionsTopMargin;
            break;
        case STATE_SMALL:
            topMarginTo = 0;
            break;
        default:
            if (!transitioning) {
                topMarginTo = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height)
                        - logoParams.height / 2 - logoVerticalCorrection;
            } else {
                topMarginTo = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) +
                        logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) + topMargin + actionsTopMargin;
            }
            break;
        }
        // Animates from the current margin to the target over 300 ms. While transitioning each
        // update is ignored, so the margin stays put and only the translation moves the logo.
        ValueAnimator anim = ValueAnimator.ofInt(logoParams.topMargin, topMarginTo);
        anim.addUpdateListener(valueAnimator -> {
            if (transitioning) {
                return;
            }
            logoParams.topMargin = (int) valueAnimator.getAnimatedValue();
            logoView.setLayoutParams(logoParams);
        });
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(300);
        anim.start();
    }

    /**
     * In full mode, each state change swaps the right arrow icon: up when leaving STATE_FULL, down
     * otherwise. It also records whether the row is now at STATE_HALF, which isBusy reads.
     */
    @Override
    protected void onStateChanged(ViewHolder vh, int oldState) {
        super.onStateChanged(vh, oldState);
        if (arrowView != null && !compactMode) {
            if (oldState == STATE_FULL) {
                arrowView.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_arrow_up));
            } else {
                arrowView.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_arrow_down));
            }
        }
        idle = vh.getState() == STATE_HALF;
    }

    /**
     * Passing true sets the frame to shortHeight and false sets it to expandedHeight, with no
     * animation.
     */
    private void setDetailsHeight(boolean animate) {
        ViewGroup.LayoutParams lp = detailsFrame.getLayoutParams();
        lp.height = animate ? shortHeight : expandedHeight;
        detailsFrame.setLayoutParams(lp);
    }

    /**
     * Runs after expanded already holds the new value. Expanding fades the actions grid from 1 to
     * 0 and the arrow from 0.7 to 0; collapsing does the reverse. applyExpansionState resizes the
     * frame only once the fades end. In compact mode only the arrow fades, because the grid sits
     * in the overlay. Before KitKat the new state is applied at once.
     */
    private void animateExpansion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int alpha0 = expanded ? 1 : 0;
            int alpha1 = expanded ? 0 : 1;
            float alphaY0 = expanded ? 0.7f : 0.0f;
            float alphaY1 = expanded ? 0.0f : 0.7f;
            ObjectAnimator oa1a = ObjectAnimator.ofFloat(actionsGrid, View.ALPHA, alpha0, alpha1);
            ObjectAnimator oaY = ObjectAnimator.ofFloat(arrowView, View.ALPHA, alphaY0, alphaY1);
            ArrayList<Animator> animators = new ArrayList<>();
            if (!compactMode) {
                animators.add(oa1a);
            }
            animators.add(oaY);
            AnimatorSet as = new AnimatorSet();
            as.playTogether(animators);
            as.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    applyExpansionState();
                }
            });
            as.start();
        } else {
            applyExpansionState();
        }
    }

    /**
     * beginDelayedTransition must run before the layout-param changes below, so that ChangeBounds
     * animates the frame and scroller from their old to their new bounds over 350 ms. On older
     * versions the changes take effect immediately.
     */
    private void applyExpansionState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionSet trs = new TransitionSet().addTransition(new ChangeBounds()).setDuration(350)
                    .setInterpolator(new FastOutSlowInInterpolator()).addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {
                            // At the start of the resize the scroller returns to MATCH_PARENT, and
                            // the scroll arrows and scrollbar are hidden until the end callback
                            // decides again.
                            resetScrollHeight();
                            updateMoreIcon();
                            scrollUpView.setVisibility(View.GONE);
                            scrollDownView.setVisibility(View.GONE);
                            contentScroller.setVerticalScrollBarEnabled(false);
                            contentScroller.setScrollbarFadingEnabled(true);
                            contentScroller.invalidate();
                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            // After an expand the scroll controls reflect whether the newly sized
                            // scroller can move in either direction.
                            if (expanded) {
                                if (contentScroller.canScrollVertically(descriptionText.getLineHeight()) || contentScroller
                                        .canScrollVertically(-descriptionText.getLineHeight())) {
                                    scrollUpView.setVisibility(View.VISIBLE);
                                    scrollDownView.setVisibility(View.VISIBLE);
                                    contentScroller.setVerticalScrollBarEnabled(true);
                                    contentScroller.setScrollbarFadingEnabled(false);
                                    contentScroller.invalidate();
                                } else {
                                    scrollUpView.setVisibility(View.GONE);
                                    scrollDownView.setVisibility(View.GONE);
                                    contentScroller.setVerticalScrollBarEnabled(false);
                                    contentScroller.setScrollbarFadingEnabled(true);
                                    contentScroller.invalidate();
                                }
                                // Trims the scroller to whole description lines. It finds the
                                // first count k (starting at 3 when both subtitles are visible,
                                // else 1) whose k line heights exceed the scroller height plus 20
                                // px, then keeps k - 1 lines. With line height 30 and a 500 px
                                // scroller, 18 lines (540) is the first count past 520, so the
                                // height becomes 17 x 30 = 510.
                                ViewGroup.LayoutParams lp = contentScroller.getLayoutParams();
                                int lines = subtitle2Text.getVisibility() == View.VISIBLE && subtitleText.getVisibility() == View.VISIBLE ? 3 : 1;
                                for (int i = 0; i < descriptionText.getMaxLines(); i++) {
                                    if (contentScroller.getHeight() + 20 < descriptionText.getLineHeight() * (i + lines)) {
                                        lp.height = descriptionText.getLineHeight() * (i + (lines - 1));
                                        break;
                                    }
                                }
                                contentScroller.setLayoutParams(lp);
                            } else {
                                // After a collapse the line budget is recomputed and overflow is
                                // re-checked once the resize has finished.
                                updateDescriptionLines(false);
                            }
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {

                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    });
            TransitionManager.beginDelayedTransition((ViewGroup) detailsFrame.getRootView(), trs);
        }
        // Title, subtitles and description switch to the highlight colour while expanded and back
        // to soft white when collapsed.
        titleText.setTextColor(ContextCompat
                .getColor(titleText.getContext(), expanded ? R.color.base_highlight : R.color.white_soft));
        subtitleText.setTextColor(ContextCompat
                .getColor(titleText.getContext(), expanded ? R.color.base_highlight : R.color.white_soft));
        subtitle2Text.setTextColor(ContextCompat
                .getColor(titleText.getContext(), expanded ? R.color.base_highlight : R.color.white_soft));
        descriptionText.setTextColor(ContextCompat
                .getColor(titleText.getContext(), expanded ? R.color.base_highlight : R.color.white_soft));
        int toHeight;
        // When expanded, the frame takes expandedHeight and the description is unbounded, so the
        // scroller holds all of it. onTransitionEnd repeats this scroll check after the resize.
        if (expanded) {
            toHeight = expandedHeight;
            descriptionText.setMaxLines(Integer.MAX_VALUE);
            if (contentScroller.canScrollVertically(descriptionText.getLineHeight()) || contentScroller
                    .canScrollVertically(-descriptionText.getLineHeight())) {
                scrollUpView.setVisibility(View.VISIBLE);
                scrollDownView.setVisibility(View.VISIBLE);
                contentScroller.setVerticalScrollBarEnabled(true);
                contentScroller.setScrollbarFadingEnabled(false);
                contentScroller.invalidate();
            } else {
                scrollUpView.setVisibility(View.GONE);
                scrollDownView.setVisibility(View.GONE);
                contentScroller.setVerticalScrollBarEnabled(false);
                contentScroller.setScrollbarFadingEnabled(true);
                contentScroller.invalidate();
            }
            moreButton.setText(R.string.less);
        } else {
            // When collapsed, the frame goes back to shortHeight, or to expandedHeight if extended
            // is set, and updateDescriptionLines supplies the line budget.
            resetScrollHeight();
            updateDescriptionLines(false);
            toHeight = extended ? expandedHeight : shortHeight;
            contentScroller.setVerticalScrollBarEnabled(false);
            contentScroller.setScrollbarFadingEnabled(true);
            scrollUpView.setVisibility(View.GONE);
            scrollDownView.setVisibility(View.GONE);
            moreButton.setText(R.string.more);
        }
        arrowLeft.setAlpha(0.7f);
        // The height is set last, inside the delayed transition, and that is what animates the
        // frame.
        ViewGroup.LayoutParams lp = detailsFrame.getLayoutParams();
        lp.height = toHeight;
        detailsFrame.setLayoutParams(lp);
    }

    /**
     * Builds the right-aligned, vertically centred container for an arrow and its text. It uses
     * activity as the context, so readResources must already have run, which the constructor
     * guarantees.
     */
    private LinearLayout createArrowLayout() {
        LinearLayout arrowLayout = new LinearLayout(activity);
        arrowLayout.setOrientation(LinearLayout.HORIZONTAL);
        arrowLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams arrowLayoutParams = ViewBuilders.rightArrowParams(arrowLayout.getContext());
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowLayout.setLayoutParams(arrowLayoutParams);
        return arrowLayout;
    }

    /**
     * Extra description lines added to descriptionLines while collapsed: 3 base, +3 when the
     * overlay is hidden, +8 when extended, -1 in compact mode and -1 when extended with both
     * subtitles shown. For example, overlay hidden, extended, full mode and both subtitles give 3
     * + 3 + 8 - 1 = 13.
     */
    private int computeMaxLines() {
        int lines = 3;
        lines += (overlayFrame.getVisibility() == View.GONE || overlayFrame.getVisibility() == View.INVISIBLE) ? 3 : 0;
        lines += extended ? 8 : 0;
        if (compactMode) {
            lines--;
        }
        if (extended && subtitleText.getVisibility() == View.VISIBLE && subtitle2Text.getVisibility() == View.VISIBLE) {
            lines--;
        }
        return lines;
    }

    /**
     * In full mode, bottom-aligns the visible more container and gives it the larger top margin
     * when both subtitle rows are shown. Nothing changes when the container is hidden or in
     * compact mode.
     */
    private void layoutMoreRow() {
        if (!compactMode) {
            if (activityViewsUnused.getVisibility() != View.GONE && activityViewsUnused.getVisibility() != View.INVISIBLE) {
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                int defaultMoreTopMargin = activityViewsUnused.getContext().getResources().getDimensionPixelSize(R.dimen.more_row_padding_top);
                int moreTopMargin = defaultMoreTopMargin;
                if (subtitleText.getVisibility() == View.VISIBLE && subtitle2Text.getVisibility() == View.VISIBLE) {
                    moreTopMargin = activityViewsUnused.getContext().getResources().getDimensionPixelSize(R.dimen.more_row_padding_top_full);
                }
                llp.setMargins(0, moreTopMargin, 0, 0);
                activityViewsUnused.setLayoutParams(llp);
            }
        }
    }

    private void resetScrollHeight() {
        // Reset the parameters required to scroll the content to initial state
        ViewGroup.LayoutParams lp = contentScroller.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentScroller.setLayoutParams(lp);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Read by onLayoutLogo, updateDescriptionLines and textLayoutChecker each time they run, so
     * the flag affects only calls made after it is set.
     */
    public void setTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
    }

    /**
     * The view tree built in createRowViewHolder depends on this flag, so it must be set before
     * that call. Other methods also read it each time they run.
     */
    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    /**
     * The upper views exist only when addTopArrows ran while the overlay was visible; otherwise
     * the null checks make this a no-op. Each view is made visible first so that the 300 ms fade
     * to full alpha can be seen.
     */
    public void showTopArrows() {
        if (upperFadeView != null) {
            upperFadeView.setVisibility(View.VISIBLE);
            upperFadeView.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    upperFadeView.setVisibility(View.VISIBLE);
                }
            });
        }
        if (upperArrowLayout != null) {
            upperArrowLayout.setVisibility(View.VISIBLE);
            upperArrowLayout.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    upperArrowLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Puts the less or more icon as the button's left compound drawable, matching the current
     * expanded value.
     */
    public void updateMoreIcon() {
        Drawable drawable = AppCompatResources.getDrawable(moreButton.getContext(),
                expanded ? R.drawable.ic_less : R.drawable.ic_more);
        moreButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Caches the activity, the dimensions and the theme colours used while building rows, and
     * resets the state flags. descriptionOverflowing starts true until a layout has been measured.
     */
    private void readResources(FragmentActivity activity) {
        this.activity = activity;
        paddingLeft = activity.getResources().getDimensionPixelOffset(R.dimen.details_padding_left);
        shortHeight = activity.getResources().getDimensionPixelOffset(R.dimen.epgchannel_description_short_height);
        expandedHeight = DeviceInfo.getScreenHeight();
        descriptionLines = activity.getResources().getInteger(R.integer.epg_description_lines);
        visibleLineCount = 1;
        backgroundColor = ThemeHelper
                .resolveColor(activity, R.attr.colorEpgCardBackground, R.color.base_brand_secondary);
        titleBackgroundColor = ThemeHelper.resolveColor(activity, R.attr.colorTitleBackground, R.color.base_brand);
        ThemeHelper.resolveColor(activity, R.attr.colorTitleBackgroundSelected, R.color.base_brand);
        ThemeHelper.resolveColor(activity, R.attr.colorTitleIconBackground, R.color.base_brand);
        ThemeHelper.resolveColor(activity, R.attr.colorTitleIconBackgroundSelected, R.color.base_brand);
        logoVerticalCorrection = this.activity.getResources()
                .getDimensionPixelOffset(R.dimen.epgchannelcard_logo_vertical_correction);
        expanded = false;
        extended = false;
        transitioning = false;
        compactMode = false;
        descriptionOverflowing = true;
    }

    /**
     * There are three cases. A redraw from a bind method outside a transition applies only the
     * base descriptionLines and skips the layout check. Otherwise, while collapsed, it adds
     * computeMaxLines and posts textLayoutChecker so the overflow test runs after the text is laid
     * out. While expanded, it lifts the line limit and shows the scroll controls only if the
     * scroller can move. A redraw during a transition falls into the second or third case.
     */
    public void updateDescriptionLines(boolean redraw) {
        if (redraw && !transitioning) {
            descriptionText.setMaxLines(descriptionLines);
        } else if (!expanded) {
            descriptionText.setMaxLines(descriptionLines + computeMaxLines());
            descriptionText.post(textLayoutChecker);
        } else {
            descriptionText.setMaxLines(Integer.MAX_VALUE);
            if (contentScroller.canScrollVertically(descriptionText.getLineHeight()) || contentScroller
                    .canScrollVertically(-descriptionText.getLineHeight())) {
                scrollUpView.setVisibility(View.VISIBLE);
                scrollDownView.setVisibility(View.VISIBLE);
                contentScroller.setVerticalScrollBarEnabled(true);
                contentScroller.setScrollbarFadingEnabled(false);
                contentScroller.invalidate();
            } else {
                scrollUpView.setVisibility(View.GONE);
                scrollDownView.setVisibility(View.GONE);
                contentScroller.setVerticalScrollBarEnabled(false);
                contentScroller.setScrollbarFadingEnabled(true);
                contentScroller.invalidate();
            }
        }
    }

    /**
     * Only stores the flag. It takes effect the next time computeMaxLines runs or
     * applyExpansionState sizes the collapsed frame.
     */
    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    /**
     * Returns false before createRowViewHolder has created the button.
     */
    public boolean isMoreButtonFocused() {
        return moreButton != null ? moreButton.isFocused() : false;
    }

    /**
     * A missing button, before createRowViewHolder runs, counts as hidden.
     */
    public boolean isMoreButtonHidden() {
        return moreButton == null || moreButton.getVisibility() == View.GONE || moreButton.getVisibility() == View.INVISIBLE;
    }

    /**
     * expanded is stored before animating, because animateExpansion and applyExpansionState read
     * it to choose fade directions, heights and texts.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        animateExpansion();
    }

    /**
     * Busy whenever the row is not in STATE_HALF. Because idle starts true, the presenter reports
     * not busy until the first state change.
     */
    public boolean isBusy() {
        return !idle;
    }

    /**
     * Runs through post after a layout pass and does nothing while descriptionText has no Layout.
     * It flags overflow when the line count exceeds 6 - visibleLineCount; for example, 4 lines
     * with both subtitles shown (3 visible lines) counts as overflowing.
     */
    Runnable textLayoutChecker = new Runnable() {
        @Override
        public void run() {
            Layout l = descriptionText.getLayout();
            if (l != null) {
                int lines = l.getLineCount();
                descriptionOverflowing = lines > 6 - visibleLineCount;
                if (!compactMode) {
                    // In full mode the right arrow shows when the text overflows or when AppConfig
                    // asks for it always; otherwise it stays INVISIBLE so it keeps its space.
                    arrowView.setVisibility(descriptionOverflowing || AppConfig.isDetailsArrowAlwaysShown() ? View.VISIBLE : View.INVISIBLE);
                }
                // Whether the More button appears depends on more than one ellipsized character on
                // the last laid-out line, not on the count above. A single-line layout leaves
                // everything unchanged.
                if (lines > 1) {
                    int ellipsisCount = l.getEllipsisCount(lines - 1);
                    if (ellipsisCount > 1) {
                        // Showing the overlay also drops the +3 in computeMaxLines, so the limit
                        // set at the end shrinks. With descriptionLines 4, full mode and not
                        // extended, 4 + 6 = 10 lines becomes 4 + 3 = 7.
                        overlayFrame.setVisibility(View.VISIBLE);
                        // Compact mode keeps the button INVISIBLE, so it holds its space without
                        // being shown.
                        moreButton.setVisibility(!compactMode ? View.VISIBLE : View.INVISIBLE);
                        if (listener != null && overflowNotified) {
                            overflowNotified = false;
                            listener.onExtendedChanged(true);
                        }
                        activityViewsUnused.setVisibility(View.VISIBLE);
                        layoutMoreRow();
                        // On the first overflow the More button takes focus once. This happens
                        // only in full mode, outside transitions, on Lollipop or later as reported
                        // by UrlUtils, and only if the button is not already focused.
                        if (!moreButton.isFocused() && focusPending && !transitioning && !compactMode && UrlUtils.isLollipopOrLater()) {
                            focusPending = false;
                            moreButton.requestFocus();
                        }
                        descriptionText.setMaxLines(descriptionLines + computeMaxLines());
                    } else if (!compactMode) {
                        focusPending = false;
                        activityViewsUnused.setVisibility(View.GONE);
                        overlayFrame.setVisibility(View.GONE);
                        moreButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Sets the right arrow icon directly; onStateChanged replaces it at the next state change
     * unless compact mode is on.
     */
    public void setArrowUp(boolean showArrowUp) {
        if (arrowView != null) {
            if (showArrowUp) {
                arrowView.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_arrow_up));
            } else {
                arrowView.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_arrow_down));
            }
        }
    }

    /**
     * Fades both upper views to alpha 0 over 100 ms and sets them GONE only when the fade ends.
     * Null views are skipped.
     */
    public void hideTopArrows() {
        if (upperFadeView != null) {
            upperFadeView.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    upperFadeView.setVisibility(View.GONE);
                }
            });
        }
        if (upperArrowLayout != null) {
            upperArrowLayout.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    upperArrowLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Adds a faded back arrow (alpha 0.7) and an up-arrow-only layout to the overlay, both GONE
     * until showTopArrows runs. Returns early, leaving the fields unchanged, when there is no
     * overlay yet or the overlay is hidden.
     */
    public void addTopArrows() {
        if (overlayFrame == null || overlayFrame.getVisibility() == View.GONE || overlayFrame.getVisibility() == View.INVISIBLE) {
            return;
        }
        upperFadeView = ViewBuilders.backArrowView(overlayFrame.getContext());
        upperFadeView.setPadding(
                overlayFrame.getContext().getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big),
                0,
                0,
                0);
        upperFadeView.setAlpha(0.7f);
        upperFadeView.setVisibility(View.GONE);
        overlayFrame.addView(upperFadeView);
        upperArrowLayout = createArrowLayout();
        View upperArrow = ViewBuilders.textArrowView(upperArrowLayout.getContext());
        ((ImageView) upperArrow.findViewById(R.id.arrow)).setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_arrow_up));
        // The text part of the reused arrow view is hidden so that only the up icon shows.
        upperArrow.findViewById(R.id.arrow_text).setVisibility(View.GONE);
        upperArrowLayout.addView(upperArrow);
        upperArrowLayout.setPadding(
                0,
                overlayFrame.getContext().getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big),
                0,
                0);
        // The width change works because createArrowLayout already gave the layout RelativeLayout
        // params. Full width with END gravity pushes the arrow to the right edge.
        upperArrowLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        upperArrowLayout.setGravity(Gravity.END);
        upperArrowLayout.setVisibility(View.GONE);
        overlayFrame.addView(upperArrowLayout);
    }

    /**
     * Dispatches on the runtime type. Any other object, including null, leaves the views
     * untouched.
     */
    public void bindItem(Object item) {
        if (item instanceof MovieCard) {
            this.bindMovie((MovieCard) item);
        } else if (item instanceof EpgProgram) {
            this.bindEpgProgram((EpgProgram) item);
        } else if (item instanceof SeasonItem) {
            this.bindSeason((SeasonItem) item);
        } else if (item instanceof EventItem) {
            this.bindEvent((EventItem) item);
        } else if (item instanceof ChannelCardModel) {
            this.bindProgram((ChannelCardModel) item);
        }
    }

    /**
     * Every bind first resets descriptionLines from the resource and visibleLineCount to 1. Each
     * subtitle then either shows (visibleLineCount + 1) or hides and gives its row to the
     * description (descriptionLines + 1). With season/episode text but no info line,
     * visibleLineCount ends at 2 and descriptionLines at the resource value + 1.
     */
    public void bindEpgProgram(EpgProgram program) {
        Context context = titleText.getContext();
        descriptionLines = context.getResources().getInteger(R.integer.epg_description_lines);
        visibleLineCount = 1;
        // The age limit view is rebuilt on each bind at the title's text size; a null result hides
        // the container.
        ageLimitContainer.removeAllViews();
        View ageLimitContents = program.buildView(context, ageLimitContainer, (int) titleText.getTextSize());
        if (ageLimitContents != null) {
            ageLimitContainer.setVisibility(View.VISIBLE);
            ageLimitContainer.addView(ageLimitContents);
        } else {
            ageLimitContainer.setVisibility(View.GONE);
        }
        String seasonEpisode = program.getSeasonEpisodeText(context);
        String infoLine = program.getInfoLine();
        titleText.setText(CapsUtils.maybeUpperCaseText(context, program.getTitleLine()));
        if (!TextUtils.isEmpty(seasonEpisode)) {
            subtitleText.setVisibility(View.VISIBLE);
            visibleLineCount++;
            subtitleText.setText(seasonEpisode);
        } else {
            subtitleText.setVisibility(View.GONE);
            descriptionLines++;
        }
        if (!TextUtils.isEmpty(infoLine)) {
            subtitle2Text.setVisibility(View.VISIBLE);
            visibleLineCount++;
            subtitle2Text.setText(infoLine);
        } else {
            subtitle2Text.setVisibility(View.GONE);
            descriptionLines++;
        }
        descriptionText.setText(program.getCreditsLine());
        arrowText.setText(program.getTimeInfo());
        titleText.setSingleLine();
        new FocusHighlighter(titleText).highlight();
        new FocusHighlighter(subtitleText).highlight();
        new FocusHighlighter(subtitle2Text).highlight();
        // Called after the texts are set, so the new line budget applies to the new description.
        updateDescriptionLines(true);
        // The rating view replaces whatever the previous bind put into contentLayout.
        contentLayout.removeAllViews();
        contentLayout.addView(program.buildRatingView(context));
        // Each badge is shown or hidden from the program's own flags on every bind.
        liveTypeText.setVisibility(program.hasLiveBadge() ? View.VISIBLE : View.GONE);
        newTypeText.setVisibility(program.hasNewBadge() ? View.VISIBLE : View.GONE);
        periodTypeView.setVisibility(program.hasKinopoiskUrl() ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the same line bookkeeping as bindEpgProgram, with the meta and full-info lines as
     * subtitles and the content line as the description.
     */
    public void bindMovie(MovieCard program) {
        Context context = titleText.getContext();
        descriptionLines = context.getResources().getInteger(R.integer.epg_description_lines);
        visibleLineCount = 1;
        ageLimitContainer.removeAllViews();
        View ageLimitContents = program.buildView(context, ageLimitContainer, (int) titleText.getTextSize());
        if (ageLimitContents != null) {
            ageLimitContainer.setVisibility(View.VISIBLE);
            ageLimitContainer.addView(ageLimitContents);
        } else {
            ageLimitContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(program.getBadgeText())) {
            liveTypeText.setText(program.getBadgeText());
            liveTypeText.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(program.badgeColor)) {
            // Badge colours must be strings Color.parseColor accepts, such as #RRGGBB; otherwise
            // it throws IllegalArgumentException.
            liveTypeText.setBackgroundColor(Color.parseColor(program.badgeColor));
        }
        if (!TextUtils.isEmpty(program.badgeTextColor)) {
            liveTypeText.setTextColor(Color.parseColor(program.badgeTextColor));
        }
        periodTypeView.setVisibility(program.isRegular ? View.VISIBLE : View.GONE);
        String metaLine = program.getMetaLine();
        String fullInfo = program.getFullInfo();
        titleText.setText(CapsUtils.maybeUpperCaseText(context, program.getTitleLine()));
        if (!metaLine.isEmpty()) {
            subtitleText.setVisibility(View.VISIBLE);
            visibleLineCount++;
            subtitleText.setText(metaLine);
        } else {
            subtitleText.setVisibility(View.GONE);
            descriptionLines++;
        }
        if (!TextUtils.isEmpty(fullInfo)) {
            subtitle2Text.setVisibility(View.VISIBLE);
            subtitle2Text.setText(fullInfo);
            visibleLineCount++;
        } else {
            subtitle2Text.setVisibility(View.GONE);
            descriptionLines++;
        }
        descriptionText.setText(program.getContentLine());
        arrowText.setText(program.getShowDateText());
        // When header text is present, the bottom text line view is shown with it.
        if (!TextUtils.isEmpty(program.getHeaderText())) {
            bottomTextlineView.setVisibility(View.VISIBLE);
            bottomTextline.setText(program.getHeaderText());
        }
        titleText.setSingleLine();
        new FocusHighlighter(titleText).highlight();
        new FocusHighlighter(subtitleText).highlight();
        new FocusHighlighter(subtitle2Text).highlight();
        updateDescriptionLines(true);
        contentLayout.removeAllViews();
        contentLayout.addView(program.buildRatingView(context));
    }

    /**
     * Seasons have no subtitles, so both rows go to the description (resource value + 2), the age
     * limit is hidden and contentLayout is left empty. The arrow text reads the season number
     * followed by the season string.
     */
    public void bindSeason(SeasonItem seasonItem) {
        Context context = titleText.getContext();
        descriptionLines = context.getResources().getInteger(R.integer.epg_description_lines);
        visibleLineCount = 1;
        ageLimitContainer.setVisibility(View.GONE);
        titleText.setText(CapsUtils.maybeUpperCaseText(context, seasonItem.getTitle()));
        subtitleText.setVisibility(View.GONE);
        descriptionLines++;
        subtitle2Text.setVisibility(View.GONE);
        descriptionLines++;
        descriptionText.setText(seasonItem.getDescription());
        arrowText.setText(seasonItem.getSeasonNumber() + " " + context.getString(R.string.season));
        titleText.setSingleLine();
        new FocusHighlighter(titleText).highlight();
        new FocusHighlighter(subtitleText).highlight();
        new FocusHighlighter(subtitle2Text).highlight();
        updateDescriptionLines(true);
        contentLayout.removeAllViews();
    }

    /**
     * Events use at most one subtitle. The second row always goes to the description, and the
     * arrow text is hidden.
     */
    public void bindEvent(EventItem eventItem) {
        Context context = titleText.getContext();
        descriptionLines = context.getResources().getInteger(R.integer.epg_description_lines);
        visibleLineCount = 1;
        ageLimitContainer.setVisibility(View.GONE);
        titleText.setText(CapsUtils.maybeUpperCaseText(context, eventItem.getTitle()));
        if (!eventItem.getSubtitle().isEmpty()) {
            subtitleText.setVisibility(View.VISIBLE);
            visibleLineCount++;
            subtitleText.setText(eventItem.getSubtitle());
        } else {
            subtitleText.setVisibility(View.GONE);
            descriptionLines++;
        }
        subtitle2Text.setVisibility(View.GONE);
        descriptionLines++;
        descriptionText.setText(eventItem.getDescription());
        arrowText.setVisibility(View.GONE);
        titleText.setSingleLine();
        new FocusHighlighter(titleText).highlight();
        new FocusHighlighter(subtitleText).highlight();
        new FocusHighlighter(subtitle2Text).highlight();
        updateDescriptionLines(true);
        contentLayout.removeAllViews();
    }

    /**
     * Follows the same layout rules as bindEvent, filled from a channel card model.
     */
    public void bindProgram(ChannelCardModel model) {
        Context context = titleText.getContext();
        descriptionLines = context.getResources().getInteger(R.integer.epg_description_lines);
        visibleLineCount = 1;
        ageLimitContainer.setVisibility(View.GONE);
        titleText.setText(CapsUtils.maybeUpperCaseText(context, model.getTitle()));
        if (!model.getSubtitle().isEmpty()) {
            subtitleText.setVisibility(View.VISIBLE);
            visibleLineCount++;
            subtitleText.setText(model.getSubtitle());
        } else {
            subtitleText.setVisibility(View.GONE);
            descriptionLines++;
        }
        subtitle2Text.setVisibility(View.GONE);
        descriptionLines++;
        descriptionText.setText(model.getDescription());
        arrowText.setVisibility(View.GONE);
        titleText.setSingleLine();
        new FocusHighlighter(titleText).highlight();
        new FocusHighlighter(subtitleText).highlight();
        new FocusHighlighter(subtitle2Text).highlight();
        updateDescriptionLines(true);
        contentLayout.removeAllViews();
    }

    /**
     * Reflects the last textLayoutChecker run and is true before the first one.
     */
    public boolean isDescriptionOverflowing() {
        return descriptionOverflowing;
    }

    /**
     * The listener is only called with onExtendedChanged(true), at most once.
     */
    public void setDetailsListener(DetailsListener listener) {
        this.listener = listener;
    }

    /**
     * Stored for onLayoutLogo, which uses it only while transitioning and only when translateY is
     * non-zero; translateX alone has no effect.
     */
    public void setLogoTranslation(int translateX, int translateY) {
        logoTranslateX = translateX;
        logoTranslateY = translateY;
    }

    /**
     * Returns false for back, left, centre and enter so the caller handles them; every other key
     * is consumed. Up and down scroll the description by three line heights when the scroller
     * reports it can move that way, and they return true even when nothing scrolls.
     */
    public boolean handleKey(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_DPAD_LEFT:
            return false;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            return false;
        case KeyEvent.KEYCODE_DPAD_UP:
            if (contentScroller.canScrollVertically(-descriptionText.getLineHeight() * 3)) {
                contentScroller.smoothScrollBy(0, -descriptionText.getLineHeight() * 3);
                return true;
            } else if (contentScroller.canScrollVertically(-descriptionText.getLineHeight())) {
                contentScroller.smoothScrollBy(0, -descriptionText.getLineHeight());
            }
            return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (contentScroller.canScrollVertically(descriptionText.getLineHeight() * 3)) {
                contentScroller.smoothScrollBy(0, descriptionText.getLineHeight() * 3);
                return true;
            } else if (contentScroller.canScrollVertically(descriptionText.getLineHeight())) {
                contentScroller.smoothScrollBy(0, descriptionText.getLineHeight());
                return true;
            }
            return true;
        default:
            return true;
        }
    }
}

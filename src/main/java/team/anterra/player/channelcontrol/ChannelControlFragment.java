/*
 * Shows a leanback guided-step screen for a single channel. onStart reads a serialized channel
 * from the arguments, puts its name in the breadcrumb and a rendered logo in the icon view, and
 * then hands that icon view to a LogoRotator, which is stopped when onStart runs again and in
 * onDestroy. The inner guidance stylist owns a description text view that starts hidden and is
 * revealed 750 ms after its view is built; it can take focus for scrolling, but only when its text
 * is ellipsized. handleKeyEvent passes left, right and up d-pad keys to that stylist, so it relies
 * on onCreateGuidanceStylist having already stored it.
 */
package team.anterra.player.channelcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.drawing.LogoRenderer;
import team.anterra.player.drawing.LogoRotator;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class ChannelControlFragment extends GuidedStepSupportFragment {
    private ChannelGuidanceStylist stylist;
    View titleContainer;
    private LogoRotator logoLoader;
    Channel2 channel;

    /**
     * Resolves the resource to a string and goes through setDescription(String), so the stylist
     * must already exist.
     */
    public void setDescription(@StringRes int resId) {
        setDescription(getString(resId));
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist gas = new TvActionsStylist();
        // Actions whose id equals this fixed value are laid out wide by the custom actions
        // stylist.
        gas.addWideActionIds(new Long[]{-9223372036854775806L});
        return gas;
    }

    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.guidance_base_background, container, false);
        View title = root.findViewById(R.id.title_container);
        // Kept in a field so the description's focus listener can recolor the title background
        // when focus changes.
        titleContainer = title;
        return root;
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Stored in a field because handleKeyEvent and setDescription call methods that only this
        // subclass has.
        stylist = new ChannelGuidanceStylist();
        return  stylist;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The rotator is only created in onStart when a channel argument exists, so it can still
        // be null here.
        if (logoLoader!=null)
            logoLoader.stop();
    }

    @Override
    public int onProvideTheme() {
        return ThemeHelper.resolveResourceId(getActivity(), R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getActivity();
        // Without a "channel" argument, the breadcrumb and icon keep what the guidance supplied
        // and no rotator is started.
        if (getArguments().containsKey("channel")) {
            channel = (Channel2) getArguments().getSerializable("channel");
            getGuidanceStylist().getBreadcrumbView().setAllCaps(false);
            getGuidanceStylist().getBreadcrumbView().setText(channel.getName());

            // A static logo is drawn first so the icon is filled before the rotator runs; its
            // width comes from the same dimension that is passed to the rotator.
            Bitmap b = LogoRenderer.renderLogoBitmap(context, LogoRenderer.LogoStyle.logo_complex_icon_channel, context.getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_width), channel.getTitle(), channel.getSingleExtra(), ThemeHelper.resolveColor(context, R.attr.colorNotSplittedText,R.color.white_soft));
            getGuidanceStylist().getIconView().setImageBitmap(b);
            Handler postHandler = new Handler();
            // onStart can run again after onStop, so the old rotator is stopped before it is
            // replaced and two rotators never drive the same icon view.
            if (logoLoader != null)
                logoLoader.stop();
            logoLoader = new LogoRotator(context, postHandler, getGuidanceStylist().getIconView(), LogoRenderer.LogoStyle.logo_complex_icon_channel, context.getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_width));
            // setChannel is posted rather than called directly, so it runs on a later pass of the
            // main-thread handler, after this onStart returns.
            postHandler.post(()-> logoLoader.setChannel(channel));
        }
    }

    public void setDescription(String description) {
        stylist.setDescriptionText(description);
    }

    /**
     * Returns true when the stylist consumed the key. Left enters scroll mode only if the text is
     * ellipsized, right leaves it, and up reports true only while the description is focused and
     * already scrolled to its top. Any other key returns false.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return stylist.enterScrollMode();
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return stylist.exitScrollMode();
            case KeyEvent.KEYCODE_DPAD_UP:
                return stylist.isAtTop();
        }
        return false;
    }

    public class ChannelGuidanceStylist extends GuidanceStylist {
        private TextView contentView;
        private TextView sectionView;
        private TextView backView;
        private View arrowView;

        /**
         * Set by ellipsisRunnable when the last laid-out line of the description is truncated;
         * enterScrollMode requires it.
         */
        private boolean ellipsized;
        private int normalColor;
        private int focusedColor;
        private int iconColor;
        private int iconFocusedColor;
        /**
         * Tracks whether the description is in scroll mode; the focus listener and the two
         * scroll-mode methods write it, and isAtTop reads it.
         */
        private boolean focused;

        private Handler handler = new Handler();
        private ScrollingMovementMethod scrollMethod = new ScrollingMovementMethod();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
            View view = super.onCreateView(inflater, container, guidance);
            Context ctx = container.getContext();
            // Each of the four colors falls back to base_brand when the theme lacks the attribute;
            // the focus listener switches between these pairs.
            normalColor = ThemeHelper.resolveColor(ctx, R.attr.colorTitleBackground, R.color.base_brand);
            focusedColor = ThemeHelper.resolveColor(ctx, R.attr.colorTitleBackgroundSelected, R.color.base_brand);
            iconColor = ThemeHelper.resolveColor(ctx, R.attr.colorTitleIconBackground, R.color.base_brand);
            iconFocusedColor = ThemeHelper.resolveColor(ctx, R.attr.colorTitleIconBackgroundSelected, R.color.base_brand);
            contentView = view.findViewById(R.id.guidance_description_content);
            sectionView = view.findViewById(R.id.section);
            backView = view.findViewById(R.id.back);
            arrowView = view.findViewById(R.id.arrow_left);
            // Every part starts invisible until showRunnable runs; the guidance description is
            // shown at once only if it already has text.
            backView.setVisibility(View.INVISIBLE);
            arrowView.setVisibility(View.INVISIBLE);
            sectionView.setVisibility(View.INVISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            getBreadcrumbView().setVisibility(View.INVISIBLE);
            getDescriptionView().setVisibility(TextUtils.isEmpty(getDescriptionView().getText())?View.INVISIBLE:View.VISIBLE);
            FontHelper.applyFontStyle(view, FontHelper.FontStyle.light);
            FontHelper.applyLightFont(contentView);
            focused = false;
            // The scrollbar stays off until enableScrolling runs from showRunnable or on focus.
            contentView.setVerticalScrollBarEnabled(false);
            contentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Context context = v.getContext();
                    if (hasFocus) {
                        // On focus the text becomes scrollable and the title, arrow and back label
                        // switch to their focused look. On losing focus they switch back, and the
                        // label reads "toleft" again.
                        enableScrolling();
                        outerFragment().titleContainer.setBackgroundColor(focusedColor);
                        backView.setText(CapsUtils.getUpperCaseString(context,R.string.back));
                        arrowView.setBackgroundColor(iconFocusedColor);
                    }
                    else {
                        outerFragment().titleContainer.setBackgroundColor(normalColor);
                        backView.setText(CapsUtils.getUpperCaseString(context,R.string.toleft));
                        arrowView.setBackgroundColor(iconColor);
                    }
                    if (getTitleView() != null) {
                        getTitleView().setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_highlight : R.color.white_soft));
                    }
                    if (getDescriptionView() != null) {
                        getDescriptionView().setTextColor(ContextCompat.getColor(context,hasFocus?R.color.base_highlight:R.color.white_soft));
                    }
                    contentView.invalidate();
                    // Set last, from the real focus state, so that focus moved by other means also
                    // keeps the flag in step.
                    focused = hasFocus;
                }
            });
            // Posted because the text view has no Layout until it has been measured;
            // ellipsisRunnable does nothing while getLayout is null.
            contentView.post(ellipsisRunnable);
            // Reveals the hidden parts 750 ms after the view is created.
            handler.postDelayed(showRunnable, 750);
            return view;
        }

        public boolean isAtTop() {
            if (focused) {
                // canScrollVertically(-1) is false once the text cannot scroll further up, so this
                // is true exactly at the top.
                return !contentView.canScrollVertically(-1);
            }
            return false;
        }

        Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                // The delayed runnable can fire after the fragment is detached; the check stops it
                // from touching views that are no longer shown.
                if (ChannelControlFragment.this.isAdded()) {
                    backView.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                    sectionView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.VISIBLE);
                    getBreadcrumbView().setVisibility(View.VISIBLE);
                    enableScrolling();
                }
            }
        };

        public void enableScrolling() {
            contentView.setMovementMethod(scrollMethod);
            contentView.setVerticalScrollBarEnabled(true);
            // Fading is disabled, so the scrollbar stays visible while scrolling is on.
            contentView.setScrollbarFadingEnabled(false);
        }

        /**
         * Ignored while the fragment is not added. A description equal to "." leaves the current
         * text unchanged but still re-checks the ellipsis, and an empty guidance description is
         * removed from the layout with GONE.
         */
        public void setDescriptionText(String desc) {
            if (ChannelControlFragment.this.isAdded()) {
                if (!desc.equalsIgnoreCase("."))
                    contentView.setText(desc);
                contentView.post(ellipsisRunnable);
                getDescriptionView().setVisibility(TextUtils.isEmpty(getDescriptionView().getText())?View.GONE:View.VISIBLE);
            }
        }

        /**
         * Drops the movement method so the text no longer takes arrow keys, then moves focus to
         * whatever lies to the right. It returns true only if scroll mode was active.
         */
        public boolean exitScrollMode() {
            if (focused) {
                focused = false;
                contentView.setMovementMethod(null);
                View next = contentView.focusSearch(View.FOCUS_RIGHT);
                if (next != null)
                    next.requestFocus();
                return true;
            }
            return false;
        }

        /**
         * Runs only for truncated text that is not already in scroll mode. requestFocus fires the
         * focus listener, which calls enableScrolling and so restores the movement method that was
         * cleared just above.
         */
        public boolean enterScrollMode() {
            if (ellipsized && !focused) {
                focused = true;
                contentView.setMovementMethod(null);
                contentView.setFocusable(true);
                contentView.setFocusableInTouchMode(true);
                contentView.requestFocus();
                return true;
            }
            return false;
        }

        /**
         * Checks only the last laid-out line. For example, three lines with the last one cut off
         * gives an ellipsis count above 0, so ellipsized becomes true and the back label reads
         * "toleft". With no layout or no lines, the flag keeps its previous value.
         */
        Runnable ellipsisRunnable = () -> {
            Layout l = contentView.getLayout();
            if (l != null) {
                int lines = l.getLineCount();
                if (lines > 0) {
                    int ellipsisCount = l.getEllipsisCount(lines - 1);
                    ellipsized = ellipsisCount > 0;
                    if (ellipsized) {
                        backView.setText(CapsUtils.getUpperCaseString(contentView.getContext(),R.string.toleft));
                    }
                }
            }
        };

        @Override
        public int onProvideLayoutId() {
            return R.layout.guidance_channelcontorl_base;
        }

        /**
         * Lets the anonymous focus listener reach the outer fragment's titleContainer.
         */
        final ChannelControlFragment outerFragment() {
            return ChannelControlFragment.this;
        }
    }
}

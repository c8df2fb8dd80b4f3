/*
 * Base fragment for the settings screens built on the leanback guided-step layout, installing a
 * TvActionsStylist for the action list and an inner SettingsGuidanceStylist for the guidance
 * panel, which holds a scrollable description, a section label, a back hint and a progress bar.
 * Once the view is created, a delayed runnable puts focus into the action list, stepping over any
 * action with the id -9223372036854775806L. Key events passed to handleKeyEvent move focus into
 * the description when its text overflows, back out to the actions, and scroll it while it is
 * focused. The back hint switches between the back and toleft strings depending on overflow and
 * focus. Most public setters forward to the stylist only while the fragment is added, and the
 * remaining helpers dim, enable or rebind single actions by id.
 */
package team.anterra.player.settings2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import team.anterra.player.AppConfig;
import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.StartupChecks;
import team.halva.android.stb.tvplayerplus.release.R;

public class SettingsGuidedFragment extends BaseGuidedFragment {

    TvActionsStylist actionsStylist;
    /**
     * Assigned in onCreateGuidanceStylist and stays null until that runs; the forwarding methods
     * below reach the description, section and progress views through it.
     */
    SettingsGuidanceStylist guidanceStylist;
    View titleContainer;

    /**
     * Subclasses return true to hide the R.id.center_vertical view of the guidance layout.
     */
    protected boolean hasCenterVertical() {
        return false;
    }

    /**
     * When true, the delayed show-content step also reveals the powered-by container and puts the
     * configured brand name into the section label.
     */
    protected boolean hasSection() {
        return false;
    }

    protected boolean isDescriptionHtml() {
        return false;
    }

    /**
     * Requests focus on the action root, re-applies the selected position while stepping off an
     * action with the id -9223372036854775806L, then sets the back hint from whether the
     * description can scroll. Runs from the delayed focus runnable and from leaveDescription.
     */
    protected void focusFirstAction() {
        if (actionFragmentRoot != null) {
            actionFragmentRoot.requestFocus();
        }

        // actions with id -9223372036854775806L are skipped when the selection is restored
        if (getGuidedActionsStylist().getActionsGridView() != null) {
            // A stored position strictly between 0 and the list size is kept or stepped off;
            // position 0 or an out-of-range value goes to the branch that starts from the first
            // action.
            if (getSelectedActionPosition() > 0 && getSelectedActionPosition() < getActions().size()) {
                if (getActions().get(getSelectedActionPosition()).getId() == -9223372036854775806L) {
                    // Steps forward unless already on the last index, then back; e.g. with 4
                    // actions and the skipped id at position 3, selection moves to 2, while at
                    // position 1 it moves to 2.
                    if (getSelectedActionPosition() < getActions().size() - 1) {
                        setSelectedActionPosition(getSelectedActionPosition() + 1);
                    } else if (getSelectedActionPosition() > 0) {
                        setSelectedActionPosition(getSelectedActionPosition() - 1);
                    }
                } else {
                    // Re-applies the unchanged position to the grid after the focus request above.
                    setSelectedActionPosition(getSelectedActionPosition());
                }
            } else if (getActions().size() > 0) {
                // If the first action carries the skipped id, selection goes to index 1 when one
                // exists; with that single action nothing is selected explicitly.
                if (getActions().get(0).getId() == -9223372036854775806L) {
                    if (getActions().size() > 1) {
                        setSelectedActionPosition(1);
                    }
                } else {
                    setSelectedActionPosition(0);
                }
            }
        }

        if (guidanceStylist != null) {
            // Tests one line of scroll in both directions: if the description cannot move either
            // way its text fits and the hint reads back, otherwise it reads toleft.
            if (!guidanceStylist.descriptionView.canScrollVertically(guidanceStylist.descriptionView.getLineHeight())
                    && !guidanceStylist.descriptionView.canScrollVertically(-guidanceStylist.descriptionView.getLineHeight())) {
                guidanceStylist.backView.setText(CapsUtils.getUpperCaseString(getContext(), R.string.back));
            } else {
                guidanceStylist.backView.setText(CapsUtils.getUpperCaseString(getContext(), R.string.toleft));
            }
        }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        actionsStylist = new TvActionsStylist();
        // The id registered as wide here is the same one focusFirstAction steps over.
        actionsStylist.addWideActionIds(new Long[]{-9223372036854775806L});
        return actionsStylist;
    }

    private View actionFragmentRoot;
    private Handler focusHandler;
    private Runnable focusRunnable;

    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guidance_base_background, container, false);

        titleContainer = view.findViewById(R.id.title_container);
        return view;
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        // Kept in a field because the fragment needs the extra views this subclass adds, which the
        // base GuidanceStylist type does not expose.
        guidanceStylist = new SettingsGuidanceStylist();

        return guidanceStylist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // This is the view focusFirstAction requests focus on.
        actionFragmentRoot = result.findViewById(R.id.action_fragment_root);

        // The first focusFirstAction runs 100 ms after view creation through a handler on the
        // current thread; onDestroyView removes it so it does not run against a destroyed view.
        focusHandler = new Handler();
        focusRunnable = new Runnable() {
            @Override
            public void run() {
                focusFirstAction();
            }
        };
        focusHandler.postDelayed(focusRunnable, 100);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (focusHandler != null) {
            focusHandler.removeCallbacks(focusRunnable);
        }

        // Also removes the stylist's pending 750 ms show-content step so it does not touch views
        // after they are gone.
        guidanceStylist.cancelShowContent();
    }

    @Override
    public int onProvideTheme() {
        // Resolves the theme through R.attr.styleSettings, passing
        // R.style.Theme_Base_Settings_Transparent as the default.
        return ThemeHelper.resolveResourceId(getActivity(), R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
    }

    public void setDescriptionRes(@StringRes int string) {
        // Goes through setDescriptionPlain, so it is ignored while detached and an empty or "."
        // string hides the description.
        setDescriptionPlain(getString(string));
    }

    public void setAllCaps(boolean allCaps) {
        // Affects only the scrollable description view, not the title.
        guidanceStylist.setAllCaps(allCaps);
    }

    /**
     * Inner, non-static class so its listeners and runnables can call the fragment's isAdded,
     * hasSection, hasCenterVertical and focusFirstAction. ellipsisShown records whether the
     * description overflows and descriptionFocused whether it holds focus; together they decide
     * whether focusDescription may move focus into it.
     */
    public class SettingsGuidanceStylist extends GuidanceStylist {
        private TextView descriptionView;
        private TextView backView;
        private TextView sectionView;
        private View arrowLeftView;
        private TextView poweredByView;

        /**
         * Written only by updateEllipsisRunnable: true when the last line is ellipsized or the
         * text has more lines than maxLines.
         */
        private boolean ellipsisShown;
        private boolean descriptionFocused;

        /**
         * Runs the 750 ms delayed show-content and show-progress steps.
         */
        private Handler handler = new Handler();
        /**
         * A single instance shared by every configureScrolling call.
         */
        private ScrollingMovementMethod movementMethod = new ScrollingMovementMethod();
        private ProgressBar progressBar;
        private View poweredByContainer;
        private View scrollDownView;
        private View scrollUpView;

        /**
         * Scrolls three lines when that much room remains, otherwise one; e.g. with a 40 px line
         * height it tries -120 px, then -40 px. Returns true whenever the description is focused,
         * even if it could not move, so the up key counts as used.
         */
        public boolean scrollUpIfFocused() {
            if (descriptionView.isFocused()) {
                if (descriptionView.canScrollVertically(-descriptionView.getLineHeight() * 3)) {
                    descriptionView.scrollBy(0, -descriptionView.getLineHeight() * 3);
                } else if (descriptionView.canScrollVertically(-descriptionView.getLineHeight())) {
                    descriptionView.scrollBy(0, -descriptionView.getLineHeight());
                }

                return true;
            }

            return false;
        }

        /**
         * Re-applied after each focus change and ellipsis check; scrollbar fading is turned off so
         * the bar stays visible.
         */
        public void configureScrolling() {
            descriptionView.setMovementMethod(movementMethod);
            descriptionView.setVerticalScrollBarEnabled(true);
            descriptionView.setScrollbarFadingEnabled(false);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {

            View view = super.onCreateView(inflater, container, guidance);
            descriptionView = view.findViewById(R.id.guidance_description_content);
            sectionView = view.findViewById(R.id.section);
            backView = view.findViewById(R.id.back);
            arrowLeftView = view.findViewById(R.id.arrow_left);
            progressBar = view.findViewById(R.id.guidance_progress);

            // A subclass returning true removes the center_vertical view from the layout with
            // GONE.
            if (hasCenterVertical()) {
                view.findViewById(R.id.center_vertical).setVisibility(View.GONE);
            }
            // Both scroll arrows start hidden; the focus listener shows them only while the
            // description is focused and scrollable.
            scrollUpView = view.findViewById(R.id.scroll_up);
            scrollUpView.setVisibility(View.GONE);

            scrollDownView = view.findViewById(R.id.scroll_down);
            scrollDownView.setVisibility(View.GONE);

            poweredByContainer = view.findViewById(R.id.powered_byanterra);
            poweredByView = view.findViewById(R.id.poweredby);

            // Guidance parts start INVISIBLE rather than GONE, so their layout space is kept, and
            // showContentRunnable reveals them together 750 ms later.
            backView.setVisibility(View.INVISIBLE);
            arrowLeftView.setVisibility(View.INVISIBLE);

            backView.setVisibility(View.INVISIBLE);
            arrowLeftView.setVisibility(View.INVISIBLE);
            sectionView.setVisibility(View.INVISIBLE);
            descriptionView.setVisibility(View.INVISIBLE);
            getBreadcrumbView().setVisibility(View.INVISIBLE);
            // The stock leanback description is shown only if the Guidance already gave it text.
            getDescriptionView().setVisibility(TextUtils.isEmpty(getDescriptionView().getText()) ? View.GONE : View.VISIBLE);

            FontHelper.applyDefaultFont(view.findViewById(R.id.guidance_breadcrumb));
            FontHelper.applyRegularCaps(view.findViewById(R.id.guidance_title));
            FontHelper.applyLightCaps(view.findViewById(R.id.guidance_description));
            FontHelper.applyLightFont(descriptionView);

            FontHelper.applyDefaultFont(backView);
            FontHelper.applyDefaultFont(sectionView);
            FontHelper.applyDefaultFont(poweredByContainer);

            // Same three-lines-then-one stepping as scrollUpIfFocused, but for clicks on the arrow
            // and with no focus check.
            scrollUpView.setOnClickListener(view1 -> {
                if (descriptionView.canScrollVertically(-descriptionView.getLineHeight() * 3)) {
                    descriptionView.scrollBy(0, -descriptionView.getLineHeight() * 3);
                } else if (descriptionView.canScrollVertically(-descriptionView.getLineHeight())) {
                    descriptionView.scrollBy(0, -descriptionView.getLineHeight());
                }
            });

            scrollDownView.setOnClickListener(view12 -> {
                if (descriptionView.canScrollVertically(descriptionView.getLineHeight() * 3)) {
                    descriptionView.scrollBy(0, descriptionView.getLineHeight() * 3);
                } else if (descriptionView.canScrollVertically(descriptionView.getLineHeight())) {
                    descriptionView.scrollBy(0, descriptionView.getLineHeight());
                }

            });

            // Reset for each new view, since the stylist can outlive an earlier view.
            descriptionFocused = false;
            configureScrolling();

            // On gaining focus the arrows appear only if the text can move one line either way and
            // the hint reads back; on losing focus they hide and the hint reads toleft. Title and
            // both description views switch to base_highlight while focused and white_soft
            // otherwise. Nothing runs once the fragment is detached.
            descriptionView.setOnFocusChangeListener((view13, focused) -> {
                if (isAdded()) {
                    Context context = view13.getContext();
                    configureScrolling();

                    if (focused) {

                        if (descriptionView.canScrollVertically(descriptionView.getLineHeight()) || descriptionView.canScrollVertically(-descriptionView.getLineHeight())) {
                            scrollUpView.setVisibility(View.VISIBLE);
                            scrollDownView.setVisibility(View.VISIBLE);
                        }

                        backView.setText(CapsUtils.getUpperCaseString(context, R.string.back));
                    } else {
                        scrollUpView.setVisibility(View.GONE);
                        scrollDownView.setVisibility(View.GONE);

                        backView.setText(CapsUtils.getUpperCaseString(context, R.string.toleft));
                    }

                    if (getTitleView() != null) {
                        getTitleView().setTextColor(ContextCompat.getColor(context, focused ? R.color.base_highlight : R.color.white_soft));
                    }

                    if (getDescriptionView() != null) {
                        getDescriptionView().setTextColor(ContextCompat.getColor(context, focused ? R.color.base_highlight : R.color.white_soft));
                    }

                    if (descriptionView != null) {
                        descriptionView.setTextColor(ContextCompat.getColor(context, focused ? R.color.base_highlight : R.color.white_soft));
                        descriptionView.invalidate();
                    }
                    // Kept in step with real focus so focusDescription and leaveDescription see
                    // the current state.
                    descriptionFocused = focused;
                }
            });

            // Posted so the check runs after the text view is laid out, since getLayout returns
            // null before that.
            descriptionView.post(updateEllipsisRunnable);
            // Reveals the views hidden above after 750 ms; cancelShowContent removes this pending
            // step.
            handler.postDelayed(showContentRunnable, 750);

            return view;
        }

        @Override
        public int onProvideLayoutId() {
            return R.layout.guidance_settings_base;
        }

        public void hideProgress() {
            progressBar.setVisibility(View.INVISIBLE);
        }

        /**
         * Mirror of scrollUpIfFocused for the down direction: three lines if possible, else one,
         * and true whenever the description is focused.
         */
        public boolean scrollDownIfFocused() {
            if (descriptionView.isFocused()) {
                if (descriptionView.canScrollVertically(descriptionView.getLineHeight() * 3)) {
                    descriptionView.scrollBy(0, descriptionView.getLineHeight() * 3);
                } else if (descriptionView.canScrollVertically(descriptionView.getLineHeight())) {
                    descriptionView.scrollBy(0, descriptionView.getLineHeight());
                }

                return true;
            }

            return false;
        }

        /**
         * Enters the description only when it is visible, its text overflows and it is not already
         * marked focused; otherwise returns false so the caller does not treat the key as used.
         */
        public boolean focusDescription() {
            if (isAdded() && descriptionView != null && descriptionView.getVisibility() == View.VISIBLE && ellipsisShown && !descriptionFocused) {
                descriptionFocused = true;
                // Focusability is switched on here on demand, which also undoes an earlier
                // setFocusable(false) from the fragment.
                descriptionView.setFocusable(true);
                descriptionView.setFocusableInTouchMode(true);
                descriptionView.requestFocus();

                return true;
            }

            return false;
        }

        /**
         * Clears focus from the description and hands it back to the action list through
         * focusFirstAction. Returns false in every case, so the right key is never reported as
         * used.
         */
        public boolean leaveDescription() {
            if (descriptionFocused || descriptionView.isFocused()) {
                descriptionFocused = false;
                descriptionView.focusSearch(View.FOCUS_RIGHT);
                descriptionView.clearFocus();

                focusFirstAction();
            }


            return false;
        }

        public void updateEllipsis() {
            descriptionView.post(updateEllipsisRunnable);
        }

        // the description can only take focus when its text does not fit
        Runnable updateEllipsisRunnable = new Runnable() {
            @Override
            public void run() {
                // With no layout yet, or a layout without lines, the hint falls back to back.
                Layout layout = descriptionView.getLayout();
                if (layout != null) {
                    int lineCount = layout.getLineCount();
                    if (lineCount > 0) {
                        // E.g. maxLines 5 and a layout of 7 lines gives 7 > 5, so ellipsisShown is
                        // true and the hint reads toleft; a nonzero ellipsis count on the last
                        // line has the same effect.
                        int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                        int maxLines = descriptionView.getMaxLines();
                        ellipsisShown = ellipsisCount > 0 || lineCount > maxLines;

                        if (ellipsisShown) {
                            backView.setText(CapsUtils.getUpperCaseString(descriptionView.getContext(), R.string.toleft));
                        } else {
                            backView.setText(CapsUtils.getUpperCaseString(descriptionView.getContext(), R.string.back));
                        }
                        configureScrolling();
                    } else {
                        backView.setText(CapsUtils.getUpperCaseString(descriptionView.getContext(), R.string.back));
                    }
                } else {
                    backView.setText(CapsUtils.getUpperCaseString(descriptionView.getContext(), R.string.back));
                }
            }
        };

        private void setDescriptionFocusable(boolean focusable) {
            descriptionView.setFocusable(focusable);
        }

        /**
         * While the bar is not visible, each call posts another reveal 750 ms later, so the bar
         * appears only after that delay; the value itself is applied at once.
         */
        public void setProgress(int progress) {
            if (progressBar.getVisibility() != View.VISIBLE) {

                handler.postDelayed(showProgressRunnable, 750);
            }

            progressBar.setProgress(progress);
        }

        Runnable showProgressRunnable = () -> {
            // Checks isAdded because it can fire after the fragment is detached.
            if (isAdded()) progressBar.setVisibility(View.VISIBLE);
        };

        /**
         * An empty section leaves the label as it was rather than hiding it.
         */
        public void setSection(String section) {
            if (!TextUtils.isEmpty(section)) {
                sectionView.setVisibility(View.VISIBLE);
                sectionView.setText(section);
            }
        }

        public void setAllCaps(boolean allCaps) {
            descriptionView.setAllCaps(allCaps);
        }

        /**
         * Empty text hides the view. Otherwise, unless the user is reading it with focus, the view
         * jumps back to the top and overflow is checked again so ellipsisShown matches the new
         * text.
         */
        public void setDescriptionSpanned(Spanned description) {
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);

                if (!descriptionView.isFocused()) {
                    descriptionView.invalidate();
                    descriptionView.scrollTo(0, 0);

                    updateEllipsis();
                }
            } else {
                descriptionView.setVisibility(View.GONE);
            }
        }

        public void setDescriptionMaxLines(int maxLines) {
            descriptionView.setMaxLines(maxLines);
        }

        /**
         * A lone "." is treated like empty and hides the description; other text follows the same
         * reset-and-recheck path as setDescriptionSpanned.
         */
        public void setDescriptionText(String description) {
            if (!TextUtils.isEmpty(description)) {
                if (!TextUtils.equals(description, ".")) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(description);

                    if (!descriptionView.isFocused()) {
                        descriptionView.invalidate();
                        descriptionView.scrollTo(0, 0);

                        updateEllipsis();
                    }
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
            } else {
                descriptionView.setVisibility(View.GONE);
            }
        }

        /**
         * Sets the description VISIBLE regardless of an earlier GONE from the setters, and shows
         * the section label even when no section text was set.
         */
        Runnable showContentRunnable = new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    backView.setVisibility(View.VISIBLE);
                    arrowLeftView.setVisibility(View.VISIBLE);
                    sectionView.setVisibility(View.VISIBLE);
                    descriptionView.setVisibility(View.VISIBLE);
                    getBreadcrumbView().setVisibility(View.VISIBLE);

                    // Only screens returning true from hasSection show the powered-by container;
                    // the brand name replaces the section text only when it is non-empty.
                    if (hasSection()) {
                        poweredByContainer.setVisibility(View.VISIBLE);
                        String brand = AppConfig.getBrandName();
                        if (!TextUtils.isEmpty(brand)) {
                            sectionView.setText(brand);
                        }
                    }
                }
            }
        };

        public void cancelShowContent() {
            handler.removeCallbacks(showContentRunnable);
        }
    }

    /**
     * Writes straight into the leanback title view; ignored while detached or before the guidance
     * stylist exists.
     */
    public void setTitleRes(@StringRes int titleRes) {
        if (isAdded() && getGuidanceStylist() != null && getContext() != null) {
            String title = getContext().getString(titleRes);

            getGuidanceStylist().getTitleView().setText(title);
        }
    }

    /**
     * Targets the stock leanback description view, capped at 5 lines, not the scrollable one that
     * setDescriptionPlain fills.
     */
    public void setDescriptionText(String description) {
        if (isAdded() && getGuidanceStylist() != null) {
            getGuidanceStylist().getDescriptionView().setVisibility(View.VISIBLE);
            getGuidanceStylist().getDescriptionView().setMaxLines(5);
            getGuidanceStylist().getDescriptionView().setText(description);
        }
    }

    /**
     * Re-runs the overflow check, e.g. after the description view has changed size.
     */
    public void refreshEllipsis() {
        if (isAdded() && guidanceStylist != null) {
            guidanceStylist.updateEllipsis();
        }
    }

    public void hideProgress() {
        if (isAdded()) {
            guidanceStylist.hideProgress();
        }
    }

    /**
     * Hides only the stock description view, with INVISIBLE so it keeps its space.
     */
    public void hideDescription() {
        if (isAdded() && getGuidanceStylist() != null) {
            getGuidanceStylist().getDescriptionView().setVisibility(View.INVISIBLE);
        }
    }

    public void focusDescription() {
        if (isAdded()) {
            guidanceStylist.focusDescription();
        }
    }

    public void setDescriptionSpanned(Spanned description) {
        if (isAdded() && guidanceStylist != null) {
            guidanceStylist.setDescriptionSpanned(description);
        }
    }

    public void setProgress(int progress) {
        if (isAdded()) {
            guidanceStylist.setProgress(progress);
        }
    }

    /**
     * Only strings containing the literal "<html>" are parsed; Html.fromHtml(...).toString() keeps
     * the text without markup, and if parsing throws, the raw string is shown instead.
     */
    public void setDescriptionHtml(String description) {
        if (description.contains("<html>")) {
            try {
                setDescriptionPlain(Html.fromHtml(description).toString());
            } catch (Exception e) {
                e.printStackTrace();
                setDescriptionPlain(description);
            }
        } else {
            setDescriptionPlain(description);
        }
    }

    public void setDescriptionPlain(String description) {
        if (isAdded()) {
            guidanceStylist.setDescriptionText(description);
        }
    }

    /**
     * Changes only the focusable flag of the scrollable description; focusDescription turns it
     * back on when it moves focus there.
     */
    public void setFocusable(boolean focusable) {
        if (isAdded()) {
            guidanceStylist.setDescriptionFocusable(focusable);
        }
    }

    public void setSectionText(String text) {
        if (isAdded()) {
            guidanceStylist.setSection(text);
        }
    }

    /**
     * Left enters the description, right leaves it, and up and down scroll it only while focused.
     * Returns true when the stylist used the key; other keys give false.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return guidanceStylist.focusDescription();
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return guidanceStylist.leaveDescription();
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return  guidanceStylist.scrollDownIfFocused();
            case KeyEvent.KEYCODE_DPAD_UP:
                return guidanceStylist.scrollUpIfFocused();
        }

        return false;
    }

    /**
     * Resolves titleId through the activity and then follows addActionWithText's rules.
     */
    public void addAction(List<GuidedAction> actions, int id, Integer iconId, int titleId, String extraText) {
        addActionWithText(actions, id, iconId, getActivity().getString(titleId), extraText);
    }

    /**
     * An action is added only when extraText is non-empty, and that text becomes its description
     * line; with empty or null extraText nothing is added, even when a title and icon are given.
     */
    public void addActionWithText(List<GuidedAction> actions, int id, Integer iconId, String title, String extraText) {
        FragmentActivity activity = getActivity();
        Drawable icon = null;

        if (!TextUtils.isEmpty(extraText)) {
            if (iconId != null) {
                icon = AppCompatResources.getDrawable(activity, iconId);
            }

            actions.add(new GuidedAction.Builder(activity)
                    .id(id)
                    .icon(icon)
                    .title(title)
                    .description(extraText)
                    .build());
        }
    }

    /**
     * Icons are copied through their ConstantState and mutated so changing alpha does not alter
     * other drawables sharing that state. Alpha becomes 51 of 255 when the description contains
     * matches, else 255; e.g. description "Wi-Fi off" with matches "off" is dimmed. Disabled
     * actions, actions without a description and icons without a constant state are left alone.
     */
    public void dimActionIfMatches(long actionId, String matches) {
        GuidedAction action = findActionById(actionId);

        if (action != null && action.isEnabled() && action.getDescription() != null) {
            Drawable icon = action.getIcon();

            if (icon.getConstantState() != null) {
                Drawable copy = icon.getConstantState().newDrawable().mutate();
                String text = action.getDescription().toString();
                if (!TextUtils.isEmpty(text)) {
                    copy.setAlpha(!text.contains(matches) ? 255 : 51);
                    action.setIcon(copy);

                    notifyActionChanged(findActionPositionById(actionId));
                }
            }
        }
    }

    /**
     * Same copy-and-mutate step as dimActionIfMatches, always setting alpha 51 of 255 on enabled
     * actions.
     */
    public void dimAction(long actionId) {
        GuidedAction action = findActionById(actionId);

        if (action != null && action.isEnabled()) {
            Drawable icon = action.getIcon();

            if (icon.getConstantState() != null) {
                Drawable copy = icon.getConstantState().newDrawable().mutate();

                copy.setAlpha(51);

                action.setIcon(copy);

                notifyActionChanged(findActionPositionById(actionId));
            }
        }
    }

    /**
     * The icon stays at 255 unless a requested check fails, which gives 51. With both flags the
     * email check runs only after the network check passes; e.g. checkNetwork and checkEmail true,
     * network up, email not set gives 51.
     */
    public void updateActionAlpha(long actionId, boolean checkNetwork, boolean checkEmail) {
        GuidedAction action = findActionById(actionId);
        FragmentActivity activity = getActivity();

        if (action != null && action.isEnabled()) {
            Drawable icon = action.getIcon();

            if (icon.getConstantState() != null) {
                Drawable copy = icon.getConstantState().newDrawable().mutate();

                boolean hasNetwork = true;

                if (checkNetwork) {
                    hasNetwork = StartupChecks.isNetworkAvailableWithNotice(false);

                    if (hasNetwork && checkEmail) {
                        hasNetwork = DebugSettingsFragment.isEmailSet(activity, false);
                    }
                } else if (checkEmail) {
                    hasNetwork = DebugSettingsFragment.isEmailSet(activity, false);
                }

                copy.setAlpha(hasNetwork ? 255 : 51);

                action.setIcon(copy);

                notifyActionChanged(findActionPositionById(actionId));
            }
        }
    }

    /**
     * Registers the ids with the TvActionsStylist as off ids, then rebinds each action that exists
     * so the stylist redraws it; ids without a matching action are skipped. The cast relies on
     * onCreateActionsStylist having supplied a TvActionsStylist.
     */
    public void refreshActions(int[] ids) {
        if (ids != null) {
            ((TvActionsStylist) getGuidedActionsStylist()).addOffActionIds(ids);
            for (int id : ids) {
                long actionId = (long) id;

                GuidedAction action = findActionById(actionId);

                if (action != null) {
                    notifyActionChanged(findActionPositionById(actionId));
                }
            }
        }
    }

    /**
     * Rebinds the row after the change so the new enabled state is drawn; an unknown id does
     * nothing.
     */
    public void setActionEnabled(long actionId, boolean enabled) {
        GuidedAction action = findActionById(actionId);

        if (action != null) {
            action.setEnabled(enabled);

            notifyActionChanged(findActionPositionById(actionId));
        }
    }
}

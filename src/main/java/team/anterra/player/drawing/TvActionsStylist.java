/*
 * Customises leanback guided-step action rows. It upper-cases and restyles titles, turns two
 * reserved action ids into dimmed header rows with a separator line, chooses a chevron per action,
 * dims icons of actions whose description reads as off, and colours the focused action. Callers
 * register ids in the sets and the chevron map before rows are bound. onCreateViewHolder appends
 * the separator that onBindViewHolder later finds as the last child. setFocusedAction and
 * refreshAction rebind rows through the fragment so colour changes show.
 */
package team.anterra.player.drawing;

import android.content.Context;
import android.graphics.Color;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v7.content.res.AppCompatResources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class TvActionsStylist extends GuidedActionsStylist {
    /**
     * When extraViewFactory is set, onCreateView adds the view it supplies to the actions root.
     */
    public interface ExtraViewFactory {
        View createView(LayoutInflater inflater, ViewGroup container);
    }

    View extraView;
    ExtraViewFactory extraViewFactory = null;
    boolean compactMode;


    /**
     * Ids are stored as long to match GuidedAction.getId(). Plain ids skip upper-casing, wide ids
     * get the wide font, and off ids have their icon dimmed when the description equals the off
     * string.
     */
    HashSet<Long> plainActionIds = new HashSet<>();
    HashSet<Long> wideTextIds = new HashSet<>();
    HashSet<Long> offActionIds = new HashSet<>();


    /**
     * The indexes given to setDefaultChevron and mapChevronToActions are positions in this array,
     * and an index outside it throws when a row is bound.
     */
    private static int[] chevronIcons = new int[]{
            R.drawable.ic_chevron_nextlevel, R.drawable.ic_chevron_edit,
            R.drawable.ic_chevron_info, R.drawable.ic_chevron_action,
            R.drawable.ic_chevron_url, R.drawable.ic_chevron_rightdown,
            R.drawable.ic_chevron_rightup, R.drawable.ic_chevron_expand,
            R.drawable.ic_chevron_action3row,
            R.drawable.ic_chevron_sort,
            R.drawable.ic_chevron_sort_active
    };

    private static int defaultChevron = R.drawable.ic_chevron_nextlevel;

    HashMap<Long, Integer> chevronByActionId = new HashMap<>();
    int chevronSizePx;

    private Integer defaultChevronIndex;

    /**
     * Uses the application context, so the 18 dp chevron size and both text colours are fixed when
     * the stylist is created.
     */
    public TvActionsStylist() {
        Context context = ApplicationBase.getAppContext();
        this.chevronSizePx = UrlUtils.dpToPx(context, 18.0f);

        this.normalTextColor = context.getResources().getColor(R.color.guideaction_normal);
        this.highlightTextColor = context.getResources().getColor(R.color.guideaction_highlight);
    }

    public void addPlainActionIds(int... ids) {
        for (int id : ids)
            plainActionIds.add((long) id);
    }

    public void addOffActionIds(int... ids) {
        for (int id : ids)
            offActionIds.add((long) id);
    }


    private int titleLayoutRes = 0;

    @Override
    public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
        super.onBindViewHolder(vh, action);
        Context context;
        ViewGroup root = (ViewGroup) vh.getTitleView().getParent();
        context = root.getContext();

        // selector for check icon
        if (UrlUtils.isLollipopOrLater())
            vh.getCheckmarkView().setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.guidestep_action_selector));

        // Plain ids, which include every wide id, keep their original case.
        if (!plainActionIds.contains(action.getId())) {
            CapsUtils.upperCaseText(vh.getTitleView(), compactMode);
        }
        if (!wideTextIds.contains(action.getId()))
            FontHelper.applyFontStyleRecursive(vh.getTitleView(), FontHelper.FontStyle.regular, true);
        else FontHelper.applyFontStyleRecursive(vh.getTitleView(), FontHelper.FontStyle.wide_regular, true);

        FontHelper.applyFontStyleRecursive(vh.getDescriptionView(), FontHelper.FontStyle.wide_regular, true);

        // separator line added as the last child in onCreateViewHolder
        View sep = root.getChildAt(root.getChildCount() - 1);

        // header rows with reserved ids are dimmed, not focusable and show the separator
        if (action.getId() == -9223372036854775807L) {
            // The first reserved id dims the whole row, while the second dims only the title and
            // description.
            vh.itemView.setAlpha(0.5f);
            vh.itemView.setFocusable(false);
            sep.setAlpha(0.5f);
            sep.setVisibility(View.VISIBLE);
            if (vh.getTitleView().getText() != null) {
                if (AppPreferences.isUpperCase(vh.getTitleView().getContext())) {
                    vh.getTitleView().setText(vh.getTitleView().getText().toString().toUpperCase());
                }
            }
            FontHelper.applyDefaultFont(vh.getTitleView());
        }
        else if (action.getId() == -9223372036854775806L) {
            vh.getTitleView().setAlpha(0.5f);
            vh.getDescriptionView().setAlpha(0.5f);
            sep.setAlpha(0.5f);
            vh.itemView.setFocusable(false);
            sep.setVisibility(View.VISIBLE);
            if (vh.getTitleView().getText() != null) {
                if (AppPreferences.isUpperCase(vh.getTitleView().getContext())) {
                    vh.getTitleView().setText(vh.getTitleView().getText().toString().toUpperCase());
                }
            }
            FontHelper.applyDefaultFont(vh.getTitleView());
        } else {
            // A recycled holder may last have shown a header, so normal rows reset alpha,
            // focusability and the separator.
            vh.itemView.setAlpha(1.0f);
            vh.itemView.setFocusable(true);
            sep.setAlpha(1.0f);
            sep.setVisibility(View.GONE);
        }
        Integer imageRes = null;

        // An action with a next step always gets the next-level chevron; otherwise a mapped index
        // wins, then the default index, which header ids never use. After setDefaultChevron(3), an
        // unmapped action without a next step shows ic_chevron_action.
        if (action.hasNext())
            imageRes = defaultChevron;
        else {
            Integer chevronIndex = chevronByActionId.get(action.getId());
            if (chevronIndex != null)
                imageRes = chevronIcons[chevronIndex];
            else if (defaultChevronIndex != null && action.getId() != -9223372036854775807L && action.getId() != -9223372036854775806L)
                imageRes = chevronIcons[defaultChevronIndex];
        }
        // Disabled actions never show a chevron, even a mapped one.
        if (action.isEnabled() && imageRes != null) {
            ImageView chevronView = vh.getChevronView();
            chevronView.setVisibility(View.VISIBLE);

            chevronView.setImageDrawable(AppCompatResources.getDrawable(vh.itemView.getContext(), imageRes));
        } else {
            vh.getChevronView().setVisibility(View.GONE);
        }

        // Only ids registered with addOffActionIds are checked, by comparing the description with
        // the localized off string.
        boolean isOff = false;
        if (vh.getDescriptionView() != null && vh.getDescriptionView().getText() != null &&
                offActionIds.contains(action.getId()))
            isOff = vh.getDescriptionView().getText().toString().equals(context.getString(R.string.off));

        vh.getIconView().setAlpha(isOff || !action.isEnabled() ? 0.2f : 1.0f);

        // Text colours stay untouched until setFocusedAction has been called once.
        if (this.focusedActionId != null)
            if (action.getId() == this.focusedActionId) {
                vh.getTitleView().setTextColor(highlightTextColor);
                vh.getDescriptionView().setTextColor(highlightTextColor);
            } else {
                vh.getTitleView().setTextColor(normalTextColor);
                vh.getDescriptionView().setTextColor(normalTextColor);
            }


        vh.getDescriptionView().setMaxLines(3);

        float density = context.getResources().getDisplayMetrics().density;
        // Only at exactly this display density is the title size replaced by the
        // guideaction_text_size dimension; other densities keep the base stylist's size.
        if (density == 1.3312501f)
            vh.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.guideaction_text_size));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {

        ViewGroup layout = (ViewGroup) super.onCreateView(inflater, container);

        // Read once per created view, and later used by CapsUtils when binding titles.
        compactMode = AppPreferences.isUpperCase(layout.getContext());

        if (this.extraViewFactory != null) {
            this.extraView = this.extraViewFactory.createView(inflater, container);

            // The extra view starts 400 px higher and slides into place after a 700 ms delay.
            this.extraView.setTranslationY(-400.f);

            ((ViewGroup) layout.findViewById(R.id.guidedactions_root)).addView(this.extraView);
            extraView.animate().translationY(0).setStartDelay(700).start();
        }
        // The title layout is inflated straight into the actions layout; for title_right_actions
        // its back text becomes the close string.
        if (titleLayoutRes != 0) {
            View v = inflater.inflate(titleLayoutRes, layout, true);

            if (titleLayoutRes == R.layout.title_right_actions) {
                TextView back = ((TextView) v.findViewById(R.id.back));

                back.setText(v.getContext().getText(R.string.close));

                FontHelper.applyDefaultFont(back);
            }
        }

        return layout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder vh = super.onCreateViewHolder(parent);

        // separator line, shown only for header rows
        View sep = new View(parent.getContext());
        // One pixel high and full width. It has to stay the last child of the title's parent,
        // because onBindViewHolder looks it up by that position.
        sep.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        sep.setBackgroundColor(Color.WHITE);
        sep.setVisibility(View.GONE);
        ((ViewGroup) vh.getTitleView().getParent()).addView(sep);


        // The chevron becomes a square of chevronSizePx on each side.
        ViewGroup.LayoutParams layoutParams = vh.getChevronView().getLayoutParams();
        layoutParams.width = chevronSizePx;
        layoutParams.height = chevronSizePx;

        return vh;
    }

    @Override
    protected void onEditingModeChange(ViewHolder vh, boolean editing, boolean withTransition) {
        super.onEditingModeChange(vh, editing, withTransition);

        final EditText editText = vh.getEditableTitleView();
        if (editText != null) {
            // The cursor is moved to the end of the text 100 ms after the mode change rather than
            // at once.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.setSelection(editText.getText().length());
                }
            }, 100);
        }
    }

    public void setTitleLayout(int layoutResource) {
        this.titleLayoutRes = layoutResource;
    }

    public void setDefaultChevron(int idx) {
        defaultChevronIndex = idx;
    }

    public void mapChevronToActions(int idx, int... actionIds) {
        for (int actionId : actionIds) {
            chevronByActionId.put((long) actionId, idx);
        }
    }

    /**
     * Null until setFocusedAction; after that it is compared with each bound action id to pick the
     * highlight or normal colour.
     */
    private Long focusedActionId;

    int normalTextColor;
    int highlightTextColor;

    /**
     * The old focused row is rebound before the id changes, so it returns to the normal colour,
     * and then the new row is rebound with the highlight.
     */
    public void setFocusedAction(long actionId, GuidedStepSupportFragment fr) {
        if (focusedActionId != null)
            refreshAction(focusedActionId, fr);
        focusedActionId = actionId;
        refreshAction(focusedActionId, fr);
    }


    /**
     * Wide ids also go into the plain set, so they are never upper-cased by CapsUtils.
     */
    public void addWideActionIds(Long... ids) {
        for (Long id : ids) {
            plainActionIds.add(id);
            wideTextIds.add(id);
        }
    }

    /**
     * Off ids and chevron mappings are kept.
     */
    public void clearActionIds() {
        plainActionIds.clear();
        wideTextIds.clear();
    }


    /**
     * notifyActionChanged makes the fragment bind the row again, which reruns onBindViewHolder.
     */
    public void refreshAction(long actionId, GuidedStepSupportFragment fr) {
        int idx = fr.findActionPositionById(actionId);
        // findActionPositionById gives a negative position for an id that is not shown.
        if (idx >= 0) fr.notifyActionChanged(idx);
    }
}

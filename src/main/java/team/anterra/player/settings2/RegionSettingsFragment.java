/*
 * Shows the region settings page: a version row and three EPG language rows, each of which opens a
 * ChoiceFragment when clicked. Each ChoiceFragment is preselected from AppPreferences, and its
 * listener writes the user's pick back to AppPreferences. onResume then reads the same preferences
 * to refresh the row descriptions, so a value chosen on a sub-page appears once this page is shown
 * again. The language row uses lists with one extra leading entry for the app value, and the click
 * handler and onResume must build them the same way.
 */
package team.anterra.player.settings2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v7.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.UiConstants;
import team.anterra.player.details2.ChoiceFragment;
import team.anterra.player.drawing.TvActionsStylist;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * The class represents region settings page.
 */
public class RegionSettingsFragment extends SettingsGuidedFragment {
    /**
     * Ids of the two on/off rows, handed to refreshActions at the end of onResume.
     */
    private int[] actionIds = {2, 3};

    public static RegionSettingsFragment newInstance() {
        return new RegionSettingsFragment();
    }

    /**
     * Builds the rows in display order: the version row first, then ids 1 (local EPG language), 2
     * and 3. Only these ids are handled in onGuidedActionClicked and onResume.
     */
    public List<GuidedAction> buildActions() {
        Context context = getActivity();

        List<GuidedAction> actions = new ArrayList<>();
        actions.add(ApplicationBase.buildVersionAction(getActivity()));
        actions.add(new GuidedAction.Builder(context)
                .id(1).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_epglanguage))
                .title(getResources().getString(R.string.setting_region_epglocal_title)).hasNext(true).editable(false).build());
        actions.add(new GuidedAction.Builder(context)
                .id(2).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_epglanguage))
                .title(getResources().getString(R.string.setting_region_epgshowlang_title)).hasNext(true).editable(false).build());
        actions.add(new GuidedAction.Builder(context)
                .id(3).icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_epglanguage))
                .title(getResources().getString(R.string.setting_region_epgshownolang_title)).hasNext(true).editable(false).build());
        return actions;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist stylist = new TvActionsStylist();
        // Marks the action with this fixed id as a wide row in the stylist.
        stylist.addWideActionIds(new Long[]{Long.valueOf(-9223372036854775806L)});
        return stylist;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The page heading reuses the language row's title and icon, with the region title as the
        // breadcrumb.
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_region_epglocal_title),
                getResources().getString(R.string.setting_region_epglocal_title_description), getResources().getString(R.string.setting_region_title),
                AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_epglanguage));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        final Context context = getContext();
        // The id is cast to int, so only the small ids set in buildActions match a case. Any other
        // id falls to default and does nothing.
        switch ((int) action.getId()) {
            case 1:
                // Six icons, one for each entry of the shifted name list below, in the same order.
                int[] icons = {R.drawable.ic_guideaction_lang_def, R.drawable.ic_guideaction_lang_def, R.drawable.ic_guideaction_lang_eng,
                        R.drawable.ic_guideaction_lang_rus, R.drawable.ic_guideaction_lang_ukr, R.drawable.ic_guideaction_lang_bul};

                String[] values = getResources().getStringArray(R.array.set_language_values);
                // The app value is put in front of the resource values, so each option index in
                // the chooser is also an index into this list. For example, if the stored value
                // equals values[1], indexOf returns 2.
                List<String> valuesList = new ArrayList<>();
                valuesList.add(UiConstants.typeApp);
                valuesList.addAll(Arrays.asList(values));
                int index = valuesList.indexOf(AppPreferences.getLocalEpgLang(context));
                String[] langNames = getResources().getStringArray(R.array.set_language);
                List<String> langNamesList = new ArrayList<>();
                // The first name is added twice so the names line up with the shifted value list.
                // The app entry at index 0 and resource entry 0 then show the same label.
                langNamesList.add(langNames[0]);
                langNamesList.addAll(Arrays.asList(langNames));
                String[] langDescriptions = getResources().getStringArray(R.array.set_language_description);
                List<String> langDescriptionsList = new ArrayList<>();
                // The app entry gets its own description, while the resource descriptions move
                // down by one.
                langDescriptionsList.add(getString(R.string.app_value));
                langDescriptionsList.addAll(Arrays.asList(langDescriptions));

                // indexOf gives -1 when the stored value is not in the list. The check turns that
                // into 0, so the app entry is preselected.
                ChoiceFragment choiceFragment = ChoiceFragment.newInstance(getString(R.string.setting_region_title), getString(R.string.setting_region_epglocal_title),
                        getResources().getString(R.string.setting_region_epglocal_title_description2),
                        getResources().getString(R.string.setting_region_epglocal_content_description), R.drawable.ic_guideaction_epglanguage, null,
                        langNamesList.toArray(new String[langNamesList.size()]), langDescriptionsList.toArray(new String[langNamesList.size()]), icons, Integer.valueOf(index > 0 ? index : 0), null);
                choiceFragment.setChoiceListener((ChoiceFragment.ChoiceListener) (option, params) -> {
                            // The chosen option index is turned back into a stored value through
                            // the same shifted list the chooser was built from.
                            AppPreferences.setLocalEpgLang(context, valuesList.get(option));
                        }
                );
                add(getFragmentManager(), choiceFragment);
                break;
            case 2:
                // A two-way chooser, preselected from the current show-language flag.
                ChoiceFragment fragmentLang = ChoiceFragment.newInstance(getResources().getString(R.string.setting_region_title),
                        getResources().getString(R.string.setting_region_epgshowlang_title), getResources().getString(R.string.setting_region_epgshowlang_title_description), getResources().getString(R.string.setting_region_epgshowlang_content_description),
                        R.drawable.ic_guideaction_epglanguage, null, Boolean.valueOf(AppPreferences.isLocalEpgShowLang(context)), null);
                fragmentLang.setChoiceListener(
                        (ChoiceFragment.ChoiceListener) (option, params) -> {
                            // Option 0 means on, matching onOffLabels index 0 used in onResume.
                            AppPreferences.setLocalEpgShowLang(context, option == 0);
                        }
                );
                add(getFragmentManager(), fragmentLang);
                break;
            case 3:
                ChoiceFragment fragmentNolang = ChoiceFragment.newInstance(getResources().getString(R.string.setting_region_title),
                        getResources().getString(R.string.setting_region_epgshownolang_title), getResources().getString(R.string.setting_region_epgshownolang_title_description),
                        getResources().getString(R.string.setting_region_epgshownolang_content_description),
                        R.drawable.ic_guideaction_epglanguage, null, Boolean.valueOf(AppPreferences.isLocalEpgShowNoLang(context)), null);
                fragmentNolang.setChoiceListener(
                        (ChoiceFragment.ChoiceListener) (option, params) -> {
                            // Same mapping as the show-language row: option 0 stores true, any
                            // other option stores false.
                            AppPreferences.setLocalEpgShowNoLang(context, option == 0);
                        }
                );
                add(getFragmentManager(), fragmentNolang);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();
        GuidedAction action = findActionById(2);
        if (action != null) {
            // Label index 0 is used when the flag is true and 1 when it is false. The row then
            // shows the same side the chooser treats as option 0.
            action.setDescription(UiConstants.onOffLabels()[AppPreferences.isLocalEpgShowLang(context) ? 0 : 1]);
            notifyActionChanged(findActionPositionById(2));
        }
        action = findActionById(3);
        if (action != null) {
            action.setDescription(UiConstants.onOffLabels()[AppPreferences.isLocalEpgShowNoLang(context) ? 0 : 1]);
            notifyActionChanged(findActionPositionById(3));
        }
        // Rebuilds the same shifted lists as the click handler, so the row shows the name at the
        // stored value's position; a value that is not listed shows the app entry.
        action = findActionById(1);
        if (action != null) {
            String[] langNames = getResources().getStringArray(R.array.set_language);
            List<String> langNamesList = new ArrayList<>();
            langNamesList.add(langNames[0]);
            langNamesList.addAll(Arrays.asList(langNames));
            String[] values = getResources().getStringArray(R.array.set_language_values);
            List<String> valuesList = new ArrayList<>();
            valuesList.add(UiConstants.typeApp);
            valuesList.addAll(Arrays.asList(values));
            int index = valuesList.indexOf(AppPreferences.getLocalEpgLang(context));
            // For example, with a stored value equal to values[0], index is 1, so the row shows
            // langNames[0].
            action.setDescription(langNamesList.get(index > 0 ? index : 0));
            notifyActionChanged(findActionPositionById(1));
        }
        // Runs after the descriptions are set, so the refresh for ids 2 and 3 picks up the new
        // text.
        refreshActions(actionIds);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the page's content text each time the fragment starts.
        setDescriptionRes(R.string.setting_region_epglocal_content_description);
    }
}

/*
 * Settings page with one option, ignoring EPG errors, shown behind a config flag. buildActions
 * puts the version row first and the option, id 1, after it. Clicking id 1 opens a ChoiceFragment
 * built with the stored value and writes the user's pick back through AppPreferences. Each
 * onResume reads the preference again into the row description, so the row shows the stored state
 * whenever this page resumes.
 */
package team.anterra.player.settings2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.UiConstants;
import team.anterra.player.details2.ChoiceFragment;
import team.halva.android.stb.tvplayerplus.release.R;

public class ParserSettingsFragment extends SettingsGuidedFragment {

    /**
     * Ids passed to refreshActions on every resume.
     */
    private int[] actionIds = {1};

    private List<GuidedAction> buildActions() {
        FragmentActivity context = getActivity();
        List<GuidedAction> actions = new ArrayList<>();
        actions.add(ApplicationBase.buildVersionAction(context));
        // When this flag is off there is no row with id 1, so onResume has to handle
        // findActionById returning null.
        if (AppConfig.showSettingParserIgnoreEpgError()) {

            actions.add(new GuidedAction.Builder(context)
                    .id(1)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_parser_ignoreerror))
                    .title(getResources().getString(R.string.setting_data_parser_ignoreepgerror_title))
                    .description(getResources().getString(R.string.setting_data_parser_ignoreepgerror_title_description))
                    .hasNext(true)
                    .build());
        }
        return actions;
    }


    public static ParserSettingsFragment newInstance() {
        ParserSettingsFragment fragment = new ParserSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_data_parser_title);
        String description = getResources().getString(R.string.setting_data_parser_title_description);
        String overTitle = getResources().getString(R.string.setting_data_title);
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_parsing);
        return new GuidanceStylist.Guidance(title, description, overTitle, icon);
    }


    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        Context activity = getActivity();

        int i = (int) action.getId();

        switch (i) {
            case 1:
                // The current stored value goes into the dialog among its arguments, so the dialog
                // opens on the setting as saved.
                ChoiceFragment choiceFragment = ChoiceFragment.newInstance(
                        getResources().getString(R.string.setting_data_parser_title),
                        getResources().getString(R.string.setting_data_parser_ignoreepgerror_title),
                        getResources().getString(R.string.setting_data_parser_ignoreepgerror_title_description),
                        getResources().getString(R.string.setting_data_parser_ignoreepgerror_content_description),
                        R.drawable.ic_guideaction_parser_ignoreerror,
                        null,
                        AppPreferences.isIgnoreEpgError(activity),
                        null);

                choiceFragment.setChoiceListener(new ChoiceFragment.ChoiceListener() {
                    @Override
                    public void onChoice(int which, Bundle extra) {
                        // Choice 0 stores true and any other index stores false; this matches
                        // onResume, where true selects labels[0].
                        AppPreferences.setIgnoreEpgError(activity, which == 0);
                    }
                });

                // Opens the dialog through the base class add helper with this fragment's manager.
                add(getFragmentManager(), choiceFragment);

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity context = getActivity();
        GuidedAction action = findActionById(1);
        // Null whenever the config flag hid the row.
        if (action != null) {

            String[] labels = UiConstants.onOffLabels();

            Boolean actionEnabled = AppPreferences.isIgnoreEpgError(context);
            // Example: with the preference true, index 0 is used, and with it false, index 1.
            action.setDescription(labels[actionEnabled ? 0 : 1]);
            // Redraws only that row's position after its description changes.
            notifyActionChanged(findActionPositionById(1));
        }
        refreshActions(actionIds);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the page's content description text each time the fragment starts.
        setDescriptionRes(R.string.setting_data_parser_content_description);
    }
}

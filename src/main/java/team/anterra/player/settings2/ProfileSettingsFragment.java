/*
 * Profile settings page with a version row and one profile row, id 10000. focusFirstRealAction
 * puts focus on the action grid and selects the first row whose id is neither Long.MIN_VALUE + 1
 * nor Long.MIN_VALUE + 2, the two ids treated as headers. The stylist created in
 * onCreateActionsStylist marks Long.MIN_VALUE + 2 as wide.
 */
package team.anterra.player.settings2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;

import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.drawing.TvActionsStylist;
import team.halva.android.stb.tvplayerplus.release.R;

public class ProfileSettingsFragment extends SettingsGuidedFragment {

    /**
     * Created without an arguments bundle; nothing in this class reads arguments.
     */
    public static ProfileSettingsFragment newInstance() {
        return new ProfileSettingsFragment();
    }

    /**
     * The null checks make the call do nothing until the actions grid view exists.
     */
    public void focusFirstRealAction() {
        // Focus goes to the grid first, and then the selection is moved inside it.
        if ((getActions() != null) && (getGuidedActionsStylist() != null) && (getGuidedActionsStylist().getActionsGridView() != null)) {
            getGuidedActionsStylist().getActionsGridView().requestFocus();
            // Skip the header rows and select the first real action
            for (GuidedAction action : getActions()) {
                if ((action.getId() != Long.MIN_VALUE + 1) && (action.getId() != Long.MIN_VALUE + 2)) {
                    // indexOf finds the position of this same action in the current list.
                    setSelectedActionPosition(getActions().indexOf(action));
                    // Only the first non-header row is selected; if every row is a header, the
                    // loop ends and the grid keeps focus with no new selection.
                    onGuidedActionFocused(action);
                    return;
                }
            }
        }
    }


    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        // The version row is added first, before the profile row.
        actions.add(ApplicationBase.buildVersionAction(context));

        // Id 10000 is not a header id, so focusFirstRealAction can select this row.
        actions.add(new GuidedAction.Builder(context).id(10000).icon(AppCompatResources.getDrawable(context, R.drawable.ic_settings_profile)).title(getResources().getString(R.string.setting_profile_root_title)).description(getResources().getString(R.string.setting_profile_root_title_description)).build());
    }


    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        TvActionsStylist stylist = new TvActionsStylist();
        // This id is marked wide here, and focusFirstRealAction treats it as a header row.
        stylist.addWideActionIds(new Long[]{Long.MIN_VALUE + 2});
        return stylist;
    }


    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        String title = getResources().getString(R.string.setting_profile_title);
        String description = getResources().getString(R.string.setting_profile_title_description);
        String overTitle = getString(R.string.system);
        Drawable icon = AppCompatResources.getDrawable(activity, R.drawable.ic_settings_profile);
        return new GuidanceStylist.Guidance(title, description, overTitle, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity activity = getActivity();
        long actionId = action.getId();

        switch ((int) actionId) {

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the content description from resources each time the fragment starts.
        setDescriptionRes(R.string.setting_account_content_description);
    }


}

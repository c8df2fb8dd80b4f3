package team.anterra.player.settings2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.util.Pair;
import java.util.List;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.DialogHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class InterfaceSettingsFragment extends SettingsGuidedFragment {

    Pair<String[], String[]> ageLimitOptions;

    /**
     * Settings page for EPG depth. Each entry appears only when AppConfig makes it available, and
     * its id selects the branch in onGuidedActionClicked.
     */
    public static class EpgDepthSettingsFragment extends SettingsGuidedFragment {

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final FragmentActivity context = getActivity();
            TvActionsStylist guidedActionsStylist = (TvActionsStylist) getGuidedActionsStylist();
            guidedActionsStylist.setDefaultChevron(1);
            guidedActionsStylist.mapChevronToActions(0, new int[]{1});
            guidedActionsStylist.mapChevronToActions(0, new int[]{2});
            actions.add(
                    ApplicationBase.buildVersionAction(context)
            );
            // Past and future depth stay visible but greyed out, with no next arrow, while that
            // EPG direction is turned off.
            if (AppConfig.isEpgPastDepthAvailable()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(1L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg_past))
                        .title(getResources().getString(R.string.setting_interface_depthepgpast_title))
                        .hasNext(AppConfig.isPastEpgEnabled())
                        .enabled(AppConfig.isPastEpgEnabled())
                        .build());
            }

            if (AppConfig.isEpgFutureDepthAvailable()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(2L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg_future))
                        .title(getResources().getString(R.string.setting_interface_depthepgfuture_title))
                        .hasNext(AppConfig.isFutureEpgEnabled())
                        .enabled(AppConfig.isFutureEpgEnabled())
                        .build());
            }
            if (AppConfig.isEpgSlicingAvailable()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(3L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_epg_slicing))
                        .title(getResources().getString(R.string.setting_interface_epgslicing_title))
                        .hasNext(AppConfig.isEpgSlicingEnabled())
                        .enabled(AppConfig.isEpgSlicingEnabled())
                        .build());
            }
            // Unlike the entries above, this entry is always enabled once it is shown.
            if (AppConfig.isShowEpgNext() || AppConfig.isShowEpgNextOption()) {
                actions.add(new GuidedAction.Builder(context)
                        .id(4L)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_depth_epg))
                        .title(getResources().getString(R.string.setting_interface_showepg_next_title))
                        .hasNext(true)
                        .enabled(true)
                        .build());
            }
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(
                    getString(R.string.setting_interface_depthepg_title),
                    getString(R.string.setting_interface_depthepg_title_description),
                    getString(R.string.setting_interface_title),
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_depth_epg)
            );
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            // The ids 1 to 4 given in onCreateActions fit in an int, so the cast keeps them
            // unchanged.
            switch ((int) action.getId()) {
                case 1:
                    SettingsNavigator.add(getFragmentManager(), new PastEpgFragment());
                    break;
                case 2:
                    SettingsNavigator.add(getFragmentManager(), new FutureEpgFragment());
                    break;
                case 3:
                    // The prompt shows and takes whole minutes. Integer division drops any
                    // leftover seconds, so 90000 ms is shown as 1.
                    DialogHelper.showInputDialog(
                            context,
                            context.getString(R.string.setting_interface_epgslicing_title),
                            context.getString(R.string.setting_interface_epgslicing_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            String.valueOf(AppPreferences.getEmptyEpgMillis(context) / 60000L),
                            InputType.TYPE_CLASS_NUMBER,
                            new DialogHelper.InputCallback() {
                                @Override
                                public void submit(String value) {
                                    // Empty or non-numeric input makes parseLong throw. The
                                    // exception is caught and nothing is saved.
                                    try {
                                        long val = Long.parseLong(value);
                                        // Minutes are converted to seconds: 5 becomes 5 * 60 *
                                        // 1000 / 1000 = 300.
                                        AppPreferences.setEmptyEpgSec(context, val * 60 * 1000 / 1000L);
                                        // Runs the onResume refresh again so that entry 3 shows
                                        // the newly saved value.
                                        onResume();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public boolean validate(String value) {
                                    // Every string is accepted here, and bad input is dropped in
                                    // submit instead.
                                    return true;
                                }
                            });
                    break;
                case 4:
                    SettingsNavigator.add(getFragmentManager(), new NextEpgFragment());
                    break;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            Context context = getActivity();

            GuidedAction action;

            findActionById(1L);
            // Entry 3 exists only when EPG slicing is available, so the lookup can return null.
            action = findActionById(3L);
            if (action != null) {
                // Shows the stored value in minutes, so 300000 ms reads as "5".
                action.setDescription(String.valueOf(AppPreferences.getEmptyEpgMillis(context) / 60000L));
                notifyActionChanged(findActionPositionById(3L));
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            setDescriptionRes(R.string.setting_interface_depthepg_content_description);
        }
    }

}

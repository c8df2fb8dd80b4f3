/*
 * Builds a Leanback guided-step list where the user picks an aspect mode for one channel, or the
 * default entry that falls back to the app-wide aspect. The channel comes from the fragment
 * arguments. buildActions, called from onCreateActions, stores the channel in channel2 and
 * computes selectedPosition; onCreateGuidance and onStart read those fields, so the actions must
 * be built first. A click saves or removes the channel's override, sets result 1006, sends the
 * aspect broadcast and closes the guided steps.
 */
package team.anterra.player.channelcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.model.Channel2;
import team.anterra.virtualmediaplayer.aspect.AspectNames;
import team.halva.android.stb.tvplayerplus.release.R;

public class AspectSettingStep extends ChannelControlFragment {

    private Channel2 channel2;
    /**
     * Position inside the check set: 0 is the default entry and k+1 is aspect mode k, so the list
     * position is one higher because of the version row.
     */
    int selectedPosition = 0;

    public static AspectSettingStep newInstance(Channel2 channel) {
        AspectSettingStep f = new AspectSettingStep();
        Bundle args = new Bundle();
        args.putSerializable("channel",channel);
        f.setArguments(args);
        return f;
    }

    private List<GuidedAction> buildActions() {
        FragmentActivity activity=getActivity();
        channel2 = (Channel2) getArguments().getSerializable("channel");

        List<GuidedAction> actions = new ArrayList<>();
        // The version action always takes list position 0, which is why onStart adds 1 to
        // selectedPosition.
        actions.add(ApplicationBase.buildVersionAction(activity));

        // values and descvalues are indexed in parallel, so the loop below needs descvalues to be
        // at least as long as values.
        CharSequence values[] = AspectNames.getAspectModeList(activity);
        int descvalues[]=AspectNames.getAspectModeDescriptionResList(activity);

        // Reset on each build so a channel without a stored aspect checks the default entry.
        selectedPosition = 0;
        if (AppPreferences.hasAspectForChannel(activity, channel2)) {
            // index in array + 1 (0 is "def")
            selectedPosition = AppPreferences.getAspectOrdinalForChannel(activity, channel2)+1;
        }

        // Id -1 marks the default entry, and onGuidedActionClicked turns it into removing the
        // override; its description names the global aspect so the user can see what "default"
        // currently means.
        GuidedAction action = new GuidedAction.Builder(activity)
                .id(-1L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_player_aspect_default))
                .checkSetId(1)
                .checked(selectedPosition == 0)
                .title(getResources().getString(R.string.def))
                .description(AspectNames.getAspectName(activity,AppPreferences.getAspectMode(activity)))
                .build();
        actions.add(action);

        // Each row's id is its mode ordinal. With stored ordinal 2, selectedPosition is 3, so row
        // i=2 is checked and onStart focuses list position 4 (version, default, modes 0, 1 and 2).
        for (int i = 0; i < values.length; i++) {
            GuidedAction action2 = new GuidedAction.Builder(activity)
                    .id(i)
                    .checkSetId(1)
                    .checked(i == selectedPosition-1)
                    .icon(AppCompatResources.getDrawable(activity, AspectNames.getIconRes(i)))
                    .title(values[i])
                    .description(descvalues[i])
                    .build();
            actions.add(action2);
        }
        return actions;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_playback_aspect_title);
        String breadcrumb =  getResources().getString(R.string.setting_playback_aspect_title_description);
        String description = channel2.getName();
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_aspect);
        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity activity=getActivity();
        // -1 is the default entry's id; any other id is an aspect ordinal from the loop in
        // buildActions.
        if (action.getId()==-1) {
            AppPreferences.removeAspectForChannel(activity,channel2);
        } else {
            AppPreferences.setAspectForChannel(activity,channel2, (int) action.getId());
        }
        // 1006 is the same result code that the decoder and user agent steps set, so the caller
        // can react to a per-channel change.
        getActivity().setResult(1006);
        ActivityMain.sendAspectBroadcast(activity);
        finishGuidedStepSupportFragments();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The +1 skips the version row; default gives position 1 and mode 0 gives position 2.
        setSelectedActionPosition(selectedPosition+1);
        setDescription(R.string.setting_playback_aspect_content_description);
    }

}

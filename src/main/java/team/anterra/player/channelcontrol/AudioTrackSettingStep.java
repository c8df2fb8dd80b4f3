/*
 * Shows a caller-supplied list of audio track names as a single-choice guided step and reports the
 * chosen index back through TrackSelectListener. newInstance packs the channel, the track names
 * and the index to pre-check into the arguments, and buildActions unpacks them. The listener does
 * not travel in the arguments and is only set through setListener. onGuidedActionClicked calls it
 * without a null check, so setListener must run before the user can click. The step stores no
 * preference itself and closes after reporting.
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

import team.anterra.player.ApplicationBase;
import team.anterra.player.channels.model.Channel2;
import team.halva.android.stb.tvplayerplus.release.R;

public class AudioTrackSettingStep extends ChannelControlFragment {

    private Channel2 channel3;
    private int defaultPosition = 0;
    /**
     * Receives the chosen index. It is set only by setListener.
     */
    private TrackSelectListener listener;

    public static AudioTrackSettingStep newInstance(Channel2 channel, ArrayList<String> list, int def) {
        AudioTrackSettingStep f = new AudioTrackSettingStep();
        Bundle args = new Bundle();
        args.putSerializable("channel",channel);
        args.putStringArrayList("list", list);
        args.putInt("default",def);
        f.setArguments(args);
        return f;
    }

    public interface TrackSelectListener {
        /**
         * id is the index into the list passed to newInstance.
         */
        void onTrackSelected(int id);
    }

    private List<GuidedAction> buildActions() {
        FragmentActivity activity=getActivity();

        List<GuidedAction> actions = new ArrayList<>();
        actions.add(ApplicationBase.buildVersionAction(activity));

        channel3 = (Channel2) getArguments().getSerializable("channel");
        // Any index outside 0..size-1, for example -1, leaves every row unchecked.
        defaultPosition = getArguments().getInt("default");
        ArrayList<String> list = getArguments().getStringArrayList("list");
        // There is no default row here, so track i has id i and sits at list position i+1 behind
        // the version row.
        for (int i=0;i<list.size();i++) {
            GuidedAction action = new GuidedAction.Builder(activity)
                    .id(i)
                    .checkSetId(1)
                    .checked(i == defaultPosition)
                    .title(list.get(i))
                    .build();
            actions.add(action);
        }
        return actions;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_playback_audiotrack_title);
        String breadcrumb =  getResources().getString(R.string.setting_playback_audiotrack_title_description);
        String description = channel3.getName();
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.background_default_channel);
        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Casting the id back gives the track index, because buildActions used each index as the
        // action id.
        listener.onTrackSelected((int) action.getId());
        // Unlike the aspect and decoder steps, no activity result is set here; the listener alone
        // carries the outcome.
        finishGuidedStepSupportFragments();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The +1 skips the version row: default 2 focuses list position 3.
        setSelectedActionPosition(defaultPosition+1);
        setDescription(R.string.setting_playback_audiotrack_title_description);
    }

    public void setListener(TrackSelectListener listener) {
        this.listener=listener;
    }

}

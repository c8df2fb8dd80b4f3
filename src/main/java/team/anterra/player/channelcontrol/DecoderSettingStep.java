/*
 * Lets the user fix a player engine for one channel, or pick the default entry that uses the
 * app-wide default player. Only engines accepted by AppConfig.isEngineAvailable are listed.
 * buildActions fills decoders and selectedPosition, and onStart reads selectedPosition. A click
 * stores the chosen PlayerType or removes the override, sets result 1006, finishes the host
 * activity and sends the reset-player broadcast.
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

import player.core.engine.PlayerType;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.model.Channel2;
import team.halva.android.stb.tvplayerplus.release.R;

public class DecoderSettingStep extends ChannelControlFragment {

    private Channel2 channel4;
    int selectedPosition = 0;
    /**
     * The filtered engine list. selectedPosition is an index into this array, while each action's
     * id is the engine's ordinal.
     */
    PlayerType [] decoders;

    public static DecoderSettingStep newInstance(Channel2 channel) {
        DecoderSettingStep f = new DecoderSettingStep();
        Bundle args = new Bundle();
        args.putSerializable("channel",channel);
        f.setArguments(args);
        return f;
    }

    private List<GuidedAction> buildActions() {
        FragmentActivity activity=getActivity();
        channel4 = (Channel2) getArguments().getSerializable("channel");

        List<GuidedAction> actions = new ArrayList<>();
        actions.add(ApplicationBase.buildVersionAction(activity));

        decoders = PlayerType.getActiveListMediaPlayerId(new PlayerType.Filter() {
            @Override
            public boolean accept(PlayerType el) {
                return AppConfig.isEngineAvailable(el);
            }
        });

        // position 0 is the default entry, decoders follow from 1
        selectedPosition = 0;
        // -1 means no stored engine. No ordinal equals -1, so the loop below then leaves
        // selectedPosition at 0.
        int id=-1;
        if (AppPreferences.hasPlayerForChannel(activity, channel4)) {
            id = AppPreferences.getPlayerForChannel(activity, channel4).ordinal();
        }
        // Maps the stored ordinal to its position. For ordinals [0, 3, 5] and stored 3, i=1
        // matches and selectedPosition becomes 2. A stored engine that is no longer available
        // never matches, so the default entry stays checked.
        for (int i=0;i<decoders.length;i++) {
            if (decoders[i].ordinal() == id) selectedPosition = i+1;
        }

        GuidedAction action;
        // Id -1 is the default entry; its description names the app-wide default player.
        action = new GuidedAction.Builder(activity)
                .id(-1)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_player_default))
                .checkSetId(1)
                .checked(selectedPosition == 0)
                .title(getResources().getString(R.string.def))
                .description(AppPreferences.getDefaultPlayer(activity).getFullNameMediaPlayer(activity))
                .build();
        actions.add(action);

        for (int i=0;i< decoders.length ;i++) {
            // The id is the ordinal, not the loop index, so PlayerType.byOrdinal in the click
            // handler recovers the engine whatever the filter left out.
            action = new GuidedAction.Builder(activity)
                    .id(decoders[i].ordinal())
                    .icon(AppCompatResources.getDrawable(activity, decoders[i].getIconRes()))
                    .checkSetId(1)
                    .checked(i == selectedPosition-1)
                    .title(decoders[i].getFullNameMediaPlayer(activity))
                    .description(decoders[i].getDescriptionNameMediaPlayer(activity))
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
        String title = getResources().getString(R.string.setting_decoder_switch_title);
        String breadcrumb =  getResources().getString(R.string.setting_decoder_switch_title_description);
        // Empty description; unlike the sibling steps, the channel name is not shown.
        String description = "";
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.background_default_channel);
        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        FragmentActivity activity=getActivity();
        // -1 is the default entry, meaning the channel loses its engine override.
        if (action.getId()==-1) {
            AppPreferences.removePlayerForChannel(activity,channel4);

        } else {
            AppPreferences.setPlayerForChannel(activity,channel4, PlayerType.byOrdinal((int) action.getId()));
        }

        getActivity().setResult(1006);
        // The whole activity is finished here rather than just the guided steps. The broadcast
        // then uses the activity captured at the top of the method.
        getActivity().finish();
        ActivityMain.sendResetPlayerBroadcast(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The +1 skips the version row, so default gives position 1 and decoders[i] gives position
        // i+2.
        setSelectedActionPosition(selectedPosition+1);
        setDescription(R.string.setting_decoder_switch_content_description);
    }

}

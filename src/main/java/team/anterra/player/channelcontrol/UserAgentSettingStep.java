/*
 * Edits one channel's user agent override through a single guided action. buildActions stores the
 * channel in channel5 and adds the row with id 1. refreshUserAgent fills that row's description
 * with the stored override or the "from channels" text. Clicking the row opens an input dialog;
 * submit stores non-empty text, removes the override on empty text, and then refreshes the row.
 * onStart sets result 1006 and refreshes, so the row text is current whenever the step starts.
 */
package team.anterra.player.channelcontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.util.DialogHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class UserAgentSettingStep extends ChannelControlFragment {

    private Channel2 channel5;
    /**
     * Never changed after the reset in buildActions, so onStart always focuses the single row at
     * list position 1.
     */
    int selectedPosition = 0;

    public static UserAgentSettingStep newInstance(Channel2 channel) {
        UserAgentSettingStep f = new UserAgentSettingStep();
        Bundle args = new Bundle();
        args.putSerializable("channel",channel);
        f.setArguments(args);
        return f;
    }

    private List<GuidedAction> buildActions() {
        FragmentActivity activity=getActivity();
        channel5 = (Channel2) getArguments().getSerializable("channel");

        List<GuidedAction> actions = new ArrayList<>();
        actions.add(ApplicationBase.buildVersionAction(activity));

        selectedPosition = 0;
        GuidedAction action;

        // Id 1 is the key that refreshUserAgent and onGuidedActionClicked use to find this row.
        // Its description is filled later by refreshUserAgent.
        action = new GuidedAction.Builder(activity)
                .id(1)
                .title(getResources().getString(R.string.setting_playback_useragent_title))
                .build();
        actions.add(action);

        return actions;
    }

    /**
     * Finds row 1, sets its description, then redraws only that row. It is called from onStart and
     * after each dialog submit, and it needs channel5 and the row from buildActions to exist
     * already.
     */
    public void refreshUserAgent() {
        FragmentActivity activity=getActivity();

        GuidedAction ua = findActionById(1);
        if (AppPreferences.hasUserAgentForChannel(activity, channel5)) {
            ua.setDescription(AppPreferences.getUserAgentForChannel(activity, channel5));
        } else {
            ua.setDescription(getString(R.string.from_channels));
        }
        // findActionPositionById returns the list position, version row included, which
        // notifyActionChanged expects.
        notifyActionChanged(findActionPositionById(1));
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_playback_useragent_title);
        String breadcrumb =  getResources().getString(R.string.setting_playback_useragent_title_description);
        String description = channel5.getName();
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_aspect);
        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        final Context context=getActivity();
        int id=(int)action.getId();
        if (id==1) {
            // The dialog gets the stored override and the channel entry's own user agent, so the
            // user can start from either.
            DialogHelper.showInputDialog(context,
                    context.getString(R.string.setting_playback_useragent_title),
                    context.getString(R.string.setting_playback_useragent_title_description),
                    getString(R.string.from_channels),
                    context.getString(R.string.save),
                    context.getString(R.string.cancel),
                    AppPreferences.getUserAgentForChannel(context,channel5),
                    channel5.getCurrentEntry().getUserAgent(), 1,
                    new DialogHelper.InputCallback() {
                        @Override
                        public boolean validate(String input) {
                            // Every input is accepted, including empty text, which submit treats
                            // as "clear the override".
                            return true;
                        }

                        @Override
                        public void submit(String input) {
                            // TextUtils.isEmpty is true for null and "", and in both cases the
                            // override is removed and the channel's own user agent applies again.
                            if (TextUtils.isEmpty(input)) {
                                AppPreferences.removeUserAgentForChannel(context, channel5);
                            } else {
                                AppPreferences.setUserAgentForChannel(context, channel5, input);
                            }
                            refreshUserAgent();
                        }

                        // Cancelling leaves both the preference and the row text unchanged.
                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The +1 skips the version row and lands on the user agent row.
        setSelectedActionPosition(selectedPosition+1);
        setDescription(R.string.setting_playback_useragent_title_description);
        // The result is set when the step starts, not when the user saves, so the caller sees 1006
        // even if nothing was changed.
        getActivity().setResult(1006);
        refreshUserAgent();
    }

}

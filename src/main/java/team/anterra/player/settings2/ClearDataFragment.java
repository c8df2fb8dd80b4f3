/*
 * Builds a leanback guided-step settings screen whose actions reset groups of saved preferences.
 * buildClearActions produces the list, with most entries gated by AppConfig flags, and
 * onGuidedActionClicked maps each action id back to a key prefix that clearPrefixedSettings
 * removes from the default SharedPreferences. The action ids are the only link between these two
 * methods, so an id changed in one must be changed in the other. onResume re-checks whether the
 * latest-channels entry can be used, because the saved list may have changed while the screen was
 * not visible.
 */
package team.anterra.player.settings2;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.ToastUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ClearDataFragment extends SettingsGuidedFragment {

    public static ClearDataFragment newInstance() {
        return new ClearDataFragment();
    }

    /**
     * Returns the actions in display order: the version entry, then decoders, aspect, tracks, user
     * agent, latest channels and clear-all. Display order differs from id order, so tracks has id
     * 1 but is shown fourth; only the ids matter to the click switch. Chevron style 3 is set as
     * the default on the shared stylist before any action is built.
     */
    private List<GuidedAction> buildClearActions() {

        TvActionsStylist tvActionsStylist = (TvActionsStylist) getGuidedActionsStylist();
        tvActionsStylist.setDefaultChevron(3);
        FragmentActivity activity = getActivity();
        List<GuidedAction> actions = new ArrayList<>();

        actions.add(ApplicationBase.buildVersionAction(activity));

        if (AppConfig.isClearDecodersEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(2L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_decoders))
                    .title(R.string.setting_clear_decoder_title)
                    .description(R.string.setting_clear_decoder_title_description)
                    .build());
        }

        if (AppConfig.isClearAspectEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(3L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_aspect))
                    .title(R.string.setting_clear_aspect_title)
                    .description(R.string.setting_clear_aspect_title_description)
                    .build());
        }

        if (AppConfig.isClearTracksEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(1L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_audiotracks))
                    .title(R.string.setting_clear_tracks_title)
                    .description(R.string.setting_clear_tracks_title_description)
                    .build());
        }

        if (AppConfig.isClearUserAgentEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(4L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_useragent))
                    .title(R.string.setting_clear_useragent_title)
                    .description(R.string.setting_clear_useragent_title_description)
                    .build());
        }

        // The latest-channels entry is always listed but stays disabled unless a last-channels
        // value exists and the last-channels group is shown; onResume repeats the same test, so
        // the two conditions must stay in step.
        actions.add(new GuidedAction.Builder(activity)
                .id(20L)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_channels_last))
                .title(R.string.setting_clear_latest_channels_title)
                .description(R.string.setting_clear_latest_channels_title_description)
                .enabled((AppPreferences.getLastChannels(activity) != null && AppPreferences.isShowGroupLast(activity)))
                .build());


        if (AppConfig.isClearAllEnabled()) {
            actions.add(new GuidedAction.Builder(activity)
                    .id(10L)
                    .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_guideaction_clear_channels))
                    .title(R.string.setting_clear_all_title)
                    .description(R.string.setting_clear_all_title_description)
                    .build());
        }

        return actions;
    }


    /**
     * Reads the full default preference map once and removes, key by key through AppPreferences,
     * each key that starts with searchString. A positive message id shows a warning toast
     * afterwards; 0 shows nothing, which lets clear-all run several prefixes and report only once.
     */
    public void clearPrefixedSettings(String searchString, int message) {

        FragmentActivity activity = getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        Map<String, ?> keys = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : keys.entrySet()) {

            String key = entry.getKey();
            // The match is case-sensitive and prefix-only. "player_" removes "player_codec" but
            // not "Player_codec", nor the global user agent "player_useragent".
            if (key.startsWith(searchString) && !key.equals("player_useragent")) {
                AppPreferences.removePref(activity, key);
            }
        }

        if (message > 0) {
            ToastUtils.showWarning(activity, message);
        }
    }


    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        actions.addAll(buildClearActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        Drawable defaultIcon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_clear);
        return new GuidanceStylist.Guidance(getResources().getString(R.string.setting_data_clear_title), getResources().getString(R.string.setting_data_clear_title_description), getResources().getString(R.string.setting_data_title), defaultIcon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        FragmentActivity activity = getActivity();
        int id = (int) action.getId();

        // Each case passes the prefix of one settings group; for example, id 3 removes every key
        // starting with aspect_.
        switch (id) {
            case 2:
                clearPrefixedSettings("player_", R.string.setting_clear_decoder_done);
                break;
            case 3:
                clearPrefixedSettings("aspect_", R.string.setting_clear_aspect_done);
                break;
            case 1:
                clearPrefixedSettings("audiotrack_", R.string.setting_clear_tracks_done);
                break;
            case 4:
                clearPrefixedSettings("useragent_", R.string.setting_clear_useragent_done);
                break;
            // Clear-all runs the four prefixes with message 0 so that none of them shows its own
            // toast, then shows a single notification.
            case 10:
                clearPrefixedSettings("audiotrack_", 0);
                clearPrefixedSettings("player_", 0);
                clearPrefixedSettings("aspect_", 0);
                clearPrefixedSettings("useragent_", 0);
                ToastUtils.showNotification(getActivity(), R.string.setting_clear_all_done);
                break;
            // The prefix is per profile: with a profile prefix of p1, keys starting with
            // p1_last_channels are removed and other profiles' lists stay in place.
            case 20:
                clearPrefixedSettings(AppPreferences.getProfilePrefix(activity) + "_last_channels", R.string.setting_clear_latest_channels_done);
                break;
        }

        // Reached after every click, including ids that no case matches, so a done notification
        // always follows any earlier toast.
        ToastUtils.showNotification(activity, R.string.done);
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity context = getActivity();

        // findActionById returns null when no action has id 20, and then the refresh is skipped;
        // otherwise only that row is redrawn with its recomputed enabled state.
        GuidedAction action = findActionById(20L);
        if (action != null) {
            action.setEnabled((AppPreferences.getLastChannels(context) != null && AppPreferences.isShowGroupLast(context)));
            notifyActionChanged(findActionPositionById(20L));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setDescriptionRes(R.string.setting_data_clear_content_description);
    }
}

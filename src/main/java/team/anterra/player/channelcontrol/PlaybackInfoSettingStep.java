/*
 * Lists the stream metadata of the current media as read-only guided actions, one per field, and
 * opens a dialog with the full value when one is clicked. newInstance puts the media data and the
 * channel in the arguments. The class keeps no fields, so buildActions and onCreateGuidance each
 * read the arguments again. URL values are left out unless AppConfig allows them; when shown they
 * get their own icon and open a QR dialog instead of a text dialog. No activity result is set.
 */
package team.anterra.player.channelcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import media.core.model.MediaData;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.MetadataLabels;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class PlaybackInfoSettingStep extends ChannelControlFragment {

    public static PlaybackInfoSettingStep newInstance(MediaData mediaData, Channel2 channel) {
        PlaybackInfoSettingStep f = new PlaybackInfoSettingStep();
        Bundle args = new Bundle();
        args.putSerializable("mediadata",mediaData);
        args.putSerializable("channel",channel);
        f.setArguments(args);
        return f;
    }

    private List<GuidedAction> buildActions() {
        List<GuidedAction> actions = new ArrayList<>();

        Channel2 channel2 = (Channel2) getArguments().getSerializable("channel");

        FragmentActivity activity=getActivity();
        MediaData mediaData = (MediaData) getArguments().getSerializable("mediadata");

        actions.add(ApplicationBase.buildVersionAction(activity));

        // Each entry pairs a field, which picks the row title through MetadataLabels, with its
        // text, which becomes the row description.
        for(Pair<MediaData.Field, String> el : mediaData.getEntries(getActivity())) {

            // stream URLs are listed only when allowed
            if (!AppConfig.canShowStreamUrls() && UrlUtils.isUrl(el.second)) continue;

            // The icon uses the same isUrl test as the filter above, so URL rows look different
            // from plain info rows. No ids are set, because the click handler works only from the
            // title and description.
            GuidedAction action1 = new GuidedAction.Builder(activity)
                    .icon(AppCompatResources.getDrawable(activity, UrlUtils.isUrl(el.second)?R.drawable.ic_guideaction_streamurl:R.drawable.ic_guideaction_streaminfo))
                    .title(MetadataLabels.getMetadataTitle(activity, el.first))
                    .description(el.second)
                    .build();
            actions.add(action1);
        }
        return actions;
    }

    /**
     * The cast requires the guided actions stylist to be a TvActionsStylist. The chevron default
     * is set before any action is added.
     */
    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        ((TvActionsStylist)this.getGuidedActionsStylist()).setDefaultChevron(2);
        actions.addAll(buildActions());
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.setting_playback_info_title);
        String breadcrumb =  getResources().getString(R.string.setting_playback_info_title_description);

        Channel2 channel2 = (Channel2) getArguments().getSerializable("channel");
        String description = channel2.getName();
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.background_default_channel);
        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The description holds the field value, so the same isUrl test decides the dialog. URL
        // values go to the QR dialog with the value passed twice; other values go to the plain
        // text dialog.
        if (UrlUtils.isUrl(action.getDescription().toString())) {
            DialogHelper.showQrDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString(), action.getDescription().toString(), true);
        } else {
            DialogHelper.showDialog(getActivity(), action.getTitle().toString(), action.getDescription().toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // No selection is set, unlike the sibling steps, so focus stays where the framework puts
        // it.
        setDescription(R.string.setting_playback_info_content_description);
    }

}

/*
 * Hosts one channel or player setting step, chosen by the mode extra, as the root guided step of a
 * settings screen. Callers start it with start, startWithSecondary or startWithList, which pack
 * the mode, a main and a secondary serializable object and a result code into the intent and use
 * request code 105. D-pad left at the root ends the step with that result code. In mode 5 a chosen
 * audio track is broadcast to the main activity and the screen closes.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import java.io.Serializable;
import java.util.ArrayList;

import media.core.model.MediaData;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.channelcontrol.AspectSettingStep;
import team.anterra.player.channelcontrol.AudioTrackSettingStep;
import team.anterra.player.channelcontrol.ChannelControlFragment;
import team.anterra.player.channelcontrol.DecoderSettingStep;
import team.anterra.player.channelcontrol.PlaybackInfoSettingStep;
import team.anterra.player.channelcontrol.UserAgentSettingStep;
import team.anterra.player.settings2.RefreshSettingsFragment;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivityGuidestepModes extends PosterActivity {
    /**
     * Result code given by the caller, returned when the user leaves with D-pad left.
     */
    private int resultCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveResourceId(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);

        int mode = getIntent().getIntExtra("mode", 0);
        resultCode = getIntent().getIntExtra("result", 0);
        // The casts below assume each starter passed the right types: mode 1 needs MediaData and
        // Channel2, modes 2, 4 and 6 a Channel2 object, and mode 5 a Channel2 as the secondary
        // object.
        Object extra = getIntent().getSerializableExtra("object");
        Object extraSecondary = getIntent().getSerializableExtra("object_secondary");
        switch (mode) {
            case 1:
                guidedStep = PlaybackInfoSettingStep.newInstance((MediaData) extra, (Channel2) extraSecondary);
                break;
            case 2:
                guidedStep = DecoderSettingStep.newInstance((Channel2) extra);
                break;
            case 3:
                guidedStep = RefreshSettingsFragment.newInstance();
                break;
            case 4:
                guidedStep = AspectSettingStep.newInstance((Channel2) extra);
                break;
            case 5:
                // In mode 5 the object extra is the track list that startWithList stored, read
                // back as a string list; the default extra goes to the step with it.
                ArrayList<String> tracks = getIntent().getStringArrayListExtra("object");
                int defaultTrack = getIntent().getIntExtra("default", 0);
                guidedStep = AudioTrackSettingStep.newInstance((Channel2) extraSecondary, tracks, defaultTrack);
                ((AudioTrackSettingStep) guidedStep).setListener(track -> {
                    ActivityMain.sendAudioTrackBroadcast(ApplicationBase.getAppContext(), track);
                    finish();
                });
                break;
            case 6:
                guidedStep = UserAgentSettingStep.newInstance((Channel2) extra);
                break;
            default:
                break;
        }
        GuidedStepSupportFragment.addAsRoot(this, guidedStep, R.id.content);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isVertical = event.getAction() == KeyEvent.ACTION_DOWN;
        // isVertical is true for key-down events only; a channel control fragment in the content
        // container gets first look at them.
        if (isVertical) {
            if (currentFragment() instanceof ChannelControlFragment)
                if (((ChannelControlFragment) currentFragment()).handleKeyEvent(event))
                    return true;
       }
        FragmentManager manager = getSupportFragmentManager();
        if (isVertical && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            // With no back stack the root step is shown, so left ends all guided steps with the
            // caller's result code and consumes the key.
            if (manager != null && manager.getBackStackEntryCount() == 0) {
                setResult(resultCode);
                guidedStep.finishGuidedStepSupportFragments();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Finds whichever fragment now sits in the content container.
     */
    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    public static void start(Activity where, int mode, Serializable object, int result) {
        Intent intent = new Intent(where, ActivityGuidestepModes.class);
        intent.putExtra("mode", mode);
        // Without an object the extra is left out, so onCreate reads null for it.
        if (object != null)
            intent.putExtra("object", object);
        intent.putExtra("result", result);
        where.startActivityForResult(intent, 105, ActivityOptionsCompat.makeSceneTransitionAnimation(where).toBundle());

        // Scene transitions don't apply before Lollipop, so a fade is requested instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            where.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Always uses mode 5, with the track list in the object slot and the channel in
     * object_secondary.
     */
    public static void startWithList(Activity where, ArrayList<String> tracks, int track, Serializable object, int result) {
        Intent intent = new Intent(where, ActivityGuidestepModes.class);
        intent.putExtra("mode", 5);
        intent.putExtra("object", tracks);
        intent.putExtra("object_secondary", object);
        intent.putExtra("default", track);
        intent.putExtra("result", result);
        where.startActivityForResult(intent, 105, ActivityOptionsCompat.makeSceneTransitionAnimation(where).toBundle());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            where.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Like start, but also carries a secondary object, as mode 1 needs.
     */
    public static void startWithSecondary(Activity where, int mode, Serializable object, Serializable secondary, int result) {
        Intent intent = new Intent(where, ActivityGuidestepModes.class);
        intent.putExtra("mode", mode);
        intent.putExtra("object", object);
        intent.putExtra("object_secondary", secondary);
        intent.putExtra("result", result);
        where.startActivityForResult(intent, 105, ActivityOptionsCompat.makeSceneTransitionAnimation(where).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            where.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Step added as root in onCreate and ended when the user presses left at the root.
     */
    GuidedStepSupportFragment guidedStep;
}

/*
 * Opens settings as a guided-step root fragment chosen by the int extra "mode", launched with a
 * scene-transition animation under request code 102. A DPAD_LEFT press that nothing else handles,
 * with the back stack empty, closes every guided step and returns result 1001. start catches
 * launch failures and prints them instead of throwing.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import team.anterra.player.ThemeHelper;
import team.anterra.player.settings2.DeleteDataFragment;
import team.anterra.player.settings2.InterfaceSettingsFragment;
import team.anterra.player.settings2.SettingsGuidedFragment;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivitySettings extends PosterActivity {

    SettingsGuidedFragment settingsFragment;

    /**
     * Activity options come from a scene transition; on versions before API 21 a fade is applied
     * instead. Any exception from startActivityForResult is printed, and the fade is still applied
     * afterwards.
     */
    public static void start(Activity activity, int mode) {
        Intent intent = new Intent(activity, ActivitySettings.class);
        intent.putExtra("mode", mode);
        ActivityOptionsCompat optionsCompat= ActivityOptionsCompat.makeSceneTransitionAnimation(activity);
       Bundle options= optionsCompat.toBundle();
        try {
            activity.startActivityForResult(intent, 102, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The fragments see the key first; only an unhandled key-down event is checked here.
        boolean handled = super.dispatchKeyEvent(event);
        if (!handled)
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                FragmentManager fm = getSupportFragmentManager();
                if(fm == null) return handled;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // An empty back stack means the root step is showing, so LEFT closes the
                        // whole settings flow rather than stepping back.
                        if (fm.getBackStackEntryCount() == 0) {
                            setResult(1001);
                            settingsFragment.finishGuidedStepSupportFragments();
                            return true;
                        }
                        break;
                }
            }
        return handled;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveResourceId(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);
        // With no extra the mode is 100, which falls to the last branch, so
        // InterfaceSettingsFragment.newInstance receives 100.
        int mode = getIntent().getIntExtra("mode", 100);
        // 108, 109 and 110 select specific fragments; every other value, for example 105, is
        // passed to InterfaceSettingsFragment.newInstance unchanged.
        if (mode == 108)
            settingsFragment = DeleteDataFragment.newInstance();
        else if (mode == 109)
            settingsFragment = new InterfaceSettingsFragment.MainSettingsFragment();
        else if (mode == 110)
            settingsFragment = new InterfaceSettingsFragment.ChannelsFragment();
        else
            settingsFragment = InterfaceSettingsFragment.newInstance(mode);
        GuidedStepSupportFragment.addAsRoot(this, settingsFragment, R.id.content);
    }
}

/*
 * Shows SystemInfoFragment as the root guided step, launched under request code 106 with a
 * scene-transition animation. A DPAD_LEFT key-down with an empty back stack sets result 1001 and
 * closes every guided step; any other key goes to super.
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
import team.anterra.player.settings2.SystemInfoFragment;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivitySettingsInfo extends PosterActivity {

    GuidedStepSupportFragment infoFragment;

    /**
     * On versions before API 21 a fade is applied after the start call.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivitySettingsInfo.class);
        activity.startActivityForResult(intent, 106,  ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        if(fm == null) return  super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:

                    if (fm.getBackStackEntryCount() == 0) {
                        setResult(1001);
                        infoFragment.finishGuidedStepSupportFragments();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveResourceId(this,R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent) );
        super.onCreate(savedInstanceState);

        // The field keeps this instance so dispatchKeyEvent can close its guided steps.
        infoFragment = SystemInfoFragment.newInstance();
        GuidedStepSupportFragment.addAsRoot(this, infoFragment, R.id.content);
    }
}

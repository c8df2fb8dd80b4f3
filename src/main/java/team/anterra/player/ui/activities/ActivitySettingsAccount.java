/*
 * Shows either the profile fragment (mode 7) or the account fragment (any other mode) as the root
 * guided step. DPAD_LEFT key-down at the root with an empty back stack returns result 1001 and
 * closes the steps. Until key events have paused for 200 ms after the screen opens, every other
 * event is consumed here instead of reaching the fragment.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import team.anterra.player.ThemeHelper;
import team.anterra.player.settings2.AccountSettingsFragment;
import team.anterra.player.settings2.ProfileSettingsFragment;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivitySettingsAccount extends PosterActivity {

    GuidedStepSupportFragment accountFragment;

    private Handler handler2;

    public static void start(Activity activity, int mode) {
        Intent intent = new Intent(activity, ActivitySettingsAccount.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 106,  ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // Swallows key events until no key has arrived for 200 ms.
    private boolean backGuard = true;
    /**
     * The LEFT-at-root check runs before the guard, so that press can close the screen even while
     * the guard is active. Each event while guarded cancels and re-posts the reset 200 ms ahead,
     * so a held key keeps the guard alive. Each guarded event also moves focus back to the profile
     * fragment's first real action.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && event.getAction() == KeyEvent.ACTION_DOWN)
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && fm.getBackStackEntryCount() == 0) {
                setResult(1001);
                accountFragment.finishGuidedStepSupportFragments();
                return true;
            }
        if(backGuard){
            if(handler2!= null)handler2.removeCallbacks(resetBackGuard);
            if(handler2!= null)handler2.postDelayed(resetBackGuard, 200);
            if(accountFragment instanceof  ProfileSettingsFragment)((ProfileSettingsFragment) accountFragment).focusFirstRealAction();
            return true ;
        }
        else
            return super.dispatchKeyEvent(event);
    }
    /**
     * Only ever sets the flag to false, so the guard works once per activity instance.
     */
    Runnable resetBackGuard =  () -> backGuard = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveResourceId(this,R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent) );
        super.onCreate(savedInstanceState);
        // Must exist before the first key event; while it is null the reset is never posted and
        // the guard stays on.
        handler2 = new Handler();
        int mode = getIntent().getIntExtra("mode", 100);
        if (mode == 7){
            accountFragment = ProfileSettingsFragment.newInstance();
        }
        else{
            accountFragment =  AccountSettingsFragment.newInstance();
        }
        GuidedStepSupportFragment.addAsRoot(this, accountFragment, R.id.content);
    }


}

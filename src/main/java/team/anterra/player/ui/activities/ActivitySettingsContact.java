/*
 * Shows ContactFragment as the root guided step, launched under request code 106 with a
 * scene-transition animation. Key handling runs through onKeyDown in this order: the activity's
 * default handling, then the contact fragment, then a DPAD_LEFT close at the root that returns
 * result 1001.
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
import team.anterra.player.settings2.ContactFragment;
import team.anterra.player.util.StartupChecks;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivitySettingsContact extends PosterActivity {

    ContactFragment contactFragment;
    /**
     * On versions before API 21 a fade replaces the scene transition.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, ActivitySettingsContact.class);
        activity.startActivityForResult(intent,106,  ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveResourceId(this,R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent) );
        super.onCreate(savedInstanceState);

        contactFragment = ContactFragment.newInstance();
        GuidedStepSupportFragment.addAsRoot(this, contactFragment, R.id.content);
        StartupChecks.isNetworkAvailable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        if (!handled) {
            if(contactFragment.handleKeyEvent(event)) return true;
            FragmentManager fm = getSupportFragmentManager();
            // Closes only when the back stack is empty, so from a deeper step the LEFT key is not
            // handled here.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && fm != null && fm.getBackStackEntryCount() == 0) {
                setResult(1001);
                contactFragment.finishGuidedStepSupportFragments();
                return true;
            }
        }
        return handled;
    }
}

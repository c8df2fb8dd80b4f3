/*
 * Shows ClearDataFragment as the root guided step. A DPAD_LEFT key-down with an empty back stack
 * sets result 1001 and closes every guided step instead of reaching the fragment.
 */
package team.anterra.player.ui.activities;

import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import team.anterra.player.ThemeHelper;
import team.anterra.player.settings2.ClearDataFragment;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivitySettingsClear extends PosterActivity {

    GuidedStepSupportFragment clearFragment;

    /**
     * The LEFT check runs before super, so at the root the fragment never receives that press.
     * With a non-empty back stack, or for any other key, super handles the event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        if(fm == null) return  super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (fm.getBackStackEntryCount() == 0) {
                        setResult(1001);
                        clearFragment.finishGuidedStepSupportFragments();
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

        // The same instance is kept in the field so dispatchKeyEvent can close its guided steps.
        clearFragment =  ClearDataFragment.newInstance();
        GuidedStepSupportFragment.addAsRoot(this, clearFragment, R.id.content);
    }
}

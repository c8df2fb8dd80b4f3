/*
 * Hosts fragments in R.id.content on top of the ModalActivity base. dispatchKeyEvent first offers
 * key-down events to the current settings, episode or details fragment. It then maps D-pad right
 * to center on a guided action that opens a sub-step, and makes D-pad left pop the back stack or
 * close the activity. All other keys fall through to the ModalActivity key map. onCreate sets up
 * the full-screen window and layout, then calls bindViews so the inherited status views are wired.
 */
package team.anterra.player.ui.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

import team.anterra.player.settings2.SettingsGuidedFragment;
import team.anterra.player.details.EpisodeFragment;
import team.anterra.player.details.DetailsFragment;
import team.anterra.player.util.LocaleUtils;
import team.anterra.player.util.DeviceInfo;
import team.halva.android.stb.tvplayerplus.release.R;

public class PosterActivity extends ModalActivity {
    /**
     * Set in onCreate from DeviceInfo.isDefaultLauncher; when false, a long press on an exit key
     * closes the activity.
     */
    boolean isLeanbackDevice;

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.createLocaleContext(newBase));
    }

    /**
     * True only when a guided step is current, the content fragment is not a DetailsFragment, the
     * selected position lies inside the action list, and that action hasNext; a negative or
     * out-of-range position gives false.
     */
    protected boolean selectedActionHasNext() {
        GuidedStepSupportFragment currentGuidedStepSupportFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager());
        boolean isNext = false;
        if (currentGuidedStepSupportFragment != null) {
            if( !(currentFragment() instanceof DetailsFragment)) {
                List<GuidedAction> actions = currentGuidedStepSupportFragment.getActions();
                int pos = currentGuidedStepSupportFragment.getSelectedActionPosition();
                if(pos >= 0 && pos < actions.size())
                    isNext = actions.get(pos).hasNext();
            }
        }
        return isNext;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // isActionUp holds true for ACTION_DOWN, so the fragments and the left-arrow branch see
        // only key-down events.
        boolean isActionUp = event.getAction() == KeyEvent.ACTION_DOWN;

        // Fragments get the first chance in the order settings, episode, details; one returning
        // true consumes the key.
        if (isActionUp && (currentFragment() instanceof SettingsGuidedFragment) && ((SettingsGuidedFragment) currentFragment()).handleKeyEvent(event))
            return true;
        if (isActionUp && (currentFragment() instanceof EpisodeFragment) && ((EpisodeFragment) currentFragment()).handleKey(event))
            return true;
        if (isActionUp && (currentFragment() instanceof DetailsFragment)) {
            boolean result = ((DetailsFragment) currentFragment()).handleKey(event);
            if(result)
                return true;
        }

        // This remap applies to both down and up events, and the new event keeps the original
        // action, so the guided step receives a full center press and opens the sub-step.
        if(selectedActionHasNext()
                && KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
            return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_DPAD_CENTER));
        }
        else if(isActionUp && KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {

            // Left pops one back-stack entry when there is one; on the root it closes with result
            // 1001. Either way the key is consumed, so left never reaches the inherited key map.
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null && manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            } else {
	            setResult(1001);
                finish();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, which window features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        isLeanbackDevice = DeviceInfo.isDefaultLauncher(this);

        setContentView(R.layout.activity_poster);
        context = this;
        handler = new Handler();
        // Comes after setContentView because it looks up views in activity_poster.
        bindViews();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if(!isLeanbackDevice
            && DeviceInfo.isExitKey(event.getKeyCode())) {
            finish();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        // The search key closes this activity and opens search in its place.
        finish();
        ActivitySearch.launch(this);
        return true;
    }

    @Override
    protected void onPause() {
        // super runs the base background check, which may call finish, so isFinishing is read
        // after it; below Lollipop a finishing activity gets a fade transition.
        super.onPause();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            if(isFinishing())
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}

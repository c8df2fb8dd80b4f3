/*
 * Full-screen update screen shown over the player, hosting an UpdateFragment as a guided-step
 * root. The static active flag, raised in onCreate and cleared in onDestroy, makes start do
 * nothing while an instance exists. On creation it broadcasts to the main activity to hide player
 * controls and the overground layer and to stop playback, and key presses reach the fragment
 * before the activity.
 */
package team.anterra.player.updatework;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.KeyEvent;

import team.anterra.player.ActivityMain;
import team.anterra.player.ui.activities.ModalActivity;
import team.anterra.player.ui.activities.PosterActivity;
import team.anterra.player.util.DeviceInfo;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivityUpdate extends PosterActivity {
    UpdateFragment fragment;

    private static boolean active = false;
    public static void setActive(boolean value) { active = value; }

    public static void start(Activity c, boolean currentDisable) {
        if (!active) {
            // With currentDisable set and unless UpdateRepository reports an update in progress,
            // pending check and download work is cancelled and the repository reset, so the screen
            // opens on a fresh state.
            if (currentDisable && !UpdateRepository.isUpdateInProgress()) {
                UpdateCheckWork.cancelWork();
                UpdateDownloadWork.cancelDownload();
                UpdateRepository.getInstance().reset();
            }

            Intent intent = new Intent(c, ActivityUpdate.class);
            // Launched for result with request code 102, after which
            // ModalActivity.sendCloseBroadcast is sent; before Lollipop a fade is used in place of
            // the scene transition.
            c.startActivityForResult(intent, 102, ActivityOptionsCompat.makeSceneTransitionAnimation(c).toBundle());
            ModalActivity.sendCloseBroadcast(c);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                c.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are offered to the fragment; if it consumes one, the activity's
        // default handling is skipped.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (fragment != null && fragment.handleKeyEvent(event))
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the settings style is in place before the
        // window content is created.
        setTheme(R.style.Theme_Base_Settings);
        super.onCreate(savedInstanceState);

        fragment = UpdateFragment.createEmpty();
        ActivityMain.sendHidePlayerControlsBroadcast(this);
        ActivityMain.sendOvergroundHideBroadcast(this);
        ActivityMain.sendStopPlayerBroadcast(this);

        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
        active = true;
        completeSetup();
    }

    /**
     * The screen covers the player: the system bars are hidden at once, not only when the window
     * gains focus.
     */
    private void completeSetup() {
        DeviceInfo.hideSystemUi(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }
}

/*
 * A lighter overlay base that shares ModalActivity's close broadcast and most of its key map but
 * binds no status views and sends no hide-TV-interface broadcast. It keeps the screen on and asks
 * the main activity to show its overground layer. It finishes on the shared close broadcast, when
 * the app goes to background or the device stops being interactive, and on every onStop. Key
 * handling differs in places: BACK-type keys set result 2003 instead of 2001, the guide keys
 * always show the EPG, and DEL and F3 are not mapped.
 */
package team.anterra.player.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.settings.InfoButtonMode;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.LocaleUtils;
import team.anterra.player.util.UrlUtils;

public class SimpleModalActivity extends FragmentActivity {

    static{
        // Runs once at class load, before any view inflation, enabling AppCompat's vector loading
        // for drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, for the action that
     * ModalActivity.sendCloseBroadcast sends.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN events are mapped; the return value decides whether the framework also
        // handles the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BUTTON_L1:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_F5: {
                    finish();
                    ActivityMain.sendShowEpgPrevBroadcast(this);
                    // break leaves the switch and reaches the final super call, so this ends the
                    // same way as the next-key case.
                    break;
                }
                case KeyEvent.KEYCODE_BUTTON_R1:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_F6: {
                    finish();
                    ActivityMain.sendShowEpgNextBroadcast(this);
                    return super.dispatchKeyEvent(event);
                }
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_F10: {
                    ActivityMain.sendMuteBroadcast(this);
                    return super.dispatchKeyEvent(event);
                }
                case KeyEvent.KEYCODE_INFO:
                case KeyEvent.KEYCODE_F2:
                case KeyEvent.KEYCODE_PROG_GREEN: {
                    finish();
                    ActivityMain.sendShowInfoChannelBroadcast(this);
                    return true;
                }
                case KeyEvent.KEYCODE_B:
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BACK: {
                    // Same result code the guide keys set, but without the EPG broadcast.
                    setResult(2003);
                    finish();
                    return true;
                }
                case KeyEvent.KEYCODE_ALT_RIGHT:
                case KeyEvent.KEYCODE_GUIDE:
                case KeyEvent.KEYCODE_PROG_YELLOW: {
                    setResult(2003);
                    finish();
                    ActivityMain.sendShowEpgBroadcast(this);
                    return true;
                }
                case KeyEvent.KEYCODE_GRAVE: {
                    finish();
                    ActivitySearch.launch(this);
                    return true;
                }

                case KeyEvent.KEYCODE_CTRL_RIGHT:
                case KeyEvent.KEYCODE_MENU: {
                    // With the navigation menu mode off the key is swallowed and the overlay stays
                    // open.
                    if (AppPreferences.getNavigationMenu(this) != InfoButtonMode.off) {
                        setResult(2002);
                        finish();
                    }
                    return true;
                }

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_BUTTON_START:
                case KeyEvent.KEYCODE_BREAK:
                case KeyEvent.KEYCODE_F8:
                case KeyEvent.KEYCODE_PROG_BLUE: {
                    setResult(1006);
                    finish();
                    ActivityMain.sendPlayPauseBroadcast(this);

                    return true;
                }

                case KeyEvent.KEYCODE_LAST_CHANNEL:
                case KeyEvent.KEYCODE_F4: {
                    finish();
                    ActivityMain.sendSwapChannelsBroadcast(this);
                    return true;
                }

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_F7: {
                    finish();
                    ActivityMain.sendShowEpgSeekPrevBroadcast(this);
                    // Returns false, reporting the key unconsumed after closing and broadcasting.
                    return false;
                }

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_F9: {
                    finish();
                    ActivityMain.sendShowEpgSeekNextBroadcast(this);
                    return false;
                }

                case KeyEvent.KEYCODE_F11: {
                    // F11 and F12 are re-sent as volume key codes and leave the overlay open.
                    UrlUtils.sendKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN);
                    return true;
                }

                case KeyEvent.KEYCODE_F12: {
                    UrlUtils.sendKeyCode(KeyEvent.KEYCODE_VOLUME_UP);
                    return true;
                }
                default:
                    return super.dispatchKeyEvent(event);
            }
        }



        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(2001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unlike ModalActivity, no hide-TV-interface broadcast is sent.
        ActivityMain.sendShowTvOvergroundBroadcast(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("team.halva.android.stb.tvplayerplus.release.search_finish"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onPause() {
        Log.w("ANT:ActivityModal","onPause");
        super.onPause();
        // Closes the overlay once the app is in the background or the device is no longer
        // interactive.
        if(UrlUtils.isAppInBackground(ApplicationBase.getInstance()) || !DeviceInfo.isInteractive(this)) {
            Log.w("ANT:ActivityModal","onPause : finish");
            finish();
        }
    }

    @Override
    protected void onStop() {
        Log.w("ANT:ActivityModal","onStop");

        super.onStop();
        // Finishes whenever the activity stops, so it is closed whenever it stops being visible,
        // not only in the cases the pause check catches.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplied on every focus gain.
            DeviceInfo.hideSystemUi(this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources resolve through the locale context built by LocaleUtils.
        super.attachBaseContext(LocaleUtils.createLocaleContext(newBase));
    }
}

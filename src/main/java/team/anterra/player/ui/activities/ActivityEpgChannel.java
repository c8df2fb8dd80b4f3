/*
 * Full-screen activity that hosts the EPG channel fragment and returns a result to the activity
 * that launched it through start. It sets 2000 with the chosen channel, plus the program if one
 * was picked, 2001 on cancel, or the result code that was passed to start. Most of the logic is
 * key routing in dispatchKeyEvent. KeyEventHandler sees each key-down first, then the menu and
 * yellow keys are checked. Last comes handling by back-stack depth: at depth 0 the channel
 * fragment fills the content container, and at depth 1 the program fragment does.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import team.anterra.player.ActivityMain;
import team.anterra.player.util.AppUtils;
import team.anterra.player.ThemeUtils;
import team.anterra.player.a.KeyEventHandler;
import team.anterra.player.e.VirtualChannel;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.g.b.ChannelSelectionListener;
import team.anterra.player.g.b.EpgChannelFragment;
import team.anterra.player.g.b.EpgProgramFragment;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivityEpgChannel extends BaseActivity implements ChannelSelectionListener
{
    EpgChannelFragment channelFragment;
    KeyEventHandler keyHandler;
    boolean playerActivate;

    /**
     * Returns whatever fragment is in the content container; callers cast it by back-stack depth,
     * so the fragment shown at each depth must match the cast used in dispatchKeyEvent.
     */
    final Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to the window being created.
        setTheme(ThemeUtils.resolveTheme(this, R.attr.styleEpgChoice, R.style.Theme_Base_Settings_Transparent));

        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is added, which is why this comes
        // before the fragment transaction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Zero resources switch off the opening animation.
        overridePendingTransition(0, 0);

        VirtualChannel virtualChannel = (VirtualChannel) getIntent().getSerializableExtra("virtchannel");

        playerActivate = getIntent().getBooleanExtra("player_activate", false);
        channelFragment = EpgChannelFragment.newInstance(this, virtualChannel, playerActivate);
        // commitAllowingStateLoss does not throw if the activity state was already saved.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, channelFragment).commitAllowingStateLoss();

        keyHandler = new KeyEventHandler(this, new ActivityCallback(this));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Below API 21, a fade animation is applied when the activity is finishing.
        if (Build.VERSION.SDK_INT < 21){
            if (isFinishing()) {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * resultCode is stored as an extra and later becomes the result of DPAD_LEFT on the channel
     * list; requestCode comes back to the caller with every result.
     */
    public static void start(Activity fragment, VirtualChannel virtualChannel, boolean playerActivate, int requestCode, int resultCode) {
        Intent intent = new Intent(fragment, ActivityEpgChannel.class);
        intent.putExtra("virtchannel", virtualChannel);
        intent.putExtra("player_activate", playerActivate);
        intent.putExtra("result_code", resultCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 2001 marks a cancel; the yellow key and the back keys on deeper screens use it.
     */
    public void cancel()
    {
        setResult(2001);
        finish();
    }

    /**
     * Closes the channel fragment, opens the URL in the main activity and broadcasts a request to
     * hide the TV interface; no result is set here.
     */
    public void playChannel(String url)
    {
        channelFragment.close(true);
        ActivityMain.openUrl(this, url);
        ActivityMain.sendHideTvInterfaceBroadcast(this);
    }

    @Override
    public void finishWithChannel(VirtualChannel channel)
    {
        Intent intent = new Intent();
        intent.putExtra("virtual_channel", channel);

        setResult(2000, intent);
        finish();
    }

    @Override
    public void finishWithProgram(VirtualChannel channel, EpgProgram epgProgram)
    {
        Intent intent = new Intent();
        intent.putExtra("virtual_channel", channel);
        intent.putExtra("epg_program", epgProgram);

        setResult(2000, intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are routed; other actions go straight to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyHandler.handle(event)) {
                return true;
            }

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    // The menu key finishes the activity only for device type 3; otherwise it goes
                    // on to the depth-based handling.
                    if (AppUtils.getDeviceType(this)==3) {
                        finish();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_PROG_YELLOW:
                    cancel();
                    return true;
            }

            switch (getSupportFragmentManager().getBackStackEntryCount())
            {
                case 0:{
                    EpgChannelFragment eventChannel = (EpgChannelFragment) getContentFragment();

                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_B:
                        case KeyEvent.KEYCODE_ESCAPE:
                            // While the fragment reports busy, these keys are still consumed but
                            // do nothing.
                            if (!eventChannel.isBusy()) {
                                ActivityMain.sendHideTvInterfaceBroadcast(this);
                                setResult(2001);
                                channelFragment.close(true);
                            }
                            return true;

                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (!eventChannel.isBusy()) {
                                // Result code from start, or 1001 if none was stored. For example,
                                // when started with 1001, this sets 1001 and also calls
                                // onPosterClosed.
                                int code = getIntent().getIntExtra("result_code", 1001);
                                setResult(code);
                                channelFragment.close(true);
                                if (code == 1001)
                                    ActivityMain.onPosterClosed(this);
                            }
                            return true;

                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (!eventChannel.isBusy()) {
                                channelFragment.openDetails();
                            }
                            return true;
                    }
                }
                // Keys not matched at depth 0 reach super.
                break;

                case 1:
                    EpgProgramFragment eventProgram = (EpgProgramFragment) getContentFragment();

                    // The program fragment gets the key before the activity's own handling.
                    if (eventProgram.handleKey(event))
                        return true;

                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_B:
                        case KeyEvent.KEYCODE_ESCAPE:
                            cancel();
                            return true;

                        case KeyEvent.KEYCODE_BACK:
                            cancel();
                            return true;

                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // When canGoBack is false, the key leaves the switch and goes to
                            // super.
                            if (eventProgram.canGoBack()) {
                                getSupportFragmentManager().popBackStack();
                                return true;
                            }
                    }

                    break;

                case 2:
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_BACK:
                        case KeyEvent.KEYCODE_B:
                        case KeyEvent.KEYCODE_ESCAPE:
                            cancel();
                            return true;

                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // At depth 2, left always pops; depths above 2 have no handling here
                            // and go to super.
                            getSupportFragmentManager().popBackStack();
                            return true;
                    }
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onSearchRequested() {
        // Finishes before launching search; returning true marks the request as handled.
        finish();
        ActivitySearch.launch(this);
        return true;
    }
}

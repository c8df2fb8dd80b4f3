/*
 * Shows a channel and one of its programs in a full-screen modal and hands the user's choice back
 * to the caller. Key-down events go first to a remote number-entry handler, then to the details
 * fragment, and only then to this activity's own keys. Playing a channel or program returns result
 * code 2000 with them in the result intent. A typed channel number instead closes the screen and
 * asks the main activity by broadcast to switch to that number.
 */
package team.anterra.player.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppPreferences;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.details.ChannelDetailsFragment;
import team.anterra.player.details.ChannelActionListener;
import team.anterra.player.drawing.RemoteKeyHandler;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivityEpgChannelDescription
    extends ModalActivity implements ChannelActionListener {
  private ChannelDetailsFragment descriptionFragment;
  private RemoteKeyHandler keyHandler;

  @Override
  public boolean dispatchKeyEvent(KeyEvent intent) {
    // Only key-down events are routed here; all others go straight to the base class.
    if (intent.getAction() == KeyEvent.ACTION_DOWN) {
      if (keyHandler.handleKey(intent))
        return true;

      if (descriptionFragment.handleKey(intent))
        return true;

      switch (intent.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
          // Left on the first row leaves with the caller's result_code extra, or 1001 when that
          // extra is absent.
          if (descriptionFragment.isFirstRowSelected()) {
            setResult(getIntent().getIntExtra("result_code", 1001));
            finish();
            return true;
          }
          break;

        case KeyEvent.KEYCODE_PROG_YELLOW:
          // Yellow closes the screen without setting a result here.
          finish();
          return true;
      }
    }

    return super.dispatchKeyEvent(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setTheme(ThemeHelper.resolveResourceId(this,
        R.attr.styleEpgChoice, R.style.Theme_Base_Settings_Transparent));

    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
      overridePendingTransition(0, 0);

    // The extras must hold a Channel2 and, optionally, an EpgProgram; without a program the
    // channel's current program in the resolved EPG language is shown.
    Channel2 c = (Channel2) getIntent().getSerializableExtra("virtchannel");
    EpgProgram p = (EpgProgram) getIntent().getSerializableExtra("epg_program");
    boolean playerActivate = getIntent().getBooleanExtra("player_activate", false);

    descriptionFragment = ChannelDetailsFragment.newInstance(c, p != null ? p :
        EpgPrograms.getCurrentProgram(c, AppPreferences.getLocalEpgLangResolved(this)),
        playerActivate);
    // commitAllowingStateLoss lets the add go through even after state has been saved.
    getSupportFragmentManager().beginTransaction()
        .add(android.R.id.content, descriptionFragment)
        .commitAllowingStateLoss();

    keyHandler = new RemoteKeyHandler(this, new RemoteKeyHandler.Callback() {
      // Last number typed on the remote, kept so the url callback can switch to it.
      private String number;

      @Override
      public void onUrlSelected(String url) {
        onHide();
        returnToMain(number);
      }

      @Override
      public void onNumberEntered(String value) {
        number = value;
        descriptionFragment.showNumber(value);
      }

      @Override
      public void onHide() {
        descriptionFragment.hideNumber();
      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();

      // Before Lollipop a finishing screen fades out instead of using the default transition.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (isFinishing()) {
          overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      }
    }
  }

  @Override
  public boolean onSearchRequested() {
    finish();
    ActivitySearch.launch(this);

    return true;
  }

  @Override
  public void playChannel(Channel2 channel) {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("virtual_channel", channel);
    setResult(2000, returnIntent);
    finish();
  }

  @Override
  public void playProgram(Channel2 c, EpgProgram epgProgram) {
    Intent returnIntent = new Intent();
    returnIntent.putExtra("virtual_channel", c);
    returnIntent.putExtra("epg_program", epgProgram);
    setResult(2000, returnIntent);
    finish();
  }

  public void returnToMain(String channelNumber){
      // The screen finishes first; then the broadcasts ask the main activity to switch channel and
      // hide its overlay.
      finish();
      ActivityMain.sendSwitchChannelNumberBroadcast(this, channelNumber);
      ActivityMain.sendOvergroundHideBroadcast(this);
  }
}

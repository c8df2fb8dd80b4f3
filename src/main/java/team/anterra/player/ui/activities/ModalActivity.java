/*
 * Base for full-screen overlay activities shown above the main player. On creation it keeps the
 * screen on, sends broadcasts telling the main activity to hide or reshow parts of its interface,
 * and registers a local receiver so sendCloseBroadcast finishes any overlay still registered.
 * Subclasses call bindViews after setContentView; it looks up the status views and subscribes them
 * to shared LiveData sources (connection state, mute, status labels, active loaders), so the icons
 * and messages follow the player. dispatchKeyEvent turns remote and keyboard keys into finish plus
 * a broadcast to the main activity, setting a result code for some keys.
 */
package team.anterra.player.ui.activities;

import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.store.ConnectionLiveData;
import team.anterra.player.store.LabelMapData;
import team.anterra.player.settings.InfoButtonMode;
import team.anterra.player.works.state.ConnectionStateHolder;
import team.anterra.player.works.loader.LoaderRegistry;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.LocaleUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public abstract class ModalActivity extends FragmentActivity {

	static{
		// Runs once when the class loads, before any instance inflates views, so vector drawables
		// referenced from resources (such as the state icons set below) load through AppCompat's
		// compat path.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Assigned in onCreate and null before it; hideLoadingRunnable checks it before tinting.
	 */
	protected Context context;

	protected ImageView playerStateIcon;
	protected ImageView muteIcon;
	protected ImageView loadingIcon;
	protected ImageView noConnectionAdapterIcon;
 	protected ImageView noConnectionLinkIcon;
	protected TextView pauseMessage;
	protected TextView errorMessage;

	/**
	 * Read once in onCreate; a subclass that clears it before super.onCreate runs skips the
	 * hide-TV-interface broadcast.
	 */
	protected boolean startMainOnCreate = true;

	/**
	 * Posted 2000 ms after the loader set becomes empty and cancelled on every later change, so
	 * short gaps between loads don't make the icon flicker. Besides hiding the icon, it resets the
	 * tint to orange_soft, replacing any color from ActivityMain.loadingColorRes applied in
	 * bindViews.
	 */
	private Runnable hideLoadingRunnable = new Runnable() {
		@Override
		public void run() {
			if(loadingIcon!=null) {
				loadingIcon.setVisibility(View.GONE);
				if (context != null)
					loadingIcon.setColorFilter(ContextCompat.getColor(context, R.color.orange_soft), PorterDuff.Mode.SRC_IN);
			}
		}
	};

	/**
	 * Created in onCreate on the main thread; it is used to delay hideLoadingRunnable.
	 */
	protected Handler handler;

	/**
	 * Registered in onCreate and unregistered in onDestroy, for the action that sendCloseBroadcast
	 * sends.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Drives two separate indicators: the adapter icon and the no-network dialog follow
	 * DeviceInfo.isNetworkAvailable, while the link icon follows ConnectionStateHolder only when
	 * link checking is on. Needs bindViews to have run, because both icons are used without null
	 * checks.
	 */
	protected void updateConnectionIcon() {
		boolean isNetworkAvailable = DeviceInfo.isNetworkAvailable(this);
		noConnectionAdapterIcon.setVisibility(isNetworkAvailable ? View.GONE : View.VISIBLE);
		if (!isNetworkAvailable) {
			// A dialog that is still showing is reused, so repeated updates while offline don't
			// stack dialogs.
			if (dialog == null || !dialog.isShowing()) {
				dialog = StartupChecks.showNoNetworkDialog((Context) this);
			}
		} else if(dialog != null) {
			// Exceptions from cancel are logged; the reference is dropped either way, so the next
			// offline update shows a fresh dialog.
			try {
				dialog.cancel();
			}catch (Exception e){
				e.printStackTrace();
			}
			dialog=null;
		}
		// Link checking counts as active only when the general check preference is on and a URL
		// source exists: a non-empty build-configured URL array, or the manual checker with a
		// non-empty URL preference; && binds tighter than ||, so each pair is tested together.
		// When active but the holder has no value or state yet, the link icon keeps its current
		// look.
		if (!AppPreferences.getCheckConnectionGen(context) || !(AppConfig.isBuildConnectionCheckerModuleEnabled() && AppConfig
			.getConnectionCheckerUrls().length != 0 || AppConfig.isManualConnectionCheckerModuleEnabled() && !TextUtils.isEmpty(AppPreferences
			.getCheckConnectionUrl(ModalActivity.this)))) {
			noConnectionLinkIcon.setVisibility(View.GONE);
		} else if (ConnectionStateHolder.getInstance().getValue() !=null && ConnectionStateHolder.getInstance().getValue().state != null){
			// unknow and disable each show their own drawable; enable hides the icon.
			switch (ConnectionStateHolder.getInstance().getValue().state){
				case unknow:
					noConnectionLinkIcon.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_state_connection_unknow));
					noConnectionLinkIcon.setVisibility(View.VISIBLE);
					break;
				case disable:
					noConnectionLinkIcon.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_state_connection_disable));
					noConnectionLinkIcon.setVisibility(View.VISIBLE);
					break;
				case enable:
					noConnectionLinkIcon.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * Used by the connection observer so it sends no reset broadcast while this overlay is
	 * closing.
	 */
	protected boolean isFinishingOrDestroyed(){
		return isFinishing() || isDestroyed();
	}

	/**
	 * Static so any code with a Context can close overlays; it sends, through the app-local
	 * broadcast manager, the action that finishReceiver listens for here and in
	 * SimpleModalActivity. A null context only logs.
	 */
	public static void sendCloseBroadcast(Context context) {
		Log.w("ANT:ActivityModal","closeBroadcast");
		if(context != null)
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("team.halva.android.stb.tvplayerplus.release.search_finish"));
	}

	/**
	 * Only ACTION_DOWN events are mapped; other actions go straight to the framework. Most
	 * branches finish this overlay first and then broadcast to the main activity; the return value
	 * decides what the framework sees: true consumes the key, super passes it on, false reports it
	 * unhandled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DEL:
				case KeyEvent.KEYCODE_LAST_CHANNEL:
				case KeyEvent.KEYCODE_F4: {
					finish();
					ActivityMain.sendSwapChannelsBroadcast(this);
					return true;
				}

				case KeyEvent.KEYCODE_GRAVE:
				case KeyEvent.KEYCODE_F3: {
					finish();
					ActivitySearch.launch(this);
					return true;
				}
				case KeyEvent.KEYCODE_ALT_RIGHT:
				case KeyEvent.KEYCODE_GUIDE:
				case KeyEvent.KEYCODE_PROG_YELLOW:
				{
					// An ActivityPoster only closes on the guide keys; any other overlay sets
					// result 2003 and asks the main activity to show the EPG.
					if (this instanceof ActivityPoster) {
						finish();
					} else {
						setResult(2003);
						finish();
						ActivityMain.sendShowEpgBroadcast(this);
					}
					return true;
				}
				case KeyEvent.KEYCODE_BUTTON_L1:
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				case KeyEvent.KEYCODE_F5:
				{
					finish();
					ActivityMain.sendShowEpgPrevBroadcast(this);
					// Returns super's handling rather than true, so the framework still processes
					// the key after finish.
					return super.dispatchKeyEvent(event);
				}
				case KeyEvent.KEYCODE_BUTTON_R1:
				case KeyEvent.KEYCODE_MEDIA_NEXT:
				case KeyEvent.KEYCODE_F6: {
					finish();
					ActivityMain.sendShowEpgNextBroadcast(this);
					return super.dispatchKeyEvent(event);
				}
				case KeyEvent.KEYCODE_MEDIA_REWIND:
				case KeyEvent.KEYCODE_F7: {
					finish();
					ActivityMain.sendShowEpgSeekPrevBroadcast(this);
					// Returns false, so the key is reported unconsumed even though the overlay
					// closes and the seek broadcast is sent.
					return false;
				}
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				case KeyEvent.KEYCODE_F9: {
					finish();
					ActivityMain.sendShowEpgSeekNextBroadcast(this);
					return false;
				}
				case KeyEvent.KEYCODE_B:
				case KeyEvent.KEYCODE_ESCAPE:
				case KeyEvent.KEYCODE_BACK: {
					setResult(2001);
					finish();
					return true;
				}

				case KeyEvent.KEYCODE_CTRL_RIGHT:
				case KeyEvent.KEYCODE_MENU: {
					// With the navigation menu mode off the key is swallowed and the overlay
					// stays; otherwise result 2002 is set before finish.
					if (AppPreferences.getNavigationMenu(this) != InfoButtonMode.off) {
						setResult(2002);
						finish();
					}
					return true;
				}

				case KeyEvent.KEYCODE_INFO:
				case KeyEvent.KEYCODE_F2:
				case KeyEvent.KEYCODE_PROG_GREEN: {
					finish();
					ActivityMain.sendShowInfoChannelBroadcast(this);
					return true;
				}
				case KeyEvent.KEYCODE_VOLUME_MUTE:
				case KeyEvent.KEYCODE_F10: {
					// Mute leaves the overlay open, and the key continues to the framework after
					// the broadcast.
					ActivityMain.sendMuteBroadcast(this);
					return super.dispatchKeyEvent(event);
				}

				case KeyEvent.KEYCODE_F11: {
					// F11 and F12 are re-sent as volume down and volume up key codes through
					// UrlUtils.sendKeyCode, without closing the overlay.
					UrlUtils.sendKeyCode(KeyEvent.KEYCODE_VOLUME_DOWN);
					return true;
				}

				case KeyEvent.KEYCODE_F12: {
					UrlUtils.sendKeyCode(KeyEvent.KEYCODE_VOLUME_UP);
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
		// Assigns handler and context here, so subclasses must call bindViews after super.onCreate
		// because its loader observer posts on handler.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(startMainOnCreate) {
			ActivityMain.sendHideTvInterfaceBroadcast(this);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("team.halva.android.stb.tvplayerplus.release.search_finish"));
		ActivityMain.sendShowTvOvergroundBroadcast(this);
		handler = new Handler();
		context = this;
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
		if(UrlUtils.isAppInBackground(ApplicationBase.getInstance()) ||  !DeviceInfo.isInteractive(this)) {
		    finish();
		}
	}

	@Override
	protected void onStop() {
			Log.w("ANT:ActivityModal","onStop");
		super.onStop();
	}

	/**
	 * super is not called, so no view or fragment state is written into outState either.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/* State is deliberately not saved. */
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied on every focus gain, for example after the no-network dialog closes.
		if (hasFocus) {
			DeviceInfo.hideSystemUi(this);
		}
	}

    /**
     * Must run after setContentView because views are looked up by id; the pause and error texts
     * are null-checked here. Each observer is bound to this activity's lifecycle. The calls at the
     * end apply current values at once instead of waiting for the first delivery.
     */
    protected void bindViews() {
		playerStateIcon = findViewById(R.id.player_state);
		muteIcon = findViewById(R.id.player_mute);
		loadingIcon = findViewById(R.id.loading);
		noConnectionAdapterIcon = findViewById(R.id.noconnection_adapter);
		noConnectionLinkIcon = findViewById(R.id.noconnection_link);
		pauseMessage = findViewById(R.id.pause_message);
		errorMessage = findViewById(R.id.error_message);

		if (pauseMessage != null) {
			pauseMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			FontHelper.applyFontStyle(pauseMessage, FontHelper.FontStyle.wide_regular);
		}

		if (errorMessage != null) {
			errorMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			FontHelper.applyDefaultFont(errorMessage);
		}
		ConnectionStateHolder.getInstance().observe(this, result -> {
			// A connection result with flag 3 asks the main activity to reset its TV interface,
			// unless this overlay is closing; the icon update runs in every case, and its
			// exceptions are logged so the observer keeps running.
			if(!isFinishingOrDestroyed() && result!= null && result.hasFlag(3)) {
				ActivityMain.sendResetTvInterfaceBroadcast(context);
			}
			try{
				updateConnectionIcon();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		ConnectionLiveData.getInstance(this).observe(ModalActivity.this,this::setMuteVisibility);
		LabelMapData.getInstance().observe(this, result -> {
			updateMessages();
		});

		// A loadingColorRes of 0 leaves the tint from the layout.
		if(loadingIcon != null && ActivityMain.loadingColorRes != 0){
		    loadingIcon.setColorFilter(ContextCompat.getColor(this,ActivityMain.loadingColorRes), PorterDuff.Mode.SRC_IN);
        }

		// Each change first cancels a pending hide. A non-empty value shows the icon; an empty one
		// schedules the hide after 2000 ms; null hides it at once without the color reset.
		// Example: loads drop to empty at 0 s and a new one starts at 1.5 s, so the hide is
		// cancelled and the icon never disappears.
		LoaderRegistry.getInstance().observe(this, value -> {
			if (value != null) {
				handler.removeCallbacks(hideLoadingRunnable);
				if (!value.isEmpty()) {
					loadingIcon.setVisibility(View.VISIBLE);
				} else {
					handler.postDelayed(hideLoadingRunnable,2000);
				}
			} else {
				loadingIcon.setVisibility(View.GONE);
			}
		});

		updateMessages();
		setMuteVisibility(ConnectionLiveData.getInstance(this).getValue());
		updateConnectionIcon();
    }

	/**
	 * null means the mute state is unknown, so the icon keeps its current visibility.
	 */
	protected void setMuteVisibility(@Nullable Boolean isMuteMode){
		if(isMuteMode!=null){
			muteIcon.setVisibility(isMuteMode ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The no-network dialog, or null when none is shown; updateConnectionIcon creates and cancels
	 * it.
	 */
	protected AlertDialog dialog;

	// Map keys: 0 - status icon resource id, 1 - status line, 2 - error line
	private void updateMessages() {
		// Reads the current value directly, not an observer argument, so bindViews can also call
		// it. Setting a text view selected is what lets its MARQUEE ellipsize scroll, so empty
		// texts are hidden and deselected and non-empty ones shown and selected.
		LiveData<HashMap<Integer, String>> loader = LabelMapData.getInstance();
		HashMap<Integer, String> map = loader.getValue();

		if(map != null) {
			if(map.get(1).isEmpty()) {
				pauseMessage.setVisibility(View.GONE);
				pauseMessage.setSelected(false);
			} else {
				pauseMessage.setVisibility(View.VISIBLE);
				pauseMessage.setText(map.get(1));
				pauseMessage.setSelected(true);
			}


			// The icon id is stored as a decimal string and parsed; R.drawable.ic_empty hides the
			// icon instead of drawing it.
			if(Integer.valueOf(map.get(0)) == R.drawable.ic_empty ) {
				playerStateIcon.setVisibility(View.GONE);
			} else {
				playerStateIcon.setVisibility(View.VISIBLE);
				playerStateIcon.setImageDrawable(AppCompatResources.getDrawable(playerStateIcon.getContext(),
					Integer.valueOf(map.get(0))));
			}

			if(map.get(2).isEmpty()) {
				errorMessage.setVisibility(View.GONE);
				errorMessage.setSelected(false);
			} else {
				errorMessage.setVisibility(View.VISIBLE);
				errorMessage.setText(map.get(2));
				errorMessage.setSelected(true);
			}
		} else {
			// With no map yet, all three status views are hidden and the marquees stopped.
			playerStateIcon.setVisibility(View.GONE);
			pauseMessage.setVisibility(View.GONE);
			errorMessage.setVisibility(View.GONE);
			pauseMessage.setSelected(false);
			errorMessage.setSelected(false);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Resources resolve through the locale context built by LocaleUtils.
		super.attachBaseContext(LocaleUtils.createLocaleContext(newBase));
	}

}

/*
 * Shows a search screen over a transparent, full-screen window and mirrors shared player status
 * into small overlay views: state icon, pause and error text, mute icon, connectivity icons and a
 * loading spinner. onCreate registers observers on the LiveData singletons, then calls each update
 * method once so the views show current values immediately. The SearchFragment receives Back and
 * search-key handling. While a GuidedActionFragment overlay is shown through showOverlay, every
 * key event goes to that overlay until removeOverlay clears it.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import team.anterra.player.ActivityMain;
import team.anterra.player.ThemeHelper;
import team.anterra.player.UiConstants;
import team.anterra.player.details.GuidedActionFragment;
import team.anterra.player.details.SearchFragment;
import team.anterra.player.store.ConnectionLiveData;
import team.anterra.player.store.LabelMapData;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.mode.ConnectionStatus;
import team.anterra.player.works.state.ConnectionStateHolder;
import team.anterra.player.works.loader.LoaderRegistry;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivitySearch extends SimpleModalActivity {

    private Context context;
    /**
     * Created in onCreate before the LoaderRegistry observer is registered, because that observer
     * posts and cancels hideLoadingRunnable on it.
     */
    Handler handler;
    /**
     * Posted 1000 ms after the loader list becomes empty and cancelled on every new list, so a
     * short empty gap between two tasks does not make the spinner flicker.
     */
    private Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            ActivitySearch.this.loadingIcon.setVisibility(View.GONE);
        }
    };

    private ImageView stateIcon;
    private ImageView muteIcon;

    private ImageView loadingIcon;
    private ImageView noConnectionAdapterIcon;
    private ImageView noConnectionLinkIcon;
    private TextView pauseMessage;
    private TextView errorMessage;

    /**
     * Created in onCreate; onBackPressed and onSearchRequested call it without a null check, so
     * both rely on onCreate having run.
     */
    SearchFragment searchFragment;
    /**
     * Non-null only between showOverlay and removeOverlay; while it is set, dispatchKeyEvent hands
     * every key to it.
     */
    GuidedActionFragment overlayFragment;

    /**
     * Reads the current LabelMapData value itself instead of taking the observer's argument, so
     * the initial call from onCreate and the observer calls share one path. A null map hides all
     * three views.
     */
    private void updateStatusViews() {
        LiveData<HashMap<Integer, String>> store = LabelMapData.getInstance();
        HashMap<Integer, String> labelMap = store.getValue();

        // keys: 0 = state icon resource id, 1 = pause message, 2 = error message
        if (labelMap != null) {

            if (labelMap.get(1).isEmpty()) {
                pauseMessage.setVisibility(View.GONE);
            } else {
                pauseMessage.setVisibility(View.VISIBLE);
                pauseMessage.setText(labelMap.get(1));
                // Text first shows with the END ellipsis set in onCreate; 2 s later the view is
                // switched to a marquee and selected so long text scrolls. Each call posts a new
                // runnable on a fresh Handler, and none of these runnables are cancelled.
                new Handler().postDelayed(() -> {
                    pauseMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    pauseMessage.setSelected(true);
                }, 2000);
            }
            // The map stores the drawable id as a string, so it is parsed back to an Integer and
            // unboxed for the numeric comparison. When key 0 holds the string form of
            // R.drawable.ic_empty, the icon is hidden rather than drawn empty.
            if (Integer.valueOf(labelMap.get(0)) == R.drawable.ic_empty) {
                stateIcon.setVisibility(View.GONE);
            } else {
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setImageDrawable(AppCompatResources.getDrawable(stateIcon.getContext(), Integer.valueOf(labelMap.get(0))));
            }
            if (labelMap.get(2).isEmpty()) {
                errorMessage.setVisibility(View.GONE);
            } else {
                errorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(labelMap.get(2));
                new Handler().postDelayed(() -> {
                    errorMessage.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    errorMessage.setSelected(true);
                }, 2000);
            }
        } else {
            stateIcon.setVisibility(View.GONE);
            pauseMessage.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter icon follows the DeviceInfo network check on every call. The link icon is hidden
     * for enable and shown with a matching drawable for disable or unknow. A null status or state
     * leaves the link icon as it was.
     */
    private void updateConnectionIcons() {
        noConnectionAdapterIcon.setVisibility(DeviceInfo.isNetworkAvailable(this)  ? View.GONE : View.VISIBLE );
        ConnectionStatus status = ConnectionStateHolder.getInstance().getValue();
        if (status != null && status.state != null){
            switch (ConnectionStateHolder.getInstance().getValue().state){
                case enable:
                    noConnectionLinkIcon.setVisibility(View.GONE);
                    break;
                case disable:
                    noConnectionLinkIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_state_connection_disable));
                    noConnectionLinkIcon.setVisibility(View.VISIBLE);
                    break;
                case unknow:
                    noConnectionLinkIcon.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_state_connection_unknow));
                    noConnectionLinkIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Commits with state loss allowed, so it can run after onSaveInstanceState. Clearing the field
     * returns key handling to the activity. The fragment is removed directly, not by popping the
     * back-stack entry that showOverlay pushed.
     */
    public void removeOverlay() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && overlayFragment != null) {
            fm.beginTransaction()
                    .remove(overlayFragment)
                    .commitAllowingStateLoss();
            overlayFragment = null;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reads the field once, so the call below uses the same fragment even if handling the key
        // clears overlayFragment.
        GuidedActionFragment overlay = overlayFragment;
        if (overlay != null) {
            // Whatever the overlay returns becomes the result, and super is skipped, so Back never
            // reaches onBackPressed while an overlay is shown.
            return overlay.handleKey(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    // The result is set on key down, before super handles the event, so it is
                    // already in place if that Back press finishes the activity. The caller of
                    // launch receives it under request code 101.
                    setResult(2001);
                    break;

            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // If the search fragment reports that it handled the press, the activity stays open;
        // otherwise the default Back behaviour runs.
        if (searchFragment.toggleSoftInput()) return;
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the inflated views use this theme.
        setTheme(ThemeHelper.getAppTheme());
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Zero animation resources turn off the enter transition for this activity.
        overridePendingTransition(0, 0);
        getWindow().setBackgroundDrawable(UiConstants.transparentDrawable());
        // Signals the main activity to hide its player controls and show its overground layer;
        // onDestroy sends the matching hide broadcast.
        ActivityMain.sendHidePlayerControlsBroadcast(this);

        ActivityMain.sendShowTvOvergroundBroadcast(this);
        setContentView(R.layout.activity_poster);

        context = this;
        handler = new Handler();
        stateIcon = findViewById(R.id.player_state);
        muteIcon = findViewById(R.id.player_mute);

        loadingIcon = findViewById(R.id.loading);
        noConnectionAdapterIcon = findViewById(R.id.noconnection_adapter);
        noConnectionLinkIcon = findViewById(R.id.noconnection_link);
        pauseMessage = findViewById(R.id.pause_message);
        errorMessage = findViewById(R.id.error_message);
        pauseMessage.setEllipsize(TextUtils.TruncateAt.END);
        errorMessage.setEllipsize(TextUtils.TruncateAt.END);
        FontHelper.applyDefaultFont(errorMessage);

        FontHelper.applyFontStyle(pauseMessage, FontHelper.FontStyle.wide_regular);

        // The status argument is ignored, because updateConnectionIcons reads the holder again.
        // Any exception is printed instead of escaping the observer callback.
        ConnectionStateHolder.getInstance().observe(this, status -> {
            try {
                updateConnectionIcons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        ConnectionLiveData.getInstance(this)
                .observe(this, this::updateMuteIcon);
        LabelMapData.getInstance().observe(this, hashMap -> updateStatusViews());
        // A null list is ignored. A non-empty list shows the spinner at once. An empty list hides
        // it after 1000 ms unless a newer update cancels that first.
        LoaderRegistry.getInstance().observe(this, progressItems -> {
            if (progressItems != null) {
                handler.removeCallbacks(hideLoadingRunnable);
                if (!progressItems.isEmpty()) {

                    loadingIcon.setVisibility(View.VISIBLE);
                } else {
                    handler.postDelayed(hideLoadingRunnable, 1000);
                }
            }
        });

        // Paints the current values right away instead of waiting for the first observer
        // callbacks.
        updateStatusViews();
        updateMuteIcon(ConnectionLiveData.getInstance(this).getValue());
        updateConnectionIcons();
        // The fragment goes into the window's root content container, android.R.id.content, not
        // into a view inside activity_poster.
        searchFragment = new SearchFragment();
        getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, searchFragment)
                .commitAllowingStateLoss();

        StartupChecks.isNetworkAvailable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the show broadcast sent in onCreate.
        ActivityMain.sendOvergroundHideBroadcast(this);

    }

    @Override
    protected void onPause() {

        super.onPause();
        // From API 21 on nothing more is done here; on older versions a finishing activity gets a
        // fade exit, matching the fade used by launch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return;

        if (isFinishing()) {

            overridePendingTransition(android.R.anim.fade_in,  android.R.anim.fade_out);
        }

    }

    @Override
    public boolean onSearchRequested() {
        // Returning true stops the system's default search UI; the fragment starts recognition
        // instead.
        searchFragment.startRecognition();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes whenever UrlUtils decides the screen should not survive being stopped.
        if (UrlUtils.shouldCloseOnStop(this)) {
            finish();
        }
    }

    /**
     * SINGLE_TOP reuses an instance already on top instead of stacking a second one. Request code
     * 101 identifies this screen's result, such as 2001, to the caller. The close broadcast is
     * sent after the start call.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ActivitySearch.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 101);
        ModalActivity.sendCloseBroadcast(activity);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * A null value, as LiveData gives before its first post, leaves the icon unchanged.
     */
    private void updateMuteIcon(@Nullable Boolean isMute) {
        if (isMute != null)
            muteIcon.setVisibility(isMute ? View.VISIBLE : View.GONE);
    }

    /**
     * Only one overlay at a time; a call while one is showing does nothing and the given fragment
     * is never added. The overlay sits above the search fragment in the same container and is
     * pushed onto the back stack.
     */
    public void showOverlay(GuidedActionFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && overlayFragment == null) {
            overlayFragment = fragment;
            fm.beginTransaction()
                    .add(android.R.id.content, overlayFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }
}

/*
 * Runs a web browser driven by a remote control: the D-pad moves an on-screen pointer over a
 * WebView, the center or Enter key injects a tap at the pointer's center, and pushing against an
 * edge scrolls the page, arms a left-edge exit, or opens a QR dialog for the current URL. Every
 * key goes through dispatchKeyEvent, which picks handleKeyEventApi or handleKeyEvent from a flag
 * fixed in onCreate. Both handlers share the animating, atLeftEdge, backExitArmed, horizontalReady
 * and verticalReady flags, and one Handler whose delayed runnables flip those flags. BACK adds a
 * controls fragment whose callback drives navigation; while it is shown, keys go to it and the
 * WebView cannot take focus. bindViews subscribes to shared LiveData holders that feed the
 * connection, mute, player-state and loading icons.
 */
package team.anterra.player.webview;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.FileStorage;
import team.anterra.player.ThemeHelper;
import team.anterra.player.applications.DownloadFileWork;
import team.anterra.player.store.ConnectionLiveData;
import team.anterra.player.store.LabelMapData;
import team.anterra.player.util.CapsUtils;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.DialogHelper;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.LocaleUtils;
import team.anterra.player.util.StartupChecks;
import team.anterra.player.util.ToastUtils;
import team.anterra.player.works.state.ConnectionStateHolder;
import team.anterra.player.works.loader.LoaderRegistry;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Web browser activity driven by the remote control: the D-pad moves an on-screen
 * pointer and the center key taps the page at the pointer position.
 */

public class ActivityWebview extends AppCompatActivity {


    // receive interaction events from navbar fragment and reproduce the actions requested
    PlayerControlsFragment.PlayerCallback fragmentListener = new PlayerControlsFragment.PlayerCallback() {
        // Removes the controls before navigating so that key handling returns to the pointer and
        // the WebView can take focus again. With no back history, only the controls close.
        @Override
        public void onBack() {
            removeFragment();
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }

        // Returns null rather than an empty string when no page URL is loaded yet.
        @Override
        public String getSubtitle() {
            if (!TextUtils.isEmpty(webView.getUrl())) {
                return webView.getUrl();
            }
            return null;
        }

        // Result code 2003 is also what the armed left-edge exit in handleKeyEventApi sets, so the
        // caller receives the same code for both exits.
        @Override
        public void close() {
            setResult(2003);
            finish();
        }

        @Override
        public void onForward() {
            removeFragment();
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }

        @Override
        public boolean isForwardEnabled() {
            return webView.canGoForward();
        }

        // The URL comes from the fragment. DeviceInfo.getInfoMap is passed as the extra HTTP
        // request headers, as in every load in this class.
        @Override
        public void onHome(String url) {
            removeFragment();
            webView.loadUrl(url, DeviceInfo.getInfoMap(webView.getContext()));
        }

        // Removes the controls only while the activity is neither finishing nor destroyed, so a
        // late fade-out commits no transaction on an activity that is going away.
        @Override
        public void onFadeOut() {
            if (isActivityAlive()) {
                removeFragment();
            }
        }

        @Override
        public boolean isBackEnabled() {
            return webView.canGoBack();
        }

        // Hides the controls first, then opens the address dialog prefilled with the current URL
        // so it can be edited.
        @Override
        public void onEdit() {
            removeFragment();
            showUrlDialog(webView.getUrl());
        }

        @Override
        public void onFadeIn() {

        }

        // Prefers the page's own title and falls back to the title extra given to start.
        @Override
        public String getTitle() {
            if (!TextUtils.isEmpty(webView.getTitle())) {
                return webView.getTitle();
            }
            return title;
        }

        // Skips the reload when nothing is loaded, for example before the first address dialog has
        // been submitted.
        @Override
        public void onRefresh() {
            removeFragment();
            if (!TextUtils.isEmpty(webView.getUrl())) {
                webView.reload();
            }
        }
    };
    private WebView webView;
    private ProgressBar progressBar;
    private TextView backText;
    private TextView arrowText;
    private AppCompatImageView arrow;
    private View backContainer;
    private View qrContainer;
    private String title;
    private String url;
    private String subtitle;
    private View pointer;
    /**
     * Read from the firstedid extra. When true, onCreate opens the address dialog with an empty
     * field right away.
     */
    private Boolean firstEdit;
    /**
     * True while a pointer animation runs. Each D-pad branch starts a new animation only when this
     * is false, so key-repeat events do not restart a move that is already under way.
     */
    private boolean animating;
    /**
     * Set by armBackRunnable once the pointer sits at x 0 and the page cannot scroll left. While
     * it is set, key-up events schedule armExitRunnable, and in handleKeyEventApi LEFT is passed
     * to the normal dispatch.
     */
    private boolean atLeftEdge;
    /**
     * Starts true. Every RIGHT press clears it, and armExitRunnable sets it again after a key-up
     * while the pointer is still at x 0.
     */
    private boolean backExitArmed = true; // Left exits activity when armed on left edge.
    private boolean useKeyEventApi;
    /**
     * Accelerating on API 19 and above, linear below; it is chosen once in onCreate.
     */
    private TimeInterpolator interpolator;
    /**
     * Screen width divided by screen height, for example 1920/1080 ≈ 1.78. Scaling horizontal
     * durations by it gives both axes the same speed: a full 1920 px sweep at 1500 × 1.78 ≈ 2667
     * ms and a 1080 px sweep at 1500 ms both run at about 0.72 px/ms.
     */
    private float timeScale;

    // hide the loading indicator and restore its default tint
    private Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            // Besides hiding the spinner, it resets the tint to orange_soft, which replaces any
            // loadingColorRes tint applied in bindViews. context is the field assigned in
            // onCreate.
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                if (context != null) {
                    loadingView.setColorFilter(ContextCompat.getColor(context, R.color.orange_soft), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    };
    /**
     * Status icons looked up in bindViews. They stay null until then, which is why bindViews does
     * the lookups before it registers any observer that touches them.
     */
    protected ImageView playerState;
    protected ImageView playerMute;
    protected ImageView loadingView;
    protected ImageView noConnectionAdapter;
    protected ImageView noConnectionLink;

    /**
     * Set by showFragment and cleared by removeFragment. hasFragment tests it to decide whether
     * key events go to the controls or move the pointer.
     */
    PlayerControlsFragment fragment;

    /**
     * add fragment to the view
     */
    private void showFragment() {

        // Nothing is added once the activity is finishing or destroyed.
        if (isActivityGone()) {
            return;
        }

        // Reuses an existing instance; the callback is attached only when the instance is created.
        if (fragment == null) {
            fragment = new PlayerControlsFragment();
            fragment.setCallback(fragmentListener);
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            fm.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(R.id.frame_container, fragment)
                    .commitAllowingStateLoss();
        }

        // The WebView stops taking focus so that D-pad keys reach the fragment's controls instead
        // of the page.
        setWebFocusable(false);

        // The commit is asynchronous, so focusing the controls is posted to a later message rather
        // than called while the fragment may not yet have its views.
        new Handler().postDelayed(updateFragmentRunnable, 0);
    }

    Runnable updateFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            if (fragment != null) {
                fragment.focusControls();
            }
        }
    };

    /**
     * update player state from LabelMapData
     */
    private void updatePlayerState() {
        // Entry 0 of the shared label map holds a drawable resource id as decimal text. The icon
        // shows that drawable unless the id is ic_empty, in which case its visibility is left
        // unchanged. A null map hides the icon.
        LiveData<HashMap<Integer, String>> stateData = LabelMapData.getInstance();
        HashMap<Integer, String> state = stateData.getValue();
        if (state != null) {
            if (Integer.valueOf(state.get(0)) != R.drawable.ic_empty) {
                playerState.setVisibility(View.VISIBLE);
                playerState.setImageDrawable(AppCompatResources.getDrawable(playerState.getContext(), Integer.valueOf(state.get(0))));
            }
        } else {
            playerState.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the animating flag in step with the pointer's animator. End and cancel both clear it,
     * so the next key-down may start a new move.
     */
    Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            animating = false;

        }
    };

    /**
     * Used by handleKeyEventApi, whose moves aim a full view width or height beyond the pointer.
     * On each frame it stops the animation and snaps the pointer back once it has left the
     * WebView, correcting only the first matching side, checked in the order left, right, top,
     * bottom. Right and bottom trigger only after the pointer's origin passes the view's width or
     * height; the pointer is then placed so that its far edge is flush with the view.
     */
    ValueAnimator.AnimatorUpdateListener pointerUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (pointer.getX() < 0) {
                keepPointerInBounds();
                pointer.setX(0);
            } else if (pointer.getX() > webView.getWidth()) {
                keepPointerInBounds();
                pointer.setX(webView.getWidth() - pointer.getWidth());
            } else if (pointer.getY() < 0) {
                keepPointerInBounds();
                pointer.setY(0);

            } else if (pointer.getY() > webView.getHeight()) {
                keepPointerInBounds();
                pointer.setY(webView.getHeight() - pointer.getHeight());

            }
        }
    };

    /**
     * Every key event enters here. useKeyEventApi, set once in onCreate from the SDK level, picks
     * the handler, and the handler returns true when it consumed the event.
     */
    @Override
    @RequiresApi(19)
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (useKeyEventApi) {
            return handleKeyEventApi(event);
        } else {
            return handleKeyEvent(event);
        }
    }

    /**
     * One main-thread Handler for all delayed flag updates. Each post is preceded by
     * removeCallbacks for the same runnable, so only the latest scheduling fires.
     */
    Handler handler = new Handler();

    Runnable armBackRunnable = new Runnable() {
        @Override
        public void run() {

            // Subtracting 10 and comparing with -10 is true only when x is exactly 0. The
            // left-edge state is then entered and the label changes to the back text.
            if (pointer.getX() - 10 == -10) {
                atLeftEdge = true;
                backText.setText(getBaseContext().getString(R.string.back));
            }

        }
    };

    Runnable updateArrowRunnable = new Runnable() {
        @Override
        public void run() {
            // The test amounts to x + pointer width >= view width - 20. With a 1920 px view and a
            // 40 px pointer, that means x >= 1860, and it also needs a page that cannot scroll
            // further down. When it holds, horizontalReady lets the next RIGHT press at the edge
            // schedule the QR dialog and the arrow becomes the QR icon. Otherwise the arrow
            // reverts to the left-arrow drawable rotated by 180°.
            if (pointer.getX() + 10 + pointer.getWidth() >= webView.getWidth() - 10
                    && !webView.canScrollVertically(1)) {
                horizontalReady = true;
                arrowText.setText(getBaseContext().getString(R.string.qrcode));
                arrow.setRotation(0);
                arrow.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_action_player_qrcode));
            } else {
                horizontalReady = false;
                arrowText.setText(getBaseContext().getString(R.string.toright));
                arrow.setRotation(180);
                arrow.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_arrow_left));
            }
        }
    };

    /**
     * Assigned in onCreate and read by hideLoadingRunnable.
     */
    private Context context;

    Runnable armExitRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-arms the left-edge exit only if the pointer is still at x 0 when the 600 ms wait
            // after a key-up expires; otherwise the exit is disarmed.
            backExitArmed = pointer.getX() - 10 == -10;
        }
    };


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public void onCreate(Bundle savedInstanceState) {
        // Theme and locale are applied before super.onCreate so that the inflated layout already
        // uses them.
        setTheme(ThemeHelper.getThemeStyle());
        LocaleUtils.applyLegacyLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        context = this;

        // When the preference is set, a stop-player broadcast goes out before the page loads.
        if (AppPreferences.isExternalBrowserStopPlayer(this)) {
            ActivityMain.sendStopPlayerBroadcast(this);
        }

        // The SDK level fixes both the key handler and the pointer interpolator for the activity's
        // lifetime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            useKeyEventApi = true;
            interpolator = new AccelerateInterpolator(1f);
        } else {
            useKeyEventApi = false;
            interpolator = new LinearInterpolator();
        }

        // These extras use the same keys that start writes, including firstedid.
        title = getIntent().getStringExtra("title");
        subtitle = getIntent().getStringExtra("subtitle");
        url = getIntent().getStringExtra("url");
        firstEdit = getIntent().getBooleanExtra("firstedid",false);

        TextView titleView = findViewById(androidx.work.R.id.title);
        titleView.setText(title);
        FontHelper.applyDefaultFont(titleView);
        backContainer = findViewById(R.id.back_container);
        backText = findViewById(R.id.back);
        backText.setText(CapsUtils.maybeUpperCaseUi(this, backText.getText().toString()));
        FontHelper.applyDefaultFont(backText);
        qrContainer = findViewById(R.id.qr_container);
        arrow = qrContainer.findViewById(R.id.arrow);
        arrowText = qrContainer.findViewById(R.id.arrow_text);
        arrowText.setText(CapsUtils.maybeUpperCaseUi(this, getString(R.string.toright)));
        FontHelper.applyDefaultFont(arrowText);

        TextView subtitleView = findViewById(R.id.subtitle);
        subtitleView.setText(subtitle);

        progressBar = findViewById(R.id.progress);
        // Hidden until onPageStarted. The chrome client below feeds it progress, and
        // onPageFinished hides it again.
        progressBar.setVisibility(View.GONE);
        pointer = findViewById(R.id.pointer);
        // The pointer is only drawn and never takes focus, so focus stays with the WebView or the
        // controls.
        pointer.setFocusableInTouchMode(false);
        pointer.setFocusable(false);

        webView = findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // getInfoMap is sent as extra HTTP request headers with this first load.
        webView.loadUrl(url, DeviceInfo.getInfoMap(this));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        // A download goes ahead only when downloads are enabled and isAllowedUrl reports no match
        // in the excluded MIME list. In that case storage is prepared, a warning toast names the
        // URL, and the work is enqueued with just the URL. Otherwise an error toast is shown.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (AppConfig.isDownloadEnabled()&&!isAllowedUrl(mimetype)) {
                FileStorage.prepareStorage(this, 0);
                ToastUtils.postWarningText(this, String.format(getString(R.string.toast_file_download_start), url));
                DownloadFileWork.enqueue(url);
            } else {
                ToastUtils.showError(this, R.string.toast_webbrowser_forbidden_download);
            }
        });

        timeScale = ((float) DeviceInfo.getScreenWidth() / DeviceInfo.getScreenHeight());
        webSettings.setUserAgentString(AppPreferences.getEffectiveWebBrowserUserAgent(this));

        // With firstedid set, the address dialog opens at once with an empty field.
        if (firstEdit) {
            showUrlDialog("");
        }

        // Called last, so its observers find the status views in place and the WebView already
        // loading.
        bindViews();
    }


    /**
     * Stops any running pointer animation, clears animating and clamps one axis, checking left,
     * right, top, bottom in that order. Key-up events call it, which is what stops the pointer
     * when the key is released. moveVertically and moveHorizontally call it before placing the
     * pointer.
     */
    private void keepPointerInBounds() {
        pointer.animate().cancel();
        animating = false;
        if (pointer.getX() < 0) {
            pointer.setX(0);
        } else if (pointer.getX() > webView.getWidth()) {
            pointer.setX(webView.getWidth() - pointer.getWidth());
        } else if (pointer.getY() < 0) {
            pointer.setY(0);
        } else if (pointer.getY() > webView.getHeight()) {
            pointer.setY(webView.getHeight() - pointer.getHeight());
        }


    }

    private boolean isActivityGone() {
        return isFinishing() || isDestroyed();
    }

    private boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    private boolean hasFragment() {
        return fragment != null;
    }

    /**
     * remove fragment from view
     */
    public void removeFragment() {
        // With no fragment shown, only the WebView's focus is restored. Nulling the field makes
        // hasFragment route keys back to the pointer.
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null && fragment != null) {
            fm.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .remove(fragment)
                    .commitAllowingStateLoss();
            fragment = null;
        }
        setWebFocusable(true);
    }

    /**
     * Kept so that at most one no-network dialog is shown, and so it can be cancelled when the
     * network returns.
     */
    protected AlertDialog noConnectionDialog;

    protected void refreshConnectionState() {
        final boolean isNetworkAvailable = DeviceInfo.isNetworkAvailable(this);
        // The adapter icon mirrors plain network availability.
        noConnectionAdapter.setVisibility(isNetworkAvailable ? View.GONE : View.VISIBLE);
        if (!isNetworkAvailable) {
            if (noConnectionDialog == null || !noConnectionDialog.isShowing()) {
                noConnectionDialog = StartupChecks.showNoNetworkDialog(this);
            }
        } else if (noConnectionDialog != null) {
            // A failure to cancel is printed and ignored; the reference is dropped either way.
            try {
                noConnectionDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            noConnectionDialog = null;
        }

        // The link icon is hidden when neither connection checker is usable. The build checker
        // must be enabled with at least one URL; the manual checker must be enabled with a
        // non-empty URL preference.
        if ((!AppConfig.isBuildConnectionCheckerModuleEnabled() || AppConfig.getConnectionCheckerUrls().length == 0) &&
                (!AppConfig.isManualConnectionCheckerModuleEnabled() || TextUtils.isEmpty(AppPreferences.getCheckConnectionUrl(this)))) {
            noConnectionLink.setVisibility(View.GONE);
        } else if ((ConnectionStateHolder.getInstance().getValue() != null) && (ConnectionStateHolder.getInstance().getValue().state != null)) {
            switch (ConnectionStateHolder.getInstance().getValue().state) {
                case disable:
                    noConnectionLink.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_state_connection_disable));
                    noConnectionLink.setVisibility(View.VISIBLE);
                    break;
                case unknow:
                    noConnectionLink.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_state_connection_unknow));
                    noConnectionLink.setVisibility(View.VISIBLE);
                    break;
                case enable:
                    noConnectionLink.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void showUrlDialog(String url) {

        // With no network, no dialog is shown at all.
        if (!StartupChecks.isNetworkAvailable()) {
            return;
        }

        ActivityWebview activity = this;

        DialogHelper.showInputDialog(this,
                getString(R.string.setting_base_webbrowser_title),
                getString(R.string.setting_base_webbrowser_title_description),
                "", getString(R.string.ok), getString(R.string.cancel),
                url,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                new DialogHelper.InputCallback() {
                    @Override
                    public boolean validate(String value) {

                        // Accepts the trimmed text only if it matches the web URL pattern;
                        // otherwise it shows an error toast and returns false.
                        if (Patterns.WEB_URL.matcher(value.trim()).matches()) {
                            return true;
                        } else {
                            ToastUtils.showError(activity, R.string.toast_notvalid_url);
                            return false;
                        }
                    }

                    @Override
                    public void submit(String value) {


                        if (Patterns.WEB_URL.matcher(value.trim()).matches()) {
                            if (!value.trim().startsWith("http://") && !value.trim().startsWith("https://")) {
                                value = "https://" + value.trim();
                            }
                        } else {
                            try {
                                value = "https://www.google.com/search?q=" + URLEncoder.encode(value, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                value = "https://www.google.com/search?q=" + value.trim();
                            }
                        }

                        // The controls are removed after the load so that keys return to the
                        // pointer.
                        webView.loadUrl(value, DeviceInfo.getInfoMap(activity));
                        removeFragment();
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });
    }

    /**
     * The extras written here are read back in onCreate, so each key, including firstedid, must
     * match on both sides.
     */
    public static void start(Context context, String title, String subtitle, String url, boolean firstEdit) {
        Intent intent = new Intent(context, ActivityWebview.class);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        intent.putExtra("url", url);
        intent.putExtra("firstedid",firstEdit);
        context.startActivity(intent);
    }


    /**
     * @param event
     * @return true if event consumed in the activity.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean up = event.getAction() == KeyEvent.ACTION_UP;
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        // While the controls are shown, an exit key's up event is swallowed and its down event
        // closes the controls and is still passed on. All other keys go to the normal dispatch so
        // the fragment can handle them.
        if (hasFragment()) {
            if (DeviceInfo.isExitKey(event.getKeyCode())) {
                if (up) {
                    // do nothing
                    return true;
                } else if (down) {
                    removeFragment();
                }
            }
            return super.dispatchKeyEvent(event);
        } else {

            // Key-up stops a running move, so the pointer travels only while the key is held.
            if (up) {
                if (animating) {
                    keepPointerInBounds();
                }
                // At the left edge every key-up restarts the 600 ms timer that decides whether the
                // exit stays armed, and the event is consumed.
                if (atLeftEdge) {
                    handler.removeCallbacks(armExitRunnable);
                    handler.postDelayed(armExitRunnable, 600);
                    return true;
                }
            } else if (down) {
                int repeat = event.getRepeatCount();
                float h = webView.getHeight();
                float w = webView.getWidth();
                switch (event.getKeyCode()) {
                    // A down event whose repeat count is above 1 finishes with result code 2222;
                    // any other BACK down opens the controls.
                    case KeyEvent.KEYCODE_BACK:
                        if (repeat > 1) {
                            setResult(2222);
                            finish();
                        } else {
                            showFragment();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        horizontalReady = false;
                        arrowText.setText(getBaseContext().getString(R.string.toright));
                        arrow.setRotation(180);
                        arrow.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_arrow_left));
                        float x = pointer.getX() - 10;
                        // x is -10 only when the pointer is at x 0. If the page also cannot scroll
                        // left, the back label is armed on the next message.
                        if (x == -10 && !webView.canScrollHorizontally(-1)) {
                            handler.removeCallbacks(armBackRunnable);
                            handler.postDelayed(armBackRunnable, 0);

                        } else if (x > 0) {
                            if (!animating) {
                                // The duration is proportional to the distance left. With w 1920,
                                // x 960 and timeScale 1.78, r is 0.5 and the move takes about 1333
                                // ms; armBackRunnable checks 300 ms after that.
                                float r = pointer.getX() / w;
                                pointer.animate().x(0)
                                        .setDuration((long) (r * 1500 * timeScale))
                                        .setInterpolator(interpolator)
                                        .setListener(animationListener)
                                        .start();
                                handler.removeCallbacks(armBackRunnable);
                                handler.postDelayed(armBackRunnable, (long) (r * 1500 * timeScale) + 300);
                            }
                        } else {
                            // Within 10 px of the left edge, or at 0 with content still to the
                            // left, the page scrolls 70 px left per key-down and the pointer snaps
                            // to 0.
                            if (webView.canScrollHorizontally(-1)) {
                                webView.scrollBy(-70, 0);
                            }
                            moveHorizontally(0);
                        }


                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        float x1 = pointer.getX() + 10;
                        // This holds for any x above -20, so in practice every RIGHT press leaves
                        // the left-edge state and disarms the exit.
                        if (x1 > -10) {
                            atLeftEdge = false;
                            backExitArmed = false;
                            backText.setText(getBaseContext().getString(R.string.toleft));
                        }
                        // The arrow label is recomputed on the next message, after this event's
                        // scroll or snap has taken effect.
                        handler.removeCallbacks(updateArrowRunnable);
                        handler.postDelayed(updateArrowRunnable, 0);

                        // The arrow switches to the QR icon at once when the pointer is within 10
                        // px of the right edge and the page cannot scroll further down.
                        if (x1 + pointer.getWidth() >= w && !webView.canScrollVertically(1)) {

                            arrowText.setText(getBaseContext().getString(R.string.qrcode));
                            arrow.setRotation(0);
                            arrow.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_action_player_qrcode));
                        } else if (x1 + pointer.getWidth() < w) {
                            if (!animating) {
                                float v = 1f - pointer.getX() / w;
                                pointer.animate().x(w - pointer.getWidth())
                                        .setDuration((long) (v * 1500 * timeScale))
                                        .setInterpolator(interpolator)
                                        .setListener(animationListener)
                                        .start();

                            }
                        }
                        // At the right edge the page first scrolls 70 px right if it can.
                        // Otherwise a press while horizontalReady is false only sets it again
                        // after 650 ms, and a press while it is true schedules the QR dialog; then
                        // the pointer snaps flush right. horizontalReady is read here before
                        // updateArrowRunnable, posted above, has run.
                        if (x1 + pointer.getWidth() >= w) {
                            if (webView.canScrollHorizontally(1)) {
                                webView.scrollBy(70, 0);
                            } else if (!horizontalReady) {
                                handler.removeCallbacks(resetHorizontalRunnable);
                                handler.postDelayed(resetHorizontalRunnable, 650);
                            } else {
                                handler.removeCallbacks(showWebDialogRunnable);
                                handler.postDelayed(showWebDialogRunnable, 650);
                            }
                            moveHorizontally(w - pointer.getWidth());

                        }

                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // The tap goes to the screen position of the pointer's center. For
                        // example, a 40×40 pointer whose top-left corner is at (500, 300) taps
                        // (520, 320).
                        int[] loc = new int[2];
                        pointer.getLocationOnScreen(loc);
                        tapAt(loc[0] + pointer.getWidth() / 2, loc[1] + pointer.getHeight() / 2);
                        return true;

                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Moves up only while y is above 10. The duration is proportional to the
                        // remaining distance and is not scaled by timeScale.
                        if (pointer.getY() - 10 > 0) {
                            if (!animating) {
                                float r = pointer.getY() / h;
                                pointer.animate().y(0)
                                        .setDuration((long) (r * 1500))
                                        .setInterpolator(interpolator)
                                        .setListener(animationListener)
                                        .start();
                            }
                        } else {
                            // After a DOWN press verticalReady is false, so the first UP at the
                            // top edge re-arms it after 650 ms and a later UP schedules the QR
                            // dialog.
                            if (webView.canScrollVertically(-1)) {
                                webView.scrollBy(0, -70);
                            } else if (!verticalReady) {
                                handler.removeCallbacks(resetVerticalRunnable);
                                handler.postDelayed(resetVerticalRunnable, 650);
                            } else {
                                handler.removeCallbacks(showWebDialogRunnable);
                                handler.postDelayed(showWebDialogRunnable, 650);
                            }
                            moveVertically(0);

                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Every DOWN press clears verticalReady, so the top-edge QR trigger first
                        // needs an UP at the top to set it again.
                        verticalReady = false;
                        // Moves down while the pointer's bottom is more than 10 px above the
                        // view's bottom. At the edge, the page scrolls 70 px per key-down and the
                        // pointer snaps flush to the bottom.
                        if (pointer.getY() + 10 + pointer.getHeight() < h) {
                            if (!animating) {
                                float v = 1f - pointer.getY() / h;
                                pointer.animate().y(h - pointer.getHeight())
                                        .setDuration((long) (v * 1500))
                                        .setInterpolator(interpolator)
                                        .setListener(animationListener)
                                        .start();
                            }
                        } else {
                            if (webView.canScrollVertically(1)) {
                                webView.scrollBy(0, 70);
                            }
                            moveVertically(h - pointer.getHeight());

                        }
                        return true;
                }

                // Keys not handled above fall back to the normal dispatch.
                return super.dispatchKeyEvent(event);
            }

            return super.dispatchKeyEvent(event);

        }
    }

    /**
     * Gates the top-edge QR dialog. resetVerticalRunnable sets it 650 ms after a first UP at the
     * top.
     */
    boolean verticalReady = true;
    Runnable resetVerticalRunnable = () -> verticalReady = true;
    /**
     * Gates the right-edge QR dialog. LEFT clears it; updateArrowRunnable or
     * resetHorizontalRunnable sets it.
     */
    boolean horizontalReady = true;
    Runnable resetHorizontalRunnable = () -> horizontalReady = true;

    /**
     * Kept so that no second QR dialog opens while one is showing.
     */
    AlertDialog webDialog = null;

    Runnable showWebDialogRunnable = () -> {

        // Checked when the 650 ms delay expires: the dialog opens only if a page is loaded and it
        // cannot scroll further down at that moment.
        if (!TextUtils.isEmpty(webView.getUrl()) && !webView.canScrollVertically(1)) {
            if (webDialog == null || !webDialog.isShowing()) {
                webDialog = DialogHelper.showQrDialog(this, webView.getTitle(), webView.getUrl(), webView.getUrl(),true);
            }

        }

    };

    /**
     * Must run after setContentView. It looks up the status icons, registers observers bound to
     * this activity's lifecycle, and then renders the current values once.
     */
    protected void bindViews() {
        playerState = findViewById(R.id.player_state);
        playerMute = findViewById(R.id.player_mute);
        loadingView = findViewById(R.id.loading);
        noConnectionAdapter = findViewById(R.id.noconnection_adapter);
        noConnectionLink = findViewById(R.id.noconnection_link);

        ConnectionStateHolder.getInstance().observe(this, connectionStatus -> {
            if (!isActivityGone()) {
                // A connection status with flag 3 sends a reset broadcast, but only while the
                // activity is alive. The icon refresh runs in every case, and any exception it
                // throws is printed.
                if (connectionStatus != null && connectionStatus.hasFlag(3)) {
                    ActivityMain.sendResetTvInterfaceBroadcast(this);
                }
            }
            try {
                refreshConnectionState();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        ConnectionLiveData.getInstance(this).observe(this, this::updateMuteIcon);

        LabelMapData.getInstance().observe(this, map -> updatePlayerState());

        // A non-zero loadingColorRes tints the spinner until hideLoadingRunnable resets the tint.
        if (loadingView != null && ActivityMain.loadingColorRes != 0) {
            loadingView.setColorFilter(ContextCompat.getColor(this, ActivityMain.loadingColorRes), PorterDuff.Mode.SRC_IN);
        }

        LoaderRegistry.getInstance().observe(this, loaderDataList -> {

            // Each update cancels a pending hide. A non-empty list shows the spinner, and an empty
            // one hides it after 2 s, so a new non-empty list within that time keeps it visible. A
            // null value hides it at once, without the tint reset.
            if (loaderDataList != null) {
                handler.removeCallbacks(hideLoadingRunnable);
                if (!loaderDataList.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    handler.postDelayed(hideLoadingRunnable, 2000);
                }
            } else {
                loadingView.setVisibility(View.GONE);
            }
        });

        // Renders the current values straight away instead of waiting for the observers to deliver
        // them.
        updatePlayerState();

        updateMuteIcon(ConnectionLiveData.getInstance(this).getValue());
        refreshConnectionState();

    }

    /**
     * A null value leaves the mute icon as it was.
     */
    protected void updateMuteIcon(@Nullable Boolean muted) {
        if (muted != null) {
            playerMute.setVisibility(muted ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both flags are set together so that the WebView takes focus in neither normal nor touch mode
     * while the controls are shown.
     */
    private void setWebFocusable(boolean focusable) {
        webView.setFocusableInTouchMode(focusable);
        webView.setFocusable(focusable);
    }

    /**
     * Follows the same model as handleKeyEvent, adding B and Escape as back keys and Enter as a
     * tap key. Its moves are open-ended: each targets a full view width or height beyond the
     * pointer, and pointerUpdateListener stops it at the edge.
     */
    @RequiresApi(19)
    public boolean handleKeyEventApi(KeyEvent event) {
        boolean up = event.getAction() == KeyEvent.ACTION_UP;
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        if (hasFragment()) {
            if (DeviceInfo.isExitKey(event.getKeyCode())) {
                if (up) {
                    return true;
                } else if (down) {
                    removeFragment();
                }
            }
            return super.dispatchKeyEvent(event);
        } else if (up) {
            if (animating) {
                keepPointerInBounds();
            }
            if (atLeftEdge) {
                handler.removeCallbacks(armExitRunnable);
                handler.postDelayed(armExitRunnable, 600);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                handler.removeCallbacks(updateArrowRunnable);
                handler.postDelayed(updateArrowRunnable, 0);
            }
            return super.dispatchKeyEvent(event);
        } else if (down) {

            int repeat = event.getRepeatCount();
            float h = webView.getHeight();
            float w = webView.getWidth();
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    // In this handler a down event with a repeat count above 1 finishes with
                    // result code 2001.
                    if (repeat > 1) {
                        setResult(2001);
                        finish();
                    } else {
                        showFragment();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    float x = pointer.getX() - 10;
                    horizontalReady = false;
                    arrowText.setText(getBaseContext().getString(R.string.toright));
                    arrow.setRotation(180);
                    arrow.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_arrow_left));
                    // When the exit is armed, LEFT finishes with result code 2003.
                    if (backExitArmed) {
                        setResult(2003);
                        finish();
                    }
                    // While atLeftEdge is set, LEFT is handed to the normal dispatch instead of
                    // moving the pointer.
                    if (!atLeftEdge) {
                        if (x == -10 && !webView.canScrollHorizontally(-1)) {
                            handler.removeCallbacks(armBackRunnable);
                            handler.postDelayed(armBackRunnable, 0);

                        } else if (x > 0) {
                            if (!animating) {
                                // The duration is fixed at 1100 × timeScale ms for a whole-width
                                // target, about 1956 ms at 1.78. The back check is scheduled 300
                                // ms after that full duration, even when the clamp stops the
                                // pointer sooner.
                                pointer
                                        .animate()
                                        .x(pointer.getX() - w)
                                        .setDuration((long) (1100 * timeScale))
                                        .setInterpolator(interpolator)
                                        .setListener(animationListener)
                                        .setUpdateListener(pointerUpdateListener)
                                        .start();
                                handler.removeCallbacks(armBackRunnable);
                                handler.postDelayed(armBackRunnable, (long) (1100 * timeScale) + 300);
                            }
                        } else {
                            if (webView.canScrollHorizontally(-1)) {
                                webView.scrollBy(-70, 0);
                            }
                            moveHorizontally(0);
                        }
                        return true;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    float x1 = pointer.getX() + 10;
                    if (x1 > -10) {
                        atLeftEdge = false;
                        backExitArmed = false;
                        backText.setText(getBaseContext().getString(R.string.toleft));

                    }
                    handler.removeCallbacks(updateArrowRunnable);
                    handler.postDelayed(updateArrowRunnable, 0);
                    // Same QR-icon test as in handleKeyEvent: within 10 px of the right edge and a
                    // page that cannot scroll further down.
                    if (x1 + pointer.getWidth() >= w && !webView.canScrollVertically(1)) {
                        arrowText.setText(getBaseContext().getString(R.string.qrcode));
                        arrow.setRotation(0);
                        arrow.setImageDrawable(AppCompatResources.getDrawable(getBaseContext(), R.drawable.ic_action_player_qrcode));
                    } else if (x1 + pointer.getWidth() < w) {
                        if (!animating) {
                            pointer
                                    .animate()
                                    .x(pointer.getX() + w)
                                    .setDuration((long) (1100 * timeScale))
                                    .setInterpolator(interpolator)
                                    .setListener(animationListener)
                                    .setUpdateListener(pointerUpdateListener)
                                    .start();

                        }
                    }
                    // Same edge rules as handleKeyEvent: scroll if possible, otherwise set
                    // horizontalReady again or schedule the QR dialog, then snap flush right.
                    if (x1 + pointer.getWidth() >= w) {
                        if (webView.canScrollHorizontally(1)) {
                            webView.scrollBy(70, 0);
                        } else if (!horizontalReady) {
                            handler.removeCallbacks(resetHorizontalRunnable);
                            handler.postDelayed(resetHorizontalRunnable, 650);
                        } else {
                            handler.removeCallbacks(showWebDialogRunnable);
                            handler.postDelayed(showWebDialogRunnable, 650);
                        }
                        moveHorizontally(w - pointer.getWidth());
                    }

                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Enter taps as well as the center key.
                    int[] loc = new int[2];
                    pointer.getLocationOnScreen(loc);
                    tapAt(loc[0] + pointer.getWidth() / 2, loc[1] + pointer.getHeight() / 2);
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (pointer.getY() - 10 > 0) {
                        if (!animating) {
                            // Vertical moves take a fixed 1100 ms, with no timeScale factor.
                            pointer
                                    .animate()
                                    .y(pointer.getY() - h)
                                    .setDuration(1100)
                                    .setInterpolator(interpolator)
                                    .setListener(animationListener)
                                    .setUpdateListener(pointerUpdateListener)
                                    .start();

                        }
                    } else {
                        if (webView.canScrollVertically(-1)) {
                            webView.scrollBy(0, -70);
                        } else if (!verticalReady) {
                            handler.removeCallbacks(resetVerticalRunnable);
                            handler.postDelayed(resetVerticalRunnable, 650);
                        } else {
                            handler.removeCallbacks(showWebDialogRunnable);
                            handler.postDelayed(showWebDialogRunnable, 650);
                        }
                        moveVertically(0);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    verticalReady = false;
                    if (pointer.getY() + 10 + pointer.getHeight() < h) {
                        if (!animating) {
                            pointer
                                    .animate()
                                    .y(pointer.getY() + h)
                                    .setDuration(1100)
                                    .setInterpolator(interpolator)
                                    .setListener(animationListener)
                                    .setUpdateListener(pointerUpdateListener)
                                    .start();

                        }
                    } else {
                        if (webView.canScrollVertically(1)) {
                            webView.scrollBy(0, 70);
                        }
                        moveVertically(h - pointer.getHeight());
                    }
                    return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);

    }

    /**
     * Cancels any move and clamps before placing, so that no running animation carries the pointer
     * away from the snapped position.
     */
    public void moveVertically(float v) {
        keepPointerInBounds();
        pointer.setY(v);
    }

    public void moveHorizontally(float v) {
        keepPointerInBounds();
        pointer.setX(v);
    }

    /**
     * Injects a single-finger DOWN then UP at the same point through the activity's
     * dispatchTouchEvent, so the view under that point, normally the WebView, receives a tap. Both
     * events share downTime and eventTime, which makes the press zero-length.
     */
    private void tapAt(float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();

        // A single pointer with id 0, reported as a finger.
        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
        MotionEvent.PointerProperties pointerProperty = new MotionEvent.PointerProperties();
        pointerProperty.id = 0;
        pointerProperty.toolType = MotionEvent.TOOL_TYPE_FINGER;
        pointerProperties[0] = pointerProperty;

        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[1];
        MotionEvent.PointerCoords pointerCoord = new MotionEvent.PointerCoords();
        pointerCoord.x = x;
        pointerCoord.y = y;
        // Pressure and size are 1. In the obtain calls the trailing arguments give meta and button
        // state 0, x and y precision 1, and device id, edge flags, source and flags 0.
        pointerCoord.pressure = 1;
        pointerCoord.size = 1;
        pointerCoords[0] = pointerCoord;

        // Simulate touch events
        MotionEvent me = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                1,
                pointerProperties,
                pointerCoords,
                0,
                0,
                1,
                1,
                0, 0, 0, 0);
        dispatchTouchEvent(me);

        me = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                1,
                pointerProperties,
                pointerCoords,
                0,
                0,
                1,
                1,
                0, 0, 0, 0);
        dispatchTouchEvent(me);
    }

    /**
     * Case-insensitive exact match of the MIME type against AppConfig.getExcludedWebBrowserMimeTypes(). Returns
     * false for an empty list.
     */
    private boolean isAllowedUrl(String mimetype) {
        boolean result = false;
        // Stops at the first match. A true result makes the download listener refuse the download.
        for (String value : AppConfig.getExcludedWebBrowserMimeTypes()) {
            if (value.equalsIgnoreCase(mimetype)) {
                result = true;
                break;
            }
        }
        return result;
    }
}

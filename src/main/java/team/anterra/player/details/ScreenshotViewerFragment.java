/*
 * Shows a list of image paths one at a time in a full-screen view built on a leanback details
 * fragment. The path list and start index come from the arguments. The current image loads through
 * ImageLoader with a spinner shown while it loads, and a header row holds back and next arrows.
 * Keys forwarded to handleKey step through images on key-up, open a compact PlayerControlsFragment
 * overlay on enter, and toggle it on back. The overlay reads the title, subtitle and arrow
 * availability from currentIndex and imagePaths through controlsListener, and calls back into
 * showImageAt, hideOverlay and closeViewer. Overlay add, focus and removal run as delayed
 * Runnables on one Handler, each removed before it is posted again so only the latest is pending.
 * The window background uses the themed color while the fragment is resumed and turns transparent
 * when it pauses.
 */
package team.anterra.player.details;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.DetailsSupportFragment;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ThemeHelper;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.cards.ScreenshotItem;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.webview.PlayerControlsFragment;
import team.halva.android.stb.tvplayerplus.release.R;

public class ScreenshotViewerFragment extends DetailsSupportFragment {

    private ArrayList<String> imagePaths;
    /**
     * Index into imagePaths. Only a negative start index is clamped to 0, and every step below
     * checks it against 0 and size - 1.
     */
    private int currentIndex = 0;
    /**
     * Null while no overlay is attached. showOverlay creates it, and removeOverlayTask removes it
     * and resets it to null.
     */
    private PlayerControlsFragment overlayFragment;
    private View backButton;
    private View nextButton;


    FrameLayout headerContainer;
    private ImageView imageView;

    private RelativeLayout loadingContainer;

    private TextView backLabel;
    private TextView nextLabel;

    /**
     * Bridges the overlay's controls to this viewer. The title, subtitle and arrow checks all read
     * currentIndex, so they stay in step with showImageAt.
     */
    PlayerControlsFragment.PlayerCallback controlsListener =
            new PlayerControlsFragment.PlayerCallback() {
                @Override
                public void onHome(String tag) {
                }

                @Override
                public void onFadeIn() {
                    // Focus is given back to the overlay's controls 100 ms after it fades in.
                    handler.removeCallbacks(refreshOverlayTask);
                    handler.postDelayed(refreshOverlayTask, 100);
                }

                @Override
                public void onFadeOut() {
                    // After a fade-out the overlay fragment is removed 100 ms later, but only
                    // while the activity is neither finishing nor destroyed.
                    if (!isActive())
                        return;
                    handler.removeCallbacks(removeOverlayTask);
                    handler.postDelayed(removeOverlayTask, 100);
                }

                @Override
                public void onEdit() {

                }

                @Override
                public void close() {
                    closeViewer();
                }

                @Override
                public void onRefresh() {
                    hideOverlay();
                    showImageAt(currentIndex);
                }

                @Override
                public String getTitle() {
                    // For index 2 of a five-item list this gives the screenshots label followed by
                    // "3/5".
                    return getString(R.string.screenshots) + " " + (currentIndex+ 1) + "/" + imagePaths.size();
                }

                @Override
                public String getSubtitle() {
                    return imagePaths.get(currentIndex);
                }

                @Override
                public boolean isForwardEnabled() {
                    // For a five-item list forward is available up to index 3, and back from index
                    // 1.
                    return currentIndex < imagePaths.size() -1;
                }

                @Override
                public boolean isBackEnabled() {
                    return currentIndex > 0;
                }

                @Override
                public void onForward() {
                    if (currentIndex < imagePaths.size() -1) {
                        hideOverlay();
                        showImageAt(currentIndex+1);
                    }
                }

                @Override
                public void onBack() {
                    if (currentIndex >0) {
                        hideOverlay();
                        showImageAt(currentIndex-1);
                    }
                }
            };

    /**
     * The removal is committed with state loss allowed so it does not throw after the activity
     * state is saved. The field is cleared even without a fragment manager, so the next
     * showOverlay builds a fresh overlay.
     */
    Runnable removeOverlayTask = new Runnable() {
        @Override
        public void run() {
            if (overlayFragment != null) {
                FragmentManager frag = getFragmentManager();
                if (frag != null) {
                    frag.beginTransaction().remove(overlayFragment).commitAllowingStateLoss();
                }
                overlayFragment = null;
            }
        }
    };

    private boolean isActive() {
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed();
    }

    Runnable refreshOverlayTask = new Runnable() {
        @Override
        public void run() {
            if (overlayFragment != null)
                overlayFragment.focusControls();
        }
    };

    /**
     * headerContainer is non-null only after onCreateView, so this does nothing if it runs before
     * the views exist.
     */
    Runnable showControlsTask = new Runnable() {
        @Override
        public void run() {
            if (headerContainer != null) {
                if (overlayFragment != null)
                    overlayFragment.showControlsOverlay(true);
            }
        }
    };

    private boolean isOverlayVisible() {
        if (overlayFragment == null)
            return false;
        return overlayFragment.isControlsOverlayVisible();
    }

    /**
     * The overlay is built once and kept. It starts with its controls hidden and receives every
     * path as a screenshot item, then is added to the video surface container. Focus is posted at
     * once and the controls are shown 100 ms later.
     */
    private void showOverlay() {
        if (!isActive())
            return;
        if (overlayFragment == null) {
            overlayFragment = new PlayerControlsFragment();
            overlayFragment.compact = true;
            overlayFragment.setCallback(controlsListener);
            overlayFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
                @Override
                public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    // Paths and URLs are compared after trimming, and the first match wins; the
                    // overlay is hidden even when no path matches.
                    if (item instanceof ScreenshotItem) {
                        String url = ((ScreenshotItem) item).getUrl().trim();
                        for (int i = 0; i < imagePaths.size(); i++) {
                            if (imagePaths.get(i).trim().equals(url)) {
                                showImageAt(i);
                                break;
                            }
                        }
                        hideOverlay();
                    }
                }
            });
            overlayFragment.hideControlsOverlay(false);
            populateOverlay();
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(R.id.video_surface_container, overlayFragment).commitAllowingStateLoss();
            }
        }
        handler.removeCallbacks(refreshOverlayTask);
        handler.postDelayed(refreshOverlayTask, 0);
        handler.removeCallbacks(showControlsTask);
        handler.postDelayed(showControlsTask, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window background is set before the entrance transition and again in onResume,
        // because onPause makes it transparent.
        int overlayBackgroundColor = ThemeHelper.resolveColor(getActivity(), android.support.v17.leanback.R.attr.guidedStepBackground, R.color.base_setting_guidedstep_background_transparent);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(overlayBackgroundColor));

        prepareEntranceTransition();
        Bundle args = getArguments();
        // The arguments must come from newInstance; a negative position becomes 0, but one past
        // the end is not adjusted.
        currentIndex = args.getInt("pos");
        if (currentIndex <0)
            currentIndex = 0;
        imagePaths = args.getStringArrayList("list");
        startEntranceTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The image view is added to the video container before the loading container, so the
        // spinner draws on top of the image.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout videoContainer = root.findViewById(R.id.video_surface_container);
        FrameLayout uiContainer = root.findViewById(R.id.details_rows_dock);
        imageView = new ImageView(root.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoContainer.addView(imageView);
        loadingContainer = new RelativeLayout(root.getContext());
        ProgressBar progressBar = new ProgressBar(root.getContext(),null,android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        // The spinner is a fixed 100 by 100 pixels, centred in a container that fills the video
        // area.
        RelativeLayout.LayoutParams progressParms = new RelativeLayout.LayoutParams(100, 100);
        progressParms.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(progressBar, progressParms);
        loadingContainer.setVisibility(View.INVISIBLE);
        videoContainer.addView(loadingContainer);

        headerContainer = new FrameLayout(root.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                root.getResources().getDimensionPixelOffset(R.dimen.content_title_height));
        headerContainer.setLayoutParams(lp);

        headerContainer.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.base_brand));

        backButton = ViewBuilders.backArrowView(root.getContext());
        backButton.setPadding(root.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big),0,0,0);
        backLabel = backButton.findViewById(R.id.back);
        backLabel.setTextAppearance(root.getContext(), android.support.v17.leanback.R.style.TextAppearance_Leanback_PlaybackMediaListHeaderTitle);
        backLabel.setText(getText(R.string.toleft));
        headerContainer.addView(backButton);

        nextButton = ViewBuilders.rightArrowView(root.getContext());
        nextButton.setPadding(0,0,root.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big),0);
        nextLabel = nextButton.findViewById(R.id.arrow_text);
        nextLabel.setTextAppearance(root.getContext(), android.support.v17.leanback.R.style.TextAppearance_Leanback_PlaybackMediaListHeaderTitle);
        nextLabel.setText(getString(R.string.toright));
        headerContainer.addView(nextButton);

        uiContainer.addView(headerContainer);

        // Runs only after backLabel and nextButton exist, because showImageAt updates them.
        showImageAt(currentIndex);

        return root;
    }

    /**
     * Pops the back stack if it has entries; otherwise it finishes the activity with the intent's
     * result_code extra, which defaults to 2003.
     */
    private void closeViewer() {
        if (isActive() && getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                getActivity().getSupportFragmentManager().popBackStack();
            else {
                getActivity().setResult(getActivity().getIntent().getIntExtra("result_code", 2003));
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }



    @Override
    public void onResume() {
        super.onResume();
        int overlayBackgroundColor = ThemeHelper.resolveColor(getActivity(), android.support.v17.leanback.R.attr.guidedStepBackground, R.color.base_setting_guidedstep_background_transparent);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(overlayBackgroundColor));
    }

    /**
     * Each path is trimmed and wrapped with empty title fields, in list order, so the overlay
     * shows the same sequence the arrows step through.
     */
    private void populateOverlay() {
        if (overlayFragment != null) {
            List<MediaItem> mediaItemList = new ArrayList<>();
            for (String f : imagePaths) {
                mediaItemList.add(new ScreenshotItem("", "", f.trim()));
            }
            overlayFragment.setScreenshots(mediaItemList);
        }
    }

    /**
     * Created when the fragment is constructed, so its tasks run on that thread's looper.
     */
    Handler handler = new Handler();
    public void hideOverlay() {
        if (!isActive())
            return;
        if (overlayFragment != null)
            overlayFragment.hideControlsOverlay(true);
        handler.removeCallbacks(noopTask);
        handler.postDelayed(noopTask, 0);
    }


    Runnable noopTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    public static ScreenshotViewerFragment newInstance(ArrayList<String> pics, int position) {
        ScreenshotViewerFragment f = new ScreenshotViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list", pics);
        bundle.putInt("pos", position);
        f.setArguments(bundle);
        return f;
    }

    /**
     * On the first image the back label switches to the plain back text, and on the last the next
     * arrow is hidden. For a three-item list, position 2 hides next and position 0 relabels back.
     * currentIndex is updated before the load starts, so the overlay's title already shows the new
     * position while the image loads.
     */
    private void showImageAt(int pos) {
        // handle last / first
        if (pos == 0)
            backLabel.setText(getString(R.string.back));
        else
            backLabel.setText(getString(R.string.toleft));
        if (pos == imagePaths.size() -1)
            nextButton.setVisibility(View.GONE);
        else
            nextButton.setVisibility(View.VISIBLE);
        currentIndex = pos;
        ImageLoader.getInstance().load(imagePaths.get(currentIndex), new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoadStarted(String source, View v) {
                // The loader callbacks check for null because they can arrive after the views are
                // gone. On failure the image is cleared and the spinner is hidden either way.
                if (loadingContainer != null)
                    loadingContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadComplete(String source, View v, Bitmap bitmap) {
                if (imageView != null)
                    imageView.setImageBitmap(bitmap);
                if (loadingContainer != null)
                    loadingContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadFailed(String source, View v) {
                if (imageView != null)
                    imageView.setImageDrawable(null);
                if (loadingContainer != null)
                    loadingContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    public boolean handleKey(KeyEvent event) {
        int key = event.getKeyCode();
        // On key-down the back-like keys are only consumed, so they act once on key-up instead of
        // twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (key) {
                case KeyEvent.KEYCODE_B:
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (key) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // With the overlay hidden, left shows the previous image. On the first image
                    // it closes the viewer but still returns false.
                    if (currentIndex > 0 && !isOverlayVisible()) {
                        showImageAt(currentIndex -1);
                        return true;
                    } else if (!isOverlayVisible()) {
                        closeViewer();
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (currentIndex < imagePaths.size() -1 && !isOverlayVisible()) {
                        showImageAt(currentIndex + 1);
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (!isOverlayVisible()) {
                        showOverlay();
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    // Back opens the overlay when it is hidden and hides it when it is shown; the
                    // viewer itself only closes through left on the first image or the overlay's
                    // close.
                    if (!isOverlayVisible())
                        showOverlay();
                    else
                        hideOverlay();
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

}

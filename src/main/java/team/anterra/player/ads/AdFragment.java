/*
 * Plays an IMA video ad inside the fragment's layout and reports the outcome to an AdCallback.
 * onCreate builds the AdsLoader, onStart sends the ad request, and the loaded listener initialises
 * a fresh AdsManager. onAdEvent starts playback on LOADED and calls release when the ad completes,
 * is skipped or content resume is requested. Errors take the same release path, so onFinish is
 * reported for failures too. In mode 2 a skip button appears after a delay and ends the ad through
 * onSkip instead.
 */
package team.anterra.player.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import team.anterra.player.drawing.SharedElementTransition;
import team.halva.android.stb.tvplayerplus.release.R;

public class AdFragment extends Fragment implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {
    /**
     * onSkip fires only from the skip button; onFinish fires from release, on completion or error.
     */
    public interface AdCallback {
        void onSkip();
        void onFinish();
    }

    private ImaSdkFactory sdkFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;

    private AdCallback callback;

    private ViewGroup adContainer;
    private Button skipButton;
    /**
     * Created in onCreate, so it posts to the main thread, and used to delay showing the skip
     * button.
     */
    private Handler handler;

// create

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();

        // Create an AdsLoader
        sdkFactory = ImaSdkFactory.getInstance();
        adsLoader = sdkFactory.createAdsLoader(getActivity());

        // Add listeners for when ads are loaded and for errors.
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // Ads were successfully loaded, so get the AdsManager instance.
                destroyAdsManager();
                adsManager = adsManagerLoadedEvent.getAdsManager();

                // Attach event and error event listeners.
                adsManager.addAdErrorListener(AdFragment.this);
                adsManager.addAdEventListener(AdFragment.this);
                // init prepares the ad; playback begins only when the LOADED event arrives in
                // onAdEvent.
                adsManager.init();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videoads, container, false);
        adContainer = view.findViewById(R.id.container);
        skipButton = view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing this fragment's listeners and destroying the manager stops its events,
                // so the caller hears onSkip rather than onFinish from this path.
                destroyAdsManager();
                if (callback != null) {
                    callback.onSkip();
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // request ads
        requestAds(getString(R.string.ad_url));

        // show skip button after delay
        int mode = getArguments().getInt("mode");
        // Only mode 2 offers skipping: the button becomes visible and takes focus after 4000 ms.
        if (mode == 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skipButton.setVisibility(View.VISIBLE);
                    skipButton.requestFocus();
                }
            }, 4000);
        }
    }

    @Override
    public void onDestroy() {
        destroyAdsManager();
        super.onDestroy();
    }

// newInstance

    public static AdFragment newInstance(Activity activity, int mode) {
        AdFragment adFragment = new AdFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adFragment.setSharedElementEnterTransition(new SharedElementTransition());
            adFragment.setEnterTransition(TransitionInflater.from(activity).inflateTransition(android.R.transition.fade));
        }
        adFragment.setArguments(args);
        return adFragment;
    }

// callback

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

// request ads

    private void requestAds(String adTagUrl) {
        // Create the ad display container.
        AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(adContainer);

        // Create the ads request.
        AdsRequest request = sdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        // No content video plays alongside the ad, so progress is always reported as not ready.
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
        });

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        adsLoader.requestAds(request);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.w("FragmentVideoAds", "TYPE: " + adEvent.getType().name());

        switch (adEvent.getType()) {
            case LOADED:
                // Ads are ready, start playback.
                if (adsManager != null) {
                    adsManager.start();
                }
                break;

            // Each of these ends the ad session: the manager is destroyed and the callback is told
            // the ad finished.
            case CONTENT_RESUME_REQUESTED:
            case ALL_ADS_COMPLETED:
            case COMPLETED:
            case SKIPPED:
                release();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Something went wrong with the SDK -- log it and finish.
        Log.w("FragmentVideoAds", "ERROR: " + adErrorEvent.getError().getMessage());

        release();
    }

   /**
    * Unlike destroyAdsManager, this destroys the manager without detaching listeners first, and it
    * notifies onFinish.
    */
   private void release() {
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Does nothing when no manager exists, so it can run from skip, reload and onDestroy in any
     * order.
     */
    private void destroyAdsManager() {
        if (adsManager != null) {
            adsManager.removeAdEventListener(this);
            adsManager.removeAdErrorListener(this);
            adsManager.destroy();
            adsManager = null;
        }
    }
}

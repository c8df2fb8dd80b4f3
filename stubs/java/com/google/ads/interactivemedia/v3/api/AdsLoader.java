/*
 * Stand-in for the Google IMA ads SDK (an ad service, not served and not rebuilt): it plays no
 * ad; a request is answered with an error, so the caller moves on at once.
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
    }

    /** No ad server is reached: every request ends in an error. */
    public void requestAds(AdsRequest request) {
        AdErrorEvent event = new AdErrorEvent(new AdErrorEvent.AdError("No ad for " + request.getAdTagUrl()));
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) listener.onAdError(event);
    }
}

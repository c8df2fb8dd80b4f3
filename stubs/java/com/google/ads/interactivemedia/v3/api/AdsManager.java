/*
 * Stand-in for the Google IMA ads SDK (an ad service, not served and not rebuilt): it plays no
 * ad; a request is answered with an error, so the caller moves on at once.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void removeAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void destroy();
}

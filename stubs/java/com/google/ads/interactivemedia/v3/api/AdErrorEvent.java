/*
 * Stand-in for the Google IMA ads SDK (an ad service, not served and not rebuilt): it plays no
 * ad; a request is answered with an error, so the caller moves on at once.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    public static class AdError {
        private final String message;

        AdError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}

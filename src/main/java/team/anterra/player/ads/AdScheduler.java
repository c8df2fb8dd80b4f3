/*
 * Decides whether a channel change should be preceded by an ad, allowing at most one per
 * minIntervalMs, and reports through AdListener. requestAd records the request and either signals
 * onAdTimeout or answers onAdDecision with show false. refresh later replays the recorded request
 * with show true on the handler.
 */
package team.anterra.player.ads;

import android.os.Handler;

import team.anterra.player.AppConfig;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.util.DeviceInfo;

public class AdScheduler {

    /**
     * Converted to milliseconds; a setting of 30 seconds, for example, gives 30000.
     */
    public static final long minIntervalMs = AppConfig.adsIntervalSeconds() * 1000L;

    public interface AdListener {
        void onAdDecision(boolean show, Channel2 channel, long position, boolean fullscreen);
        void onAdTimeout();
    }

    AdListener listener;

    Channel2 channel;
    long position;
    boolean fullscreen;

    long lastAdTime;

    Handler handler;

    public AdScheduler(AdListener listener) {
        this.listener = listener;
        channel = null;
        // Starting the clock at construction means the first ad can appear only after a full
        // interval has passed.
        lastAdTime = System.currentTimeMillis();
        handler = new Handler();
    }

// request ad

    public void requestAd(Channel2 channel, long position, boolean fullscreen) {
        this.channel = channel;
        this.position = position;
        this.fullscreen = fullscreen;

        long newTime = System.currentTimeMillis();
        // The interval test is strict, and lastAdTime resets only when an ad is due.
        if (AppConfig.isAdsEnabled() && !DeviceInfo.isAmazonDevice() && newTime - lastAdTime > minIntervalMs) {
            lastAdTime = newTime;
            if (listener != null) {
                listener.onAdTimeout();
            }
        } else if (listener != null) {
            listener.onAdDecision(false, channel, this.position, this.fullscreen);
        }
    }

// refresh ad

    public void refresh() {
        if (channel != null) {
            handler.post(refreshRunnable);
        }
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onAdDecision(true, channel, position, fullscreen);
        }
    };
}

/*
 * Mutes and unmutes the music stream and reports volume state through an AudioManager. A
 * ContentObserver on the system settings calls onChange when a setting changes, between start and
 * stop. setMuted also calls onChange directly after changing the stream. The started flag keeps
 * the observer registered at most once, and stop must be called to release it.
 */
package team.anterra.player.drawing;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the music stream's volume and runs a callback on every change, its own mute and unmute
 * included.
 */
public class VolumeMonitor {
    public AudioManager audioManager;
    private final Context context;
    private final ContentObserver observer;
    private final Runnable onChange;
    private boolean started;

    public VolumeMonitor(Context context, Runnable onChange) {
        // The application context is kept so the observer registration does not hold on to the
        // caller's context.
        this.context = context.getApplicationContext();
        this.onChange = onChange;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A Handler built without a looper uses the constructing thread's looper, so that thread
        // needs one, and observer callbacks arrive on it.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                onChange.run();
            }
        };
    }

    public void start() {
        if (!started) {
            // Observing the whole Settings.System URI with descendants means onChange also runs
            // for settings unrelated to volume.
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
            started = true;
        }
    }

    public void stop() {
        if (started) {
            context.getContentResolver().unregisterContentObserver(observer);
            started = false;
        }
    }

    /**
     * True on devices with a fixed volume, where muting is not possible.
     */
    public boolean isDisabled() {
        return audioManager == null || audioManager.isVolumeFixed();
    }

    public boolean isMuted() {
        // On M and later the explicit mute flag counts. On every level, a volume of 0 also reads
        // as muted.
        return audioManager != null && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && audioManager.isStreamMute(AudioManager.STREAM_MUSIC))
                || audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0);
    }

    public void setMuted(boolean muted) {
        if (isDisabled()) return;
        // ADJUST_MUTE and ADJUST_UNMUTE exist from M on; older platforms use setStreamMute
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
        }
        // Runs the callback at once, so the change is reported without waiting for the observer.
        onChange.run();
    }

    public void toggleMute() {
        // A volume of 0 reads as muted, so toggling from there asks for an unmute.
        setMuted(!isMuted());
    }
}

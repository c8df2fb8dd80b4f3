package team.anterra.player.store;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.media.AudioManager;

/**
 * The mute state of the music stream, shown as the mute icon on the screens. It starts from the
 * AudioManager; whoever changes the volume posts the new state.
 */
public class ConnectionLiveData extends MutableLiveData<Boolean> {
    private static ConnectionLiveData instance;

    public static synchronized ConnectionLiveData getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionLiveData();
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            instance.setValue(audioManager != null && audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        }
        return instance;
    }
}

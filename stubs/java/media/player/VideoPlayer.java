/*
 * Stand-in for the video player engine (a renderer, not rebuilt here): it takes a stream URL with
 * its user agent and engine type, keeps the playback state and reports each change to its
 * listener, and answers the stream information and the audio tracks. It decodes and draws
 * nothing: its surface is a plain View.
 */
package media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import media.core.model.MediaData;
import player.core.engine.PlayerType;

public class VideoPlayer {
    public enum State {
        idle, preparing, playing, paused, stopped, error
    }

    public interface Listener {
        void onStateChanged(VideoPlayer player, State state);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private State state = State.idle;
    private String url;
    private PlayerType type;
    private final ArrayList<String> audioTracks = new ArrayList<>();
    private int audioTrack;

    private final Runnable prepared = () -> {
        audioTracks.add("1");
        setState(State.playing);
    };

    public VideoPlayer(Context context) {
        view = new View(context);
    }

    public View getView() {
        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Opens url with the given user agent and engine; an empty url ends in the error state. */
    public void play(String url, String userAgent, PlayerType type) {
        handler.removeCallbacks(prepared);
        this.url = url;
        this.type = type;
        audioTracks.clear();
        audioTrack = 0;
        if (TextUtils.isEmpty(url)) {
            setState(State.error);
            return;
        }
        setState(State.preparing);
        handler.post(prepared);
    }

    public void pause() {
        if (state == State.playing) setState(State.paused);
    }

    public void resume() {
        if (state == State.paused) setState(State.playing);
    }

    public void stop() {
        handler.removeCallbacks(prepared);
        if (state != State.idle) setState(State.stopped);
    }

    public State getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == State.playing;
    }

    public String getUrl() {
        return url;
    }

    public PlayerType getType() {
        return type;
    }

    public ArrayList<String> getAudioTracks() {
        return new ArrayList<>(audioTracks);
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void selectAudioTrack(int index) {
        if (index >= 0 && index < audioTracks.size()) audioTrack = index;
    }

    /** What is known of the open stream, or null before any. */
    public MediaData getMediaData() {
        if (url == null) return null;
        MediaData data = new MediaData();
        data.put(MediaData.Field.URL, url);
        if (type != null) data.put(MediaData.Field.DECODER_TYPE, type.getFullNameMediaPlayer(view.getContext()));
        data.put(MediaData.Field.PLAYBACK_MODE, state.name());
        return data;
    }

    private void setState(State newState) {
        state = newState;
        if (listener != null) listener.onStateChanged(this, newState);
    }
}

package team.anterra.player.drawing;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;

import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;

/**
 * Channel number entry with the remote's digit keys: each digit is shown as it is typed; OK, or a
 * pause of two seconds, picks the channel with that number and hands on its stream URL.
 */
public class RemoteKeyHandler {
    public interface Callback {
        void onUrlSelected(String url);

        void onNumberEntered(String number);

        void onHide();
    }

    private static final int MAX_DIGITS = 5;
    private static final long SUBMIT_DELAY_MS = 2000;

    private final Handler handler = new Handler();
    private final Callback callback;
    private final StringBuilder number = new StringBuilder();
    private final Runnable submitTask = this::submit;

    public RemoteKeyHandler(Activity activity, Callback callback) {
        this.callback = callback;
    }

    /**
     * Takes digits, and OK or back while a number is being typed. Other keys are left to the caller.
     */
    public boolean handleKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (number.length() >= MAX_DIGITS) number.setLength(0);
            number.append(keyCode - KeyEvent.KEYCODE_0);
            callback.onNumberEntered(number.toString());
            handler.removeCallbacks(submitTask);
            handler.postDelayed(submitTask, SUBMIT_DELAY_MS);
            return true;
        }
        if (number.length() == 0) return false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                submit();
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                cancel();
                return true;
        }
        return false;
    }

    public void cancel() {
        handler.removeCallbacks(submitTask);
        number.setLength(0);
        callback.onHide();
    }

    private void submit() {
        handler.removeCallbacks(submitTask);
        ChannelListLiveData2 channels = ChannelListLiveData2.getInstance();
        Channel2 channel = channels.findChannelByKey(number.toString());
        // With several playlists enabled the list numbers channels "group-number": the digits count
        // within the group being watched.
        if (channel == null && channels.getCurrentChannel() != null)
            channel = channels.findChannelByKey(channels.getCurrentChannel().getGroup() + "-" + number);
        number.setLength(0);
        callback.onHide();
        if (channel != null) callback.onUrlSelected(channel.getStreamUrl());
    }
}

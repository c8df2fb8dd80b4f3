/*
 * LiveData singleton carrying a countdown as a pair of seconds and a running flag, plus a helper
 * that turns the pair into display text.
 */
package team.anterra.player.works.state;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.util.Pair;

import team.anterra.player.util.UrlUtils;
import team.anterra.player.util.StringUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class CountdownStatus extends MutableLiveData<Pair<Integer, Boolean>> {
    private static CountdownStatus instance;

    public static CountdownStatus getInstance() {
        if(instance == null) {
            instance = new CountdownStatus();
        }
        return instance;
    }

    public void setCountdown(final int seconds, final boolean isRun) {
        final Pair<Integer, Boolean> state = Pair.create( seconds, isRun );
        // Sets the value directly on the main thread, as setValue requires, and posts it from any
        // other thread.
        if (UrlUtils.isMainThread() ) {
            instance.setValue( state );
        } else {
            instance.postValue( state );
        }
    }

    /**
     * For example, (30, true) becomes the on string followed by " (30 ", the seconds label and
     * ")". A null pair gives the not-defined string.
     */
    public static String formatStatus(final Context context, final Pair<Integer, Boolean> countdown) {
        return countdown != null ?
                StringUtils.join(
                        context.getString( countdown.second ? R.string.on : R.string.off )
                        , " (", String.valueOf(countdown.first), " ", context.getString(R.string.sec), ")" ) : context.getString(R.string.not_define );
    }
}

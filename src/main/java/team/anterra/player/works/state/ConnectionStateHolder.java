/*
 * Process-wide LiveData singleton that holds the current connection state for UI observers. It is
 * fed by ConnectionLinkCheckerWork and by updateFromNetwork. Every update goes through dispatch,
 * which picks setValue or postValue by thread. The value returns to unknow when the singleton is
 * created and when the last observer goes inactive, and a static counter tracks disable reports
 * since the last reset.
 */
package team.anterra.player.works.state;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import team.anterra.player.mode.ConnectionStatus;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.halva.android.stb.tvplayerplus.release.R;

public class ConnectionStateHolder extends MutableLiveData<ConnectionStatus> {
    private static ConnectionStateHolder instance;
    /**
     * Counts disable calls, not transitions, and is zeroed by reset or resetCounter.
     */
    private static int disableCount;

    public static String getStatusText(final Context context) {
        final ConnectionStatus state = getInstance().getValue();
        if( state == null ) {
            return context.getString( R.string.nodata );
        }
        // The unknow state falls through to default and reads as no data, the same as a null
        // value.
        switch( state.state ) {
            case enable:
                return context.getString( R.string.on );
            case disable:
                return context.getString( R.string.off );
            default:
                return context.getString( R.string.nodata );

        }
    }

    /**
     * Created lazily and reset at once, so the first observer sees unknow rather than null.
     */
    public static ConnectionStateHolder getInstance() {
        if (instance == null) {
            instance = new ConnectionStateHolder();
            instance.reset();
        }
        return instance;
    }

    public static boolean isEnabled() {
        return getInstance().getValue() != null && getInstance().getValue().state != null && getInstance().getValue().state == ConnectionStatus.ConnectionState.enable;
    }

    public static void resetCounter(){
        disableCount = 0;
    }

    public void setStatus(final ConnectionStatus.ConnectionState state) {
        final ConnectionStatus curState = getValue();
        if( curState != null ) {
            // The existing status object is changed in place and dispatched again only when the
            // state differs, so repeating the same state does not notify observers.
            if( curState.state == null || !curState.state.equals( state ) ) {
                curState.setState(state );
                dispatch( curState);
            }
        } else {
            dispatch( new ConnectionStatus(state, state) );
        }

        // Counted on every disable call, even when nothing was dispatched: three disables in a row
        // give a count of 3 but only one notification. At Integer.MAX_VALUE the counter wraps to
        // 0.
        if( state.equals( ConnectionStatus.ConnectionState.disable ) ) {
            disableCount = disableCount >= Integer.MAX_VALUE ? 0 : disableCount + 1;
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // When the last observer goes inactive, the state is forgotten, so the next observer
        // starts from unknow.
        reset();
    }

    public static int getDisableCount() {
        return disableCount;
    }

    private void dispatch(final ConnectionStatus state) {
        // setValue may only be called on the main thread. Calls from worker threads use postValue,
        // which delivers the value later on the main thread.
        if (UrlUtils.isMainThread() ) {
            instance.setValue( state );
        } else {
            instance.postValue( state );
        }
    }

    public void reset() {
        instance.dispatch( new ConnectionStatus(ConnectionStatus.ConnectionState.unknow, ConnectionStatus.ConnectionState.unknow) );
        disableCount = 0;
    }

    public static void updateFromNetwork(final Context context) {
        // With an adapter present, the checker decides the state; without one, the state is set to
        // disable directly.
        if( DeviceInfo.isNetworkAvailable(context) ) {
            ConnectionLinkCheckerWork.scheduleCheck();
        } else {
            getInstance().setStatus(ConnectionStatus.ConnectionState.disable );
        }
    }
}

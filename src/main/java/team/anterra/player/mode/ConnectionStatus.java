package team.anterra.player.mode;

/**
 * The link state with the one before it. Its flags: 1 = link enabled now, 2 = it was disabled before;
 * 3 = the link came back.
 */
public class ConnectionStatus {
    public static final int FLAG_ENABLED = 1;
    public static final int FLAG_WAS_DOWN = 2;

    public enum ConnectionState {
        enable, disable, unknow
    }

    public ConnectionState state;
    public ConnectionState previous;

    public ConnectionStatus(ConnectionState state, ConnectionState previous) {
        this.state = state;
        this.previous = previous;
    }

    public void setState(ConnectionState state) {
        this.previous = this.state;
        this.state = state;
    }

    public int getFlags() {
        int flags = 0;
        if (state == ConnectionState.enable) flags |= FLAG_ENABLED;
        if (previous == ConnectionState.disable) flags |= FLAG_WAS_DOWN;
        return flags;
    }

    public boolean hasFlag(int flags) {
        return (getFlags() & flags) == flags;
    }
}

/*
 * Stand-in for the ANR watchdog library (obfuscated name, not served): a thread that posts a tick
 * to the main looper and calls its listener when the tick is not handled within the timeout.
 */
package h.a.a;

import android.os.Handler;
import android.os.Looper;

public class b extends Thread {
    /** Told of each stall. */
    public interface d {
        void a(h.a.a.a e);
    }

    private static final int TIMEOUT_MS = 5000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int tick;
    private d listener;
    private boolean ignoreDebugger;

    public b() {
        super("|ANR-WatchDog|");
        setDaemon(true);
    }

    /** Also reports while a debugger is attached. */
    public b a(boolean ignoreDebugger) {
        this.ignoreDebugger = ignoreDebugger;
        return this;
    }

    public b a(d listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            final int expected = tick + 1;
            mainHandler.post(() -> tick = expected);
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (tick != expected && (ignoreDebugger || !android.os.Debug.isDebuggerConnected()) && listener != null) {
                listener.a(new h.a.a.a("Application Not Responding", Looper.getMainLooper().getThread().getStackTrace()));
                while (tick != expected && !isInterrupted()) {
                    try {
                        Thread.sleep(TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}

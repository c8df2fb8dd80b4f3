/*
 * Stand-in for the ANR watchdog library's error (obfuscated name, not served): what the watchdog
 * hands to its listener when the main thread has stalled, with the main thread's stack.
 */
package h.a.a;

public class a extends Error {
    public a(String message, StackTraceElement[] mainStack) {
        super(message);
        setStackTrace(mainStack);
    }
}

/*
 * Stand-in for a toast wrapper library (obfuscated name, not served): hands on to
 * android.widget.Toast.
 */
package i.a.a.a;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class c {
    private final Toast toast;

    private c(Toast toast) {
        this.toast = toast;
    }

    public static c makeText(Context context, CharSequence text, int duration) {
        return new c(Toast.makeText(context, text, duration));
    }

    public View getView() {
        return toast.getView();
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }
}

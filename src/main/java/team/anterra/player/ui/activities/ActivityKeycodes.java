/*
 * Shows which key codes the remote sends. Each key-down is logged, shown as the current code and
 * appended to a running list with its repeat count and the milliseconds since the previous key.
 * Two confirm presses in a row clear the display; a held back key or two back presses in a row
 * clear a cached flag and close the screen. Key events never reach the base class.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import team.anterra.player.AppPreferences;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.LocaleUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivityKeycodes extends android.support.v7.app.AppCompatActivity {
    /**
     * Time of the previous key-down, used to show the gap for repeated keys.
     */
    long lastKeyTime = 0;

    private TextView curCodeView;
    private TextView codesView;
    /**
     * Code of the previous key-down, 0 until a key is pressed; it decides whether a confirm or
     * back press is the second in a row.
     */
    private int lastKeyCode;

    public static void start(Activity activity) {

        Intent intent = new Intent(activity, ActivityKeycodes.class);

        activity.startActivity(intent);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LocaleUtils builds, before any resources are
        // read.
        super.attachBaseContext(LocaleUtils.createLocaleContext(newBase));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Example: pressing center twice in a row clears both views, while the first press
                // is only listed.
                if (lastKeyCode == event.getKeyCode() || lastKeyCode == event.getKeyCode()) {
                    curCodeView.setText(getString(R.string.setting_debug_keycode_presskey));
                    codesView.setText("");
                    return true;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE || event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
                // A held back key or two presses in a row close the screen; a single press is only
                // listed.
                if (event.getRepeatCount() > 0 || lastKeyCode == event.getKeyCode()) {
                    AppPreferences.setCachedFlag(this, false);
                    finish();
                    return false;
                }
            }
            Log.w("!!!", event.toString());
            String newCode = event.getKeyCode() + "";
            String s = codesView.getText().toString();
            // Example: code 22 on repeat 3, 50 ms after the previous key, appends "(22: r3, 50ms)
            // "; a single press appends "(22) ".
            if (event.getRepeatCount() > 0)
                s += "(" + newCode + ": r" + event.getRepeatCount() + ", " + (System.currentTimeMillis() - lastKeyTime) + "ms) "; else s += "(" + newCode + ") ";
            lastKeyTime = System.currentTimeMillis();
            codesView.setText(s);
            curCodeView.setText(newCode);
            lastKeyCode = event.getKeyCode();
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs each time the window regains focus, not just once.
            DeviceInfo.hideSystemUi(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keycodes);
        curCodeView = findViewById(R.id.cur_code);
        codesView = findViewById(R.id.codes);
        lastKeyCode = 0;

        FontHelper.applyDefaultFont(codesView.getRootView());
    }
}

/*
 * A text view that shows the app's current time, refreshed each second, plus a second, smaller
 * line with weekday and date when the extended-time preference is on. Attaching to a window
 * creates the handler and the update task and runs the task at once. Each run posts itself again
 * after 1000 ms. Detaching removes the pending run and sets a flag that stops later runs. Each
 * tick also passes the current time to TimeOffsetData.
 */
package team.anterra.player.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import java.util.TimeZone;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.store.TimeOffsetData;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.TimeUtils;

public class TimezoneDigitalClock extends AppCompatTextView {
    private Handler handler;
    private Runnable updateTask;

    public TimezoneDigitalClock(Context context) {
        super(context);
        initSpan();
    }

    public TimezoneDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpan();
    }

    private TimeZone getCurrentTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Reports the platform DigitalClock class so that accessibility services treat this view as a
     * clock.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return DigitalClock.class.getName();
    }

    /**
     * Checked at the start of each run so that no tick updates the text or posts again after
     * detach.
     */
    private boolean detached = false;
    private boolean showDate = false;

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
        handler = new Handler();
        FontHelper.applyFontStyle(this, FontHelper.FontStyle.wide_light);
        setAllCaps(false);
        loadDateSetting();
        updateTask = new Runnable() {
            @Override
            public void run() {
                if (detached)
                    return;
                final long now = ApplicationBase.getCurrentTime();

                if (showDate) {
                    String txt = TimeUtils.formatTime(now).concat("\n").concat(TimeUtils.formatWeekdayDate(now));
                    Spannable text = new SpannableString(txt);
                    // The span starts at index 5, so with a five-character time such as 12:34 it
                    // shrinks the newline and the date to 0.46 of the text size, while the time
                    // stays at full size.
                    text.setSpan(sizeSpan, 5, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setText(text);
                } else {
                    setText(TimeUtils.formatTime(now));
                }

                TimeOffsetData.getInstance().updateMinutes(now);

                // handler is created anew on each attach, so the repost goes through the one from
                // the current attach.
                handler.postDelayed(updateTask, 1000);
            }
        };
        updateTask.run();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(updateTask);
        detached = true;
    }

    /**
     * Created in the constructors and reused by every tick that shows the date.
     */
    RelativeSizeSpan sizeSpan;

    private void initSpan() {
        sizeSpan = new RelativeSizeSpan(0.46f);
    }

    /**
     * Read on attach; calling it later changes the format from the next tick on.
     */
    public void loadDateSetting() {
        showDate = AppPreferences.isShowExtendedTime(getContext());
    }
}

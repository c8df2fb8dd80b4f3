package team.anterra.player.drawing;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Scrolls a single-line text that does not fit (marquee) while it is highlighted, and ellipsizes
 * it again when the highlight is taken away.
 */
public class FocusHighlighter {
    private TextView textView;

    public FocusHighlighter() {
    }

    public FocusHighlighter(TextView textView) {
        attach(textView);
    }

    public void attach(TextView textView) {
        this.textView = textView;
        if (textView != null) {
            textView.setSingleLine(true);
            textView.setMarqueeRepeatLimit(-1);
        }
    }

    public void highlight() {
        if (textView == null)
            return;
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setSelected(true);
    }

    public void unhighlight() {
        if (textView == null)
            return;
        textView.setSelected(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}

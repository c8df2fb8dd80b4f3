/*
 * Binds a leanback Action to an inflated button layout. onCreateViewHolder inflates the layout
 * given to the constructor and builds an ActionViewHolder, onBindViewHolder fills the icon, label
 * and content description, and onUnbindViewHolder clears them so a recycled holder carries nothing
 * over. The label starts fully transparent, and the holder's focus listener on the button fades it
 * in and out. Clicks are routed to that same button.
 */
package team.anterra.player.leanback;

import android.os.Build;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.R;

import team.anterra.player.util.FontHelper;

/**
 * Presenter that shows an {@link Action} as an icon button whose label fades in while the button has focus.
 */
public class ActionPresenter extends Presenter {

    /**
     * Looks up the icon, label and button once per inflated view and wires the label fade, so the
     * focus behaviour is set up once and survives every rebind.
     */
    static class ActionViewHolder extends ViewHolder {
        ImageView iconView;
        TextView labelView;
        View buttonView;

        public ActionViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            labelView = view.findViewById(team.halva.android.stb.tvplayerplus.release.R.id.label);
            buttonView = view.findViewById(com.google.android.gms.R.id.button);
            FontHelper.applyDefaultFont(labelView);
            // The label stays invisible until the button first takes focus.
            labelView.setAlpha(0.0f);
            buttonView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // On Lollipop and later the animator's default duration is used; on older
                        // releases the fade is given an explicit 200 ms.
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                            labelView.animate().alpha(1.0f).start();
                        } else {
                            labelView.animate().alpha(1.0f).setDuration(200).start();
                        }
                    } else {
                        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                            labelView.animate().alpha(0.0f).start();
                        } else {
                            labelView.animate().alpha(0.0f).setDuration(200).start();
                        }
                    }
                }
            });
        }
    }

    /**
     * Layout resource inflated for every holder; it must contain views with the icon, label and
     * button ids that ActionViewHolder looks up.
     */
    private int layoutResId;

    public ActionPresenter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Object item) {
        Action action = (Action) item;
        ActionViewHolder vh = (ActionViewHolder) holder;

        vh.iconView.setImageDrawable(action.getIcon());
        if (vh.labelView != null) {
            // toString() is called on label1, so an action bound here needs a non-null first
            // label.
            vh.labelView.setText(action.getLabel1().toString());
        }

        // Update the View's contentDescription so it is accessible
        CharSequence contentDescription = TextUtils.isEmpty(action.getLabel2()) ?
                action.getLabel1() : action.getLabel2();
        // The focus accessibility event is sent only when the description changes, so rebinding
        // the same action does not announce it again. Example: label1 "Play" with an empty label2
        // gives "Play"; with label2 "Play from start" the description is "Play from start".
        if (!TextUtils.equals(vh.buttonView.getContentDescription(),
                contentDescription)) {
            vh.buttonView.setContentDescription(contentDescription);
            vh.buttonView.sendAccessibilityEvent(
                    AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        return new ActionViewHolder(view);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder holder) {
        ActionViewHolder vh = (ActionViewHolder) holder;
        // Clearing the drawable, text and description leaves nothing of this action on a recycled
        // holder, and the next bind then finds a null description and announces any non-null one.
        vh.iconView.setImageDrawable(null);
        if (vh.labelView != null) {
            vh.labelView.setText(null);
        }
        vh.buttonView.setContentDescription(null);
    }

    @Override
    public void setOnClickListener(ViewHolder holder, View.OnClickListener listener) {
        ActionViewHolder vh = (ActionViewHolder) holder;
        // Clicks are handled by the underlying button rather than the whole Action view.
        vh.buttonView.setOnClickListener(listener);
    }
}

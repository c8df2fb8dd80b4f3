/*
 * Presents Action items as icon buttons in a row whose parent must be a LinearLayout, and offers
 * helpers to move or test focus among the row's buttons. onCreateViewHolder records the parent as
 * container, and focusChild and hasFocusedChild later walk that container's children. Both helpers
 * only return early or report false until a holder has been created. Binding shows either the icon
 * or the label, sets the button's content description and routes clicks to the inner button view.
 */
package team.anterra.player.leanback;

import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.R;

import team.anterra.player.util.FontHelper;

public class ButtonRowPresenter extends Presenter {

    /**
     * Set from the most recent onCreateViewHolder parent and shared by every holder of this
     * presenter.
     */
    public LinearLayout container;
    private int layoutRes;

    public ButtonRowPresenter(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void focusChild(int lastPos) {

        if (container == null) return;
        try {
            // Indexes at or beyond the child count are ignored. A negative index makes getChildAt
            // return null, and the resulting exception is only printed.
            if (lastPos < container.getChildCount()) {

                // Focus is requested on the child's inner button, not on the child itself, and the
                // request is skipped when that button already has focus.
                if (!container.getChildAt(lastPos).findViewById(R.id.button).isFocused()) {
                    container.getChildAt(lastPos).findViewById(R.id.button).requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ButtonViewHolder extends ViewHolder {
        ImageView iconView;
        TextView labelView;
        View buttonView;

        public ButtonViewHolder(View view) {
            super(view);
            iconView = view.findViewById(androidx.work.R.id.icon);
            labelView = view.findViewById(team.halva.android.stb.tvplayerplus.release.R.id.label);
            buttonView = view.findViewById(R.id.button);

            FontHelper.applyDefaultFont(labelView);
            // Labels start fully transparent, and nothing in this presenter raises their alpha.
            labelView.setAlpha(0f);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        // Throws ClassCastException if the row's parent is not a LinearLayout.
        container = (LinearLayout) parent;

        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new ButtonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, Object item) {

        final Action action = (Action) item;
        final ButtonViewHolder holder = (ButtonViewHolder) vh;

        // The icon and button are shown only when the action has an icon and a real id. An icon
        // with Action.NO_ID leaves both invisible, and INVISIBLE still keeps their space in the
        // layout.
        boolean icon = action.getIcon() != null && action.getId() != Action.NO_ID;


        if (icon) {
            holder.buttonView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageDrawable(action.getIcon());

        } else {
            holder.buttonView.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.INVISIBLE);
        }
        if (holder.labelView != null) {
            // Label text is set only for actions without an icon. With an icon the label is
            // cleared.
            if (action.getIcon() == null) {
                holder.labelView.setText(action.getLabel1().toString());
            } else {
                holder.labelView.setText(null);
            }
        }

        // The description prefers label2 and falls back to label1 when label2 is empty. The
        // accessibility event is sent only when the description actually changes, so rebinding the
        // same action stays silent.
        CharSequence contentDescription = TextUtils.isEmpty(action.getLabel2())
                ? action.getLabel1() : action.getLabel2();
        if (!TextUtils.equals(holder.buttonView.getContentDescription(), contentDescription)) {
            holder.buttonView.setContentDescription(contentDescription);
            holder.buttonView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder vh) {

        final ButtonViewHolder holder = (ButtonViewHolder) vh;
        holder.iconView.setImageDrawable(null);
        if (holder.labelView != null) {
            holder.labelView.setText(null);
        }
        holder.buttonView.setContentDescription(null);
    }


    @Override
    public void setOnClickListener(ViewHolder vh, View.OnClickListener listener) {

        final ButtonViewHolder holder = (ButtonViewHolder) vh;
        // Clicks are attached to the inner button view rather than the holder's root view.
        holder.buttonView.setOnClickListener(listener);
    }

    public boolean hasFocusedChild() {

        if (container != null) {
            for (int i = 0; i < container.getChildCount(); ++i) {
                if (container.getChildAt(i).findViewById(R.id.button).isFocused()) return true;
            }
        }
        return false;

    }
}

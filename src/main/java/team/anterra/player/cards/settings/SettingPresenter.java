/*
 * Presents setting actions for leanback rows as fixed-width cards with an icon, a selection image
 * and a title that wraps to two lines. As in the marquee variant, the constructor stores active
 * and inactive colors in static fields shared by all holders, so the last presenter built decides
 * them. Each holder's focus listener fades the selection image over 200 ms, recolors the title and
 * tints the icon drawable. Binding sets title and icon, and unbinding clears the icon.
 */
package team.anterra.player.cards.settings;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.cards.ActionItem2;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class SettingPresenter extends Presenter {

    static int activeColor;
    static int inactiveColor;

    /**
     * Opacity set on each created card view; the single-argument constructor passes 1.
     */
    private float alpha;

    public SettingPresenter(Context context) {
        this(context, 1f);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is given to inflate, so the LayoutParams set below fix the card width to
        // transparent_action_size, with a height that wraps the two title lines.
        View cardView = inflater.inflate(R.layout.card_setting, null);
        cardView.setAlpha(alpha);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.transparent_action_size),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cardView.setFocusableInTouchMode(true);
        // Zero is fully transparent, so the card has no background color of its own.
        cardView.setBackgroundColor(0);
        return new SettingViewHolder(cardView);
    }

    public SettingPresenter(Context context, float alpha) {
        activeColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextActive, R.color.base_highlight);
        inactiveColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextNoactive, R.color.white_soft);
        this.alpha = alpha;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Action action = ((ActionItem2) item).getAction();


        SettingViewHolder holder = (SettingViewHolder) viewHolder;
        holder.setTitle(action.getLabel1().toString());
        // Unlike the marquee presenter, binding does not reset colors, so a recycled holder keeps
        // the text color and tint from its last focus change.
        holder.setIcon(action.getIcon());

        FontHelper.applyRegularCaps(holder.view);
    }

    /**
     * Called when the view is unbound from its data.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((SettingViewHolder) viewHolder).setIcon((Drawable) null);
    }

    public static class SettingViewHolder extends Presenter.ViewHolder {

        private TextView title;
        private ImageView icon;
        private ImageView selection;

        public SettingViewHolder(View rootView) {
            super(rootView);
            title = rootView.findViewById(androidx.work.R.id.title);
            // Multi-line with at most two lines; a longer title ends in an ellipsis rather than
            // scrolling.
            title.setSingleLine(false);
            title.setMaxLines(2);
            title.setEllipsize(TextUtils.TruncateAt.END);
            icon = rootView.findViewById(androidx.work.R.id.icon);
            selection = rootView.findViewById(R.id.selection);
            // Hidden until the holder gains focus.
            selection.setAlpha(0f);
            rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    selection.clearAnimation();
                    if (hasFocus) {
                        title.setTextColor(activeColor);
                        ObjectAnimator.ofFloat(selection, "alpha", 1f).setDuration(200).start();
                        // The tint goes to whichever drawable is in the icon view at the moment
                        // focus changes.
                        DrawableCompat.setTint(icon.getDrawable(), activeColor);
                    } else {
                        title.setTextColor(inactiveColor);
                        ObjectAnimator.ofFloat(selection, "alpha", 0f).setDuration(200).start();
                        DrawableCompat.setTint(icon.getDrawable(), inactiveColor);
                    }
                }
            });
            FontHelper.applyDefaultFont(rootView);
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setIcon(Drawable iconDrawable) {
            icon.setImageDrawable(iconDrawable);
        }
    }
}

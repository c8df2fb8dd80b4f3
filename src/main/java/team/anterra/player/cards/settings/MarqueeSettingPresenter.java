/*
 * Presents setting actions as fixed-width cards of icon, title and a selection image for leanback
 * rows. The constructor resolves the active and inactive colors into static fields, so every
 * holder from any instance uses the colors of the presenter built last. Each holder's focus
 * listener fades the selection image in or out and recolors the title and icon. It also scrolls a
 * long title as a marquee only while focused, and uses an end ellipsis otherwise. Binding sets
 * title and icon, then resets both to the inactive colors; unbinding clears the icon.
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

public class MarqueeSettingPresenter extends Presenter {

    static int activeColor;
    static int inactiveColor;

    /**
     * Opacity applied to each created card view; it is 1 when the single-argument constructor is
     * used.
     */
    private float alpha;

    public MarqueeSettingPresenter(Context context) {
        this(context, 1f);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the explicit LayoutParams below set the width from
        // transparent_action_size and a wrap-content height.
        View cardView = inflater.inflate(R.layout.card_setting, null);
        cardView.setAlpha(alpha);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.transparent_action_size),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cardView.setFocusableInTouchMode(true);
        // Zero is a fully transparent color, leaving the card itself without a background.
        cardView.setBackgroundColor(0);
        return new MarqueeSettingViewHolder(cardView);
    }

    public MarqueeSettingPresenter(Context context, float alpha) {
        activeColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextActive, R.color.base_highlight);
        inactiveColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextNoactive, R.color.white_soft);
        this.alpha = alpha;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Action action = ((ActionItem2) item).getAction();


        MarqueeSettingViewHolder holder = (MarqueeSettingViewHolder) viewHolder;
        holder.setTitle(action.getLabel1().toString());
        holder.setIcon(action.getIcon());
        // Runs after setIcon so the new icon is tinted; a recycled holder starts in the inactive
        // colors whatever focus state its view was last in.
        holder.initColors();

        FontHelper.applyRegularCaps(holder.view);
    }

    /**
     * Called when the view is unbound from its data.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((MarqueeSettingViewHolder) viewHolder).setIcon((Drawable) null);
    }

    public static class MarqueeSettingViewHolder extends Presenter.ViewHolder {

        private TextView title;
        private ImageView icon;
        private ImageView selection;

        public MarqueeSettingViewHolder(View rootView) {
            super(rootView);
            title = rootView.findViewById(androidx.work.R.id.title);
            icon = rootView.findViewById(androidx.work.R.id.icon);
            selection = rootView.findViewById(R.id.selection);
            // The selection image starts invisible and is changed only by the focus listener's
            // fades.
            selection.setAlpha(0f);
            rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    selection.clearAnimation();
                    if (hasFocus) {
                        title.setTextColor(activeColor);
                        // Fades the selection to full opacity over 200 ms; the matching fade-out
                        // is in the else branch.
                        ObjectAnimator.ofFloat(selection, "alpha", 1f).setDuration(200).start();
                        // A TextView only scrolls its marquee while focused or selected, hence the
                        // title is selected; it is not focusable.
                        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        title.setSelected(true);
                        // Tinting is skipped when the action has no icon.
                        if (icon.getDrawable() != null)
                            DrawableCompat.setTint(icon.getDrawable(), activeColor);
                    } else {
                        title.setTextColor(inactiveColor);
                        ObjectAnimator.ofFloat(selection, "alpha", 0f).setDuration(200).start();
                        // Unfocused titles show a trailing ellipsis instead of scrolling.
                        title.setEllipsize(TextUtils.TruncateAt.END);
                        if (icon.getDrawable() != null)
                            DrawableCompat.setTint(icon.getDrawable(), inactiveColor);
                    }
                }
            });
            FontHelper.applyDefaultFont(rootView);
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void initColors() {
            title.setTextColor(inactiveColor);
            if (icon.getDrawable() != null) {
                DrawableCompat.setTint(icon.getDrawable(), inactiveColor);
            }
        }

        public void setIcon(Drawable iconDrawable) {
            icon.setImageDrawable(iconDrawable);
        }
    }
}

/*
 * Shows one channel-style item as a focusable card with a title and a half-transparent icon. The
 * constructor resolves both background colors before initView inflates the layout, since initView
 * paints the unfocused color at once. bindItem then fills the views found there, and the focus
 * listener swaps the background color and the title highlight as focus comes and goes.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class ChannelShortCard extends InfoCard {

    private TextView title;
    private ImageView icon;
    private View cardView;
    private FocusHighlighter focusBinder;

    int unfocusedColor;
    int focusedColor;

    public ChannelShortCard(Context context) {
        super(context);
        unfocusedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        focusedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        setFocusable(true);
        initView();
    }

    public void bindItem(ChannelCardItem2 item) {
        title.setText(item.getTitle());
        // A zero id clears the current icon, so a reused card does not keep the previous item's
        // icon.
        if (item.getIconResId() != 0)
            icon.setImageDrawable(AppCompatResources.getDrawable(getContext(), item.getIconResId()));
        else
            icon.setImageDrawable(null);
    }

    /**
     * Keeps background and title in step: gaining focus sets focusedColor and highlights the
     * title, losing it restores unfocusedColor and removes the highlight.
     */
    View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            cardView.setBackgroundColor(hasFocus ? focusedColor : unfocusedColor);
            if (hasFocus) {
                focusBinder.highlight();
            } else {
                focusBinder.unhighlight();
            }
        }
    };

    public void initView() {
        setCardType(CARD_TYPE_MAIN_ONLY);
        setOnFocusChangeListener(focusListener);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        cardView = inflater.inflate(R.layout.card_type, this);
        // Starts in the unfocused color so the card looks right before it first gains focus.
        cardView.setBackgroundColor(unfocusedColor);
        icon = findViewById(androidx.work.R.id.icon);
        // title is assigned inside the call, so the font goes to the same view that focusBinder
        // and setTitleView use below.
        FontHelper.applyRegularCaps(title = findViewById(androidx.work.R.id.title));
        icon.setAlpha(0.5f);
        focusBinder = new FocusHighlighter(title);
        setTitleView(title, (View) title.getParent());
    }
}

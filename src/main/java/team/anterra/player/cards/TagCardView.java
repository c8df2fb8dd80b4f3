/*
 * Shows a tag as a card with an optional icon and a caps title. bind() builds a rounded
 * GradientDrawable, whose corner radius depends on the tag kind, and sets it as the card's
 * background. The focus listener later recolours that same drawable between backgroundColor and
 * selectedColor and toggles a marquee on the title. bind() must therefore run before the card can
 * gain focus, because the listener casts the current background to GradientDrawable and init()
 * leaves only a plain colour there.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

public class TagCardView extends BaseCardView {
    private TextView title;
    private ImageView icon;
    private View tagBackgroundView;

    int backgroundColor;
    int selectedColor;

    public TagCardView(Context context) {
        super(context);

        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);

        setFocusable(true);
        init();
    }

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The drawable is recoloured in place and set again. The cast holds only after bind()
            // has replaced the transparent colour set in init().
            GradientDrawable tempBackground = (GradientDrawable) tagBackgroundView.getBackground();
            tempBackground.setColor(hasFocus ? selectedColor : backgroundColor);
            tagBackgroundView.setBackground(tempBackground);
            if (hasFocus) {
                // A marquee scrolls only while the TextView is selected, so the ellipsize mode and
                // the selected state are switched together.
                title.setEllipsize(TextUtils.TruncateAt.MARQUEE); // Enable marquee effect
                title.setSelected(true);
            } else {
                // Going back to END ellipsis and clearing selection stops the scroll and truncates
                // long titles with an ellipsis.
                title.setEllipsize(TextUtils.TruncateAt.END); // Disable marquee effect
                title.setSelected(false);
            }
            tagBackgroundView.invalidate();
        }
    };

    private GradientDrawable createBackground(TagItem item) {
        GradientDrawable back;
        // Genre and category tags get the small corner radius; every other kind gets the big one.
        if(item.getKind() == TagItem.TagKind.GENRE || item.getKind() == TagItem.TagKind.CATEGORY) {
            back = ViewBuilders.roundedRectDrawable(backgroundColor, getContext().getResources().getDimensionPixelOffset(R.dimen.details_tags_radius_small));
        }else{
            back = ViewBuilders.roundedRectDrawable(backgroundColor, getContext().getResources().getDimensionPixelOffset(R.dimen.details_tags_radius_big));
        }
        return back;
    }

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // inflate() with a parent returns that parent, so tagBackgroundView is this card and its
        // background is the card's own background.
        tagBackgroundView = inflater.inflate(R.layout.card_tag, this);
        // The card stays transparent until bind() installs the rounded drawable.
        setBackgroundColor(Color.TRANSPARENT);
        setOnFocusChangeListener(focusListener);

        title = findViewById(R.id.title);
        icon = findViewById(R.id.icon);

        FontHelper.applyRegularCaps(title);
    }

    public void bind(TagItem item) {
        title.setText(item.getTitle());

        // A null icon resource hides the icon with GONE. A non-null id loads its drawable and sets
        // the icon visible again in case an earlier bind hid it.
        Integer tempRes = item.getIconRes();
        GradientDrawable tagBackground = createBackground(item);
        tagBackgroundView.setBackground(tagBackground);
        if (tempRes == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(AppCompatResources.getDrawable(getContext(), tempRes));
        }
    }
}

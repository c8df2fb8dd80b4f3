/*
 * Binds a leanback row header whose layout adds an icon and a description to the stock header
 * text. Each bind first hides both of them. It then shows the icon only when the row's header item
 * is a HeaderItem2 that carries a drawable resource or a URL. Last, it applies the default font to
 * the whole header view.
 */
package team.anterra.player.ui.widgets;

import android.annotation.SuppressLint;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import team.anterra.player.leanback.HeaderItem2;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class IconHeaderPresenter extends RowHeaderPresenter {
    @SuppressLint("RestrictedApi")
    public IconHeaderPresenter() {
        super(R.layout.row_header_icon);
    }

    /**
     * Set once through setCompact and never cleared, so every header bound after that gets the
     * extra bottom padding.
     */
    boolean compact = false;

    public void setCompact() {
        compact = true;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);

        // Header view holders are reused between rows, so the icon is reset to GONE on each bind;
        // without this, a row with no icon would keep the previous row's icon.
        ImageView iconView = viewHolder.view.findViewById(R.id.icon_header);
        iconView.setVisibility(View.GONE);
        viewHolder.view.findViewById(R.id.row_header_description).setVisibility(View.GONE);

        if (compact)
            viewHolder.view.setPadding(0, 0, 0, viewHolder.view.getContext().getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big));

        Row row = (Row) item;

        if (row.getHeaderItem() instanceof HeaderItem2) {
            HeaderItem2 header2 = (HeaderItem2) row.getHeaderItem();
            if (header2.iconRes != null) {
                iconView.setImageDrawable(AppCompatResources.getDrawable(iconView.getContext(), header2.iconRes));
                iconView.setVisibility(View.VISIBLE);
            }

            // When both a resource and a URL are present, the resource is shown first and the URL
            // load then targets the same view.
            if (!TextUtils.isEmpty(header2.iconUrl)) {
                ImageLoader.getInstance().load(iconView, header2.iconUrl);
                iconView.setVisibility(View.VISIBLE);
            }
        }

        FontHelper.applyDefaultFont(viewHolder.view);
    }
}

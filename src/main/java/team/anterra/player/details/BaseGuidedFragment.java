package team.anterra.player.details;

import android.content.Context;
import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.util.FontHelper;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Guided step whose guidance side is the screen's own details view. The side holds a header (a
 * hint label with a back arrow, a title and a menu hint icon) above the view given to
 * applyBaseView. initViews() runs once the views exist, so a subclass can build its details view
 * there.
 */
public class BaseGuidedFragment extends GuidedStepSupportFragment {
    protected View actionsView;
    private LinearLayout infoPanel;
    private FrameLayout detailsContainer;
    private View hintView;
    private TextView hintText;
    private TextView titleTextView;
    private ImageView menuHintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        Context context = root.getContext();
        actionsView = root.findViewById(R.id.action_fragment);
        ViewGroup content = root.findViewById(R.id.content_fragment);
        content.removeAllViews();

        int padding = getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big);
        infoPanel = new LinearLayout(context);
        infoPanel.setOrientation(LinearLayout.VERTICAL);
        infoPanel.setPadding(padding, padding, padding, 0);
        content.addView(infoPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        hintView = ViewBuilders.backArrowView(context);
        hintText = hintView.findViewById(R.id.back);
        header.addView(hintView);
        titleTextView = new TextView(context);
        titleTextView.setSingleLine(true);
        titleTextView.setGravity(Gravity.END);
        header.addView(titleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        menuHintView = new ImageView(context);
        menuHintView.setImageResource(R.drawable.ic_more);
        menuHintView.setVisibility(View.GONE);
        header.addView(menuHintView);
        infoPanel.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        detailsContainer = new FrameLayout(context);
        infoPanel.addView(detailsContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        FontHelper.applyDefaultFont(hintText);
        FontHelper.applyDefaultFont(titleTextView);

        initViews();
        return root;
    }

    /**
     * Called from onCreateView after the header and the details container exist.
     */
    protected void initViews() {
    }

    /**
     * Shows the view below the header, in place of any view shown before. Showing the same view
     * again changes nothing.
     */
    protected void applyBaseView(View view) {
        if (view == null || detailsContainer == null || view.getParent() == detailsContainer) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        detailsContainer.removeAllViews();
        detailsContainer.addView(view);
    }

    /**
     * Empties the header title, hides the menu hint and drops the long-press handler of the info
     * panel, before the details of another item are bound.
     */
    protected void clearDetails() {
        titleTextView.setText("");
        menuHintView.setVisibility(View.GONE);
        infoPanel.setOnLongClickListener(null);
        infoPanel.setLongClickable(false);
    }

    protected void setHintText(String text) {
        hintText.setText(text);
    }

    protected void setHintVisible(boolean visible) {
        hintView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected TextView getTitleTextView() {
        return titleTextView;
    }

    protected View getMenuHintView() {
        return menuHintView;
    }

    protected View getInfoPanelView() {
        return infoPanel;
    }
}

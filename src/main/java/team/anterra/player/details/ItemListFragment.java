/*
 * Full-screen list of media items passed in through arguments; each item is drawn by
 * MediaDetailsPresenter, and a brand-coloured header with a back label sits over the details root.
 * newInstance stores the list and the start position; onCreate reads them, fills the adapter and
 * schedules the initial selection. The window background uses the themed guided-step colour while
 * the fragment is created or resumed, and is set to transparent on pause.
 */
package team.anterra.player.details;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.R;
import android.support.v17.leanback.app.DetailsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ThemeHelper;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.leanback.MediaDetailsPresenter;
import team.anterra.player.util.FontHelper;

public class ItemListFragment extends DetailsSupportFragment {

    private ArrayObjectAdapter adapter;
    private int initialPosition = 0;
    private ArrayList items;

    /**
     * The list travels as a Serializable argument; a negative position is clamped to 0 when it is
     * read.
     */
    public static ItemListFragment newInstance(ArrayList list, int pos) {
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", list);
        args.putInt("pos",pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the theme's guidedStepBackground colour, falling back to the transparent
        // guided-step colour resource.
        int color = ThemeHelper.resolveColor(getActivity(), R.attr.guidedStepBackground,
                team.halva.android.stb.tvplayerplus.release.R.color.base_setting_guidedstep_background_transparent);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(color));
        // The entrance transition is prepared and started in the same call, once the adapter has
        // been set.
        prepareEntranceTransition();

        Bundle args = getArguments();
        initialPosition = args.getInt("pos");
        if (initialPosition < 0) {
            initialPosition = 0;
        }
        items = (ArrayList)args.getSerializable("list");

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // Only MediaItem rows have a presenter registered here.
        presenterSelector.addClassPresenter(MediaItem.class, new MediaDetailsPresenter());
        adapter = new ArrayObjectAdapter(presenterSelector);
        if (items != null) {
            adapter.addAll(0, items);
        }
        setAdapter(adapter);
        // Selection is posted 50 ms later so that it runs after the adapter has been attached. For
        // example, pos 3 selects the fourth item.
        new Handler().postDelayed(() -> setSelectedPosition(initialPosition, true), 50);
        startEntranceTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The header is added last to details_fragment_root so it draws above the rows; its height
        // comes from content_title_height.
        FrameLayout root = view.findViewById(team.halva.android.stb.tvplayerplus.release.R.id.details_fragment_root);
        FrameLayout header = new FrameLayout(view.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, view.getResources().getDimensionPixelOffset(team.halva.android.stb.tvplayerplus.release.R.dimen.content_title_height));
        header.setLayoutParams(lp);
        header.setBackgroundColor(ContextCompat.getColor(view.getContext(), team.halva.android.stb.tvplayerplus.release.R.color.base_brand));
        View t = ViewBuilders.backArrowView(view.getContext());
        t.setPadding(view.getResources().getDimensionPixelOffset(team.halva.android.stb.tvplayerplus.release.R.dimen.base_internal_padding_big), 0, 0, 0);
        TextView back = t.findViewById(team.halva.android.stb.tvplayerplus.release.R.id.back);
        // The back label is shown in upper case and styled light, like the header and the root.
        back.setText(getText(team.halva.android.stb.tvplayerplus.release.R.string.back).toString().toUpperCase());
        header.addView(t);
        root.addView(header);
        FontHelper.applyFontStyle(back, FontHelper.FontStyle.light);
        FontHelper.applyFontStyle(header, FontHelper.FontStyle.light);
        FontHelper.applyFontStyle(root, FontHelper.FontStyle.light);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the window background when the fragment leaves the foreground; onResume sets the
        // themed colour again.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    @Override
    public void onResume() {
        super.onResume();
        int color = ThemeHelper.resolveColor(getActivity(), R.attr.guidedStepBackground,
                team.halva.android.stb.tvplayerplus.release.R.color.base_setting_guidedstep_background_transparent);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }
}

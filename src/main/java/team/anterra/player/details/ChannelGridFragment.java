/*
 * Shows channels as a leanback vertical grid of cards, with a title panel of orb actions above it.
 * onCreate reads the arguments written by newInstance and wraps each Channel2 in a ChannelAction.
 * It also sets a click listener that opens the channel's program collection when its EPG has
 * entries, and a selection listener that shows the header and title only while a first-row card is
 * selected. The host passes D-pad keys to handleKeyEvent, which moves the selection one cell at a
 * time, moves focus into the title panel from the first row and finishes the activity past the
 * left edge. selectedIndex and columns are shared by both listeners and the key handler.
 */
package team.anterra.player.details;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.VerticalGridSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.AppPreferences;
import team.anterra.player.cards.CardItem;
import team.anterra.player.cards.ChannelAction;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.ui.widgets.OrbActionsPanel;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ToastUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ChannelGridFragment extends VerticalGridSupportFragment {

    private String title;
    private Channel2 headerData;

    private boolean playerMode;
    private ArrayObjectAdapter adapter;
    /**
     * Zero means not yet chosen. setColumnsIfUnset fills it only when a Channel2 argument is
     * found, so with no channels it is still 0 when handed to the grid presenter.
     */
    private int columns = 0;
    /**
     * Adapter index of the last selected card, written by the selection listener and stepped by
     * handleKeyEvent.
     */
    private int selectedIndex = 0;
    private OrbActionsPanel titleView;

    /**
     * The list is stored as a Serializable under "arraylist", so callers must pass a serializable
     * list; onCreate reads the same three keys back.
     */
    public static ChannelGridFragment newInstance(final String title, ArrayList column_ids, boolean playerMode) {
        ChannelGridFragment channelGridFragment = new ChannelGridFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putSerializable("arraylist", column_ids);
        arguments.putBoolean("player", playerMode);
        channelGridFragment.setArguments(arguments);
        return channelGridFragment;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        Bundle arguments = getArguments();
        playerMode = arguments.getBoolean("player");
        title = arguments.getString("title");
        CardPresenter cardPresenter = new CardPresenter(getActivity());
        cardPresenter.playerMode = playerMode;
        ArrayList<Object> allItems = new ArrayList<>();

        if (arguments.getSerializable("arraylist") instanceof ArrayList) {
            ArrayList<Channel2> channels = (ArrayList<Channel2>) arguments.getSerializable("arraylist");
            // Elements that are not Channel2 are skipped, so the grid holds only channels, each
            // shown as a ChannelAction with its flag set to true.
            for (Object esAd : channels) {
                if (esAd instanceof Channel2) {
                    // columns becomes 4 on the first channel, and later calls leave it unchanged.
                    setColumnsIfUnset(4);
                    allItems.add(new ChannelAction((Channel2) esAd, true));
                }
            }
        }

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM, false);
        gridPresenter.setNumberOfColumns(columns);
        setAdapter(adapter = new ArrayObjectAdapter(cardPresenter));
        setGridPresenter(gridPresenter);


        adapter.addAll(0, allItems);

        setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, itemRow) -> {
            if (item instanceof ChannelAction) {
                ChannelAction action = (ChannelAction) item;
                // The query uses the channel uid and the resolved EPG language. An empty result
                // means there is nothing to browse, so an error toast is shown instead of opening
                // the collection.
                if (!EpgPrograms.queryProgramsAt(action.getChannel().getUid(),
                        AppPreferences.getLocalEpgLangResolved(getContext())).isEmpty()) {
                    CollectionBrowseFragment browseFragment = CollectionBrowseFragment.newInstance(new CardItem(((ChannelAction) item).getChannel()), playerMode);
                    // Replaces the content container and adds the transaction to the back stack,
                    // so Back returns to this grid; commitAllowingStateLoss lets the commit go
                    // through even after state has been saved.
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(R.id.content, browseFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                } else {
                    ToastUtils.showErrorText(getContext(), getString(R.string.setting_action_show_epg)+" "+getString(R.string.missing).toLowerCase());
                }
            }
        });



        // The header bar belongs to the activity layout, so it is looked up there and may be
        // absent; when found it starts visible.
        View headerView = null;
        if (getActivity()!=null) {
            headerView = getActivity().findViewById(R.id.header_bg);
        }
        if (headerView!=null) {
            headerView.setVisibility(View.VISIBLE);
        }

        View finalHeaderView = headerView;
        setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, itemRow) -> {
            selectedIndex = adapter.indexOf(item);

            if (finalHeaderView!=null) {

                // Only first-row cells show the header. With 4 columns, index 0 sets the back text
                // to "back", indexes 1 to 3 set it to "toleft", and index 4 or more hides the
                // header.
                if (selectedIndex < columns) {
                    TextView back = finalHeaderView.findViewById(R.id.back);
                    FontHelper.applyDefaultFont(back);
                    finalHeaderView.setVisibility(View.VISIBLE);
                    if (selectedIndex==0) {
                        back.setText(R.string.back);
                    } else {
                        back.setText(R.string.toleft);
                    }
                } else {
                    finalHeaderView.setVisibility(View.GONE);
                }
            }

            // The title panel follows the same first-row rule, appearing there and animating out
            // on lower rows.
            if (selectedIndex < columns) {
                titleView.showContent();
            } else {
                //Скрыть тайтл вью
                titleView.animateOut();
            }
        });
        startEntranceTransition();
    }

    @Override
    public View onInflateTitleView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The panel is built once and reused if the title view is inflated again, while its
        // screens action is set from player mode every time.
        if (titleView==null) {
            titleView = new OrbActionsPanel(getActivity(), playerMode);
        }
        titleView.showScreensAction = playerMode;
        viewGroup.addView(titleView.createView(layoutInflater, headerData));
        if(!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        }
        // Returns the base fragment's own title view after the panel has been added to the same
        // parent.
        return super.onInflateTitleView(layoutInflater, viewGroup, bundle);
    }

    /**
     * Only the first call sets columns; later calls with another default are ignored.
     */
    private void setColumnsIfUnset(final int defaultCol) {
        if ( columns == 0 ) {
            columns = defaultCol;
        }
    }

    public boolean handleKeyEvent(KeyEvent event) {

        // -1 stands for no title panel as well as whatever the panel reports when no orb has
        // focus; the cases below treat it as focus being in the grid.
        int focusIndex = titleView!=null?titleView.getFocusedIndex():-1;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left on the first orb closes the activity with result code RESULT_FIRST_USER +
                // 1000.
                if (focusIndex==0) {
                    getActivity().setResult(Activity.RESULT_FIRST_USER+1000);
                    getActivity().finish();
                }
                if (focusIndex==-1) {
                    // Left steps the linear index, so from the start of a row it lands on the last
                    // card of the row above: with 4 columns, index 4 goes to 3. At index 0 the
                    // activity is closed with the same result as from the first orb.
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        // The new position is applied 100 ms later through a Handler on the
                        // calling thread's looper, while the key is reported as handled at once.
                        new Handler().postDelayed(() -> setSelectedPosition(selectedIndex), 100);
                    } else {
                        getActivity().setResult(Activity.RESULT_FIRST_USER + 1000);
                        getActivity().finish();
                    }
                    return true;
                }

                // With an orb focused the key is not consumed and is left to normal focus
                // handling.
                return false;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (focusIndex==-1) {
                    // Right stops at the last card, index adapter.size() - 1, but the key is still
                    // consumed there.
                    if (selectedIndex < adapter.size() - 1) {
                        selectedIndex++;
                        new Handler().postDelayed(() -> setSelectedPosition(selectedIndex), 100);
                    }
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (focusIndex==-1) {
                    // Up from any first-row card moves focus into the title panel; on lower rows
                    // the key is left to the grid.
                    if (selectedIndex < columns) {
                        titleView.focusOrb();
                        return true;
                    }
                }
        }
        return false;

    }
}

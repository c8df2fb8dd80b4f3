/*
 * Searches channels by typed or spoken text and shows the matches as a single row of cards in a
 * leanback search screen. Typing schedules a search after a 1000 ms pause, while Enter, submit or
 * a speech result schedule it at once. All searches go through one Handler runnable, which clears
 * old rows, hands the query to the loader with id 1 and forces a load. onLoadFinished turns the
 * result into a channels row, or shows a full-screen not-found message once no load is pending and
 * no row exists. Choosing a channel either returns it to the calling activity or opens an overlay
 * of guided actions. The loader is created in onCreate, so it must exist before performSearch
 * looks it up.
 */
package team.anterra.player.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.SearchSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.SearchBar;
import android.support.v17.leanback.widget.SearchEditText;
import android.support.v17.leanback.widget.SearchOrbView;
import android.support.v17.leanback.widget.SpeechOrbView;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ActivityMain;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.ChannelSearchLoader;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.ui.activities.ActivitySearch;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.leanback.CardPresenter;
import team.anterra.player.leanback.TitledRowPresenter;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.CapsUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class SearchFragment extends SearchSupportFragment
        implements SearchSupportFragment.SearchResultProvider, SpeechRecognitionCallback,
        LoaderManager.LoaderCallbacks<Object> {

    /**
     * Request code for the speech recognizer activity, matched again in onActivityResult.
     */
    private static final int REQUEST_SPEECH = 1;
    /**
     * Rows handed to the search framework through getResultsAdapter; performSearch empties it
     * before each new load.
     */
    private ArrayObjectAdapter resultsAdapter;
    /**
     * Created on the first non-null result, then cleared and refilled on later searches instead of
     * being replaced.
     */
    private ArrayObjectAdapter channelsAdapter;
    /**
     * Presenter for the channel cards, whose click callback opens the guided-action overlay;
     * cleared in onDestroy.
     */
    private CardPresenter actionPresenter;

    private View rootView;

    SearchBar searchBar;
    SearchEditText searchEditText;
    SearchOrbView speechOrb;

    /**
     * Set once in onCreate: true only when the device has a speech recognizer and the preferences
     * prefer voice.
     */
    private boolean speechAvailable;
    /**
     * The latest query given to scheduleSearch, read by performSearch when the delayed runnable
     * fires, so only the newest text is searched.
     */
    private String pendingQuery;
    /**
     * Loads started but not yet delivered; the not-found check in onLoadFinished runs only once
     * this drops to zero or below.
     */
    int pendingLoads;
    /**
     * Non-null only while a not-found message is added; the show and hide runnables keep to this.
     */
    NotFoundFragment notFoundFragment;

    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper.
     */
    private final Handler handler = new Handler();
    private final Runnable searchRunnable =
            new Runnable() {
                @Override
                public void run() {
                    // The runnable can fire up to a second after posting, so it skips the search
                    // if the fragment has been detached meanwhile.
                    if (SearchFragment.this.isAdded()) {
                        performSearch();
                    }

                }
            };

    Runnable showNotFoundRunnable = new Runnable() {

        @Override
        public void run() {
            if (notFoundFragment == null) {
                notFoundFragment = NotFoundFragment.newInstance();
            }

            // Added over android.R.id.content so the message covers the whole activity; allowing
            // state loss lets the posted transaction commit even after state was saved.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.add(android.R.id.content, notFoundFragment);
            ft.commitAllowingStateLoss();
        }
    };

    Runnable hideNotFoundRunnable = new Runnable() {

        @Override
        public void run() {
            // The null check makes repeated hides harmless, and clearing the field lets the next
            // show create a new instance.
            if (notFoundFragment != null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.remove(notFoundFragment);
                ft.commitAllowingStateLoss();
                notFoundFragment = null;
            }
        }
    };

    /**
     * Posted instead of run directly, so show and hide transactions run in the order they were
     * requested on the same handler.
     */
    private void hideNotFound() {
        handler.post(hideNotFoundRunnable);
    }

    private void setupSearchBar() {
        FragmentActivity activity = getActivity();
        speechOrb = (SpeechOrbView) rootView.findViewById(R.id.lb_search_bar_speech_orb);
        searchEditText.setOnKeyboardDismissListener(null);

        // Without voice the orb shows a search icon and cannot take focus, since recognizeSpeech
        // ignores requests in that case.
        if (speechAvailable) {
            speechOrb.setOrbIcon(AppCompatResources.getDrawable(activity, R.drawable.orb_microphone));
        } else {
            speechOrb.setOrbIcon(AppCompatResources.getDrawable(activity, R.drawable.orb_search));
            speechOrb.setFocusable(false);

            // focus in search field when there is no mic
            if (!speechAvailable) {
                // Focus moves to the text field half a second later, and only if the fragment is
                // still added.
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (SearchFragment.this.isAdded()) {
                                    searchEditText.requestFocus();
                                }
                            }
                        },
                        500);
            }
        }

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter from either keyboard searches at once with zero delay, replacing any
                // pending typed search; consuming the key returns true, while an exception is
                // printed and the key is left unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    try {
                        scheduleSearch(searchEditText.getText().toString(), 0);
                        hideKeyboard();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

    }

    private void showNotFound() {
        handler.post(showNotFoundRunnable);
    }

    private void startSpeechRecognition() {
        try {
            // NO_HISTORY keeps the recognizer out of the back stack; any failure to start it is
            // only printed.
            Intent i = getRecognizerIntent();
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(i, REQUEST_SPEECH);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Zeroes the pending count, posts the hide of the not-found message and drops all rows, so
     * results from an earlier search never mix with the next one.
     */
    public void reset() {
        pendingLoads = 0;
        hideNotFound();
        resultsAdapter.clear();
    }

    public void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // Besides the soft keyboard, the system UI is hidden again through DeviceInfo.
        DeviceInfo.hideSystemUi(getActivity());
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    public void startLoader() {
        // Id 1 is the only id onCreateLoader handles; initLoader reuses an existing loader with
        // that id instead of creating another.
        getLoaderManager().initLoader(1, null, this);
    }

    public boolean toggleSoftInput() {
        InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // True only if the keyboard was showing and got hidden; in that case a show is then
        // requested for the focused view, and the same flag is returned.
        boolean hidden = imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        if (hidden) {
            imm.showSoftInput(getActivity().getCurrentFocus(), 0);
        }
        return hidden;
    }

    public void performSearch() {
        // A null or empty pending query does nothing and leaves the current rows on screen.
        if (this.isAdded() && !TextUtils.isEmpty(pendingQuery)) {
            reset();
            ((ChannelSearchLoader) getLoaderManager().getLoader(1)).setQuery(pendingQuery);
            getLoaderManager().getLoader(1).forceLoad();
            // The result arrives later through onLoadFinished, which decrements this count again.
            pendingLoads++;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SPEECH:
                // The recognizer's result is passed with submit set to true, so the spoken text is
                // submitted and not only shown.
                if (resultCode == Activity.RESULT_OK) {
                    setSearchQuery(data, true);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        speechAvailable = DeviceInfo.hasSpeechRecognizer(activity) && AppPreferences.isVoicePreferred(activity);
        // Card clicks go to this callback: a channel card opens an overlay of actions instead of
        // returning at once.
        actionPresenter = new CardPresenter(getActivity(), (itemViewHolder, item) -> {
            if (item instanceof ChannelItem) {
                ActivitySearch activitySearch = (ActivitySearch) getActivity();
                // Built fresh on each click: the two header entries, then Player always, Poster
                // only when the stored option is on, and Details only when the extra option is on
                // and a current program exists.
                ArrayList<GuidedAction> actions = new ArrayList<>();
                // the two header entries share one id; the selectable entries use 1, 2 and 3
                actions.add(new GuidedAction.Builder(activitySearch).id(-9223372036854775806L).title(((ChannelItem) item).getChannel().getTitle()).icon(AppCompatResources.getDrawable(activitySearch, R.drawable.ic_menu_channel)).build());
                actions.add(new GuidedAction.Builder(activitySearch).id(-9223372036854775806L).title(getString(R.string.screens_select)).build());
                actions.add(new GuidedAction.Builder(activitySearch).id(1L).title(getString(R.string.screen_player)).icon(AppCompatResources.getDrawable(activitySearch, R.drawable.orb_playercontrols)).build());
                if (AppConfig.isStoredOptionEnabled(activitySearch)) {
                    actions.add(new GuidedAction.Builder(activitySearch).id(2L).title(getString(R.string.screen_poster_card)).icon(AppCompatResources.getDrawable(activitySearch, R.drawable.orb_epg_list)).build());
                }
                // The current program is looked up once at click time and checked again before
                // acting on id 3.
                EpgProgram epgProgram = EpgPrograms.getCurrentProgram(((ChannelItem) item).getChannel(), AppPreferences.getLocalEpgLangResolved(activitySearch));
                if (AppConfig.isStoredExtraOptionEnabled(activitySearch) && epgProgram != null) {
                    actions.add(new GuidedAction.Builder(activitySearch).id(3L).title(getString(R.string.screen_details)).icon(AppCompatResources.getDrawable(activitySearch, R.drawable.orb_details)).build());
                }
                GuidedActionFragment fragment = GuidedActionFragment.newInstance(actions);
                fragment.setActionListener(guidedAction -> {
                    // Entries whose ids match none of 1, 2 or 3, including the header entries, do
                    // nothing when chosen.
                    if (guidedAction.getId() != 0L) {
                        if (guidedAction.getId() == 1L) {
                            ChannelItem channelItem = (ChannelItem) item;
                            Intent intent = new Intent();
                            intent.putExtra("channel", channelItem.getChannel());
                            // Returns the channel the same way the row click listener does, with
                            // result code 1005 and the "channel" extra.
                            getActivity().setResult(1005, intent);
                            getActivity().finish();
                        } else if (guidedAction.getId() == 2L) {
                            ActivityPoster.setPendingArgs(1, "", "");
                            // Each poster action opens ActivityPoster with the chosen channel and
                            // then finishes the search activity.
                            ActivityPoster.startEpg(activitySearch, ((ChannelItem) item).getChannel(), true, 100, 1006);
                            activitySearch.finish();
                        } else if (guidedAction.getId() == 3L && epgProgram != null) {
                            ActivityPoster.setPendingArgs(1, "", "");
                            ActivityPoster.startCardWithDefaultResult(activitySearch, ((ChannelItem) item).getChannel(), true, ActivityPoster.PosterType.EPGDETAIL);
                            activitySearch.finish();
                        }
                    }
                });
                activitySearch.showOverlay(fragment);
            }
        });
        // A row click returns the chosen channel in the "channel" extra, records the last channel
        // type in preferences, then finishes the activity.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {

            @Override
            public void onItemClicked(
                    Presenter.ViewHolder itemViewHolder,
                    Object item,
                    RowPresenter.ViewHolder rowViewHolder,
                    Row row) {

                if (item instanceof ChannelItem) {
                    ChannelItem channelItem = (ChannelItem) item;
                    Intent intent = new Intent();
                    intent.putExtra("channel", channelItem.getChannel());
                    getActivity().setResult(1005, intent);
                    AppPreferences.setLastChannelType(SearchFragment.this.getContext(), 1, "", "");
                    getActivity().finish();

                }
            }
        });
        // Holds the ListRows built in onLoadFinished.
        resultsAdapter = new ArrayObjectAdapter(new TitledRowPresenter(false));
        setSpeechRecognitionCallback(this);
        setSearchResultProvider(this);
        // Runs after the adapter and providers are set, so a loader with id 1 exists before any
        // search calls getLoader(1).
        startLoader();
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
        switch (id) {
            case 1:
                // The double cast is needed because ChannelSearchLoader's type is not
                // Loader<Object>; any other id gets null.
                return (Loader<Object>) (Loader<?>) new ChannelSearchLoader(getActivity());
        }

        return null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The leanback layout comes from the superclass; the lookups below use ids from that
        // layout.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        searchBar = rootView.findViewById(
                R.id.lb_search_bar);
        searchEditText = rootView.findViewById(
                R.id.lb_search_text_editor);
        speechOrb = (SpeechOrbView) rootView.findViewById(
                R.id.lb_search_bar_speech_orb);
        // Inflated without a parent, then appended to the leanback search frame.
        View customBar = getActivity().getLayoutInflater().inflate(R.layout.title_search, null);

        ((ViewGroup) rootView.findViewById(R.id.lb_search_frame)).addView(customBar);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and releases whatever the card presenter holds.
        actionPresenter.clear();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        // Decremented before the data check, so a null result still counts as a finished load.
        pendingLoads--;

        switch (loader.getId()) {
            case 1: {
                // Null data adds no row; a non-null empty list still adds a row with no cards, so
                // the not-found message then stays hidden.
                if (null != data) {
                    if (channelsAdapter == null) {
                        channelsAdapter = new ArrayObjectAdapter(actionPresenter);
                    } else {
                        channelsAdapter.clear();
                    }
                    List<String> titles = new ArrayList<>();
                    // The cast requires the loader to deliver an ArrayList of Channel2.
                    for (Channel2 channel : (ArrayList<Channel2>) data) {
                        channelsAdapter.add(new ChannelItem(channel));
                        titles.add(channel.getName());
                    }

                    HeaderItem header = new HeaderItem(CapsUtils.getUpperCaseString(getActivity(), R.string.channels));
                    // Example: three matches give three cards in one row, pendingLoads goes from 1
                    // to 0 and the size is 1, so no not-found message appears.
                    resultsAdapter.add(new ListRow(0, header, channelsAdapter));
                }
                break;
            }
        }
        if (pendingLoads <= 0) {
            // The message shows only when every pending load has finished and no row was added.
            if (resultsAdapter.size() == 0) {
                showNotFound();
            }
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Each change restarts a 1000 ms timer: typing "abc" with 300 ms gaps triggers one search
        // for "abc", a second after the last key.
        scheduleSearch(newQuery, 1000);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit searches at once, cancelling any pending typed search.
        scheduleSearch(query, 0);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the search bar listeners and the delayed focus are set up again
        // each time.
        setBadgeDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_search_badge));
        ActivityMain.sendMuteBroadcast(getActivity());
        setupSearchBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the mute broadcast sent in onStart.
        ActivityMain.sendUnmuteBroadcast(getActivity());
    }

    @Override
    public void recognizeSpeech() {
        // Called by the framework because this fragment is registered as the speech callback; it
        // does nothing when voice is unavailable.
        if (speechAvailable) {
            startSpeechRecognition();
        }
    }

    private void scheduleSearch(String query, long delay) {
        // Removing the earlier runnable first is what delays a search until typing pauses, and
        // posting with zero delay still runs it asynchronously.
        this.handler.removeCallbacks(this.searchRunnable);
        this.pendingQuery = query;
        this.handler.postDelayed(this.searchRunnable, delay);
    }

    /**
     * Message shown when a search finds nothing: a full-size TextView with its text centered.
     */
    public static class NotFoundFragment extends Fragment {

        public static NotFoundFragment newInstance() {
            return new NotFoundFragment();
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView textView = new TextView(getActivity());
            textView.setText(R.string.notfound);
            // Uses the Context-taking form of setTextAppearance with the LoadingText style.
            textView.setTextAppearance(getActivity(), R.style.LoadingText);
            textView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            return textView;
        }
    }
}

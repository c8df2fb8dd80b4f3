/*
 * Shows one channel's EPG as a leanback guided-step list with a details panel for the focused
 * program, and starts playback or opens a details screen from it. onCreateActions calls
 * loadSchedule, whose unfiltered result goes to LoadActionsTask and sets pendingRefresh; that task
 * then calls loadScheduleWithFilter, and the filtered result replaces the rows and clears
 * pendingRefresh. Each program row's id indexes programs, negative ids mark header rows, and
 * currentProgramIndex holds the list position of the program at playback time. Focus changes in
 * ChannelActionsStylist bind programs through bindProgram, which defers its slower parts on the
 * shared handler.
 */
package team.anterra.player.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.drawing.AgeLimit;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.drawing.LogoRenderer;
import team.anterra.player.drawing.LogoRotator;
import team.anterra.player.drawing.SharedElementTransition;
import team.anterra.player.epg.DetailRows;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.store.TimeOffsetData;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.util.DeviceInfo;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class EpgChannelFragment extends PosterDetailFragment
{
    /**
     * Id of the date header rows built by LoadActionsTask; also used as a lower bound so only
     * selected positions of 0 and above count.
     */
    public static final int ID_NOANSWER = -1;
    /**
     * Row id that onBindViewHolder styles as a non-focusable, centered date delimiter.
     */
    public static final int ID_DATE = -2;
    /**
     * Marker set as a row's input type, not its id, when the program has more than one keyword and
     * has data; it shows the translate icon on that row.
     */
    public static final int ID_LANG = 555;
    /**
     * Ids from here to ID_GO_MAIN name entries of the program actions menu built in
     * showProgramActions; ID_MORE is the Watch entry.
     */
    public static final int ID_MORE = 4;
    public static final int ID_REMIND = 3;
    public static final int ID_SEARCH = 2;
    public static final int ID_TRANSLATE = 1;
    private static final int ID_EXIT = 5;
    private static final int ID_GO_MAIN = 6;
    /**
     * Id shared by the program name and the section headings in the program actions menu.
     */
    private static final long ID_TEXT = -9223372036854775806L;
    /**
     * Set from the arguments and replaced by the channel-list entry on time-offset updates.
     */
    public Channel2 channel;
    int liveColor;
    int dateDelimiterColor;
    int titleColor;
    int descriptionColor;
    /**
     * True right after a row gains focus and cleared 200 ms later by focusLockReleaser; while
     * true, openNextLevel refuses and a left press first binds the row.
     */
    boolean focusSettled = true;
    int iconTint;
    Drawable liveIcon;
    Drawable alertIcon;
    Drawable catchupIcon;
    Drawable catchupInactiveIcon;
    /**
     * List position, not program index, of the program airing at playback time; set by
     * LoadActionsTask, where header rows also count as positions.
     */
    int currentProgramIndex = 1;
    TextView channelNumberView;
    /**
     * Program focused from the second focus event on; LoadActionsTask uses its start time to
     * restore the selection after a filtered reload.
     */
    EpgProgram pendingProgram = null;
    /**
     * Set when the channel list emits or the current program has ended; consumed by the
     * time-offset observer.
     */
    boolean needsRefresh = true;
    /**
     * Each loader re-posts its own runnable while the fragment is detached, removing it first so
     * only one retry waits.
     */
    Runnable refreshRunnable = () -> {
        loadScheduleWithFilter();
    };
    Runnable reloadRunnable = () -> {
        loadSchedule();
    };
    /**
     * Program last chosen by focus; compared by start time to avoid rebinding the same row.
     */
    EpgProgram focusedProgram = null;
    /**
     * Assigned by LoadActionsTask; each program row's id is an index into this list.
     */
    ArrayList<EpgProgram> programs;
    EpgProgram currentProgram = null;
    ChannelActionListener actionListener;
    LoadActionsTask loadTask;
    /**
     * True from the start of an unfiltered load until a filtered load completes; while true,
     * finished tasks and time-offset updates start a filtered reload.
     */
    boolean pendingRefresh = false;
    /**
     * Keyword last chosen by cycleLanguage; empty means start from the program's own language.
     */
    String selectedChannelKey = "";
    LogoRotator logoUpdater;
    /**
     * Set only when a filtered load finishes, so openNextLevel stays disabled after unfiltered
     * loads.
     */
    boolean canNavigateNext;
    /**
     * Kept true for 300 ms after the actions menu opens so the row's Enter handler does not start
     * playback from the same key press.
     */
    boolean actionsBusy = false;
    /**
     * This and detailsRunnable are posted 700 ms after each bind and removed first, so fast
     * scrolling renders only the last program's image and detail rows; both read currentProgram
     * when they run.
     */
    Runnable titleUpdateRunnable = () -> setGuidanceImage(currentProgram.getOriginalName(),
            currentProgram.getBadge());
    Runnable detailsRunnable = () -> {
        showRows(DetailRows.collectTags(getContext(), currentProgram));
        updateScrollHint();
    };
    /**
     * Posted 1 s after onCreateActions; the checks skip it while the logo rotator, which the
     * stylist's onCreateView creates, does not exist yet.
     */
    Runnable bindRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (isAdded() && logoUpdater != null && channel != null)
            {
                logoUpdater.setChannel(channel);
            }
        }
    };

    /**
     * Main-thread handler shared by all delayed work here; onDestroy clears every pending callback
     * on it.
     */
    Handler handler;

    /**
     * The channel and playing flag travel in the arguments under "virtchannel" and "id_playing";
     * the transitions are only set on Lollipop and later.
     */
    public static EpgChannelFragment newInstance(Activity activity, Channel2 channel, boolean isPlaying)
    {
        EpgChannelFragment epgchannelFragment = new EpgChannelFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("virtchannel", channel);
        extras.putBoolean("id_playing", isPlaying);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            epgchannelFragment.setSharedElementEnterTransition(new SharedElementTransition());
            epgchannelFragment.setEnterTransition(TransitionInflater.from(activity).inflateTransition(android.R.transition.fade));
        }
        epgchannelFragment.setArguments(extras);
        return epgchannelFragment;
    }

    /**
     * Needs onCreateView to have run, since channelNumberView is assigned there.
     */
    public void hideChannelNumber()
    {
        channelNumberView.setVisibility(View.GONE);
    }

    /**
     * Opens ChannelDetailsFragment for the selected program row. It refuses within 200 ms of a
     * focus change, before any filtered load has finished, or when the extra option is off. Only
     * rows with hasNext and an id inside programs qualify; header rows have negative ids.
     */
    public boolean openNextLevel()
    {
        if (!focusSettled)
        {
            handler.removeCallbacks(focusLockReleaser);
            handler.postDelayed(focusLockReleaser, 200);
        }
        if (!canNavigateNext || focusSettled || !AppConfig.isStoredExtraOptionEnabled(getActivity()))
            return false;
        int position = getSelectedActionPosition();
        if (position >= 0 && position < getActions().size())
        {
            GuidedAction action = getActions().get(position);
            // Row ids are the program indexes assigned by LoadActionsTask.
            int index = (int) action.getId();
            if (index >= 0)
            {
                if (action.hasNext() && programs.size() > index)
                {
                    openProgramDetail(programs.get(index));
                    return true;
                }
            }
        }
        return false;
    }

    public void setChannelNumber(String channelNumber)
    {
        channelNumberView.setVisibility(View.VISIBLE);
        channelNumberView.setText(channelNumber);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host activity receives playChannel and playProgram calls; any other host fails
            // here with a ClassCastException.
            actionListener = (ChannelActionListener) activity;
        }
        catch (ClassCastException xx)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentChannelControlActionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        dateDelimiterColor = ThemeHelper.resolveColor(activity, R.attr.colorEpgChoiceActionDateDelimeter, R.color.white_soft);
        titleColor = ThemeHelper.resolveColor(activity, R.attr.colorEpgChoiceActionTitle, R.color.white_soft);
        descriptionColor = ThemeHelper.resolveColor(activity, R.attr.colorEpgChoiceActionDescription, R.color.white_soft);
        liveColor = ThemeHelper.resolveColor(activity, R.attr.colorEpgChoiceActionLive, R.color.base_highlight);
        iconTint = ContextCompat.getColor(activity, R.color.white_soft);
        // LoadActionsTask puts these drawable instances on the rows and onBindViewHolder compares
        // them by identity, so they must stay the same objects once rows are built.
        liveIcon = AppCompatResources.getDrawable(activity, R.drawable.ic_epg_live);
        alertIcon = AppCompatResources.getDrawable(activity, R.drawable.ic_epg_alert);
        catchupIcon = AppCompatResources.getDrawable(activity, R.drawable.ic_epg_catchup);
        catchupInactiveIcon = AppCompatResources.getDrawable(activity, R.drawable.ic_epg_catchup_noactive);
        // onCreateActions creates a handler itself if it runs while this field is still null.
        handler = new Handler();
        // обновить текущие программы если прошло время
        if (isAdded() && getContext() != null && getActivity() != null)
        {
            // On every time-offset update this does three things. It looks the channel up again by
            // key and source, falling back to the arguments. It flags a refresh when the program
            // at list position currentProgramIndex has ended. It runs the filtered reload only while
            // pendingRefresh is set.
            transitionListener = isOpen -> {
            // Registration happens only when the transition listener runs; removing earlier
            // observers first keeps repeated runs from stacking duplicates.
            TimeOffsetData.getInstance().removeObservers(this);
            TimeOffsetData.getInstance().observe(this, timeOffsetData ->
            {
                // The observer uses this fragment as its lifecycle owner; the checks still guard
                // against it firing while the fragment is not attached.
                if(!isAdded() || getContext() == null || getActivity() == null)
                    return;

                if (channel != null)
                    channel = ChannelListLiveData2.getInstance().findChannelBySource(channel.getKey(), channel.getChannelId());
                if (channel == null)
                { // if that channel is not available - fall back to the channel from the arguments
                    channel = (Channel2) getArguments().getSerializable("virtchannel");
                }

                EpgProgram prevProgram = null;
                // currentProgramIndex is a list position, so the row's id is mapped back to a
                // program; a header row there gives null.
                if (getActions() != null && currentProgramIndex >= 0 && currentProgramIndex < getActions().size())
                    prevProgram = getProgramAt((int) getActions().get(currentProgramIndex).getId());
                // The end-time check runs only while needsRefresh is false. Example: the current
                // program ends at 20:00, and an update at 20:01 flags a refresh.
                if (prevProgram != null && !needsRefresh && prevProgram.getEndTime() < ApplicationBase.getCurrentTime())
                {
                    needsRefresh = true;
                }
                if (needsRefresh && channel != null && pendingRefresh)
                {
                    // needsRefresh is reset after posting, so later updates wait for the next
                    // program end or channel-list emission.
                    handler.removeCallbacks(refreshRunnable);
                    handler.post(refreshRunnable);
                    needsRefresh = false;
                }
            });
            };
        }

        // Every emission marks the schedule for refresh; nothing reloads until the time-offset
        // observer sees pendingRefresh.
        ChannelListLiveData2.getInstance().observe(this, channels->{
                needsRefresh = true;
        });
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState)
    {
        // Reset until a filtered load finishes; the rows start empty and are filled asynchronously
        // through loadSchedule.
        canNavigateNext = false;
        channel = (Channel2) getArguments().getSerializable("virtchannel");
        if (handler == null)
            handler = new Handler();
        handler.removeCallbacks(bindRunnable);
        handler.postDelayed(bindRunnable, 1000);
        loadSchedule();
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist()
    {
        return new ChannelActionsStylist();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Adds the channel number overlay to the background root; channelNumberView is only valid
        // after this runs.
        View res = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout bg_root = res.findViewById(R.id.guidedstep_background_view_root);
        getActivity().getLayoutInflater().inflate(R.layout.activity_epgchannel_number, bg_root, true);
        channelNumberView = bg_root.findViewById(R.id.number);
        FontHelper.applyFontStyle(channelNumberView, FontHelper.FontStyle.condenced_regular);
        return res;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A null token removes every pending runnable and message, including delayed reloads and
        // focus timers.
        handler.removeCallbacksAndMessages(null);
        if(logoUpdater != null)
        {
            logoUpdater.stop();
        }
        // A cancelled AsyncTask does not reach onPostExecute, so no rows are set on a destroyed
        // fragment.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The chosen language resets with the view, so a rebuilt view starts from each program's
        // own language.
        selectedChannelKey = "";
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Restarts logo rotation once a program has been bound.
        if(isAdded() && logoUpdater != null && currentProgram != null && channel != null)
        {
            logoUpdater.setChannel(channel);
            logoUpdater.start();
        }
        // Rebinds the selected row after resume so the panel matches the list; the long condition
        // guards against an unbuilt grid or an out-of-range selection.
        if (isAdded() && getGuidedActionsStylist() != null && getGuidedActionsStylist().getActionsGridView() != null && getSelectedActionPosition() != -1 && getActions() != null && getActions().size() > getSelectedActionPosition())
        {
            GuidedAction action = getActions().get(getSelectedActionPosition());
            int index = (int) action.getId();
            focusActionsArea();
            // Program rows reload locale settings and bind only if they differ from
            // currentProgram; header rows force a rebind of currentProgram, or of an empty program
            // before any bind.
            if(index >= 0)
            {
                EpgProgram program = getProgramAt(index);
                if (program != null)
                {
                    program.loadLocaleSettings(getContext());
                    selectProgram(program);
                }
            }
            else
            {
                if(currentProgram != null)
                {
                    currentProgram.loadLocaleSettings(getContext());
                    bindProgram(currentProgram, false);
                }
                else {
                    bindProgram(new EpgProgram(), false);
                }

            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if(logoUpdater != null)
        {
            logoUpdater.start();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if(logoUpdater != null)
        {
            logoUpdater.stop();
        }
    }

    /**
     * Requests the current programs and feeds them to an unfiltered LoadActionsTask; while
     * detached it retries every 500 ms.
     */
    public void loadSchedule()
    {
        if (!isAdded())
        {
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, 500);
            return;
        }
        EpgPrograms.requestCurrentPrograms(channel, (now, programs) ->
                startLoadActions(false, now, programs)
                );
    }

    /**
     * Requests the programs for the resolved local EPG language and starts a filtered task; while
     * detached it retries every 200 ms.
     */
    public void loadScheduleWithFilter()
    {
        if (!isAdded())
        {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 200);
            return;
        }

        EpgPrograms.requestPrograms(channel, AppPreferences.getLocalEpgLangResolved(getContext()), (time, programs) ->
                startLoadActions(true, time, programs)
                );
    }
    /**
     * Delayed binding used after header jumps; reads focusedProgram when it runs.
     */
    Runnable focusDelayRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            selectProgram(focusedProgram);
        }
    };

    /**
     * Ends the 200 ms window after a focus change during which openNextLevel refuses.
     */
    Runnable focusLockReleaser = () -> focusSettled = false;

    void selectProgram(EpgProgram program)
    {
        bindProgram(program, true);
    }

    /**
     * Renders program into the details panel. With restrictionIfSame it skips a program equal to
     * currentProgram by start time, title and original name, unless the title view is empty. The
     * guidance title and detail rows are deferred 700 ms; the rest updates at once.
     */
    private void bindProgram(EpgProgram program, boolean restrictionIfSame)
    {
        if (!isAdded() || isDetached() || isRemoving() || getContext() == null || getGuidedActionsStylist() == null || program == null)
        {
            return;
        }
        if (currentProgram != null && restrictionIfSame && currentProgram.getStartTime().equals(program.getStartTime()) && currentProgram.getTitleText().equalsIgnoreCase(program.getTitleText()) && currentProgram.getOriginalName().equalsIgnoreCase(program.getOriginalName()) && !TextUtils.isEmpty(getTitleTextView().getText()))
        {
            return;
        }

        currentProgram = program;
        clearDetails();
        // Clears the guidance title now; titleUpdateRunnable fills it in after the delay.
        setGuidanceImage("", program.getBadge());

        handler.removeCallbacks(titleUpdateRunnable);
        handler.postDelayed(titleUpdateRunnable, 700);
        handler.removeCallbacks(detailsRunnable);
        handler.postDelayed(detailsRunnable, 700);
        //channel number
        setChannelNumber(channel.getNumber());
        //agelimit
        setAgeLimitView(program.buildView(getContext(), ageLimitContainer, (int) getTitleView().getTextSize()));
        // titleView
        getTitleTextView().setText(program.getTimeInfo());
        // On a header row the title shows the header's date instead of the time info.
        if (getActions() != null && getGuidedActionsStylist().getActionsGridView() != null && getSelectedActionPosition() != -1)
        {
            GuidedAction action = getActions().get(getSelectedActionPosition());
            if (action.getId() == -1)
            {
                focusSettled = true;
                getTitleTextView().setText(action.getTitle());
            }
        }
        setLiveVisible(program.hasLiveBadge());
        setNewVisible(program.hasNewBadge());
        setPeriodVisible(program.hasKinopoiskUrl());
        setTitle(program.getTitleLine());
        // Programs without data get no long-press menu from the info panel.
        if(!program.hasNoData())
        {
            getMenuHintView().setVisibility(View.VISIBLE);
            getInfoPanelView().setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    showProgramActions(program, program.getTitleLine());
                    return true;
                }
            });
        }
        if(!program.getSeasonEpisodeText(getActivity()).isEmpty())
        {
            setSubtitleText(program.getSeasonEpisodeText(getActivity()));
        }
        setInfoText(program.getInfoLine());
        setDescription(program.getDescription());
        updateDescriptionLines();
        updateScrollHint();
        applyBaseView(baseView);
    }

    /**
     * Binds the selected row at once, using an empty program for a header row. It clears
     * focusSettled and drops any pending delayed focus binding so that binding cannot override
     * this one.
     */
    final void focusCurrentProgram()
    {
        if (getActions().size() > getSelectedActionPosition() && getSelectedActionPosition() > ID_NOANSWER)
        {
            GuidedAction currentAction = getActions().get(getSelectedActionPosition());
            int index = (int) currentAction.getId();
            EpgProgram program = getProgramAt(index);
            if (index == ID_NOANSWER)
            {
                program = new EpgProgram();
            }
            if (program != null)
            {
                focusSettled = false;
                focusedProgram = program;
                handler.removeCallbacks(focusDelayRunnable);
                selectProgram(focusedProgram);
            }
        }
    }

    /**
     * Moves to the next keyword of currentProgram, wrapping to the first. Example with keywords
     * [ru, en, de]: from en, index 1 and next 2 < 3 give de; from de, next 3 is not below 3, so it
     * wraps to ru; a key not in the list gives index -1 and also picks ru. Needs at least one
     * keyword; the translate entry is only offered for two or more.
     */
    private void cycleLanguage()
    {
        if (selectedChannelKey.isEmpty())
        {
            selectedChannelKey = currentProgram.language;
        }
        int languageIndex = currentProgram.getKeywords().indexOf(selectedChannelKey);
        int languageCount = currentProgram.getKeywords().size();
        int languageNext = languageIndex + 1;
        if (languageCount > languageNext && languageIndex != -1)
        {
            selectedChannelKey = currentProgram.getKeywords().get(languageNext);
        }
        else
        {
            selectedChannelKey = currentProgram.getKeywords().get(0);
        }
        currentProgram.setLanguage(selectedChannelKey);
        bindProgram(currentProgram, false);
    }

    /**
     * Moves the selection to the nearest header row after (toEnd) or before the current position
     * and binds an empty program 700 ms later. Returns false when no such header exists, leaving
     * the key unhandled.
     */
    private boolean jumpToSectionHeader(boolean toEnd)
    {
        if (getActions() == null || getSelectedActionPosition() == -1)
            return false;

        if (toEnd)
        {
            for (int i = getSelectedActionPosition() + 1; i < getActions().size(); i++)
            {
                if (getActions().get(i).getId() == ID_NOANSWER)
                {
                    setSelectedActionPosition(i);
                    focusedProgram = new EpgProgram();
                    handler.removeCallbacks(focusDelayRunnable);
                    handler.postDelayed(focusDelayRunnable, 700);
                    return true;
                }
            }
            return false;
        }
        else
        {
            for (int i = getSelectedActionPosition() - 1; i >= 0; i--)
            {
                if (getActions().get(i).getId() == ID_NOANSWER)
                {
                    setSelectedActionPosition(i);
                    focusedProgram = new EpgProgram();
                    handler.removeCallbacks(focusDelayRunnable);
                    handler.postDelayed(focusDelayRunnable, 700);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds the actions menu for program and shows it over the current content. Watch appears for
     * an enabled program row that has started; Remind for a future program and Search for programs
     * with data, both only with extended actions; Translate for two or more keywords. Needs a
     * valid selected position, which the Watch check reads.
     */
    private void showProgramActions(EpgProgram program, String programName)
    {
        actionsBusy = true;
        ArrayList<GuidedAction> programActions = new ArrayList<GuidedAction>();
        programActions.add(new GuidedAction.Builder(getActivity()).id(ID_TEXT).title(programName).build());
        GuidedAction action = getActions().get(getSelectedActionPosition());
            if (action.isEnabled() && action.getId() != -1 && program.getStartTime() <= ApplicationBase.getCurrentTime()) {
                programActions.add(new GuidedAction.Builder(getActivity()).id(ID_MORE).hasNext(false).icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_play_square)).title(getString(R.string.watch)).build());
            }
            if (AppConfig.isExtendedActionsEnabled()) {
                if (ApplicationBase.getCurrentTime() < program.getStartTime())
                    programActions.add(new GuidedAction.Builder(getActivity()).id(ID_REMIND).hasNext(false).icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_remind)).title(getString(R.string.remind)).build());
                if (!program.hasNoData()) {
                    programActions.add(new GuidedAction.Builder(getActivity()).id(ID_SEARCH).hasNext(false).icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_search)).title(getString(R.string.search)).build());
                }
            }
            if (program.getKeywords().size() > 1 && !program.hasNoData()) {
                programActions.add(new GuidedAction.Builder(getActivity()).id(ID_TRANSLATE).hasNext(false).icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_translate)).title(getString(R.string.translate)).build());
            }
            // Inserts the more heading under the program name whenever any entry follows the name;
            // the title check keeps it from being added twice.
            if (programActions.size() > 1 && !programActions.get(1).getTitle().toString().equalsIgnoreCase(getString(R.string.action_more)))
                programActions.add(1, new GuidedAction.Builder(getActivity()).id(ID_TEXT).title(getString(R.string.action_more)).build());

        programActions.add(new GuidedAction.Builder(getActivity()).id(ID_TEXT).title(getString(R.string.action_basic)).icon(null).build());
        programActions.add(new GuidedAction.Builder(getActivity()).id(ID_GO_MAIN).title(getString(R.string.on_main)).icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_action_main)).build());
        // Exit is offered only when enabled and the app is not the default launcher.
        if (AppConfig.isExitActionEnabled() && !DeviceInfo.isDefaultLauncher(getActivity())) {
            programActions.add(new GuidedAction.Builder(getActivity()).id(ID_EXIT).title(getString(R.string.setting_system_exit)).icon(AppCompatResources.getDrawable(getActivity(), R.drawable.ic_card_setting_exit)).build());
        }
        GuidedActionFragment actionFragment = GuidedActionFragment.newInstance(programActions);
        actionFragment.setActionListener(selected ->
        {
            // Ids are narrowed to int for the switch; entries without a case do nothing here.
            int id = (int) selected.getId();
            switch (id)
            {
                case ID_EXIT:
                    if(getActivity() != null)
                    {
                        // Distinct result codes let the calling activity tell exit apart from
                        // going to main.
                        getActivity().setResult(3333);
                        getActivity().finish();
                    }
                    break;
                case ID_GO_MAIN:
                    if(getActivity() != null)
                    {
                        getActivity().setResult(4444);
                        getActivity().finish();
                    }
                    break;
                case ID_MORE:
                    long currentTime = ApplicationBase.getCurrentTime();
                    // Plays only a program that has ended or is airing. The archive check gets the
                    // seconds since the program ended: ended 90 s ago passes 90, while an airing
                    // program gives a negative value.
                    if (channel != null && (currentTime > program.getEndTime() || (currentTime > program.getStartTime() && currentTime < program.getEndTime())))
                    {
                        AppPreferences.setLastChannelType(getContext(), ActivityPoster.pendingCode, ActivityPoster.pendingTitle, ActivityPoster.pendingSubtitle);
                        if (channel.isArchived() && channel.hasArchiveWithin(TimeUtils.toSeconds(currentTime - program.getEndTime().longValue()).longValue()))
                        {
                            actionListener.playProgram(channel, program);
                        }
                        else
                        {
                            actionListener.playChannel(channel);
                        }
                    }
                    break;
                case ID_TRANSLATE:
                    cycleLanguage();
                    break;
            }
        });

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content);
        actionFragment.setCallbackFragment(fragment);
        // Added with a back stack entry, so Back closes the menu and returns here; the state-loss
        // commit lets it run even after state is saved.
        fragment.getFragmentManager().beginTransaction().add(R.id.content, actionFragment).addToBackStack(null).commitAllowingStateLoss();
        // Until this runs, the row key listener ignores Enter.
        handler.postDelayed(() -> actionsBusy = false, 300);
    }

    /**
     * Routes D-pad keys: up and down go to the base handling, and left and right on a header row
     * jump between headers. Left on a freshly focused row first binds it and repeats the left
     * press 100 ms later. Right opens the detail level only when the action list has focus.
     */
    public boolean handleKey(KeyEvent event)
    {
        boolean onNotAnswer = (getActions() != null && getSelectedActionPosition() != -1) && getActions().get(getSelectedActionPosition()).getId() == ID_NOANSWER;
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                return handleDpadUp();
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return handleDpadDown();
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (onNotAnswer)
                {
                    return jumpToSectionHeader(false);
                }
                if (focusSettled)
                {
                    focusCurrentProgram();
                    focusSettled = false;
                    handler.postDelayed(() -> handleDpadLeft(), 100);
                    return true;
                }
                return handleDpadLeft();
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (onNotAnswer)
                {
                    return jumpToSectionHeader(true);
                }
                if (isScrollFocused() || isRowsFocused() || !isActionsFocused())
                {
                    return handleDpadRight();
                }
                return openNextLevel();
        }
        return false;
    }

    /**
     * Ignores results after detach or without a list. An unfiltered load sets pendingRefresh so
     * its task chains the filtered load when done.
     */
    @SuppressLint("StaticFieldLeak")
    public void startLoadActions(boolean restrictionsEnabled, Long now, ArrayList<EpgProgram> programs)
    {
        if (isAdded() && programs != null)
        {
            if (!restrictionsEnabled)
                pendingRefresh = true;
            loadTask =  new LoadActionsTask(this, now, restrictionsEnabled, programs);
            // Runs on the thread pool, so several tasks can overlap; loadTask keeps only the last
            // one for cancellation in onDestroy.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns null for negative header ids, out-of-range indexes, or before the first load.
     */
    public EpgProgram getProgramAt(int index)
    {
        if(programs != null && index >=0 && index < programs.size())
        {
            return programs.get(index);
        }
        return null;
    }

    /**
     * Replaces the content with ChannelDetailsFragment and adds a back stack entry. On Lollipop
     * and later, when a guidance icon exists, it is shared under the name "share" for a
     * shared-element transition; otherwise a fade is used.
     */
    public void openProgramDetail(EpgProgram program)
    {
        Fragment fragment = ChannelDetailsFragment.newInstance(channel, program, getArguments().getBoolean("id_playing"));
        if (getFragmentManager() != null && isAdded())
        {
            if (!UrlUtils.isLollipopOrLater() || getGuidanceIcon() == null)
            {
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
            else
            {
                setSharedElementReturnTransition(new SharedElementTransition());
                setExitTransition(TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.fade));
                fragment.setSharedElementEnterTransition(new SharedElementTransition());
                getFragmentManager().beginTransaction().addSharedElement(getGuidanceIcon(), "share").replace(R.id.content, fragment).addToBackStack(null).commitAllowingStateLoss();
            }
        }

    }
    /**
     * Styles the EPG rows, builds the channel header above the list, and turns focus changes into
     * program binding and playback key handling.
     */
    public class ChannelActionsStylist extends GuidedActionsStylist
    {
        /**
         * Position seen at the previous focus event; a different position on unfocus resets the
         * chosen language.
         */
        int lastSelectedPosition = 0;
        boolean hasFocusedOnce = false;
        int titleTextSize;
        int chevronSize = UrlUtils.dpToPx(ApplicationBase.getAppContext(), 18.0f);
        FocusHighlighter textStyler = new FocusHighlighter();
        /**
         * Called for each row gaining or losing focus. Gaining focus opens a 200 ms window
         * (focusSettled) and binds the row's program unless it has the same start time as
         * focusedProgram. It also installs the long-press menu and an Enter key listener on that
         * row.
         */
        @Override
        public void onAnimateItemFocused(GuidedActionsStylist.ViewHolder viewHolder, boolean focused)
        {
            final int currentPosition = getSelectedActionPosition();
            if (focused)
            {
                focusSettled = true;
                handler.removeCallbacks(focusLockReleaser);
                handler.postDelayed(focusLockReleaser, 200);
            }
            else if (focusedProgram != null && lastSelectedPosition != currentPosition)
            {
                // Leaving for a different position drops the cycled language and reloads the
                // focused program's default locale settings.
                selectedChannelKey = "";
                focusedProgram.loadLocaleSettings(getContext());
            }
            lastSelectedPosition = getSelectedActionPosition();
            if (currentPosition >= 0 && currentPosition < getActions().size())
            {
                GuidedAction action = getActions().get(currentPosition);
                int index = (int) action.getId();
                EpgProgram program = getProgramAt(index);
                if (index == ID_NOANSWER)
                {
                    program = new EpgProgram();
                }
                if (program != null)
                {
                    if (focused)
                    {
                        // From the second focus event on, the row's program is remembered so a
                        // filtered reload can select it again.
                        if (hasFocusedOnce)
                        {
                            pendingProgram = program;
                        }
                        hasFocusedOnce = true;
                    }
                    boolean isFocusedProgram = false;
                    if (focusedProgram != null)
                    {
                        // Programs are matched by start time only.
                        isFocusedProgram = focusedProgram.getStartTime().equals(program.getStartTime());
                    }
                    if (focused && !isFocusedProgram)
                    {
                        focusedProgram = program;
                        focusedProgram.loadLocaleSettings(requireContext());

                        selectProgram(focusedProgram);
                    }
                    if (!isFocusedProgram)
                    {
                        textStyler.attach((TextView) viewHolder.itemView.findViewById(R.id.title_real));
                        if (focused)
                        {
                            textStyler.highlight();
                        }
                        else textStyler.unhighlight();
                    }
                }
                if (focused && viewHolder.itemView != null)
                {
                    // Long-press opens the menu for focusedProgram, titled with this row's title.
                    viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View v) {
                            showProgramActions(focusedProgram, action.getTitle().toString());
                            return true;
                        }
                    });
                    viewHolder.itemView.setOnKeyListener((view, i, keyEvent) ->
                    {
                        // Acts on release of Enter or center, not while the menu is busy, and only
                        // on program rows. An ended or airing program plays from the archive when
                        // the channel's archive covers the seconds since its end, otherwise the
                        // live channel plays. Returning false lets the key go on to default
                        // handling.
                        if (action.isEnabled() && keyEvent.getAction() == KeyEvent.ACTION_UP)
                        {
                            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
                            {
                                if (!actionsBusy && view.isFocused() && index > -1)
                                {
                                    long currentTime = ApplicationBase.getCurrentTime();
                                    EpgProgram program2 = getProgramAt(index);
                                    if (program2 != null && ((channel != null && currentTime > program2.getEndTime()) || (currentTime > program2.getStartTime() && currentTime < program2.getEndTime())))
                                    {
                                        AppPreferences.setLastChannelType(getContext(), ActivityPoster.pendingCode, ActivityPoster.pendingTitle, ActivityPoster.pendingSubtitle);
                                        if (channel.hasArchiveWithin(TimeUtils.toSeconds(currentTime - program2.getEndTime().longValue()).longValue()))
                                        {
                                            actionListener.playProgram(channel, program2);
                                        }
                                        else actionListener.playChannel(channel);
                                    }
                                }
                            }
                        }
                        return false;
                    });
                }
            }
        }

        //override chevron size
        @Override
        public void onBindViewHolder(GuidedActionsStylist.ViewHolder holder, GuidedAction action)
        {
            // Holders are reused across row types, so shared properties are reset before the
            // per-type styling below.
            super.onBindViewHolder(holder, action);

            FrameLayout agelimitLayout = holder.itemView.findViewById(R.id.agelimit_container);
            TextView live = holder.itemView.findViewById(R.id.guidedactions_live);
            TextView serial = holder.itemView.findViewById(R.id.guidedactions_serial);
            TextView premiere = holder.itemView.findViewById(R.id.guidedactions_premiere);
            View regular = holder.itemView.findViewById(R.id.guidedactions_regular);
            View more = holder.itemView.findViewById(R.id.epg_more);

            View ageLimit = null;
            boolean isLive = false;
            boolean isPremiere = false;
            boolean isRegular = false;

            ImageView translateIcon = holder.itemView.findViewById(R.id.epg_lang);
            ImageView icon = holder.getIconView();
            TextView title = holder.itemView.findViewById(R.id.title_real);
            TextView description = holder.itemView.findViewById(R.id.guidedactions_item_description);
            title.setSingleLine();
            title.setMaxLines(1);
            ImageView chevron = holder.getChevronView();
            chevron.setImageDrawable(AppCompatResources.getDrawable(getActivity(),R.drawable.ic_rigth_action));
            chevron.getLayoutParams().height = chevronSize;
            chevron.getLayoutParams().width = chevronSize;
            // Alphas return to full because dimmed rows lower them further down.
            title.setAlpha(1f);
            description.setAlpha(1f);
            icon.setAlpha(1f);
            if (action.getInputType() == ID_LANG)
            {
                translateIcon.setVisibility(View.VISIBLE);
                translateIcon.setAlpha(0.7f);
            }
            else translateIcon.setVisibility(View.GONE);

            if (action.getId() == ID_DATE)
            {
                title.setPaintFlags(title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                title.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                holder.itemView.setFocusable(false);
                title.setTextColor(dateDelimiterColor);
                description.setTextColor(dateDelimiterColor);
            }
            else if (action.getId() == ID_NOANSWER)
            {
                ImageView iconActive = holder.itemView.findViewById(R.id.guidedactions_item_icon);
                ImageView chevronActive = holder.itemView.findViewById(R.id.guidedactions_item_chevron);
                // Header rows shift icon, chevron and more view by the search-bar start margin;
                // program rows reset these shifts to 0.
                iconActive.setTranslationX(requireContext().getResources().getDimensionPixelSize(android.support.v17.leanback.R.dimen.lb_search_bar_items_margin_start));
                chevronActive.setTranslationX(-(requireContext().getResources().getDimensionPixelSize(android.support.v17.leanback.R.dimen.lb_search_bar_items_margin_start)-requireContext().getResources().getDimensionPixelSize(R.dimen.base_internal_padding_big)));
                more.setTranslationX(-requireContext().getResources().getDimensionPixelSize(android.support.v17.leanback.R.dimen.lb_search_bar_items_margin_start));
                // The chevron shows only when another header follows; the loop stops before the
                // last action, so a header in the last position is not counted.
                int position = getActions().indexOf(action);
                boolean moreEpgsFound = false;
                for(int p = position + 1;p  < getActions().size() -1;p++)
                {
                    if(getActions().get(p).getId() == ID_NOANSWER)
                    {
                        moreEpgsFound = true;
                        break;
                    }
                }
                chevronActive.setVisibility(moreEpgsFound ? View.VISIBLE : View.INVISIBLE);
                // GONE becomes INVISIBLE so the icon keeps its space; any other value becomes
                // VISIBLE.
                iconActive.setVisibility(iconActive.getVisibility() == View.GONE ? View.INVISIBLE : View.VISIBLE);
                title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                title.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                title.setGravity(Gravity.CENTER);
                description.setVisibility(View.GONE);
                holder.itemView.setFocusable(true);
                title.setTextColor(dateDelimiterColor);
                description.setTextColor(dateDelimiterColor);
            }
            else
            {
                
                ImageView iconActive = holder.itemView.findViewById(R.id.guidedactions_item_icon);
                ImageView chevronActive = holder.itemView.findViewById(R.id.guidedactions_item_chevron);
                iconActive.setTranslationX(0);
                chevronActive.setTranslationX(0);
                more.setTranslationX(0);
                title.setPaintFlags(title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                title.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                description.setGravity(Gravity.LEFT);
                holder.itemView.setFocusable(true);
                title.setTextColor(titleColor);
                description.setTextColor(descriptionColor);
                // The row id indexes programs; the badges and the age-limit view come from that
                // program.
                if(action.getId() != -1 && programs.size() > (int) action.getId())
                {
                    EpgProgram program = programs.get((int)action.getId());
                    ageLimit = program.buildView(getActivity(), agelimitLayout, titleTextSize);
                    isLive = program.hasLiveBadge();
                    isPremiere = program.hasNewBadge();
                    isRegular = program.hasKinopoiskUrl();
                }
            }

            live.setVisibility(isLive ? View.VISIBLE : View.GONE);
            serial.setVisibility(View.GONE);
            premiere.setVisibility(isPremiere ? View.VISIBLE : View.GONE);
            regular.setVisibility(isRegular ? View.VISIBLE : View.GONE);
            agelimitLayout.removeAllViews();
            if(ageLimit != null)
            {
                agelimitLayout.addView(ageLimit);
                agelimitLayout.setVisibility(View.VISIBLE);
            }
            else  agelimitLayout.setVisibility(View.GONE);

            // Works on a copy of the actions list; a missing list gives an empty copy so the check
            // below fails.
            ArrayList<GuidedAction> actionsCopy = null;
            if (getActions() != null)
            {
                actionsCopy = new ArrayList<GuidedAction>(getActions());
            }
            else
            {
                actionsCopy = new ArrayList<GuidedAction>();
            }
            // The row whose id equals the id at currentProgramIndex is drawn in liveColor, with
            // focus variants of the catch-up or live icon.
            if (currentProgramIndex != -1 && currentProgramIndex < actionsCopy.size() && action.getId() == actionsCopy.get(currentProgramIndex).getId())
            {


                title.setTextColor(liveColor);
                if (action.getIcon() == catchupInactiveIcon || action.getIcon() == catchupIcon)
                {
                    icon.setImageDrawable(AppCompatResources.getDrawable(getActivity(),R.drawable.ic_epg_catchup_focus));
                }
                else if (action.getIcon() == liveIcon)
                {
                    icon.setImageDrawable(AppCompatResources.getDrawable(getActivity(),R.drawable.ic_epg_live_focus));
                }
                description.setTextColor(liveColor);
                translateIcon.setBackgroundColor(liveColor);
                translateIcon.setColorFilter(AgeLimit.getTextColor(translateIcon.getContext()));
                translateIcon.setAlpha(0.7f);
            }
            else
            {
                icon.setColorFilter(iconTint, android.graphics.PorterDuff.Mode.SRC_IN);
                translateIcon.setBackgroundColor(AgeLimit.getBackgroundColor(translateIcon.getContext()));
                translateIcon.setColorFilter(AgeLimit.getTextColor(translateIcon.getContext()));
                translateIcon.setAlpha(0.7f);


                // Upcoming rows (alert icon) and disabled catch-up rows are dimmed to 45%.
                if (action.getIcon() == alertIcon || (action.getIcon() == catchupInactiveIcon && !action.isEnabled()))
                {
                    title.setAlpha(.45f);
                    description.setAlpha(.45f);
                    icon.setAlpha(.45f);
                    if (action.hasNext())
                    {
                        chevron.setAlpha(1.0f);
                    }
                }
            }




            FontHelper.applyFontStyle(premiere, FontHelper.FontStyle.condenced_regular);
            FontHelper.applyFontStyle(serial, FontHelper.FontStyle.condenced_regular);
            FontHelper.applyFontStyle(regular, FontHelper.FontStyle.condenced_regular);
            FontHelper.applyRegularCaps(title);
            FontHelper.applyLightCaps(description);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                description.setLetterSpacing(0.1f);

            title.setText(action.getTitle());
            // The description is upper-cased when the preference asks for it.
            if (action.getDescription() != null)
                description.setText( AppPreferences.isUpperCaseSubtitle(getContext()) ? action.getDescription().toString().toUpperCase() : action.getDescription());
        }

        /**
         * Builds the header above the list: logo, name, and feature icons each shown per
         * preference for this channel. The grid gets a top padding of the header height so rows
         * start below it. logoUpdater is created here and later used by onStart, onResume and
         * bindRunnable.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container)
        {
            // Read here so onBindViewHolder has the size for age-limit views.
            titleTextSize = getResources().getDimensionPixelOffset(R.dimen.epgchannel_action_title_text);
            final View res = super.onCreateView(inflater, container);
            final View header = getActivity().getLayoutInflater().inflate(R.layout.title_epgchannels_actions, (ViewGroup) res, true);
            ImageView logo = header.findViewById(R.id.logo);
            TextView name = header.findViewById(R.id.channel_name);

            View has_catchup = header.findViewById(R.id.has_catchup);
            has_catchup.setVisibility(AppPreferences.showCatchupIconFor(res.getContext(), channel) ? View.VISIBLE : View.GONE);
            View has_audiotrack = header.findViewById(R.id.has_audiotrack);
            has_audiotrack.setVisibility(AppPreferences.showAudioTrackIconFor(res.getContext(), channel) ? View.VISIBLE : View.GONE);
            View has_parentcontrol = header.findViewById(R.id.has_parentcontrol);
            has_parentcontrol.setVisibility(AppPreferences.showParentControlIconFor(res.getContext(), channel) ? View.VISIBLE : View.GONE);
            View has_subtitle = header.findViewById(R.id.has_subtitle);
            has_subtitle.setVisibility(AppPreferences.showSubtitleIconFor(res.getContext(), channel)? View.VISIBLE : View.GONE);
            View has_teletext = header.findViewById(R.id.has_teletext);
            has_teletext.setVisibility(AppPreferences.showTeletextIconFor(res.getContext(), channel) ? View.VISIBLE : View.GONE);
            View has_action = header.findViewById(R.id.has_action);
            has_action.setVisibility(AppPreferences.showActionIconFor(res.getContext(), channel) ? View.VISIBLE : View.GONE);
            View has_ads = header.findViewById(R.id.has_ads);
            has_ads.setVisibility(AppPreferences.showAdsIconFor(res.getContext(), channel) ? View.VISIBLE : View.GONE);

            VerticalGridView actionsGridView = res.findViewById(R.id.guidedactions_list);
            actionsGridView.setWindowAlignmentOffset(getResources().getDimensionPixelSize(R.dimen.epgchannel_action_vertical_selection_offset));
            actionsGridView.setPadding(actionsGridView.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.epgchannel_action_header_height), actionsGridView.getPaddingRight(), actionsGridView.getPaddingBottom());
            Context context = getActivity();
            logoUpdater = new LogoRotator(context, new Handler(), logo, LogoRenderer.LogoStyle.logo_complex_icon_channel_shadow, context.getResources().getDimensionPixelOffset(R.dimen.base_logo_width));

            LogoRenderer.loadLogo(context, logo, LogoRenderer.LogoStyle.logo_complex_icon_channel_shadow, context.getResources().getDimensionPixelOffset(R.dimen.base_logo_width), channel.getTitle(), channel.getLogo(), channel.getSingleExtra(), ThemeHelper.resolveColor(context, R.attr.colorNotSplittedText, R.color.white_soft));

            name.setText(channel.getName());
            FocusHighlighter focusHighlighter = new FocusHighlighter(name);
            focusHighlighter.highlight();
            View time = header.findViewById(R.id.time);
            FontHelper.applyFontStyle(time, FontHelper.FontStyle.wide_light);
            FontHelper.applyFontStyle(header, FontHelper.FontStyle.light);
            FontHelper.applyRegularCaps(name);

            return res;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent)
        {
            // Chevrons are set to 18 dp both here and on each bind.
            final ViewHolder vh = super.onCreateViewHolder(parent);
            final ViewGroup.LayoutParams params = vh.getChevronView().getLayoutParams();
            params.height = chevronSize;
            params.width = chevronSize;
            return vh;
        }

        @Override
        public int onProvideItemLayoutId()
        {
            // This layout supplies the badge, age-limit, language and more views looked up in
            // onBindViewHolder.
            return R.layout.epg_channel_actionitem;
        }
    }
}

/*
 * Turns a program list into EPG rows on a background thread and installs them on
 * EpgChannelFragment. Each program becomes a row whose id is its index in programs, and a header
 * row with id ID_NOANSWER goes before the first program of each weekday date. While building, it
 * stores the list position of the program at playback time in currentProgramIndex. When done it
 * selects a row, binds its program and rebinds nearby rows; a finished unfiltered task starts the
 * filtered load through pendingRefresh.
 */
package team.anterra.player.details;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.ChannelBase;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.util.AppLogger;
import team.anterra.player.util.TimeUtils;
import team.halva.android.stb.tvplayerplus.release.R;

class LoadActionsTask extends AsyncTask<Void, Void, List<GuidedAction>>
{
    /**
     * Reference time from the request; decides which rows are past, live or upcoming.
     */
    final Long time;
    /**
     * True for the language-filtered load; enables detail chevrons and next-level navigation.
     */
    final boolean filtered;
    final ArrayList programs;
    final EpgChannelFragment fragment;

    LoadActionsTask(EpgChannelFragment parent, Long now, boolean restrictionsEnabled, ArrayList<EpgProgram> programs)
    {
        this.fragment = parent;
        this.time = now;
        this.filtered = restrictionsEnabled;
        this.programs = programs;
    }

    @Override
    protected List<GuidedAction> doInBackground(Void... voids)
    {
        FragmentActivity activity = fragment.getActivity();
        AppLogger logger = new AppLogger("EPGACTIONS");
        List<GuidedAction> list = new ArrayList<GuidedAction>();
        EpgProgram program;
        String title;
        boolean showButton;
        Drawable icon;
        int index = 0;
        String currentDay = "";
        long n = this.time;
        ChannelBase cb = ChannelListLiveData2.getInstance().getCurrentChannel();
        // When this channel is the one playing, the playback time replaces the reference time for
        // finding the current row.
        if(cb != null && fragment.channel.getChannelId().equals(cb.getChannelId()))
        {
            n = ChannelListLiveData2.getInstance().getPlaybackTime();
        }
        logger.log("Adding...");
        boolean allowMore = AppPreferences.isEpgDetails(activity) && filtered;

        // index counts list positions including headers, while i is the program index used as the
        // row id. Example: p0 and p1 on one day and p2 on the next give rows [header, p0, p1,
        // header, p2] with ids [-1, 0, 1, -1, 2]; if p2 is playing, currentProgramIndex becomes 4.
        for (int i = 0; i < programs.size(); i++)
        {
            program = (EpgProgram) programs.get(i);
            program.loadLocaleSettings(fragment.getContext());
            String date = TimeUtils.formatWeekdayDate(program.getStartTime().longValue());
            icon = fragment.alertIcon;
            if (!currentDay.equals(date) && activity != null)
            {
                if (list.isEmpty())
                {
                    list.add(new GuidedAction.Builder(activity).id(EpgChannelFragment.ID_NOANSWER).title(date).hasNext(true).build());
                }
                else
                {
                    list.add(new GuidedAction.Builder(activity).id(EpgChannelFragment.ID_NOANSWER).title(date).icon(AppCompatResources.getDrawable(activity, R.drawable.ic_arrow_left)).hasNext(true).build());
                }
                index++;
                currentDay = date;
            }
            showButton = true;
            // Future programs keep the alert icon and stay enabled; airing programs get the live
            // icon.
            if (this.time >= program.getStartTime())
            {
                if (this.time > program.getEndTime())
                {
                    // An ended program is playable only if its end falls inside the catch-up
                    // window before now. Example with 3600 s: ended 30 min ago passes, while ended
                    // 2 h ago gives the inactive icon and a disabled row.
                    showButton = fragment.channel.isArchived() && fragment.channel.getCatchupSeconds() > 0 && program.getEndTime() >= ApplicationBase.getCurrentTime() - fragment.channel.getCatchupSeconds() * 1000;
                    icon = showButton ? fragment.catchupIcon : fragment.catchupInactiveIcon;
                }
                else
                {
                    icon = fragment.liveIcon;
                }
            }
            if (n >= program.getStartTime() && n <= program.getEndTime())
            {
                fragment.currentProgramIndex = index;
            }

            title = program.getTitleText();
            // Untitled programs use the time range as their title and get no language marker or
            // chevron.
            if (!TextUtils.isEmpty(title))
            {
                list.add(new GuidedAction.Builder(activity).id(i).icon(icon).title(title).description(TimeUtils.formatTimeRange(program.getStartTime().longValue(), program.getEndTime().longValue())).editable(false).enabled(showButton).inputType(program.getKeywords().size() > 1 && !program.hasNoData() ? EpgChannelFragment.ID_LANG : -1).hasNext(AppConfig.isStoredExtraOptionEnabled(fragment.getActivity()) && allowMore && !program.hasNoData()).build());
            }
            else {
                list.add(new GuidedAction.Builder(activity).id(i).icon(icon).enabled(showButton).title(TimeUtils.formatTimeRange(program.getStartTime().longValue(), program.getEndTime().longValue())).editable(false).build());
            }

            index++;
        }

        // Assigned before onPostExecute, so row ids index the same list the rows were built from.
        fragment.programs = programs;
        logger.log("BUILD ACTIONS " + list.size());
        return list;
    }

    @Override
    protected void onPostExecute(List<GuidedAction> actions)
    {
        // Empty results leave the current rows in place.
        if(fragment.isAdded() && actions != null && !actions.isEmpty())
        {
            try
            {
                fragment.setActionsDiffCallback(new ActionDiffCallback(this));
                fragment.setActions(actions);
                // After a filtered reload, reselect the row whose time range contains
                // pendingProgram's start; the last match wins, and with no match the current
                // program's row is used. A header at that position moves the selection one row
                // down.
                if (filtered && fragment.pendingProgram != null)
                {
                    int positionToSelect = fragment.currentProgramIndex;
                    GuidedAction startAction;
                    EpgProgram current;
                    for (int i = 0; i < actions.size(); i++)
                    {
                        startAction = actions.get(i);
                        int id = (int) startAction.getId();
                        if (id >= 0)
                        {
                            current = (EpgProgram) programs.get(id);
                            if (fragment.pendingProgram.getStartTime() >= current.getStartTime() && fragment.pendingProgram.getStartTime() <= current.getEndTime())
                            {
                                positionToSelect = i;
                            }
                        }
                    }
                    if (fragment.getActions().get(positionToSelect).getId() == EpgChannelFragment.ID_NOANSWER)
                    {
                        positionToSelect++;
                    }
                    fragment.setSelectedActionPosition(positionToSelect);
                }
                else {
                    // Otherwise select the current program, stepping past a header at that
                    // position.
                    if (fragment.getActions().get(fragment.currentProgramIndex).getId() == EpgChannelFragment.ID_NOANSWER)
                        fragment.currentProgramIndex++;
                    fragment.setSelectedActionPosition(0);
                    fragment.setSelectedActionPosition(fragment.currentProgramIndex);
                }
                // A header row gives a null program here, which selectProgram ignores.
                int index = (int) fragment.getActions().get(fragment.getSelectedActionPosition()).getId();
                EpgProgram start = fragment.getProgramAt(index);
                fragment.selectProgram(start);
                if(fragment.pendingRefresh && filtered)
                {
                    fragment.pendingRefresh = false;
                }
            }
            catch(Exception x)
            {
                x.printStackTrace();
            }
            finally {
                // Rebinds rows from three before to five after the selection so the
                // current-program styling follows the new currentProgramIndex; position 0 is
                // skipped by the lk > 0 check.
                int pp = fragment.getSelectedActionPosition();
                for(int p = -3;p < 6;p++)
                {
                    int lk = pp + p;
                    if(lk > 0 && lk < fragment.getActions().size())
                    {
                        fragment.notifyActionChanged(lk);
                    }
                }
                fragment.focusCurrentProgram();
                if (!fragment.focusSettled)
                {
                    fragment.handler.removeCallbacks(fragment.focusLockReleaser);
                    fragment.handler.postDelayed(fragment.focusLockReleaser, 200);
                }
            }
            System.gc();
            // Next-level navigation becomes available only after a filtered load; a still-set
            // pendingRefresh means this was the unfiltered load, so the filtered one starts now.
            fragment.canNavigateNext = filtered;
            if (fragment.pendingRefresh) {
                fragment.loadScheduleWithFilter();
            }
        }
    }


}

/*
 * Builds program-guide timelines for a channel. Rows read from the EPG content provider are
 * grouped into EpgProgram objects, and gaps between them are filled with generated slots aligned
 * to a grid that starts at the hour and steps by the empty-EPG length. How far a timeline reaches
 * into the past and the future is chosen by preference strings ("bycatchup", "bybigger",
 * "bysmaller", "byperiod", "byepg") together with the channel's catchup seconds. The request
 * methods first get a time from NetworkTimeSyncTask.runSync and pass it to a ProgramsCallback
 * along with the built list. The class keeps no fields; it reads preferences, the application
 * context and, in buildPrograms, the ChannelListLiveData2 singleton.
 */
package team.anterra.player.epg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.channels.model.ChannelBase;
import team.anterra.player.ntp.NetworkTimeSyncTask;
import team.anterra.player.util.TimeUtils;

public class EpgPrograms {


    /**
     * Receives the time the list was built against together with the list itself.
     */
    public interface ProgramsCallback {
        void onProgramsLoaded(Long currentDbTime, ArrayList<EpgProgram> programs);
    }


    /**
     * Builds the full past-and-future timeline with buildProgramsDefault, using the time that
     * runSync hands to the lambda. The callback is invoked inside that lambda, so it runs wherever
     * runSync runs its callback.
     */
    public static void requestPrograms(final Channel2 channel, final String playlistUid, final EpgPrograms.ProgramsCallback programsCallback) {

        NetworkTimeSyncTask.runSync(currentDbTime -> {
            ArrayList<EpgProgram> programs = null;
            programs = EpgPrograms.buildProgramsDefault(currentDbTime, channel, playlistUid);

            programsCallback.onProgramsLoaded(currentDbTime, programs);

        });
    }

    /**
     * Same flow as requestPrograms, but it produces only generated slots around the synced time,
     * through buildProgramsForWindow. No database rows are read, so no playlist uid is needed.
     */
    public static void requestCurrentPrograms(final Channel2 channel, final EpgPrograms.ProgramsCallback programsCallback) {
        NetworkTimeSyncTask.runSync(currentDbTime -> {
            ArrayList<EpgProgram> programs = null;
            programs = EpgPrograms.buildProgramsForWindow(channel, currentDbTime);
            programsCallback.onProgramsLoaded(currentDbTime, programs);
        });

    }

    /**
     * Walks forward from currentDbTime up to the later of two times: now plus the future-depth
     * preference, or the end of the last database program. Each step either takes the database
     * program that contains the walk position and jumps to its end, or inserts a generated slot up
     * to the next grid point or the next program start. depthEpgPartOverlap caps how many programs
     * queryPrograms returns, and any non-zero value also makes the onTick argument 0.
     */
    public static ArrayList<EpgProgram> buildPrograms(long currentDbTime,
                                                      Channel2 channel,
                                                      String playlistUid,
                                                      int depthEpgPartOverlap
    ) {
        ChannelListLiveData2 channelListLiveData = ChannelListLiveData2.getInstance();
        // for the channel currently playing, use the playback position as the current time
        ChannelBase currentChannel = channelListLiveData.getCurrentChannel();
        // Channels are matched by uid, so the playback time replaces currentDbTime only for the
        // channel now playing. A null current channel keeps the given time.
        if (currentChannel != null && channel.getUid().equals(currentChannel.getUid()))
            currentDbTime = channelListLiveData.getPlaybackTime();


        Context context = ApplicationBase.getAppContext();
        ArrayList<EpgProgram> epgPrograms = new ArrayList<>();

        long depthEmptyMillis = AppPreferences.getEmptyEpgMillis(context);
        // Only live channels pass their catchup seconds, converted to milliseconds, to onTick;
        // other channels pass 0.
        long mCatchupOverlapDurationMillis = channel.isLive() ? channel.getCatchupSeconds() * 1000L : 0L;


        // the overlap is only applied when no program limit is requested
        if (depthEpgPartOverlap != 0) {
            mCatchupOverlapDurationMillis = 0L;
        }
        long mCatchupTimeEnd = currentDbTime + AppPreferences.getDepthEpgFutureMillis(context);

        ArrayList<EpgProgram> dbPrograms = null;
        // A thrown query exception leaves dbPrograms null, so the method returns an empty list
        // instead of filler slots.
        try {
            dbPrograms = queryPrograms(channel.getUid(), playlistUid, currentDbTime, depthEpgPartOverlap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dbPrograms != null) {
            final Long mEpgMaxDateTime;
            // Example: now 12:00 with a future depth of 6 h gives 18:00; if the last program ends
            // at 20:00, the walk runs to 20:00 instead.
            if (dbPrograms.size() > 0)
                mEpgMaxDateTime = Math.max(mCatchupTimeEnd, dbPrograms.get(dbPrograms.size() - 1).getEndTime());
            else
                mEpgMaxDateTime = mCatchupTimeEnd;

            Long mCatchupTimeStart = currentDbTime;
            EpgProgram mCurrentProgram;
            long mViewingProgramEnd;

            int currentProgramIndex = 0;
            while (mCatchupTimeStart < mEpgMaxDateTime) {
                mCurrentProgram = null;

                if (dbPrograms.size() > 0 && currentProgramIndex < dbPrograms.size())
                    mCurrentProgram = dbPrograms.get(currentProgramIndex);

                // Both bounds are inclusive, so a position exactly at a program's end still
                // matches it. The index advances and the position stays at that end, so the next
                // program is tried on the next pass.
                if (mCurrentProgram != null &&
                        (mCatchupTimeStart >= mCurrentProgram.getStartTime() &&
                                mCatchupTimeStart <= mCurrentProgram.getEndTime())) {
                    // our catchup start is between program start and end and the order of programs are ascending
                    currentProgramIndex++;
                    mViewingProgramEnd = mCurrentProgram.endTime;
                    mCatchupTimeStart = mViewingProgramEnd;

                    // The query's own EpgProgram instances are ticked and added; they are not
                    // copied here.
                    mCurrentProgram.onTick(mCatchupOverlapDurationMillis);

                    epgPrograms.add(mCurrentProgram);
                } else {
                    // Сalculate the end time only hours
                    long mSlotTimeStart = mCatchupTimeStart;
                    long mSlotTimeEnd;
                    // Finds the first grid point strictly after the slot start, beginning at that
                    // start's hour. With 30-minute slots, a start of 10:40 tries 10:00 and 10:30
                    // and stops at 11:00. depthEmptyMillis must be positive for this loop to end.
                    for (
                            mSlotTimeEnd =
                                    TimeUtils.truncateToHour(mSlotTimeStart);
                            mSlotTimeEnd <= mSlotTimeStart;
                            mSlotTimeEnd = mSlotTimeEnd + depthEmptyMillis
                    )
                        ;
                    long timeSlotDuration = depthEmptyMillis;
                    // With no program left, Long.MAX_VALUE leaves the grid point as the only
                    // bound.
                    long timeNextExist = mCurrentProgram != null ? mCurrentProgram.getStartTime() : Long.MAX_VALUE;

                    // If the end time only hours more than the next time exist program
                    if (mSlotTimeEnd > timeNextExist)
                        mSlotTimeEnd = timeNextExist; // Against overlay times

                        EpgProgram slotProgram = new EpgProgram();
                        slotProgram.setStartTime(mSlotTimeStart);

                        // If depth time more than end time only hours
                        if ((mSlotTimeStart + timeSlotDuration) > mSlotTimeEnd)
                            slotProgram.setEndTime(mSlotTimeEnd);
                        else
                            slotProgram.setEndTime(mSlotTimeStart + timeSlotDuration);

                        mViewingProgramEnd = slotProgram.getEndTime();
                        mCatchupTimeStart = mViewingProgramEnd;
                        slotProgram.onTick(mCatchupOverlapDurationMillis);
                        epgPrograms.add(slotProgram);
                }
            }
        }
        return epgPrograms;
    }
    /**
     * Passes no preloaded list and no program limit, so buildAdjustedPrograms queries the provider
     * itself.
     */
    static public ArrayList<EpgProgram> buildProgramsDefault(long currentDbTime,
                                                             Channel2 channel,
                                                             String playlistUid) {
        return buildAdjustedPrograms(null, currentDbTime, channel, playlistUid, 0);
    }

    /**
     * Like buildPrograms, but it also reaches into the past. The start comes from the
     * past-priority preference and the end from the future-priority preference, and then the same
     * gap-filling walk runs. A non-null dbPrograms is used as given and no query is made. onTick
     * here always gets the catchup length in milliseconds, whether the channel is live or not and
     * whatever depthEpgPartOverlap is.
     */
    static public ArrayList<EpgProgram> buildAdjustedPrograms(ArrayList<EpgProgram> dbPrograms, long currentDbTime,
                                                              Channel2 channel, String playlistUid,
                                                              int depthEpgPartOverlap
    ) {
        Context context = ApplicationBase.getAppContext();

        ArrayList<EpgProgram> epgPrograms = new ArrayList<>();
        long depthEmptyMillis = AppPreferences.getEmptyEpgMillis(context);

        // Set from the past priority, compared ignoring case. "bycatchup" goes back by the catchup
        // length for archived channels. "bybigger" and "bysmaller" go back by an AppPreferences
        // helper fed the catchup length for archived channels, and by the plain past depth
        // otherwise. "byperiod" goes back by the past depth. Any other value starts at
        // currentDbTime.
        Long mCatchupTimeStart;

        Long mCatchupTimeEnd;

        long mCatchupOverlapDurationMillis = channel.getCatchupSeconds() * 1000L;

        /**
         * Determining the start of the request
         */
        if (
                !AppPreferences.getDepthEpgPastPriority(ApplicationBase.getAppContext()).equalsIgnoreCase("bycatchup")) {
            if (AppPreferences.getDepthEpgPastPriority(ApplicationBase.getAppContext()).equalsIgnoreCase("bybigger")) {
                //greedy by bigger
                long depthMillis;
                // For archived channels the depth comes from getEpgPastDepthFloor, given the
                // catchup length in milliseconds.
                if (channel.isArchived())
                    depthMillis = AppPreferences.getEpgPastDepthFloor(context, mCatchupOverlapDurationMillis);
                else
                    depthMillis = AppPreferences.getDepthEpgPastMillis(context);
                mCatchupTimeStart = currentDbTime - depthMillis;
            } else {
                if (AppPreferences.getDepthEpgPastPriority(ApplicationBase.getAppContext()).equalsIgnoreCase("bysmaller")) {
                    //greedy by smaller
                    long depthMillis;
                    // For archived channels the depth comes from capPastEpgDepth, given the
                    // catchup length in milliseconds.
                    if (channel.isArchived())
                        depthMillis = AppPreferences.capPastEpgDepth(context, mCatchupOverlapDurationMillis);
                    else
                        depthMillis = AppPreferences.getDepthEpgPastMillis(context);
                    mCatchupTimeStart = currentDbTime - depthMillis;
                } else {
                    if (AppPreferences.getDepthEpgPastPriority(ApplicationBase.getAppContext()).equalsIgnoreCase("byperiod")) {
                        //By period
                        long rawDepthEpgMillis = AppPreferences.getDepthEpgPastMillis(ApplicationBase.getAppContext());
                        mCatchupTimeStart = currentDbTime - rawDepthEpgMillis;
                    } else {
                        mCatchupTimeStart = currentDbTime;
                    }
                }
            }
        } else {
            if (channel.isArchived()) {
                long depthMillis;
                // Example: 7200 catchup seconds become 7,200,000 ms, so the timeline starts two
                // hours before currentDbTime.
                depthMillis = channel.getCatchupSeconds() * 1000L;
                mCatchupTimeStart = currentDbTime - depthMillis;
            } else {
                mCatchupTimeStart = currentDbTime;
            }
        }

        // The query only runs when the caller passed no list; it starts at the computed past
        // start, not at now.
        if (dbPrograms == null) {
            try {
                dbPrograms = queryPrograms(channel.getUid(), playlistUid, mCatchupTimeStart, depthEpgPartOverlap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (dbPrograms != null) {
            final Long mEpgMaxDateTime;
            // With an empty result the EPG end falls back to currentDbTime. Under "byepg", or an
            // unknown future priority, the timeline then stops at now and holds only past slots.
            if (!dbPrograms.isEmpty())
                mEpgMaxDateTime = dbPrograms.get(dbPrograms.size() - 1).getEndTime();
            else
                mEpgMaxDateTime = currentDbTime;

            EpgProgram mCurrentProgram;
            long mViewingProgramEnd;

            // Example: now 12:00, future depth 6 h, last program ending 15:00. "byperiod" and
            // "bybigger" give 18:00, while "bysmaller" and "byepg" give 15:00.
            if (!AppPreferences.getDepthEpgFuturePriority(ApplicationBase.getAppContext()).equalsIgnoreCase("byepg")) {
                if (AppPreferences.getDepthEpgFuturePriority(ApplicationBase.getAppContext()).equalsIgnoreCase("byperiod")) {
                    //By period
                    mCatchupTimeEnd = currentDbTime + AppPreferences.getDepthEpgFutureMillis(ApplicationBase.getAppContext());
                } else {
                    if (AppPreferences.getDepthEpgFuturePriority(ApplicationBase.getAppContext()).equalsIgnoreCase("bybigger")) {
                        //greedy by bigger
                        mCatchupTimeEnd= Math.max(currentDbTime + AppPreferences.getDepthEpgFutureMillis(ApplicationBase.getAppContext()),mEpgMaxDateTime);
                    } else {
                        if (AppPreferences.getDepthEpgFuturePriority(ApplicationBase.getAppContext()).equalsIgnoreCase("bysmaller")) {
                            //greedy by smaller
                            mCatchupTimeEnd= Math.min(currentDbTime + AppPreferences.getDepthEpgFutureMillis(ApplicationBase.getAppContext()),mEpgMaxDateTime);
                        } else {
                                mCatchupTimeEnd = mEpgMaxDateTime;
                        }
                    }
                }
            }
            else
                mCatchupTimeEnd = mEpgMaxDateTime;
            int currentProgramIndex = 0;
            // This is the same walk as in buildPrograms: programs that contain the position are
            // taken in order, and the gaps become grid-aligned slots clipped at the next program
            // start.
            while(mCatchupTimeStart < mCatchupTimeEnd){
                mCurrentProgram = null;

                if (dbPrograms.size() > 0 && currentProgramIndex < dbPrograms.size())
                    mCurrentProgram = dbPrograms.get(currentProgramIndex);

                if (mCurrentProgram != null &&
                        (mCatchupTimeStart >= mCurrentProgram.getStartTime() &&
                                mCatchupTimeStart <= mCurrentProgram.getEndTime())) {
                    // our catchup start is between program start and end and the order of programs are ascending
                    currentProgramIndex++;
                    mViewingProgramEnd = mCurrentProgram.endTime;
                    mCatchupTimeStart = mViewingProgramEnd;

                    mCurrentProgram.onTick(mCatchupOverlapDurationMillis);

                    epgPrograms.add(mCurrentProgram);
                } else {
                    // Сalculate the end time only hours
                    long mSlotTimeStart = mCatchupTimeStart;
                    long mSlotTimeEnd;
                    // Steps from the hour of the slot start until the first grid point after it;
                    // this needs a positive depthEmptyMillis.
                    for (
                            mSlotTimeEnd =
                                    TimeUtils.truncateToHour(mSlotTimeStart);
                            mSlotTimeEnd <= mSlotTimeStart;
                            mSlotTimeEnd = mSlotTimeEnd + depthEmptyMillis
                    )
                        ;
                    long timeSlotDuration = depthEmptyMillis;
                    long timeNextExist = mCurrentProgram != null ? mCurrentProgram.getStartTime() : Long.MAX_VALUE;

                    // If the end time only hours more than the next time exist program
                    if (mSlotTimeEnd > timeNextExist)
                        mSlotTimeEnd = timeNextExist; // Against overlay times

                    EpgProgram slotProgram = new EpgProgram();
                    slotProgram.setStartTime(mSlotTimeStart);

                    // If depth time more than end time only hours
                    if ((mSlotTimeStart + timeSlotDuration) > mSlotTimeEnd)
                        slotProgram.setEndTime(mSlotTimeEnd);
                    else
                        slotProgram.setEndTime(mSlotTimeStart + timeSlotDuration);

                    mViewingProgramEnd = slotProgram.getEndTime();
                    mCatchupTimeStart = mViewingProgramEnd;
                    slotProgram.onTick(mCatchupOverlapDurationMillis);
                    epgPrograms.add(slotProgram);
                }
            }
        }

        return epgPrograms;
    }

    /**
     * Uses a fixed four-hour window (14,400,000 ms) of generated slots around centerTime; no
     * database rows are used.
     */
    public static ArrayList<EpgProgram> buildProgramsForWindow(Channel2 channel, long centerTime) {
        long windowMillis = 14400000L;
        return buildTimeSlots(channel, centerTime, windowMillis);
    }

    /**
     * Generates equal slots of depthEmptyMillis. They start at the hour of centerTime, moved back
     * according to the past priority, and run until centerTime plus four hours. windowMillis only
     * limits how far back the start moves; the end is fixed. A null channel, or a priority not
     * listed here, keeps the start at the hour.
     */
    public static ArrayList<EpgProgram> buildTimeSlots(Channel2 channel, long centerTime, long windowMillis) {
        ArrayList<EpgProgram> slots = new ArrayList<>();
        long depthEmptyMillis = AppPreferences.getEmptyEpgMillis(ApplicationBase.getAppContext());
        long windowStart = TimeUtils.truncateToHour(centerTime);
        boolean isLiveChannel;
        if (channel !=null) {
            // Here "live" means catchup seconds above zero, not channel.isLive().
            isLiveChannel  = channel.getCatchupSeconds() > 0;
            if (AppPreferences.getDepthEpgPastPriority(ApplicationBase.getAppContext()).equalsIgnoreCase("bycatchup")) {
                if (channel.isArchived()) {
                    // For "bycatchup", step back by the smaller of the window and the catchup
                    // length. Example: a 4 h window with 2 h of catchup moves a 13:00 start to
                    // 11:00.
                    long mCatchupOverlapDurationMillis = windowMillis;

                    if (mCatchupOverlapDurationMillis > channel.getCatchupSeconds() * 1000L) {
                        mCatchupOverlapDurationMillis = channel.getCatchupSeconds() * 1000L;
                    }
                    if (isLiveChannel) {
                        windowStart -= mCatchupOverlapDurationMillis;
                    }
                }
            } else {
                if (AppPreferences.getDepthEpgPastPriority(ApplicationBase.getAppContext()).equalsIgnoreCase("bybigger")) {
                    if (channel.isArchived()) {
                        // For "bybigger" on an archived channel: past depth 2 h and catchup 3 h
                        // give 3 h, and the 4 h window does not cap it, so 13:00 becomes 10:00.
                        // For a non-archived channel the past depth replaces the window with no
                        // cap.
                        long depthMillis = Math.max(AppPreferences.getDepthEpgPastMillis(ApplicationBase.getAppContext()), channel.getCatchupSeconds() * 1000L);
                        windowMillis = windowMillis > depthMillis ? depthMillis : windowMillis;
                    } else {
                        windowMillis = AppPreferences.getDepthEpgPastMillis(ApplicationBase.getAppContext());
                    }
                    windowStart -= windowMillis;
                } else {
                    if (AppPreferences.getDepthEpgPastPriority(ApplicationBase.getAppContext()).equalsIgnoreCase("bysmaller")) {
                        if (channel.isArchived()) {
                            // For "bysmaller", take the smaller of past depth and catchup, again
                            // capped by the window.
                            long depthMillis = Math.min(AppPreferences.getDepthEpgPastMillis(ApplicationBase.getAppContext()), channel.getCatchupSeconds() * 1000L);
                            windowMillis = windowMillis > depthMillis ? depthMillis : windowMillis;
                        } else {
                            windowMillis = AppPreferences.getDepthEpgPastMillis(ApplicationBase.getAppContext());
                        }
                        windowStart -= windowMillis;
                    } else {
                        if (AppPreferences.getDepthEpgPastPriority(ApplicationBase.getAppContext()).equalsIgnoreCase("byperiod")) {

                            //By period
                            windowMillis = windowMillis > AppPreferences.getDepthEpgPastMillis(ApplicationBase.getAppContext()) ?
                                    AppPreferences.getDepthEpgPastMillis(ApplicationBase.getAppContext()) : windowMillis;
                            // Moves back by the window capped at the past depth, and only when the
                            // past depth is positive.
                            windowStart = AppPreferences.getDepthEpgPastMillis(ApplicationBase.getAppContext()) > 0 ? windowStart - windowMillis : windowStart;
                        }
                    }
                }
            }
        }

        // Slots keep their full length, so the last one can pass the end. Example: with 30-minute
        // slots and centerTime 13:20 the end is 17:20, and the last slot is 17:00–17:30.
        long windowEnd = centerTime + 14400000L;
        while (windowStart < windowEnd) {
            EpgProgram slot = new EpgProgram();
            slot.setStartTime(windowStart);
            windowStart += depthEmptyMillis;
            slot.setEndTime(windowStart);
            slots.add(slot);
        }

        return slots;
    }
    /**
     * Makes slots starting with the one that holds centerTime, bounded by centerTime plus four
     * hours and by count.
     */
    static public ArrayList<EpgProgram> buildSlotsLimited(int count, long centerTime) {
        ArrayList<EpgProgram> slots = new ArrayList<>();
        long depthEmptyMillis = AppPreferences.getEmptyEpgMillis(ApplicationBase.getAppContext());

        // Start from the last slot that begins before the center time
        long startTime = TimeUtils.truncateToHour(centerTime);

        // Example with 30-minute slots: a centerTime of 10:40 gives 10:30. A centerTime of exactly
        // 10:30 stays at 10:00, because the 10:00 slot ends at the center without passing it.
        while ((startTime + depthEmptyMillis) < centerTime) {
            startTime += depthEmptyMillis;
        }
        long epgEndTime = centerTime + 14400000L;
        while (startTime < epgEndTime) {
            EpgProgram slot = new EpgProgram();
            slot.setStartTime(startTime);
            startTime += depthEmptyMillis;
            slot.setEndTime(startTime);
            slots.add(slot);
            // The size check runs after adding, so up to count + 1 slots come back unless the
            // window ends first; a count of 0 gives one slot.
            if (slots.size() > count)
                break;
        }
        return slots;
    }
    /**
     * Builds one slot-length entry from the hour of the given time; findProgramAt returns it when
     * nothing better is found.
     */
    static private EpgProgram placeholderProgram(long time) {
        long startTime = TimeUtils.truncateToHour(time);
        long stopTime = startTime + AppPreferences.getEmptyEpgMillis(ApplicationBase.getAppContext());
        EpgProgram placeholderProgram = new EpgProgram();
        placeholderProgram.setStartTime(startTime);
        placeholderProgram.setEndTime(stopTime);
        return placeholderProgram;
    }

    /**
     * Applies no program limit.
     */
    public static ArrayList<EpgProgram> queryPrograms(Long epgChannelId, String playlistUid, Long currentDbTime) {
        return queryPrograms(epgChannelId, playlistUid, currentDbTime, 0);
    }


    /**
     * Passes time 0 and no limit; how the provider treats that time is decided by the provider.
     */
    public static ArrayList<EpgProgram> queryProgramsAt(Long epgChannelId, String playlistUid) {
        return queryPrograms(epgChannelId, playlistUid, 0L, 0);
    }

    /**
     * Each row holds one field (type, language, value) of a program along with its time range.
     * Consecutive rows that share a range are merged into one EpgProgram. The merging expects rows
     * in ascending time order. A positive depthOverlay stops after that many programs, while 0
     * reads every row.
     */
    public static ArrayList<EpgProgram> queryPrograms(Long epgChannelId, String playlistUid, Long currentDbTime, int depthOverlay) {
        Context context = ApplicationBase.getAppContext();
        ArrayList<EpgProgram> epgPrograms = new ArrayList<>();

        Uri uri = EPGContentProvider.URI_EPG_CHANNEL;
        ContentResolver contentResolver = context.getContentResolver();
        // Projection, selection and sort order are null; only the channel id and the time are
        // passed, as selection arguments.
        Cursor cursor = contentResolver.query(uri, null, null,
                new String[]{epgChannelId.toString(), currentDbTime.toString()}, null);

        boolean b_emulate = AppPreferences.isLocalEpg(context);
        boolean b_translate_json = AppPreferences.isDebugMessages(context);

        int TIME_START_INDEX = cursor.getColumnIndex("time_start");
        int TIME_STOP_INDEX = cursor.getColumnIndex("time_end");
        int LANG_INDEX = cursor.getColumnIndex("language");
        int FIELD_INDEX = cursor.getColumnIndex("field_type");
        int VALUE_INDEX = cursor.getColumnIndex("value");
        int ID_INDEX = cursor.getColumnIndex("id_epgsource");
        int VIZ_INDEX = cursor.getColumnIndex("id_visual");
        cursor.moveToFirst();

        EpgProgram mEpgPrograms = null;
        // program range check
        long nextStartTime = 0;
        // The reference range starts at 0, so a first row with a positive start and end opens the
        // first program.
        long nextEndTime = 0;

        while (!cursor.isAfterLast()) {

            long startTime = cursor.getLong(TIME_START_INDEX);
            long endTime = cursor.getLong(TIME_STOP_INDEX);
            Long ID = cursor.getLong(ID_INDEX);
            // Example, after a range of 10:00–11:00. A row with 10:00–11:00 adds a field to the
            // same program, and 11:00–12:00 opens a new one. A row with 10:30–11:30 fails the
            // outer check and is ignored. A row with 10:00–10:45 passes the outer check but fails
            // the inner one, so its field is dropped.
            int VIZ_ID = cursor.getInt(VIZ_INDEX);
            // skip rows that start within the time range of the previous program
            if (startTime == nextStartTime || startTime >= nextEndTime) {
                // rows that share only one bound with the previous program are ignored
                if ((startTime == nextStartTime && endTime == nextEndTime)
                        || (startTime != nextStartTime && endTime != nextEndTime)) {
                    Integer FIELD = cursor.getInt(FIELD_INDEX);
                    String LANG = cursor.getString(LANG_INDEX);
                    String VALUE = cursor.getString(VALUE_INDEX);
                    // a new time range starts a new program
                    if (startTime != nextStartTime || endTime != nextEndTime) {
                        //add program to array list if not empty
                        if (mEpgPrograms != null) epgPrograms.add(mEpgPrograms);
                        // stop once the requested number of programs is collected
                        if (depthOverlay > 0 && epgPrograms.size() >= depthOverlay) {
                            // The just-finished program is counted before this check. With
                            // depthOverlay 1, the method returns when the second range begins,
                            // holding only the first program with all its fields.
                            cursor.close();
                            return epgPrograms;
                        }

                        mEpgPrograms = new EpgProgram((long) 0);
                    }

                    mEpgPrograms.setStartTime(startTime);
                    mEpgPrograms.setEndTime(endTime);
                    String mPrefix = EpgDatabase.formatSourcePrefix(b_translate_json, ID, VIZ_ID);

                    // When debug messages are on, the prefix also shows the language in brackets;
                    // a null language prints as "null" here, as in the replacement below.
                    if (b_translate_json)
                        mPrefix += "[" + LANG + "] ";

                    if (LANG == null) LANG = "null";

                    mEpgPrograms.putField(b_emulate, playlistUid, FIELD, LANG, VALUE, mPrefix);
                }

                // The reference range updates for every row that passes the outer check, including
                // one dropped by the inner check, so later rows are compared with that dropped
                // range.
                nextStartTime = startTime;
                nextEndTime = endTime;
            }
            cursor.moveToNext();
        }
        cursor.close();

        // The last program has no later range to flush it, so it is added here. Because the limit
        // check runs before each new program, the result never exceeds a positive depthOverlay.
        if (mEpgPrograms != null) {
            // add last program to array list if not empty
            epgPrograms.add(mEpgPrograms);
        }

        System.gc();

        return epgPrograms;
    }

    public static EpgProgram getCurrentProgram(Channel2 channel, String uid) {
        // Uses ApplicationBase.getCurrentTime rather than a NetworkTimeSyncTask time.
        long currentTime = ApplicationBase.getCurrentTime();
        return findProgramAt(channel, uid,currentTime);
    }

    /**
     * Returns the program airing at the given date. If the next program starts later, it returns a
     * placeholder that fills the gap up to that program. Otherwise it returns a one-slot entry
     * from the hour of the date.
     */
    public static EpgProgram findProgramAt(Channel2 channel, String uid,long date) {
        if (channel != null) {

            ArrayList<EpgProgram> epgPrograms = queryPrograms(channel.getUid(), uid, date, 1);
            // If we have a program and it is now!
            // that is, it begins before the current time and ends after
            if (epgPrograms != null && epgPrograms.size() > 0) {
                // EpgProgram.isAiring decides whether the first program covers the date.
                if (epgPrograms.get(0).isAiring(date))
                    return epgPrograms.get(0);
                else if (epgPrograms.get(0).startTime > date) {
                    // we have program in that date
                    // but it lays beyond the scope of the current time
                    // create empty program from current time to next program
                    long endTime = epgPrograms.get(0).startTime;
                    // This second lookup starts one slot length before the date, to find a program
                    // that ended shortly before it.
                    epgPrograms = queryPrograms(channel.getUid(), uid, date - AppPreferences.getEmptyEpgMillis(ApplicationBase.getAppContext()), 1);
                    EpgProgram placeholder = new EpgProgram();
                    placeholder.setEndTime(endTime);
                    // Example: date 10:40, next program at 11:15 and previous program ending 10:20
                    // give a placeholder of 10:20–11:00, cut at the hour of the next start.
                    if (epgPrograms != null && epgPrograms.size() > 0 && epgPrograms.get(0).endTime < date) {
                        placeholder.setStartTime(epgPrograms.get(0).endTime);
                        if (placeholder.getStartTime() < TimeUtils.truncateToHour(endTime)) {
                            placeholder.setEndTime(TimeUtils.truncateToHour(endTime));
                        }
                    } else {

                        // Example: date 10:40 with no earlier program. A next start of 11:15 gives
                        // 10:00–11:00, while a next start of 10:50 gives 10:00–10:50, because that
                        // hour is not after the start.
                        placeholder.setStartTime(TimeUtils.truncateToHour(date));
                        if (placeholder.getStartTime() < TimeUtils.truncateToHour(endTime)) {
                            placeholder.setEndTime(TimeUtils.truncateToHour(endTime));
                        }
                        // Locale settings are loaded only in this branch, not when the start comes
                        // from the earlier program.
                        placeholder.loadLocaleSettings(ApplicationBase.getAppContext());
                    }
                    return placeholder;
                }
            }
        }

        // Reached for a null channel, for an empty result, or when the first program neither
        // covers the date nor starts after it.
        return placeholderProgram(date);
    }
}

/*
 * Shows a channel's upcoming EPG programs in an overlay next to a channel list, plus an optional
 * back arrow. showChannelInfo inflates a fresh info layout, picks the reference time, shifts the
 * overlay to the channel's row and binds a locally built slot list at once. It then starts an
 * EpgLoadTask, whose onPostExecute rewrites the same slot views with the programs it loaded. A
 * TimeOffsetData observer restarts the task while the info is visible. The fragment's fields are
 * shared by the UI and the task, and doInBackground also rewrites currentTime. onCreateView must
 * have run first, or the containers are null and nothing is attached.
 */
package team.anterra.player.details;

import android.animation.Animator;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.ChannelBase;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.store.TimeOffsetData;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Hosts two stacked layers, the info overlay and the back arrow; all views are built in code or
 * inflated on demand.
 */
public class ChannelInfoFragment extends Fragment {

    /**
     * Both containers are null until onCreateView runs, so every public method checks them before
     * use.
     */
    FrameLayout infoContainer;
    FrameLayout arrowContainer;

    /**
     * Replaced by a newly inflated layout on each showChannelInfo call; bindPrograms and
     * EpgLoadTask look up slot views inside it.
     */
    View infoView;
    /**
     * At most one load is meant to be pending: startLoadTask cancels the previous instance before
     * creating the next.
     */
    EpgLoadTask loadTask;
    Activity activity;
    /**
     * Reference time that program start times are compared against; written by showChannelInfo and
     * again by EpgLoadTask.doInBackground.
     */
    Long currentTime;

    FocusHighlighter scroller2; // аля "бегущая строка" для больших названий передач, если они не помещаются
    /**
     * Same as scroller2, for the third slot's title; both start in animateIn's end callback.
     */
    FocusHighlighter scroller3;

    Channel2 channel;

    public static ChannelInfoFragment newInstance() {
        return new ChannelInfoFragment();
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR rather than AsyncTask's serial default, so it is not queued
     * behind other AsyncTasks. Any exception is printed and swallowed.
     */
    private void startLoadTask(){
        try {
            UrlUtils.cancelTask(loadTask);

            loadTask = new EpgLoadTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only while infoView is attached and visible; bindPrograms makes it VISIBLE, hideInfo
     * makes it GONE.
     */
    public boolean isInfoShown(){
        return infoContainer != null && infoView != null && infoContainer.getChildCount() > 0 && infoView.getVisibility() == View.VISIBLE;
    }

    public void clearArrow(){
        if (arrowContainer != null){
            arrowContainer.removeAllViews();
        }
    }

    /**
     * Cancelling the task matters because infoView is not nulled here, and a cancelled AsyncTask
     * skips onPostExecute, so a late result cannot rewrite the hidden view.
     */
    public void hideInfo(){
        if (infoView != null){
            infoView.setVisibility(View.GONE);
        }
        if (infoContainer != null){
            infoContainer.removeAllViews();
        }
        UrlUtils.cancelTask(loadTask);
    }
    /**
     * Row index of the channel on screen, used by positionInfo; -1 means the channel is not shown.
     */
    public int position = -1;

    /**
     * Returns a full-size FrameLayout holding two layers; arrowContainer is added second, so it
     * draws above the info.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout result = new FrameLayout(context);
        result.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        infoContainer = new FrameLayout(context);
        arrowContainer = new FrameLayout(context);
        result.addView(infoContainer);
        result.addView(arrowContainer);

        return result;
    }

    /**
     * Cancels the pending load so onPostExecute does not touch views after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        UrlUtils.cancelTask(loadTask);
        super.onDestroyView();
    }

    /**
     * A new ImageView is built on each call, but it is attached only while the container is empty,
     * so repeated calls don't restart the fade; clearArrow must run before the arrow can be shown
     * again. The container is resized to the header icon size and moved to the given X offset. On
     * API levels above O, alpha is reset to 0 first so it fades to 1 over 300 ms.
     */
    public void showBackArrow(Activity activity, int translationX){
        this.activity = activity;
        ImageView arrowView = new ImageView(this.activity);
        arrowView.setImageDrawable(AppCompatResources.getDrawable(this.activity, R.drawable.ic_arrow_left));
        arrowView.setColorFilter(ThemeHelper.resolveColor(activity, R.attr.colorMenuTextActive, R.color.base_highlight));
        arrowView.setScaleX(1.2f);
        arrowView.setScaleY(1.2f);
        if (arrowContainer != null && arrowContainer.getChildCount() == 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
                arrowContainer.setAlpha(0f);
            }
            int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.header_item_icon_size);
            arrowContainer.getLayoutParams().height = iconSize;
            arrowContainer.getLayoutParams().width = iconSize;
            arrowContainer.removeAllViews();
            arrowContainer.addView(arrowView);

            arrowContainer.setTranslationY(this.activity.getResources().getDimensionPixelOffset(R.dimen.arrow_back_y));
            arrowContainer.setTranslationX(translationX);

            arrowContainer.animate().alpha(1f).setDuration(300).start();
        }
    }

    /**
     * Returns at once when the next-EPG preference is off, leaving any earlier overlay untouched.
     * Channel ids are matched ignoring case; for the playing channel the player's playback time is
     * used instead of the application clock.
     */
    public void showChannelInfo(Activity activity, Channel2 channel, int position ){
        if (!AppPreferences.isShowChannelNextEpg(activity))
            return;

        // Inflated with no parent, and started GONE so the observer below stays idle until
        // bindPrograms makes it visible.
        infoView = LayoutInflater.from(activity).inflate(R.layout.info_channel_main, null);
        infoView.setVisibility(View.GONE);
        FontHelper.applyDefaultFont(infoView);

        // Without onCreateView, infoView is built but never attached, so isInfoShown stays false.
        if (infoContainer != null){
            infoContainer.removeAllViews();
            infoContainer.addView(infoView);
        }

        this.activity = activity;
        this.channel=channel;
        ChannelBase current = ChannelListLiveData2.getInstance().getCurrentChannel();
        if (current != null && channel.getChannelId().equalsIgnoreCase(current.getChannelId())){
            currentTime = ChannelListLiveData2.getInstance().getPlaybackTime(); // так получаем время у текущего канала
        } else {
            currentTime = ApplicationBase.getCurrentTime();
        }

        this.position = position;
        // Safe here because infoView was just assigned; positionInfo reads resources through it.
        positionInfo(position);

        LiveData<Long> offsetLive = TimeOffsetData.getInstance();
        if (loadTask == null){
            loadTask = new EpgLoadTask(); // для обновления данных
        }
        // Removing first keeps a single observer per fragment lifecycle across repeated calls. A
        // value delivered during observe finds infoView still GONE and does nothing. Later offset
        // changes look the channel up again by key and id before reloading.
        offsetLive.removeObservers(this);
        offsetLive.observe(this, aLong -> {
            if (infoView.getVisibility() == View.VISIBLE && this.channel != null){
                this.channel = ChannelListLiveData2.getInstance().findChannelBySource(this.channel.getKey(), this.channel.getChannelId());
                startLoadTask();
            }
        });

        startLoadTask();

        // Gives the overlay rows at once, before the asynchronous load finishes.
        ArrayList<EpgProgram> list = EpgPrograms.buildSlotsLimited(3, currentTime); // по умолчанию 3 строчки
        bindPrograms(list);
    }

    /**
     * Does nothing when the fragment has no activity. The container is hidden when the program
     * builds no view, so a stale badge from an earlier program is never left showing.
     */
    private void showAgeLimitView(ViewGroup container, EpgProgram program){
        Context context = getActivity();
        if (context != null) {
            container.removeAllViews();
            View view = program.buildView(context, container, context.getResources().getDimensionPixelOffset(R.dimen.card_inc_subtitle));
            if (view != null) {
                container.setVisibility(View.VISIBLE);
                container.addView(view);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All three slots are hidden first, then shown by case. Slots are filled only when there are
     * at least two entries and the second starts after currentTime; otherwise the overlay is
     * visible with every slot hidden. Example: if the first program ends at 20:00 and the second
     * starts at 20:00, slot 2 shows the second program and slot 3 the third. If the second starts
     * at 20:15, slot 2 shows the 20:00–20:15 gap with no title and slot 3 shows the second
     * program.
     */
    private void bindPrograms(ArrayList<EpgProgram> programList) {
        if (infoView == null){
            return;
        }

        infoView.setVisibility(View.VISIBLE);
        positionInfo(position);

        View slot1 = infoView.findViewById(R.id.container); // подложка для нескольких строк
        slot1.setVisibility(View.GONE);

        View slot2 = infoView.findViewById(R.id.epg2_container);
        slot2.setVisibility(View.GONE);

        View slot3 = infoView.findViewById(R.id.epg3_container);
        slot3.setVisibility(View.GONE);

        FontHelper.applyRegularCaps(slot2);
        FontHelper.applyRegularCaps(slot3);

        FontHelper.applyDefaultFont(slot2.findViewById(R.id.epg2_day));
        FontHelper.applyDefaultFont(slot3.findViewById(R.id.epg3_day));

        if (programList != null && programList.size() > 1 && programList.get(1).getStartTime() > currentTime){ //слот 1 начинается после часов
            TextView time2Text = infoView.findViewById(R.id.epg2_period);
            TextView program2Text = infoView.findViewById(R.id.epg2_program);

            TextView time3Text = infoView.findViewById(R.id.epg3_period);
            TextView program3Text = infoView.findViewById(R.id.epg3_program);

            boolean slot1and2InSameLine = programList.get(1).getStartTime().intValue() == programList.get(0).getEndTime().intValue();

            if (slot1and2InSameLine) {
                EpgProgram second = programList.get(1);
                second.loadLocaleSettings(infoView.getContext());

                time2Text.setText(second.getTimeRangeText());
                program2Text.setText(second.getSummary());

                // Slot 2's marquee starts only after animateIn completes.
                scroller2 = new FocusHighlighter(program2Text);
                showAgeLimitView(infoView.findViewById(R.id.epg_agelimit_container2), second);
                slot2.setVisibility(View.VISIBLE);

                // The third program is shown only if it also lies in the future; otherwise slot 3
                // stays hidden.
                if (programList.size() > 2 && programList.get(2).getStartTime() > currentTime) {
                    EpgProgram third = programList.get(2);
                    third.loadLocaleSettings(infoView.getContext());

                    time3Text.setText(third.getTimeRangeText());
                    program3Text.setText(third.getSummary());
                    scroller3 = new FocusHighlighter(program3Text);
                    showAgeLimitView(infoView.findViewById(R.id.epg_agelimit_container3), third);
                    slot3.setVisibility(View.VISIBLE);
                }
            } else { // между передачами пауза: во 2м слоте показываем промежуток, в 3м следующую передачу
                time2Text.setText(TimeUtils.formatTimeRange(programList.get(0).getEndTime(), programList.get(1).getStartTime()));
                program2Text.setText("");
                infoView.findViewById(R.id.epg_agelimit_container2).setVisibility(View.GONE);

                EpgProgram second = programList.get(1);
                second.loadLocaleSettings(infoView.getContext());
                time3Text.setText(second.getTimeRangeText());
                program3Text.setText(second.getSummary());
                showAgeLimitView(infoView.findViewById(R.id.epg_agelimit_container3), second);

                slot2.setVisibility(View.VISIBLE);
                slot3.setVisibility(View.VISIBLE);
            }

            // slot1 is the backing panel; it becomes visible only through animateIn, so outside
            // interfaceMode 2 it stays GONE.
            animateIn(slot1);
        }
    }

    /**
     * Runs only for ActivityMain in interfaceMode 2. The view starts collapsed (scaleY 0) and
     * shifted up by twice the subtitle height, then over 400 ms it grows to full scale and moves
     * back down. For example, with a height of 20 px it goes from -40 to 0. When the animation
     * ends, the title marquees start.
     */
    private void animateIn(final View container){
        if (activity != null && activity instanceof ActivityMain
                && ((ActivityMain)activity).interfaceMode == 2){

            int height = container.getContext().getResources().getDimensionPixelOffset(R.dimen.card_inc_subtitle);

            container.setTranslationY(-2 * height);
            container.setScaleY(0f);
            container.setVisibility(View.VISIBLE);

            container.animate().scaleY(1f).translationYBy(2 * height).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (scroller2 != null){
                        scroller2.highlight();
                    }
                    if (scroller3 != null){
                        scroller3.highlight();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * Needs infoView to be set, since resources are read through it. With default D, logo L and
     * additional A (adjusted only when nonzero): row 0 gives D+L-(A+1), row 1 gives D+2L-2A, and
     * any other row except -1 gives D+3L-(3A-1). For example, with D=10, L=50 and A=4, rows 0, 1
     * and 2 get 55, 102 and 149. Rows past 2 share row 2's offset, and -1 leaves the translation
     * unchanged.
     */
    private void positionInfo(int position){
        if (infoContainer != null){

            int additionalChannel = infoView.getContext().getResources().getDimensionPixelOffset(R.dimen.diff_additional_channel);
            int logoHeight = infoView.getContext().getResources().getDimensionPixelOffset(R.dimen.card_inc_logo_height);
            int defaultHeight = infoView.getContext().getResources().getDimensionPixelOffset(R.dimen.def_additional_height);

            if (position == 0){
                if (additionalChannel != 0){
                    additionalChannel += 1;
                }
                infoContainer.setTranslationY(defaultHeight + logoHeight  - additionalChannel);
            } else if (position == 1){
                if (additionalChannel != 0){
                    additionalChannel *= 2;
                }
                infoContainer.setTranslationY(defaultHeight + 2 * logoHeight  - additionalChannel);
            } else if (position != -1) { // -1 значит канал не на экране вообще

                if (additionalChannel != 0) {
                    additionalChannel = 3 * additionalChannel - 1;
                }

                infoContainer.setTranslationY(defaultHeight + 3 * logoHeight - additionalChannel);
            }
        }
    }

    /**
     * Inner task that reads the fragment's channel and writes its currentTime from the background
     * thread.
     */
    class EpgLoadTask extends AsyncTask<Void, Void, ArrayList<EpgProgram>> {
        @Override
        protected ArrayList<EpgProgram> doInBackground(Void... voids) {
            // Used only when there is no application context; otherwise the resolved EPG language
            // preference applies.
            String defLang = "ru";
            if (ApplicationBase.getAppContext() != null){
                defLang = AppPreferences.getLocalEpgLangResolved(ApplicationBase.getAppContext());
            }

            ArrayList<EpgProgram> programList = null;
            // With no channel or channel id, null is returned and onPostExecute changes nothing.
            if (channel != null && channel.getChannelId() != null) {
                ChannelBase current = ChannelListLiveData2.getInstance().getCurrentChannel();
                if (current != null && channel.getChannelId().equalsIgnoreCase(current.getChannelId())){
                    currentTime = ChannelListLiveData2.getInstance().getPlaybackTime(); // так получаем время у текущего канала
                } else {
                    currentTime = ApplicationBase.getCurrentTime();
                }
                programList = EpgPrograms.buildPrograms(currentTime, channel, defLang, 3); // по умолчанию 3 строчки
            }

            return programList;
        }

        /**
         * Applies the same two cases as bindPrograms but leaves slot visibility and animation as
         * bindPrograms set them from the local list; it only updates text and age-limit badges.
         * Text is set only when it differs, ignoring case.
         */
        @Override
        protected void onPostExecute(ArrayList<EpgProgram> programList) {
            if (infoView == null){
                return;
            }

            if (programList != null && programList.size() > 1 && programList.get(1).getStartTime() > currentTime){ //слот 1 начинается после часов
                TextView time2Text = infoView.findViewById(R.id.epg2_period);
                TextView program2Text = infoView.findViewById(R.id.epg2_program);

                TextView time3Text = infoView.findViewById(R.id.epg3_period);
                TextView program3Text = infoView.findViewById(R.id.epg3_program);

                boolean slot1and2InSameLine = programList.get(1).getStartTime().intValue() == programList.get(0).getEndTime().intValue();


                if (slot1and2InSameLine) {
                    EpgProgram second = programList.get(1);
                    second.loadLocaleSettings(infoView.getContext());
                    if (!time2Text.getText().toString().equalsIgnoreCase(second.getTimeRangeText())){
                        time2Text.setText(second.getTimeRangeText());
                    }
                    if (!program2Text.getText().toString().equalsIgnoreCase(second.getSummary())){
                        program2Text.setText(second.getSummary());
                    }
                    showAgeLimitView(infoView.findViewById(R.id.epg_agelimit_container2), second);

                    // Slot 3 keeps its earlier text when the third program is missing or already
                    // started.
                    if (programList.size() > 2 && programList.get(2).getStartTime() > currentTime) {
                        EpgProgram third = programList.get(2);
                        third.loadLocaleSettings(infoView.getContext());
                        if (!time3Text.getText().toString().equalsIgnoreCase(third.getTimeRangeText())) {
                            time3Text.setText(third.getTimeRangeText());

                        }
                        if (!program3Text.getText().toString().equalsIgnoreCase(third.getSummary())) {
                            program3Text.setText(third.getSummary());
                        }
                        showAgeLimitView(infoView.findViewById(R.id.epg_agelimit_container3), third);
                    }
                } else { // между передачами пауза: во 2м слоте показываем промежуток, в 3м следующую передачу
                    // The gap branch always rewrites both slots, with no comparison against the
                    // current text.
                    time2Text.setText(TimeUtils.formatTimeRange(programList.get(0).getEndTime(), programList.get(1).getStartTime()));
                    program2Text.setText("");
                    infoView.findViewById(R.id.epg_agelimit_container2).setVisibility(View.GONE);

                    EpgProgram second = programList.get(1);
                    second.loadLocaleSettings(infoView.getContext());
                    time3Text.setText(second.getTimeRangeText());
                    program3Text.setText(second.getSummary());
                    showAgeLimitView(infoView.findViewById(R.id.epg_agelimit_container3), second);

                }
            }
        }
    }

}

/*
 * Leanback card that shows one channel: its number or title, name, logo and feature icons, plus
 * the current EPG program with start, end, day, remaining-time label and a progress bar. bind
 * refreshes the EPG area, stores the ChannelItem in channelHolder and posts that runnable to the
 * supplied handler. Its run fills the channel labels, starts an EpgLoadTask and registers
 * epgObserver on TimeOffsetData. The task builds programs off the UI thread, and applyEpgList
 * caches the first one in the item's program field, which the observer, showEpg and
 * onAttachedToWindow read. release cancels the task and unregisters the observer.
 */
package team.anterra.player.cards;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.AppPreferences;
import team.anterra.player.ApplicationBase;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.channels.model.ChannelBase;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.drawing.LogoRenderer;
import team.anterra.player.drawing.LogoRotator;
import team.anterra.player.drawing.ViewBuilders;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.store.TimeOffsetData;
import team.anterra.player.util.CornerHelper;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class VirtualChannelCard extends BaseCardView {
    /**
     * Static, so every constructor call overwrites it for all cards. It is set after initView and
     * used when showEpg builds the age-limit view.
     */
    static int subtitleTextSize;
    /**
     * Computed as card_base_logo_height / 2.6 and truncated, so a 130 px logo height gives 50 px.
     * showChannel applies it in pixels.
     */
    static int numberTextSize;
    private String logTag = "VirtualChannelCardView";
    private TextView channelNumber;
    private TextView channelName;
    private ImageView channelLogo;
    private ImageView catchupIcon;
    private ImageView audioTrackIcon;
    private ImageView parentControlIcon;
    private ImageView subtitleIcon;
    private ImageView teletextIcon;
    private ImageView actionIcon;
    private ImageView adsIcon;
    private LinearLayout epgContainer;
    private LinearLayout epgTimeContainer;
    private TextView epgTitle;
    private TextView epgStart;
    private TextView epgEnd;
    private TextView epgLeft;
    private ProgressBar progressBar;
    private TextView epgDay;
    private FrameLayout ageLimitContainer;
    /**
     * Holds the bound item. It is also the Runnable that bind posts, so the channel labels are
     * filled on the handler's thread.
     */
    ChannelUpdater channelHolder = new ChannelUpdater();
    /**
     * Initial instances only: initView replaces both with FocusHighlighter instances bound to
     * channelName and epgTitle.
     */
    FocusHighlighter channelNumberScroller = new FocusHighlighter();
    FocusHighlighter epgTitleScroller = new FocusHighlighter();
    private Handler handler;
    private LogoRotator logoLoader;
    private Context context;
    private View epgList;
    /**
     * Fonts are reapplied on every focus change. Gaining focus highlights both labels. Losing
     * focus unhighlights them and, when channel actions are enabled, shrinks epg_more back to 0.9
     * scale over 100 ms with the unfocused corner radius and brand background, the same state
     * initView sets up.
     */
    View.OnFocusChangeListener focusListener = (view, hasFocus) -> {
        FontHelper.applyRegularCaps(channelName);
        FontHelper.applyRegularCaps(epgTitle);
        if (hasFocus) {
            channelNumberScroller.highlight();
            epgTitleScroller.highlight();
        } else {
            View epgMore = view.findViewById(R.id.epg_more);
            if (AppPreferences.isShowChannelAction(epgMore.getContext())) {
                epgMore.animate()
                        .scaleY(0.9f)
                        .scaleX(0.9f)
                        .setDuration(100)
                        .start();

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    CornerHelper.applyCornerRadius(epgMore, getResources().getInteger(R.integer.rounded_corner_unfocused));
                }
                epgMore.setBackground(ViewBuilders.ovalDrawableWithRadius(ContextCompat.getColor(getContext(), R.color.base_brand_secondary),
                        0));
            }
            channelNumberScroller.unhighlight();
            epgTitleScroller.unhighlight();
        }
    };

    /**
     * Resolved from the theme attribute, falling back to white_soft, and applied to the number
     * label in showChannel.
     */
    int notSplittedTextColor;

    public VirtualChannelCard(Context context, Handler handler) {
        super(context);

        setFocusable(true);
        this.handler = handler;
        this.context = context;
        initView();

        ThemeHelper.resolveColor(context, R.attr.colorSplittedText, R.color.base_highlight);
        notSplittedTextColor = ThemeHelper.resolveColor(context, R.attr.colorNotSplittedText, R.color.white_soft);
        subtitleTextSize = context.getResources().getDimensionPixelOffset(R.dimen.card_base_subtitle);
        numberTextSize = (int) (context.getResources().getDimensionPixelSize(R.dimen.card_base_logo_height) / 2.6f);

    }

    /**
     * The last EPG task that was started. loadEpg and release pass it to UrlUtils.cancelTask, and
     * the field is the only reference this card keeps to it.
     */
    EpgLoadTask epgLoadTask = null;

    private void loadEpg() {
        try {
            UrlUtils.cancelTask(epgLoadTask);
            epgLoadTask = new EpgLoadTask();
            // The thread-pool executor lets cards load in parallel instead of queueing on
            // AsyncTask's serial default. If starting fails, for example because the pool rejects
            // the task, the error is logged with the channel subtitle.
            epgLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            String stream = "";
            if (channelHolder != null && channelHolder.channel != null && channelHolder.channel.channel != null)
                stream = channelHolder.channel.channel.getSubtitle();
            Log.e(logTag, "cant load task doRequesEpg " + stream);
        }
    }

    /**
     * Runs on each TimeOffsetData change. A cached program only gets its progress refreshed for
     * the current time. Without one, a placeholder program for that time is created, stored on the
     * item so later ticks reuse it, and shown. Either way a fresh EPG load follows, which may
     * replace the cached program.
     */
    Observer<Long> epgObserver = (t) -> {
        long playbackTime = ApplicationBase.getCurrentTime();
        // if this is our channel - update time
        if (channelHolder != null && channelHolder.channel != null && channelHolder.channel.program != null) {
            // don't update epg, only time
            showEpgProgress(channelHolder.channel.program,playbackTime);
        } else {
            EpgProgram empty = EpgProgram.forTime(playbackTime);
            empty.loadLocaleSettings(context);
            if (channelHolder != null && channelHolder.channel != null)
                channelHolder.channel.program = empty;
            showEpgProgress(empty,playbackTime);
        }
        loadEpg();
    };

    /**
     * bind calls this before channelHolder switches to the new item. It makes the EPG views
     * visible and queues the logo change on the handler. It then shows either the cached real
     * program or a localized placeholder for the current time, with the title set to the
     * placeholder summary and the age-limit badge removed.
     */
    private void updateChannel(ChannelItem item) {

        epgContainer.setVisibility(VISIBLE);
        epgTimeContainer.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        epgLeft.setVisibility(VISIBLE);
        channelLogo.setTag("unknown");
        if (logoLoader != null && item != null) {
            handler.post(() -> {
                logoLoader.setChannel(item.channel);
            });
        }

        // if came epg
        if (channelHolder != null && channelHolder.channel != null && channelHolder.channel.program != null && !channelHolder.channel.program.hasNoData()) {
            showEpg(channelHolder.channel.program);
        } else {
            long now = ApplicationBase.getCurrentTime();
            EpgProgram empty = EpgProgram.forTime(now);
            empty.loadLocaleSettings(context);
            showEpgProgress(empty, now);
            epgTitle.setText(empty.getSummary());
            ageLimitContainer.removeAllViews();
            ageLimitContainer.setVisibility(GONE);
        }
    }

    /**
     * Runs on the handler via ChannelUpdater with whatever item is bound at that moment. So if two
     * binds happen before the post runs, both runs show the newer item.
     */
    private void showChannel(ChannelItem item) {
        if (item != null) {
            Channel2 channel = item.getChannel();
            Context context = catchupIcon.getContext();
            channelNumber.setText(channel.getTitle());

            // A title whose part after the dash is longer than three characters is split onto two
            // lines. "12-Sports" becomes "12-\nSports" because "Sports" has 6 characters, while
            // "12-HD" stays on one line because "HD" has 2.
            if(channel.getTitle().contains("-") && channel.getTitle().split("-")[1].trim().length() > 3) {
                channelNumber.setText(channel.getTitle().replace("-", "-\n"));
            }

            channelNumber.setTextColor(notSplittedTextColor);
            channelName.setText(channel.getSubtitle());
            channelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);
            loadEpg();
            // LiveData ignores a repeated observeForever call with the same observer, so rebinding
            // does not stack observers. observeForever must run on the main thread, so the handler
            // needs to post there.
            TimeOffsetData.getInstance().observeForever(epgObserver);

            // The EPG list is shown only for the selected item.
            epgList.setVisibility(item.isSelected() ? VISIBLE : GONE);

            catchupIcon.setVisibility(AppPreferences.showCatchupIconFor(context, channel) ? VISIBLE : GONE);
            audioTrackIcon.setVisibility(AppPreferences.showAudioTrackIconFor(context, channel) ? VISIBLE : GONE);
            parentControlIcon.setVisibility(AppPreferences.showParentControlIconFor(context, channel) ? VISIBLE : GONE);
            subtitleIcon.setVisibility(AppPreferences.showSubtitleIconFor(context, channel) ? VISIBLE : GONE);
            teletextIcon.setVisibility(AppPreferences.showTeletextIconFor(context, channel) ? VISIBLE : GONE);
            actionIcon.setVisibility(AppPreferences.showActionIconFor(context, channel) ? VISIBLE : GONE);
            adsIcon.setVisibility(AppPreferences.showAdsIconFor(context, channel) ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Shows the cached real program, or a localized placeholder for the current time, whenever
        // the card is attached, so the labels match the item's cached state.
        if (channelHolder != null && channelHolder.channel != null && channelHolder.channel.program != null && !channelHolder.channel.program.hasNoData()) {
            showEpg(channelHolder.channel.program);
        } else {
            long now = ApplicationBase.getCurrentTime();
            EpgProgram empty = EpgProgram.forTime(now);
            empty.loadLocaleSettings(context);
            showEpgProgress(empty, now);
            epgTitle.setText(empty.getSummary());
            ageLimitContainer.removeAllViews();
            ageLimitContainer.setVisibility(GONE);
        }

        super.onAttachedToWindow();
    }

    /**
     * @param item binds channelItem to the view
     */
    public void bind(ChannelItem item) {
        updateChannel(item);
        try {
            // This compares the previously bound item with the new one, so setChannel has to come
            // after it. A different source, or no previous item, shows the logo placeholder. A
            // null along the way throws and is caught here, which skips the placeholder.
            if (channelHolder == null || channelHolder.channel == null || !channelHolder.channel.channel.isSameSource(item.channel)) {
                logoLoader.showPlaceholder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // bind new
        if (channelHolder != null)
            channelHolder.setChannel(item);

        // schedule channel update
        handler.post(channelHolder);
    }

    /**
     * private utils
     */
    private class ChannelUpdater implements Runnable {
        /**
         * Read when the runnable runs, not when it was posted. EpgLoadTask also reads it on a
         * background thread.
         */
        public ChannelItem channel;

        public synchronized void setChannel(ChannelItem item) {
            this.channel = item;
        }

        @Override
        public void run() {
            showChannel(channel);
        }
    }

    /**
     * class initialization
     */
    public void initView() {
        setCardType(CARD_TYPE_MAIN_ONLY);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.card_virtual_channel, this);
        setOnFocusChangeListener(focusListener);

        channelNumber = findViewById(R.id.channel_number);
        channelName = findViewById(R.id.channel_name);
        channelLogo = findViewById(R.id.channel_logo);
        catchupIcon = findViewById(R.id.has_catchup);
        audioTrackIcon = findViewById(R.id.has_audiotrack);
        parentControlIcon = findViewById(R.id.has_parentcontrol);
        subtitleIcon = findViewById(R.id.has_subtitle);
        teletextIcon = findViewById(R.id.has_teletext);
        actionIcon = findViewById(R.id.has_action);
        adsIcon = findViewById(R.id.has_ads);

        epgContainer = findViewById(R.id.epg_container);
        epgTimeContainer = findViewById(R.id.epg_time_container);
        epgTitle = findViewById(R.id.epg_title);
        epgStart = findViewById(R.id.epg_start);
        epgEnd = findViewById(R.id.epg_end);
        epgLeft = findViewById(R.id.epg_left);
        progressBar = findViewById(R.id.progress);
        epgDay = findViewById(R.id.epg_day);
        epgList = findViewById(R.id.epg_list);

        View epgMore = v.findViewById(R.id.epg_more);
        // With channel actions enabled, epg_more starts at 0.9 scale with the unfocused corner
        // radius, the same state the focus listener restores on focus loss. Otherwise it is
        // removed from the layout.
        if (AppPreferences.isShowChannelAction(epgMore.getContext())) {
            epgMore.setVisibility(VISIBLE);
            epgMore.setScaleY(0.9f);
            epgMore.setScaleX(0.9f);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CornerHelper.applyCornerRadius(epgMore, getResources().getInteger(R.integer.rounded_corner_unfocused));
            }
            epgMore.setBackground(ViewBuilders.ovalDrawableWithRadius(ContextCompat.getColor(getContext(), R.color.base_brand_secondary),
                    0));
        } else {
            epgMore.setVisibility(GONE);
        }
        ageLimitContainer = findViewById(R.id.epg_agelimit_container);

        channelNumberScroller = new FocusHighlighter(channelName);
        epgTitleScroller = new FocusHighlighter(epgTitle);

        /**
         * Channel logo part
         */
        channelLogo.setTag("unknown");
        // Uses the handler field, which is why the constructor assigns handler before calling
        // initView.
        logoLoader = new LogoRotator(getContext(), handler, channelLogo,
                LogoRenderer.LogoStyle.logo_icon,
                getContext().getResources().getDimensionPixelOffset(R.dimen.base_logo_width));

        /**
         * Program details
         */
        // cleanup empty epg
        epgContainer.setVisibility(VISIBLE);
        epgTimeContainer.setVisibility(VISIBLE);
        // The progress bar and remaining-time label stay hidden until updateChannel or showEpg
        // makes them visible.
        progressBar.setVisibility(GONE);
        epgLeft.setVisibility(GONE);
        FontHelper.applyDefaultFont(v);
        FontHelper.applyRegularCaps(channelName);
        FontHelper.applyRegularCaps(epgTitle);
        FontHelper.applyLightCaps(epgTimeContainer);

        // No item is bound yet, so showEpg only localizes this placeholder and leaves the labels
        // alone. showEpgProgress still fills the start, end and day labels and the bar for the
        // current time.
        long now = ApplicationBase.getCurrentTime();
        EpgProgram empty = EpgProgram.forTime(now);
        showEpg(empty);
        showEpgProgress(EpgProgram.forTime(now), now);
    }


    /**
     * Builds the bound channel's programs in the background and hands them to applyEpgList on the
     * UI thread.
     */
    class EpgLoadTask extends AsyncTask<Void, Void, ArrayList<EpgProgram>> {

        @Override
        protected ArrayList<EpgProgram> doInBackground(Void... params) {
            Channel2 channel = null;
            ChannelListLiveData2 data = ChannelListLiveData2.getInstance();
            ChannelBase channelBase = data.getCurrentChannel();
            if (channelHolder != null && channelHolder.channel != null && channelHolder.channel.channel != null) {
                channel = channelHolder.channel.channel;
            }
            Long time = null;
            // Only the channel that ChannelListLiveData2 reports as current uses its playback
            // time. Any other channel, or a null playback time, falls back to ApplicationBase's
            // current time.
            if (channelBase != null && channel != null && channel.getChannelId().equals(channelBase.getChannelId())){
                time = data.getPlaybackTime();
            }
            if (time == null) {
                time = ApplicationBase.getCurrentTime();
            }
            // Without a bound channel or an application context, an empty list is returned, and
            // applyEpgList ignores it.
            if (channel != null) {
                Context context = ApplicationBase.getAppContext();
                if (context != null) {
                    return EpgPrograms.buildPrograms(time, channel, AppPreferences.getLocalEpgLangResolved(context), 1);
                } else {
                    return new ArrayList<>();
                }
            } else {
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<EpgProgram> programs) {
            applyEpgList(programs);
        }

    }

    /**
     * Filling information from a epg program
     *
     * @param epgPrograms
     */
    private void applyEpgList(ArrayList<EpgProgram> epgPrograms) {
        // Only the first program is used. A null or empty list, a missing channel, or a program
        // without data leaves the card unchanged.
        if (channelHolder != null && channelHolder.channel != null && channelHolder.channel.channel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
            EpgProgram nextProgram = epgPrograms.get(0);
            // ensure program localization
            nextProgram.loadLocaleSettings(context);

            if (!nextProgram.hasNoData()) {
                // && binds tighter than ||, so the labels are redrawn when there is no real cached
                // program, or when both the time info and the summary differ. A change in only one
                // of them refreshes just the progress below.
                if (channelHolder.channel.program == null
                        || channelHolder.channel.program.hasNoData()
                        || !channelHolder.channel.program.getTimeInfo().equalsIgnoreCase(nextProgram.getTimeInfo())
                        && !channelHolder.channel.program.getSummary().equalsIgnoreCase(nextProgram.getSummary())) {
                    showEpg(nextProgram);
                }
                showEpgProgress(nextProgram, ApplicationBase.getCurrentTime());
                // Caching the program here lets the observer, bind and onAttachedToWindow reuse it
                // without a new load.
                channelHolder.channel.program = nextProgram;
            }
        }
    }


    /**
     * @param program to bind UI labels
     */
    private void showEpg(EpgProgram program) {
        program.loadLocaleSettings(epgContainer.getContext());
        // Until an item is bound, nothing changes apart from the localization above.
        if (channelHolder.channel != null && context != null) {
            epgContainer.setVisibility(VISIBLE);
            epgTimeContainer.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
            epgLeft.setVisibility(VISIBLE);
            // A real program whose summary already matches the title, ignoring case, is skipped so
            // the age-limit view is not rebuilt. Placeholders always rewrite the labels.
            if (!program.hasNoData() && epgTitle.getText().toString().equalsIgnoreCase(program.getSummary())) {
                // do nothing
            } else {
                epgTitle.setText(program.getSummary());
                // buildView returns the age-limit view or null. The container is cleared either
                // way and hidden when there is no view.
                View agelimitView = program.buildView(getContext(), ageLimitContainer, subtitleTextSize);
                ageLimitContainer.removeAllViews();
                if (agelimitView != null) {
                    ageLimitContainer.setVisibility(VISIBLE);
                    ageLimitContainer.addView(agelimitView);
                } else {
                    ageLimitContainer.setVisibility(GONE);
                }
                ageLimitContainer.requestLayout();
            }
        }
    }

    /**
     * Cancels this card's EPG task and removes its observer, so the observer added in showChannel
     * no longer holds on to the card. The logo animation and rotator that get stopped belong to
     * the card argument, and a null card skips only that part.
     */
    public void release(VirtualChannelCard card){
        UrlUtils.cancelTask(epgLoadTask);
        TimeOffsetData.getInstance().removeObserver(epgObserver);

        if (card != null) {
            card.channelLogo.clearAnimation();
            LogoRotator rotator = card.logoLoader;
            if (rotator != null)
                rotator.stop();
        }
    }

    /**
     * @param program updates progress from the device to the view
     * @param now updates progress from the device to the view
     */
    private void showEpgProgress(EpgProgram program, Long now) {
        epgStart.setText(TimeUtils.formatTime(program.getStartTime()));
        epgEnd.setText(TimeUtils.formatTime(program.getEndTime()));
        epgDay.setText(TimeUtils.formatWeekdayDate(program.getStartTime()) + " \u2022");
        // Example: start 1000, end 4000 and now 2500 give duration 3000 and left 1500, so the bar
        // is half full. minutes is (3000 - 1500) / 1000 = 1 after integer division. left is
        // elapsed time despite its name. ProgressBar clamps it, so a now before the start shows an
        // empty bar and one after the end a full bar.
        int duration = (int) (program.getEndTime() - program.getStartTime());
        int left = (int) (now - program.getStartTime());
        long minutes = (duration - left) / 1000;
        progressBar.setMax(duration);
        progressBar.setProgress(left);
        epgLeft.setText(TimeUtils.formatDuration(minutes));
    }
}

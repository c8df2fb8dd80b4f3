/*
 * Leanback card for one channel row, showing the logo, the name, feature icons and the current EPG
 * program with a progress bar. bindChannel fills the static parts, hands the logo to a LogoRotator
 * that works on the handler passed to the constructor, and registers epgObserver on
 * TimeOffsetData. Each emission from that source replaces the pending EpgLoadTask with a new one,
 * whose result passes through bindEpgList into bindProgram on the main thread. release has to be
 * called when the card is unbound, because the observer is registered forever and keeps starting
 * loads until it is removed.
 */
package team.anterra.player.cards;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v17.leanback.widget.BaseCardView;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.channels.model.ChannelBase;
import team.anterra.player.channels.model.Channel2;
import team.anterra.player.drawing.FocusHighlighter;
import team.anterra.player.drawing.LogoRenderer;
import team.anterra.player.drawing.LogoRotator;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.ntp.ArchivePrefs;
import team.anterra.player.store.TimeOffsetData;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.TimeUtils;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ChannelCard extends BaseCardView {

    /**
     * Handler supplied by the caller. Logo rotation and the deferred setChannel call are posted to
     * it.
     */
    Handler handler;
    /**
     * Kept across binds while the new channel comes from the same source, so logo rotation is not
     * restarted.
     */
    LogoRotator logoLoader;
    int backgroundColor;
    int selectedBackgroundColor;
    int titleTextSize;
    /**
     * Logo size in pixels. logoWidth is also passed to the logo renderer and the rotator, while
     * logoHeight is used only for the logo view's layout height.
     */
    int logoWidth;
    int logoHeight;

    private ImageView logoView;
    private ViewGroup detailContainer;

    private TextView channelName;
    private ProgressBar progressBar;
    private View epgTimeContainer;
    private TextView epgTime;
    private TextView epgLeft;
    private View epgProgramContainer;
    private FrameLayout ageLimitContainer;
    private TextView programName;
    private View catchupIcon;
    private View audioTrackIcon;
    private View parentControlIcon;
    private ImageView subtitleIcon, teletextIcon, actionIcon, adsIcon;

    /**
     * Highlights the channel and program text and swaps the detail-area color as focus enters or
     * leaves the card.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                titleMarquee.highlight();
                programMarquee.highlight();
                detailContainer.setBackgroundColor(selectedBackgroundColor);
            } else {
                titleMarquee.unhighlight();
                programMarquee.unhighlight();
                detailContainer.setBackgroundColor(backgroundColor);
            }
        }
    };



    /**
     * Colors, sizes and both FocusHighlighters are set up before initViews, because initViews
     * sizes the logo view from logoWidth and logoHeight and attaches the highlighters to the text
     * views.
     */
    public ChannelCard(Context context, Handler rotationHandler) {
        super(context);
        setFocusable(true);
        this.handler = rotationHandler;

        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedBackgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);
        ThemeHelper.resolveColor(context, R.attr.colorSplittedText, R.color.base_highlight);
        ThemeHelper.resolveColor(context, R.attr.colorNotSplittedText, R.color.white_soft);
        Resources resources=context.getResources();
        titleTextSize = resources.getDimensionPixelOffset(R.dimen.card_base_subtitle);
        logoWidth = resources.getDimensionPixelOffset(R.dimen.base_logo_width);
        logoHeight = (int) (logoWidth / 1.7391304f);

        titleMarquee = new FocusHighlighter();
        programMarquee = new FocusHighlighter();

        initViews();
    }

    /**
     * Hides the progress bar together with the time and program rows; used when there is no EPG to
     * show.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        epgTimeContainer.setVisibility(View.GONE);
        epgProgramContainer.setVisibility(View.GONE);
    }

    public void initViews() {
        setCardType(CARD_TYPE_MAIN_ONLY);

        LayoutInflater.from(getContext()).inflate(R.layout.card_virtual_channel_short, this);

        setOnFocusChangeListener(focusListener);


        logoView = findViewById(R.id.logo);
        logoView.setLayoutParams(new LinearLayout.LayoutParams(logoWidth + logoHeight, logoHeight));

        detailContainer = findViewById(R.id.detail_container);

        progressBar = findViewById(R.id.progress);
        channelName = findViewById(R.id.channel_name);
        epgTimeContainer = findViewById(R.id.epg_time_container);
        epgTime = findViewById(R.id.epg_time);
        epgLeft = findViewById(R.id.epg_left);

        epgProgramContainer = findViewById(R.id.epg_program_container);
        ageLimitContainer = findViewById(R.id.epg_agelimit_container);
        programName = findViewById(R.id.channel_program);

        catchupIcon = findViewById(R.id.has_catchup);
        audioTrackIcon = findViewById(R.id.has_audiotrack);
        parentControlIcon = findViewById(R.id.has_parentcontrol);
        subtitleIcon = findViewById(R.id.has_subtitle);
        teletextIcon = findViewById(R.id.has_teletext);
        actionIcon = findViewById(R.id.has_action);
        adsIcon = findViewById(R.id.has_ads);

        titleMarquee.attach(channelName);
        programMarquee.attach(programName);

        logoView.setTag(LOGO_TAG_UNKNOWN);

        FontHelper.applyDefaultFont(this);
        FontHelper.applyRegularCaps(channelName);
        FontHelper.applyRegularCaps(programName);
        FontHelper.applyLightCaps(epgTimeContainer);

        // Binds a program built for the archive-adjusted current time, so the time, progress and
        // program rows already hold values before any EPG load finishes.
        long time = new ArchivePrefs(ApplicationBase.getCurrentTime()).getTime();
        EpgProgram emptyProgram = EpgProgram.forTime(time);
        bindProgram(emptyProgram, time);

    }

    /**
     * With a channel, this renders a text logo at once, starts or keeps a rotator, sets the name
     * and icons and registers for EPG updates. With no channel but a message, it shows the message
     * with a generic live icon at reduced alpha and hides the icons and EPG rows. With neither,
     * only channelItem and the logo tag change.
     */
    public void bindChannel(final ChannelAction channelItem) {
        Context context = getContext();
        this.channelItem = channelItem;

        logoView.setTag(LOGO_TAG_UNKNOWN);

        final Channel2 channel = channelItem.getChannel();

        if (channel != null) {

            // The rendered title logo is shown right away so a recycled card does not keep the
            // previous channel's logo while the rotator starts.
            Bitmap bitmap = LogoRenderer.captureViewBitmap(LogoRenderer.inflateLogo(
                    getContext(),
                    LogoRenderer.LogoStyle.logo_complex_icon_channel,
                    logoWidth,
                    null,
                    channelItem.channel.getTitle(),
                    channelItem.channel.getSingleExtra(),
                    ThemeHelper.resolveColor(logoView.getContext(), R.attr.colorNotSplittedText, R.color.white_soft)));
            logoView.setImageBitmap(bitmap);
            logoView.setAlpha(1f);
            logoView.setTag(LOGO_TAG_UNKNOWN);

            final Channel2 ch = channelItem.channel;

            // Example: rebinding to a channel for which isSameSource is true keeps the running
            // rotator, and any other channel stops the old rotator before a new one replaces it.
            if (logoLoader == null || !logoLoader.getChannel().isSameSource(ch)) {
                if (logoLoader != null) {
                    logoLoader.stop();
                }
                logoLoader = new LogoRotator(
                        context,
                        handler,
                        logoView,
                        LogoRenderer.LogoStyle.logo_complex_icon_channel,
                        logoWidth);
                // setChannel is posted rather than called directly, so it runs on the handler's
                // thread after the rotator is assigned and after any work already queued there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        logoLoader.setChannel(ch);
                    }
                });
            }

            channelName.setText(ch.getName());

            catchupIcon.setVisibility(AppPreferences.showCatchupIconFor(context, ch) ? View.VISIBLE : View.GONE);
            audioTrackIcon.setVisibility(AppPreferences.showAudioTrackIconFor(context, ch) ? View.VISIBLE : View.GONE);
            parentControlIcon.setVisibility(AppPreferences.showParentControlIconFor(context, ch) ? View.VISIBLE : View.GONE);
            subtitleIcon.setVisibility(AppPreferences.showSubtitleIconFor(context, ch) ? View.VISIBLE : View.GONE);
            teletextIcon.setVisibility(AppPreferences.showTeletextIconFor(context, ch) ? View.VISIBLE : View.GONE);
            actionIcon.setVisibility(AppPreferences.showActionIconFor(context, ch) ? View.VISIBLE : View.GONE);
            adsIcon.setVisibility(AppPreferences.showAdsIconFor(context, ch) ? View.VISIBLE : View.GONE);

            // If TimeOffsetData already holds a value, LiveData delivers it on registration, which
            // starts an EPG load immediately. release removes this same observer.
            TimeOffsetData.getInstance().observeForever(epgObserver);

        } else if (!TextUtils.isEmpty(channelItem.getMessage())) {
            channelName.setText(channelItem.getMessage());
            logoView.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_epg_live));
            logoView.setAlpha(0.7f);

            catchupIcon.setVisibility(View.GONE);
            audioTrackIcon.setVisibility(View.GONE);
            parentControlIcon.setVisibility(View.GONE);
            subtitleIcon.setVisibility(View.GONE);
            teletextIcon.setVisibility(View.GONE);
            actionIcon.setVisibility(View.GONE);
            adsIcon.setVisibility(View.GONE);

            hideProgress();
        }
    }

    /**
     * Obtain EPG asynchronously
     */
    EpgLoadTask loadTask = null;
    /**
     * Each time-offset emission passes the old loadTask to UrlUtils.cancelTask and starts a new
     * EpgLoadTask on the shared thread pool. Any exception is printed and that emission is
     * skipped.
     */
    Observer<Long> epgObserver = (Long value) -> {
        try {
            UrlUtils.cancelTask(loadTask);
            loadTask = new EpgLoadTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Binds the first program of a load result. A null or empty list leaves the rows as they are.
     * A null first entry triggers an on-demand request through EpgPrograms unless the item reports
     * its EPG as done, and that callback binds the first returned program at the time it reports.
     */
    private void bindEpgList(ArrayList<EpgProgram> programs) {

        if (channelItem == null) {
            return;
        }
        if (channelItem.channel != null && programs != null && !programs.isEmpty()) {
            EpgProgram currentEpg = programs.get(0);
            if (currentEpg != null) {
                currentEpg.loadLocaleSettings(getContext());
                bindProgram(currentEpg, ApplicationBase.getCurrentTime());
            } else {
                if (!channelItem.isEpgDone()) {
                    EpgPrograms.requestCurrentPrograms(channelItem.channel,  (time, list) -> {
                        bindProgram(list.get(0), time);
                    });
                }
            }
        }

        if (channelItem.isEpgDone()) { // when new EPG expected do not hide progress and leave it for next epg event to populate it again
            hideProgress();
        }
    }

    /**
     * Fills the time, progress and program rows from one program. Example: start 1000, end 4600
     * and currentTime 1900 give max 3600 and progress 900, a quarter-filled bar. A currentTime
     * before the start gives a negative progress, which ProgressBar clamps to empty.
     */
    private void bindProgram(EpgProgram currentEpg, Long currentTime) {
        currentEpg.loadLocaleSettings(epgTimeContainer.getContext());

        int duration = (int) (currentEpg.getEndTime() - currentEpg.getStartTime());
        int progress = (int) (currentTime - currentEpg.getStartTime());
        progressBar.setMax(duration);
        progressBar.setProgress(progress);
        epgTimeContainer.setVisibility(View.VISIBLE);
        epgTime.setText(TimeUtils.formatWeekdayDate(currentEpg.getStartTime()));
        epgLeft.setText(TimeUtils.formatTimeRange(currentEpg.getStartTime(), currentEpg.getEndTime()));
        progressBar.setVisibility(View.VISIBLE);

        epgProgramContainer.setVisibility(View.VISIBLE);
        // The text is replaced only when the summary differs ignoring case, so rebinding the same
        // program does not set the text again.
        if (!programName.getText().toString().equalsIgnoreCase(currentEpg.getSummary())) {
            programName.setText(currentEpg.getSummary());
        }

        // The returned view, if any, becomes the container's only child, and a null result hides
        // the container.
        View catView = currentEpg.buildView(getContext(), ageLimitContainer, titleTextSize);
        ageLimitContainer.removeAllViews();

        if (catView != null) {
            ageLimitContainer.setVisibility(View.VISIBLE);
            ageLimitContainer.addView(catView);
        } else {
            ageLimitContainer.setVisibility(View.GONE);
        }

        ageLimitContainer.requestLayout();
    }

    /**
     * Runs on the thread pool executor. As an inner class it reads the card's channelItem in
     * doInBackground and hands its result to bindEpgList on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    class EpgLoadTask extends AsyncTask<Void, Void, ArrayList<EpgProgram>> {
        @Override
        protected ArrayList<EpgProgram> doInBackground(Void... params) {
            ChannelListLiveData2 channelListData = ChannelListLiveData2.getInstance();
            ChannelBase activeChannel = channelListData.getCurrentChannel();
            Channel2 card = channelItem != null ? channelItem.channel : null;
            Long currentTimestamp;
            // Example: when this card's channel id equals the playing channel's id, the player's
            // playback time is used, so the card shows the program at the playback position.
            // Otherwise, or when that time is null, the current time is used.
            if ((card != null) && (activeChannel != null) && (card.getChannelId().equals(activeChannel.getChannelId()))) {
                currentTimestamp = channelListData .getPlaybackTime();
            } else currentTimestamp = null;
            if (currentTimestamp == null) currentTimestamp = ApplicationBase.getCurrentTime();
            // A card without a channel, or a missing app context, yields an empty list, which
            // bindEpgList skips except for its done check.
            if (card == null || ApplicationBase.getAppContext() == null) {
                return new ArrayList<>();
            }
            return EpgPrograms.buildPrograms(currentTimestamp, card,
                    AppPreferences.getLocalEpgLangResolved(ApplicationBase.getAppContext()),
                    1);
        }

        @Override
        protected void onPostExecute(ArrayList<EpgProgram> epgList) {
            bindEpgList(epgList);
        }
    }

    /**
     * Unregisters this card's observer and stops the rotator of the given card, which may be a
     * different instance from this one. It should be called when the card leaves the list so that
     * no further loads start.
     */
    public void release(final ChannelCard recycledCard) {
        TimeOffsetData.getInstance().removeObserver(epgObserver);
        if (recycledCard != null && recycledCard.logoLoader != null) {
            recycledCard.logoLoader.stop();
        }
    }

    private final static String LOGO_TAG_UNKNOWN = "unknown";
    /**
     * Item from the last bind. It stays null until the first bindChannel, which makes bindEpgList
     * return early.
     */
    ChannelAction channelItem = null;
    FocusHighlighter titleMarquee;
    FocusHighlighter programMarquee;
}

package team.anterra.player.leanback;

import android.content.Context;
import android.os.Handler;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

import team.anterra.player.cards.*;
import team.anterra.player.cards.settings.ActionListenerHost;
import team.anterra.player.cards.settings.MarqueeSettingPresenter;
import team.anterra.player.cards.settings.SettingPresenter;

/**
 * Picks the card presenter for each item of a row by the item's class: each item model of cards/
 * gets its card view (a banner its UniverseCard, a label its LabelCard, a channel its
 * VirtualChannelCard...); a class with no card of its own is shown as a plain titled card. A
 * long click on any card goes to the row action listener, with the card's item. The presenter's
 * Handler runs the cards' deferred work (logo rotation); clear() drops what is pending when the
 * cards are rebuilt or the screen goes.
 */
public class CardPresenter extends PresenterSelector {
    /**
     * Set by the screens from ActivityMain.isActivated() / isPlayerVisible().
     */
    public boolean activated;
    /**
     * True when the cards are shown over the player.
     */
    public boolean playerMode;

    final Context context;
    final ActionListenerHost.RowActionListener listener;
    final Handler rotationHandler = new Handler();
    private final LinkedHashMap<Class<?>, Presenter> presenters = new LinkedHashMap<>();
    private final Presenter defaultPresenter = new TitleCardPresenter();
    private Presenter extendedSettingPresenter;

    public CardPresenter(Context context) {
        this(context, null);
    }

    public CardPresenter(Context context, ActionListenerHost.RowActionListener listener) {
        this.context = context;
        this.listener = listener;
        extendedSettingPresenter = new SettingPresenter(context);
        addCard(Banner.class, UniverseCard::new, UniverseCard::bindItem, UniverseCard::clearImage);
        addCard(LabelItem.class, LabelCard::new, LabelCard::bindItem, null);
        addPresenter(ActionItem2.class, new MarqueeSettingPresenter(context));
        addCard(ChannelItem.class, c -> new VirtualChannelCard(c, rotationHandler), VirtualChannelCard::bind, card -> card.release(card));
        addCard(ChannelAction.class, c -> new ChannelCard(c, rotationHandler), ChannelCard::bindChannel, card -> card.release(card));
        addCard(ChannelCardItem.class, ChannelCategoryCardView::new, ChannelCategoryCardView::bind, null);
        addCard(ChannelCardItem2.class, ChannelShortCard::new, ChannelShortCard::bindItem, null);
        addCard(CategoryCardModel.class, CategoryCardView::new, CategoryCardView::bind, null);
        addCard(FlaggedItem.class, MovieCard2::new, MovieCard2::bindItem, null);
        addCard(ShowItem.class, MovieCard::new, MovieCard::bind, null);
        addCard(CardItem.class, SeriesCardView::new, SeriesCardView::bind, null);
        addCard(SeasonItem.class, SeasonCardView::new, SeasonCardView::bind, null);
        addCard(EpisodeItem.class, EpisodeCardView::new, EpisodeCardView::bind, null);
        addCard(ScreenshotItem.class, EpisodeCard::new, EpisodeCard::bindEpisode, null);
        addCard(TrailerItem.class, TrailerCardView::new, TrailerCardView::bind, null);
        addCard(CollectionItem.class, DossierCardView::new, DossierCardView::bind, null);
        addCard(ChannelCardModel.class, TeamCardView::new, TeamCardView::bind, null);
        addCard(TagItem.class, TagCardView::new, TagCardView::bind, null);
        addCard(EventItem.class, PersonCard::new, PersonCard::bindPerson, null);
        addCard(ReviewItem.class, ReviewCard::new, ReviewCard::bindReview, null);
        addCard(UrlItem.class, ThumbnailCard::new, ThumbnailCard::bind, null);
        addCard(AppInfo.class, AppCard::new, AppCard::bindApp, null);
        addCard(ActionItem.class, RecommendedAppCard::new, RecommendedAppCard::bindApp, null);
        addCard(DealItem.class, DealCard::new, DealCard::bind, null);
    }

    void addPresenter(Class<?> itemClass, Presenter presenter) {
        presenters.put(itemClass, presenter);
    }

    <V extends View, T> void addCard(Class<T> itemClass, CardFactory<V> factory, CardBinder<V, T> binder, CardRelease<V> release) {
        addPresenter(itemClass, new CardViewPresenter<>(factory, binder, release));
    }

    /**
     * The card of the item's class, else of its nearest superclass that has one; a setting with
     * two-line titles (SETTING_EXTENDED) gets the plain setting card.
     */
    @Override
    public Presenter getPresenter(Object item) {
        if (item instanceof MediaItem && ((MediaItem) item).getType() == MediaItem.ItemType.SETTING_EXTENDED)
            return extendedSettingPresenter;
        for (Class<?> type = item == null ? null : item.getClass(); type != null; type = type.getSuperclass()) {
            Presenter presenter = presenters.get(type);
            if (presenter != null) return presenter;
        }
        return defaultPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        Presenter[] all = presenters.values().toArray(new Presenter[presenters.size() + 2]);
        all[presenters.size()] = extendedSettingPresenter;
        all[presenters.size() + 1] = defaultPresenter;
        return all;
    }

    public void clear() {
        rotationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds the long click of a card to the row action listener.
     */
    void bindLongClick(Presenter.ViewHolder viewHolder, final Object item) {
        if (listener != null) {
            viewHolder.view.setOnLongClickListener(view -> {
                listener.onRowAction(view, item);
                return true;
            });
        } else {
            viewHolder.view.setOnLongClickListener(null);
        }
    }

    interface CardFactory<V extends View> {
        V create(Context context);
    }

    interface CardBinder<V extends View, T> {
        void bind(V card, T item);
    }

    interface CardRelease<V extends View> {
        void release(V card);
    }

    /**
     * Builds one card view class of cards/ and binds its item to it.
     */
    private class CardViewPresenter<V extends View, T> extends Presenter {
        private final CardFactory<V> factory;
        private final CardBinder<V, T> binder;
        private final CardRelease<V> release;

        CardViewPresenter(CardFactory<V> factory, CardBinder<V, T> binder, CardRelease<V> release) {
            this.factory = factory;
            this.binder = binder;
            this.release = release;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new ViewHolder(factory.create(parent.getContext()));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            binder.bind((V) viewHolder.view, (T) item);
            bindLongClick(viewHolder, item);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            if (release != null) release.release((V) viewHolder.view);
            viewHolder.view.setOnLongClickListener(null);
        }
    }

    private class TitleCardPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            ImageCardView card = new ImageCardView(parent.getContext());
            card.setFocusable(true);
            card.setFocusableInTouchMode(true);
            return new ViewHolder(card);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ((ImageCardView) viewHolder.view).setTitleText(String.valueOf(item));
            bindLongClick(viewHolder, item);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            viewHolder.view.setOnLongClickListener(null);
        }
    }
}

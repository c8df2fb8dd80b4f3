package team.anterra.player.leanback;

import android.content.Context;
import android.os.Handler;
import android.support.v17.leanback.widget.ImageCardView;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.view.ViewGroup;

import java.util.LinkedHashMap;

import team.anterra.player.cards.settings.ActionListenerHost;

/**
 * Picks the card presenter for each item of a row by the item's class; a class with no card of
 * its own is shown as a plain titled card. A long click on any card goes to the row action
 * listener, with the card's item. The presenter's Handler runs the cards' deferred work (logo
 * rotation); clear() drops what is pending when the cards are rebuilt or the screen goes.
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

    public CardPresenter(Context context) {
        this(context, null);
    }

    public CardPresenter(Context context, ActionListenerHost.RowActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    void addPresenter(Class<?> itemClass, Presenter presenter) {
        presenters.put(itemClass, presenter);
    }

    @Override
    public Presenter getPresenter(Object item) {
        Presenter presenter = item == null ? null : presenters.get(item.getClass());
        return presenter != null ? presenter : defaultPresenter;
    }

    @Override
    public Presenter[] getPresenters() {
        Presenter[] all = presenters.values().toArray(new Presenter[presenters.size() + 1]);
        all[presenters.size()] = defaultPresenter;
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

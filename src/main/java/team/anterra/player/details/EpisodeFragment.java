/*
 * Builds a guided step for one card passed in the fragment's arguments. The guidance side shows
 * the card's title, description and header text, and each action stands for one of its links. The
 * urls list is filled as the actions are created, and each action's id is set to its link's index
 * in that list, so a click maps straight back to the link it stands for.
 */
package team.anterra.player.details;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ThemeHelper;
import team.anterra.player.cards.CardItem;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.movie.card.MovieCard;
import team.anterra.player.ui.activities.ActivityPoster;
import team.anterra.player.util.PackageUtils;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * The episode screen of a card: its title and description, and one action per link it holds. A
 * movie's links play in the player, a programme's links open as web pages.
 */
public class EpisodeFragment extends GuidedStepSupportFragment {
    private CardItem card;
    private final ArrayList<String> urls = new ArrayList<>();

    /**
     * The card is stored in the arguments as a Serializable, so it comes back when the fragment is
     * recreated.
     */
    public static EpisodeFragment newInstance(Activity activity, CardItem card, boolean playerActive) {
        EpisodeFragment fragment = new EpisodeFragment();
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The card is read before super.onCreate, because the guided step builds its actions from
        // there and onCreateActions needs the card.
        card = (CardItem) getArguments().getSerializable("card");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int onProvideTheme() {
        return ThemeHelper.resolveResourceId(getActivity(), R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // A card whose item is neither a movie nor a programme, or no card at all, gets empty
        // texts.
        Object item = card != null ? card.getItem() : null;
        if (item instanceof MovieCard) {
            MovieCard movie = (MovieCard) item;
            return new GuidanceStylist.Guidance(movie.getTitle(), movie.getDescription(), movie.getHeaderText(), null);
        }
        if (item instanceof EpgProgram) {
            EpgProgram program = (EpgProgram) item;
            // The programme's locale settings are loaded before its title and season/episode texts
            // are read.
            program.loadLocaleSettings(getActivity());
            return new GuidanceStylist.Guidance(program.getTitleText(), program.getDescription(),
                    program.getSeasonEpisodeText(getActivity()), null);
        }
        return new GuidanceStylist.Guidance("", "", "", null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Object item = card != null ? card.getItem() : null;
        if (item instanceof MovieCard && ((MovieCard) item).items != null) {
            for (team.anterra.player.movie.card.CardItem link : ((MovieCard) item).items) {
                if (!TextUtils.isEmpty(link.url)) {
                    // The id is the size of urls before the add, so it equals the index this
                    // link's url is about to get. Links with an empty url are skipped, so for
                    // links A, (empty), C the ids are 0 and 1 and urls holds A then C.
                    actions.add(new GuidedAction.Builder(getActivity()).id(urls.size())
                            .title(link.title).description(link.subtitle).build());
                    urls.add(link.url);
                }
            }
        } else if (item instanceof EpgProgram) {
            // Every programme link becomes an action titled with the link itself.
            for (String link : ((EpgProgram) item).getLinks()) {
                actions.add(new GuidedAction.Builder(getActivity()).id(urls.size()).title(link).build());
                urls.add(link);
            }
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        int index = (int) action.getId();
        // Ids that fall outside urls are ignored.
        if (index < 0 || index >= urls.size()) return;
        String url = urls.get(index);
        // Movie links play in the host player only when the activity is an ActivityPoster. Any
        // other case opens the link as a web page, titled with the action's title.
        if (card.getItem() instanceof MovieCard && getActivity() instanceof ActivityPoster) {
            ((ActivityPoster) getActivity()).openPlayer(url);
        } else {
            PackageUtils.openWebPage(getActivity(), url, action.getTitle().toString(), ApplicationBase.getAppName());
        }
    }

    /**
     * Keys go to the default handling of the guided step.
     */
    public boolean handleKey(KeyEvent event) {
        return false;
    }
}

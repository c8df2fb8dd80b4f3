package team.anterra.player.details;

import android.os.Handler;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import team.anterra.player.epg.EpgPrograms;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.AppPreferences;
import team.anterra.player.drawing.SeriesRow;
import team.anterra.player.cards.CardItem;
import team.anterra.player.cards.MediaItem;
import team.anterra.player.leanback.CardPresenter;
import team.halva.android.stb.tvplayerplus.release.R;

public class CollectionBrowseFragment extends BaseDetailsFragment {
    private int currentPage = 1;
    CardItem card;

    private Handler handler;
    private String selectedCategory;
    int categoriesRowIndex = 0;


    private TextView titleView;


    // Builds the series row from EPG programs whose genres or producers match the selected category.
    Runnable loadSeriesTask = new Runnable() {
        @Override
        public void run() {
            // Formatting today's date and parsing it back without a time gives midnight at the
            // start of today in the default time zone. Programs for the "for today" category are
            // queried from that moment.
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = format.format(new Date());
            Date date1 = null;
            try {
                date1 = s.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ArrayList<EpgProgram> programs = null;

            if(selectedCategory.equalsIgnoreCase(getString(R.string.for_today))) {
                programs = EpgPrograms.queryPrograms(
                        channelInfo.getEpgId(),
                        AppPreferences.getLocalEpgLangResolved(getContext()),
                        date1.getTime());
            } else {
                programs = EpgPrograms.queryProgramsAt(
                        channelInfo.getEpgId(),
                        AppPreferences.getLocalEpgLangResolved(getContext()));
            }

            if (!programs.isEmpty()) {

                ArrayObjectAdapter rowAdapter2 = new ArrayObjectAdapter(new CardPresenter(getActivity()));
                List<MediaItem> list = new ArrayList<>();
                List<String> titles = new ArrayList<>();
                for (EpgProgram i : programs) {
                    boolean yep = false;
                    i.loadLocaleSettings(getContext());

                    if(i.getGenres() != null) {
                        for(String q: i.getGenres()) {
                            if(q.equalsIgnoreCase(selectedCategory)) {
                                yep = true;
                                break;
                            }
                        }
                    }

                    // Producers are checked only when no genre matched.
                    if(!yep && i.getProducers() != null) {
                        for(String q: i.getProducers()) {
                            if(q.equalsIgnoreCase(selectedCategory)) {
                                yep = true;
                                break;
                            }
                        }
                    }

                    // The "for today" category keeps every program without checking genres or
                    // producers. Any other category keeps a program only when a genre or producer
                    // equals it, ignoring case.
                    if(!yep && !selectedCategory.equalsIgnoreCase(getString(R.string.for_today)))
                        continue;

                    // Programs are de-duplicated by title text, and the first program with a given
                    // title wins.
                    if(titles.contains(i.getTitleText()))
                        continue;

                    titles.add(i.getTitleText());
                    list.add(new CardItem(i));

                }

                for (MediaItem card : list) {
                    rowAdapter2.add(card);
                }
                // The series row is added only when at least one card survived filtering.
                if(rowAdapter2.size() > 0)
                    rowsAdapter.add(new SeriesRow(new HeaderItem(getString(R.string.series)), rowAdapter2));
            }
            // Rows are set up even when no programs were found.
            setupRows();
        }
    };





    int keepRowCount = 0;




}

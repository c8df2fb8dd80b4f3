package team.anterra.player.cards;

import android.app.Activity;

import team.anterra.player.applications.recommended.RecommendedApp;
import team.anterra.player.ui.activities.ActivityOptions;

/**
 * A recommended app as a card in an app source row; a click opens its options screen.
 */
public class ActionItem {
    public final RecommendedApp app;

    public ActionItem(RecommendedApp app) {
        this.app = app;
    }

    public boolean isValid() {
        return app != null && app.isValid();
    }

    public void perform(Activity activity) {
        ActivityOptions.startRecommendedOptions(activity, app);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActionItem && app.equals(((ActionItem) o).app);
    }
}

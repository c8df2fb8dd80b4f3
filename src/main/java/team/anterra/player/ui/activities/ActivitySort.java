/*
 * Shows a leanback guided step that offers three sorting choices and closes as soon as any one is
 * picked. The activity themes itself from the styleSort attribute before its super onCreate, then
 * installs SortStep as the root fragment in the content container, and the step resolves the same
 * theme for itself. Because the root step has no back-stack entry, the activity turns D-pad left
 * into Back so that left also leaves the screen.
 */
package team.anterra.player.ui.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.content.res.AppCompatResources;
import android.view.KeyEvent;

import java.util.List;

import team.anterra.player.ThemeHelper;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivitySort extends PosterActivity {
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back-stack count is 0 only while the root SortStep is on screen; on any deeper step
        // left keeps its normal focus movement.
        FragmentManager fm = getSupportFragmentManager();

        // влево на корневом шаге работает как "назад"
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && fm != null && fm.getBackStackEntryCount() == 0) {
            // Reusing the original action turns the down and up events of left into the down and
            // up of Back, so each left press yields a full Back pair.
            event = new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK);
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public static class SortStep extends GuidedStepSupportFragment {
        public static SortStep newInstance() {
            return new SortStep();
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            // Ids 1 to 3 stand for the name, number and used orderings; the actions are not
            // editable, so a click goes straight to onGuidedActionClicked.
            actions.add(new GuidedAction.Builder(activity).id(1).title(getResources().getString(R.string.sorting_name)).editable(false).build());
            actions.add(new GuidedAction.Builder(activity).id(2).title(getResources().getString(R.string.sorting_number)).editable(false).build());
            actions.add(new GuidedAction.Builder(activity).id(3).title(getResources().getString(R.string.sorting_used)).editable(false).build());
        }

        @Override
        public int onProvideTheme() {
            // Falls back to the transparent settings theme when the current theme sets no
            // styleSort; onCreate resolves the same pair, so the activity and the fragment share
            // one style.
            return ThemeHelper.resolveResourceId(getActivity(), R.attr.styleSort, R.style.Theme_Base_Settings_Transparent);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Styling is applied in onStart, after super has built the fragment views, so the
            // guidance stylist's views exist when it runs.
            UrlUtils.applyGuidanceStyle(getActivity(), getGuidanceStylist());
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            String title = getResources().getString(R.string.sorting);
            // The empty breadcrumb and description leave only the title and the logo in the
            // guidance panel.
            String breadcrumb = "";
            String description = "";
            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_badge_logo_square);
            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Every option, whatever its id, only finishes the host activity; the clicked action
            // is not read here.
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int sortStyle = ThemeHelper.resolveResourceId(this, R.attr.styleSort, R.style.Theme_Base_Settings_Transparent);
        // setTheme has to come before super.onCreate so the theme is in effect when the window and
        // the fragment views are inflated.
        setTheme(sortStyle);
        super.onCreate(savedInstanceState);
        // addAsRoot adds the step without a back-stack entry, which is why a count of zero in
        // dispatchKeyEvent means the root step.
        GuidedStepSupportFragment.addAsRoot(this,
            SortStep.newInstance(), R.id.content);
    }
}

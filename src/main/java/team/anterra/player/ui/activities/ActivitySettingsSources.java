/*
 * Opens a sources settings screen whose root guided step is chosen by the int extra "mode",
 * optionally seeded with a "uri" extra. Both start methods launch under request code 102 with a
 * scene-transition animation, print launch failures and add a fade before API 21. On a DPAD_LEFT
 * key-down, the six source edit screens are checked first; otherwise an empty back stack closes
 * every step with result 1001. Any exception during this check is logged, and the event still goes
 * to super.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import team.anterra.player.ThemeHelper;
import team.anterra.player.settings2.ArchiveSourcesFragment;
import team.anterra.player.settings2.EpgSourcesFragment;
import team.anterra.player.settings2.MovieSourcesFragment;
import team.anterra.player.settings2.SourcesAppsFragment;
import team.anterra.player.settings2.SourcesPagesFragment;
import team.anterra.player.settings2.SourcesSettingsFragment;
import team.anterra.player.settings2.SourcesSettingsFragment2;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivitySettingsSources extends PosterActivity {

    GuidedStepSupportFragment sourcesFragment;

    public static void start(Activity activity, int mode) {
        Intent intent = new Intent(activity, ActivitySettingsSources.class);
        intent.putExtra("mode", mode);

        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity);
        Bundle options = optionsCompat.toBundle();
        try {
            activity.startActivityForResult(intent, 102, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same launch as start plus a "uri" extra; in mode 100 that extra makes onCreate build the
     * playlist editor from the given address.
     */
    public static void startWithUri(Activity activity, int mode, String uri) {
        Intent intent = new Intent(activity, ActivitySettingsSources.class);
        intent.putExtra("mode", mode);
        intent.putExtra("uri", uri);

        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity);
        Bundle options = optionsCompat.toBundle();
        try {

            activity.startActivityForResult(intent, 102, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any exception thrown while inspecting fragments is logged below, and the event then goes
        // to super as if unhandled.
        try {


            FragmentManager fm = getSupportFragmentManager();

            if (fm != null && event.getAction() == KeyEvent.ACTION_DOWN) {

                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Leave the key to an edit screen whose buttons have focus
                        GuidedStepSupportFragment fragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fm);
                        // Each branch casts to one edit screen type and reads its public focus
                        // flag; the archive screen's flag is named buttonsFocused, the others
                        // buttonFocused.
                        if (fragment != null) {
                            if (fragment instanceof SourcesSettingsFragment2.PlaylistEditFragment && ((SourcesSettingsFragment2.PlaylistEditFragment) fragment).buttonFocused) {
                                // Returning false here skips both the close logic and
                                // super.dispatchKeyEvent, so this LEFT press stops in this method.
                                return false;
                            } else if (fragment instanceof EpgSourcesFragment.SourceEditFragment && ((EpgSourcesFragment.SourceEditFragment) fragment).buttonFocused) {

                                return false;
                            } else if (fragment instanceof ArchiveSourcesFragment.ArchiveSourceFragment && ((ArchiveSourcesFragment.ArchiveSourceFragment) fragment).buttonsFocused) {
                                return false;
                            } else if (fragment instanceof SourcesAppsFragment.SourceEditFragment && ((SourcesAppsFragment.SourceEditFragment) fragment).buttonFocused) {

                                return false;
                            } else if (fragment instanceof SourcesPagesFragment.SourceEditFragment && ((SourcesPagesFragment.SourceEditFragment) fragment).buttonFocused) {
                                return false;
                            } else if (fragment instanceof MovieSourcesFragment.SourceEditFragment && ((MovieSourcesFragment.SourceEditFragment) fragment).buttonFocused) {
                                return false;
                            }
                        }
                        // Reached when no edit screen with focused buttons is current; at the root
                        // the whole flow closes, deeper steps fall through to super.
                        if (fm.getBackStackEntryCount() == 0) {
                            setResult(1001);
                            sourcesFragment.finishGuidedStepSupportFragments();
                            return true;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            UrlUtils.logError("ActivitySettingsSources", e);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveResourceId(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0 and opens the main sources list.
        if (getIntent().getIntExtra("mode", 0) == 0)
            sourcesFragment = SourcesSettingsFragment.newInstance();
        else if (getIntent().getIntExtra("mode", 0) == 100){

            // This branch runs only when mode 100 was found in the extras, so getExtras() is
            // non-null here. The "uri" key picks the URL-seeded editor over an empty one.
            if (getIntent().getExtras().containsKey("uri"))
                sourcesFragment = SourcesSettingsFragment2.PlaylistEditFragment.newInstanceWithUrl(0, "", getIntent().getStringExtra("uri"), null);
            else
                sourcesFragment = SourcesSettingsFragment2.PlaylistEditFragment.newInstance(0, "", null);

        } else if (getIntent().getIntExtra("mode", 0) == 200)
            sourcesFragment = EpgSourcesFragment.SourceEditFragment.newInstance(0, "", "", null, R.drawable.ic_guideaction_source_epg_manual);
        else if (getIntent().getIntExtra("mode", 0) == 300)
            sourcesFragment = new ArchiveSourcesFragment();

        // The fragment becomes the root step in R.id.content; dispatchKeyEvent later calls
        // finishGuidedStepSupportFragments on it.
        GuidedStepSupportFragment.addAsRoot(this, sourcesFragment, R.id.content);
    }
}

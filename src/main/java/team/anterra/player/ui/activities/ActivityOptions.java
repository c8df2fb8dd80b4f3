/*
 * Opens a guided-step options screen for an installed package, a recommended app or a deal, chosen
 * by the type extra that its three start methods set. Each start method puts its item in the
 * intent and starts this screen for a result with request code 0. onCreate copies that item into
 * the chosen fragment's arguments and adds the fragment as the root step. If the main activity is
 * current, its overlay fragment is removed, and D-pad left at the root ends the steps with result
 * 1001 when nothing else handled it.
 */
package team.anterra.player.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import team.anterra.player.ActivityMain;
import team.anterra.player.ThemeHelper;
import team.anterra.player.applications.recommended.RecommendedApp;
import team.anterra.player.cards.AppInfo;
import team.anterra.player.details.PackageInfoFragment;
import team.anterra.player.details.RecommendedAppFragment;
import team.anterra.player.details.PagesFragment;
import team.anterra.player.pages.parser.DealOffer;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivityOptions extends PosterActivity {
    /**
     * Chosen in onCreate; stays null for an unknown type, and then no step is added.
     */
    GuidedStepSupportFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveResourceId(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poster);

        context = this;
        handler = new Handler();

        // A single Bundle serves whichever case runs, under the key that fragment reads.
        Bundle arguments = new Bundle();
        int type = getIntent().getIntExtra("type", 0);

        switch (type) {
            case 1:

                fragment = new PackageInfoFragment();

                arguments.putString("packagename", getIntent().getStringExtra("packagename"));

                fragment.setArguments(arguments);

                break;

            case 2:

                fragment = new RecommendedAppFragment();

                arguments.putSerializable("recomendedcard", getIntent().getSerializableExtra("recomendedcard"));

                fragment.setArguments(arguments);

                break;

            case 3:

                fragment = new PagesFragment();

                arguments.putSerializable("deal", getIntent().getSerializableExtra("deal"));

                fragment.setArguments(arguments);

                break;
        }

        if (getSupportFragmentManager() != null && fragment != null) {
            GuidedStepSupportFragment.addAsRoot(ActivityOptions.this, fragment, R.id.content);
        }

        removeOverlayFragment();
    }

    /**
     * The menu the main screen may show over its pages closes, now that these options stand in
     * front of it.
     */
    private void removeOverlayFragment() {
        // currentActivity is a static field of ActivityMain; the cast runs only when it holds a
        // main activity.
        if (ActivityMain.currentActivity instanceof ActivityMain)
            ((ActivityMain) ActivityMain.currentActivity).removeOverlayFragment();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Unlike the other screens here, the base class and focused views get the key first; only
        // an unhandled left press at the root closes the steps.
        boolean intercepted = super.dispatchKeyEvent(event);
        if (!intercepted) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (manager.getBackStackEntryCount() == 0) {
                        setResult(1001);
                        fragment.finishGuidedStepSupportFragments();
                        return true;
                    }
                }
            }
        }
        return intercepted;
    }

    public static void startPackageOptions(Activity packageContext, AppInfo appCard) {
        Intent intent = new Intent(packageContext, ActivityOptions.class);
        intent.putExtra("type", 1);
        // Only the package name travels in the intent, not the card itself.
        intent.putExtra("packagename", appCard.getPackageName());

        packageContext.startActivityForResult(intent, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(packageContext).toBundle());

        // Before Lollipop a fade is used, since scene transitions don't apply there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            packageContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public static void startRecommendedOptions(Activity packageContext, RecommendedApp card) {
        Intent intent = new Intent(packageContext, ActivityOptions.class);
        intent.putExtra("type", 2);
        intent.putExtra("recomendedcard", card);

        packageContext.startActivityForResult(intent, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(packageContext).toBundle());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            packageContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public static void startDealOptions(Activity packageContext, DealOffer deal) {
        Intent intent = new Intent(packageContext, ActivityOptions.class);
        intent.putExtra("type", 3);
        intent.putExtra("deal", deal);

        packageContext.startActivityForResult(intent, 0, ActivityOptionsCompat.makeSceneTransitionAnimation(packageContext).toBundle());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            packageContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}

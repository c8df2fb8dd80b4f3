/*
 * Shows an account screen as a leanback guided step with the title Account and a logo, themed from
 * the styleAccount attribute with a transparent settings theme as fallback. The activity sees key
 * presses first and turns D-pad left into Back while the root step is showing.
 */
package team.anterra.player.ui.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.app.FragmentManager;
import android.support.v7.content.res.AppCompatResources;
import android.view.KeyEvent;

import java.util.List;

import team.anterra.player.ThemeHelper;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class ActivityAccount extends PosterActivity {
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    FragmentManager manager = getSupportFragmentManager();

    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
      // An empty back stack means the root step is shown, so left is sent on as a new Back event
      // that keeps only the original action.
      if (manager != null && manager.getBackStackEntryCount() == 0) {
        return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK));
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void onCreate(Bundle store) {
    // The theme is set before super.onCreate so the window is built with it.
    setTheme(ThemeHelper.resolveResourceId(
        this, R.attr.styleAccount, R.style.Theme_Base_Settings_Transparent));

    super.onCreate(store);

    GuidedStepSupportFragment.addAsRoot(
        ActivityAccount.this, AccountGuidedStep.newInstance(), R.id.content);
  }

  public static class AccountGuidedStep extends GuidedStepSupportFragment {
    public static AccountGuidedStep newInstance() {
      return new AccountGuidedStep();
    }

    @Override
    public @NonNull GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
      return new GuidanceStylist.Guidance(
          "Account",
          "",
          "",
          AppCompatResources.getDrawable(getActivity(), R.drawable.ic_badge_logo_square));
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
      // Any clicked action closes the whole activity.
      getActivity().finish();
    }

    @Override
    public int onProvideTheme() {
      // Gives the fragment the same resolved theme as the activity, so both look alike.
      return ThemeHelper.resolveResourceId(
          getActivity(), R.attr.styleAccount, R.style.Theme_Base_Settings_Transparent);
    }

    @Override
    public void onStart() {
      super.onStart();
      // Styling runs in onStart, after the fragment has built its guidance views.
      UrlUtils.applyGuidanceStyle(getActivity(), getGuidanceStylist());
    }
  }
}

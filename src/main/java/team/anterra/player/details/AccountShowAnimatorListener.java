package team.anterra.player.details;

import android.animation.Animator;
import android.view.View;

/**
 * Fades the account entry of the main menu in: it is shown as the fade starts.
 */
class AccountShowAnimatorListener implements Animator.AnimatorListener {
    final MainTvBrowseFragment fragment;

    AccountShowAnimatorListener(MainTvBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        fragment.accountLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

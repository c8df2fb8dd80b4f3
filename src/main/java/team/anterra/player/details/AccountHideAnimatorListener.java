package team.anterra.player.details;

import android.animation.Animator;
import android.view.View;

/**
 * Fades the account entry of the main menu out: once the fade has run to its end it is hidden, so
 * it takes no focus.
 */
class AccountHideAnimatorListener implements Animator.AnimatorListener {
    final MainTvBrowseFragment fragment;
    private boolean cancelled;

    AccountHideAnimatorListener(MainTvBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled)
            fragment.accountLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

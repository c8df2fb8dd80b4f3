/*
 * Animator listener for the banner row's slide-back animation. At the start it shifts the grid by
 * the first-banner start margin. At the end it clears the offset and tells the parent browse
 * fragment that selection has settled.
 */
package team.anterra.player.browse;

import android.animation.Animator;

import team.anterra.player.details.MainTvBrowseFragment;
import team.halva.android.stb.tvplayerplus.release.R;

class BannerAnimatorListener implements Animator.AnimatorListener {
    final MainRowsFragment fragment;

    BannerAnimatorListener(MainRowsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {

        fragment.gridView.setTranslationX(fragment.context.getResources().getDimensionPixelOffset(R.dimen.banner_margin_start_first));
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.gridView.setTranslationX(0);
        ((MainTvBrowseFragment) (fragment.getParentFragment())).onSelectionSettled();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled run also clears the offset, but it does not call onSelectionSettled, so the
        // parent hears only about a completed run.
        fragment.gridView.setTranslationX(0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}

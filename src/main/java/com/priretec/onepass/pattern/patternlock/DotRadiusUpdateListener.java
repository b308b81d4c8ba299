/*
 * Copies the animator's current value into the dot's radius on each frame and redraws the view.
 * The animator must produce Float values, or the cast fails.
 */
package com.priretec.onepass.pattern.patternlock;

import android.animation.ValueAnimator;

/**
 * 점 크기 애니메이션 업데이트 리스너.
 */
class DotRadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PatternView view;
    final DotState dot;

    public DotRadiusUpdateListener(
            PatternView view,
            DotState dot
    ) {
        this.view = view;
        this.dot = dot;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        dot.radius = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}

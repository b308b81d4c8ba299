/*
 * Clears the dot's animator reference once the animation it listens to ends, so the dot no longer
 * holds a finished animator.
 */
package com.priretec.onepass.pattern.patternlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * 점 애니메이션 종료 리스너.
 */
class DotAnimatorEndListener extends AnimatorListenerAdapter {
    final PatternView view;
    final DotState dot;

    public DotAnimatorEndListener(PatternView view, DotState dot) {
        this.view = view;
        this.dot = dot;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dot.animator = null;
    }
}

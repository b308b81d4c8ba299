/*
 * Starts a 192 ms radius animation on one dot, from half the activated dot size to half the normal
 * size, using the view's fast-out-slow-in interpolator.
 */
package com.priretec.onepass.pattern.patternlock;

/**
 * 점 활성화 러너블.
 */
class DotActivateRunnable implements Runnable {
    final PatternView view;
    final DotState dot;

    public DotActivateRunnable(PatternView view, DotState dot) {
        this.view = view;
        this.dot = dot;
    }

    @Override
    public void run() {
        view.startRadiusAnimation(
                view.mDotSizeActivated / 2,
                view.mDotSize / 2,
                192L,
                view.mFastOutSlowInInterpolator,
                dot,
                null
        );
    }
}

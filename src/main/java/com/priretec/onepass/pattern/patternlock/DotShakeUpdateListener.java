/*
 * Animates a dot's translation offsets and radius together on each frame, interpolating linearly
 * with the animated fraction t, then redraws the view.
 */
package com.priretec.onepass.pattern.patternlock;

import android.animation.ValueAnimator;

/**
 * 점 흔들림 애니메이션 업데이트 리스너.
 */
class DotShakeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PatternView view;
    final DotState dot;
    final float startX;
    final float endX;
    final float startY;
    final float endY;
    final float startRadius;
    final float endRadius;

    public DotShakeUpdateListener(
            PatternView view,
            DotState dot,
            float startX,
            float endX,
            float startY,
            float endY,
            float startRadius,
            float endRadius
    ) {
        this.view = view;
        this.dot = dot;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = (float) animation.getAnimatedValue();
        dot.translateX = (1f - t) * startX + t * endX;
        dot.translateY = (1f - t) * startY + t * endY;

        float dotSize = view.mDotSize / 2;
        // The radius endpoints are fractions of half the dot size. For example, startRadius 1,
        // endRadius 0.5, t = 0.5 and mDotSize 40 give (0.5 + 0.25) × 20 = 15.
        dot.radius = ((1f - t) * startRadius + t * endRadius) * dotSize;

        view.invalidate();
    }
}

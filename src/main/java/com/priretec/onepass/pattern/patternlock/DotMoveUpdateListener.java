/*
 * Moves a dot on each animation frame by linear interpolation with the animated fraction t, then
 * asks the view to redraw.
 */
package com.priretec.onepass.pattern.patternlock;

import android.animation.ValueAnimator;

/**
 * 점 이동 애니메이션 업데이트 리스너.
 */
class DotMoveUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PatternView view;
    final DotState dot;
    final float startRadius;
    final float endRadius;
    final float startX;
    final float endX;

    public DotMoveUpdateListener(
            PatternView view,
            DotState dot,
            float startRadius,
            float endRadius,
            float startX,
            float endX
    ) {
        this.view = view;
        this.dot = dot;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        this.startX = startX;
        this.endX = endX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = (float) animation.getAnimatedValue();
        // dot.x runs from startRadius to endRadius and dot.y from startX to endX. For example, t =
        // 0.25 with startRadius 0 and endRadius 100 gives x = 25. The float cast requires an
        // animator that produces Float values.
        dot.x = (1f - t) * startRadius + t * endRadius;
        dot.y = (1f - t) * startX + t * endX;
        view.invalidate();
    }
}

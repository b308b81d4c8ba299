/*
 * Mutable drawing state for one dot, written by the animation listeners and read when the view
 * redraws.
 */
package com.priretec.onepass.pattern.patternlock;

import android.animation.ValueAnimator;

/**
 * 점 상태 정보 클래스.
 */
public class DotState {
    int row;
    int column;
    float radius;
    float translateX = 1.0F;
    float translateY;
    public float x = Float.MIN_VALUE;
    public float y = Float.MIN_VALUE;
    public ValueAnimator animator;
}

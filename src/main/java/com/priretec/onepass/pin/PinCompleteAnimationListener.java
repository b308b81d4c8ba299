/*
 * Animation listener that holds back PinActivity.complete until an animation ends, passing along
 * the Bundle captured at construction.
 */
package com.priretec.onepass.pin;

import android.os.Bundle;
import android.view.animation.Animation;

class PinCompleteAnimationListener implements Animation.AnimationListener {
    final PinActivity activity;
    final Bundle bundle;

    public PinCompleteAnimationListener(PinActivity pinactivity, Bundle bundle1) {
        this.activity = pinactivity;
        this.bundle = bundle1;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Completion runs only once the animation has finished, so the result is not delivered while
     * it is still playing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        //complete을 호출한다.
        PinActivity.complete(activity, bundle);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}

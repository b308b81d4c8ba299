/*
 * Relays the end of an animation to PinActivity: when the animation finishes, it passes the
 * activity it was built with to the static PinActivity.handleAnimationEnd between two debug log
 * calls, and it ignores animation start and repeat.
 */
package com.priretec.onepass.pin;

import android.view.animation.Animation;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pin.util.StringDecoder;

class PinActivityAnimationListener implements Animation.AnimationListener {

	final PinActivity activity;

	public PinActivityAnimationListener(PinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		OnePassLogger.d("PinActivity", StringDecoder.decodeString(""), StringDecoder.decodeString(""));

		PinActivity.handleAnimationEnd(activity);

		OnePassLogger.d("PinActivity", StringDecoder.decodeString(""), StringDecoder.decodeString(""));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}

/*
 * Task that hides one TextView when run and does nothing if the view it was given is null.
 */
package com.priretec.onepass.pin;

import android.view.View;
import android.widget.TextView;

class HideTextRunnable implements Runnable {
    final PinActivity activity;
    final TextView view;

    public HideTextRunnable(PinActivity pinactivity, TextView textview) {
        this.activity = pinactivity;
        this.view = textview;
    }

    @Override
    public void run() {
        // INVISIBLE keeps the view's layout space, unlike GONE, so neighbouring views do not
        // shift.
        if (this.view != null)
            this.view.setVisibility(View.INVISIBLE);
    }
}

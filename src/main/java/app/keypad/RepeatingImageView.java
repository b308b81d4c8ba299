/*
 * Image view that, only when mode is -8, schedules a delayed ServiceTimerTask on touch down and
 * removes it on touch up.
 */
package app.keypad;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.service.ServiceTimerTask;

/**
 * ImageView that, in mode -8, posts a long-press action 900 ms after a touch down
 * and cancels it on touch up.
 */
public final class RepeatingImageView extends ImageView {

    /**
     * One instance per view, so the object posted on touch down is the same one removeCallbacks
     * can find on touch up.
     */
    public final ServiceTimerTask longPressRunnable =
            new ServiceTimerTask(3, this);

    public int downX;

    public int pendingTouches;

    public int mode;

    public int downY;

    public int lastAction;

    public RepeatingImageView(Context context, int buttonWithSound) {
        super(context);
        this.mode = buttonWithSound;
        context = getContext();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (this.mode == -8) {
            if (event.getAction() == 0) {
                // Action 0 is ACTION_DOWN; the task runs 900 ms later unless, within this method,
                // an ACTION_UP (1) removes it first.
                postDelayed(this.longPressRunnable, 900);
            } else if (event.getAction() == 1) {
                removeCallbacks(this.longPressRunnable);
            }
        }

        // Always defers to ImageView afterwards, so normal touch and click handling is kept in
        // every mode.
        return super.onTouchEvent(event);
    }
}

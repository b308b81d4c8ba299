/*
 * Delays a DelayedTaskRunnable bound to this helper by posting it to the helper's own OPHandler.
 * The public constructor delegates to the private one, which stores the second long as the delay.
 * The task is posted only when startDelayed is called. Each call posts the same Runnable instance
 * again.
 */
package com.priretec.onepass.pattern.view;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;

class DelayedPostHelper {
    private long delayMillis;
    OPHandler handler;
    Runnable delayedTask;
    final PatternCustomView customView;

    private void postDelayedTask() {
        this.handler.postDelayed(this.delayedTask, this.delayMillis);
    }

    public static void startDelayed(DelayedPostHelper delayedPostHelper) {
        delayedPostHelper.postDelayedTask();
    }

    private DelayedPostHelper(PatternCustomView patternCustomView, long l, long l2) {
        this.customView = patternCustomView;
        this.handler = new OPHandler();
        this.delayedTask = new DelayedTaskRunnable(this);
        OnePassLogger.d("PatternCustomView", PatternSvrResultCode.decode(""), PatternSvrResultCode.decode(""));
        OnePassLogger.i("PatternCustomView", PatternSvrResultCode.decode(""),
                new StringBuilder().insert(0, PatternSvrResultCode.decode("")).append(l2).toString());
        // delayMillis goes straight to postDelayed, so it is in milliseconds; for example, 1200
        // runs the task 1.2 seconds after startDelayed.
        this.delayMillis = l2;
        OnePassLogger.d("PatternCustomView", PatternSvrResultCode.decode(""), PatternSvrResultCode.decode(""));
    }

    public DelayedPostHelper(PatternCustomView patternCustomView, long l, long l2, TimerClickListener timerClickListener) {
        this(patternCustomView, l, l2);
    }
}

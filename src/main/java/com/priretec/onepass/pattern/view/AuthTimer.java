/*
 * Runs a TimerCheckTask once, after a delay, through an OPHandler, for one PatternAuthView, and
 * can also hold a label, two Bundles and a cloned char array. Callers use the static wrappers:
 * startTimer posts the task after delayTimerLoodpCnt milliseconds, cancelTimer removes it, and
 * clearChars passes the stored array to ByteUtils.wipe. Each private step logs through
 * OnePassLogger before and after its work.
 */
package com.priretec.onepass.pattern.view;

import android.os.Bundle;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.ByteUtils;
import com.priretec.onepass.pattern.core.PatternFileStore;
import com.priretec.onepass.pattern.u.PatternRecord;

class AuthTimer {


    public AuthTimer(final PatternAuthView patternAuthView, long interval, long delay, int tryCount, char[] chars,
                     AuthClickListener listener) {
        this(patternAuthView, interval, delay, tryCount, chars);
    }

    private AuthTimer(final PatternAuthView patternAuthView, long interval, long delay, int tryCount, char[] chars) {

        super();

        view = patternAuthView;
        tryCnt = 0;
        cChatImg = null;
        label = null;
        extras = null;
        handler = new OPHandler();
        bundle = null;
        // One task instance is created per timer, so startTimer and cancelTimer post and remove
        // the same Runnable; removeCallbacks matches only that exact object.
        checkTask = new TimerCheckTask(this);
        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
        OnePassLogger.i("PatternAuthView",
                PatternRecord.unscramble(""), (
                        (new StringBuilder())
                                .insert(0, PatternFileStore.decode(""))
                                .append(tryCount)
                                .toString()
                )
        );
        // delay becomes the wait that scheduleCheck gives to postDelayed, for example 1000 ms for
        // the timer started from AuthResultListener.
        delayTimerLoodpCnt = delay;
        tryCnt = tryCount;
        // The caller's array is cloned into cChatImg before the original goes to ByteUtils.wipe;
        // when chars is null both steps are skipped and cChatImg stays null.
        if (chars != null) {
            cChatImg = (char[]) chars.clone();
            ByteUtils.wipe(chars);
        }
        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
    }


    private void storeBundle(Bundle bundle) {

        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
        this.bundle = bundle;
        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
    }


    public static void setBundle(AuthTimer timer, Bundle bundle) {
        timer.storeBundle(bundle);
    }


    private void wipeChars() {

        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
        ByteUtils.wipe(cChatImg);
        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
    }

    public static void clearChars(AuthTimer timer) {
        timer.wipeChars();
    }

    public static void setLabel(AuthTimer timer, String label) {
        timer.storeLabel(label);
    }

    private void storeLabel(String label) {
        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
        this.label = label;
        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
    }

    private void scheduleCheck() {

        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
        // Each call posts checkTask again, so starting twice without cancelling queues two runs.
        handler.postDelayed(checkTask, delayTimerLoodpCnt);
        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
    }

    public static void startTimer(AuthTimer timer) {
        timer.scheduleCheck();
    }


    public void setExtras(Bundle extras) {
        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
        this.extras = extras;
        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
    }


    private void cancel() {

        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
        // removeCallbacks drops every pending post of checkTask; if the task has already run, this
        // has no effect.
        if (handler != null) handler.removeCallbacks(checkTask);
        OnePassLogger.d("PatternAuthView", PatternRecord.unscramble(""), PatternFileStore.decode(""));
    }

    public static void cancelTimer(AuthTimer timer) {
        timer.cancel();
    }


    /**
     * Milliseconds that scheduleCheck waits before checkTask runs.
     */
    long delayTimerLoodpCnt;

    Runnable checkTask;
    Bundle bundle;
    int tryCnt;
    Bundle extras;
    OPHandler handler;
    char cChatImg[];
    final PatternAuthView view;
    String label;
}

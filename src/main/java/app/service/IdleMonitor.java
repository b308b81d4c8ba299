/*
 * Watches a session from a background loop and tells a Handler when the session must end. Each
 * pass checks three conditions in order. The first is idle time against timeoutMillis plus
 * intervalMillis, which sends message 0. The second, used only when secondaryEnabled is set, is
 * the age of lastEventTime against maxSessionSeconds, which sends message 1. The third is
 * AppUtil.isOutsideAllowedTime, which sends message 3. The first check that fires sends its
 * message and ends the loop. Other code updates the two timestamps, and setting stopped ends the
 * loop without a message.
 */
package app.service;

import android.os.Handler;

import app.net.util.AppUtil;

public final class IdleMonitor implements Runnable {
    public final long intervalMillis;        // 0일 수도 있음
    public final long timeoutMillis;         // 0일 수도 있음
    public long lastActivityTime;
    public long lastEventTime;
    public final long maxSessionSeconds;
    public boolean secondaryEnabled;
    public final Handler handler;
    /**
     * Read once per pass, so after it is set the loop may still sleep up to 60000 ms before it
     * ends.
     */
    public boolean stopped;

    /**
     * Both timestamps start at 0, which keeps the idle and session checks off until a caller sets
     * them.
     */
    public IdleMonitor(final long intervalMillis, final long timeoutMillis, final long maxSessionSeconds, final Handler handler) {
        this.secondaryEnabled = false;
        this.intervalMillis = intervalMillis;
        this.timeoutMillis = timeoutMillis;
        this.maxSessionSeconds = maxSessionSeconds;
        this.handler = handler;
        this.stopped = false;
    }

    @Override
    public final void run() {
        while (!Thread.currentThread().isInterrupted() && !this.stopped) {
            long sleepTimeMillis = 3000L;
            try {
                final long currentTimeMillis = System.currentTimeMillis();
                final long idleTime = currentTimeMillis - this.lastActivityTime;
                // Example: with intervalMillis 5000 and timeoutMillis 60000, message 0 goes out
                // once more than 65000 ms have passed since lastActivityTime.
                if (this.intervalMillis > 0L && this.timeoutMillis > 0L && this.lastActivityTime > 0L && idleTime > this.timeoutMillis + this.intervalMillis) {
                    this.handler.sendEmptyMessage(0);

                    return;
                }
                final long eventAge = System.currentTimeMillis() - this.lastEventTime;
                // maxSessionSeconds is in seconds; with 3600, message 1 goes out once
                // lastEventTime is more than 3600000 ms old.
                if (this.secondaryEnabled && this.maxSessionSeconds > 0L && this.lastEventTime > 0L && this.maxSessionSeconds * 1000L < eventAge) {
                    this.handler.sendEmptyMessage(1);

                    return;
                }
                if (AppUtil.isOutsideAllowedTime()) {
                    this.handler.sendEmptyMessage(3);

                    return;
                }
                // sleep 시간 결정
                if (this.intervalMillis != 0) {
                    // Maps the interval to a sleep: 500 gives 1000, 2000 gives 3000, 10000 stays
                    // 10000 and 120000 is capped at 60000; an interval of 0 keeps the 3000
                    // default.
                    if (this.intervalMillis < 1000L) {
                        sleepTimeMillis = 1000L;
                    } else if (this.intervalMillis <= 3000L) {
                        sleepTimeMillis = 3000L;
                    } else if (this.intervalMillis < 60000L) {
                        sleepTimeMillis = this.intervalMillis;
                    } else {
                        sleepTimeMillis = 60000L;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                // An unexpected error ends the loop with the interrupt flag set and no message
                // sent to the handler.
                Thread.currentThread().interrupt();
                break;
            }
            try {
                // An interrupt during sleep is swallowed, and sleep clears the interrupt status,
                // so the loop goes on until stopped is set or a check fires.
                Thread.sleep(sleepTimeMillis);
            } catch (Exception ex) {
            }
        }
    }
}

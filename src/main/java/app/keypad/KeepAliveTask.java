package app.keypad;

import android.content.Context;
import android.net.VpnService;
import android.os.PowerManager;

/**
 * Keeps the device awake for a number of seconds on behalf of a VPN service (a partial wake lock
 * held by this thread), so a tunnel being set up is not cut by the CPU going to sleep.
 */
public final class KeepAliveTask implements Runnable {

    public final int seconds;
    public final VpnService service;

    public KeepAliveTask(int seconds, VpnService service) {
        this.seconds = seconds;
        this.service = service;
    }

    @Override
    public final void run() {
        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "vpn:keepalive");
        wakeLock.acquire(seconds * 1000L);
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
        } finally {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}

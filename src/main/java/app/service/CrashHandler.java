/*
 * Handles an uncaught exception for AxMainService. It logs the throwable, sends a
 * "disconnect_by_crash" status, records the crash in an encrypted preference, waits 300 ms and
 * then ends the process.
 */
package app.service;

import android.os.Process;
import android.util.Log;

import com.welvovio.sslvpncservice.service.AxMainService;

import app.net.util.VpnSettings;

/**
 * UncaughtExceptionHandler для AxMainService.
 * При необработанном исключении убивает процесс и вызывает exit(10).
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final AxMainService service;

    public CrashHandler(AxMainService service) {
        this.service = service;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("UncaughtException", "error : " + throwable.toString());
        int connState = AxMainService.state;
        service.sendStatus("disconnect_by_crash");
        VpnSettings.putEncryptedString("shutdownByCrash", "1");
        try {
            // The short pause lets the status and the preference write go out before the process
            // is killed.
            Thread.sleep(300L);
        } catch (Exception e) {
        }
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}

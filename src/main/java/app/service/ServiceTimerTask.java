/*
 * Runs one of four jobs, chosen by the kind given at construction, either on a Timer thread or, in
 * the repeat mode, as a Runnable posted to a view. Kinds 0 to 2 cast target to AxMainService. Kind
 * 0 retries the login after cancelling the pre-login timer, kind 1 settles a pending force-login
 * alert from forceLoginState, and kind 2 handles screen-off auto logout. Any other kind expects
 * target to be a RepeatingImageView and throws ClassCastException otherwise.
 */
package app.service;

import android.view.View;

import com.welvovio.sslvpncservice.service.AxMainService;

import java.util.Timer;
import java.util.TimerTask;

import app.keypad.RepeatingImageView;
import app.util4.AppHelper;

/**
 * TimerTask whose work is chosen by kind; the target is an AxMainService,
 * or a RepeatingImageView for the click-repeat mode.
 */
public final class ServiceTimerTask extends TimerTask {

    public final int kind;
    public final Object target;

    public ServiceTimerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void run() {
        switch (kind) {
            case 0: {
                AppHelper.logCaller();
                AxMainService svc = (AxMainService) target;
                // The pre-login timer is cancelled before retryLogin, so no other task on it is
                // left pending.
                svc.cancelPreLoginTimer();
                svc.retryLogin();
                return;
            }

            case 1: {
                // runs 60 s after a force-login alert
                AxMainService svc = (AxMainService) target;
                int vpnCheckCount = svc.forceLoginState;
                AppHelper.logCaller();
                vpnCheckCount = svc.forceLoginState;
                // forceLoginState 1 ends the session and 2 retries the login; any other value does
                // nothing. It is then reset to 0, so the outcome applies only once.
                if (vpnCheckCount == 1) {
                    svc.sendStatus("disconnected");
                    svc.finishDisconnect();
                } else if (vpnCheckCount == 2) {
                    svc.retryLogin();
                }
                svc.forceLoginState = 0;
                return;
            }

            case 2: {
                final long F_AUTO_LOGOUT_TIME = 5000;
                if (System.currentTimeMillis() > F_AUTO_LOGOUT_TIME) {
                    final AxMainService svc = (AxMainService) this.target;
                    // Auto logout applies only while the screen is off, the shared state is not 0,
                    // 5 or 6, and the API is connected.
                    if (!svc.screenOn) {
                        int state = AxMainService.state;
                        if (state != 0 && state != 5 && state != 6 && svc.apiConnected) {
                            try {
                                // State 4 is set before stopService is called, and any exception
                                // from stopService is swallowed, so the state stays 4 even when
                                // the stop throws.
                                svc.sendStatus("disconnecting");
                                AxMainService.state = 4;
                                RemoteService remoteService = svc.remoteService;
                                if (remoteService != null) {
                                    remoteService.stopService();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    return;
                } else {
                    final AxMainService svc = (AxMainService) this.target;
                    Timer timer = svc.timer;
                    if (timer != null) {
                        timer.cancel();
                        svc.timer.purge();
                    }
                    ServiceTimerTask timerTask = new ServiceTimerTask(2, this.target);
                    svc.timer = new Timer();
                    svc.timer.schedule(timerTask, 10000);
                }
                return;
            }

            default: {
                // repeat the click while the view stays pressed
                View view = (RepeatingImageView) target;
                // Once the view is released the task is not posted again, which ends the repeat;
                // while the view is pressed it clicks every 100 ms.
                if (view.isPressed()) {
                    view.performClick();
                    view.postDelayed(this, 100L);
                }
                return;
            }
        }
    }
}

package com.welvovio.sslvpncservice.service;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

import app.net.util.AppUtil;
import app.net.util.VpnSettings;
import app.service.IdleMonitor;
import app.service.LoginTask2;
import app.service.RemoteCallback;
import app.service.VpnServiceStub;

/**
 * Common part of the two tunnel services ({@link DcubeVpnService} over TCP, {@link DcubeVpnTlsService}
 * over TLS): the state the tasks, receivers and the binder stub read and write, the auth-server
 * login (LoginTask2), the callbacks to AxMainService and the stop path (handler message 2).
 *
 * <p>The gateway handshake that yields the tunnel's key, connection id and nonces is not in the
 * client code, so this class does not open the tun interface or relay packets; it keeps the
 * session (login, cookies, logout, stop) that the rest of the client drives.</p>
 */
public abstract class DcubeTunnelService extends VpnService {

    /** Handler message: stop the service. */
    public static final int MSG_STOP = 2;
    /** Handler message: the login failed for good. */
    public static final int MSG_LOGIN_FAILED = 20000;

    public Context appContext;
    public VpnService context;
    public String userId;
    public String password;

    public LoginTask2 loginTask;
    public Thread loginThread;
    public Thread executeThread;
    public Thread senderThread;
    public IdleMonitor idleMonitor;

    public int state = 0;
    public int tunnelState = 0;
    public int retryCount = 0;
    public int reconnectReason = 0;

    public boolean connected = false;
    public boolean connecting = false;
    public boolean reconnecting = false;
    public boolean disconnecting = false;
    public boolean stopping = false;
    public boolean stopped = false;
    public boolean stopRequested = false;
    public boolean stopCalled = false;
    public boolean running = false;
    public boolean retryEnabled = true;
    public boolean retryRequested = false;
    public boolean loginPending = false;
    public boolean loggedOut = false;
    public boolean logoutRequested = false;
    public boolean restartPending = false;
    public boolean reconnectRequested = false;
    public boolean deviceIdleMode = false;

    public final RemoteCallbackList<RemoteCallback> callbacks = new RemoteCallbackList<RemoteCallback>();

    /** Service events: MSG_STOP stops, MSG_LOGIN_FAILED ends a failed login. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_STOP) {
                stopTunnel();
            } else if (msg.what == MSG_LOGIN_FAILED) {
                loginPending = false;
                notifyState(MSG_LOGIN_FAILED);
                stopTunnel();
            }
        }
    };
    /** The same events, posted by the logout task. */
    public final Handler serviceHandler = handler;
    /** Messages that are string resource ids go to AxMainService as state codes. */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            notifyState(msg.what);
        }
    };
    /** Reconnect requests (network change): logs in again. */
    public final Handler reconnectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            retryLogin();
        }
    };

    /** 0 for DcubeVpnService, 1 for DcubeVpnTlsService (the binder stub's type). */
    protected abstract int type();

    /** Keeps the cookies of this service's login in the subclass's connectionInfo, for the logout. */
    protected abstract void storeCookies(List<Cookie> cookies);

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        context = this;
        if (VpnSettings.prefs == null) {
            VpnSettings.init(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && VpnService.SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return new VpnServiceStub(this, type());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = AppUtil.buildStatusNotification(this, VpnSettings.getDecryptedPref("userId"), true);
        if (notification != null) {
            startForeground(2000, notification);
        }
        if (intent != null) {
            userId = intent.getStringExtra("userid");
            password = intent.getStringExtra("password");
        }
        running = true;
        stopping = false;
        stopped = false;
        stopRequested = false;
        startLogin();
        return START_NOT_STICKY;
    }

    /** Logs in to the auth server (user.cgi) on a new thread; the answer comes to onLoginResponse. */
    public void startLogin() {
        if (userId == null || userId.length() == 0) {
            userId = VpnSettings.getDecryptedPref("userId");
        }
        if (password == null || password.length() == 0) {
            password = VpnSettings.getDecryptedPref("password");
        }
        try {
            connecting = true;
            loginPending = true;
            loginTask = new LoginTask2(VpnSettings.getDecryptedPref("authServerAddr"),
                    Integer.valueOf(VpnSettings.getDecryptedPref("authServerAddrPort")).intValue(),
                    VpnSettings.isDevicePortSsl(), userId, password,
                    VpnSettings.prefs.getBoolean("forceLogin", false), false,
                    VpnSettings.getDecryptedPref("deviceInfo"),
                    this instanceof DcubeVpnService ? (DcubeVpnService) this : null,
                    this instanceof DcubeVpnTlsService ? (DcubeVpnTlsService) this : null);
            loginThread = new Thread(loginTask);
            loginThread.start();
        } catch (Exception e) {
            handler.sendEmptyMessage(MSG_LOGIN_FAILED);
        }
    }

    public void onLoginResponse(String result, List<Cookie> cookies, Header[] headers) {
        connecting = false;
        loginPending = false;
        retryCount = 0;
        handleLoginResult(result, cookies);
    }

    public void onLoginFailure() {
        connecting = false;
        if (retryEnabled && !stopping && retryCount <= 6) {
            retryLogin();
        } else {
            handler.sendEmptyMessage(MSG_LOGIN_FAILED);
        }
    }

    /** A login answer (possibly empty when it could not be made): keeps the cookies, or gives up. */
    public void handleLoginResult(String result, List<Cookie> cookies) {
        if (cookies == null || cookies.isEmpty()) {
            handler.sendEmptyMessage(MSG_LOGIN_FAILED);
            return;
        }
        storeCookies(cookies);
        loggedOut = false;
        state = 3;
    }

    /** Result of login_check.cgi: a page without the user's session means the session ended. */
    public void onLoginCheckResult(String html, boolean retry) {
        if (html == null || html.length() == 0) {
            retryLogin();
        }
    }

    public void onPostComplete(int requestId) {
    }

    /** Starts the login again, counting the attempt. */
    public void retryLogin() {
        if (stopping || stopRequested) {
            return;
        }
        retryCount++;
        retryRequested = true;
        startLogin();
    }

    public void resetRetry() {
        retryCount = 0;
        retryRequested = false;
    }

    /** Stops and starts the service again with the same account. */
    public void restart() {
        Intent intent = new Intent(this, getClass());
        intent.putExtra("userid", userId);
        intent.putExtra("password", password);
        startService(intent);
    }

    @Override
    public void onRevoke() {
        stopRequested = true;
        handler.sendEmptyMessage(MSG_STOP);
        super.onRevoke();
    }

    /** Sends a state code to the registered callbacks (AxMainService). */
    public void notifyState(long code) {
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).onStateChanged(code);
            } catch (RemoteException e) {
            }
        }
        callbacks.finishBroadcast();
    }

    /** Ends the session's threads and the service. */
    public void stopTunnel() {
        stopping = true;
        running = false;
        connected = false;
        if (loginTask != null) {
            loginTask.shutdownConnection();
        }
        for (Thread t : new Thread[]{loginThread, executeThread, senderThread}) {
            if (t != null) {
                t.interrupt();
            }
        }
        if (idleMonitor != null) {
            idleMonitor.stopped = true;
        }
        stopped = true;
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        callbacks.kill();
        super.onDestroy();
    }
}

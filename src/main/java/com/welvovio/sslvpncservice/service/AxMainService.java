/*
 * Controls an SSL VPN session from outside the tunnel. onStartCommand switches on the intent's
 * action extra to connect, disconnect, run two-factor steps, change the password, answer a
 * forced-login prompt or refresh the UI, and it starts each network task on a new thread. The
 * public on…Result handlers take response content, status codes and cookies. A typical connect
 * goes from a config URL to login (onLoginResult), then through applyConfig and applySettings,
 * which write server settings into the encrypted preference store. That path may detour through a
 * group-info download, and proceedConnect finally starts and binds one of two tunnel service
 * classes, chosen by the TLS device-port setting. Progress goes out on two broadcast channels:
 * sendStatus and sendStatusExtras with a connectedStatus extra, and sendLocalStatus on the
 * local-status action. The static state code, forceLoginState, the pre-login timer and the
 * in-flight task fields carry the session between these calls.
 */
package com.welvovio.sslvpncservice.service;

import app.checksum.ChecksumTask;

import app.service.ChangePasswordTask;
import app.service.ConfigFetchTask;
import app.service.CrashHandler;
import app.service.ForceLogoutTask;
import app.service.LoginTask;
import app.service.LoginTask3;
import app.service.MobileSendTask;
import app.service.OtpKeySetTask;
import app.service.RemoteService;
import app.service.ScreenStateReceiver;
import app.service.ServiceCallbackStub;
import app.service.ServiceConnectionHandler;
import app.service.ServiceTimerTask;
import app.service.ShutdownTask;
import app.service.SmsSendTask;
import app.service.StatusBarDisconnectReceiver;
import app.service.ToastHandler;
import app.service.UpdateInfoDownloader;
import app.service.UpdateUiTask;
import app.service.UrlBuilder;

import app.net.util.AppUtil;
import app.net.util.CryptoUtils;
import app.net.util.IpRange;
import app.net.util.NetUtils;
import app.net.util.VpnSettings;

import app.util4.AppHelper;

import cipher.CipherSpec;

import app.status.Logger2;

import com.welvovio.sslvpncservice.R;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Timer;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an Android started service. onBind returns null, so other components reach it only
 * through startService intents and hear back through its broadcasts; this class itself binds to a
 * tunnel service through connection.
 */
public class AxMainService extends Service {
    /**
     * Created once in onCreate and reused for the whole life of the service: onLoginResult sets
     * its text and shows it directly, while every other message goes through showToast and
     * toastHandler.
     */
    public static Toast toast;
    /**
     * Session state code, read by sendCurrentState: 0 disconnected, 1 or 2 connecting, 3
     * connected, 4 disconnecting, 5 permission failure, 6 setting failure, 7 or 8 two-factor
     * required, 9 two-factor limit reached. It is static, so it keeps its value across service
     * instances in the same process.
     */
    public static int state;
    /**
     * Each start site checks isAlive first, so a new checksum worker is started only when none
     * from this field is running; ShowChecksum 0, onProcessBlocked and onDestroy interrupt it.
     */
    public Thread checksumThread;
    /**
     * The change_password action fills both: oldPassword comes from the stored password,
     * newPassword from the decoded intent extra. requestChangePassword then hands them to
     * ChangePasswordTask.
     */
    public String newPassword = null;
    public String oldPassword = null;
    /**
     * Shared by the 60-second pre-login prompt in proceedConnect and by startPopupTimer. Both
     * first call cancelPreLoginTimer, so at most one timer is pending.
     */
    public Timer preLoginTimer;
    /**
     * Handle to the bound tunnel service. handleDisconnect sets it to null, and every use in this
     * class is either null-checked or wrapped in a try.
     */
    public RemoteService remoteService;
    public Timer timer;
    public final StatusBarDisconnectReceiver statusBarDisconnectReceiver = new StatusBarDisconnectReceiver();
    /**
     * Non-null while a group-info download is running. applySettings will not start a second one,
     * and onGroupInfoResult, onOutOfMemory and the disconnect action clear it.
     */
    public UpdateInfoDownloader updateInfoDownloader;
    public String userId;
    public String password;
    /**
     * When non-null it replaces password in the tunnel-service intent. When non-empty it also
     * replaces password for login and forced login, and it selects the change-password endpoint.
     * requestConfig resets it to null before every config fetch.
     */
    public String altPassword = null;
    public Boolean screenOn = true;
    public final ScreenStateReceiver screenOnReceiver = new ScreenStateReceiver(this, 1);
    public final ScreenStateReceiver screenOffReceiver = new ScreenStateReceiver(this, 0);
    /**
     * apiConnected is written to the apiConnect preference on each change in this class, and
     * onStartCommand reads it back from there (and screenOn from screenOn) so a restarted instance
     * resumes with the stored values.
     */
    public Boolean apiConnected = false;
    public Boolean connectPending = false;
    /**
     * Checked first in onLoginResult: when true, the login outcome is dropped and the session ends
     * as disconnected. The requestUpdateUI action clears it.
     */
    public Boolean disconnectRequested = false;
    /**
     * Together with the shutdownByCrash preference, this flag makes onDestroy skip the
     * notification cleanup and the disconnected broadcast.
     */
    public boolean crashed = false;
    public static String clientIp = "";
    /**
     * Timestamp used by the 2000 ms connect debounce. It is set only on the direct-to-tunnel path,
     * not when a config URL drives the login.
     */
    public long lastConnectTime = 0;
    /**
     * Counts two-factor failures against the twofactorRetryCount preference. saveLoginInfo resets
     * it, and so does reaching the limit.
     */
    public int loginFailCount = 0;
    public int forceLoginState = 0;
    /**
     * Reset to 0 at the start of each config-fetch chain and incremented once for each
     * ConfigFetchTask started.
     */
    public int retryAttempts = 0;
    /**
     * Overwritten from the exitstart preference when that is present. startVpnService measures the
     * time elapsed since it.
     */
    public long startTime;
    /**
     * Last config JSON accepted from a 200 login or from a group download whose sign checked out.
     * onGroupInfoResult replays it, and paths that terminate on OS block or time rules set it to
     * null first.
     */
    public String lastContent = null;
    /**
     * Kept so the disconnect action can cancel or abort a login or config fetch that is still
     * running. loginTask is also cleared by its own result handlers.
     */
    public LoginTask3 loginTask = null;
    public ConfigFetchTask configFetchTask = null;
    /** Set when the next tunnel-down callback is to be followed by a new connection. */
    public boolean reconnectPending = false;
    /**
     * serviceCallback is unregistered from the tunnel binder in handleDisconnect. connection is
     * the single ServiceConnection passed to every bindService and unbindService call here, so
     * binds and unbinds pair up on one object.
     */
    public final ServiceCallbackStub serviceCallback = new ServiceCallbackStub(this);
    public final ServiceConnectionHandler connection = new ServiceConnectionHandler(this, 0);
    public final ToastHandler toastHandler = new ToastHandler();

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The toast is created up front with placeholder text, so later code only changes the text
        // and shows it instead of building a new toast each time.
        toast = Toast.makeText(getApplicationContext(), "null", Toast.LENGTH_SHORT);
        // The preference store, its editor and the AES-256 cipher are all set up before the first
        // getDecryptedPref read below. Every later read and write in this class goes through these
        // static VpnSettings fields.
        VpnSettings.init(this);
        SharedPreferences prefs = getSharedPreferences("welvovioVpn", 0);
        VpnSettings.prefs = prefs;
        VpnSettings.editor = prefs.edit();
        VpnSettings.cipher.init(CipherSpec.AES, CipherSpec.KEY_256);
        String version = VpnSettings.getDecryptedPref("version");
        if (!version.equals("")) {
            Double.valueOf(version);
        }
        // A forceShutdown flag left at true makes this start broadcast disconnected once. The flag
        // is then cleared, so the next start does not repeat it.
        String forceShutdown = VpnSettings.getDecryptedPref("forceShutdown");
        if (forceShutdown.equals("true")) {
            sendStatus("disconnected");
            VpnSettings.putEncryptedString("forceShutdown", "");
        }
        // From API 34 on, the receivers are registered through the overload that takes a flags
        // argument; earlier levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(this.screenOnReceiver, new IntentFilter("android.intent.action.SCREEN_ON"), 2);
            registerReceiver(this.screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"), 2);
        } else {
            registerReceiver(this.screenOnReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
            registerReceiver(this.screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welvovio.vpn.statusbardisconnect");
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(this.statusBarDisconnectReceiver, new IntentFilter(intentFilter), 2);
        } else {
            registerReceiver(this.statusBarDisconnectReceiver, new IntentFilter(intentFilter));
        }
        Thread.getDefaultUncaughtExceptionHandler();
        // Installs CrashHandler as the process-wide default handler for uncaught exceptions,
        // replacing whatever handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }

    @Override
    public final void onDestroy() {
        // Each receiver is unregistered in its own try, so a receiver that was never registered or
        // was already removed does not stop the rest of the teardown.
        try {
            unregisterReceiver(this.statusBarDisconnectReceiver);
        } catch (Exception e1) {
        }
        // A crash-driven shutdown skips the user-facing cleanup. shutdownByCrash is then written
        // back to 0 on every destroy, so the next normal stop reports disconnected again.
        if (!this.crashed && !VpnSettings.getDecryptedPref("shutdownByCrash").equals("1")) {
            cancelNotifications();
            sendStatus("disconnected");
            this.crashed = false;
        }
        VpnSettings.putEncryptedString("shutdownByCrash", "0");
        toast.cancel();
        try {
            if (this.screenOnReceiver != null) {
                unregisterReceiver(this.screenOnReceiver);
            }
        } catch (Exception e2) {
        }
        try {
            if (this.screenOffReceiver != null) {
                unregisterReceiver(this.screenOffReceiver);
            }
        } catch (Exception e3) {
        }
        // The tunnel service is stopped and unbound, and any running checksum worker is
        // interrupted, before super.onDestroy runs.
        stopVpnService();
        if (this.checksumThread != null && this.checksumThread.isAlive()) {
            this.checksumThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Intent sendIntent2;
        // screenOn and apiConnected are re-read from preferences on every command, because a
        // service recreated by the system starts with its field defaults.
        String screenOnStr = VpnSettings.getDecryptedPref("screenOn");
        if (!screenOnStr.equals("")) {
            this.screenOn = Boolean.valueOf(screenOnStr);
        }
        String apiConnStr = VpnSettings.getDecryptedPref("apiConnect");
        if (!apiConnStr.equals("")) {
            this.apiConnected = Boolean.valueOf(apiConnStr);
        }
        // A null intent arrives when the system restarts this service after the return value 1
        // (START_STICKY). With no action to run, it only tells the UI to finish and stays sticky.
        if (intent == null) {
            sendLocalStatus("finish", (String) null, (String) null);
            return 1;
        }
        // Starts the checksum worker when the runChecksum preference is 1 and no worker from this
        // field is alive, so repeated commands do not stack workers.
        if (VpnSettings.getDecryptedPref("runChecksum").equals("1") && (this.checksumThread == null || !this.checksumThread.isAlive())) {
            ChecksumTask mChecksumTask = new ChecksumTask(this);
            this.checksumThread = new Thread(mChecksumTask);
            this.checksumThread.start();
        }
        // The action extra is required: calling toString on a missing extra throws
        // NullPointerException out of onStartCommand.
        String action = intent.getStringExtra("action").toString();
        Log.d("SslVpnSvc", "AxMainSrv, request action : " + action);
        getApplicationContext();
        int mNum = CryptoUtils.zero;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService("connectivity");
        // Network types 1, 0 and 9 are checked through the older NetworkInfo API. If that throws,
        // the catch falls back to the transports of the active network (1, 0 and 3).
        NetworkInfo wifiNetwork = connManager.getNetworkInfo(1);
        NetworkInfo mobileNetwork = connManager.getNetworkInfo(0);
        NetworkInfo ethernetNetwork = connManager.getNetworkInfo(9);
        boolean networkConnected = false;
        try {
            if ((wifiNetwork != null && wifiNetwork.getState() == NetworkInfo.State.CONNECTED)
                    || (mobileNetwork != null && mobileNetwork.getState() == NetworkInfo.State.CONNECTED)
                    || (ethernetNetwork != null && ethernetNetwork.getState() == NetworkInfo.State.CONNECTED)) {
                networkConnected = true;
            }
        } catch (Exception e2) {
            NetworkCapabilities netCaps = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
            if (netCaps != null && (netCaps.hasTransport(1) || netCaps.hasTransport(0) || netCaps.hasTransport(3))) {
                networkConnected = true;
            }
        }
        // disconnect, connected_status and get_macinfo may run without a network. Any other action
        // shows the no-network toast while offline, but only connect stops there: it calls
        // failAndStop and returns 2 (START_NOT_STICKY). The other actions fall through to their
        // handlers.
        if (!networkConnected && !action.equals("disconnect") && !action.equals("connected_status") && !action.equals("get_macinfo")) {
            showToast(getString(R.string.auth_failure_no_network), false);
            if (action.equals("connect")) {
                failAndStop((String) null);
                return 2;
            }
        } else if (action.equals("connect")) {
            String updatedClientIp = AppUtil.getNetworkAddress(getApplicationContext());
            if (updatedClientIp == null || updatedClientIp.equals("") || updatedClientIp.equals("0.0.0.0")) {
                Handler mHandler = new Handler();
                mHandler.postDelayed(new ShutdownTask(this, 0), 0);
            } else {
                clientIp = updatedClientIp;
            }
        }
        if (action.equals("connect")) {
            // A new connect is accepted only from state 0, 5 or 6 with no forced-login prompt
            // open. Any other combination just reports the current state.
            if ((state == 0 || state == 5 || state == 6) && this.forceLoginState == 0) {
                String jsonurl = VpnSettings.getDecryptedPref("jsonurl");
                this.userId = intent.getStringExtra("userid");
                this.password = intent.getStringExtra("password");
                // Debounce: unless the previous attempt ended in a setting failure, a connect
                // within 2000 ms of lastConnectTime only re-broadcasts connecting. Example:
                // connects at t=10000 and t=11500 differ by 1500, so the second one is ignored.
                if (state == 6 || System.currentTimeMillis() - this.lastConnectTime >= 2000) {
                    // Without a config URL the stored settings must already be complete. The login
                    // info is saved, the route info is cleared, and the tunnel service is started
                    // straight away.
                    if (jsonurl.length() <= 0) {
                        if (!VpnSettings.isVpnConfigured()) {
                            sendStatus("fail_setting");
                            state = 6;
                        } else {
                            this.lastConnectTime = System.currentTimeMillis();
                            saveLoginInfo();
                            VpnSettings.putEncryptedString("addRouteInfo", "");
                            startVpnService();
                        }
                    } else {
                        saveLoginInfo();
                        // A config URL containing a space counts as a setting failure. Otherwise
                        // the login chain starts with auth type 1 and this method returns without
                        // the finish broadcast, which the result handlers send later.
                        if (jsonurl.contains(" ")) {
                            sendStatus("fail_setting");
                            state = 6;
                        } else {
                            sendLocalStatus("requestAutoConfig", (String) null, (String) null);
                            startLogin(jsonurl, 1);
                            return 1;
                        }
                    }
                } else {
                    sendStatus("connecting");
                }
            } else {
                sendCurrentState();
            }
            sendLocalStatus("finish", (String) null, (String) null);
        } else if (action.equals("connected_status")) {
            // A tun interface that exists while this service is idle belongs to another VPN, so
            // find_other_vpn is reported. In every other case the current state is sent.
            if (!NetUtils.hasTunInterface() || !(state == 0 || state == 5 || state == 6)) {
                sendCurrentState();
            } else {
                sendStatus("find_other_vpn");
                return 1;
            }
        } else if (action.equals("disconnect")) {
            // Each running task is cancelled in its own try and its field is cleared. The stored
            // user id and password are wiped only after disconnectVpn has run.
            this.forceLoginState = 0;
            if (this.loginTask != null) {
                try {
                    this.loginTask.cancel();
                    this.loginTask = null;
                } catch (Exception e3) {
                }
            }
            if (this.updateInfoDownloader != null) {
                try {
                    this.updateInfoDownloader.cancel();
                    this.updateInfoDownloader = null;
                } catch (Exception e4) {
                }
            }
            if (this.configFetchTask != null) {
                try {
                    this.configFetchTask.abort();
                    this.configFetchTask = null;
                } catch (Exception e5) {
                }
            }
            disconnectVpn();
            VpnSettings.putEncryptedString("userId", "");
            VpnSettings.putEncryptedString("password", "");
        } else if (action.equals("fail_permission")) {
            // A permission refusal wipes the stored credentials and sets state 5. Because 5 is one
            // of the states connect accepts, the user can retry right away.
            VpnSettings.putEncryptedString("userId", "");
            VpnSettings.putEncryptedString("password", "");
            sendStatus("fail_permission");
            state = 5;
        } else if (action.equals("twofactor")) {
            String twofactor_type = "";
            if (!VpnSettings.getDecryptedPref("twofactor_type").equals("") && !VpnSettings.getDecryptedPref("twofactor_type").equals("gotp")) {
                if (VpnSettings.getDecryptedPref("twofactor_type").equals("sms")) {
                    twofactor_type = "";
                } else if (VpnSettings.getDecryptedPref("twofactor_type").equals("")) {
                    twofactor_type = "";
                }
            } else {
                twofactor_type = "";
            }
            String xipAddr = VpnSettings.getDecryptedPref("authServerAddr");
            // The two-factor, SMS, OTP-registration and biometric branches all read the auth
            // server host and port from preferences. If the stored port is empty or not a number,
            // Integer.valueOf throws NumberFormatException out of onStartCommand.
            int xport = Integer.valueOf(VpnSettings.getDecryptedPref("authServerAddrPort")).intValue();
            String xuserId = VpnSettings.getDecryptedPref("userId");
            String xtwofactor_number = VpnSettings.getDecryptedPref("twofactor_number");
            // The device info sent with the two-factor login carries clientIp and an extra value
            // taken from whichever tunnel service class the TLS device-port setting selects.
            String deviceInfoForLogin = UrlBuilder.buildDeviceInfo(getApplicationContext(), clientIp,
                    VpnSettings.isDevicePortSsl() ? DcubeVpnTlsService.deviceInfoExtra : DcubeVpnService.deviceInfoExtra).toString();
            LoginTask loginTask2 = new LoginTask();
            loginTask2.connManager = null;
            loginTask2.host = xipAddr;
            loginTask2.port = xport;
            loginTask2.user = xuserId;
            loginTask2.authCode = xtwofactor_number;
            loginTask2.authType = twofactor_type;
            loginTask2.forceLogin = "";
            loginTask2.deviceInfo = deviceInfoForLogin;
            loginTask2.service = this;
            // Each two-factor request runs on a fresh, unpooled thread. onStartCommand returns 1
            // without waiting for it.
            new Thread(loginTask2).start();
        } else if (action.equals("twofactor_request")) {
            String xipAddr = VpnSettings.getDecryptedPref("authServerAddr");
            int xport = Integer.valueOf(VpnSettings.getDecryptedPref("authServerAddrPort")).intValue();
            String xuserId = VpnSettings.getDecryptedPref("userId");
            String smsNumber = VpnSettings.getDecryptedPref("sms_number");
            SmsSendTask smsSendTask = new SmsSendTask();
            smsSendTask.connManager = null;
            smsSendTask.host = xipAddr;
            smsSendTask.port = xport;
            smsSendTask.username = xuserId;
            smsSendTask.phoneNumber = smsNumber;
            smsSendTask.service = this;
            new Thread(smsSendTask).start();
        } else if (action.equals("twofactor_reg_otp")) {
            // The code extra is required here: if it is missing, toString throws
            // NullPointerException.
            String authkey = intent.getStringExtra("code").toString();
            String xipAddr2 = VpnSettings.getDecryptedPref("authServerAddr");
            int xport2 = Integer.valueOf(VpnSettings.getDecryptedPref("authServerAddrPort")).intValue();
            String xuserId2 = VpnSettings.getDecryptedPref("userId");
            OtpKeySetTask otpKeySetTask = new OtpKeySetTask();
            otpKeySetTask.connManager = null;
            otpKeySetTask.host = xipAddr2;
            otpKeySetTask.port = xport2;
            otpKeySetTask.username = xuserId2;
            otpKeySetTask.otpValue = authkey;
            otpKeySetTask.service = this;
            new Thread(otpKeySetTask).start();
        } else if (action.equals("twofactor_req_bio")) {
            String xipAddr3 = VpnSettings.getDecryptedPref("authServerAddr");
            int xport3 = Integer.valueOf(VpnSettings.getDecryptedPref("authServerAddrPort")).intValue();
            String xuserId3 = VpnSettings.getDecryptedPref("userId");
            MobileSendTask mobileSendTask = new MobileSendTask();
            mobileSendTask.connManager = null;
            mobileSendTask.host = xipAddr3;
            mobileSendTask.port = xport3;
            mobileSendTask.username = xuserId3;
            mobileSendTask.service = this;
            new Thread(mobileSendTask).start();
        } else if (action.equals("change_password")) {
            String newPassword3 = "";
            try {
                // The new password arrives URL-encoded. A missing extra or a failed decode leaves
                // it as an empty string instead of aborting the request.
                newPassword3 = URLDecoder.decode(intent.getStringExtra("new_password").toString(), "utf-8");
            } catch (UnsupportedEncodingException | NullPointerException e11) {
            }
            this.oldPassword = VpnSettings.getDecryptedPref("password");
            this.newPassword = newPassword3;
            // In encrypted-password mode a type-3 config fetch against the auth server base URL
            // runs first. Otherwise the change request goes out directly.
            if (VpnSettings.isUseEncryptPassword()) {
                this.retryAttempts = 0;
                requestConfig(3);
            } else {
                requestChangePassword();
            }
        } else if (action.equals("get_macinfo")) {
            Intent irsp = new Intent(Logger2.ACTION);
            irsp.putExtra("connectedStatus", "return_macinfo");
            // Only the first 12 characters of the MAC string are sent, upper-cased. A value
            // shorter than 12 characters would throw StringIndexOutOfBoundsException.
            irsp.putExtra("macInfo", VpnSettings.getMacAddress().substring(0, 12).toUpperCase());
            irsp.addFlags(1073741824);
            sendBroadcast(irsp);
        } else if (action.equals("requestUpdateUI")) {
            // A UI refresh clears disconnectRequested. With a config URL, the refresh runs on its
            // own thread and reports back through onUpdateUiResult; without one, or if the task
            // cannot be built, updateUIResult is sent at once with no extras.
            this.disconnectRequested = false;
            String jsonurl2 = VpnSettings.getDecryptedPref("jsonurl");
            if (!jsonurl2.equals("")) {
                try {
                    new Thread(new UpdateUiTask(jsonurl2, this)).start();
                } catch (Exception e14) {
                    sendLocalStatus("updateUIResult", (String) null, (String) null);
                }
            } else {
                sendLocalStatus("updateUIResult", (String) null, (String) null);
            }
        } else if (action.equals("request_user_login_force")) {
            cancelPreLoginTimer();
            // State 1 means the user confirmed the pre-login prompt raised in proceedConnect, so a
            // forced login is requested, preceded by a type-4 config fetch in encrypted-password
            // mode when a config URL exists. State 2 forwards the confirmation to the tunnel
            // service. Either way forceLoginState ends at 0.
            if (this.forceLoginState == 1) {
                if (!VpnSettings.isUseEncryptPassword() || VpnSettings.getDecryptedPref("jsonurl").length() <= 0) {
                    requestForceLogin();
                } else {
                    this.retryAttempts = 0;
                    requestConfig(4);
                }
            } else if (this.forceLoginState == 2) {
                if (VpnSettings.isDevicePortSsl()) {
                    sendIntent2 = new Intent(this, DcubeVpnTlsService.class);
                } else {
                    sendIntent2 = new Intent(this, DcubeVpnService.class);
                }
                sendIntent2.putExtra("action", "request_user_login_force");
                startService(sendIntent2);
            }
            this.forceLoginState = 0;
        } else if (action.equals("cancel_user_login_force")) {
            cancelPreLoginTimer();
            // Cancelling a prompt raised by this service sets state 0 first, so disconnectVpn
            // takes its immediate branch and broadcasts disconnected.
            if (this.forceLoginState == 1) {
                state = 0;
            }
            disconnectVpn();
        }
        return 1;
    }

    /**
     * Stores the server Settings object and applies the OS-block and allowed-time rules. It
     * returns true when the caller may go on to connect, and false when it has started a group
     * download or ended the session. With listService true it skips both the server settings and
     * the group download, which is how the replay from onGroupInfoResult avoids starting another
     * download. A null object returns true and stores nothing.
     */
    public final boolean applySettings(JSONObject serviceInfo, boolean listService) throws JSONException {
        if (serviceInfo == null) {
            return true;
        }
        if (!listService) {
            VpnSettings.putEncryptedString("vpnServerAddr", serviceInfo.getString("DeviceIP"));
            VpnSettings.putEncryptedString("vpnServerAddrPort", serviceInfo.getString("DevicePort"));
            VpnSettings.putEncryptedString("authServerAddr", serviceInfo.getString("AuthenticationIP"));
            VpnSettings.putEncryptedString("authServerAddrPort", serviceInfo.getString("AuthenticationPort"));
            VpnSettings.putEncryptedString("", serviceInfo.getString("Key"));
            VpnSettings.putEncryptedString("useSSL", serviceInfo.getString("AuthenticationPortSSL").equals("1") ? "true" : "false");
            String encryptionType = serviceInfo.getString("IKECrypt");
            String encryptionKeySize = serviceInfo.getString("IKECryptKey");
            // Cipher codes 1, 3 and 4 map to AES, SEED and ARIA, and codes 2 and 5 store an empty
            // name. Key-size codes 1, 2 and 3 map to 128, 192 and 256 bits. Any other code leaves
            // the previously stored value as it was.
            if (encryptionType.equals("1")) {
                VpnSettings.putEncryptedString("encryptionType", "AES");
            } else if (encryptionType.equals("2")) {
                VpnSettings.putEncryptedString("encryptionType", "");
            } else if (encryptionType.equals("3")) {
                VpnSettings.putEncryptedString("encryptionType", "SEED");
            } else if (encryptionType.equals("4")) {
                VpnSettings.putEncryptedString("encryptionType", "ARIA");
            } else if (encryptionType.equals("5")) {
                VpnSettings.putEncryptedString("encryptionType", "");
            }
            if (encryptionKeySize.equals("1")) {
                VpnSettings.putEncryptedString("encryptionKeySize", "128 bits");
            } else if (encryptionKeySize.equals("2")) {
                VpnSettings.putEncryptedString("encryptionKeySize", "192 bits");
            } else if (encryptionKeySize.equals("3")) {
                VpnSettings.putEncryptedString("encryptionKeySize", "256 bits");
            }
            String transportType = serviceInfo.getString("IPsecCrypt");
            String transportKeySize = serviceInfo.getString("IPsecCryptKey");
            if (transportType.equals("1")) {
                VpnSettings.putEncryptedString("transportType", "AES");
            } else if (transportType.equals("2")) {
                VpnSettings.putEncryptedString("transportType", "");
            } else if (transportType.equals("3")) {
                VpnSettings.putEncryptedString("transportType", "SEED");
            } else if (transportType.equals("4")) {
                VpnSettings.putEncryptedString("transportType", "ARIA");
            } else if (transportType.equals("5")) {
                VpnSettings.putEncryptedString("transportType", "");
            }
            if (transportKeySize.equals("1")) {
                VpnSettings.putEncryptedString("transportKeySize", "128 bits");
            } else if (transportKeySize.equals("2")) {
                VpnSettings.putEncryptedString("transportKeySize", "192 bits");
            } else if (transportKeySize.equals("3")) {
                VpnSettings.putEncryptedString("transportKeySize", "256 bits");
            }
            VpnSettings.putEncryptedString("retryCount", serviceInfo.getString("ReconnectSize"));
            // ReconnectInterval is bucketed: up to 10 gives 0, 11–60 gives 1, 61–120 gives 2,
            // 121–180 gives 3, 181–240 gives 4, 241–300 gives 5, and over 300 gives 0 again.
            // Example: 90 fails the first two tests and then meets 90 ≤ 120, so 2 is stored.
            Integer nReconnectInterval = Integer.valueOf(serviceInfo.getString("ReconnectInterval"));
            if (nReconnectInterval.intValue() <= 10) {
                VpnSettings.putEncryptedString("timeInterval", "0");
            } else if (nReconnectInterval.intValue() <= 10 || nReconnectInterval.intValue() > 60) {
                if (nReconnectInterval.intValue() <= 60 || nReconnectInterval.intValue() > 120) {
                    if (nReconnectInterval.intValue() <= 120 || nReconnectInterval.intValue() > 180) {
                        if (nReconnectInterval.intValue() <= 180 || nReconnectInterval.intValue() > 240) {
                            if (nReconnectInterval.intValue() <= 240 || nReconnectInterval.intValue() > 300) {
                                VpnSettings.putEncryptedString("timeInterval", "0");
                            } else {
                                VpnSettings.putEncryptedString("timeInterval", "5");
                            }
                        } else {
                            VpnSettings.putEncryptedString("timeInterval", "4");
                        }
                    } else {
                        VpnSettings.putEncryptedString("timeInterval", "3");
                    }
                } else {
                    VpnSettings.putEncryptedString("timeInterval", "2");
                }
            } else {
                VpnSettings.putEncryptedString("timeInterval", "1");
            }
            VpnSettings.putEncryptedString("timeout", serviceInfo.getString("TrafficTimeout"));
            // TrafficTimeoutIP holds a JSON array text of ranges, and each range is stored as a
            // "start,end" string of long values. Any failure while parsing stores an empty range
            // list instead.
            try {
                String trafficTimeoutIps = serviceInfo.getString("TrafficTimeoutIP");
                if (trafficTimeoutIps != null && trafficTimeoutIps.length() > 0) {
                    JSONArray jarr = new JSONArray(trafficTimeoutIps);
                    JSONArray rangeArr = new JSONArray();
                    for (int i = 0; i < jarr.length(); i++) {
                        IpRange mIpRange2 = new IpRange(jarr.getString(i));
                        mIpRange2.isLittleEndian = true;
                        // isLittleEndian is set to true just before, so both conditionals take
                        // their first branch: start is built from first and end from last, with no
                        // plus-one or minus-one adjustment.
                        long start = IpRange.toLong(IpRange.format(mIpRange2, IpRange.toOctets(mIpRange2, mIpRange2.isLittleEndian ? mIpRange2.first : mIpRange2.last - mIpRange2.first > 1 ? mIpRange2.first + 1 : 0)));
                        long end = IpRange.toLong(IpRange.format(mIpRange2, IpRange.toOctets(mIpRange2, mIpRange2.isLittleEndian ? mIpRange2.last : mIpRange2.last - mIpRange2.first > 1 ? mIpRange2.last - 1 : 0)));
                        rangeArr.put(String.valueOf(start) + "," + String.valueOf(end));
                    }
                    VpnSettings.putEncryptedString("trafficTimeoutRange", rangeArr.toString());
                }
            } catch (Exception e1) {
                VpnSettings.putEncryptedString("trafficTimeoutRange", "");
            }
            String heartbeatInterval = serviceInfo.getString("HeartbeatInterval");
            String heartbeatThreshold = serviceInfo.getString("HeartbeatCheckInterval");
            // An empty or "null" text falls back to threshold 10 and interval 1. With a positive
            // integer interval, the stored threshold becomes check interval × 2 ÷ interval,
            // truncated, with 3 replacing a non-positive result and 10 as the ceiling. Example:
            // the defaults give 10 × 2 ÷ 1 = 20, clamped to 10; a check of 5 with an interval of 4
            // gives 2.5, truncated to 2. If the interval is not an integer, the raw threshold text
            // is stored.
            if (heartbeatThreshold == null || heartbeatThreshold.equals("") || heartbeatThreshold.toLowerCase().equals("null")) {
                heartbeatThreshold = "10";
            }
            if (heartbeatInterval == null || heartbeatInterval.equals("") || heartbeatInterval.toLowerCase().equals("null")) {
                heartbeatInterval = "1";
            }
            try {
                if (Integer.valueOf(heartbeatInterval).intValue() > 0) {
                    int threshold = (int) (Integer.valueOf(heartbeatThreshold).intValue() * 2 / Double.valueOf(heartbeatInterval).doubleValue());
                    if (threshold <= 0) {
                        threshold = 3;
                    } else if (threshold > 10) {
                        threshold = 10;
                    }
                    heartbeatThreshold = String.valueOf(threshold);
                }
            } catch (Exception e2) {
            }
            VpnSettings.putEncryptedString("heartbeatInterval", heartbeatInterval);
            VpnSettings.putEncryptedString("heartbeatThreshold", heartbeatThreshold);
            try {
                // Backslashes are stripped from the AddRouteInfo array text before it is stored. A
                // missing array stores an empty string.
                VpnSettings.putEncryptedString("addRouteInfo", serviceInfo.getJSONArray("AddRouteInfo").toString().replace("\\", ""));
            } catch (JSONException e3) {
                VpnSettings.putEncryptedString("addRouteInfo", "");
            }
            try {
                VpnSettings.putEncryptedString("reconnectDisableAuthFailed", serviceInfo.getString("ReconnectDisableAuthFailed"));
            } catch (JSONException e4) {
                VpnSettings.putEncryptedString("reconnectDisableAuthFailed", "0");
            }
            try {
                VpnSettings.putEncryptedString("devicePortSSL", serviceInfo.getString("DevicePortSSL"));
                AppHelper.logCaller();
            } catch (Exception e5) {
                AppHelper.logCaller();
                VpnSettings.putEncryptedString("devicePortSSL", "0");
            }
            try {
                VpnSettings.putEncryptedString("add_classless_route", serviceInfo.getString("AddClasslessRouteInfo"));
            } catch (Exception e6) {
                VpnSettings.putEncryptedString("add_classless_route", "");
            }
        }
        // After a full settings store, a known group with a group file and a config URL starts an
        // UpdateInfoDownloader, unless one is already running. The session stays in state 1 and
        // false stops the caller; onGroupInfoResult later replays the config. If the downloader
        // cannot be built, the checks below run instead.
        if (!(listService || VpnSettings.getDecryptedPref("groupName").length() <= 0 || VpnSettings.getDecryptedPref("groupFileExist").equals(""))) {
            String jsonUrl = VpnSettings.getJsonUrl();
            if (!(jsonUrl == null || jsonUrl.equals("") || this.updateInfoDownloader != null)) {
                try {
                    this.updateInfoDownloader = new UpdateInfoDownloader(jsonUrl, this);
                    new Thread(this.updateInfoDownloader).start();
                    state = 1;
                    sendStatus("connecting");
                    return false;
                } catch (IOException e7) {
                }
            }
        }
        try {
            // A non-null message from findMatchingVersionMessage ends the session with that
            // message as the toast; the invalidOS marker is swapped for the localized
            // unsupported-client text. A missing OSBlock array skips this check.
            JSONArray osBlocks = serviceInfo.getJSONArray("OSBlock");
            String blockMessage = UrlBuilder.findMatchingVersionMessage(osBlocks);
            if (blockMessage != null) {
                String failMessage = blockMessage;
                if (blockMessage.equals("invalidOS")) {
                    failMessage = getString(R.string.auth_failure_unsupported_client);
                }
                this.lastContent = null;
                terminate(failMessage);
                return false;
            }
        } catch (Exception e8) {
        }
        String closeAllowTimeString = null;
        boolean useCloseAllowTime = false;
        try {
            closeAllowTimeString = serviceInfo.getString("AllowTimeAlert");
            try {
                useCloseAllowTime = serviceInfo.getString("UseCloseAllowTime").equals("1");
            } catch (Exception e10) {
            }
        } catch (Exception e9) {
        }
        // The allowed-time fields are cleared before each check. If isAllowedTime says no, the
        // session ends with the AllowTimeAlert text as its toast; a missing AllowTime array skips
        // the check.
        try {
            VpnSettings.editor.putString("allowTimeEnd", "");
            VpnSettings.editor.putString("allowTimeAlert", "");
            VpnSettings.editor.commit();
            JSONArray jsonArray = serviceInfo.getJSONArray("AllowTime");
            if (!UrlBuilder.isAllowedTime(jsonArray, closeAllowTimeString, useCloseAllowTime)) {
                Log.e("SslVpnSvc", "Terminate due to not allowed time");
                this.lastContent = null;
                terminate(closeAllowTimeString);
                return false;
            }
        } catch (Exception e11) {
        }
        // The banners are kept only when both keys exist. If PwdBanner is missing, the
        // customUserId just committed is overwritten with an empty string. Both paths return true.
        try {
            String id_banner = serviceInfo.getString("IDBanner");
            VpnSettings.editor.putString("customUserId", id_banner);
            VpnSettings.editor.commit();
            String pass_banner = serviceInfo.getString("PwdBanner");
            VpnSettings.editor.putString("customPassword", pass_banner);
            VpnSettings.editor.commit();
            return true;
        } catch (Exception e12) {
            AppHelper.logCaller();
            VpnSettings.editor.putString("customUserId", "");
            VpnSettings.editor.commit();
            VpnSettings.editor.putString("customPassword", "");
            VpnSettings.editor.commit();
            return true;
        }
    }

    /**
     * Handles the group-info download. A 200 response with content replaces lastContent only when
     * no sign header mismatches; otherwise the earlier lastContent is replayed. The replay passes
     * true, so applySettings neither rewrites the server settings nor downloads again.
     */
    public final void onGroupInfoResult(String content, int statusCode, String signKey, byte[] headArray, Header[] headers) {
        this.updateInfoDownloader = null;
        Boolean isSignValid = true;
        if (statusCode == 200 && content.length() > 0) {
            if (headers != null && headers.length > 0) {
                for (int i = 0; i < headers.length; i++) {
                    try {
                        String splitName = headers[i].getValue();
                        // Each header value is split at its first '='. The expected sign is the
                        // Base64 HMAC-SHA256 of headArray keyed by signKey, and a mismatch counts
                        // only when both values are non-null. A header value without '=' throws
                        // and is skipped.
                        int firstPos = splitName.indexOf("=");
                        String cookieName = splitName.substring(0, firstPos).toString();
                        String cookieValue = headers[i].getValue().substring(firstPos + 1, headers[i].getValue().length()).toString();
                        if (cookieName.equals("sign") && signKey != null && headArray != null) {
                            String hSign = CryptoUtils.hmacSha256Base64(signKey, headArray);
                            if (!(cookieValue == null || hSign == null || hSign.equals(cookieValue))) {
                                isSignValid = false;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (isSignValid.booleanValue()) {
                this.lastContent = content;
            }
        }
        applyConfig(this.lastContent, true);
    }

    /**
     * Ignored once the session is connected (state 3). The cookies are joined into object text
     * that org.json's lenient parser reads. Content containing logout.cgi means the two-factor
     * step passed; anything else goes to onTwoFactorFailure with the parsed cookies.
     */
    public final void onTwoFactorResult(String content, List<Cookie> cookies) {
        if (state != 3) {
            String cookieStr = "";
            if (cookies != null) {
                for (int i = 0; i < cookies.size(); i++) {
                    if (i != 0) {
                        cookieStr = cookieStr + ",";
                    }
                    // Example: cookies login_failcnt=2 and motd=hi build the text
                    // {login_failcnt:2,motd:"hi"}. motd and empty values are quoted, and a null
                    // value adds only the name. If the text does not parse, the JSONException is
                    // swallowed and no handler runs.
                    cookieStr = cookieStr + ((Cookie) cookies.get(i)).getName();
                    if (((Cookie) cookies.get(i)).getValue() != null) {
                        if (((Cookie) cookies.get(i)).getName().equals("motd") || ((Cookie) cookies.get(i)).getValue().equals("")) {
                            cookieStr = cookieStr + ":\"" + ((Cookie) cookies.get(i)).getValue() + "\"";
                        } else {
                            cookieStr = cookieStr + ":" + ((Cookie) cookies.get(i)).getValue();
                        }
                    }
                }
            }
            try {
                JSONObject jObj = new JSONObject("{" + cookieStr + "}");
                if (content == null || content.indexOf("logout.cgi") < 0) {
                    onTwoFactorFailure(jObj);
                } else if (Integer.valueOf(VpnSettings.getDecryptedPref("forceChangePassword")).intValue() == 1) {
                    onPasswordChangeRequired(cookies);
                } else {
                    onLoginSuccess(cookies);
                }
            } catch (JSONException e1) {
            }
        }
    }

    /**
     * Parses a config JSON. A SystemVersion2 of at least 65536 sets the new-packet flag, and
     * Settings then goes through applySettings. Only when that returns true are Launch and Show
     * stored and proceedConnect run. reconnectStep2 is passed through as listService. Null or
     * empty content returns silently, while malformed JSON or a missing Settings object ends in
     * failAndStop.
     */
    public final void applyConfig(String content, boolean reconnectStep2) {
        if (content == null || content.length() == 0) {
            return;
        }
        try {
            JSONObject jObj = new JSONObject(content);
            try {
                String str = jObj.getString("SystemVersion2");
                boolean support_new_packets = true;
                if (str == null || Integer.valueOf(str).intValue() < 65536) {
                    support_new_packets = false;
                }
                VpnSettings.setSupportNewPackets(support_new_packets);
            } catch (Exception e) {
                VpnSettings.setSupportNewPackets(false);
            }
            try {
                if (applySettings(jObj.getJSONObject("Settings"), reconnectStep2)) {
                    try {
                        // Launch is stored only when ConfigVersion is 1 or higher and the object
                        // is non-empty. A missing key skips it silently.
                        Integer version = Integer.valueOf(jObj.getString("ConfigVersion"));
                        if (version.intValue() >= 1) {
                            JSONObject launch_info = jObj.getJSONObject("Launch");
                            if (launch_info != null && launch_info.length() > 0) {
                                VpnSettings.putEncryptedString("redirectSetting", jObj.getJSONObject("Launch").toString());
                            }
                        }
                    } catch (JSONException e2) {
                    }
                    JSONObject show = null;
                    try {
                        JSONObject show2 = jObj.getJSONObject("Show");
                        show = show2;
                    } catch (JSONException e3) {
                    }
                    if (show != null) {
                        try {
                            if (show.getString("ShowStaticDhcp") != null) {
                                VpnSettings.putEncryptedString("staticDhcp", show.getString("ShowStaticDhcp"));
                            }
                        } catch (Exception e4) {
                        }
                        try {
                            String showStaticDhcpGroup = show.getString("ShowStaticDhcpGroup");
                            if (showStaticDhcpGroup != null) {
                                VpnSettings.putEncryptedString("staticDhcpGroup", showStaticDhcpGroup);
                            }
                        } catch (Exception e5) {
                        }
                        try {
                            String runChecksum = show.getString("ShowChecksum");
                            VpnSettings.putEncryptedString("runChecksum", runChecksum);
                            // A value of 1 starts a worker when none is alive, and 0 interrupts a
                            // running one. Any other value is stored without touching the thread.
                            if (runChecksum.equals("1") && (this.checksumThread == null || !this.checksumThread.isAlive())) {
                                this.checksumThread = new Thread(new ChecksumTask(this));
                                this.checksumThread.start();
                            } else if (runChecksum.equals("0") && this.checksumThread != null && this.checksumThread.isAlive()) {
                                this.checksumThread.interrupt();
                            }
                            // The remaining Show flags are only read when ShowChecksum is present.
                            try {
                                VpnSettings.setDropTunnelData(show.getString("ShowDropTunnelData").equals("1"));
                            } catch (Exception e7) {
                                VpnSettings.setDropTunnelData(false);
                            }
                            try {
                                VpnSettings.setRandomMac(show.getString("ShowRandomMac").equals("1"));
                            } catch (Exception e8) {
                                VpnSettings.setRandomMac(false);
                            }
                            try {
                                boolean isShowBlockIPv6 = show.getString("ShowBlockIPv6").equals("1");
                                VpnSettings.editor.putBoolean("blockIpv6", isShowBlockIPv6);
                                VpnSettings.editor.commit();
                            } catch (Exception e9) {
                                VpnSettings.editor.putBoolean("blockIpv6", false);
                                VpnSettings.editor.commit();
                            }
                            try {
                                boolean skipForceLogoutPopup = show.getString("ShowNoLoginForcePopup").equals("1");
                                VpnSettings.editor.putBoolean("skipForceLogoutPopup", skipForceLogoutPopup);
                                VpnSettings.editor.commit();
                            } catch (Exception e10) {
                                VpnSettings.editor.putBoolean("skipForceLogoutPopup", false);
                                VpnSettings.editor.commit();
                            }
                        } catch (JSONException e6) {
                        }
                    }
                    // proceedConnect either starts the tunnel, opens the pre-login prompt or
                    // reports a setting failure, and finish is sent after each of these.
                    proceedConnect();
                    sendLocalStatus("finish", (String) null, (String) null);
                }
            } catch (JSONException e11) {
                failAndStop(getString(R.string.auth_failure_request_url_not_found));
            }
        } catch (JSONException e12) {
            failAndStop(getString(R.string.auth_failure_request_url_not_found));
        }
    }

    public final void onBioRequestResult(String response, List<Cookie> cookies) {
        String authkey;
        // Success means the response contains "success" in any letter case. The last authkey
        // cookie becomes the authkey extra, because the loop carries authkey2 forward through
        // non-matching cookies. Any trid cookie is stored. On failure, the cookie err_msg travels
        // with the fail status when there is one.
        if (response == null || !response.toLowerCase().contains("success")) {
            String errMsg = extractErrMsg(cookies);
            if (errMsg == null || errMsg.length() <= 0) {
                sendStatus("twofactor_req_bio_fail");
            } else {
                sendStatusExtras("twofactor_req_bio_fail", "err_msg", errMsg, (String) null, (String) null);
            }
        } else {
            String authkey2 = "";
            if (cookies != null) {
                for (int i = 0; i < cookies.size(); i++) {
                    try {
                        if (cookies.get(i).getName().equals("authkey")) {
                            authkey = cookies.get(i).getValue();
                        } else {
                            authkey = authkey2;
                        }
                        if (cookies.get(i).getName().equals("trid")) {
                            VpnSettings.putEncryptedString("twofactor_trid", cookies.get(i).getValue());
                        }
                        authkey2 = authkey;
                    } catch (Exception e1) {
                    }
                }
            }
            sendStatusExtras("twofactor_req_bio_success", "authkey", authkey2, (String) null, (String) null);
        }
    }

    public final void onSmsRequestResult(String response, List<Cookie> cookies) {
        if (response == null || !response.toLowerCase().contains("success")) {
            AppHelper.logCaller();
            String errMsg = extractErrMsg(cookies);
            if (errMsg == null || errMsg.length() <= 0) {
                sendStatus("twofactor_request_fail");
                return;
            }
            sendStatusExtras("twofactor_request_fail", "err_msg", errMsg, (String) null, (String) null);
            return;
        }
        // The first trid cookie is stored, or an empty string when there is none. With a null
        // cookie list, the stored trid is left untouched.
        if (cookies != null) {
            String trid = "";
            for (int i = 0; i < cookies.size(); i++) {
                try {
                    if (cookies.get(i).getName().equals("trid")) {
                        trid = cookies.get(i).getValue();
                        break;
                    }
                } catch (Exception e) {
                }
            }
            VpnSettings.putEncryptedString("twofactor_trid", trid);
        }
        sendStatus("twofactor_request_success");
    }

    /**
     * Marks the session connected in preferences and sets state 3 before sending
     * second_auth_complete to the tunnel service. The login cookies and a zero reconnect count go
     * into static fields of the tunnel class the TLS setting selects. If remoteService is null,
     * setEnabled throws after those assignments and the exception is swallowed.
     */
    public final void onLoginSuccess(List<Cookie> cookies) {
        Intent intent;
        Log.i("SslVpnSvc", "UserLogin success");
        VpnSettings.editor.putBoolean("connected", true);
        VpnSettings.editor.commit();
        cancelPreLoginTimer();
        state = 3;
        sendStatus("connected");
        Boolean bool = true;
        this.apiConnected = bool;
        VpnSettings.putEncryptedString("apiConnect", String.valueOf(bool));
        showToast(getString(R.string.auth_success), false);
        try {
            if (VpnSettings.isDevicePortSsl()) {
                DcubeVpnTlsService.loginCookies = cookies;
                DcubeVpnTlsService.reconnectCount = 0;
            } else {
                DcubeVpnService.loginCookies = cookies;
                DcubeVpnService.reconnectCount = 0;
            }
            this.remoteService.setEnabled(false);
        } catch (Exception e) {
        }
        if (VpnSettings.isDevicePortSsl()) {
            intent = new Intent(this, DcubeVpnTlsService.class);
        } else {
            intent = new Intent(this, DcubeVpnService.class);
        }
        intent.putExtra("action", "second_auth_complete");
        startService(intent);
    }

    /**
     * Performs the same cookie hand-off as onLoginSuccess, but calls setEnabled(true) and leaves
     * state unchanged. The UI gets password_reset_required with the password rule, plus remainTime
     * only when alertChangePasswd is positive. The popup timer then starts with its fixed 180 s.
     */
    public final void onPasswordChangeRequired(List<Cookie> cookies) {
        boolean isAlert;
        Log.i("SslVpnSvc", "UserLogin success, request changing password");
        try {
            if (VpnSettings.isDevicePortSsl()) {
                DcubeVpnTlsService.loginCookies = cookies;
                DcubeVpnTlsService.reconnectCount = 0;
            } else {
                DcubeVpnService.loginCookies = cookies;
                DcubeVpnService.reconnectCount = 0;
            }
            this.remoteService.setEnabled(true);
        } catch (Exception e) {
        }
        Intent br = new Intent(Logger2.ACTION);
        br.putExtra("connectedStatus", "password_reset_required");
        br.putExtra("passwordRule", VpnSettings.getDecryptedPref("password_rule"));
        long remainedTime = 0;
        try {
            isAlert = VpnSettings.prefs.getInt("alertChangePasswd", 0) > 0;
        } catch (Exception e1) {
            isAlert = false;
        }
        if (isAlert) {
            try {
                remainedTime = VpnSettings.prefs.getLong("remainedChangePasswd", 0);
            } catch (Exception e2) {
            }
            br.putExtra("remainTime", String.valueOf(remainedTime));
        }
        br.addFlags(1073741824);
        sendBroadcast(br);
        startPopupTimer(false);
    }

    public final void proceedConnect() {
        Context appContext = getApplicationContext();
        // Builds the cache directory path, external when available and internal otherwise, and
        // deletes it if it exists; File.delete removes a directory only when it is empty.
        File d = new File((appContext.getExternalCacheDir() != null ? appContext.getExternalCacheDir() : appContext.getCacheDir()).getPath() + "");
        if (d.exists()) {
            d.delete();
        }
        if (!VpnSettings.isVpnConfigured()) {
            state = 6;
            this.lastContent = null;
            sendStatus("fail_setting");
            return;
        }
        if (VpnSettings.getDecryptedPref("").length() > 0) {
            String preLoginOption = VpnSettings.getDecryptedPref("preLoginOption");
            // An option of 1 opens a prompt: forceLoginState becomes 1, a type-1 ServiceTimerTask
            // is scheduled after 60000 ms, and force_login_alert is broadcast. An option of 2
            // requests the forced login immediately. Any other value falls through to starting the
            // tunnel. A non-numeric option throws NumberFormatException.
            if (preLoginOption.length() > 0) {
                int appType = Integer.valueOf(preLoginOption).intValue();
                if (appType == 1) {
                    this.forceLoginState = 1;
                    ServiceTimerTask mTask = new ServiceTimerTask(1, this);
                    cancelPreLoginTimer();
                    this.preLoginTimer = new Timer();
                    this.preLoginTimer.schedule(mTask, 60000);
                    String force_ip = VpnSettings.getDecryptedPref("");
                    sendStatusExtras("force_login_alert", "ipInfo", force_ip, (String) null, (String) null);
                    return;
                } else if (appType == 2) {
                    requestForceLogin();
                    return;
                }
            }
        }
        startVpnService();
    }

    /**
     * The message is handed to toastHandler, so the toast is shown on that handler's thread.
     * msg.what is 1 for a plain message and 0 when isConfigClear is set; ToastHandler decides what
     * each value does.
     */
    public final void showToast(String alertMessage, boolean isConfigClear) {
        Message msg = new Message();
        boolean z = false;
        if (!isConfigClear) {
            z = true;
        }
        msg.what = z ? 1 : 0;
        msg.obj = alertMessage;
        this.toastHandler.sendMessage(msg);
    }

    /**
     * Broadcast on the local-status action with a localStatus code. The single extra is added only
     * when both key and value are non-empty, so callers pass nulls when they have none.
     */
    public final void sendLocalStatus(String resultCode, String key, String val) {
        Intent irsp = new Intent("com.welvovio.sslvpn.localStatus");
        irsp.putExtra("localStatus", resultCode);
        if (!(key == null || key.length() <= 0 || val == null || val.length() <= 0)) {
            irsp.putExtra(key, val);
        }
        irsp.addFlags(1073741824);
        sendBroadcast(irsp);
    }

    public final void onProcessBlocked(JSONObject jObj) {
        if (this.checksumThread != null && this.checksumThread.isAlive()) {
            this.checksumThread.interrupt();
        }
        String message = null;
        String redirect = null;
        try {
            message = jObj.getString("message");
            redirect = jObj.getString("redirect");
        } catch (Exception e) {
        }
        cancelNotifications();
        if (redirect != null && redirect.length() > 0) {
            if (!redirect.contains("://")) {
                redirect = "http://" + redirect;
            }
            try {
                Intent serviceIntent = new Intent("android.intent.action.VIEW", Uri.parse(redirect));
                serviceIntent.addFlags(805306368);
                startActivity(serviceIntent);
            } catch (Exception e2) {
            }
        }
        state = 0;
        sendLocalStatus("finish", "FindProcessMsgAndroid", message);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e3) {
        }
        stopSelf();
    }

    /**
     * Sends a status broadcast on Logger2.ACTION under connectedStatus. twofactor_required also
     * carries the two-factor type and option extras. Exceptions are swallowed, so a failed report
     * does not reach the caller.
     */
    public final void sendStatus(String state2) {
        try {
            Intent iBroadCast = new Intent(Logger2.ACTION);
            iBroadCast.putExtra("connectedStatus", state2);
            if (state2.equals("twofactor_required")) {
                addTwofactorExtras(iBroadCast);
            }
            iBroadCast.addFlags(1073741824);
            sendBroadcast(iBroadCast);
            Log.d("SslVpnSvc", "send BR message : " + state2);
        } catch (Exception e1) {
        }
    }

    /**
     * Each of the two optional extras is added only when both its name and its value are
     * non-empty, so callers pass nulls for slots they do not use.
     */
    public final void sendStatusExtras(String state2, String param1Name, String param1Value, String param2Name, String param2Value) {
        try {
            Intent iBroadCast = new Intent(Logger2.ACTION);
            iBroadCast.putExtra("connectedStatus", state2);
            if (!(param1Name == null || param1Name.length() <= 0 || param1Value == null || param1Value.length() <= 0)) {
                iBroadCast.putExtra(param1Name, param1Value);
            }
            if (!(param2Name == null || param2Name.length() <= 0 || param2Value == null || param2Value.length() <= 0)) {
                iBroadCast.putExtra(param2Name, param2Value);
            }
            iBroadCast.addFlags(1073741824);
            sendBroadcast(iBroadCast);
            Log.d("SslVpnSvc", "send BR message : " + state2);
        } catch (Exception e1) {
        }
    }

    /**
     * Returns the first err_msg cookie, URL-decoded as UTF-8. It returns an empty string when the
     * list is null or empty, has no such cookie, or fails to decode, and callers treat an empty
     * string as no message.
     */
    public static String extractErrMsg(List<Cookie> cookies) {
        if (cookies != null && cookies.size() != 0) {
            try {
                for (int i = 0; i < cookies.size(); i++) {
                    if (cookies.get(i).getName().equals("err_msg")) {
                        return URLDecoder.decode(cookies.get(i).getValue(), "UTF-8");
                    }
                }
            } catch (Exception e1) {
            }
        }
        return "";
    }

    /**
     * Begins a fresh attempt: it clears the two-factor fail counter and the forced-login state and
     * stores the credentials taken from the intent. It also clears per-session values: static IP,
     * current network, accessibleAddrBefoeLogin, the drop-tunnel flag, and the last failure reason
     * and error message. The pre-login option is reset to 0.
     */
    public final void saveLoginInfo() {
        this.loginFailCount = 0;
        this.forceLoginState = 0;
        VpnSettings.putEncryptedString("userId", this.userId);
        VpnSettings.putEncryptedString("password", this.password);
        VpnSettings.putEncryptedString("clientStaticIp", "");
        VpnSettings.putEncryptedString("", "");
        VpnSettings.putEncryptedString("preLoginOption", "0");
        VpnSettings.editor.putString("currentNetwork", "");
        VpnSettings.editor.commit();
        VpnSettings.putEncryptedString("accessibleAddrBefoeLogin", "");
        VpnSettings.setDropTunnelData(false);
        VpnSettings.putEncryptedString("loginFailureReson", "");
        VpnSettings.putEncryptedString("loginErrorMessage", "");
    }

    public final void startVpnService() {
        Intent sendIntent;
        if (VpnSettings.isDevicePortSsl()) {
            sendIntent = new Intent(this, DcubeVpnTlsService.class);
        } else {
            sendIntent = new Intent(this, DcubeVpnService.class);
        }
        sendIntent.putExtra("userid", this.userId);
        // altPassword takes precedence over password whenever it is non-null.
        String str = this.altPassword;
        if (str == null) {
            str = this.password;
        }
        sendIntent.putExtra("password", str);
        // Starts the service in the foreground unless the platform is flagged as legacy. A null
        // ComponentName means the service could not be started, which resets the session to
        // disconnected.
        if ((!VpnSettings.isLegacyPlatform() ? startForegroundService(sendIntent) : startService(sendIntent)) == null) {
            state = 0;
            sendStatus("disconnected");
            return;
        }
        if (!VpnSettings.getDecryptedPref("exitstart").equals("")) {
            this.startTime = Long.valueOf(VpnSettings.getDecryptedPref("exitstart")).longValue();
        }
        // If the time in exitstart lies between 1650 and 5000 ms ago, this thread broadcasts
        // connecting and sleeps for the rest of the 5 s. Example: a gap of 2000 ms sleeps 3000 ms.
        // Without exitstart, startTime keeps its previous value (0 at first), so the gap is far
        // above 5000 and no sleep happens.
        long terminateGap = System.currentTimeMillis() - this.startTime;
        if (terminateGap > 1650 && terminateGap < 5000) {
            try {
                sendStatus("connecting");
                Thread.sleep(5000 - terminateGap);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        try {
            // Binds with flag 1 (BIND_AUTO_CREATE) through connection; the later unbind calls use
            // the same object.
            bindService(sendIntent, this.connection, 1);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    public final void sendCurrentState() {
        // The checks run in order: incomplete settings report fail_setting and force state 6
        // first, and an open forced-login prompt is reported ahead of the numeric state. A state
        // outside 0–9 sends nothing.
        if (!VpnSettings.isVpnConfigured()) {
            state = 6;
            sendStatus("fail_setting");
        } else if (this.forceLoginState > 0) {
            sendStatusExtras("force_login_alert", "ipInfo", VpnSettings.getDecryptedPref(""), (String) null, (String) null);
        } else if (state == 0) {
            sendStatus("disconnected");
        } else if (state == 1 || state == 2) {
            sendStatus("connecting");
        } else if (state == 3) {
            sendStatus("connected");
        } else if (state == 4) {
            sendStatus("disconnecting");
        } else if (state == 5) {
            sendStatus("fail_permission");
        } else if (state == 6) {
            sendStatus("fail_setting");
        } else if (state == 7 || state == 8) {
            sendStatus("twofactor_required");
        } else if (state == 9) {
            sendStatus("twofactor_max_fail");
        }
    }

    public final void onTwoFactorFailure(JSONObject jObj) {
        try {
            // getString throws on a missing key, so unless all three counters are present, none of
            // them is stored.
            String failureCount2 = jObj.getString("login_failcnt");
            String blockCount = jObj.getString("blockcount");
            String blockRemain = jObj.getString("blockremain");
            VpnSettings.putEncryptedString("loginFailureCount", failureCount2 == null ? "0" : failureCount2);
            VpnSettings.putEncryptedString("loginBlockCount", blockCount == null ? "0" : blockCount);
            VpnSettings.putEncryptedString("loginBlockRemainTime", blockRemain == null ? "0" : blockRemain);
        } catch (Exception e1) {
        }
        Intent br = new Intent(Logger2.ACTION);
        try {
            String btMessage = "";
            // The message is built from the decoded err_msg, with err_code appended in
            // parentheses, or from the default failure text plus the code. failreason is parsed
            // into a code only when err_code is absent.
            if (!jObj.isNull("err_msg")) {
                try {
                    btMessage = URLDecoder.decode(jObj.getString("err_msg"), "UTF-8");
                } catch (Exception e2) {
                }
                br.putExtra("err_msg", btMessage);
            }
            if (!jObj.isNull("err_code")) {
                String errmsg = jObj.getString("err_code");
                br.putExtra("err_code", errmsg);
                if (btMessage.length() == 0) {
                    btMessage = getString(R.string.auth_failure_default) + "(" + errmsg + ").";
                } else {
                    btMessage = btMessage + "(" + errmsg + ")";
                }
            } else if (!jObj.isNull("failreason")) {
                String errmsg2 = String.valueOf(CipherSpec.parseCode(jObj.getString("failreason")));
                if (btMessage.length() == 0) {
                    btMessage = getString(R.string.auth_failure_default) + "(" + errmsg2 + ").";
                }
                br.putExtra("err_code", errmsg2);
            }
            if (btMessage.length() > 0) {
                showToast(btMessage, false);
            }
            // Example with twofactorRetryCount at 3: the first and second failures give state 8
            // and twofactor_fail. The third gives state 9, resets the counter to 0 and sends
            // twofactor_max_fail, then cancels the popup timer and disconnects.
            this.loginFailCount++;
            try {
                Integer.valueOf(VpnSettings.getDecryptedPref("loginBlockCount")).intValue();
            } catch (Exception e3) {
            }
            int etFailCount = this.loginFailCount;
            int twofactorRetryCount = 3;
            try {
                twofactorRetryCount = VpnSettings.prefs.getInt("twofactorRetryCount", 3);
            } catch (Exception e4) {
            }
            if (etFailCount < twofactorRetryCount) {
                state = 8;
            } else {
                state = 9;
                this.loginFailCount = 0;
            }
            br.putExtra("connectedStatus", state == 9 ? "twofactor_max_fail" : "twofactor_fail");
            br.addFlags(1073741824);
            sendBroadcast(br);
            if (state == 9) {
                cancelPreLoginTimer();
                showToast(getString(R.string.auth_failure_two_factor_exceeded), false);
                disconnectVpn();
            }
        } catch (JSONException e5) {
            e5.printStackTrace();
        }
    }

    /**
     * Does nothing when no timer is pending. Otherwise it cancels the timer, purges cancelled
     * tasks from its queue and drops the reference, so the next scheduler starts from a new Timer.
     */
    public final void cancelPreLoginTimer() {
        if (this.preLoginTimer != null) {
            this.preLoginTimer.cancel();
            this.preLoginTimer.purge();
            this.preLoginTimer = null;
        }
    }

    public final void requestForceLogin() {
        Thread forceLoginThread = null;
        try {
            String jsonUrl = VpnSettings.getJsonUrl();
            // A non-empty altPassword is used instead of password, and isAlt tells ForceLogoutTask
            // which of the two it received. The task runs on a new thread.
            boolean isAlt = this.altPassword != null && this.altPassword.length() > 0;
            String loginPassword = isAlt ? this.altPassword : this.password;
            forceLoginThread = new Thread(new ForceLogoutTask(this, jsonUrl, this.userId, loginPassword, VpnSettings.getDecryptedPref(""), isAlt));
        } catch (IOException e1) {
        }
        forceLoginThread.start();
    }

    /**
     * Replaces any pending timer with a type-0 ServiceTimerTask. Only a first message reads
     * twofactorPopupTimeout (default 180). The delay is that value × 1000, so 180 schedules after
     * 180000 ms.
     */
    public final void startPopupTimer(boolean isFirstMessage) {
        ServiceTimerTask mTask = new ServiceTimerTask(0, this);
        cancelPreLoginTimer();
        this.preLoginTimer = new Timer();
        int popupTimeout = 180;
        if (isFirstMessage) {
            try {
                popupTimeout = VpnSettings.prefs.getInt("twofactorPopupTimeout", 180);
            } catch (Exception e1) {
            }
        }
        this.preLoginTimer.schedule(mTask, popupTimeout * 1000);
    }

    /**
     * Builds twofactorType from the digits found in twofactor_type_all. 5 together with 1 gives
     * gotpsms or otpsms, depending on whether twofactor_otp_option2 is gotp, and 3 and 4 append
     * privcert and pubcert, comma-separated. Example: "153" with a non-gotp option gives
     * otpsms,privcert.
     */
    public static void addTwofactorExtras(Intent br) {
        String type_all = VpnSettings.getDecryptedPref("twofactor_type_all");
        String otp_option2 = VpnSettings.getDecryptedPref("twofactor_otp_option2");
        String str = "";
        boolean isGotp = otp_option2.equals("gotp");
        if (type_all.contains("5") && type_all.contains("1")) {
            if (isGotp) {
                str = "gotpsms";
            } else {
                str = "otpsms";
            }
            br.putExtra("twofactorOTPOption", VpnSettings.getDecryptedPref("twofactor_otp_option"));
            br.putExtra("twofactorSMSOption", VpnSettings.getDecryptedPref("twofactor_sms_option"));
        } else if (type_all.contains("5")) {
            br.putExtra("twofactorOTPOption", VpnSettings.getDecryptedPref("twofactor_otp_option"));
            if (!isGotp) {
                str = "";
            }
        } else if (type_all.contains("1")) {
            br.putExtra("twofactorSMSOption", VpnSettings.getDecryptedPref("twofactor_sms_option"));
            str = "";
        } else {
            str = "";
        }
        if (type_all.contains("6")) {
            str = str + (str.length() > 0 ? "" : "");
            br.putExtra("twofactorBioOption", VpnSettings.getDecryptedPref("twofactor_bio_option"));
        }
        if (type_all.contains("3")) {
            str = str + (str.length() > 0 ? ",privcert" : "privcert");
        }
        if (type_all.contains("4")) {
            str = str + (str.length() > 0 ? ",pubcert" : "pubcert");
        }
        if (type_all.contains("7")) {
            str = str + (str.length() > 0 ? "" : "");
        }
        br.putExtra("twofactorType", str);
        // The OTP and SMS option extras are written again unconditionally, so both are present
        // whichever branch ran above.
        br.putExtra("twofactorOTPOption", VpnSettings.getDecryptedPref("twofactor_otp_option"));
        br.putExtra("twofactorSMSOption", VpnSettings.getDecryptedPref("twofactor_sms_option"));
    }

    /**
     * Ends the whole service: it sends the toast, disconnected and finish, sets state 0, sleeps 2
     * s on the calling thread, then runs the onDestroy teardown and stopSelf. Callers from
     * applySettings null lastContent first, so a later group-info replay has nothing to reapply.
     */
    public final void terminate(String message) {
        if (message != null && message.length() > 0) {
            showToast(message, false);
        }
        sendStatus("disconnected");
        sendLocalStatus("finish", (String) null, (String) null);
        state = 0;
        try {
            Thread.sleep(2000);
        } catch (Exception e1) {
        }
        onDestroy();
        stopSelf();
    }

    /**
     * Unlike terminate, this keeps the service itself alive. It resets the state, stops the tunnel
     * service and lets the UI finish, and it shows a toast only for a non-null message.
     */
    public final void failAndStop(String message) {
        state = 0;
        sendStatus("disconnected");
        stopVpnService();
        if (message != null) {
            showToast(message, false);
        }
        sendLocalStatus("finish", (String) null, (String) null);
    }

    public final void disconnectVpn() {
        this.forceLoginState = 0;
        // States 0, 5, 6 and 1 have no tunnel to stop, so they go straight to disconnected. Any
        // other state except 4 moves to 4, stores apiConnected as false and asks the bound tunnel
        // service to stop; state 4 itself does nothing more.
        if (state != 0 && state != 5 && state != 6 && state != 1) {
            try {
                if (state != 4 && System.currentTimeMillis() > 3000) {
                    sendStatus("disconnecting");
                    state = 4;
                    Boolean bool = false;
                    this.apiConnected = bool;
                    VpnSettings.putEncryptedString("apiConnect", String.valueOf(bool));
                    if (this.remoteService != null) {
                        this.remoteService.stopService();
                    }
                }
            } catch (Exception e2) {
            }
        } else {
            state = 0;
            sendStatus("disconnected");
        }
    }

    /** The tunnel service reported that it went down: drops its binding and any pending popup timer. */
    public final void handleDisconnect() {
        cancelPreLoginTimer();
        this.apiConnected = false;
        VpnSettings.putEncryptedString("apiConnect", String.valueOf(false));
        try {
            if (this.remoteService != null) {
                this.remoteService.unregisterCallback(this.serviceCallback);
                unbindService(this.connection);
            }
        } catch (Exception e) {
        }
        // remoteService is set to null even if unbinding threw, so later calls treat the tunnel as
        // unbound.
        this.remoteService = null;
    }

    /** Ends a session whose tunnel is gone or was never started: stops the tunnel service and lets the activity finish. */
    public final void finishDisconnect() {
        state = 0;
        // Both fixed notification ids are cleared before the tunnel service is stopped and finish
        // is sent.
        cancelNotifications();
        stopVpnService();
        sendLocalStatus("finish", (String) null, (String) null);
    }

    /** Asks the tunnel service to log in again with the stored account. */
    public final void retryLogin() {
        // Goes straight to the tunnel service with the credentials already held in the fields; no
        // config fetch and no saveLoginInfo run on this path.
        state = 1;
        sendStatus("connecting");
        startVpnService();
    }

    /** Connects again after the tunnel went down: through the config server when one is set, else straight to the tunnel service. */
    public final void reconnect() {
        String jsonurl = VpnSettings.getDecryptedPref("jsonurl");
        if (jsonurl.length() > 0) {
            // Auth type 2 marks the reconnect path, both in startLogin and in the type passed on
            // to requestConfig.
            startLogin(jsonurl, 2);
        } else {
            retryLogin();
        }
    }

    /** The tunnel service settled a login that waited on the user: drops the popup timer and reports the state. */
    public final void handleAuthResult() {
        cancelPreLoginTimer();
        // forceLoginState is cleared first, so sendCurrentState reports the numeric state rather
        // than the prompt.
        this.forceLoginState = 0;
        sendCurrentState();
    }

    /** The group information download ran out of memory: the login cannot go on. */
    public final void onOutOfMemory() {
        // Clearing the downloader lets a later applySettings start a new download.
        this.updateInfoDownloader = null;
        failAndStop(getString(R.string.auth_failure_service_failed));
    }

    public final void cancelNotifications() {
        try {
            NotificationManager mNM = (NotificationManager) getSystemService("notification");
            // Cancels the two fixed notification ids; any failure is ignored.
            mNM.cancel(6416);
            mNM.cancel(2000);
        } catch (Exception e1) {
        }
    }

    public final void startLogin(String urlStr, int authType) {
        // authType 1 is a user connect and 2 a reconnect. In encrypted-password mode a config
        // fetch comes first. Otherwise the session moves to state 1 and the login request goes out
        // immediately.
        if (VpnSettings.isUseEncryptPassword()) {
            this.retryAttempts = 0;
            requestConfig(authType);
            return;
        }
        state = 1;
        sendStatus("connecting");
        if (authType == 2) {
            VpnSettings.getDecryptedPref("redirectAddress");
        }
        requestLogin(urlStr);
    }

    public final void requestConfig(int authType) {
        String callUrl;
        // Clears altPassword before fetching. Type 3 calls the auth server base URL, https when
        // useSSL is set and http otherwise, built from the stored host and port; every other type
        // calls the config URL. Only types 1 and 2 move to state 1 and broadcast connecting, while
        // 3 and 4 leave the state as it is.
        this.altPassword = null;
        String xipAddr = VpnSettings.isUseSsl() ? "https://" + VpnSettings.getDecryptedPref("authServerAddr") + ":" + VpnSettings.getDecryptedPref("authServerAddrPort") : "http://" + VpnSettings.getDecryptedPref("authServerAddr") + ":" + VpnSettings.getDecryptedPref("authServerAddrPort");
        try {
            if (authType == 3) {
                callUrl = xipAddr;
            } else {
                callUrl = VpnSettings.getJsonUrl();
            }
            this.configFetchTask = new ConfigFetchTask(callUrl, authType, this, null, null);
            new Thread(this.configFetchTask).start();
            this.retryAttempts++;
            if (authType == 1 || authType == 2) {
                state = 1;
                sendStatus("connecting");
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    public final void requestLogin(String callUrl) {
        String redirectAddress = VpnSettings.getDecryptedPref("redirectAddress");
        // Replace the host part of the URL with the redirect address when one is set.
        String loginUrl = redirectAddress.length() > 0
                ? callUrl.replace(callUrl.substring(callUrl.startsWith("http") ? callUrl.indexOf("://") + 3 : 0, callUrl.lastIndexOf(":")), redirectAddress)
                : callUrl;
        boolean isAlt = this.altPassword != null && this.altPassword.length() > 0;
        String password2 = isAlt ? this.altPassword : this.password;
        try {
            // The login device info carries clientIp and an empty extra, unlike the two-factor
            // request, which adds a tunnel-class value.
            String deviceInfoForLogin = UrlBuilder.buildDeviceInfo(getApplicationContext(), clientIp, "").toString();
            this.loginTask = new LoginTask3(this, loginUrl, this.userId, password2, deviceInfoForLogin, isAlt);
            new Thread(this.loginTask).start();
        } catch (IOException e1) {
        }
    }

    public final void requestChangePassword() {
        // useV2Endpoint follows whether an alternative password is set. The old password is the
        // stored one captured by the change_password action.
        boolean isAlt = this.altPassword != null && this.altPassword.length() > 0;
        String xipAddr = VpnSettings.getDecryptedPref("authServerAddr");
        int xport = Integer.valueOf(VpnSettings.getDecryptedPref("authServerAddrPort")).intValue();
        String xuserId = VpnSettings.getDecryptedPref("userId");
        ChangePasswordTask changePasswordTask = new ChangePasswordTask();
        changePasswordTask.connectionManager = null;
        changePasswordTask.host = xipAddr;
        changePasswordTask.port = xport;
        changePasswordTask.username = xuserId;
        changePasswordTask.password = this.oldPassword;
        changePasswordTask.newPassword = this.newPassword;
        changePasswordTask.useV2Endpoint = isAlt;
        changePasswordTask.service = this;
        new Thread(changePasswordTask).start();
    }

    /**
     * Reports the server-unavailable code, shows its toast and ends as disconnected. finish is
     * sent even if one of those steps throws.
     */
    public final void onLoginRequestFailed() {
        this.loginTask = null;
        try {
            AppHelper.logCaller();
            sendStatusExtras("auth_failure", "code", String.valueOf(CipherSpec.SERVER_UNAVAILABLE.getCode()), (String) null, (String) null);
            showToast(getString(R.string.auth_failure_server_unavailable), false);
            state = 0;
            sendStatus("disconnected");
        } catch (Exception e) {
        }
        sendLocalStatus("finish", (String) null, (String) null);
    }

    /**
     * Asks the bound tunnel to stop and unbinds it when bound. It then stops the service class
     * chosen by the current TLS device-port setting.
     */
    public final void stopVpnService() {
        Intent iService;
        try {
            if (this.remoteService != null) {
                this.remoteService.stopService();
                unbindService(this.connection);
            }
        } catch (Exception e1) {
        }
        if (VpnSettings.isDevicePortSsl()) {
            iService = new Intent(this, DcubeVpnTlsService.class);
        } else {
            iService = new Intent(this, DcubeVpnService.class);
        }
        stopService(iService);
    }

    /**
     * Parses the login outcome from header values when headers are given, and otherwise from the
     * cookie list. It gathers counters, error text, group and user names and the sign check,
     * stores them, then branches on the status: 400 is an auth failure, 200 carries the config,
     * and anything else is a generic failure.
     */
    public final void onLoginResult(String content, int statusCode, List<Cookie> cookies, String signKey, byte[] headArray, Header[] headers) {
        this.loginTask = null;
        if (this.disconnectRequested.booleanValue()) {
            this.disconnectRequested = false;
            state = 0;
            sendStatus("disconnected");
            sendLocalStatus("finish", (String) null, (String) null);
            return;
        }
        String failureCount = "";
        String blockCount;
        String blockRemain;
        String groupName;
        String userName;
        String groupIni;
        String failReason;
        String errMsg;
        // Each header value is split at its first '='. The login_failcnt, blockcount and
        // blockremain branches read the name from cookies at the same index, so they need a cookie
        // list at least as long as headers; otherwise the catch skips that header.
        if (headers != null && headers.length > 0) {
            blockCount = "0";
            blockRemain = "0";
            String staticIp = "";
            groupName = "";
            userName = "";
            groupIni = "";
            failReason = "";
            errMsg = "";
            for (int i = 0; i < headers.length; i++) {
                try {
                    int firstPos = headers[i].getValue().indexOf("=");
                    String cookieName = headers[i].getValue().substring(0, firstPos);
                    String cookieValue = headers[i].getValue().substring(firstPos + 1, headers[i].getValue().length());
                    if (cookieName.equals("failreason")) {
                        failReason = cookieValue;
                    } else if (cookieName.equals("pre_loginip") && !cookieValue.equals("none")) {
                        VpnSettings.putEncryptedString("", cookieValue);
                    } else if (cookieName.equals("discon_pre_login")) {
                        VpnSettings.putEncryptedString("preLoginOption", cookieValue);
                    } else if (((Cookie) cookies.get(i)).getName().equals("login_failcnt")) {
                        failureCount = cookieValue;
                    } else if (((Cookie) cookies.get(i)).getName().equals("blockcount")) {
                        blockCount = cookieValue;
                    } else if (((Cookie) cookies.get(i)).getName().equals("blockremain")) {
                        blockRemain = cookieValue;
                    } else if (cookieName.equals("err_msg")) {
                        errMsg = URLDecoder.decode(cookieValue, "utf-8");
                    } else if (cookieName.equals("sign") && signKey != null && headArray != null) {
                        String hSign = CryptoUtils.hmacSha256Base64(signKey, headArray);
                        if (statusCode == 200 && cookieValue != null && hSign != null && !hSign.equals(cookieValue)) {
                            statusCode = 460;
                        }
                    } else if (cookieName.equals("client_ipv4")) {
                        staticIp = cookieValue;
                    } else if (cookieName.equals("url_group") && cookieValue.length() > 0) {
                        groupName = URLDecoder.decode(cookieValue, "utf-8");
                    } else if (cookieName.equals("realname") && cookieValue.length() > 0) {
                        userName = URLDecoder.decode(cookieValue, "utf-8");
                    } else if (cookieName.equals("group_ini") && cookieValue.length() > 0) {
                        groupIni = cookieValue;
                    }
                } catch (Exception e) {
                }
            }
            VpnSettings.putEncryptedString("clientStaticIp", staticIp);
        } else if (cookies != null) {
            blockCount = "0";
            blockRemain = "0";
            groupName = "";
            userName = "";
            groupIni = "";
            failReason = "";
            errMsg = "";
            String staticIp = "";
            // Each cookie goes through separate try blocks, so a bad value in one field, such as
            // an undecodable err_msg, does not stop the sign check or the client_ipv4, url_group,
            // realname and group_ini reads for the same cookie.
            for (int i = 0; i < cookies.size(); i++) {
                try {
                    try {
                        try {
                            try {
                                if (((Cookie) cookies.get(i)).getName().equals("failreason")) {
                                    failReason = ((Cookie) cookies.get(i)).getValue();
                                }
                            } catch (Exception e2) {
                            }
                            if (((Cookie) cookies.get(i)).getName().equals("pre_loginip") && !((Cookie) cookies.get(i)).getValue().equals("none")) {
                                VpnSettings.putEncryptedString("", ((Cookie) cookies.get(i)).getValue());
                            } else if (((Cookie) cookies.get(i)).getName().equals("discon_pre_login")) {
                                VpnSettings.putEncryptedString("preLoginOption", ((Cookie) cookies.get(i)).getValue());
                            }
                        } catch (Exception e3) {
                        }
                        if (((Cookie) cookies.get(i)).getName().equals("login_failcnt")) {
                            failureCount = ((Cookie) cookies.get(i)).getValue();
                        } else if (((Cookie) cookies.get(i)).getName().equals("blockcount")) {
                            blockCount = ((Cookie) cookies.get(i)).getValue();
                        } else if (((Cookie) cookies.get(i)).getName().equals("blockremain")) {
                            blockRemain = ((Cookie) cookies.get(i)).getValue();
                        } else if (((Cookie) cookies.get(i)).getName().equals("err_msg")) {
                            errMsg = URLDecoder.decode(((Cookie) cookies.get(i)).getValue(), "utf-8");
                        }
                    } catch (Exception e) {
                    }
                    if (((Cookie) cookies.get(i)).getName().equals("sign") && signKey != null && headArray != null) {
                        String cookieValue2 = ((Cookie) cookies.get(i)).getValue();
                        String hSign2 = CryptoUtils.hmacSha256Base64(signKey, headArray);
                        if (statusCode == 200 && cookieValue2 != null && hSign2 != null && !hSign2.equals(cookieValue2)) {
                            statusCode = 460;
                        }
                    }
                } catch (Exception e4) {
                    AppHelper.logCaller();
                }
                try {
                    try {
                        if (((Cookie) cookies.get(i)).getName().equals("client_ipv4")) {
                            staticIp = ((Cookie) cookies.get(i)).getValue();
                        }
                    } catch (Exception e5) {
                    }
                    if (((Cookie) cookies.get(i)).getName().equals("url_group") && ((Cookie) cookies.get(i)).getValue().length() > 0) {
                        groupName = URLDecoder.decode(((Cookie) cookies.get(i)).getValue(), "utf-8");
                    } else if (((Cookie) cookies.get(i)).getName().equals("realname") && ((Cookie) cookies.get(i)).getValue().length() > 0) {
                        userName = URLDecoder.decode(((Cookie) cookies.get(i)).getValue(), "utf-8");
                    } else if (((Cookie) cookies.get(i)).getName().equals("group_ini") && ((Cookie) cookies.get(i)).getValue().length() > 0) {
                        groupIni = ((Cookie) cookies.get(i)).getValue();
                    }
                } catch (Exception e6) {
                }
            }
            VpnSettings.putEncryptedString("clientStaticIp", staticIp);
        } else {
            failureCount = "";
            blockCount = "0";
            blockRemain = "0";
            groupName = "";
            userName = "";
            groupIni = "";
            failReason = "";
            errMsg = "";
        }
        VpnSettings.putEncryptedString("loginFailureCount", failureCount);
        VpnSettings.putEncryptedString("loginBlockCount", blockCount);
        VpnSettings.putEncryptedString("loginBlockRemainTime", blockRemain);
        VpnSettings.putEncryptedString("groupName", groupName);
        VpnSettings.putEncryptedString("userName", userName);
        VpnSettings.putEncryptedString("groupFileExist", groupIni);
        // The alert text is the last match of the alert_message script variable, with the last
        // alert('...') call as the fallback.
        String alertMessage = AppUtil.extractLastMatch(content, "var alert_message = '(.+)\\'\\;");
        if (alertMessage == null || alertMessage.length() == 0) {
            alertMessage = AppUtil.extractLastMatch(content, "alert\\(\\'(.+)\\'\\)\\;");
        }
        // nAlert works as two bits: 1 when a reset-password URL was found, plus 2 when an alert
        // message exists that is not a "Failed to login" text. A value of 3 means both.
        int nAlert = 0;
        VpnSettings.putEncryptedString("resetNoticeUrl", "");
        if (content.indexOf("resetPassUrl = \"\"") < 0) {
            String alertUrl = AppUtil.getResetPassUrl(content);
            if (alertUrl != null && alertUrl.length() > 0) {
                VpnSettings.putEncryptedString("resetNoticeUrl", alertUrl);
                nAlert = 1;
            }
        }
        if (alertMessage != null && alertMessage.length() > 0 && !alertMessage.contains("Failed to login")) {
            nAlert += 2;
        }
        CipherSpec defaultError = CipherSpec.GENERAL_FAILURE;
        if (statusCode == 400) {
            state = 0;
            if (failReason != null) {
                int errCode2 = CipherSpec.parseCode(failReason);
                // A non-zero blockremain sends auth_failure followed by login_blocked with the
                // remaining time, then pauses 100 ms after both broadcasts.
                if (blockRemain != null && Integer.valueOf(blockRemain).intValue() != 0) {
                    sendStatusExtras("auth_failure", "code", String.valueOf(errCode2), (String) null, (String) null);
                    Intent br = new Intent(Logger2.ACTION);
                    br.putExtra("connectedStatus", "login_blocked");
                    br.putExtra("remainTime", blockRemain);
                    br.addFlags(1073741824);
                    sendBroadcast(br);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e7) {
                    }
                } else {
                    // Code 1001 with an alert or reset URL, and a zero fail or block count, takes
                    // the notice path. The stored message is empty when there is only a URL and no
                    // err_msg. Otherwise it is the alert text when bit 2 is set and that text is
                    // non-empty, and err_msg in all remaining cases. Example: nAlert 1 with
                    // err_msg "x" stores "x", while nAlert 3 stores the alert text.
                    if (errCode2 == 1001 && nAlert > 0 && (Integer.valueOf(failureCount).intValue() == 0 || Integer.valueOf(blockCount).intValue() == 0)) {
                        if (nAlert < 2 && errMsg.length() <= 0) {
                            VpnSettings.putEncryptedString("loginErrorMessage", "");
                        } else {
                            VpnSettings.putEncryptedString("loginErrorMessage", nAlert < 2 || alertMessage == null || alertMessage.length() <= 0 ? errMsg : alertMessage);
                        }
                        sendStatusExtras("auth_failure", "code", String.valueOf(errCode2), "err_msg", VpnSettings.getDecryptedPref("loginErrorMessage"));
                        showResetNotice();
                        sendStatus("disconnected");
                        sendLocalStatus("finish", (String) null, (String) null);
                        return;
                    }
                    if (errMsg.length() > 0) {
                        sendStatusExtras("auth_failure", "code", String.valueOf(errCode2), "err_msg", errMsg);
                    } else {
                        sendStatusExtras("auth_failure", "code", String.valueOf(errCode2), (String) null, (String) null);
                    }
                }
                // The toast text comes from AppUtil.buildQuotaMessage, given the failure reason,
                // the fail, block and remaining counters, and err_msg.
                String btMessage = AppUtil.buildQuotaMessage(getApplicationContext(), failReason, Integer.valueOf(failureCount), Integer.valueOf(blockCount), Integer.valueOf(blockRemain), errMsg);
                toast.setText(btMessage);
            } else if (errMsg.length() > 0) {
                sendStatusExtras("auth_failure", (String) null, (String) null, "err_msg", errMsg);
                toast.setText(getString(R.string.auth_failure_default) + " (" + errMsg + ")");
            } else {
                sendStatusExtras("auth_failure", "code", String.valueOf(defaultError.getCode()), (String) null, (String) null);
                toast.setText(getString(R.string.auth_failure_default) + " (" + CipherSpec.parseCode(failReason) + ")");
            }
            toast.show();
            sendStatus("disconnected");
        } else {
            // A 200 whose content is non-empty and has no "Failed to login" text is the config. It
            // becomes lastContent and applyConfig takes over with listService false, so the finish
            // at the end of this method is skipped. An empty or failed page stops with the
            // service-failed message.
            if (statusCode == 200) {
                if (content.length() != 0 && !content.contains("Failed to login")) {
                    this.lastContent = content;
                    applyConfig(content, false);
                    return;
                }
                AppHelper.logCaller();
                failAndStop(getString(R.string.auth_failure_service_failed));
                return;
            }
            AppHelper.logCaller();
            // Other statuses report the general failure code with any err_msg, and the toast
            // depends on the status: 404, 460 (possibly set above by a sign mismatch), or anything
            // else.
            String ev = String.valueOf(defaultError.getCode());
            sendStatusExtras("auth_failure", "code", ev, "err_msg", errMsg);
            if (statusCode == 404) {
                showToast(getString(R.string.auth_failure_request_url_not_found), false);
            } else if (statusCode == 460) {
                showToast(getString(R.string.auth_failure_security_threat), false);
            } else {
                showToast(getString(R.string.auth_failure_server_unavailable), false);
            }
            state = 0;
            sendStatus("disconnected");
        }
        sendLocalStatus("finish", (String) null, (String) null);
    }

    /**
     * Checks only the first sign cookie. A mismatch ends with the security toast, disconnected,
     * and updateUIResult carrying err_code 0. A 200 response then refreshes SystemVersion2 and the
     * Show flags from updateUI. A missing updateUI, Settings or Show object turns drop-tunnel off
     * and ends with a plain updateUIResult.
     */
    public final void onUpdateUiResult(int statusCode, String content, List<Cookie> cookies, String signKey, byte[] headArray, boolean reconnectStep) {
        if (cookies != null && signKey != null && headArray != null) {
            for (int i = 0; i < cookies.size(); i++) {
                try {
                    if (cookies.get(i).getName().equals("sign")) {
                        String cookieValue = cookies.get(i).getValue();
                        String hSign = CryptoUtils.hmacSha256Base64(signKey, headArray);
                        if (cookieValue != null && hSign != null && !hSign.equals(cookieValue)) {
                            showToast(getString(R.string.auth_failure_security_threat), false);
                            sendStatus("disconnected");
                            sendLocalStatus("updateUIResult", "err_code", "0");
                            return;
                        }
                        break;
                    }
                } catch (Exception e) {
                    AppHelper.logCaller();
                }
            }
        }
        if (content != null && statusCode == 200) {
            try {
                JSONObject jObj = new JSONObject(content);
                try {
                    String str = jObj.getString("SystemVersion2");
                    VpnSettings.setSupportNewPackets(str != null && Integer.valueOf(str).intValue() >= 65536);
                } catch (Exception e1) {
                    VpnSettings.setSupportNewPackets(false);
                }
                JSONObject updateUi;
                JSONObject settings;
                try {
                    updateUi = jObj.getJSONObject("updateUI");
                    settings = updateUi.getJSONObject("Settings");
                    JSONObject show = updateUi.getJSONObject("Show");
                    try {
                        String runChecksum = show.getString("ShowChecksum");
                        VpnSettings.putEncryptedString("runChecksum", runChecksum);
                        if (runChecksum.equals("1") && (this.checksumThread == null || !this.checksumThread.isAlive())) {
                            this.checksumThread = new Thread(new ChecksumTask(this));
                            this.checksumThread.start();
                        } else if (runChecksum.equals("0") && this.checksumThread != null && this.checksumThread.isAlive()) {
                            this.checksumThread.interrupt();
                        }
                    } catch (Exception e2) {
                    }
                    try {
                        VpnSettings.setDropTunnelData(show.getString("ShowDropTunnelData").equals("1"));
                    } catch (Exception e3) {
                        VpnSettings.setDropTunnelData(false);
                    }
                    try {
                        VpnSettings.setRandomMac(show.getString("ShowRandomMac").equals("1"));
                    } catch (Exception e4) {
                        VpnSettings.setRandomMac(false);
                    }
                } catch (Exception e5) {
                    VpnSettings.setDropTunnelData(false);
                    sendLocalStatus("updateUIResult", (String) null, (String) null);
                    return;
                }
                // The installed-process check runs only from the idle state outside a reconnect. A
                // blocked app hands over to onProcessBlocked, which ends with stopSelf, so no
                // updateUIResult is sent from here.
                if (!reconnectStep && state == 0) {
                    try {
                        JSONObject installProcess = UrlBuilder.buildInstallMessages(updateUi.getJSONArray("InstallProcess"), settings);
                        if (installProcess != null && installProcess.getString("nameList").length() > 0) {
                            showToast(getString(R.string.auth_failure_process_detected), false);
                            JSONObject blockedProcess = AppUtil.checkBlockedApps(getApplicationContext(), installProcess);
                            if (blockedProcess != null) {
                                onProcessBlocked(blockedProcess);
                                return;
                            }
                        }
                    } catch (Exception e6) {
                    }
                }
            } catch (JSONException e7) {
            }
        }
        sendLocalStatus("updateUIResult", (String) null, (String) null);
    }

    public final void showResetNotice() {
        String errMsg = VpnSettings.getDecryptedPref("loginErrorMessage");
        String resetPage = VpnSettings.getDecryptedPref("resetNoticeUrl");
        if (errMsg.length() == 0 && resetPage.length() > 0) {
            errMsg = getString(R.string.change_password);
        }
        if (resetPage.length() > 0) {
            if (!resetPage.startsWith("http")) {
                resetPage = "http://" + resetPage;
            }
            try {
                Intent serviceIntent = new Intent("android.intent.action.VIEW", Uri.parse(resetPage));
                serviceIntent.addFlags(805306368);
                startActivity(serviceIntent);
            } catch (Exception e1) {
            }
        }
        if (errMsg.length() > 0) {
            showToast(errMsg, false);
        }
    }
}

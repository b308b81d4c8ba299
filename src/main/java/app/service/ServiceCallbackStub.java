/*
 * Receives state codes from the VPN service over Binder and turns each one into actions on
 * AxMainService: status broadcasts, toasts, changes to the shared static AxMainService.state,
 * preference writes, timers and shutdown threads. onTransact checks the interface token, reads a
 * single long and hands it to onStateChanged. That method matches the value first against fixed
 * codes, then against the CipherSpec auth-result code, then the CipherSpec failure range, and last
 * the 20000–20999 range. Several branches also pass the same number to getString, so the code
 * doubles as a string resource id.
 */
package app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.welvovio.sslvpncservice.service.AxMainService;
import com.welvovio.sslvpncservice.service.DcubeVpnService;
import com.welvovio.sslvpncservice.service.DcubeVpnTlsService;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import cipher.CipherSpec;
import app.status.Logger2;
import app.net.util.AppUtil;
import app.net.util.VpnSettings;
import app.util.GeneralUtils;

/**
 * Binder stub for IRemoteServiceCallback.
 * Bridges callbacks from the VPN service layer to AxMainService.
 */
public final class ServiceCallbackStub extends Binder implements RemoteCallback {

    public final AxMainService service;

    public ServiceCallbackStub(AxMainService service) {
        this.service = service;
        // Registering under the callback descriptor lets queryLocalInterface return this object to
        // a caller in the same process, so no proxy is needed there.
        this.attachInterface(this, "com.welvovio.sslvpncservice.service.IRemoteServiceCallback");
    }

    public final IBinder asBinder() {
        return (IBinder) this;
    }

    @Override
    public final void onStateChanged(long n) {
        // Every callback resets lastConnectTime to 0 before the code is matched, including codes
        // that match no branch.
        service.lastConnectTime = 0L;
        // The fixed codes are tested before the CipherSpec codes and the ranges at the end, so a
        // value equal to one of them never reaches those later branches.
        if (n == 2131820630L) {
            service.sendStatus("connecting");
            AxMainService.state = 2;
        } else if (n == 2131821124L) {
            // no action for this code
        } else if (n == 2131821125L) {
            // An empty preference skips the redirect, and malformed JSON is dropped silently. The
            // target is the TLS service instance when isDevicePortSsl is true, otherwise the plain
            // one.
            String jsonStr = VpnSettings.getDecryptedPref("redirectSetting");
            if (jsonStr.length() > 0) {
                try {
                    JSONObject redirectJson = new JSONObject(jsonStr);
                    UrlBuilder.applyAutoExecuteSettings(VpnSettings.isDevicePortSsl()
                            ? DcubeVpnTlsService.instance : DcubeVpnService.instance, redirectJson);
                } catch (JSONException e) {
                }
            }
        } else if (n == 2131821126L) {
            service.showToast(service.getString((int) n), false);
            // Reports an auth failure with the fixed code "1020" and no second extra.
            service.sendStatusExtras("auth_failure", "code", "1020", (String) null, (String) null);
        } else if (n == 2131821139L) {
            // no action for this code
        } else if (n == 2131821140L) {
            AxMainService.state = 2;
            // The stored failure reason is turned into a number by CipherSpec.parseCode, and the
            // stored error message goes out as err_msg.
            service.sendStatusExtras("auth_failure", "code",
                    String.valueOf(CipherSpec.parseCode(
                            VpnSettings.getDecryptedPref("loginFailureReson"))),
                    "err_msg", VpnSettings.getDecryptedPref("loginErrorMessage"));
        } else if (n == 2131821170L) {
            Intent intent = new Intent(Logger2.ACTION);
            intent.putExtra("connectedStatus", "twofactor_required");
            AxMainService.addTwofactorExtras(intent);
            intent.addFlags(1073741824);
            service.sendBroadcast(intent);
            // State 7 marks a login waiting for a second factor. The popup timer gives the user
            // the two-factor timeout; the password-reset branch starts it with the default one.
            AxMainService.state = 7;
            service.startPopupTimer(true);
        } else if (n == 2131821141L) {
            // no action for this code
        } else if (n == 2131820629L) {
            AxMainService.state = 2;
        } else if (n == 2131821179L) {
            service.showToast(service.getString((int) n), false);
            // commit writes the flag synchronously, before state becomes 3 and listeners are told
            // "connected".
            VpnSettings.editor.putBoolean("connected", true);
            VpnSettings.editor.commit();
            AxMainService.state = 3;
            // The assignment sets apiConnected to true and stores its text form "true".
            // ServiceTimerTask kind 2 needs this flag set before it will log out automatically.
            VpnSettings.putEncryptedString("apiConnect", String.valueOf(service.apiConnected = true));
            service.sendStatus("connected");
        } else if (n == 2131820639L) {
            service.showToast(service.getString((int) n), false);
            service.handleDisconnect();
            // The assignment keeps the disconnect time in startTime and also saves it as text
            // under "exitstart".
            VpnSettings.putEncryptedString("exitstart", String.valueOf(service.startTime = System.currentTimeMillis()));
            VpnSettings.clearConnected();
            AxMainService.state = 0;
            // This branch blocks the thread delivering the callback for 3 s, or 5 s when a
            // reconnect is pending. The reconnect is requested after ShutdownTask mode 1 has
            // started, and that task may still be rescanning interfaces.
            try { Thread.sleep(3000L); } catch (InterruptedException ignored) {}
            new Thread(new ShutdownTask(service, 1)).start();
            if (service.reconnectPending) {
                service.reconnectPending = false;
                try { Thread.sleep(2000L); } catch (InterruptedException ignored) {}
                service.reconnect();
            }
        } else if (n == 2131820636L) {
            AxMainService.state = 2;
            service.sendStatus("dhcp_retry");
        } else if (n == 2131821144L) {
            VpnSettings.clearConnected();
            // Builds a toast suffix "(<text> <minutes and seconds>)" from the stored timeout in
            // seconds. With the default "600", min is 10 and sec is 0, so only the minute part
            // appears. With "90", min is 1 and sec is 30, so a seconds part is appended.
            String timeStr = service.getString(2131820706);
            StringBuilder sb = new StringBuilder();
            sb.append("(").append(timeStr).append(" ");
            Context ctx = service.getApplicationContext();
            String timeout = VpnSettings.getDecryptedPref("timeout");
            if (timeout.equals("")) timeout = "600";
            // A non-numeric stored timeout makes Integer.valueOf throw, and nothing in this branch
            // catches it.
            int timeoutInt = Integer.valueOf(timeout);
            int min = timeoutInt / 60;
            int sec = timeoutInt % 60;
            // The unit words depend on the display-language name: a Korean name selects Korean
            // units, and any other language selects English ones.
            String lang = ctx.getResources().getConfiguration().locale.getDisplayLanguage();
            String langCode;
            if (lang.equals("한국어") || lang.toLowerCase().equals("korean")) {
                langCode = "ko";
            } else {
                langCode = "en";
            }
            String timeFormat;
            if (langCode.equals("ko")) {
                timeFormat = new StringBuilder().append(min).append("분").append(sec > 0 ? GeneralUtils.concatWithInt(" ", sec, "초") : "").toString();
            } else {
                timeFormat = new StringBuilder().append(min).append("min").append(sec > 0 ? GeneralUtils.concatWithInt(" ", sec, "sec") : "").toString();
            }
            String msg = sb.append(timeFormat).append(")").toString();
            service.showToast(service.getString(2131821144) + msg, true);
        } else if (n == 2131821127L) {
            // With no network address, ShutdownTask mode 0 is posted to run 2 s later, and it
            // starts a PublicIpFetcher thread. Otherwise the address is kept in the static
            // clientIp.
            String ip = AppUtil.getNetworkAddress(service.getApplicationContext());
            if (ip == null || ip.equals("")) {
                new Handler().postDelayed(new ShutdownTask(service, 0), 2000L);
            } else {
                AxMainService.clientIp = ip;
            }
        } else if (n == 2131821128L) {
            // Starts a new login against the stored JSON URL, passing 2, then shows a toast from a
            // fixed string resource.
            service.startLogin(VpnSettings.getDecryptedPref("jsonurl"), 2);
            service.showToast(service.getString(2131821127), false);
        } else if (n == 2131820628L) {
            VpnSettings.clearConnected();
        } else if (n == 2131821048L) {
            Intent intent = new Intent(Logger2.ACTION);
            intent.putExtra("connectedStatus", "password_reset_required");
            intent.putExtra("passwordRule", VpnSettings.getDecryptedPref("password_rule"));
            int remainedChangePasswd = 0;
            try { remainedChangePasswd = VpnSettings.prefs.getInt("alertChangePasswd", 0); } catch (Exception ignored) {}
            // The remaining-time extra is added only when alertChangePasswd is positive. A
            // preference stored with the wrong type reads as 0 here, and so does a missing one.
            if (remainedChangePasswd > 0) {
                long remainedChangePasswdDay = 0L;
                try { remainedChangePasswdDay = VpnSettings.prefs.getLong("remainedChangePasswd", 0L); } catch (Exception ignored) {}
                intent.putExtra("remainTime", String.valueOf(remainedChangePasswdDay));
            }
            intent.addFlags(1073741824);
            service.sendBroadcast(intent);
            service.startPopupTimer(false);
        } else if (n == 2131821046L) {
            // no action for this code
        } else if (n == 2131820781L) {
            service.forceLoginState = 2;
            ServiceTimerTask loginTask = new ServiceTimerTask(1, service);
            // The old login timer is cancelled before the new one is set, so only one retry is
            // pending. ServiceTimerTask kind 1 checks forceLoginState 2 after 60 s and retries the
            // login.
            service.cancelPreLoginTimer();
            service.preLoginTimer = new Timer();
            service.preLoginTimer.schedule(loginTask, 60000L);
            // The stored preLoginIp goes out as ipInfo with the force-login alert.
            service.sendStatusExtras("force_login_alert", "ipInfo", VpnSettings.getDecryptedPref("preLoginIp"), (String) null, (String) null);
        } else if (n == 2131821180L) {
            service.sendStatusExtras("force_disconnected", "ipInfo", VpnSettings.getDecryptedPref("forceDisconnectIp"), (String) null, (String) null);
            boolean bool = false;
            // A missing or unreadable skipForceLogoutPopup value counts as false, so the toast is
            // shown. The format string gets the disconnecting IP.
            try { bool = VpnSettings.prefs.getBoolean("skipForceLogoutPopup", false); } catch (Exception ignored) {}
            if (!bool) {
                service.showToast(String.format(service.getString(2131820653), VpnSettings.getDecryptedPref("forceDisconnectIp")), true);
            }
        } else if (n == 2131820671L) {
            service.showToast(service.getString((int) n), false);
        } else if (n == 2131820778L) {
            Intent intent = new Intent(Logger2.ACTION);
            intent.putExtra("connectedStatus", "login_blocked");
            // The stored remaining block time is broadcast with the login_blocked status, and the
            // shared state is left unchanged.
            intent.putExtra("remainTime", VpnSettings.getDecryptedPref("loginBlockRemainTime"));
            intent.addFlags(1073741824);
            service.sendBroadcast(intent);
        } else if (n == 2131821142L) {
            service.showToast(service.getString((int) n), false);
        } else if (n == 2131821143L) {
            service.showToast(service.getString((int) n), false);
        } else if (n == 2131820945L) {
            service.showToast(service.getString((int) n), false);
        } else if (n == 2131820577L) {
            VpnSettings.clearConnected();
            // allowTimeAlert is read directly from prefs, not through getDecryptedPref. An empty
            // value falls back to the resource text.
            String msg = VpnSettings.prefs.getString("allowTimeAlert", "");
            if (msg.length() == 0) {
                msg = service.getString(2131820577);
            }
            service.showToast(msg, true);
        } else if (n == CipherSpec.AUTH_RESULT.getCode()) {
            service.handleAuthResult();
        } else if (n >= CipherSpec.FAILURE_FIRST.getCode() &&
                n <= CipherSpec.FAILURE_LAST.getCode()) {
            int loginFailureCount = 0;
            int loginBlockCount = 0;
            int loginBlockRemainTime = 0;
            try {
                // The three numbers are parsed in order inside one try, so the first parse that
                // fails leaves that count and every later one at 0. For example, a bad
                // loginBlockCount keeps loginFailureCount but zeroes the other two.
                loginFailureCount = Integer.valueOf(VpnSettings.getDecryptedPref("loginFailureCount"));
                loginBlockCount = Integer.valueOf(VpnSettings.getDecryptedPref("loginBlockCount"));
                loginBlockRemainTime = Integer.valueOf(VpnSettings.getDecryptedPref("loginBlockRemainTime"));
            } catch (Exception ignored) {}
            try {
                String reason = VpnSettings.getDecryptedPref("loginFailureReson");
                String errorMsg = VpnSettings.getDecryptedPref("loginErrorMessage");
                String msgResult = AppUtil.buildQuotaMessage(service.getApplicationContext(), reason, loginFailureCount, loginBlockCount, loginBlockRemainTime, errorMsg);
                String finalMsg;
                // The last code of the failure range shows a fixed resource text with the server
                // error in parentheses, in place of the quota message, which is still built. Any
                // exception while building the message drops the toast.
                if (n == CipherSpec.FAILURE_LAST.getCode()) {
                    finalMsg = service.getString(2131820582) + " (" + errorMsg + ")";
                } else {
                    finalMsg = msgResult;
                }
                service.showToast(finalMsg, false);
            } catch (Exception e) {
            }
        } else if (n >= 20000L && n < 21000L) {
            // Within 20000–20999 only 20000 shows a toast, and the rest are ignored.
            int code2 = (int) n;
            if (code2 == 20000) {
                service.showToast(service.getString(2131820697), false);
            }
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1–16777215 are Binder's user-call range and must carry this interface token;
        // enforceInterface throws when the token does not match.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.welvovio.sslvpncservice.service.IRemoteServiceCallback");
        }
        switch (code) {
            case 1598968902: // INTERFACE_TRANSACTION
                reply.writeString("com.welvovio.sslvpncservice.service.IRemoteServiceCallback");
                return true;

            case 1: { // TRANSACTION_onStateChanged
                // Nothing is written to reply, and returning true marks the call as handled.
                onStateChanged(data.readLong());
                return true;
            }

            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

}

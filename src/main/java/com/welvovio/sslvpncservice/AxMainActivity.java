package com.welvovio.sslvpncservice;

import vpn.ui.AxDialogClickListener;
import vpn.ui.AxBroadcastReceiver;

import vpn.ui.TouchMessageListener;

import crypto.ArrayCipher;
import crypto.KeyedCipher;

import app.net.util.AppUtil;
import app.net.util.VpnSettings;
import app.net.util.CryptoUtils;

import app.util4.AppHelper;

import app.keypad.DismissDialogListener;

import app.status.Logger2;

import cipher.CipherSpec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvovio.sslvpncservice.service.AxMainService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Main entry-point activity for the SSL VPN client.
 *
 * <p>The activity is launched via a custom-scheme URI or an explicit {@link Intent} with extras.
 * It parses the launch request, stores credentials/config through {@link VpnSettings},
 * asks the user for the {@link VpnService} permission, hands off connection work to
 * {@link AxMainService}, and returns control to the calling app.</p>
 *
 * <p>Recognized launch actions: connect, disconnect, connected_status, setting, twofactor,
 * twofactor_request, twofactor_reg_otp, change_password, get_macinfo, runningcheck,
 * twofactor_req_bio, request_user_login_force, cancel_user_login_force.</p>
 */
public class AxMainActivity extends Activity {

    public static final int NONE = 0;

    /** VPN client user id (username). */
    public String userId;
    /** VPN credential associated with the user. */
    public String password;
    /** Self reference for callbacks/nested classes. */
    public AxMainActivity activity;

    /** True when the launch request originated from an "aegis://" deep link (decrypted params). */
    public boolean isAegis = false;
    /** Parsed launch URI, if launched as a Data intent. Null when launched via Extras. */
    public Uri uri = null;
    /** Launch extras, when launched via explicit Intent extras instead of a Data URI. */
    public Bundle extras = null;

    public LinearLayout overlayView = null;

    /** Receives local status broadcasts. */
    public final AxBroadcastReceiver statusReceiver = new AxBroadcastReceiver(0, this);

    /**
     * Handles the "connect" action: if already connected, reports the status back; otherwise stores
     * the credentials and server URL from the launch parameters and either asks {@link AxMainService}
     * to update or starts the VPN permission flow.
     */
    public final void connect() {
        if (VpnSettings.isConnected()) {
            // Tunnel already established – acknowledge back to the caller and return.
            Intent newIntent = new Intent(activity , AxMainService.class).putExtra("action", "connected_status").putExtra("option", "reqConnect");
            try {
                activity.startService(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            returnToCallingApp();
        } else {
            String useSSL;
            String host;
            boolean newHost = false;
            try {
                useSSL = getParam("usessl");
                if (useSSL == null || useSSL.length() == 0) useSSL = "0";
                host = getParam("jsonurl");
                if (host == null || host.length() == 0) {
                    newHost = true;
                    host = "";
                } else {
                    if (host.length() > 0) {
                        if (!host.startsWith("http")) {
                            host = "http" + (useSSL.equals("1") ? "s" : "") + "://" + host;
                        }
                    }
                    VpnSettings.putEncryptedString("definedMac", "");
                }

                String id = getParam("userid");
                String pwd = getParam("password");

                if (isAegis == false && uri != null) {
                    if (id != null && id.contains("%")) id = id.replace("%", "%25");
                    if (pwd != null && pwd.contains("%")) pwd = pwd.replace("%", "%25");
                }

                if (isAegis == true) {
                    id = uri.getQueryParameter("pi");
                    pwd = uri.getQueryParameter("pp");

                    boolean isEncoded = false;
                    if (id != null && id.contains("%")) {
                        try {
                            URLDecoder.decode(id, "utf-8");
                            isEncoded = true;
                        } catch (Exception e) {
                        }

                        if(isEncoded == false) id = id.replace("%" , "%25");
                    }

                    isEncoded = false;
                    if(pwd != null && pwd.contains("%")) {
                        try {
                            URLDecoder.decode(pwd, "utf-8");
                            isEncoded = true;
                        } catch (Exception e) {
                        }

                        if(isEncoded == false) pwd = pwd.replace("%" , "%25");
                    }
                }

                if (id != null) this.userId = URLDecoder.decode(id, "utf-8").trim().replace(" ", "+");
                if (pwd != null) this.password = URLDecoder.decode(pwd, "utf-8").trim().replace(" ", "+");

                host = URLDecoder.decode(host, "UTF-8").trim();
                if (!host.equals(VpnSettings.getDecryptedPref("jsonurl"))) newHost = true;

                if (newHost == true) {
                    VpnSettings.putEncryptedString("groupName", "");
                    VpnSettings.putEncryptedString("userName", "");
                    VpnSettings.putEncryptedString("groupFileExist", "");
                    VpnSettings.putEncryptedString("runChecksum", "0");
                }

                VpnSettings.putEncryptedString("jsonurl", host);
            } catch (UnsupportedEncodingException | NullPointerException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (getParam("scrnOffDisconnect") == null || getParam("scrnOffDisconnect").equals("0")) {
                    VpnSettings.editor.putBoolean("screenOffDisconnect", false);
                    VpnSettings.editor.commit();
                } else {
                    VpnSettings.editor.putBoolean("screenOffDisconnect", true);
                    VpnSettings.editor.commit();
                }
            } catch (Exception e) {
                VpnSettings.editor.putBoolean("screenOffDisconnect", false);
                VpnSettings.editor.commit();
            }

            try {
                String systemVer = getParam("systemVersion");
                if(systemVer != null && Integer.valueOf(systemVer) <= 1) VpnSettings.setUseEncryptPassword(false);
                else if(systemVer != null && Integer.valueOf(systemVer) >= 0x10000) VpnSettings.setUseEncryptPassword(true);
            } catch (Exception e) { }

            if (VpnSettings.getDecryptedPref("jsonurl").length() > 0) {
                Intent newIntent = new Intent(activity , AxMainService.class);
                newIntent.putExtra("action", "requestUpdateUI");
                try {
                    activity.startService(newIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                VpnSettings.setUseVirtualMac(false);
                prepareVpn();
            }
        }
    }

    /** Reads a query/extra parameter by name, safe against null Uri/extras. */
    public final String getParam(String key) {
        try {
            if (uri != null) {
                return uri.getQueryParameter(key);
            } else if (extras != null) {
                return extras.getString(key);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Broadcasts a status string to the configured status intent action. */
    public final void broadcastStatus(String status) {
        Intent intent = new Intent(Logger2.ACTION);
        intent.putExtra("connectedStatus", status);
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        activity.sendBroadcast(intent);
    }

    /** Shows a warning dialog with OK/cancel buttons. */
    public final void showConfirmDialog() {
        AlertDialog.Builder builder =  new AlertDialog.Builder(this)
                .setTitle(activity.getString(R.string.title_warning))
                .setMessage(activity.getString(R.string.not_serve_network_0502))
                .setPositiveButton(activity.getString(R.string.btn_ok), new AxDialogClickListener(this, 4))
                .setNegativeButton(activity.getString(R.string.btn_cancel), new AxDialogClickListener(this, 3));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /** Shows a short Toast, ignoring any failure. */
    public final void showToast(String msg) {
        try {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) { }
    }

    /** Launches the calling app back to the foreground, or finishes this activity. */
    public final void returnToCallingApp() {
        if (VpnSettings.getDecryptedPref("return_package").length() > 0) {
            try {
                String pkg = VpnSettings.getDecryptedPref("return_package");
                String activityName = VpnSettings.getDecryptedPref("return_activity");
                Intent it = null;

                if (activityName.length() == 0) {
                    try {
                        it = this.getPackageManager().getLaunchIntentForPackage(pkg);
                    } catch (Exception e) {
                        it = new Intent(Intent.ACTION_VIEW);
                    }
                } else {
                    ComponentName cm = new ComponentName(pkg, activityName);
                    it = new Intent(Intent.ACTION_MAIN);
                    it.addCategory(Intent.CATEGORY_LAUNCHER);
                    it.setComponent(cm);
                }

                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Dispatches the launch request: requests the battery-optimization exemption
     * (REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) or shows a confirm dialog when the caller passes
     * "connect" + "optimizebattery", otherwise continues straight to processing the action.
     */
    public final void routeIntent() {
        if (uri != null) {
            String requestAction = null;
            String requestBatteryOptimize = null;
            try {
                requestBatteryOptimize = uri.getQueryParameter("optimizebattery");
            } catch (Exception e) {
            }
            requestAction = uri.getQueryParameter("action");
            String header = uri.toString();
            if (header.startsWith("aegis://connect")) {
                requestAction = "connect";
            }

            if (requestAction != null && requestAction.equals("connect") && requestBatteryOptimize != null && requestBatteryOptimize.equals("0") && !AppUtil.isBatteryOptimizationIgnored(activity)) {
                requestIgnoreBatteryOptimization();
            }else if (requestAction != null && requestAction.equals("connect") && requestBatteryOptimize != null && requestBatteryOptimize.equals("1") && AppUtil.isBatteryOptimizationIgnored(activity)) {
                showConfirmDialog();
            } else {
                processUri();
            }
        } else if (extras != null) {
            String requestAction = extras.getString("action");
            String requestBatteryOptimize = extras.getString("optimizebattery");
            if (requestAction != null && requestAction.equals("connect") && requestBatteryOptimize != null && requestBatteryOptimize.equals("0") && !AppUtil.isBatteryOptimizationIgnored(activity)) {
                requestIgnoreBatteryOptimization();
            } else if (requestAction != null && requestAction.equals("connect") && requestBatteryOptimize != null && requestBatteryOptimize.equals("1") && AppUtil.isBatteryOptimizationIgnored(activity)) {
                showConfirmDialog();
            } else {
                processUri();
            }
        } else {
            returnToCallingApp();
        }
    }

    /**
     * Validates credentials, warns in power-saving mode, clears stored redirect state, then runs
     * VpnService.prepare to request the OS VPN permission. Once granted, onActivityResult sends a
     * "connect" command to {@link AxMainService}.
     */
    public final void prepareVpn() {
        if (userId == null || userId.length() == 0) {
            showToast(AppUtil.applyCustomUserId(activity.getString(R.string.input_account_0501)));
        } else if (userId.contains(" ") || userId.contains("|")) {
            showToast(AppUtil.applyCustomUserId(activity.getString(R.string.invalid_userid_1001)));
        } else if (password == null || password.length() == 0) {
            showToast(AppUtil.applyCustomPassword(activity.getString(R.string.input_auth_0501)));
        } else {
            if (AppUtil.isDataRestricted(activity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.alert_device_issued_to_emp_0805);
                builder.setPositiveButton(activity.getString(R.string.btn_ok), new AxDialogClickListener(this, 5));
                builder.setNegativeButton(activity.getString(R.string.btn_close), new AxDialogClickListener(this, 6));
                builder.show();
                return;
            }

            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            try {
                if (pm.isPowerSaveMode() == true) {
                    showToast(activity.getString(R.string.VPN_failed_power_saving_mode));
                }
            } catch (Exception e) { }

            // Clear stored redirect state.
            VpnSettings.putEncryptedString("redirect_url", "");
            VpnSettings.putEncryptedString("redirect_url_post", "");
            VpnSettings.putEncryptedString("redirect_url_postdata", "");
            VpnSettings.putEncryptedString("staticDhcp", "0");
            VpnSettings.putEncryptedString("redirectAddress", "");

            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                startActivityForResult(intent, 1005);
            } else {
                onActivityResult(0, RESULT_OK, null);
            }
            return;
        }

        Log.e("ACMESSLVPNC_Main", "Invalid account");
        broadcastStatus("account_error");
        returnToCallingApp();
    }

    /**
     * Reads the launch URI/extras and dispatches the action verb: connect, disconnect,
     * setting, twofactor, runningcheck, etc. Also decrypts the parameters of aegis://connect links.
     */
    public final void processUri() {
        if (uri == null && extras == null) {
            returnToCallingApp();
            return;
        }
        String action = null;
        if (uri != null) {
            action = uri.getQueryParameter("action");

            String packageName = uri.getQueryParameter("return_package");
            String activityName = uri.getQueryParameter("return_activity");

            if (packageName == null) packageName = "";
            if (activityName == null) activityName = "";
            VpnSettings.putEncryptedString("return_activity", activityName);
            VpnSettings.putEncryptedString("return_package", packageName);

            String debugIntentUri = uri.getQueryParameter("broadcast_status_intent");
            if(debugIntentUri != null && debugIntentUri.length() > 0) Logger2.ACTION = debugIntentUri;

            isAegis = false;

            if (uri.toString().startsWith("aegis://connect")) {
                action = "connect";
                isAegis = true;
            } else if (uri.toString().startsWith("aegis://disconnect")) {
                isAegis = true;
                action = "disconnect";
            } else if (uri.toString().contains("runningcheck")) {
                String app = "";
                String response = "";
                try {
                    app = uri.getQueryParameter("app");
                    response = uri.getQueryParameter("response");
                } catch (Exception e) {
                }

                Intent newIntent = new Intent(activity , AxMainService.class).putExtra("action", "runningcheck").putExtra("app", app).putExtra("response", response);
                try {
                    activity.startService(newIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finish();
                return;
            }

            if (isAegis && action.equals("connect")) {
                String pAlg = null;
                String pParam = null;
                Uri tempUri = uri;
                String retUrl = "aegis://connect?";
                String challenge = tempUri.getQueryParameter("r");
                pAlg = tempUri.getQueryParameter("alg");
                pParam = tempUri.getQueryParameter("param");

                Uri newUri = null;
                if (action.equals("connect") && challenge != null && pAlg != null & pParam != null) {
                    try {
                        switch (Integer.valueOf(pAlg)) {
                            case 1:
                            case 2:
                            case 3:
                                int keySize = (Integer.valueOf(pAlg) - 1) * 64 + 128;
                                AppHelper.hmacKey = new SecretKeySpec(CryptoUtils.sha256Truncated(keySize, challenge), "AES");

                                String param = null;
                                try {
                                    Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
                                    cipher.init(Cipher.DECRYPT_MODE, AppHelper.hmacKey);
                                    param = new String(cipher.doFinal(Base64.decode(pParam, Base64.DEFAULT)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                retUrl += URLEncoder.encode(param, "UTF-8");
                                break;
                            case 4:
                                Logger2.desKey = new SecretKeySpec(CryptoUtils.sha256Truncated(192, challenge), "DESede");

                                param = null;
                                try {
                                    Cipher cipher = Cipher.getInstance("DESede/ECB/ZeroBytePadding");
                                    cipher.init(Cipher.DECRYPT_MODE, Logger2.desKey);
                                    param = new String(cipher.doFinal(Base64.decode(pParam, Base64.DEFAULT)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                retUrl += URLEncoder.encode(param, "UTF-8");
                                break;
                            case 5:
                                ArrayCipher sseed = new ArrayCipher();
                                sseed.roundKeys = new int[32];

                                try {
                                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                                    byte[] temp = md.digest(challenge.getBytes("UTF-8"));
                                    sseed.setKey(temp);
                                } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NullPointerException e) {
                                }

                                String encrypted = sseed.decrypt(pParam);
                                retUrl += URLEncoder.encode(encrypted, "UTF-8");
                                break;
                            case 6:
                            case 7:
                            case 8:
                                KeyedCipher rc4 = new KeyedCipher();
                                keySize = (Integer.valueOf(pAlg) - 6) * 64 + 128;

                                try {
                                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                                    byte[] tmp = md.digest(challenge.getBytes("UTF-8"));
                                    rc4.setKey(keySize, tmp);
                                } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NullPointerException e) {
                                }

                                String temp = rc4.decrypt(pParam);
                                retUrl += URLEncoder.encode(temp, "UTF-8");
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }

                    newUri = Uri.parse(retUrl.replace("%3D", "=").replace("%26", "&").replace("%00", ""));
                }

                if (newUri != null) uri = newUri;
            }

            String time = uri.getQueryParameter("time");
            String grace = uri.getQueryParameter("grace");
            if (time != null) {
                int diff = 3;
                if (grace != null) diff = Integer.valueOf(grace);
                long currTime = System.currentTimeMillis();
                currTime /= 1000;
                int diffTime = (int)currTime - Integer.valueOf(time);
                if (diffTime < 0 || diffTime > diff) {
                    returnToCallingApp();
                    return;
                }
            }
        } else if (extras != null) {
            action = extras.getString("action");

            String packageName = extras.getString("return_package");
            String activityName = extras.getString("return_activity");

            if (packageName == null) packageName = "";
            if (activityName == null) activityName = "";
            VpnSettings.putEncryptedString("return_activity", activityName);
            VpnSettings.putEncryptedString("return_package", packageName);

            String debugIntentUri = extras.getString("broadcast_status_intent");
            if(debugIntentUri != null && debugIntentUri.length() > 0) Logger2.ACTION = debugIntentUri;
        }

        if (this.getParam("hideStatusbarInfo") != null && this.getParam("hideStatusbarInfo").equals("1")) {
            VpnSettings.editor.putBoolean("hideStatusbarInfo", true);
            VpnSettings.editor.commit();
        } else {
            VpnSettings.editor.putBoolean("hideStatusbarInfo", false);
            VpnSettings.editor.commit();
        }

        AppHelper.logCaller();
        if (action == null) {
            finish();
        } else if (action.equals("connect")) {
            int navermiPermission = util.Logger2.checkPermission(activity , "android.permission.POST_NOTIFICATIONS");
            if (!VpnSettings.isHideStatusbarInfo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && navermiPermission != PackageManager.PERMISSION_GRANTED) {
                showNotificationPermissionDialog();
            } else {
                connect();
            }
        } else if (action.equals("connected_status")) {
            Intent newIntent = new Intent(activity , AxMainService.class).putExtra("action", action);
            try {
                activity.startService(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            returnToCallingApp();
        } else if (action.equals("disconnect")) {
            Intent newIntent = new Intent(activity , AxMainService.class).putExtra("action", action);
            try {
                activity.startService(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            returnToCallingApp();
        } else if (action.equals("setting")) {
            if (uri != null) {
                String vpnServerAddr = uri.getQueryParameter("vpn_addr");
                String vpnServerAddrPort = uri.getQueryParameter("vpn_addr_port");
                String authServerAddr = uri.getQueryParameter("auth_addr");
                String authServerAddrPort = uri.getQueryParameter("auth_addr_port");
                String vpnKey = uri.getQueryParameter("vpn_key");
                String encryptionType = uri.getQueryParameter("encryption_type");
                String encryptionKeySize = uri.getQueryParameter("encryption_key_size");
                String transportType = uri.getQueryParameter("transport_type");
                String transportKeySize = uri.getQueryParameter("transport_key_size");
                String retryCount = uri.getQueryParameter("retry_count");
                String timeInterval = uri.getQueryParameter("time_interval");
                String timeout = uri.getQueryParameter("timeout");
                String heartbeatInterval = uri.getQueryParameter("heartbeatInterval");
                String heartbeatThreshold = uri.getQueryParameter("heartbeatThreshold");
                String useSSL = uri.getQueryParameter("usessl");
                String devicePortSSL = uri.getQueryParameter("dev_port_ssl");
                if (useSSL == null || useSSL.length() == 0) useSSL = "0";
                if (devicePortSSL == null || devicePortSSL.length() == 0) devicePortSSL = "0";
                if (heartbeatThreshold == null || heartbeatThreshold.length() == 0) heartbeatThreshold = "10";
                if (heartbeatInterval == null || heartbeatInterval.length() == 0) heartbeatInterval = "1";

                if(vpnKey != null && vpnKey.length() < 8) {
                    byte[] IV = new byte[8 - vpnKey.length()];
                    String tempIV = new String(IV).replace("\u0000", "0");
                    tempIV += vpnKey;
                    vpnKey = tempIV;
                }

                VpnSettings.putEncryptedString("vpnServerAddr", vpnServerAddr);
                VpnSettings.putEncryptedString("vpnServerAddrPort", vpnServerAddrPort);
                VpnSettings.putEncryptedString("authServerAddr", authServerAddr);
                VpnSettings.putEncryptedString("authServerAddrPort", authServerAddrPort);
                VpnSettings.putEncryptedString("vpnKey", vpnKey);
                VpnSettings.putEncryptedString("useSSL", useSSL.equals("1") ? "true" : "false");
                VpnSettings.putEncryptedString("devicePortSSL", devicePortSSL);
                try {
                    VpnSettings.putEncryptedString("encryptionType", encryptionType);
                    VpnSettings.putEncryptedString("encryptionKeySize", encryptionKeySize);
                    VpnSettings.putEncryptedString("transportType", transportType);
                    VpnSettings.putEncryptedString("transportKeySize", transportKeySize);
                } catch (Exception e) {
                }

                VpnSettings.putEncryptedString("retryCount", retryCount);
                VpnSettings.putEncryptedString("timeInterval", timeInterval);
                VpnSettings.putEncryptedString("timeout", timeout);
                VpnSettings.putEncryptedString("heartbeatInterval", heartbeatInterval);
                VpnSettings.putEncryptedString("heartbeatThreshold", heartbeatThreshold);

                try {
                    String mac = uri.getQueryParameter("mac");
                    if(mac != null && mac.length() > 0){
                        VpnSettings.putEncryptedString("definedMac", mac);
                    } else {
                        VpnSettings.putEncryptedString("definedMac", "");
                    }
                } catch (Exception e) {
                    VpnSettings.putEncryptedString("definedMac", "");
                }

                if (VpnSettings.isVpnConfigured()) {
                    broadcastStatus("setting_success");
                } else {
                    broadcastStatus("fail_setting");
                }

                returnToCallingApp();
                return;
            }

            returnToCallingApp();
        } else if (action.equals("twofactor")) {
            String type = this.getParam("twofactor_type");
            String number = this.getParam("twofactor_number");

            if(type == null || (!type.equals("bio") && (number == null || number.length() == 0))){
                showToast(activity.getString(R.string.invalid_phone_number_0401));
                broadcastStatus("invalid_auth_info");
                returnToCallingApp();
            }else{
                if(number == null) number = "";
                if (type.equals("otp") && VpnSettings.getDecryptedPref("twofactor_otp_option").equals("gotp-key-reg")) {
                    showToast(activity.getString(R.string.google_otp_failed_a));
                    broadcastStatus("otp_reg_required");
                    returnToCallingApp();
                } else {
                    VpnSettings.putEncryptedString("twofactor_number", number);
                    VpnSettings.putEncryptedString("twofactor_type", type);

                    Intent newIntent = new Intent(activity , AxMainService.class).putExtra("action", action);
                    try {
                        activity.startService(newIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            returnToCallingApp();
        } else if (action.equals("twofactor_request")) {
            String sms_number = this.getParam("sms_number");
            if(sms_number == null) sms_number = "";
            VpnSettings.putEncryptedString("sms_number", sms_number);

            Intent newIntent = new Intent(activity , AxMainService.class).putExtra("action", action);
            try {
                activity.startService(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            returnToCallingApp();
        } else if (action.equals("twofactor_reg_otp")) {
            String code = this.getParam("otp_key");
            boolean isTimeBaseOtp = VpnSettings.getDecryptedPref("twofactor_otp_option2").equals("gotp");
            if(code == null || code.length() == 0 || (isTimeBaseOtp == false && (code.length() < 16 || code.length() > 32))){
                broadcastStatus("twofactor_reg_otp_fail");
            }else{
                Intent newIntent = new Intent(activity , AxMainService.class);
                newIntent.putExtra("action", "twofactor_reg_otp");
                newIntent.putExtra("code", code);
                try {
                    activity.startService(newIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            returnToCallingApp();
        } else if (action.equals("change_password")) {
            String new_password = "";
            try {
                String param = this.getParam("new_password");
                if(param == null) param = "";
                new_password = URLDecoder.decode(param, "utf-8");
            } catch (UnsupportedEncodingException e) { }

            if(new_password.contains(" ") || new_password.contains("'") || new_password.contains("\"") || new_password.contains("\\")){
                showToast(AppUtil.applyCustomUserId(activity.getString(R.string.invalid_userid_1001)));
                returnToCallingApp();
            }else{
                Intent newIntent = new Intent(activity, AxMainService.class);
                newIntent.putExtra("new_password", new_password);
                newIntent.putExtra("action", "change_password");
                try {
                    activity.startService(newIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            returnToCallingApp();
        } else if (action.equals("get_macinfo")) {
            Intent newIntent = new Intent(activity , AxMainService.class);
            newIntent.putExtra("action", "get_macinfo");
            try {
                activity.startService(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            returnToCallingApp();
        } else if (action.equals("twofactor_req_bio") || action.equals("request_user_login_force") || action.equals("cancel_user_login_force") ) {
            Intent newIntent = new Intent(activity , AxMainService.class).putExtra("action", action);
            try {
                activity.startService(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            returnToCallingApp();
        } else {
            returnToCallingApp();
        }
    }

    /** Asks the OS to exempt this package from battery optimization (Doze/standby throttling). */
    public final void requestIgnoreBatteryOptimization() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1002);
    }

    public final void showNotificationPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(activity.getString(R.string.notification_permission_guide_0501));
        builder.setPositiveButton(activity.getString(R.string.btn_ok_1), new AxDialogClickListener(this, 0));
        builder.setNegativeButton(activity.getString(R.string.btn_cancel), new AxDialogClickListener(this, 1));
        builder.setCancelable(false);
        builder.show();
    }

    /** Handles results of the permission, battery-optimization and VPN permission requests. */
    @Override
    public final void onActivityResult(int request, int result, Intent data) {
        if(request == 1001) {
            util.Logger2.checkPermission(activity , "android.permission.READ_PHONE_STATE");
            util.Logger2.checkPermission(activity , "android.permission.POST_NOTIFICATIONS");

            VpnSettings.loadDeviceIdentifiers(activity);

            if (uri == null && extras == null) {
                finish();
            } else {
                routeIntent();
            }
        } else if(request == 1003) {
            int navermiPermission = util.Logger2.checkPermission(activity , "android.permission.POST_NOTIFICATIONS");
            if (!VpnSettings.isHideStatusbarInfo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && navermiPermission != PackageManager.PERMISSION_GRANTED) {
                showNotificationPermissionDialog();
                return;
            }

            VpnSettings.loadDeviceIdentifiers(activity);

            if (uri == null && extras == null) {
                finish();
            } else {
                connect();
            }
        } else if (request == 1002) {
            if (uri != null || extras != null) {
                String requestParam = getParam("optimizebattery");
                if (requestParam != null && (!requestParam.equals("0") || !AppUtil.isBatteryOptimizationIgnored(activity)) && (!requestParam.equals("1") || AppUtil.isBatteryOptimizationIgnored(activity))) {
                    broadcastStatus("disconnected");
                    finish();
                } else {
                    processUri();
                }
            }
        } else if(result == RESULT_OK) {
            Intent newIntent = new Intent(activity , AxMainService.class).putExtra("action", "connect").putExtra("userid", userId).putExtra("password", password);
            try {
                activity.startService(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            returnToCallingApp();
        } else {
            Intent newIntent = new Intent(activity , AxMainService.class).putExtra("action", "fail_permission");
            try {
                activity.startService(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            returnToCallingApp();
        }
    }

    /** Parses the launch intent, initializes the shared preferences and registers the status receiver. */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.main);

        if (getIntent() != null) {
            this.uri = getIntent().getData();
            if (uri == null) {
                this.extras = getIntent().getExtras();
                if (extras == null || extras.getString("action") == null) {
                    AppHelper.logCaller();
                    finish();
                    return;
                }
            }

            try
            {
                String strVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                Log.e("", "================================================================");
                Log.e("", "Acme VPN, SDK Ver : 1.5.202");
                Log.e("", "================================================================");
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            if (VpnSettings.prefs == null) {
                VpnSettings.prefs = getSharedPreferences("welvovioVpn", Context.MODE_PRIVATE);
                VpnSettings.editor = VpnSettings.prefs.edit();
                CipherSpec z = CipherSpec.AES, x = CipherSpec.KEY_256;
                VpnSettings.cipher.init(z, x);
            }

            VpnSettings.regenerateVirtualMac(false);

            int currApiVersion = Build.VERSION.SDK_INT;

            util.Logger2.checkPermission(activity , "android.permission.READ_PHONE_STATE");
            util.Logger2.checkPermission(activity , "android.permission.POST_NOTIFICATIONS");

            routeIntent();

            overlayView = (LinearLayout) findViewById(R.id.overlay);
            if(overlayView != null) {
                overlayView.setVisibility(View.GONE);
                overlayView.setOnTouchListener(new TouchMessageListener(this));
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.welvovio.sslvpn.localStatus");
            filter.setPriority(999);

            if(currApiVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.registerReceiver(statusReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(statusReceiver, new IntentFilter(filter));
            }
        } else {
            finish();
        }
    }

    /** Unregisters the status receiver on activity teardown. */
    @Override
    public final void onDestroy() {
        try {
            activity.unregisterReceiver(statusReceiver);
        } catch (Exception e) {}
        super.onDestroy();
    }

    /** Swallows the back key while the overlay is visible. */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(activity.getString(R.string.google_otp_reg_back_ala))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new AxDialogClickListener(this, 2))
                        .setNegativeButton(android.R.string.no, new DismissDialogListener(10));
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /** Handles a new launch intent while the activity is running. */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri oldUri = intent.getData();

        if(oldUri != null) {
            String test = oldUri.toString();
            AppHelper.logCaller();
            this.uri = oldUri;
            processUri();
        } else {
            this.extras = intent.getExtras();
            AppHelper.logCaller();
            if (extras != null && extras.getString("action") != null) processUri();
        }
    }

    /** Re-runs {@link #routeIntent()} once the requested permission is granted at runtime. */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1000) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                VpnSettings.loadDeviceIdentifiers(activity);
                if (uri == null && extras == null) {
                    returnToCallingApp();
                } else {
                    routeIntent();
                }
            } else {
                util.Logger2.checkPermission(activity , "android.permission.READ_PHONE_STATE");
                util.Logger2.checkPermission(activity , "android.permission.POST_NOTIFICATIONS");
            }
        }
    }
}

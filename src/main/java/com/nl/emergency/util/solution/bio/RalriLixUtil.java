package com.nl.emergency.util.solution.bio;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Looper;

import app.settings2.LoginPrefs;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.param.OPRequestCheckDeviceParams;
import com.priretec.onepass.param.OPRequestParams;
import com.priretec.onepass.common.http.RaonHttpRequest;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONArray;
import org.json.JSONObject;

import ralrilix.OnePassResponseCallback;
import ralrilix.RalriLixListener;
import ralrilix.RalriLixMessageHandler;
import ralrilix.ResultConfirmCallback;

/**
 * Bio login through the FIDO SDK. A request asks the host's FIDO server for the allowed AAIDs,
 * checks that this device supports one of them, posts the service request for its type to get a
 * trId, runs the SDK on that trId and finally posts command_result_confirm. The server replies
 * reach RalriLixMessageHandler and the SDK results reach OnePassResponseCallback and
 * ResultConfirmCallback, which call back in here; the outcome goes to listener with type.
 */
public final class RalriLixUtil {
    /** System property that points the FIDO server at another base URL (a run on this machine). */
    public static final String SERVER_PROPERTY = "bio.server";
    public static final String DEFAULT_SERVER = "https://m.portal.example:21443";
    /** The server's service-request path, the one the SDK posts its requestService* to as well. */
    public static final String REQUEST_PATH = "/interfBiz/processRequest.do";

    public static final int TYPE_REGIST = 1;
    public static final int TYPE_RELEASE = 2;
    public static final int TYPE_AUTH = 3;

    public final String TAG = "RalriLixUtil";
    public final Context context;
    public final RalriLixListener listener;
    public int type;
    private final Lazy<OnePassManager> opMgrLazy = LazyKt.lazy(() -> resolveOpMgr(this));

    public RalriLixUtil(Context context, RalriLixListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The FIDO server's base URL, read at each call so that a run can set it late. */
    public static String serverUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /** Builds the SDK manager on first use (the body of the lazy opMgr). */
    public static OnePassManager resolveOpMgr(RalriLixUtil util) {
        return new OnePassManager(util.context);
    }

    private OnePassManager getOpMgr() {
        return opMgrLazy.getValue();
    }

    /**
     * Whether the device can do a strong biometric check: a secure lock screen and, from API 29, a
     * BiometricManager success for BIOMETRIC_STRONG, before that an enrolled fingerprint.
     */
    public boolean checkBiometricSupport(Context context) {
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        if (keyguardManager == null || !keyguardManager.isDeviceSecure()) {
            OnePassLogger.d(TAG, "checkBiometricSupport", "no secure lock screen");
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            boolean supported = biometricManager != null
                    && biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    == BiometricManager.BIOMETRIC_SUCCESS;
            OnePassLogger.d(TAG, "checkBiometricSupport", "biometric : " + supported);
            return supported;
        }
        // API 23-28: FingerprintManager (app.fingerprint.FingerprintHelper wraps the same calls, but
        // does not compile on its own yet, so the framework is called directly here).
        FingerprintManager fingerprintManager =
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                        ? context.getSystemService(FingerprintManager.class) : null;
        boolean supported = fingerprintManager != null
                && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
        OnePassLogger.d(TAG, "checkBiometricSupport", "fingerprint : " + supported);
        return supported;
    }

    /** Bio login: authenticates the saved user. */
    public void checkBio() {
        type = TYPE_AUTH;
        requestAllowedAAID();
    }

    /** Bio registration for the saved user. */
    public void checkAllowedAAID() {
        type = TYPE_REGIST;
        requestAllowedAAID();
    }

    private void requestAllowedAAID() {
        OnePassLogger.d(TAG, "requestAllowedAAID", "type : " + type);
        post("command_allowed_aaid", new RalriLixMessageHandler(this, Looper.getMainLooper(), 1));
    }

    /** The allowed-AAID reply: data is the server's {resultCode, resultData{aaid[]}} text. */
    public void doCheckAllowedAAID(String data) {
        try {
            JSONObject reply = new JSONObject(data);
            if (reply.getInt("resultCode") != 100000) {
                listener.onCertFailure(type);
                return;
            }
            JSONArray list = reply.getJSONObject("resultData").getJSONArray("aaid");
            String[] aaids = new String[list.length()];
            for (int i = 0; i < aaids.length; i++) {
                aaids[i] = list.getString(i);
            }
            OnePassLogger.d(TAG, "doCheckAllowedAAID", "aaids : " + list);
            OPRequestCheckDeviceParams params = new OPRequestCheckDeviceParams.Builder()
                    .setAaids(aaids)
                    .setResponseCallback(new OnePassResponseCallback(this))
                    .build();
            getOpMgr().checkSupportedDevice(params);
        } catch (Exception e) {
            OnePassLogger.e(TAG, "doCheckAllowedAAID", String.valueOf(e.getMessage()));
            listener.onCertFailure(type);
        }
    }

    /** The device supports an allowed AAID: asks the server for a trId for this request type. */
    public void doExecute() {
        String command;
        switch (type) {
            case TYPE_REGIST:
                command = "requestServiceRegist";
                break;
            case TYPE_RELEASE:
                command = "requestServiceRelease";
                break;
            default:
                command = "requestServiceAuth";
                break;
        }
        post(command, new RalriLixMessageHandler(this, Looper.getMainLooper(), 0));
    }

    /** Runs the SDK on the server's trId; the result goes to ResultConfirmCallback. */
    public void request(String trId) {
        try {
            OPRequestParams params = new OPRequestParams.Builder()
                    .setTrId(trId)
                    .setTopsUrl(serverUrl())
                    .setResponseCallback(new ResultConfirmCallback(this))
                    .build();
            getOpMgr().request(params);
        } catch (Exception e) {
            OnePassLogger.e(TAG, "request", String.valueOf(e.getMessage()));
            listener.onCertFailure(type);
        }
    }

    /** Tells the server that the SDK finished; its reply reports onCertSuccess. */
    public void resultConfirm(String command) {
        post(command, new RalriLixMessageHandler(this, Looper.getMainLooper(), 0));
    }

    // Posts {command, loginId} to the FIDO server's request path; the reply arrives at handler.
    private void post(String command, RalriLixMessageHandler handler) {
        JSONObject body = new JSONObject();
        try {
            body.put("command", command);
            body.put("loginId", LoginPrefs.INSTANCE.getLoginId());
        } catch (Exception e) {
            OnePassLogger.e(TAG, "post", String.valueOf(e.getMessage()));
        }
        RaonHttpRequest.response(serverUrl() + REQUEST_PATH, command, body.toString(), handler);
    }
}

package com.priretec.onepass.oms.auth.crypto;

import android.content.Context;

import com.priretec.onepass.common.util.OPDeviceManager;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the user-verification token that a dialog hands to the ASM once the user is verified:
 * an HMAC-SHA256 over the session (AAID or app ID) keyed with the wrap key, or with the device ID
 * when there is no wrap key. Null when it can't be made.
 */
public class UVTokenCrypto {

    public byte[] generateUVToken(Context context, byte[] wrapKey, byte[] sessionID) {
        try {
            byte[] key = wrapKey;
            if (key == null) {
                String deviceId = OPDeviceManager.getDeviceID(context);
                if (deviceId == null) {
                    return null;
                }
                key = MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes());
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(sessionID == null ? new byte[0] : sessionID);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }
}

package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.oms.model.AuthRecord;

import java.security.MessageDigest;

/**
 * Checks of the user verification before the authenticator signs.
 */
public class AuthenticatorValidator {

    /** Every operation verifies the user again; a stored token is not reused on its own. */
    public boolean isUserVerificationRequired(Context context, byte[] aaid) {
        return true;
    }

    /** A stored user-verification token is usable when it is a whole HMAC-SHA256 value. */
    public boolean verifyUVToken(Context context, byte[] uvToken, byte[] aaid) {
        return uvToken != null && uvToken.length == 32;
    }

    /**
     * Whether the presented user-verification token matches the one bound to the authenticator
     * record; a record with no token bound yet accepts any.
     */
    public static boolean validate(AuthRecord record, byte[] uvToken) {
        byte[] expected = record.getToken();
        if (expected == null || expected.length == 0) {
            return true;
        }
        return uvToken != null && MessageDigest.isEqual(expected, uvToken);
    }
}

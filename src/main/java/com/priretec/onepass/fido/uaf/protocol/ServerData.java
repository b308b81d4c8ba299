/*
 * Binds a username to a challenge and derives a digest of the two with an algorithm the caller
 * names. hash returns that digest, or null when hashing fails; verify recomputes it and compares
 * it with a supplied value.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.util.TLVHelper;

/**
 * This class represents the UAF Protocol ServerData result.
 */
public class ServerData {
    private final static String CLASS_NAME = "ServerData";

    String userName;
    String challenge;

    public ServerData(String username, String challenge) {
        this.userName = username;
        this.challenge = challenge;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String hash(String hashAlg) {
        // The message is userName followed directly by challenge; a null field contributes the
        // text "null".
        String message = userName + challenge;
        String hashed = null;
        try {
            hashed = CryptoHelper.hash(message, hashAlg);
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, ErrorCode.xorDecode(""), e.getMessage());
        }

        return hashed;
    }

    public boolean verify(String serverData, String hashAlg) {
        String message = userName + challenge;
        String hashed = null;
        try {
            hashed = CryptoHelper.hash(message, hashAlg);
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, TLVHelper.xorDecode(""), e.getMessage());
        }

        // A failed hash yields false, so a hashing error is never reported as a match.
        if (hashed == null)
            return false;

        // Compared with String.equals, so the supplied value must match exactly, including case.
        if (hashed.equals(serverData))
            return true;
        else
            return false;
    }
}

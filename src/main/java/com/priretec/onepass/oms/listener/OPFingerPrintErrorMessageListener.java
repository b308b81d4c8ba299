package com.priretec.onepass.oms.listener;

/**
 * Lets the host word the fingerprint errors: gets the error code, the system's message and the
 * failure count, and returns the text to show (or null to keep the system's).
 */
public interface OPFingerPrintErrorMessageListener {
    String onAuthenticationError(int errorCode, String errorMessage, int failCount);
}

/*
 * Holds the state of one authentication session in static fields, so every caller in the process
 * reads and writes the same values. The fields carry UI text, option and choice lists, a listener,
 * typefaces, a retry count, a session key, authenticator types and extra context. Several text
 * setters log the value they store, and the matching getters log through GeneralUtils before
 * returning it. Nothing clears these fields, so a value stays until it is set again. The class
 * also reports environment values: the app version, the Android release and a fixed library
 * version.
 */
package com.priretec.onepass.state;

import app.util.GeneralUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;

import com.priretec.onepass.callback.OPAsmListUIListener;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;
import com.priretec.onepass.struct.AuthenticatorTypeList;
import com.priretec.onepass.struct.InfoNotice;

/**
 * Every member is static; the class is never instantiated, and its values are shared by all
 * callers in the process.
 */
public class OnePassSessionState {
    private static final String EMPTY_TEXT = "";
    /**
     * Bundle of extras for the current session; stored and returned as given.
     */
    private static Bundle extras;
    private static boolean enabled;
    private static String[] options;
    private static String[] argumentList;
    private static String defaultLabel;
    private static String transactionText;
    private static String responseText;
    private static String hintText;
    private static String requestLabel;
    private static String[] choices;
    private static int retryCount;
    /**
     * Listener that receives list UI events; it stays registered until replaced.
     */
    private static OPAsmListUIListener listener;
    private static String message;
    private static Typeface titleTypeface;
    private static Typeface bodyTypeface;
    private static String sessionKey;
    private static String outputText;
    private static AuthenticatorTypeList authenticatorTypes;
    private static AdditionalInfoContext additionalInfoContext;
    private static int step = 1;
    private static final String appVersion = EMPTY_TEXT;

    public static Bundle getExtras() {
        return extras;
    }

    public static void setExtras(Bundle extras) {
        OnePassSessionState.extras = extras;
    }

    public static String getMessage() {
        return message;
    }

    public static void setMessage(String value) {
        OnePassLogger.i("", AuthPubKey.unscramble(""), String.valueOf(InfoNotice.decodeXorString("")) + value);
        message = value;
    }

    /**
     * Logs the stored hint text through GeneralUtils each time it is read, then returns it
     * unchanged.
     */
    public static String getHintText() {
        String hintTextCallerMethod = AuthPubKey.unscramble("");
        GeneralUtils.appendAndLogInfo(new StringBuilder(String.valueOf(InfoNotice.decodeXorString(""))), hintText, "", hintTextCallerMethod);
        return hintText;
    }

    public static void setHintText(String value) {
        OnePassLogger.i("", AuthPubKey.unscramble(""), String.valueOf(InfoNotice.decodeXorString("")) + value);
        hintText = value;
    }

    public static String[] getArgumentList() {
        return argumentList;
    }

    public static void setArgumentList(String[] value) {
        argumentList = value;
    }

    public static OPAsmListUIListener getListener() {
        return listener;
    }

    public static void setListener(OPAsmListUIListener value) {
        listener = value;
    }

    /**
     * Logs the transaction text before returning it, so every read leaves a log entry.
     */
    public static String getTransactionText() {
        String transactionTextCallerMethod = AuthPubKey.unscramble("");
        GeneralUtils.appendAndLogInfo(new StringBuilder(String.valueOf(InfoNotice.decodeXorString(""))), transactionText, "", transactionTextCallerMethod);
        return transactionText;
    }

    public static void setTransactionText(String value) {
        OnePassLogger.i("", AuthPubKey.unscramble(""), String.valueOf(InfoNotice.decodeXorString("")) + value);
        transactionText = value;
    }

    /**
     * Logs the response text on each read before returning it.
     */
    public static String getResponseText() {
        String responseTextCallerMethod = AuthPubKey.unscramble("");
        GeneralUtils.appendAndLogInfo(new StringBuilder(String.valueOf(InfoNotice.decodeXorString(""))), responseText, "", responseTextCallerMethod);
        return responseText;
    }

    public static void setResponseText(String value) {
        OnePassLogger.i("", AuthPubKey.unscramble(""), String.valueOf(InfoNotice.decodeXorString("")) + value);
        responseText = value;
    }

    public static String[] getOptions() {
        return options;
    }

    public static void setOptions(String[] value) {
        options = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static String[] getChoices() {
        return choices;
    }

    public static void setChoices(String[] value) {
        choices = value;
    }

    /**
     * Logs the output text on each read before returning it.
     */
    public static String getOutputText() {
        String outputTextCallerMethod = AuthPubKey.unscramble("");
        GeneralUtils.appendAndLogInfo(new StringBuilder(String.valueOf(InfoNotice.decodeXorString(""))), outputText, "", outputTextCallerMethod);
        return outputText;
    }

    public static void setOutputText(String value) {
        OnePassLogger.i("", AuthPubKey.unscramble(""), String.valueOf(InfoNotice.decodeXorString("")) + value);
        outputText = value;
    }

    public static String getRequestLabel() {
        return requestLabel;
    }

    public static void setRequestLabel(String value) {
        requestLabel = value;
    }

    // Falls back to a string resource when no label has been set
    public static String getDefaultLabel(Context context) {
        // Only a null label triggers the fallback; an empty string set through setDefaultLabel is
        // returned as it is. The fallback looks up a string resource id by name through the
        // resource helper and loads it from the given context.
        if (defaultLabel == null) {
            return context.getString(RaonUtil.getResourceId(AuthPubKey.unscramble(""), InfoNotice.decodeXorString(""), context));
        }
        return defaultLabel;
    }

    public static void setDefaultLabel(String value) {
        OnePassLogger.i("", AuthPubKey.unscramble(""), String.valueOf(InfoNotice.decodeXorString("")) + value);
        defaultLabel = value;
    }

    public static int getRetryCount(Context context) {
        // Clamps negative counts to zero: a stored -1 gives 0, and a stored 3 gives 3.
        return retryCount <= 0 ? 0 : retryCount;
    }

    /**
     * Accepts any value, negatives included; the clamp happens only on read.
     */
    public static void setRetryCount(int retry) {
        OnePassLogger.i("", AuthPubKey.unscramble(""), String.valueOf(InfoNotice.decodeXorString("")) + retry);
        retryCount = retry;
    }

    public static Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public static void setTitleTypeface(Typeface typeface) {
        titleTypeface = typeface;
    }

    public static Typeface getBodyTypeface() {
        return bodyTypeface;
    }

    public static void setBodyTypeface(Typeface typeface) {
        bodyTypeface = typeface;
    }

    public static AuthenticatorTypeList getAuthenticatorTypes() {
        return authenticatorTypes;
    }

    /**
     * Logs the list through string concatenation, which uses its toString.
     */
    public static void setAuthenticatorTypes(AuthenticatorTypeList authenticatorTypeList) {
        OnePassLogger.i("", AuthPubKey.unscramble(""), String.valueOf(InfoNotice.decodeXorString("")) + authenticatorTypeList);
        authenticatorTypes = authenticatorTypeList;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    /**
     * Unlike the text setters, this one stores the value without logging it.
     */
    public static void setSessionKey(String value) {
        OnePassSessionState.sessionKey = value;
    }

    /** The host app's version name; nothing records it, so it stays empty. */
    public static String getAppVersion() {
        return appVersion;
    }

    /** The Android release the SDK runs on. */
    public static String getOsVersion() {
        // Read live from the platform each time, not cached.
        return Build.VERSION.RELEASE;
    }

    /** The SDK's version, the one it reports to the server (DeviceInfoUpdateContext). */
    public static String getLibraryVersion() {
        return "2.0.2.0";
    }

    public static AdditionalInfoContext getAdditionalInfoContext() {
        return additionalInfoContext;
    }

    /**
     * Holds extra context for the session; stored and returned as given.
     */
    public static void setAdditionalInfoContext(AdditionalInfoContext value) {
        additionalInfoContext = value;
    }
}

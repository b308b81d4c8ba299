package com.priretec.onepass.oms.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.priretec.onepass.oms.listener.OPFingerPrintErrorMessageListener;

/**
 * Look of the ASM's fingerprint screens: texts, colors and icons of the title, hint, failure and
 * success states, the host's own layout, cancel handler and error-message callback, and the
 * biometric-prompt texts. The SDK's own texts and icons are resources whose names are hidden, so
 * the defaults are empty texts, no icons and plain colors; nothing sets host values. It also
 * holds hidden strings, which stay hidden: each holder method returns what it is given.
 */
public class OMSFingerPrintDesign {
    private static OMSFingerPrintDesign instance;

    private int errorIconResId;

    public static synchronized OMSFingerPrintDesign getInstance() {
        if (instance == null) {
            instance = new OMSFingerPrintDesign();
        }
        return instance;
    }

    /** The host's fingerprint layout resource, 0 for the SDK's own. */
    public int getFingerPrintView() {
        return 0;
    }

    public String getTitleMessage(Context context) {
        return "";
    }

    public int getTitleColor(Context context) {
        return Color.BLACK;
    }

    public String getHintMessage(Context context) {
        return "";
    }

    public int getHintColor(Context context) {
        return Color.GRAY;
    }

    public int getHintImage(Context context) {
        return 0;
    }

    public String getFailMessage(Context context) {
        return "";
    }

    public String getFailTitleMessage(Context context) {
        return "";
    }

    public String getFailHintMessage(Context context) {
        return "";
    }

    public int getFailColor(Context context) {
        return Color.RED;
    }

    public int getFailImage(Context context) {
        return 0;
    }

    public int getOverTryIconResId(Context context) {
        return 0;
    }

    public String getSuccessMessage(Context context) {
        return "";
    }

    public int getSuccessColor(Context context) {
        return Color.BLUE;
    }

    public int getSuccessIconImage(Context context) {
        return 0;
    }

    public int getErrorIconResId() {
        return errorIconResId;
    }

    public void setErrorIconResId(int errorIconResId) {
        this.errorIconResId = errorIconResId;
    }

    public boolean isShowErrorIcon() {
        return true;
    }

    public boolean isUseAniGIF() {
        return false;
    }

    public boolean isPostDelayedSuccessStatus() {
        return false;
    }

    public long getPostDelayMillis() {
        return 0L;
    }

    /** The host's handler told (message 1) when the user cancels; none by default. */
    public Handler getCancelHandler() {
        return null;
    }

    public OPFingerPrintErrorMessageListener getErrorMessageCallback() {
        return null;
    }

    public String getBiometricMessage() {
        return "";
    }

    public String getBiometricSubMessage() {
        return "";
    }

    public String getBiometricDescription() {
        return "";
    }

    public String getBiometricCancel() {
        return "";
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }
}

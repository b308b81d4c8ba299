package com.priretec.onepass.oms.api;

import com.priretec.onepass.oms.asm.api.dialog.ui.pin.NewPinCustomView;

/**
 * Settings of the ASM's PIN screens: a six-digit PIN, five attempts and the error count shown on
 * the screen (type 1). Nothing sets host views, so the SDK's own PIN screen is used.
 */
public class OMSPinDesign {
    private static OMSPinDesign instance;

    private int pinMaxLength = 6;
    private int verifyCount = 5;
    private int showErrorMsgType = 1;
    private final boolean enableCustomView = false;
    private NewPinCustomView regCustomView;
    private NewPinCustomView authCustomView;

    public static synchronized OMSPinDesign getInstance() {
        if (instance == null) {
            instance = new OMSPinDesign();
        }
        return instance;
    }

    public int getPinMaxLength() {
        return pinMaxLength;
    }

    public int getVerifyCount() {
        return verifyCount;
    }

    public int getShowErrorMsgType() {
        return showErrorMsgType;
    }

    public boolean isEnableCustomView() {
        return enableCustomView;
    }

    public NewPinCustomView getRegCustomView() {
        return regCustomView;
    }

    public NewPinCustomView getAuthCustomView() {
        return authCustomView;
    }
}

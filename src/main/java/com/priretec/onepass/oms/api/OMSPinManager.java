package com.priretec.onepass.oms.api;

import com.priretec.onepass.oms.listener.OPPinRequestListener;

/**
 * Holds the host's PIN request listener, if it set one.
 */
public class OMSPinManager {
    private static OPPinRequestListener pinRequestListener;

    public static OPPinRequestListener getPinRequestListener() {
        return pinRequestListener;
    }

    public static void setPinRequestListener(OPPinRequestListener listener) {
        pinRequestListener = listener;
    }
}

package com.priretec.onepass.oms.listener;

import android.os.Bundle;

/**
 * The host's answer to OPPinRequestListener: the PIN the user entered (null when cancelled).
 */
public interface OPPinRequestCallback {
    void onResponsePin(byte[] pinCode, Bundle addInfo);
}

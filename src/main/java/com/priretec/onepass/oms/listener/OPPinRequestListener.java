package com.priretec.onepass.oms.listener;

import android.os.Bundle;

/**
 * Lets the host collect the PIN itself instead of the SDK's PIN screen.
 */
public interface OPPinRequestListener {
    void onRequestPin(Bundle addInfo, OPPinRequestCallback callback);
}

package com.priretec.onepass.callback;

import android.os.Bundle;

/**
 * Lets the host show its own authenticator-choice screen: it gets the AAIDs and the texts and
 * answers through the callback with the chosen AAID.
 */
public interface OPAsmListUIListener {
    void onUIHelper(String[] aaids, Bundle param, OPAsmListUICallback callback);
}

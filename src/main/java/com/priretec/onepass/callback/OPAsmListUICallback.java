package com.priretec.onepass.callback;

import android.os.Bundle;

/**
 * The host's answer to OPAsmListUIListener: the authenticator it chose.
 */
public interface OPAsmListUICallback {
    void onResult(String aaid, Bundle param);
}

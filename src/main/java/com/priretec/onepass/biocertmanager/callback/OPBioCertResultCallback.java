package com.priretec.onepass.biocertmanager.callback;

import android.os.Bundle;

/**
 * Result of a private-certificate issue or update: the result code (101200 on success), a
 * message, and on success the "certificate".
 */
public interface OPBioCertResultCallback {
    void onResult(int resultCode, String resultMessage, Bundle resultData);
}

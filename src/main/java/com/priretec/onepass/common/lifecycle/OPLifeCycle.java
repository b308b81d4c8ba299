/*
 * Builds one OPLifeCycleObsever around the given listener and hands that same instance to C_2.h.f
 * in addObserver and removeObserver, with debug logging around each call.
 */
package com.priretec.onepass.common.lifecycle;

import androidx.lifecycle.C_2;

import com.priretec.onepass.common.crypto.ks.KSCms;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.logger.OnePassLogger;

public class OPLifeCycle {

    private static final String TAG = "OPLifeCycle";

    /**
     * Kept as a field so that removeObserver passes the very object that addObserver passed.
     */
    private IOPLifeCycleObserver lifeCycleObserver = null;

    /**
     * A null listener is accepted here; the observer checks for null before using it.
     */
    public OPLifeCycle(IOPLifeCycleListener listener) {
        lifeCycleObserver = new OPLifeCycleObsever(listener);
    }

    public void addObserver() {
        OnePassLogger.d(TAG, "OPLifeCycle", OPResultCode.decodeString(""));
        OnePassLogger.d(TAG, "OPLifeCycle", KSCms.xorDecode(""));
        C_2.h.f.a(lifeCycleObserver);
        OnePassLogger.d(TAG, "OPLifeCycle", OPResultCode.decodeString(""));
    }

    public void removeObserver() {
        OnePassLogger.d(TAG, OPResultCode.decodeString(""), KSCms.xorDecode(""));
        OnePassLogger.d(TAG, OPResultCode.decodeString(""), KSCms.xorDecode(""));
        C_2.h.f.f(lifeCycleObserver);
        OnePassLogger.d(TAG, OPResultCode.decodeString(""), KSCms.xorDecode(""));
    }

}

/*
 * Reacts to the androidx ON_STOP lifecycle event by telling the listener, if one was given, that
 * the app went to the background.
 */
package com.priretec.onepass.common.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.priretec.onepass.common.crypto.ks.KSCertificateManager;
import com.priretec.onepass.common.crypto.ks.KSCms;
import com.priretec.onepass.common.logger.OnePassLogger;

public class OPLifeCycleObsever implements IOPLifeCycleObserver {

    private static final String TAG = "OPLifeCycleObsever";
    private IOPLifeCycleListener listener;

    public OPLifeCycleObsever(IOPLifeCycleListener listener) {
        OnePassLogger.d(TAG, "OPLifeCycleObsever", KSCms.xorDecode(""));
        this.listener = listener;
        OnePassLogger.d(TAG, "OPLifeCycleObsever", KSCertificateManager.decodeString(""));
    }

    /**
     * Runs on each ON_STOP of the lifecycle this observer was added to; it always passes true, and
     * it only logs when the listener is null.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        OnePassLogger.d(TAG, KSCms.xorDecode(""), KSCertificateManager.decodeString(""));
        if (listener != null) {
            listener.onStopBackground(true);
        }
        OnePassLogger.d(TAG, KSCms.xorDecode(""), KSCertificateManager.decodeString(""));
    }
}

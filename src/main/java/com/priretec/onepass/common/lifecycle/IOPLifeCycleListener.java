package com.priretec.onepass.common.lifecycle;

/**
 * Told by OPLifeCycle when the app goes to the background while a request runs.
 */
public interface IOPLifeCycleListener {
    void onStopBackground(boolean isConfigChanges);
}

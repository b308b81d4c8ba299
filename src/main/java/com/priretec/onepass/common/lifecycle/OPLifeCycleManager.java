/*
 * A lazily created singleton holding an enabled flag that starts true; every declared member is
 * private, so only this class's own code can create, read or reset it.
 */
package com.priretec.onepass.common.lifecycle;

import androidx.lifecycle.LifecycleObserver;

public class OPLifeCycleManager implements LifecycleObserver {

    @SuppressWarnings("unused")
    private final String TAG = "OPLifeCycleManager";


    private static OPLifeCycleManager instance = null;

    /**
     * The null check and the creation run under the class lock, so concurrent first calls yield a
     * single instance.
     */
    private static OPLifeCycleManager getInstance() {
        synchronized (OPLifeCycleManager.class) {
            if (instance == null) {
                instance = new OPLifeCycleManager();
            }
        }
        return instance;
    }

    private boolean enabled = true;

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean isEnabled() {
        return enabled;
    }

    private void resetInstance() {
        instance = null;
    }

}

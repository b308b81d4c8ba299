/*
 * Marker type over androidx LifecycleObserver; declares no methods of its own.
 */
package com.priretec.onepass.common.lifecycle;

import androidx.lifecycle.LifecycleObserver;

public interface IOPLifeCycleObserver extends LifecycleObserver {
}

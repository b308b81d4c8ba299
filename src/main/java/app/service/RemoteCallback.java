/*
 * Declares a Binder callback that receives a service state as a long.
 */
package app.service;

import android.os.IInterface;

public interface RemoteCallback extends IInterface {
	void onStateChanged(long state);
}

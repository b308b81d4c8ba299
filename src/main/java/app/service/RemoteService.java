/*
 * Declares the Binder interface for controlling the remote service: stop it, toggle it, and
 * register or unregister state callbacks.
 */
package app.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteService extends IInterface {

    void stopService() throws RemoteException;

    void setEnabled(boolean z) throws RemoteException;

    boolean unregisterCallback(RemoteCallback remoteCallback) throws RemoteException;

    boolean registerCallback(RemoteCallback remoteCallback) throws RemoteException;
}

/*
 * Client-side Binder proxy for RemoteService that encodes each call as a parcel transaction and
 * waits for the reply. Transaction codes are 1 for register, 2 for unregister, 3 for stop and 4
 * for setEnabled. Each call writes the same interface token, calls readException on the reply so a
 * remote failure is rethrown here, and recycles both parcels in finally.
 */
package app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteServiceProxy implements RemoteService {
    /**
     * Must be set before any call; every method uses it without a null check.
     */
    public IBinder remote;

    @Override
    public final void stopService() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.welvovio.sslvpncservice.service.IRemoteService");
            this.remote.transact(3, obtain, obtain2, 0);
            // Rethrows an exception the remote side wrote into the reply; otherwise it returns
            // normally.
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final void setEnabled(boolean z) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.welvovio.sslvpncservice.service.IRemoteService");
            // Parcels carry the boolean as int 1 or 0, which the stub reads back.
            obtain.writeInt(z ? 1 : 0);
            this.remote.transact(4, obtain, obtain2, 0);
            obtain2.readException();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final boolean unregisterCallback(RemoteCallback remoteCallback) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        boolean z = false;
        try {
            obtain.writeInterfaceToken("com.welvovio.sslvpncservice.service.IRemoteService");
            // Sends the callback's binder so the remote side can match it to a registered one.
            obtain.writeStrongInterface(remoteCallback);
            this.remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
            // Any non-zero int in the reply counts as success.
            if (obtain2.readInt() != 0) {
                z = true;
            }
            return z;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final boolean registerCallback(RemoteCallback remoteCallback) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        boolean z = false;
        try {
            obtain.writeInterfaceToken("com.welvovio.sslvpncservice.service.IRemoteService");
            obtain.writeStrongInterface(remoteCallback);
            this.remote.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() != 0) {
                z = true;
            }
            return z;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}

/*
 * Client-side Binder proxy for RemoteCallback that forwards each state change to the remote object
 * as a one-way transaction. No reply parcel is used, so the caller does not wait for the remote
 * side and gets no result back.
 */
package app.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteCallbackProxy implements RemoteCallback {
    /**
     * Must be set before use; onStateChanged dereferences it without a null check.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void onStateChanged(long j) {
        try {
            Parcel obtain = Parcel.obtain();
            try {
                // The token must match the descriptor the receiving stub checks, or the remote
                // side rejects the call.
                obtain.writeInterfaceToken("com.welvovio.sslvpncservice.service.IRemoteServiceCallback");
                obtain.writeLong(j);
                // Transaction code 1 with flag 1, which is FLAG_ONEWAY, so transact returns
                // without waiting and the reply parcel is null.
                this.remote.transact(1, obtain, null, 1);
            } finally {
                obtain.recycle();
            }
        } catch (RemoteException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows the checked exception unchanged, as the interface declares none
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

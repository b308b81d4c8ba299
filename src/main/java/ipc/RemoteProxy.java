/*
 * Client-side wrapper that sends requests for one interface descriptor to a remote IBinder and
 * reads the replies. A caller builds a request with newRequestParcel, which starts it with the
 * descriptor token that the receiving stub checks, then passes it to transactAndRead or
 * transactVoid. Both send it synchronously with flags 0 and recycle the request when done.
 * transactAndRead returns the reply, which the caller must then recycle; transactVoid recycles the
 * reply too.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    public final int mode;
    public final IBinder mRemote;
    public final String mDescriptor;

    public RemoteProxy(IBinder binder, String str, int mode) {
        this.mode = mode;
        this.mRemote = binder;
        this.mDescriptor = str;
    }

    @Override
    public final IBinder asBinder() {
        switch (this.mode) {
            case 0:
                return this.mRemote;
            default:
                return this.mRemote;
        }
    }

    public Parcel newRequestParcel() {
        Parcel parcelObtain = Parcel.obtain();
        parcelObtain.writeInterfaceToken(this.mDescriptor);
        return parcelObtain;
    }

    public Parcel transactAndRead(Parcel parcel, int i) throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        try {
            this.mRemote.transact(i, parcel, parcelObtain, 0);
            // readException rethrows an exception that the remote side wrote into the reply,
            // before any result is read.
            parcelObtain.readException();
        } catch (RuntimeException th) {
            // The reply is recycled before rethrowing, since the caller never receives it.
            parcelObtain.recycle();
            throw th;
        } finally {
            parcel.recycle();
        }
        return parcelObtain;
    }

    public void transactVoid(Parcel parcel, int i) throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        try {
            this.mRemote.transact(i, parcel, parcelObtain, 0);
            parcelObtain.readException();
        } finally {
            parcel.recycle();
            parcelObtain.recycle();
        }
    }
}

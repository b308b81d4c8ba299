/*
 * Base class for a Binder service object whose mode picks the handler for incoming transactions.
 * The constructor registers the object as the local interface for its descriptor, so a
 * same-process lookup by that descriptor gets it back, and asBinder returns the object itself in
 * every mode. For user codes onTransact checks the interface token first, then sends mode 0 to
 * handleCode, mode 1 to handleFallback and any other mode to handleSimple.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
    public final int mode;

    public BinderStub(final String descriptor, final int mode) {
        super();
        this.mode = mode;
        attachInterface(this, descriptor);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        switch (this.mode) {
            case 0:
                return this;
            default:
                return this;
        }
    }

    public abstract boolean handleCode(int i, Parcel parcel, Parcel parcel2) throws RemoteException;

    /**
     * Returns false by default, so in mode 1 every code is reported as unhandled unless a subclass
     * overrides this.
     */
    public boolean handleFallback(int i, Parcel parcel, Parcel parcel2) throws RemoteException {
        return false;
    }

    /**
     * Takes the request parcel first and the code second, and gets no reply parcel.
     */
    public abstract boolean handleSimple(Parcel parcel, int i) throws RemoteException;

    // Codes above the last user transaction code are offered to Binder first.
    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        switch (this.mode) {
            case 0:
                if (i > 16777215) {
                    // A high code that Binder itself doesn't handle still reaches the mode's
                    // handler, without any token check; e.g. code 16777216 goes to super first,
                    // while 16777215 is checked.
                    if (super.onTransact(i, parcel, parcel2, i2)) {
                        return true;
                    }
                } else {
                    // enforceInterface throws SecurityException when the token in the parcel
                    // doesn't match this descriptor, so such a request never reaches the handler.
                    parcel.enforceInterface(getInterfaceDescriptor());
                }
                return handleCode(i, parcel, parcel2);
            case 1:
                if (i > 16777215) {
                    if (super.onTransact(i, parcel, parcel2, i2)) {
                        return true;
                    }
                } else {
                    parcel.enforceInterface(getInterfaceDescriptor());
                }
                return handleFallback(i, parcel, parcel2);
            default:
                if (i > 16777215) {
                    if (super.onTransact(i, parcel, parcel2, i2)) {
                        return true;
                    }
                } else {
                    parcel.enforceInterface(getInterfaceDescriptor());
                }
                return handleSimple(parcel, i);
        }
    }
}

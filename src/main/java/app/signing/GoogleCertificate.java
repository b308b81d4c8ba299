/*
 * Represents a certificate that can be served over a binder under the ICertData descriptor.
 * Transaction 1 replies with the certificate bytes in a BinderWrapper and transaction 2 with the
 * cached hash. Subclasses supply the full bytes through getCertBytes(), while the constructor
 * hashes a 25-byte prefix with Arrays.hashCode. Equality compares hashes first and compares full
 * byte arrays only when they match.
 */
package app.signing;

import ipc.BinderStub;
import common.CertData;
import parcels.ParcelSupport;
import wrapping.BinderWrapper;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class GoogleCertificate extends BinderStub implements CertData {
    public final int hash;

    public GoogleCertificate(byte[] bytes) {
        super("com.google.android.gms.common.internal.ICertData", 1);
        // Only 25-byte input is accepted, because hashCode and the transaction-2 reply both rest
        // on this fixed-size prefix.
        if(bytes.length != 25) {
            throw new IllegalArgumentException();
        } else {
            this.hash = Arrays.hashCode(bytes);
        }
    }

    public static byte[] toLatin1Bytes(String binaryString) {
        try {
            // ISO-8859-1 maps each char from 0 to 255 to one byte, and every Java runtime must
            // provide it, so the AssertionError path is not expected to run.
            return binaryString.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if(obj != null && obj instanceof CertData) {
            try {
                // keeps the RemoteException handler below legal for the compiler
                if (false) {
                    throw (RemoteException) null;
                }
                CertData certData = (CertData)obj;
                // The differing-hash case skips the byte comparison and falls through to return
                // false.
                if(((GoogleCertificate)certData).hash == this.hash) {
                    byte[] bytes = ((GoogleCertificate)certData).getCertBytes();
                    byte[] array = new BinderWrapper(bytes).value;
                    return Arrays.equals(this.getCertBytes(), array);
                }
            } catch (RemoteException e) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    public abstract byte[] getCertBytes();

    @Override
    public final boolean handleFallback(int code, Parcel data, Parcel replyData) {

        BinderWrapper object;
        // Each handled reply writes the no-exception marker before its result; returning false
        // leaves other codes to the default binder handling.
        switch (code) {
            case 1:
                object = new BinderWrapper(this.getCertBytes());
                replyData.writeNoException();
                int marker = ParcelSupport.value;
                replyData.writeStrongBinder(object);
                return true;
            case 2:
                replyData.writeNoException();
                replyData.writeInt(this.hash);
                return true;
            default:
                return false;
        }
    }

}

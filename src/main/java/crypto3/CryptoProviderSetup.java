package crypto3;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public abstract class CryptoProviderSetup {
    /** The position the provider was added at, or -1 if it was already installed. */
    public static final int status;

    static {
        status = Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }
}

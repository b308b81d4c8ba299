package crypto3;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public abstract class CryptoProviderSetup {
    public static final int PROVIDER_INDEX = 0;

    static {
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }
}

/*
 * Keeps the full certificate encoding for getCertBytes, while the superclass hashes only the first
 * 25 bytes, which copyOfRange zero-pads when the input is shorter.
 */
package app.signing;

import java.util.Arrays;

public final class StoredCertificate extends GoogleCertificate {
    public final byte[] certBytes;

    public StoredCertificate(byte[] certBytes) {
        super(Arrays.copyOfRange(certBytes, 0, 25));

        this.certBytes = certBytes;
    }

    @Override
    public final byte[] getCertBytes() {
        return this.certBytes;
    }
}

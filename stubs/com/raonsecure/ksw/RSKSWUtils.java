// Stand-in for the key-storage SDK's encoders (com.raonsecure.ksw, a vendor SDK not available in
// this build). The FIDO SDK uses type 4, taken here as unwrapped Base64; type 1 is hex.
package com.raonsecure.ksw;

import java.util.Base64;

public final class RSKSWUtils {

    private RSKSWUtils() {
    }

    public static String encode(byte[] data, int type) throws RSKSWException {
        switch (type) {
            case 1: {
                StringBuilder sb = new StringBuilder(data.length * 2);
                for (byte b : data) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
            case 4:
                return Base64.getEncoder().encodeToString(data);
            default:
                throw new RSKSWException(-1, "unknown encoding type " + type);
        }
    }
}

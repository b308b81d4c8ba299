package com.priretec.onepass.fido.core.token;

/**
 * Lays out the input of the key-handle access token (FIDO UAF ASM: AppID, PersonaID, CallerID
 * and the authenticator's own part) as one byte string; null parts are left out.
 */
public final class KHAccessTokenBuilder {

    private KHAccessTokenBuilder() {
    }

    public static byte[] build(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part == null ? 0 : part.length;
        }
        byte[] out = new byte[length];
        int pos = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, out, pos, part.length);
                pos += part.length;
            }
        }
        return out;
    }
}

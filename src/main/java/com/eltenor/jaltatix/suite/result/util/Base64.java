package com.eltenor.jaltatix.suite.result.util;

/**
 * The suite's own Base64 (same calls as java.util.Base64): the standard decoder for the public key
 * and the URL-safe decoder for the JWT parts. Both accept input with or without '=' padding.
 */
public final class Base64 {

    private Base64() {
    }

    public static Decoder getDecoder() {
        return new Decoder(java.util.Base64.getDecoder());
    }

    public static Decoder getUrlDecoder() {
        return new Decoder(java.util.Base64.getUrlDecoder());
    }

    public static final class Decoder {
        private final java.util.Base64.Decoder decoder;

        private Decoder(java.util.Base64.Decoder decoder) {
            this.decoder = decoder;
        }

        // Throws IllegalArgumentException for text that is not Base64 of this alphabet.
        public byte[] decode(String src) {
            return decoder.decode(src);
        }
    }
}

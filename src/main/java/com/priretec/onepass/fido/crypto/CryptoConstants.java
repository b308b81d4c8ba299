/*
 * Gathers string constants for the crypto package; RSA_ALGORITHM and AES_ALGORITHM are the
 * standard Java Cryptography Architecture names accepted by factories such as
 * KeyFactory.getInstance and Cipher.getInstance.
 */
package com.priretec.onepass.fido.crypto;

public class CryptoConstants {
    public static final String KEY_PREFIX = "";
    public static final String RSA_ALGORITHM = "RSA";
    public static final String SIGNATURE_SUFFIX = "";
    public static final String DIGEST_PREFIX = "";
    public static final String FORMAT_HEADER = "";
    public static final String HEADER_BEGIN = "";
    public static final String HEADER_END = "";
    public static final String LABEL_PREFIX = "";
    public static final String OUTPUT_SUFFIX = "";
    public static final String PADDING_MODE = "";
    public static final String AES_ALGORITHM = "AES";
    public static final String WRAP_PREFIX = "";
    public static final String YES_MARKER = "";
    public static final String ZERO_MARKER = "";
}

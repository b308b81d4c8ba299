package com.priretec.onepass.fido.uaf.processor;

public class AuthPubKey {

    private String keyId;
    private String publicKey;
    private short signAlgorithm;
    private short publicKeyFormat;

    // Reverses the string obfuscation: characters are XORed with two alternating keys, starting from the end.
    public static String unscramble(String str) {
        int length = str.length();
        char[] chars = new char[length];
        int first = 113;
        int number = 26;
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = (char) (str.charAt(i) ^ first);
            if (i == 0) {
                break;
            }
            i--;
            chars[i] = (char) (str.charAt(i) ^ number);
        }
        return new String(chars);
    }

    public void setKeyId(String key_id) {
        this.keyId = key_id;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getKeyId() {
        return this.keyId;
    }

    public short getSignAlgorithm() {
        return signAlgorithm;
    }

    public void setPublicKey(String public_key) {
        this.publicKey = public_key;
    }

    public void setSignAlgorithm(int sign_algorithm) {
        this.signAlgorithm = (short) sign_algorithm;
    }

    public short getPublicKeyFormat() {
        return this.publicKeyFormat;
    }

    public void setPublicKeyFormat(int public_key_format) {
        this.publicKeyFormat = (short) public_key_format;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeString(String value) {
        return value;
    }
}

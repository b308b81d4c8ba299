/*
 * Seals and opens byte strings with AES-GCM and a 128-bit tag. The AES-256 key is the SHA-256 hash
 * of the wrap key, so a wrap key of any length gives a 32-byte key. encrypt writes
 * nonce|ciphertext|tag and decrypt reads the first 12 bytes back as the nonce, so the output of
 * one is the input of the other under the same wrap key. Every JCA failure, including a tag
 * mismatch on decrypt, becomes a FidoAuthException carrying the cause's message.
 */
package com.priretec.onepass.fido.core.crypto;

import com.priretec.onepass.fido.core.error.FidoAuthException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The authenticator's wrap-key cipher: AES-256/GCM under the SHA-256 of the wrap key, with a
 * random 12-byte nonce in front of the ciphertext. Also makes the key-handle access token (the
 * SHA-256 of its input).
 */
public final class PinTokenCipher {
    private static final int NONCE_LENGTH = 12;

    private PinTokenCipher() {
    }

    public static byte[] encrypt(byte[] wrapKey, byte[] plainData) throws FidoAuthException {
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            // Each call gets a new random nonce, since GCM needs a distinct nonce for each
            // encryption under one key.
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(wrapKey), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(plainData);
            // copyOf keeps the nonce in the first 12 bytes and zero-fills the rest, which the
            // sealed bytes then overwrite.
            byte[] out = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, NONCE_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new FidoAuthException(String.valueOf(e.getMessage()));
        }
    }

    public static byte[] decrypt(byte[] wrapKey, byte[] cipherData) throws FidoAuthException {
        // Input of 12 bytes or fewer has no room for ciphertext after the nonce, so it is refused
        // before the cipher is set up.
        if (cipherData == null || cipherData.length <= NONCE_LENGTH) {
            throw new FidoAuthException("short ciphertext");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(wrapKey),
                    new GCMParameterSpec(128, cipherData, 0, NONCE_LENGTH));
            // doFinal checks the tag over the bytes after the nonce, so altered data or a wrong
            // wrap key fails here.
            return cipher.doFinal(cipherData, NONCE_LENGTH, cipherData.length - NONCE_LENGTH);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new FidoAuthException(String.valueOf(e.getMessage()));
        }
    }

    /** The key-handle access token: SHA-256 of the built request. */
    public static byte[] generateAccessToken(byte[] request) throws FidoAuthException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(request);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new FidoAuthException(String.valueOf(e.getMessage()));
        }
    }

    private static SecretKeySpec key(byte[] wrapKey) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(wrapKey), "AES");
    }
}

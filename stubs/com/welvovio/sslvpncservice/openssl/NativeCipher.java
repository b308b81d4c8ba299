// Stand-in for the VPN client's JNI cipher library (com.welvovio.sslvpncservice.openssl.NativeCipher),
// whose native code is not available: AES and 3DES through javax.crypto, SEED and ARIA through
// SpongyCastle's engines.
// - The plain Encrypt/Decrypt pairs must give back data of the same length (VpnSettings stores
//   values of any length of 16 bytes or more), so they run the cipher in CFB mode with a zero IV.
// - The ECB/CBC encrypts get input already zero-padded to whole blocks by CipherEngine and add no
//   padding; a partial last block is copied unchanged.
// - LEA has no Java implementation here: its calls throw UnsupportedOperationException.
// - ARIA's ECB/CBC calls receive no key from CipherEngine (the key lives in crypto.KeyedCipher),
//   so they throw IllegalArgumentException when key is null.
// - ConvertKey is CRC32 of the key text; getUUIDv5 is a name-based (SHA-1, version 5) UUID in the
//   nil namespace. Neither is known to match the native results.
package com.welvovio.sslvpncservice.openssl;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.engines.ARIAEngine;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.modes.CFBBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class NativeCipher {

    private NativeCipher() {
    }

    // ---- AES ----

    public static byte[] AESEncrypt(byte[] data, byte[] key, int keySize) {
        return jce("AES/CFB/NoPadding", Cipher.ENCRYPT_MODE, aesKey(key, keySize), new byte[16], data);
    }

    public static byte[] AESDecrypt(byte[] data, byte[] key, int keySize) {
        return jce("AES/CFB/NoPadding", Cipher.DECRYPT_MODE, aesKey(key, keySize), new byte[16], data);
    }

    public static byte[] AESEncryptECB(byte[] data, byte[] key, int keySize, int bypassPad) {
        return jceBlocks("AES/ECB/NoPadding", aesKey(key, keySize), null, 16, data);
    }

    public static byte[] AESEncryptCBC(byte[] data, byte[] key, byte[] iv, int keySize, int bypassPad) {
        return jceBlocks("AES/CBC/NoPadding", aesKey(key, keySize), iv, 16, data);
    }

    // ---- 3DES ----

    public static byte[] TripleDESEncrypt(byte[] data, byte[] k1, byte[] k2, byte[] k3) {
        return jce("DESede/CFB/NoPadding", Cipher.ENCRYPT_MODE, desKey(k1, k2, k3), new byte[8], data);
    }

    public static byte[] TripleDESDecrypt(byte[] data, byte[] k1, byte[] k2, byte[] k3) {
        return jce("DESede/CFB/NoPadding", Cipher.DECRYPT_MODE, desKey(k1, k2, k3), new byte[8], data);
    }

    public static byte[] TripleDESEncryptECB(byte[] data, byte[] k1, byte[] k2, byte[] k3, int bypassPad) {
        return jceBlocks("DESede/ECB/NoPadding", desKey(k1, k2, k3), null, 8, data);
    }

    public static byte[] TripleDESEncryptCBC(byte[] data, byte[] k1, byte[] k2, byte[] k3, byte[] iv, int bypassPad) {
        byte[] iv8 = new byte[8];
        System.arraycopy(iv, 0, iv8, 0, Math.min(8, iv.length));
        return jceBlocks("DESede/CBC/NoPadding", desKey(k1, k2, k3), iv8, 8, data);
    }

    // ---- SEED (128-bit key) ----

    public static byte[] SEEDEncrypt(byte[] data, byte[] key) {
        return cfb(new SEEDEngine(), true, first(key, 16), data);
    }

    public static byte[] SEEDDecrypt(byte[] data, byte[] key) {
        return cfb(new SEEDEngine(), false, first(key, 16), data);
    }

    public static byte[] SEEDEncryptECB(byte[] data, byte[] key, int bypassPad) {
        return blocks(new SEEDEngine(), first(key, 16), null, data);
    }

    public static byte[] SEEDEncryptCBC(byte[] data, byte[] key, byte[] iv, int bypassPad) {
        return blocks(new CBCBlockCipher(new SEEDEngine()), first(key, 16), iv, data);
    }

    // ---- ARIA ----

    public static byte[] ARIAEncryptECB(byte[] data, byte[] key, int keySize, int bypassPad) {
        return blocks(new ARIAEngine(), ariaKey(key, keySize), null, data);
    }

    public static byte[] ARIAEncryptCBC(byte[] data, byte[] key, byte[] iv, int keySize, int bypassPad) {
        return blocks(new CBCBlockCipher(new ARIAEngine()), ariaKey(key, keySize), iv, data);
    }

    // ---- LEA ----

    public static byte[] LEAEncrypt(byte[] data, byte[] key, int keySize) {
        throw new UnsupportedOperationException("LEA is not available");
    }

    public static byte[] LEADecrypt(byte[] data, byte[] key, int keySize) {
        throw new UnsupportedOperationException("LEA is not available");
    }

    public static byte[] LEAEncryptECB(byte[] data, byte[] key, int keySize, int bypassPad) {
        throw new UnsupportedOperationException("LEA is not available");
    }

    public static byte[] LEAEncryptCBC(byte[] data, byte[] key, byte[] iv, int keySize, int bypassPad) {
        throw new UnsupportedOperationException("LEA is not available");
    }

    // ---- keys and ids ----

    public static int ConvertKey(byte[] key) {
        CRC32 crc = new CRC32();
        crc.update(key, 0, key.length);
        return (int) crc.getValue();
    }

    public static byte[] getUUIDv5(byte[] name) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(new byte[16]);
            byte[] hash = sha1.digest(name);
            byte[] uuid = new byte[16];
            System.arraycopy(hash, 0, uuid, 0, 16);
            uuid[6] = (byte) ((uuid[6] & 0x0f) | 0x50);
            uuid[8] = (byte) ((uuid[8] & 0x3f) | 0x80);
            return uuid;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private static SecretKeySpec aesKey(byte[] key, int keySize) {
        return new SecretKeySpec(first(key, keySize / 8), "AES");
    }

    private static SecretKeySpec desKey(byte[] k1, byte[] k2, byte[] k3) {
        byte[] key = new byte[24];
        System.arraycopy(k1, 0, key, 0, 8);
        System.arraycopy(k2, 0, key, 8, 8);
        System.arraycopy(k3, 0, key, 16, 8);
        return new SecretKeySpec(key, "DESede");
    }

    private static byte[] ariaKey(byte[] key, int keySize) {
        if (key == null) {
            throw new IllegalArgumentException("ARIA key missing");
        }
        return first(key, keySize / 8);
    }

    private static byte[] first(byte[] key, int length) {
        byte[] out = new byte[length];
        System.arraycopy(key, 0, out, 0, Math.min(length, key.length));
        return out;
    }

    private static byte[] jce(String transformation, int mode, SecretKeySpec key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] jceBlocks(String transformation, SecretKeySpec key, byte[] iv, int blockSize, byte[] data) {
        int whole = data.length - data.length % blockSize;
        byte[] out = new byte[data.length];
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (iv == null) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            }
            if (whole > 0) {
                cipher.doFinal(data, 0, whole, out, 0);
            }
        } catch (GeneralSecurityException e) {
            return null;
        }
        System.arraycopy(data, whole, out, whole, data.length - whole);
        return out;
    }

    private static byte[] cfb(BlockCipher engine, boolean encrypt, byte[] key, byte[] data) {
        CFBBlockCipher cipher = new CFBBlockCipher(engine, engine.getBlockSize() * 8);
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), new byte[engine.getBlockSize()]));
        byte[] out = new byte[data.length];
        cipher.processBytes(data, 0, data.length, out, 0);
        return out;
    }

    private static byte[] blocks(BlockCipher cipher, byte[] key, byte[] iv, byte[] data) {
        cipher.init(true, iv == null ? new KeyParameter(key)
                : new ParametersWithIV(new KeyParameter(key), first(iv, cipher.getBlockSize())));
        int size = cipher.getBlockSize();
        int whole = data.length - data.length % size;
        byte[] out = new byte[data.length];
        for (int i = 0; i < whole; i += size) {
            cipher.processBlock(data, i, out, i);
        }
        System.arraycopy(data, whole, out, whole, data.length - whole);
        return out;
    }
}

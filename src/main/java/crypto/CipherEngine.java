/*
 * Holds the key material and mode for one block cipher (AES, Triple DES, SEED, ARIA or LEA) and
 * routes encrypt and decrypt calls to the matching implementation. init derives keys from
 * MASTER_KEY, and initWithKey derives them from a caller's key. One of the two must run before the
 * encrypt and decrypt methods, which dispatch on the mode field that these set. ARIA raw block
 * work runs in Java through ariaCipher. The other ciphers, and every ECB and CBC call, go through
 * NativeCipher. Static helpers cover key slicing, password hashing and array resizing.
 */
package crypto;

import cipher.CipherSpec;
import com.welvovio.sslvpncservice.openssl.NativeCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class CipherEngine {
    // Built-in key material (placeholder).
    public static final byte[] MASTER_KEY = new byte[32];
    /**
     * Set only at the end of a successful init or initWithKey. While it matches no branch, the
     * encrypt and decrypt methods return their input unchanged.
     */
    public CipherSpec mode;
    /**
     * Key length in bits, taken from ks (1 → 128, 2 → 192, 3 → 256). Any other ks value keeps the
     * previous size, which is 0 on a fresh instance. Triple DES and SEED override it with 192 and
     * 256.
     */
    public int keySize;
    /**
     * Block length in bytes: 8 for Triple DES and 16 for every other mode. It sets the padding
     * length in encryptEcb and encryptCbc.
     */
    public int blockSize;
    public byte[] aesKey = null;
    /**
     * Full 24-byte Triple DES key. The cipher calls receive the three 8-byte slices below rather
     * than this array.
     */
    public byte[] tdesKey = null;
    public byte[] tdesKey1 = null;
    public byte[] tdesKey2 = null;
    public byte[] tdesKey3 = null;
    public byte[] seedKey = null;
    public byte[] leaKey = null;
    /**
     * Keyed, with round keys built for both directions, during init or initWithKey, then used
     * directly by encryptRaw and decryptRaw.
     */
    public final KeyedCipher ariaCipher = new KeyedCipher();

    /**
     * Returns the first bits/8 bytes of MASTER_KEY; for example, 192 gives 24 bytes. Bits above
     * 256 exceed the 32-byte array and make arraycopy throw.
     */
    public static byte[] truncatedMasterKey(int bits) {
        int length = bits / 8;
        byte[] out = new byte[length];
        System.arraycopy(MASTER_KEY, 0, out, 0, length);
        return out;
    }

    /**
     * Returns the 32-byte SHA-256 digest of the UTF-8 bytes, or null for a null password or a
     * missing algorithm or encoding, so callers must check for null.
     */
    public static byte[] sha256(String password) {
        try {
            byte[] givenKeyWord = password.getBytes("UTF-8");
            MessageDigest hash = MessageDigest.getInstance("SHA-256");
            byte[] passHash = hash.digest(givenKeyWord);
            return passHash;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e2) {
            return null;
        } catch (NullPointerException e3) {
            return null;
        }
    }

    /**
     * Copies the input into a zero-filled array of the desired length,
     * truncating the input if it is longer.
     *
     * @param in the bytes to copy, may be null.
     * @param desiredLength the length of the returned array.
     * @return a byte array that is exactly {@code desiredLength} bytes long.
     */
    public static byte[] padOrTruncate(byte[] in, int desiredLength) {
        byte[] out = new byte[desiredLength];
        byte pad = (byte) 0;
        Arrays.fill(out, pad);
        if (in == null) {
            return out;
        }
        // Example: 20 input bytes with a desired length of 16 keep the first 16, while 10 input
        // bytes are followed by 6 zeros.
        if (in.length > desiredLength) {
            System.arraycopy(in, 0, out, 0, desiredLength);
            return out;
        }
        System.arraycopy(in, 0, out, 0, in.length);
        return out;
    }

    /**
     * ks is read before the mode branches because AES and LEA slice keySize/8 bytes, so ks value 2
     * gives a 24-byte AES key. An unknown mode returns early, leaving mode and blockSize as they
     * were, although keySize may already have changed.
     */
    public void init(CipherSpec mode, CipherSpec ks) {
        if (ks.getValue() == 1) {
            this.keySize = 128;
        } else if (ks.getValue() == 2) {
            this.keySize = 192;
        } else if (ks.getValue() == 3) {
            this.keySize = 256;
        }
        CipherSpec cipherSpec = CipherSpec.AES;
        if (mode == cipherSpec) {
            this.aesKey = truncatedMasterKey(this.keySize);
        } else {
            CipherSpec cipherSpec2 = CipherSpec.TRIPLE_DES;
            if (mode == cipherSpec2) {
                // Triple DES always takes 24 bytes whatever ks says, split into three 8-byte keys
                // at offsets 0, 8 and 16.
                this.keySize = 192;
                byte[] truncatedMasterKey = truncatedMasterKey(192);
                this.tdesKey = truncatedMasterKey;
                this.tdesKey1 = new byte[8];
                this.tdesKey2 = new byte[8];
                this.tdesKey3 = new byte[8];
                System.arraycopy(truncatedMasterKey, 0, this.tdesKey1, 0, 8);
                System.arraycopy(this.tdesKey, 8, this.tdesKey2, 0, 8);
                System.arraycopy(this.tdesKey, 16, this.tdesKey3, 0, 8);
            } else {
                CipherSpec cipherSpec3 = CipherSpec.SEED;
                if (mode == cipherSpec3) {
                    this.keySize = 256;
                    this.seedKey = truncatedMasterKey(256);
                } else {
                    CipherSpec cipherSpec4 = CipherSpec.ARIA;
                    if (mode == cipherSpec4) {
                        byte[] bArr = MASTER_KEY;
                        KeyedCipher keyedCipher = this.ariaCipher;
                        // ARIA is handed the whole MASTER_KEY together with ks rather than a
                        // slice, and both round-key sets are built now so later block calls can
                        // reuse them.
                        keyedCipher.setKey(bArr, ks);
                        try {
                            keyedCipher.setupEncRoundKeys();
                            keyedCipher.setupDecRoundKeys();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CipherSpec cipherSpec5 = CipherSpec.LEA;
                        if (mode == cipherSpec5) {
                            this.leaKey = truncatedMasterKey(this.keySize);
                        } else {
                            return;
                        }
                    }
                }
            }
        }
        this.mode = mode;
        this.blockSize = mode != cipherSpec && mode == CipherSpec.TRIPLE_DES ? 8 : 16;
    }

    /**
     * Same setup as init, with keys copied from masterKey. The array must hold keySize/8 bytes for
     * AES and LEA, 24 for Triple DES and 32 for SEED, or arraycopy throws. ARIA receives the array
     * as is.
     */
    public void initWithKey(CipherSpec mode, CipherSpec ks, byte[] masterKey) {
        if (ks.getValue() == 1) {
            this.keySize = 128;
        } else if (ks.getValue() == 2) {
            this.keySize = 192;
        } else if (ks.getValue() == 3) {
            this.keySize = 256;
        }
        CipherSpec cipherSpec = CipherSpec.AES;
        if (mode == cipherSpec) {
            int length = this.keySize / 8;
            byte[] truncatedMasterKey = new byte[length];
            System.arraycopy(masterKey, 0, truncatedMasterKey, 0, length);
            this.aesKey = truncatedMasterKey;
        } else {
            CipherSpec cipherSpec2 = CipherSpec.TRIPLE_DES;
            if (mode == cipherSpec2) {
                this.keySize = 192;
                byte[] truncatedMasterKey2 = new byte[24];
                System.arraycopy(masterKey, 0, truncatedMasterKey2, 0, 24);
                this.tdesKey = truncatedMasterKey2;
                this.tdesKey1 = new byte[8];
                this.tdesKey2 = new byte[8];
                this.tdesKey3 = new byte[8];
                System.arraycopy(truncatedMasterKey2, 0, this.tdesKey1, 0, 8);
                System.arraycopy(this.tdesKey, 8, this.tdesKey2, 0, 8);
                System.arraycopy(this.tdesKey, 16, this.tdesKey3, 0, 8);
            } else {
                CipherSpec cipherSpec3 = CipherSpec.SEED;
                if (mode == cipherSpec3) {
                    this.keySize = 256;
                    byte[] truncatedMasterKey3 = new byte[32];
                    System.arraycopy(masterKey, 0, truncatedMasterKey3, 0, 32);
                    this.seedKey = truncatedMasterKey3;
                } else {
                    CipherSpec cipherSpec4 = CipherSpec.ARIA;
                    if (mode == cipherSpec4) {
                        KeyedCipher keyedCipher = this.ariaCipher;
                        keyedCipher.setKey(masterKey, ks);
                        try {
                            keyedCipher.setupEncRoundKeys();
                            keyedCipher.setupDecRoundKeys();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CipherSpec cipherSpec5 = CipherSpec.LEA;
                        if (mode == cipherSpec5) {
                            int length2 = this.keySize / 8;
                            byte[] truncatedMasterKey4 = new byte[length2];
                            System.arraycopy(masterKey, 0, truncatedMasterKey4, 0, length2);
                            this.leaKey = truncatedMasterKey4;
                        } else {
                            return;
                        }
                    }
                }
            }
        }
        this.mode = mode;
        this.blockSize = mode != cipherSpec && mode == CipherSpec.TRIPLE_DES ? 8 : 16;
    }

    /**
     * Dispatches on mode and adds no padding, so the data reaches the chosen cipher at its given
     * length.
     */
    public byte[] encryptRaw(byte[] myData) {
        CipherSpec cipherSpec = this.mode;
        if (cipherSpec == CipherSpec.AES) {
            return NativeCipher.AESEncrypt(myData, this.aesKey, this.keySize);
        }
        if (cipherSpec == CipherSpec.TRIPLE_DES) {
            return NativeCipher.TripleDESEncrypt(myData, this.tdesKey1, this.tdesKey2, this.tdesKey3);
        }
        if (cipherSpec == CipherSpec.SEED) {
            return NativeCipher.SEEDEncrypt(myData, this.seedKey);
        }
        if (cipherSpec == CipherSpec.ARIA) {
            try {
                // ARIA data shorter than one 16-byte block is returned unencrypted. Longer data is
                // written into an output of equal length.
                if (myData.length < 16) {
                    return myData;
                }
                byte[] encArr = new byte[myData.length];
                this.ariaCipher.encrypt(myData, encArr);
                return encArr;
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                // A key error yields null rather than data, so callers must handle a null result.
                return null;
            }
        }
        CipherSpec cipherSpec2 = CipherSpec.LEA;
        return cipherSpec == cipherSpec2 ? NativeCipher.LEAEncrypt(myData, this.leaKey, this.keySize) : myData;
    }

    /**
     * Mirror of encryptRaw with the same keys and the same rule that ARIA input under 16 bytes
     * comes back unchanged.
     */
    public byte[] decryptRaw(byte[] myData) {
        CipherSpec cipherSpec = this.mode;
        if (cipherSpec == CipherSpec.AES) {
            return NativeCipher.AESDecrypt(myData, this.aesKey, this.keySize);
        }
        if (cipherSpec == CipherSpec.TRIPLE_DES) {
            return NativeCipher.TripleDESDecrypt(myData, this.tdesKey1, this.tdesKey2, this.tdesKey3);
        }
        if (cipherSpec == CipherSpec.SEED) {
            return NativeCipher.SEEDDecrypt(myData, this.seedKey);
        }
        if (cipherSpec == CipherSpec.ARIA) {
            try {
                if (myData.length < 16) {
                    return myData;
                }
                byte[] decArr = new byte[myData.length];
                this.ariaCipher.decrypt(myData, decArr);
                return decArr;
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                return null;
            }
        }
        CipherSpec cipherSpec2 = CipherSpec.LEA;
        return cipherSpec == cipherSpec2 ? NativeCipher.LEADecrypt(myData, this.leaKey, this.keySize) : myData;
    }

    /**
     * When decrypt is false, 1 to blockSize zero bytes are always appended: 20 bytes with a
     * 16-byte block gain 12 zeros to make 32, and exactly 16 bytes gain a full extra block. When
     * decrypt is true, the data is copied unpadded and flag 1 is passed on instead of 0.
     */
    public byte[] encryptEcb(byte[] myData, boolean decrypt) {
        boolean bBypassPad = decrypt;
        byte[] strBytes = null;
        if (!bBypassPad) {
            byte[] padBuf = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            int padLen = this.blockSize - (myData.length % this.blockSize);
            strBytes = new byte[myData.length + padLen];
            System.arraycopy(myData, 0, strBytes, 0, myData.length);
            // padBuf holds 16 bytes, enough for the largest padding, so this copy never reads past
            // it.
            System.arraycopy(padBuf, 0, strBytes, myData.length, strBytes.length - myData.length);
        } else {
            strBytes = new byte[myData.length];
            System.arraycopy(myData, 0, strBytes, 0, myData.length);
        }
        CipherSpec cipherSpec = this.mode;
        if (cipherSpec == CipherSpec.AES) {
            return NativeCipher.AESEncryptECB(strBytes, this.aesKey, this.keySize, bBypassPad ? 1 : 0);
        }
        if (cipherSpec == CipherSpec.TRIPLE_DES) {
            return NativeCipher.TripleDESEncryptECB(strBytes, this.tdesKey1, this.tdesKey2, this.tdesKey3, bBypassPad ? 1 : 0);
        }
        if (cipherSpec == CipherSpec.SEED) {
            return NativeCipher.SEEDEncryptECB(strBytes, this.seedKey, bBypassPad ? 1 : 0);
        }
        if (cipherSpec == CipherSpec.ARIA) {
            return NativeCipher.ARIAEncryptECB(strBytes, null, this.keySize, bBypassPad ? 1 : 0);
        }
        CipherSpec cipherSpec2 = CipherSpec.LEA;
        // An unset or unknown mode returns the original myData, not the padded copy.
        return cipherSpec == cipherSpec2 ? NativeCipher.LEAEncryptECB(strBytes, this.leaKey, this.keySize, bBypassPad ? 1 : 0) : myData;
    }

    public byte[] encryptCbc(byte[] data, byte[] iv, boolean decrypt) {
        boolean zBypassPad = decrypt;
        // Every mode gets a 16-byte IV: null becomes 16 zeros, an 8-byte IV gains 8 zeros, and a
        // 24-byte IV is cut to its first 16 bytes.
        byte[] iv1 = (iv == null || iv.length != 16) ? padOrTruncate(iv, 16) : iv;
        byte[] strBytes = null;
        if (!zBypassPad) {
            byte[] bArr = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            // Same padding rule as encryptEcb; for example, under Triple DES 5 bytes gain 3 zeros
            // and 8 bytes gain 8.
            int i = this.blockSize - (data.length % this.blockSize);
            strBytes = new byte[data.length + i];
            System.arraycopy(data, 0, strBytes, 0, data.length);
            System.arraycopy(bArr, 0, strBytes, data.length, strBytes.length - data.length);
        } else {
            strBytes = new byte[data.length];
            System.arraycopy(data, 0, strBytes, 0, data.length);
        }
        CipherSpec cipherSpec = this.mode;
        if (cipherSpec == CipherSpec.AES) {
            return NativeCipher.AESEncryptCBC(strBytes, this.aesKey, iv1, this.keySize, zBypassPad ? 1 : 0);
        }
        if (cipherSpec == CipherSpec.TRIPLE_DES) {
            return NativeCipher.TripleDESEncryptCBC(strBytes, this.tdesKey1, this.tdesKey2, this.tdesKey3, iv1, zBypassPad ? 1 : 0);
        }
        if (cipherSpec == CipherSpec.SEED) {
            return NativeCipher.SEEDEncryptCBC(strBytes, this.seedKey, iv1, zBypassPad ? 1 : 0);
        }
        if (cipherSpec == CipherSpec.ARIA) {
            return NativeCipher.ARIAEncryptCBC(strBytes, null, iv1, this.keySize, zBypassPad ? 1 : 0);
        }
        CipherSpec cipherSpec2 = CipherSpec.LEA;
        return cipherSpec == cipherSpec2 ? NativeCipher.LEAEncryptCBC(strBytes, this.leaKey, iv1, this.keySize, zBypassPad ? 1 : 0) : data;
    }
}

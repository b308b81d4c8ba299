/*
 * Holds a 16-byte key in config.data and uses it to encrypt or decrypt single 16-byte blocks.
 * SdkCompat.versionFlag chooses between a local CipherCore routine (0) and the TransKeyHolder
 * engine (1). The Serializable constructor, regenerateKey and setKey each load the key they
 * install into a fresh CipherCore. The no-argument constructor leaves cipher null, so flag-0
 * encrypt or decrypt needs one of those calls first. decryptKeyCodes turns a hex string into
 * blocks, decrypts each one and maps its first two bytes to one output byte, and generateToken
 * encrypts the current Unix seconds and returns them as hex after a label.
 */
package app.keypad;

import android.util.Log;

import com.quarira.transkey.TransKeyActivity;

import crypto.CipherCore;
import app.common.CommonUtils;
import transkey.TransKeyHolder;
import util.ByteUtil;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class KeyCipher {
    public static final byte[] EMPTY_KEY = {};
    /**
     * Final, so a new key replaces config.data inside this same holder rather than swapping the
     * holder.
     */
    public final XorDecoder config;
    /**
     * Null until a key has been loaded; flag-0 encrypt and decrypt read it directly.
     */
    public CipherCore cipher;

    public KeyCipher() {
        config = new XorDecoder();
    }

    /**
     * Accepts only an XorDecoder, which it adopts as config before loading its data as the key;
     * any other Serializable throws InvalidParameterException.
     */
    public KeyCipher(final Serializable serial) {
        if (serial instanceof XorDecoder) {
            config = (XorDecoder) serial;
            cipher = new CipherCore();
            cipher.load(config.data);
        } else {
            throw new InvalidParameterException(KeypadOptions.label(""));
        }
    }

    /**
     * Moves bits of the low byte to new positions: bits 4-5 go to 2-3, bits 6-7 to 0-1, bits 1-2
     * to 4-5, bit 3 to 6 and bit 0 to 7, so 0x01 becomes 0x80 and 0xC0 becomes 0x03.
     */
    public static int permuteByte(final int value) {
        return (((value & 0x30) >> 2) | ((value & 0xC0) >> 6) | ((value & 0x06) << 3) | ((value & 0x08) << 3) | ((value & 0x01) << 7)) & 0xFF;
    }

    public static int permuteShort(final int value) {
        // Reverses the order of the four nibbles, so 0xABCD becomes 0xDCBA.
        final int reversed = (((value & 0xF0) << 4) | ((value & 0xF00) >> 4) | ((value & 0x0F) << 12) | ((value & 0xF000) >> 12)) & 0xFFFF;
        // Swaps the two bytes of the reversed value and passes each through permuteByte twice.
        // Example: 0x0001 reverses to 0x1000, whose high byte 0x10 maps to 0x04 and then 0x20,
        // giving 0x0020. The low result byte comes from the input's low byte, and that byte is all
        // the (byte) cast in decryptKeyCodes keeps.
        return (permuteByte(permuteByte(reversed)) << 8 | permuteByte(permuteByte(reversed >> 8))) & 0xFFFF;
    }

    public static String toHex(final byte[] buffer) {
        final StringBuilder hex = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            // Long.toString in radix 16 writes lowercase digits with no leading zero, so values
            // below 16 would give one digit; these get an extra string in front first.
            if ((buffer[i] & 0x00FF) < 16) {
                hex.append(CommonUtils.xorDecodeC(""));
            }
            // Masking with 0xFF turns the signed byte into 0..255, so -1 prints as ff.
            hex.append(Long.toString(buffer[i] & 0x00FF, 16));
        }
        return hex.toString();
    }

    /**
     * Flag 0 lets CipherCore.decryptBlock fill a new 16-byte array. Flag 1 returns the array from
     * decryptData with length 16, the stored key and TransKeyHolder's type and mode. Any other
     * flag returns 16 zero bytes.
     */
    public byte[] decrypt(final byte[] buffer) {
        final byte[] decrypted = new byte[16];
        switch (SdkCompat.versionFlag) {
            case 0: {
                cipher.decryptBlock(EMPTY_KEY, buffer, decrypted);
                break;
            }
            case 1: {
                final TransKeyHolder holder = TransKeyHolder.INSTANCE;
                final byte[] key = config.data;
                ByteUtil.decode("");
                XorDecoder.decode("");
                final int type = TransKeyHolder.cipherType;
                final int mode = TransKeyHolder.cipherMode;
                return holder.transKey.decryptData(buffer, 16, type, key, mode);
            }
        }
        return decrypted;
    }

    public byte[] encrypt(final byte[] buffer) {
        final byte[] encrypted = new byte[16];
        switch (SdkCompat.versionFlag) {
            case 0: {
                final int[] roundKeys = cipher.roundKeys;
                final byte[] output = new byte[16];
                final byte[] state = new byte[16];
                final byte[] block = new byte[16];
                final byte[] chain = new byte[16];
                System.arraycopy(EMPTY_KEY, 0, chain, 0, 16);
                // Runs once, so only buffer[0..15] is encrypted, and the buffer must hold at least
                // 16 bytes.
                for (int n = 0; n < 1; n++) {
                    final int offset = n * 16;
                    System.arraycopy(buffer, offset, block, 0, 16);
                    // XORs the plaintext block with chain before it enters the rounds.
                    CipherCore.xor(state, block, chain, 16);
                    // the chained block is split into four big-endian words
                    final int[] left0 = { (state[0] & 0xff) << 24 | (state[1] & 0xff) << 16 | (state[2] & 0xff) << 8 | state[3] & 0xff };
                    final int[] left1 = { (state[4] & 0xff) << 24 | (state[5] & 0xff) << 16 | (state[6] & 0xff) << 8 | state[7] & 0xff };
                    final int[] right0 = { (state[8] & 0xff) << 24 | (state[9] & 0xff) << 16 | (state[10] & 0xff) << 8 | state[11] & 0xff };
                    final int[] right1 = { (state[12] & 0xff) << 24 | (state[13] & 0xff) << 16 | (state[14] & 0xff) << 8 | state[15] & 0xff };
                    final int[] roundKey = new int[2];
                    // 16 rounds, the halves swapping roles after each one
                    for (int k = 0; k < 32; k += 4) {
                        roundKey[0] = roundKeys[k];
                        roundKey[1] = roundKeys[k + 1];
                        CipherCore.round(left0, left1, right0, right1, roundKey);
                        roundKey[0] = roundKeys[k + 2];
                        roundKey[1] = roundKeys[k + 3];
                        CipherCore.round(right0, right1, left0, left1, roundKey);
                    }
                    // Writes the words back big-endian, right half first, so the final swap of
                    // halves is part of the output; shift 24 takes each word's top byte into
                    // position i.
                    for (int i = 0; i < 4; i++) {
                        final int shift = (3 - i) * 8;
                        output[i] = (byte) (right0[0] >>> shift & 0xff);
                        output[i + 4] = (byte) (right1[0] >>> shift & 0xff);
                        output[i + 8] = (byte) (left0[0] >>> shift & 0xff);
                        output[i + 12] = (byte) (left1[0] >>> shift & 0xff);
                    }
                    // Keeps the ciphertext as the chaining value that a following block would be
                    // XORed with.
                    System.arraycopy(output, offset, chain, 0, 16);
                }
                System.arraycopy(output, 0, encrypted, 0, 16);
                break;
            }
            case 1: {
                final TransKeyHolder holder = TransKeyHolder.INSTANCE;
                final byte[] key = config.data;
                ByteUtil.decode("");
                XorDecoder.decode("");
                ByteUtil.decode("");
                XorDecoder.decode("");
                ByteUtil.decode("");
                new StringBuilder().insert(0, XorDecoder.decode("")).append(buffer);
                ByteUtil.decode("");
                final String keyState = XorDecoder.decode("");
                // With no key installed, this only logs an info message; encryptData is still
                // called with the null key.
                if (key == null) {
                    Log.i(ByteUtil.decode(""),
                            new StringBuilder().insert(0, XorDecoder.decode("")).append(keyState)
                            .append(ByteUtil.decode("")).toString());
                }
                ByteUtil.decode("");
                new StringBuilder().insert(0, XorDecoder.decode("")).append(16);
                ByteUtil.decode("");
                new StringBuilder().insert(0, XorDecoder.decode("")).append(key);
                ByteUtil.decode("");
                final StringBuilder modeText = new StringBuilder().insert(0, XorDecoder.decode(""));
                final int mode = TransKeyHolder.cipherMode;
                modeText.append(mode);
                // The engine's array is returned as is, not copied into a 16-byte buffer.
                final byte[] result = holder.transKey.encryptData(buffer, 16, TransKeyHolder.cipherType, key, mode);
                ByteUtil.decode("");
                XorDecoder.decode("");
                return result;
            }
        }
        // Reached only for flags other than 0 and 1, which leave all 16 bytes zero.
        return encrypted;
    }

    public void regenerateKey() {
        // A new array is made before filling, so a caller's array passed earlier to setKey is
        // never overwritten here.
        config.data = new byte[16];
        switch (SdkCompat.versionFlag) {
            case 0: {
                try {
                    final SecureRandom sr = SecureRandom.getInstance(CommonUtils.xorDecodeC(""));
                    final byte[] seed = new byte[16];
                    sr.nextBytes(seed);
                    // The key is taken from generateSeed(16), not from the nextBytes output above.
                    System.arraycopy(sr.generateSeed(16), 0, config.data, 0, 16);
                } catch (final NoSuchAlgorithmException ex) {
                    // If the named algorithm is unavailable, the platform's default SecureRandom
                    // fills the key instead.
                    new SecureRandom().nextBytes(config.data);
                }
                break;
            }
            case 1: {
                try {
                    final TransKeyHolder holder = TransKeyHolder.INSTANCE;
                    ByteUtil.decode("");
                    XorDecoder.decode("");
                    // Only the first 16 bytes of the engine's seed are copied; a null engine or
                    // seed throws the NullPointerException handled below.
                    final byte[] seed = holder.transKey.GenerateSeedKey();
                    System.arraycopy(seed, 0, config.data, 0, 16);
                } catch (final NullPointerException ex) {
                    for (int i = 0; i < 16; i++) {
                        final byte[] key = config.data;
                        final TransKeyHolder holder = TransKeyHolder.INSTANCE;
                        ByteUtil.decode("");
                        XorDecoder.decode("");
                        // Fallback: each key byte is drawn from its own getRandom(4) call.
                        final byte[] random = holder.transKey.getRandom(4);
                        final int value;
                        // Four bytes combine big-endian into an int and two bytes into an unsigned
                        // 16-bit value; any other length gives 0.
                        if (random.length == 4) {
                            value = random[0] << 24 | (random[1] & 0xff) << 16 | (random[2] & 0xff) << 8 | random[3] & 0xff;
                        } else if (random.length != 2) {
                            value = 0;
                        } else {
                            value = (random[0] & 0xff) << 8 | random[1] & 0xff;
                        }
                        // Example: value 1003 gives 3 * 128.0 = 384.0, and the byte cast keeps the
                        // low 8 bits of 384 (0x180), storing 0x80.
                        key[i] = (byte) (int) (Math.abs(value) % 1000 * 128.0);
                    }
                }
                break;
            }
        }
        // Reloads the cipher whichever branch ran, so the round keys always match the key just
        // written.
        cipher = new CipherCore();
        cipher.load(config.data);
    }

    /**
     * Needs a non-null string whose length is a nonzero multiple of 32, with each 32 hex
     * characters forming one 16-byte block; any other string returns false without touching
     * decrypted. Returns true once the blocks are consumed or a terminator appears. An exception
     * such as an index out of range returns false, but bytes already written to decrypted stay
     * there.
     */
    public boolean decryptKeyCodes(final String encrypted, final byte[] decrypted) {
        if (encrypted != null && encrypted.length() >= 32 && encrypted.length() % 32 == 0) {
            final int n = encrypted.length();
            final byte[] data = new byte[n / 2];
            int j = 0;
            int i = 0;
            try {
                while (i < n) {
                    // Character.digit gives -1 for a non-hex character, so such input yields a
                    // wrong byte instead of an exception.
                    data[i / 2] = (byte) ((Character.digit(encrypted.charAt(i), 16) << 4) + Character.digit(encrypted.charAt(i + 1), 16));
                    i += 2;
                }
                final byte[] buffer = new byte[16];
                for (int k = 0; k < encrypted.length() / 32; k++) {
                    System.arraycopy(data, k * 16, buffer, 0, 16);
                    final byte[] decryptedBytes = decrypt(buffer);
                    // Both positions are stored one higher than used, so decrypted bytes 5 and 3
                    // give row 4 and column 2, which reads TransKeyActivity.x[2].
                    final int row = decryptedBytes[0] - 1;
                    final int col = decryptedBytes[1] - 1;
                    if (row != -1 || col != -1) {
                        // Bytes 0xFF 0xFF (row and column -2) skip the block: nothing is written
                        // and only the working buffers are cleared.
                        if (row == -2 && col == -2) {
                            decryptedBytes[0] = 0;
                            decryptedBytes[1] = 0;
                            Arrays.fill(decryptedBytes, (byte) 0);
                            Arrays.fill(buffer, (byte) 0);
                        } else {
                            // A row outside 4..10 leaves key at 0, which still writes
                            // permuteShort(0), a zero byte.
                            int key = 0;
                            switch (row) {
                                case 4: {
                                    key = TransKeyActivity.x[col];
                                    break;
                                }
                                case 5: {
                                    key = TransKeyActivity.A[col];
                                    break;
                                }
                                case 6: {
                                    key = TransKeyActivity.u[col];
                                    break;
                                }
                                case 7: {
                                    key = TransKeyActivity.z[col];
                                    break;
                                }
                                case 8: {
                                    key = TransKeyActivity.v[col];
                                    break;
                                }
                                case 9: {
                                    key = TransKeyActivity.w[col];
                                    break;
                                }
                                case 10: {
                                    key = TransKeyActivity.y[col];
                                    break;
                                }
                            }
                            // Each accepted block adds exactly one byte, so decrypted needs one
                            // slot per block before the terminator.
                            decrypted[j++] = (byte) permuteShort(key);
                            decryptedBytes[0] = 0;
                            decryptedBytes[1] = 0;
                            // Wipes the decrypted block and the ciphertext copy so no key position
                            // stays in memory after use.
                            Arrays.fill(decryptedBytes, (byte) 0);
                            Arrays.fill(buffer, (byte) 0);
                        }
                    } else {
                        // an all-zero position marks the end of the input
                        break;
                    }
                }
                return true;
            } catch (final Exception e) {
                // malformed input is reported as failure below
            }
        }
        return false;
    }

    public String generateToken() {
        final byte[] buffer = new byte[16];
        // Seconds since the epoch as decimal text; a 10-digit value fills bytes 0..9 and leaves
        // six zero bytes.
        final String time = String.valueOf(System.currentTimeMillis() / 1000L);
        System.arraycopy(time.getBytes(), 0, buffer, 0, time.length());
        // The hex of the single encrypted block follows the label from KeypadOptions.
        return KeypadOptions.label("") + toHex(encrypt(buffer));
    }

    /**
     * The caller's array itself becomes the key, so later changes to it alter config.data until
     * regenerateKey replaces the array.
     */
    public void setKey(final byte[] key) {
        config.data = key;
        cipher = new CipherCore();
        cipher.load(key);
    }
}

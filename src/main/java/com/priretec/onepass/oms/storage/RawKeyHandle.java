/*
 * Holds the four byte-array fields of a key handle (header, nonce, key, mac) and converts between
 * that object and an encrypted blob. unwrap decrypts with ASMUtility.decryptwithWrapKey and walks
 * the length-prefixed fields with a cursor. encrypt serializes the fields in the same order and
 * encrypts them with CryptoUtil.encrypt. Both also log with separators built by other classes'
 * decodeLiteral helpers.
 */
package com.priretec.onepass.oms.storage;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.bytes.ByteUtil;
import com.priretec.onepass.fido.crypto.CryptoUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;
import com.priretec.onepass.oms.asm.command.Request;
import com.priretec.onepass.oms.asm.utility.ASMUtility;

import java.util.Arrays;

public class RawKeyHandle {

    private static final String TAG = "RawKeyHandle";

    /**
     * Package-private fields, set by the setters or by unwrap; the setters store the given array
     * references as they are.
     */
    byte[] header;

    byte[] nonce;
    byte[] key;
    byte[] mac;

    // Undoes the alternating XOR mask (0x01 / 0x64) applied from the end of the string.
    public static String decodeLiteral(String input) {
        int len = input.length();
        char[] out = new char[len];
        // Walks the string from its last character back to the first, two characters per pass. For
        // a length of 3, index 2 is masked with 0x01, index 1 with 0x64 and index 0 with 0x01
        // again, so the pattern is anchored to the end of the string.
        for (int i = len - 1; i >= 0; i--) {
            char c = input.charAt(i);
            // This extra decrement, together with the loop's own, moves the index two places per
            // pass.
            out[i] = (char) (c ^ 0x01); i--;
            // Guards odd lengths, where the last pass finds only index 0 left.
            if (i >= 0) {
                c = input.charAt(i);
                out[i] = (char) (c ^ 0x64);
            }
        }
        return new String(out);
    }

    public byte[] getHeader() {
        return header;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte[] getNonce() {return nonce;}

    public void setNonce(byte[] nonce) {this.nonce = nonce;}

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        // Prints the four fields in field order with decoded separators between them;
        // Arrays.toString prints "null" for a field that was never set.
        return SPassError.decodeLiteral("") + Arrays.toString(header) + Request.decodeLiteral("") + Arrays.toString(nonce) + SPassError.decodeLiteral("") + Arrays.toString(key) + Request.decodeLiteral("") + Arrays.toString(mac) + SPassError.decodeLiteral("");
    }

    // Layout: [header len][header][nonce len (2 bytes)][nonce][key len][key][mac len][mac]
    public static RawKeyHandle unwrap(byte[] ciphertext, byte[] key) throws StatusException {

        // A decryption failure is logged and rethrown, but a malformed plaintext makes unwrap
        // return null.
        OnePassLogger.d(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));
        byte[] plaintext;

        try {
            plaintext = ASMUtility.decryptwithWrapKey(ciphertext, key);
        } catch(StatusException e) {
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral("") + e.getMessage());
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));
            OnePassLogger.d(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));
            throw e;
        }

        // pos is the read cursor; each field is copied from pos and then pos moves past it by the
        // length just read.
        int totalLen = plaintext.length;
        int pos = 0;
        int len = 0;

        // The header length is a signed byte, so 0, or any value of 0x80 and above (0x90 reads as
        // -112), makes unwrap return null.
        byte headerLength = plaintext[pos]; pos += 1;
        if(headerLength <= 0)
            return null;
        byte[] header = ArrayCopier.copyBytes(plaintext, pos, headerLength);
        pos += headerLength;

        try {
            // The two-byte nonce length is read through ByteUtil.readShortLE, and a
            // StatusException from it is logged and rethrown.
            len = ByteUtil.readShortLE(plaintext, pos);
        } catch(StatusException e) {
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral("") + e.getMessage());
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));
            OnePassLogger.d(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));
            throw e;
        }

        pos += 2; // skip the two-byte nonce length
        byte[] nonce = ArrayCopier.copyBytes(plaintext, pos, len);
        pos += len;
        // At least one byte must be left for the key length; when pos equals totalLen, for example
        // 20 of 20, there is none and null is returned.
        if(pos >= totalLen) {
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral("") + totalLen);
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral("") + pos);
            return null;
        }

        pos += 1; // skip the key length byte
        // The key length is the byte just skipped, read back as a signed byte.
        len = plaintext[pos - 1];
        byte[] jcek = ArrayCopier.copyBytes(plaintext, pos, len);
        pos += len;
        // The same guard as above, here for the mac length byte.
        if(pos >= totalLen) {
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral("") + totalLen);
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral("") + pos);
            return null;
        }

        pos += 1; // skip the mac length byte
        len = plaintext[pos - 1];
        // The mac is the last field; any bytes after it are not read.
        byte[] localKeyMac = ArrayCopier.copyBytes(plaintext, pos, len);
        RawKeyHandle handle = new RawKeyHandle();
        handle.setHeader(header);
        handle.setNonce(nonce);
        handle.setKey(jcek);
        handle.setMac(localKeyMac);
        OnePassLogger.d(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));

        return handle;
    }

    /**
     * Serializes the fields in the layout unwrap reads and encrypts them with the key parameter,
     * which is separate from this handle's key field. All four fields must be set. Header, key and
     * mac lengths are narrowed to one byte and the nonce length to two.
     */
    public byte[] encrypt(byte[] key) throws StatusException {

        OnePassLogger.d(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));

        byte headerLength = (byte) header.length;
        short nonceLength = (short) nonce.length;
        // this.key is the stored field, while the bare key in this method is the encryption key.
        byte keyLength = (byte) this.key.length;
        byte macLength = (byte) mac.length;

        byte[][] localKeyData = {
                new byte[] {headerLength},
                header,
                ByteUtil.shortToBytes(nonceLength),
                nonce,
                new byte[] {keyLength},
                this.key,
                new byte[] {macLength},
                mac
        };

        // The pieces are joined in array order. A 4-byte header, 16-byte nonce, 32-byte key and
        // 32-byte mac give 1+4+2+16+1+32+1+32 = 89 bytes.
        byte[] plaintext = ArrayCopier.concat(localKeyData);
        byte[] ciphertext;

        try {
            // An encryption failure is logged and rethrown to the caller.
            ciphertext = CryptoUtil.encrypt(key, plaintext);
        } catch(StatusException e) {
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral("") + e.getMessage());
            OnePassLogger.e(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));
            OnePassLogger.d(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));
            throw e;
        }

        OnePassLogger.d(TAG, SPassError.decodeLiteral(""), Request.decodeLiteral(""));
        return ciphertext;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}

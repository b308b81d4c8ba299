/*
 * Names the token table and its aaid, uvtoken and asmtoken columns, reads them from a cursor row,
 * and makes new random tokens. generateToken fills 32 bytes through CryptoUtil, turns them into
 * text with ArrayCopier, and wraps the result with getSeparator text before it and getPrefix text
 * after it. The file also carries a two-key XOR decoder and a pass-through decode.
 */
package com.priretec.onepass.oms.asm.storage;

import android.database.Cursor;

import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.common.ProtocolConstants;
import com.priretec.onepass.fido.crypto.CryptoUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;

public class TokenTable {

    public static final String tokenTableName = "tokeninfotbl";
    public static final String aaidColumn = "aaid";
    public static final String uvTokenColumn = "uvtoken";
    public static final String asmTokenColumn = "asmtoken";

    /**
     * Blob columns come back as byte arrays, and the cursor must be on a row that has the column.
     */
    public static byte[] readAsmToken(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(asmTokenColumn));
    }

    public static String getSeparator() {
        return ProtocolConstants.xorDecode("");
    }

    public static String readAaid(Cursor cur) {
        return cur.getString(cur.getColumnIndex(aaidColumn));
    }

    public static byte[] readUvToken(Cursor cur) {
        return cur.getBlob(cur.getColumnIndex(uvTokenColumn));
    }

    public static String getPrefix() {
        return OMSFingerPrintDesign.decodeString("");
    }

    /**
     * Returns null when the random source throws StatusException, so callers must check the result
     * before using it.
     */
    public static String generateToken() {
        byte[] rn = new byte[32];

        try {
            CryptoUtil.fillRandom(rn);
        } catch (StatusException e) {
            return null;
        }

        String encoded = ArrayCopier.bytesToString(rn);
        StringBuilder sb = new StringBuilder();
        sb.append(getSeparator()).append(encoded).append(getPrefix());
        return sb.toString();
    }

    public static String decodeString(String str) {
        int len = str.length();
        char[] out = new char[len];

        // For length 4, indexes 3 and 1 are XORed with '=' and indexes 2 and 0 with '\f' (0x0C),
        // and the break stops odd lengths at index 0.
        for (int i = len - 1; i >= 0; i--) {
            out[i] = (char) (str.charAt(i) ^ '=');
            if (i - 1 < 0) break;
            i--;
            out[i] = (char) (str.charAt(i) ^ '\f');
        }

        return new String(out);
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}

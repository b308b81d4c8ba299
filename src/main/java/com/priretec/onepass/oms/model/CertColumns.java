/*
 * Names the certificate table's columns and reads seq, cert and aaid from the current Cursor row.
 * It also carries its own XOR string transform, which KeyInfoColumns uses for a table name. The
 * certificate and key table names come from helpers in RegisterIn and RawKeyHandle.
 */
package com.priretec.onepass.oms.model;

import android.database.Cursor;

import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.storage.RawKeyHandle;

public class CertColumns {

    public static final String CERT_TBL = "certtble";

    /**
     * Works like AuthChallenge.decode but with 0x4e on the last index and 0x41 on the one before
     * it, alternating back to index 0. The output length always equals the input length, and a
     * null param throws NullPointerException.
     */
    public static String decode(String param) {
        CharSequence encoded = param;

        int changed = 0x4e;

        char[] chars = new char[encoded.length()];

        int nextPosition = chars.length - 1;

        while (nextPosition >= 0) {
            int currentPosition = nextPosition;
            chars[currentPosition] = (char) (encoded.charAt(currentPosition) ^ changed);
            if ((nextPosition = currentPosition - 1) >= 0) {
                chars[nextPosition] =
                        (char) (encoded.charAt(nextPosition) ^ 0x41);
                nextPosition--;
                continue;
            }
            break;
        }

        return new String(chars);
    }

    public static final String CERT = "cert";

    public final static String AAID = "aaid";

    public final static String SEQ = "seq";

    public static int getSeq(Cursor c) {
        return c.getInt(c.getColumnIndex(SEQ));
    }

    public static byte[] getCert(Cursor c) {
        return c.getBlob(c.getColumnIndex(CERT));
    }

    public static byte[] getAaid(Cursor c) {
        return c.getBlob(c.getColumnIndex(AAID));
    }

    public static String getCertTableName() {
        return RegisterIn.decodeString("");
    }

    public static String getKeyTableName() {
        return RawKeyHandle.decodeLiteral("");
    }
}

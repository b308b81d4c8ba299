/*
 * Names the columns of a config table holding token lifetime, creation time, passcode, user
 * verification, token value and aaid, and reads each from the current Cursor row. getEnabled
 * returns the int 1 and getDisabled returns 0. getTableName runs this class's own XOR transform,
 * and getDesignName goes through OMSFingerPrintDesign.decode.
 */
package com.priretec.onepass.oms.model;

import android.database.Cursor;

import com.priretec.onepass.oms.api.OMSFingerPrintDesign;

public class TokenColumns {
    public static int getEnabled() {
        return 1;
    }

    public static int getDisabled() {
        return 0;
    }

    /**
     * Uses the same backward, alternating XOR as the other decode methods, here 0x7b on the last
     * index and 0x40 on the one before it. For a two-character input, index 1 is XOR-ed with 0x7b
     * and index 0 with 0x40.
     */
    public static String decode(String param) {
        CharSequence encoded = param;

        int changed = 0x7b;

        char[] chars = new char[encoded.length()];

        int nextPosition = chars.length - 1;

        while (nextPosition >= 0) {
            int currentPosition = nextPosition;
            chars[currentPosition] = (char) (encoded.charAt(currentPosition) ^ changed);
            if ((nextPosition = currentPosition - 1) >= 0) {
                chars[nextPosition] =
                        (char) (encoded.charAt(nextPosition) ^ 0x40);
                nextPosition--;
                continue;
            }
            break;
        }

        return new String(chars);
    }

    public static String getDesignName() {
        return OMSFingerPrintDesign.decode("");
    }

    public static final String TOKEN_LIFETIME = "tokenlifetime";
    public static final String TOKEN_CREATION_TIME = "tokencreationtime";
    public static final String PASSCODE = "passcode";
    public static final String USER_VERIFY = "userverify";
    public static final String TOKEN_VALUE = "tokenvalue";

    public static final String CONFIG_TBL = "configtble";

    public static String getTableName() {
        return decode("");
    }

    public static final String AAID = "aaid";

    public static byte[] getAaid(Cursor c) {
        return c.getBlob(c.getColumnIndex(AAID));
    }

    public static byte[] getPasscode(Cursor c) {
        return c.getBlob(c.getColumnIndex(TokenColumns.PASSCODE));
    }

    /**
     * Creation time is read as a long and lifetime as an int. No expiry check is made in this
     * class; combining the two is left to callers.
     */
    public static long getTokenCreationTime(Cursor c) {
        return c.getLong(c.getColumnIndex(TOKEN_CREATION_TIME));
    }

    public static int getTokenLifetime(Cursor c) {
        return c.getInt(c.getColumnIndex(TOKEN_LIFETIME));
    }

    public static byte[] getTokenValue(Cursor c) {
        return c.getBlob(c.getColumnIndex(TokenColumns.TOKEN_VALUE));
    }

    public static int getUserVerify(Cursor c) {
        return c.getInt(c.getColumnIndex(USER_VERIFY));
    }

}

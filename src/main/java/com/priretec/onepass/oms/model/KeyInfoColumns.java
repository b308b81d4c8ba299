/*
 * Names the key info table's columns and reads key id, sign counter, key handle access token and
 * aaid from the current Cursor row. The table name comes from CertColumns.decode and a context
 * name from SPassAdditionalDataContext.decode.
 */
package com.priretec.onepass.oms.model;

import android.database.Cursor;

import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;

public class KeyInfoColumns {
    public static final String KEY_INFO_TBL = "keyinfotbl";

    public static final String Key_ID = "keyid";

    public static final String Key_ID_SIGN_COUNTER = "signcounter";

    /**
     * getKhAccessToken reads this column, so a query must select the column string khaccesstoken,
     * not the constant's name.
     */
    public static final String CURRENT_KEY_HANDLE_TOKEN = "khaccesstoken";

    public static final String AAID = "aaid";

    public static String getKeyInfoTableName() {
        return CertColumns.decode("");
    }

    public static String getContextName() {
        return SPassAdditionalDataContext.decode("");
    }

    public static byte[] getKhAccessToken(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(CURRENT_KEY_HANDLE_TOKEN));
    }

    public static byte[] getKeyId(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(Key_ID));
    }

    public static int getSignCounter(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(Key_ID_SIGN_COUNTER));
    }

    public static byte[] getAaid(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID));
    }
}

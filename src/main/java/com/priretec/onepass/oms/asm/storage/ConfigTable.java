/*
 * Names the config table and its authindex column, reads that index from a cursor row, and returns
 * three strings made by decoders in RegisterCmd and GetInfoOut for use as key prefix, suffix and
 * separator.
 */
package com.priretec.onepass.oms.asm.storage;

import android.database.Cursor;

import com.priretec.onepass.oms.asm.command.GetInfoOut;
import com.priretec.onepass.oms.sign.RegisterCmd;

public class ConfigTable {

    public static final String configTableName = "configtbl";
    public static final String authIndexColumn = "authindex";

    /**
     * The cursor must sit on a row that has authindex, and the value is read as a 16-bit short.
     */
    public static short readAuthIndex(Cursor cur) {
        return cur.getShort(cur.getColumnIndex(authIndexColumn));
    }

    public static String getKeyPrefix() {
        return RegisterCmd.xorDecode("");
    }

    public static String getKeySuffix() {
        return RegisterCmd.xorDecode("");
    }

    public static String getSeparator() {
        return GetInfoOut.decode("");
    }
}

/*
 * Names the registration table and its seven columns, and reads each column from the cursor's
 * current row as a String, or as a long for the timestamp. Four more methods return text from the
 * decoders in OMSFingerPrintDesign and Request, paired as vendor and request prefix and suffix.
 */
package com.priretec.onepass.oms.asm.storage;

import android.database.Cursor;

import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.command.Request;

public class RegistrationColumns {
    public static final String aaidColumn = "aaid";
    public static final String appIdColumn = "appid";
    public static final String callerIdColumn = "callerid";
    public static final String registerTableName = "registerinfotbl";
    public static final String keyIdColumn = "keyid";

    public static final String keyHandleColumn = "keyhandle";
    public static final String personaIdColumn = "personaid";
    public static final String timestampColumn = "currenttimestamp";

    public static String getVendorPrefix() {
        return OMSFingerPrintDesign.decodeString("");
    }

    public static String getVendorSuffix() {
        return OMSFingerPrintDesign.decodeString("");
    }

    public static String getRequestPrefix() {
        return Request.decodeString("");
    }

    public static String getRequestSuffix() {
        return Request.decodeString("");
    }

    /**
     * Each reader looks the column up by name on every call. The cursor must be on a valid row
     * that includes the column, because getColumnIndex gives -1 for an absent name.
     */
    public static String readKeyId(Cursor cur) {
        return cur.getString(cur.getColumnIndex(keyIdColumn));
    }

    public static String readPersonaId(Cursor cur) {
        return cur.getString(cur.getColumnIndex(personaIdColumn));
    }

    public static String readKeyHandle(Cursor cur) {
        return cur.getString(cur.getColumnIndex(keyHandleColumn));
    }

    /**
     * Uses the literal name rather than appIdColumn, so renaming that constant leaves this lookup
     * unchanged.
     */
    public static String readAppId(Cursor cur) {
        return cur.getString(cur.getColumnIndex("appid"));
    }

    public static String readAaid(Cursor cur) {
        return cur.getString(cur.getColumnIndex(aaidColumn));
    }

    public static String readCallerId(Cursor cur) {
        return cur.getString(cur.getColumnIndex(callerIdColumn));
    }

    /**
     * Read as a 64-bit long, matching RegistrationEntry's timestamp field.
     */
    public static long readTimestamp(Cursor cur) {
        return cur.getLong(cur.getColumnIndex(timestampColumn));
    }
}

/*
 * Names the columns of an authenticator info table and reads single values from the current row of
 * an Android Cursor, with one static reader per column. Each reader looks up the column index by
 * name with getColumnIndex and then calls the typed getter. The caller must already have moved the
 * cursor onto a row and remains responsible for closing it; none of these methods moves or closes
 * it. Four flag columns are stored as integers and read back as booleans.
 */
package com.priretec.onepass.oms.asm.storage;

import android.database.Cursor;

import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;

public class AuthenticatorInfoColumns {

    /**
     * The readers below repeat these names as literals instead of using the constants, so renaming
     * a column means changing both places.
     */
    public static final String SUPPORTED_EXTENSION_IDS = "supportedextensionids";
    public static final String AUTHENTICATOR_TYPE = "authenticatortype";
    public static final String MATCHER_PROTECTION = "matcherprotection";
    public static final String KEY_PROTECTION = "keyprotection";
    public static final String AUTHENTICATOR_INDEX = "authenticatorindex";
    public static final String DESCRIPTION = "description";
    public static final String TC_DISPLAY = "tcdisplay";
    public static final String IS_USER_ENROLLED = "isuserenrolled";
    public static final String ASM_VERSIONS = "asmversions";
    public static final String ATTACHMENT_HINT = "attachmenthint";
    public static final String USER_VERIFICATION = "userverification";
    public static final String AUTHENTICATION_ALG = "authenticationalg";
    public static final String AAID = "aaid";
    public static final String EMPTY_COLUMN = "";
    public static final String ASSERTION_SCHEME = "assertionscheme";
    public static final String IS_SECOND_FACTOR_ONLY = "issecondfactoronly";
    public static final String ICON = "icon";
    public static final String IS_ROAMING_AUTHENTICATOR = "isroamingauthenticator";
    public static final String TITLE = "title";
    public static final String ATTESTATION_TYPES = "attestationtypes";
    public static final String TC_CONTENT_TYPE = "tccontenttype";
    public static final String HAS_SETTINGS = "hassettings";
    public static final String AUTHENTICATOR_INFO_TABLE = "authenticatorinfotbl";

    public static short getAttachmentHint(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("attachmenthint");
        return cursor.getShort(columnIndex);
    }

    public static String getAaid(Cursor cursor) {
        cursor.getBlob(cursor.getColumnIndex("aaid"));
        int columnIndex = cursor.getColumnIndex("aaid");
        return cursor.getString(columnIndex);
    }

    public static boolean isRoamingAuthenticator(Cursor cursor) {
        // Yields true only for a stored 1, so 0, 2 and -1 all read as false. The other three flag
        // readers follow the same rule.
        return cursor.getInt(cursor.getColumnIndex("isroamingauthenticator")) == 1;
    }

    public static short getTcDisplay(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("tcdisplay"));
    }

    public static String getAssertionScheme(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("assertionscheme"));
    }

    public static String getIcon(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("icon"));
    }

    public static String getAsmVersions(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("asmversions"));
    }

    public static String getTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("title"));
    }

    /**
     * Returns whatever AuthenticateIn.decodeString yields for its argument, not any of the
     * constants above.
     */
    public static String getSchemaName() {
        return AuthenticateIn.decodeString("");
    }

    public static boolean isUserEnrolled(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("isuserenrolled")) == 1;
    }

    /**
     * The name comes from SPassAdditionalDataContext.decodeString, not from
     * AUTHENTICATOR_INFO_TABLE, so a change to either one does not carry over to the other.
     */
    public static String getTableName() {
        return SPassAdditionalDataContext.decodeString("");
    }

    public static short getAuthenticatorIndex(Cursor cursor) {
        // Read as a short, whereas AuthenticatorInfo2 stores the index as an int.
        return cursor.getShort(cursor.getColumnIndex("authenticatorindex"));
    }

    public static short getAuthenticationAlg(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("authenticationalg"));
    }

    public static String getTcContentType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("tccontenttype"));
    }

    public static String getSupportedExtensionIds(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("supportedextensionids"));
    }

    public static int getUserVerification(Cursor cursor) {
        // Returned as an int, unlike the short-valued protection, algorithm, display and hint
        // readers.
        return cursor.getInt(cursor.getColumnIndex("userverification"));
    }

    public static boolean hasSettings(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("hassettings")) == 1;
    }

    public static String getAttestationTypes(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("attestationtypes"));
    }

    public static short getKeyProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("keyprotection"));
    }

    /**
     * The authenticatortype column has no matching field in AuthenticatorInfo2.
     */
    public static String getAuthenticatorType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("authenticatortype"));
    }

    public static short getMatcherProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("matcherprotection"));
    }

    public static boolean isSecondFactorOnly(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("issecondfactoronly")) == 1;
    }

    public static String getDescription(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("description"));
    }

    public static String getUnnamedValue(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(""));
    }
}

/*
 * Names the columns of an authenticator table and reads one typed value per column from an Android
 * Cursor. Each getter looks up the column index by name on every call and reads the row the cursor
 * currently points at, so the caller must move the cursor onto a row first. The table and index
 * names come from AuthChallenge.decode, while the column names are plain literals.
 */
package com.priretec.onepass.oms.model;

import android.database.Cursor;

public class AuthenticatorColumns {
    public static final String AUTHENTICATOR_TBL = "authenticatortbl";

    public static String getTableName() {
        return AuthChallenge.decode("");
    }

    public static String getIndexName() {
        return AuthChallenge.decode("");
    }

    public static final String AAID = "aaid";

    public static final String WRAP_KEY = "wrapkey";

    public static final String REG_COUNTER = "regcounter";

    public static final String MATCHER_PROTECTION = "matcherprotection";

    public static final String AUTHENTICATION_ALG = "authenticationalg";

    public static final String AUTHENTICATOR_TYPE = "authenticatortype";

    public static final String AUTHENTICATOR_INDEX = "authenticatorindex";

    public static final String ATTEST_FULL = "attestfull";

    public static final String ATTEST_SURROGATE = "attestsurrogate";

    public static final String KEY_PROTECTION = "keyprotection";

    public static final String USER_VERIFICATION = "userverification";

    public static final String TC_DISPLAY = "tcdisplay";

    public static final String AUTHENTICATOR_VERSION = "authenticatorversion";

    public static final String MAX_KEY_HANDLES = "maxkeyhandles";

    public static final String ATTEST_PRIV_KEY = "attestprivkey";

    public static final String PUBLIC_KEY_ALG = "publickeyalg";

    public static final String CONTENT_TYPE = "contenttype";

    public static byte[] getAaid(Cursor c) {
        // getColumnIndex returns -1 for a column missing from the cursor's projection, which is
        // not a valid column to read. Any query that feeds these getters must therefore select the
        // column that getter uses.
        return c.getBlob(c.getColumnIndex(AAID));
    }

    public static byte[] getWrapKey(Cursor c) {
        return c.getBlob(c.getColumnIndex(WRAP_KEY));
    }

    public static int getRegCounter(Cursor c) {
        return c.getInt(c.getColumnIndex(REG_COUNTER));
    }

    public static short getMatcherProtection(Cursor c) {
        // The short getters rely on Cursor.getShort, whose handling of null or out-of-range values
        // is left to the cursor implementation.
        return c.getShort(c.getColumnIndex(MATCHER_PROTECTION));
    }

    public static short getAuthenticationAlg(Cursor c) {
        return c.getShort(c.getColumnIndex(AUTHENTICATION_ALG));
    }

    public static short getAuthenticatorType(Cursor c) {
        return c.getShort(c.getColumnIndex(AUTHENTICATOR_TYPE));
    }

    public static byte getAuthenticatorIndex(Cursor c) {
        // The index is stored as a blob and only its first byte is returned. An empty blob throws
        // ArrayIndexOutOfBoundsException, and a null blob throws NullPointerException.
        return c.getBlob(c.getColumnIndex(AUTHENTICATOR_INDEX))[0];
    }

    public static int getAttestFull(Cursor c) {
        return c.getInt(c.getColumnIndex(ATTEST_FULL));
    }

    public static int getAttestSurrogate(Cursor c) {
        return c.getInt(c.getColumnIndex(ATTEST_SURROGATE));
    }

    public static short getKeyProtection(Cursor c) {
        return c.getShort(c.getColumnIndex(KEY_PROTECTION));
    }

    public static int getUserVerification(Cursor c) {
        return c.getInt(c.getColumnIndex(USER_VERIFICATION));
    }

    public static short getTcDisplay(Cursor c) {
        return c.getShort(c.getColumnIndex(TC_DISPLAY));
    }

    public static short getAuthenticatorVersion(Cursor c) {
        return c.getShort(c.getColumnIndex(AUTHENTICATOR_VERSION));
    }

    public static byte getMaxKeyHandles(Cursor c) {
        // Uses the same first-byte-of-a-blob read as getAuthenticatorIndex, so the same empty-blob
        // and null-blob failures apply.
        return c.getBlob(c.getColumnIndex(MAX_KEY_HANDLES))[0];
    }

    public static byte[] getAttestPrivKey(Cursor c) {
        return c.getBlob(c.getColumnIndex(ATTEST_PRIV_KEY));
    }

    public static short getPublicKeyAlg(Cursor c) {
        return c.getShort(c.getColumnIndex(PUBLIC_KEY_ALG));
    }

    public static byte[] getContentType(Cursor c) {
        return c.getBlob(c.getColumnIndex(CONTENT_TYPE));
    }
}

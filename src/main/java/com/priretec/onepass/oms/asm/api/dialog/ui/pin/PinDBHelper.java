/*
 * Stores PIN check values in a local SQLite table keyed by key ID and kind. cert 0 holds the plain
 * PIN value and cert 1 the certificate PIN with its second value, so each key ID has at most one
 * row of each kind. Inserts replace an existing row of the same key and kind. Lookups read only
 * the first value. Deletes remove one kind and leave the other.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the PIN authenticator's check values by key ID: the wrapped PIN check value, and
 * for the private-certificate PIN also its second value.
 */
public class PinDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "op_pin.db";
    private static final String TABLE = "pin";

    public PinDBHelper(Context context) {
        // Schema version 1.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The pair (key_id, cert) is the primary key, which lets the conflict replace in put()
        // overwrite rather than add a row.
        db.execSQL("CREATE TABLE " + TABLE + " (key_id TEXT NOT NULL, cert INTEGER NOT NULL, "
                + "value BLOB, value2 BLOB, PRIMARY KEY (key_id, cert))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String keyId, byte[] value) {
        // A plain-PIN row has no second value.
        put(keyId, 0, value, null);
    }

    public void insert(String keyId, byte[] value, byte[] value2) {
        put(keyId, 1, value, value2);
    }

    public byte[] select(String keyId) {
        // Returns only the first value. value2 is never read by this class.
        return get(keyId, 0);
    }

    public byte[] selectCertificatePin(String keyId) {
        return get(keyId, 1);
    }

    public void delete(String keyId) {
        // Removes only the plain-PIN row, so a certificate-PIN row under the same key survives.
        getWritableDatabase().delete(TABLE, "key_id = ? AND cert = 0", new String[] {String.valueOf(keyId)});
    }

    public void deleteCertificatePin(String keyId) {
        getWritableDatabase().delete(TABLE, "key_id = ? AND cert = 1", new String[] {String.valueOf(keyId)});
    }

    private void put(String keyId, int cert, byte[] value, byte[] value2) {
        ContentValues row = new ContentValues();
        // A null key ID is stored as the text "null", and select and delete map it the same way,
        // so the round trip is consistent.
        row.put("key_id", String.valueOf(keyId));
        row.put("cert", cert);
        row.put("value", value);
        row.put("value2", value2);
        // Replacing rewrites the whole row. A second insert for the same key and kind also
        // overwrites value2, with null for the plain kind.
        getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private byte[] get(String keyId, int cert) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"value"},
                "key_id = ? AND cert = ?", new String[] {String.valueOf(keyId), String.valueOf(cert)},
                null, null, null)) {
            // The primary key allows at most one match. When there is none, the result is null.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }
}

package com.priretec.onepass.biocertmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the bio certificates, one row per key alias: nickname, public and encrypted
 * private key, certificate, passcode, wrapped seed key, user ID and the app, OS, library and
 * device it was made on.
 */
public class OPBioSQLiteOpenHandler extends SQLiteOpenHelper {
    private static final String DB_NAME = "op_biocert.db";
    private static final String TABLE = "biocert";

    public OPBioSQLiteOpenHandler(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (alias TEXT PRIMARY KEY, nickName TEXT, pubPrivateKey TEXT, "
                + "pwPrivateKey TEXT, certificate TEXT, passcode TEXT, seedKey TEXT, userId TEXT, "
                + "appVersion TEXT, osVersion TEXT, libraryVersion TEXT, deviceId TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String alias, String nickName, String pubPrivateKey, String pwPrivateKey, String certificate,
            String passcode, String seedKey, String userId, String appVersion, String osVersion,
            String libraryVersion, String deviceId) {
        ContentValues row = new ContentValues();
        row.put("alias", alias);
        row.put("nickName", nickName);
        row.put("pubPrivateKey", pubPrivateKey);
        row.put("pwPrivateKey", pwPrivateKey);
        row.put("certificate", certificate);
        row.put("passcode", passcode);
        row.put("seedKey", seedKey);
        row.put("userId", userId);
        row.put("appVersion", appVersion);
        row.put("osVersion", osVersion);
        row.put("libraryVersion", libraryVersion);
        row.put("deviceId", deviceId);
        getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores the new encrypted private key, passcode, nickname and public key of an alias. */
    public void update(String alias, String pwPrivateKey, String passcode, String nickName, String pubPrivateKey,
            String userId) {
        ContentValues row = new ContentValues();
        row.put("pwPrivateKey", pwPrivateKey);
        row.put("passcode", passcode);
        row.put("nickName", nickName);
        row.put("pubPrivateKey", pubPrivateKey);
        row.put("userId", userId);
        getWritableDatabase().update(TABLE, row, "alias = ?", new String[] {alias});
    }

    /** The wrapped seed key of an alias. */
    public String select(String alias) {
        return value("seedKey", alias);
    }

    public String getCertficate(String alias) {
        return value("certificate", alias);
    }

    public String getEncPrivaekey(String alias) {
        return value("pwPrivateKey", alias);
    }

    /** Every stored certificate; null when there is none. */
    public String[] getAllCertificateList() {
        List<String> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"certificate"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    /** Deletes the rows of an alias or of a certificate. */
    public void delete(String aliasOrCertificate) {
        getWritableDatabase().delete(TABLE, "alias = ? OR certificate = ?",
                new String[] {aliasOrCertificate, aliasOrCertificate});
    }

    /** Deletes the rows of a public key and user. */
    public void delete(String pubPrivateKey, String userId) {
        getWritableDatabase().delete(TABLE, "pubPrivateKey = ? AND userId = ?", new String[] {pubPrivateKey, userId});
    }

    /** Deletes the rows of a user (the directory and CA of the request are not stored). */
    public void delete(String userId, String nameSpace, String directoryServerUrl, String caCertificate) {
        getWritableDatabase().delete(TABLE, "userId = ? OR alias = ?", new String[] {userId, userId});
    }

    private String value(String column, String alias) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[] {column}, "alias = ?",
                new String[] {String.valueOf(alias)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}

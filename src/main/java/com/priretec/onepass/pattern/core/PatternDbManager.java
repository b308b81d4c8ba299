/*
 * Stores pattern-lock records in a SQLite table and reads them back. Each row holds an id string,
 * a numeric index, a hash, an sr value, a wrong-attempt count, a time and three resolve values.
 * Each read and write method opens the database through PatternDbHelper when the cached handle is
 * not open, does its work, and closes it again in a finally block, so no handle stays open between
 * calls. Writes run inside a non-exclusive transaction that is started by beginTransaction, marked
 * by markTransactionSuccessful and finished by endTransaction, so a write that throws before the
 * mark is rolled back. savePattern chooses between insert and update by looking the id up first,
 * and most failures come back to the caller as false, null or zero rather than as exceptions.
 */
package com.priretec.onepass.pattern.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.pattern.u.PatternRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one Context and caches a helper and database handle between openDatabase and
 * closeDatabase. No method is synchronized, and all methods share that one cached handle, so two
 * threads using one instance would open and close the same field.
 */
public class PatternDbManager {
    public static final int MAX_RESOLVE_LEVEL = 2;
    public static final int MAX_WRONG_ATTEMPTS = 3;
    private static final String EMPTY = "";
    private static final String LOG_TAG = "DBManager";
    /**
     * Column names used both as ContentValues keys in insert and update and as cursor lookups by
     * name. They must match the columns of the table PatternDbHelper creates, or
     * getColumnIndexOrThrow raises IllegalArgumentException and the read returns null or false.
     */
    public static final String columnHash = "PATTERN_HASH";
    public static final String columnId = "PATTERN_ID";
    public static final String columnIndex = "PATTERN_INDEX";
    public static final String columnResolve1 = "PATTERN_RESOLVE1";
    public static final String columnResolve2 = "PATTERN_RESOLVE2";
    public static final String columnResolve3 = "PATTERN_RESOLVE3";
    public static final String columnSr = "PATTERN_SR";
    public static final String columnTime = "PATTERN_TIME";
    public static final String columnWrong = "PATTERN_WRONG";
    /**
     * Used only by insert and update. The raw queries and deletes take their SQL text from
     * PatternRecord.unscramble, not from this constant, so renaming it here changes only those two
     * paths.
     */
    public static final String tableName = "PATTERN_LOCK";
    /**
     * Kept only so that openDatabase can build a new PatternDbHelper each time.
     */
    private Context context;
    /**
     * Replaced on every openDatabase call. closeDatabase closes it, which also closes the handle
     * obtained from it.
     */
    private PatternDbHelper dbHelper;
    /**
     * Null until the first successful openDatabase. After closeDatabase it still refers to the
     * closed handle, which isDatabaseOpen reports as not open.
     */
    private SQLiteDatabase database;

    /**
     * Only stores the context. No database work happens until the first read or write opens the
     * handle.
     */
    public PatternDbManager(Context context) {
        OnePassLogger.d(LOG_TAG, "DBManager", PatternRecord.unscramble(""));
        this.context = context;
        OnePassLogger.d(LOG_TAG, "DBManager", PatternRecord.unscramble(""));
    }

    /**
     * Builds a fresh helper and asks it for a writable database, returning this on success and
     * null on any exception. Every caller ignores the return value. When opening fails, database
     * keeps its previous value, either null or a closed handle, and the caller's next use of it
     * throws inside the caller's own try block.
     */
    private PatternDbManager openDatabase() {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        try {
            this.dbHelper = new PatternDbHelper(this.context);
            this.database = this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "failed to Open SQL");
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return null;
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        return this;
    }

    /**
     * Closes the helper, and with it the handle, only while the handle is still open. If database
     * is null, the isOpen call throws NullPointerException, which is caught and logged here. After
     * this runs, isDatabaseOpen is false, so the next operation reopens.
     */
    private void closeDatabase() {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        try {
            if (this.database.isOpen()) {
                this.dbHelper.close();
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "failed to Close SQL");
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
    }

    /**
     * Does nothing when the handle is null or a transaction is already active. A second call made
     * during an open transaction therefore adds no nested level, and the next endTransaction
     * finishes the outer one.
     */
    public void beginTransaction() {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        if (this.database == null) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return;
        }
        OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + this.database.inTransaction());
        if (!this.database.inTransaction()) {
            // Non-exclusive mode lets readers on other connections proceed while this write runs.
            // A new PatternTransactionListener bound to this manager is registered for the
            // transaction.
            this.database.beginTransactionWithListenerNonExclusive(new PatternTransactionListener(this));
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
    }

    /**
     * setTransactionSuccessful throws IllegalStateException when no transaction is active, so it
     * is called only inside one. Without this mark, the following endTransaction rolls the writes
     * back instead of committing them.
     */
    public void markTransactionSuccessful() {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        if (this.database == null) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return;
        }
        OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + this.database.inTransaction());
        if (this.database.inTransaction()) {
            this.database.setTransactionSuccessful();
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
    }

    /**
     * Commits when markTransactionSuccessful ran since the transaction began, and rolls back
     * otherwise. The inTransaction guard makes an extra call harmless after a failed begin.
     */
    public void endTransaction() {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        if (this.database == null) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return;
        }
        OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + this.database.inTransaction());
        if (this.database.inTransaction()) {
            this.database.endTransaction();
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
    }

    /**
     * Rejects a null or empty id, an empty hash or sr, and a negative wrong count before touching
     * the database. A null hash or sr throws NullPointerException from equals; that happens
     * outside this method's try, so it reaches savePattern's catch. The hash is logged only as a
     * mask.
     */
    private boolean insertPattern(String id, String hash, String sr, int wrongCount, String time, String resolve1, String resolve2, String resolve3) {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        if (id == null || id.isEmpty()) {
            OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return false;
        } else if (hash.equals("")) {
            OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return false;
        } else if (sr.equals("")) {
            OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return false;
        } else {
            if (wrongCount < 0) {
                OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatInt(0, wrongCount, "", new StringBuilder()));
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            }
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", id, new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", "****", new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", sr, new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatInt(0, wrongCount, "", new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", time, new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", resolve1, new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", resolve2, new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", resolve3, new StringBuilder()));
            // Open, begin, insert and mark run in that order so the insert belongs to the
            // transaction. An exception at any step skips the mark, and the finally block then
            // rolls back.
            try {
                if (!isDatabaseOpen()) {
                    openDatabase();
                }
                beginTransaction();
                ContentValues contentValues = new ContentValues();
                // Every row written by this path gets -1 in the index column, whatever index the
                // caller's record carries.
                contentValues.put(columnIndex, Integer.valueOf(-1));
                contentValues.put(columnId, id);
                contentValues.put(columnHash, hash);
                contentValues.put(columnSr, sr);
                contentValues.put(columnWrong, Integer.valueOf(wrongCount));
                contentValues.put(columnTime, time);
                contentValues.put(columnResolve1, resolve1);
                contentValues.put(columnResolve2, resolve2);
                contentValues.put(columnResolve3, resolve3);
                this.database.insert(tableName, null, contentValues);
                markTransactionSuccessful();
            } catch (Exception e) {
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "failed to Insert Data");
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            } finally {
                endTransaction();
                closeDatabase();
            }
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            // Reached only when no exception was thrown. The row count or row id reported by
            // SQLite is not consulted.
            return true;
        }
    }

    /**
     * Applies the same validation as insertPattern, with the same NullPointerException for a null
     * hash or sr. It rewrites every column except the id, which is used only to select the row,
     * and resets the index column to -1. If no row has that id, the update changes nothing and the
     * method still returns true.
     */
    private boolean updatePattern(String id, String hash, String sr, int wrongCount, String time, String resolve1, String resolve2, String resolve3) {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        if (id == null || id.isEmpty()) {
            OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return false;
        } else if (hash.equals("")) {
            OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return false;
        } else if (sr.equals("")) {
            OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return false;
        } else {
            if (wrongCount < 0) {
                OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatInt(0, wrongCount, "", new StringBuilder()));
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            }
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", id, new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", "****", new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", sr, new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatInt(0, wrongCount, "", new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", time, new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", resolve1, new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", resolve2, new StringBuilder()));
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", resolve3, new StringBuilder()));
            try {
                if (!isDatabaseOpen()) {
                    openDatabase();
                }
                beginTransaction();
                ContentValues contentValues = new ContentValues();
                contentValues.put(columnIndex, Integer.valueOf(-1));
                contentValues.put(columnHash, hash);
                contentValues.put(columnSr, sr);
                contentValues.put(columnWrong, Integer.valueOf(wrongCount));
                contentValues.put(columnTime, time);
                contentValues.put(columnResolve1, resolve1);
                contentValues.put(columnResolve2, resolve2);
                contentValues.put(columnResolve3, resolve3);
                // The id is passed as a bound argument for the placeholder, so it needs no quote
                // doubling here, unlike the raw queries that splice the id into SQL text.
                this.database.update(tableName, contentValues, columnId + " = ?", new String[]{id});
                markTransactionSuccessful();
            } catch (Exception e) {
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "failed to Insert Data");
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            } finally {
                endTransaction();
                closeDatabase();
            }
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return true;
        }
    }

    /**
     * Writes one record, inserting it when no row with its id exists and updating the existing row
     * otherwise. It returns false for a null record, for a rejected field, or when either write
     * path fails.
     */
    public boolean savePattern(PatternRecord patternRecord) {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        boolean saved;
        try {
            if (patternRecord == null) {
                OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            } else if (getPatternById(patternRecord.getId()) == null) {
                saved = insertPattern(patternRecord.getId(), patternRecord.getHash(), patternRecord.getSr(), patternRecord.getWrongCount(), patternRecord.getTime(), patternRecord.getResolve1(), patternRecord.getResolve2(), patternRecord.getResolve3());
                if (!saved) {
                    OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                    OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                    return false;
                }
            } else {
                // This inner catch handles exceptions from updatePattern, including the
                // NullPointerException raised for a null hash or sr.
                try {
                    saved = updatePattern(patternRecord.getId(), patternRecord.getHash(), patternRecord.getSr(), patternRecord.getWrongCount(), patternRecord.getTime(), patternRecord.getResolve1(), patternRecord.getResolve2(), patternRecord.getResolve3());
                    if (!saved) {
                        OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "failed to Insert Data");
                        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                        return false;
                    }
                } catch (Exception e) {
                    OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
                    OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "failed to Insert Data");
                    OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                    return false;
                }
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "failed to Insert Data");
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return false;
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        return saved;
    }

    /**
     * Deletes by numeric index. The int is concatenated between two SQL fragments, so it can
     * contribute only digits, and negative values are rejected first. It returns true whenever
     * execSQL does not throw, even if no row matched, because execSQL reports no row count.
     */
    public boolean deletePattern(int index) {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatInt(0, index, "", new StringBuilder()));
        try {
            if (index < 0) {
                OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + index);
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            beginTransaction();
            this.database.execSQL(PatternRecord.unscramble("") + index + PatternRecord.unscramble(""));
            markTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "failed to Delete Data");
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return false;
        } finally {
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        return true;
    }

    /**
     * Deletes the row for one id inside its own open, transaction and close cycle. A null or empty
     * id is rejected before the database is opened. As with deletePattern, a successful result
     * means only that the statement ran.
     */
    public boolean deletePatternById(String id) {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        try {
            if (id == null || id.isEmpty()) {
                OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + id);
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            beginTransaction();
            // The id is placed inside a double-quoted literal, so quotes in it are doubled
            this.database.execSQL(PatternRecord.unscramble("") + id.replace("\"", "\"\"") + '\"');
            markTransactionSuccessful();
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "failed to Delete Data");
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return false;
        } finally {
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        return true;
    }

    /**
     * Takes a snapshot of all records and then deletes each one by id. Each delete opens, commits
     * and closes on its own, so a failure partway leaves the earlier deletes committed; each
     * per-record result is logged, and a false result does not stop the loop. If getAllPatterns
     * returns null, the for-each throws NullPointerException, which is caught and logged, and
     * nothing is deleted.
     */
    public void deleteAllPatterns() {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        try {
            for (PatternRecord patternRecord : getAllPatterns()) {
                boolean deleted = deletePatternById(patternRecord.getId());
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + patternRecord.getIndex() + PatternRecord.unscramble("") + deleted);
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "failed to Delete Data");
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
    }

    /**
     * Returns an empty list when the table has no rows and null on any exception, including a
     * missing column. Callers must check for null. Each record takes its index from the stored
     * index column.
     */
    public ArrayList<PatternRecord> getAllPatterns() {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        ArrayList<PatternRecord> arrayList = new ArrayList<>();
        try {
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            Cursor cursor = this.database.rawQuery(PatternRecord.unscramble(""), null);
            // moveToNext starts before the first row, so the loop visits every row exactly once
            // and does not run at all on an empty result.
            while (cursor.moveToNext()) {
                int index = cursor.getInt(cursor.getColumnIndexOrThrow(columnIndex));
                String hash = cursor.getString(cursor.getColumnIndexOrThrow(columnHash));
                String sr = cursor.getString(cursor.getColumnIndexOrThrow(columnSr));
                int wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow(columnWrong));
                String time = cursor.getString(cursor.getColumnIndexOrThrow(columnTime));
                String resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(columnResolve1));
                String resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(columnResolve2));
                String resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(columnResolve3));
                String id = cursor.getString(cursor.getColumnIndexOrThrow(columnId));
                arrayList.add(new PatternRecord(index, id, hash, sr, wrongCount, time, resolve1, resolve2, resolve3));
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + index);
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + id);
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + "****");
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + sr);
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + wrongCount);
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + time);
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + resolve1);
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + resolve2);
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + resolve3);
            }
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "no Registered Data");
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return null;
        } finally {
            closeDatabase();
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        return arrayList;
    }

    /**
     * Reads one record by numeric index. It returns null for a negative index, when no row
     * matches, or on any error. Only the first matching row is used. The record's index is set
     * from the argument rather than read from the column.
     */
    public PatternRecord getPattern(int index) {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatInt(0, index, "", new StringBuilder()));
        PatternRecord patternRecord;
        try {
            if (index < 0) {
                OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + index);
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return null;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            Cursor cursor = this.database.rawQuery(PatternRecord.unscramble("") + index + PatternRecord.unscramble(""), null);
            // Checking moveToFirst here turns an empty result into null before any getString call
            // could throw CursorIndexOutOfBoundsException. The return still passes through the
            // finally block, which closes the database.
            if (!cursor.moveToFirst()) {
                OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return null;
            }
            String hash = cursor.getString(cursor.getColumnIndexOrThrow(columnHash));
            String sr = cursor.getString(cursor.getColumnIndexOrThrow(columnSr));
            String time = cursor.getString(cursor.getColumnIndexOrThrow(columnTime));
            int wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow(columnWrong));
            String resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(columnResolve1));
            String resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(columnResolve2));
            String resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(columnResolve3));
            String id = cursor.getString(cursor.getColumnIndexOrThrow(columnId));
            patternRecord = new PatternRecord(index, id, hash, sr, wrongCount, time, resolve1, resolve2, resolve3);
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + index);
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + id);
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + "****");
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + sr);
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + wrongCount);
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + time);
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + resolve1);
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + resolve2);
            OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + resolve3);
        } catch (CursorIndexOutOfBoundsException e) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "no Registered Data");
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return null;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "no Registered Data");
            OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            return null;
        } finally {
            closeDatabase();
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        return patternRecord;
    }

    /**
     * Reads one record by id and returns null for a null or empty id, for no match, or on error.
     * Unlike getPattern, it reads the index from the stored column. The labelled block lets the
     * success path skip the return null at its end, because only that path assigns patternRecord.
     */
    public PatternRecord getPatternById(String id) {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatString(0, "", id, new StringBuilder()));
        PatternRecord patternRecord;
        found:
        {
            try {
                if (id != null && !id.isEmpty()) {
                    if (!isDatabaseOpen()) {
                        openDatabase();
                    }
                    // The id is placed inside a double-quoted literal, so quotes in it are doubled
                    Cursor cursor = this.database.rawQuery(PatternRecord.unscramble("") + id.replace("\"", "\"\"") + '\"', null);
                    if (!cursor.moveToFirst()) {
                        OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                        return null;
                    }
                    String hash = cursor.getString(cursor.getColumnIndexOrThrow(columnHash));
                    String sr = cursor.getString(cursor.getColumnIndexOrThrow(columnSr));
                    String time = cursor.getString(cursor.getColumnIndexOrThrow(columnTime));
                    int wrongCount = cursor.getInt(cursor.getColumnIndexOrThrow(columnWrong));
                    String resolve1 = cursor.getString(cursor.getColumnIndexOrThrow(columnResolve1));
                    String resolve2 = cursor.getString(cursor.getColumnIndexOrThrow(columnResolve2));
                    String resolve3 = cursor.getString(cursor.getColumnIndexOrThrow(columnResolve3));
                    String recordId = cursor.getString(cursor.getColumnIndexOrThrow(columnId));
                    int index = cursor.getInt(cursor.getColumnIndexOrThrow(columnIndex));
                    patternRecord = new PatternRecord(index, recordId, hash, sr, wrongCount, time, resolve1, resolve2, resolve3);
                    OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + index);
                    OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + recordId);
                    OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + "****");
                    OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + sr);
                    OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + wrongCount);
                    OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + time);
                    OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + resolve1);
                    OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + resolve2);
                    OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + resolve3);
                    // Leaves the labelled block with patternRecord assigned. The finally block
                    // still closes the database before the record is returned below.
                    break found;
                }
                // Reached only for a null or empty id; the database is not opened on this path.
                OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""),
                        "\ub4f1\ub85d\ub41c \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4");
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            } catch (CursorIndexOutOfBoundsException e) {
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "no Registered Data");
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return null;
            } catch (Exception e) {
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "no Registered Data");
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return null;
            } finally {
                closeDatabase();
            }
            // Reached after the null or empty id warnings, once the finally block has run.
            return null;
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        return patternRecord;
    }

    /**
     * Counts the records by loading them all through getAllPatterns. A read error and an empty
     * table both give 0, so the count alone cannot tell them apart.
     */
    public int getPatternCount() {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        List<PatternRecord> allPatterns = getAllPatterns();
        int count;
        if (allPatterns == null) {
            OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "no Registered Data");
            count = 0;
        } else {
            count = allPatterns.size();
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        return count;
    }

    /**
     * Returns true only when a row matches the index and its time column is non-empty. A negative
     * index returns false without opening the database.
     */
    public boolean hasPatternAt(int index) {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        OnePassLogger.i(LOG_TAG, PatternRecord.unscramble(""), ErrorLogger.concatInt(0, index, "", new StringBuilder()));
        noData:
        {
            try {
                if (index < 0) {
                    OnePassLogger.w(LOG_TAG, PatternRecord.unscramble(""),
                            "\ub4f1\ub85d\ub41c \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4");
                    OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                    return false;
                }
                if (!isDatabaseOpen()) {
                    openDatabase();
                }
                Cursor cursor = this.database.rawQuery(PatternRecord.unscramble("") + index + PatternRecord.unscramble(""), null);
                // The result of moveToFirst is ignored. With no matching row, the getString below
                // throws CursorIndexOutOfBoundsException, and the first catch turns that into
                // false.
                cursor.moveToFirst();
                String time = cursor.getString(cursor.getColumnIndexOrThrow(columnTime));
                if (time == null || time.isEmpty()) {
                    // Jumps past the return true to the return false after the block. For example,
                    // a row whose time column is null or empty counts as no data.
                    break noData;
                }
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            } catch (CursorIndexOutOfBoundsException e) {
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "no Registered Data");
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            } catch (Exception e) {
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "no Registered Data");
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            } finally {
                closeDatabase();
            }
            // Reached only for a row with a non-empty time. The finally block has already closed
            // the database.
            return true;
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        return false;
    }

    /**
     * Same check as hasPatternAt but selects by id. A null or empty id returns false before
     * opening the database, a missing row returns false through CursorIndexOutOfBoundsException,
     * and a row with an empty time returns false through the labelled break.
     */
    public boolean hasPatternWithId(String id) {
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        noData:
        {
            try {
                if (id == null || id.isEmpty()) {
                    OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                    OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                    return false;
                }
                if (!isDatabaseOpen()) {
                    openDatabase();
                }
                // The id is placed inside a double-quoted literal, so quotes in it are doubled
                Cursor cursor = this.database.rawQuery(PatternRecord.unscramble("") + id.replace("\"", "\"\"") + '\"', null);
                // The result is ignored here as well. An empty result makes the next getString
                // throw, and the first catch turns that into false.
                cursor.moveToFirst();
                String time = cursor.getString(cursor.getColumnIndexOrThrow(columnTime));
                if (time == null || time.isEmpty()) {
                    break noData;
                }
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
            } catch (CursorIndexOutOfBoundsException e) {
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble("") + e.getMessage());
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "no Registered Data");
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            } catch (Exception e) {
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), e.getMessage());
                OnePassLogger.e(LOG_TAG, PatternRecord.unscramble(""), "no Registered Data");
                OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
                return false;
            } finally {
                closeDatabase();
            }
            return true;
        }
        OnePassLogger.d(LOG_TAG, PatternRecord.unscramble(""), PatternRecord.unscramble(""));
        return false;
    }

    // XORs characters from the end backwards, alternating between 0x5a and 0x0f
    public static String xorString(String str) {
        // A pure function: the output has the same length as the input, a null input throws
        // NullPointerException, and applying it twice returns the original string, because XOR
        // with a fixed value undoes itself. Which mask a position gets depends on the length's
        // parity. For length 3, indices 2, 1 and 0 get 90, 15 and 90. For length 4, indices 3, 2,
        // 1 and 0 get 90, 15, 90 and 15.
        char[] cArr = new char[str.length()];
        // Steps two characters at a time from the last index. With an odd length, the final pass
        // handles index 0 alone and then stops at the i < 0 check, so no negative index is read.
        for (int length = cArr.length - 1; length >= 0; length -= 2) {
            cArr[length] = (char) (str.charAt(length) ^ 90);
            int i = length - 1;
            if (i < 0) {
                break;
            }
            cArr[i] = (char) (str.charAt(i) ^ 15);
        }
        return new String(cArr);
    }

    /**
     * Reads the field once into a local, so the null check and the isOpen call test the same
     * handle. It reports false both before the first open and after closeDatabase, which is what
     * triggers the reopen in every operation.
     */
    private boolean isDatabaseOpen() {
        SQLiteDatabase sQLiteDatabase = this.database;
        return sQLiteDatabase != null && sQLiteDatabase.isOpen();
    }
}

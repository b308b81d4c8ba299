/*
 * Stores hashed passcode history rows in a local SQLite table and answers whether a given
 * combination of four key values and a hash already exists. insert writes one timestamped row,
 * isEnableSelect checks for a match, and udpateInfo trims the matching rows down to a count.
 * insert and udpateInfo wrap their writes in beginTransaction, setTransactionSuccessful and
 * endTransaction, each of which tolerates a null database and checks inTransaction first. insert
 * and isEnableSelect close their database handle before returning, udpateInfo closes it in its
 * finally block, and SQL text is assembled from decoded fragments placed between the column names
 * and the argument values.
 */
package com.priretec.onepass.common.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import com.priretec.onepass.common.context.struct.AcceptedAaidInfo;
import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;

public class OPHistoryDBHelper extends SQLiteOpenHelper {

    private static final String EMPTY_NAME = "";
    /**
     * Table and column names shared by the schema in onCreate and by every query, insert and
     * delete; changing one without the others breaks the match between stored rows and lookups.
     * columnExtra is used only in onCreate, and insert never fills it.
     */
    private String tableName = EMPTY_NAME;
    private String columnTime = EMPTY_NAME;
    private String columnKey = EMPTY_NAME;
    private String columnValue1 = EMPTY_NAME;
    private String columnValue2 = EMPTY_NAME;
    private String columnValue3 = EMPTY_NAME;
    private String columnHash = EMPTY_NAME;
    private String columnExtra = EMPTY_NAME;
    /**
     * Error codes for insert; within this class only ERR_INVALID_PARAM is returned, for missing
     * arguments.
     */
    public static int ERR_NIDCN_ENCODE_FAIL = -1;
    public static int ERR_INVALID_PARAM = -2;
    /**
     * Single source of timestamps for insert; udpateInfo later matches rows by this exact
     * millisecond value when deleting.
     */
    private long getCurrentTimeMillis(){
        return System.currentTimeMillis();
    }
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = EMPTY_NAME;
    /**
     * Only writes two debug log entries and stores no state, so the boolean has no effect on the
     * other methods; calls are synchronized on the helper instance.
     */
    private synchronized void setBusy(boolean value){
        OnePassLogger.d(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME), CertInfo.unscramble(EMPTY_NAME));
        OnePassLogger.d(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME), CertInfo.unscramble(EMPTY_NAME));
    }
    /**
     * SQLiteOpenHelper opens the database lazily at DB_VERSION, running onCreate on first open and
     * onUpgrade when the stored version is lower.
     */
    public  OPHistoryDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Starts a non-exclusive transaction with an empty listener only when none is open on this
     * connection, so a call inside an existing transaction joins it rather than nesting. A null
     * database is logged and ignored.
     */
    public void beginTransaction(SQLiteDatabase database){
        OnePassLogger.d(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME),  AcceptedAaidInfo.decodeString(EMPTY_NAME));
        if(database == null){
            OnePassLogger.e(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME),  AcceptedAaidInfo.decodeString(EMPTY_NAME));
            return;
        }
        OnePassLogger.i(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME), new StringBuilder().insert(0, AcceptedAaidInfo.decodeString(EMPTY_NAME)).append(database.inTransaction()).toString());
        if(database.inTransaction() != true) {
            database.beginTransactionWithListenerNonExclusive(new SQLiteTransactionListener() {
                @Override
                public void onBegin() {}

                @Override
                public void onCommit() {}

                @Override
                public void onRollback() {}
            });
        }
        OnePassLogger.d(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME),  AcceptedAaidInfo.decodeString(EMPTY_NAME));
    }
    /**
     * Ends the open transaction if there is one; it commits only if setTransactionSuccessful was
     * called first, otherwise SQLite rolls it back. A null database is logged and ignored, and
     * with no open transaction nothing happens.
     */
    public void endTransaction(SQLiteDatabase database){
        OnePassLogger.d(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
        if(database == null){
            OnePassLogger.e(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
            return;
        }
        OnePassLogger.i(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME), new StringBuilder().insert(0, CertInfo.unscramble(EMPTY_NAME)).append(database.inTransaction()).toString());
        if(database.inTransaction() == true) {
            database.endTransaction();
        }
        OnePassLogger.d(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
    }
    /**
     * Returns ERR_INVALID_PARAM (-2) when any argument is empty; otherwise it returns the id from
     * SQLiteDatabase.insert, which is -1 when SQLite reports a failure, or 0 if an exception is
     * thrown before that call returns.
     */
    public long insert(String pin,String  nidcn_ci,String aaid,  String alias, String hashed_key){
        OnePassLogger.d(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
        if(OPByteUtils.isEmpty(nidcn_ci)
                ||  OPByteUtils.isEmpty(aaid)
                ||  OPByteUtils.isEmpty(alias)
                ||  OPByteUtils.isEmpty(pin)){
            OnePassLogger.e(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
            OnePassLogger.d(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
            return ERR_INVALID_PARAM;
        }
        // hashed_key is checked apart from the other four arguments but yields the same error
        // code.
        if(OPByteUtils.isEmpty(hashed_key)){
            OnePassLogger.e(EMPTY_NAME,   AcceptedAaidInfo.decodeString(EMPTY_NAME), CertInfo.unscramble(EMPTY_NAME));
            OnePassLogger.d(EMPTY_NAME,   AcceptedAaidInfo.decodeString(EMPTY_NAME), CertInfo.unscramble(EMPTY_NAME));
            return ERR_INVALID_PARAM;
        }

        setBusy(false);
        // Stays 0 when an exception interrupts the try block before db.insert assigns it.
        long rowID = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            long time = getCurrentTimeMillis();
            OnePassLogger.i(EMPTY_NAME,  AcceptedAaidInfo.decodeString(EMPTY_NAME), new StringBuilder().insert(0, CertInfo.unscramble(EMPTY_NAME)).append(time).toString());
            // Each argument goes to a fixed column: pin to columnKey, nidcn_ci, aaid and alias to
            // value columns 1 to 3, hashed_key to columnHash, and the current time to columnTime.
            values.put(columnTime, time);
            values.put(columnValue1, nidcn_ci);
            values.put(columnValue2, aaid);
            values.put(columnValue3, alias);
            values.put(columnKey, pin);
            values.put(columnHash, hashed_key);
            // setTransactionSuccessful follows the insert, so if insert throws, the finally block
            // ends the transaction unmarked and the row is rolled back.
            beginTransaction(db);
            rowID = db.insert(tableName, null, values);
            OnePassLogger.i(EMPTY_NAME,  AcceptedAaidInfo.decodeString(EMPTY_NAME), new StringBuilder().insert(0, CertInfo.unscramble(EMPTY_NAME)).append(rowID).toString());
            setTransactionSuccessful(db);
            values.clear();
        } catch (Exception e) {
            OnePassLogger.e(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME), new StringBuilder().insert(0, CertInfo.unscramble(EMPTY_NAME)).append(e.getMessage()).toString());
        } finally {
            // Runs on success and on exception, ending the transaction before the handle is
            // closed.
            endTransaction(db);
            db.close();
        }
        setBusy(true);
        OnePassLogger.d(EMPTY_NAME,   AcceptedAaidInfo.decodeString(EMPTY_NAME), CertInfo.unscramble(EMPTY_NAME));
        return rowID;
    }
    /**
     * Returns true when at least one stored row matches all five values. An empty pin, nidcn_ci,
     * aaid or alias returns false without querying, while hashed_key is not checked.
     */
    public boolean isEnableSelect(String pin,String  nidcn_ci,String aaid,  String alias, String hashed_key) {
        OnePassLogger.d(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME), AcceptedAaidInfo.decodeString(EMPTY_NAME));
        boolean result = false;
        if (OPByteUtils.isEmpty(nidcn_ci)
                || OPByteUtils.isEmpty(aaid)
                || OPByteUtils.isEmpty(alias)
                || OPByteUtils.isEmpty(pin)){
            OnePassLogger.e(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME), AcceptedAaidInfo.decodeString(EMPTY_NAME));
            OnePassLogger.d(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME), AcceptedAaidInfo.decodeString(EMPTY_NAME));
            return false;
        }

        setBusy(false);
        SQLiteDatabase db = this.getReadableDatabase();
        // Raw SQL with column names and argument values appended directly between decoded
        // fragments; no selection arguments are passed.
        Cursor cursor =
                db.rawQuery(
                        new StringBuilder().insert(0, CertInfo.unscramble(EMPTY_NAME))
                                .append(this.columnHash).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                .append(tableName).append(CertInfo.unscramble(EMPTY_NAME))
                                .append(this.columnKey).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                .append(pin).append(CertInfo.unscramble(EMPTY_NAME))

                                .append(this.columnValue1).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                .append(nidcn_ci).append(CertInfo.unscramble(EMPTY_NAME))
                                .append(this.columnValue2).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                .append(aaid).append(CertInfo.unscramble(EMPTY_NAME))

                                .append(this.columnValue3).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                .append(alias).append(CertInfo.unscramble(EMPTY_NAME))

                                .append(this.columnHash).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                .append(hashed_key).append(CertInfo.unscramble(EMPTY_NAME))
                                .toString(), null);

        // A null cursor and zero rows both give false; only the row count is read.
        if (cursor != null && cursor.getCount() > 0) {
            result = true;
        }

        db.close();
        setBusy(true);
        OnePassLogger.d(EMPTY_NAME,   AcceptedAaidInfo.decodeString(EMPTY_NAME), CertInfo.unscramble(EMPTY_NAME));
        return result;
    }
    /**
     * Builds the CREATE statement for the single table from decoded fragments and the column names
     * in the order time, key, value1, value2, value3, hash, extra, and executes it when the
     * database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        OnePassLogger.d(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
        String sql = new StringBuilder().insert(0, AcceptedAaidInfo.decodeString(EMPTY_NAME))
                .append(tableName).append(CertInfo.unscramble(EMPTY_NAME))
                .append(columnTime).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                .append(columnKey).append(CertInfo.unscramble(EMPTY_NAME))
                .append(columnValue1).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                .append(columnValue2).append(CertInfo.unscramble(EMPTY_NAME))
                .append(columnValue3).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                .append(columnHash).append(CertInfo.unscramble(EMPTY_NAME))
                .append(columnExtra).append(AcceptedAaidInfo.decodeString(EMPTY_NAME)).toString();

        database.execSQL(sql);

        OnePassLogger.d(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME),  AcceptedAaidInfo.decodeString(EMPTY_NAME));
    }

    /**
     * Only logs the two versions and makes no schema change, so a database created at an older
     * version keeps its existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        OnePassLogger.d(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
        OnePassLogger.i(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME), new StringBuilder().insert(0, CertInfo.unscramble(EMPTY_NAME))
                .append(oldVersion).append(AcceptedAaidInfo.decodeString(EMPTY_NAME)).append(newVersion).toString());

        OnePassLogger.d(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME),  AcceptedAaidInfo.decodeString(EMPTY_NAME));
    }

    /**
     * Marks the open transaction so that the next endTransaction commits it; skipped when the
     * database is null or no transaction is open.
     */
    public void setTransactionSuccessful(SQLiteDatabase database){
        OnePassLogger.d(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
        if(database == null){
            OnePassLogger.e(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
            return;
        }
        OnePassLogger.i(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME), new StringBuilder().insert(0, CertInfo.unscramble(EMPTY_NAME)).append(database.inTransaction()).toString());
        if(database.inTransaction() == true) {
            database.setTransactionSuccessful();
        }
        OnePassLogger.d(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  CertInfo.unscramble(EMPTY_NAME));
    }

    /**
     * Keeps at most keepCount rows for the given pin, nidcn_ci, aaid and alias. Rows are read
     * ordered by columnTime plus a decoded suffix and counted from one, and each row past position
     * keepCount is removed by its own delete that adds the row's timestamp to the four key values.
     * For example, keepCount 3 with 5 matching rows deletes rows 4 and 5 of that order.
     */
    public void udpateInfo(  String pin,String  nidcn_ci,String aaid,  String alias, int keepCount) {
        OnePassLogger.d(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME), AcceptedAaidInfo.decodeString(EMPTY_NAME));
        OnePassLogger.i(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME), new StringBuilder().insert(0, AcceptedAaidInfo.decodeString(EMPTY_NAME)).append(keepCount).toString());
        if (OPByteUtils.isEmpty(nidcn_ci)
                || OPByteUtils.isEmpty(aaid)
                || OPByteUtils.isEmpty(alias)
                || OPByteUtils.isEmpty(pin)){
            OnePassLogger.e(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME), AcceptedAaidInfo.decodeString(EMPTY_NAME));
            OnePassLogger.d(EMPTY_NAME, CertInfo.unscramble(EMPTY_NAME), AcceptedAaidInfo.decodeString(EMPTY_NAME));
            return;
        }

        setBusy(false);
        // Selection on the four key values with the values inline; hashed_key is not part of it,
        // so rows with different hashes all count toward the limit.
        String where_str =
                new StringBuilder().insert(0, this.columnKey)
                        .append(CertInfo.unscramble(EMPTY_NAME)).append(pin).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))

                        .append(this.columnValue1)
                        .append(CertInfo.unscramble(EMPTY_NAME)).append(nidcn_ci).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                        .append(this.columnValue2)
                        .append(CertInfo.unscramble(EMPTY_NAME)).append(aaid).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))

                        .append(this.columnValue3)
                        .append(CertInfo.unscramble(EMPTY_NAME)).append(alias).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                        .toString();

        String orderBy = new StringBuilder().insert(0, this.columnTime).append(CertInfo.unscramble(EMPTY_NAME)).toString();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(this.tableName, null, where_str, null, null, null, orderBy);
        if (null == cursor) {
            OnePassLogger.w(EMPTY_NAME,   AcceptedAaidInfo.decodeString(EMPTY_NAME), CertInfo.unscramble(EMPTY_NAME));
            OnePassLogger.d(EMPTY_NAME,   AcceptedAaidInfo.decodeString(EMPTY_NAME), CertInfo.unscramble(EMPTY_NAME));
            return;
        }
        // Nothing to trim when the count is within the limit, e.g. 3 rows with keepCount 3.
        if(cursor.getCount() <= keepCount){
            return;
        }
        cursor.getCount();
        try {
            beginTransaction(db);
            int columnIndex = cursor.getColumnIndexOrThrow(this.columnTime);
            // Compared before it is incremented, so position keepCount + 1 is the first row
            // deleted.
            int num = 1;
            while (cursor.moveToNext()) {
                OnePassLogger.i(EMPTY_NAME, AcceptedAaidInfo.decodeString(EMPTY_NAME),  new StringBuilder().insert(0, CertInfo.unscramble(EMPTY_NAME)).append(cursor.getLong(columnIndex)).toString());
                // rows after the first keepCount entries are deleted
                if (num++ > keepCount) {
                    // The timestamp narrows the delete to this row; two matching rows that share a
                    // millisecond would both be removed by one delete.
                    long millis = cursor.getLong(columnIndex);
                    where_str =
                            new StringBuilder().insert(0, this.columnKey).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                    .append(pin).append(CertInfo.unscramble(EMPTY_NAME))

                                    .append(this.columnValue1).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                    .append(nidcn_ci).append(CertInfo.unscramble(EMPTY_NAME))
                                    .append(this.columnValue2).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                    .append(aaid).append(CertInfo.unscramble(EMPTY_NAME))

                                    .append(this.columnValue3).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                    .append(alias).append(CertInfo.unscramble(EMPTY_NAME))

                                    .append(this.columnTime).append(AcceptedAaidInfo.decodeString(EMPTY_NAME))
                                    .append(millis).append(CertInfo.unscramble(EMPTY_NAME))
                                    .toString();
                    db.delete(this.tableName, where_str, null);
                }
            }
        } catch (Exception e) {
            OnePassLogger.e(EMPTY_NAME,   AcceptedAaidInfo.decodeString(EMPTY_NAME), new StringBuilder().insert(0, CertInfo.unscramble(EMPTY_NAME)).append(e.toString()).toString());
        } finally {
            cursor.close();
            // The transaction is marked successful even after an exception, so deletes that
            // completed before the failure are committed; the cursor is closed first.
            setTransactionSuccessful(db);
            endTransaction(db);
            db.close();
        }
        setBusy(true);
        OnePassLogger.d(EMPTY_NAME,   AcceptedAaidInfo.decodeString(EMPTY_NAME), CertInfo.unscramble(EMPTY_NAME));
        return;
    }


}

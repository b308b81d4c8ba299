/*
 * Provides singleton SQLite storage for authenticator metadata, registration entries and token
 * records, backed by a bundled asset that is copied into the app's database directory. On
 * construction, prepareDatabase compares a digest of the asset with one stored in the default
 * SharedPreferences. When they differ, it re-copies the asset, opens a second handle, and copies
 * registration entries and token records from the main handle into it. Most query and update
 * methods bracket their work with a marker-file write (setFlagFile or writeFlag) taken under a
 * static lock: off before touching SQLite and on again afterwards. Callers must obtain the
 * instance through getInstance, which returns null when setup failed, and pair beginTransaction,
 * setTransactionSuccessful and endTransaction in that order.
 */
package com.priretec.onepass.oms.asm.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.util.GeneralUtils;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.fido.client.asm.process.InProcessAsm;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SpassDesign;
import com.priretec.onepass.oms.sign.RegistrationPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton with a private constructor; all state lives in the one instance held by INSTANCE,
 * apart from the static LOCK shared by every instance.
 */
public class AuthenticatorDatabase {
    private final String dbName = "";
    private final String dbPath = "";
    private final int version = 1;

    /**
     * Source of every file path and of the asset manager. releaseContext clears it and getInstance
     * sets it again, so any method that builds a path, including each marker write, needs it set
     * first.
     */
    private Context context = null;

    /**
     * Set only by the constructor. It is true once the first marker write succeeded and the main
     * handle was opened; getInstance discards an instance whose flag is false.
     */
    private boolean created = false;

    /**
     * Main handle, opened read-write by the constructor and again by needsRebuild. closeDatabase
     * closes it, and nothing else in this class reopens it.
     */
    private SQLiteDatabase database = null;


    /**
     * Starts a non-exclusive transaction with a TransactionLogger listener only when none is
     * active, so repeated calls do not nest and one endTransaction ends it. Under Android SQLite
     * rules the work commits only if setTransactionSuccessful is called before endTransaction;
     * otherwise it rolls back.
     */
    public void beginTransaction() {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        // The marker is written off before the handle is touched and on again afterwards, the same
        // bracket the query methods use.
        setFlagFile(false);
        OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L("") +
                database.inTransaction());
        if (!database.inTransaction()) {
            database.beginTransactionWithListenerNonExclusive(new TransactionLogger(this));
        }
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
    }

    /**
     * Copies one file to another inside the database directory, replacing the target. It returns
     * false only when the source cannot be opened; read or write errors during the copy are logged
     * and the method still returns true. prepareDatabase calls it after both handles have been
     * closed.
     */
    public boolean copyDatabaseFile() {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));

        // The parent of the database path is the database directory; source and target are both
        // resolved inside it.
        File file = new File(context.getDatabasePath("").getParent());
        File target = new File(file, "");
        File source = new File(file, "");
        // The old target is deleted before the source is opened, so a false result can leave no
        // target file at all.
        if (target.exists()) {
            target.delete();
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(source);
        } catch (IOException e) {
            ErrorLogger.logError(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
        }
        // Null here means the FileInputStream constructor threw, so nothing has been written to
        // the target.
        if (inputStream == null) {
            return false;
        }
        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int readBytes = 0;

            // read returns -1 at end of stream, which ends the loop. For example, a 10000-byte
            // source is written in chunks of 4096, 4096 and 1808 bytes.
            readBytes = inputStream.read(buffer, 0, buffer.length);
            while (readBytes > 0) {
                outputStream.write(buffer, 0, readBytes);
                readBytes = inputStream.read(buffer, 0, buffer.length);
            }
            outputStream.flush();
        } catch (Exception e) {
            OnePassLogger.e("", RegistrationPacket.decode(""), SpassDesign.L("") + e.getMessage());
        } finally {
            // Both streams are closed whatever the copy outcome. outputStream is null only when
            // the FileOutputStream constructor itself failed.
            try {
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                ErrorLogger.logError(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                        RegistrationPacket.decode(""));
            }
        }
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        // Returns true even when the copy loop threw, because that exception was only logged.
        return true;
    }

    /**
     * Drops the context reference but keeps the instance. Until getInstance supplies a context
     * again, any call that builds a path has no context to resolve it against.
     */
    public void releaseContext() {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        this.context = null;
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
    }


    public void onOpen(SQLiteDatabase db) {

    }

    /**
     * Static lock shared by setFlagFile and writeFlag, so marker writes from any instance or
     * thread happen one at a time. Each path that takes it releases it before returning.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * Returns false at once when the stored asset digest matches the current one. Otherwise it
     * re-copies the asset, reopens both handles and returns true when the AAIDs read through the
     * second handle differ from the unfiltered set read through the main one. The digest check
     * saves the new digest as a side effect, so after an asset change only the first call reaches
     * the rebuild branch.
     */
    public boolean needsRebuild() {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        if (isAssetUnchanged()) {
            OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode(""));
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return false;
        } else {
            // The marker is turned off through both writers before the asset copy replaces the
            // file and the handles are reopened.
            setFlagFile(false);
            writeFlag(false);
            copyDatabaseFromAssets();
            writeFlag(false);
            // Both handles are opened here and each runs a decoded statement. prepareDatabase
            // later reads through database, writes through secondaryDatabase and then closes both.
            database = SQLiteDatabase.openDatabase(context.getDatabasePath("").getPath(),
                    null, SQLiteDatabase.OPEN_READWRITE);
            database.execSQL(SpassDesign.L(""));
            secondaryDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath("").getPath(),
                    null, SQLiteDatabase.OPEN_READWRITE);
            secondaryDatabase.execSQL(RegistrationPacket.decode(""));
            // true disables the allowed-AAID filter, so this is every row read through the main
            // handle.
            AuthenticatorInfo2[] info2Filtered = getFilteredItems(true);
            AuthenticatorInfo2[] allInfo2 = getItemsFromSecondary();
            // Different row counts already mean a rebuild, so no AAIDs are compared.
            if (allInfo2.length != info2Filtered.length) {
                OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode(""));
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return true;
            } else {
                // every AAID of the second list must appear in the first one
                outer:
                for (int j = 0; j < allInfo2.length; j++) {
                    for (int k = 0; k < info2Filtered.length; k++) {
                        if (allInfo2[j].getAaid().compareToIgnoreCase(info2Filtered[k].getAaid()) == 0) {
                            OnePassLogger.i("", SpassDesign.L(""),
                                    RegistrationPacket.decode("") + allInfo2[j].getAaid() +
                                            SpassDesign.L("") + info2Filtered[k].getAaid());
                            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                            // A match moves on to the next outer AAID, so the code below runs only
                            // when allInfo2[j] matched nothing.
                            continue outer;
                        }
                    }
                    OnePassLogger.i("", RegistrationPacket.decode(""),
                            SpassDesign.L(""));
                    // Both exits below return true; a single unmatched AAID is enough to report a
                    // rebuild.
                    if (allInfo2.length != info2Filtered.length) {
                        OnePassLogger.i("", RegistrationPacket.decode(""),
                                SpassDesign.L(""));
                        OnePassLogger.d("", RegistrationPacket.decode(""),
                                SpassDesign.L(""));
                        return true;
                    }
                    OnePassLogger.d("", RegistrationPacket.decode(""),
                            SpassDesign.L(""));
                    return true;
                }
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                // Every AAID matched and the counts are equal, so no rebuild is reported.
                return false;
            }
        }
    }

    public boolean isCreated() {
        OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L("") + this.created);
        return this.created;
    }

    public void onVersionChange(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public String getDefaultName() {
        return this.dbPath;
    }

    /**
     * Inserts each registration entry through secondaryDatabase and stops with false at the first
     * failure. Rows inserted before the failure stay, since no transaction wraps the loop. A null
     * or empty list returns false before the marker is touched. secondaryDatabase is opened only
     * by needsRebuild, so this relies on that having run.
     */
    public boolean insertTaList(ArrayList<RegistrationEntry> list) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        if (list == null) {
            OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }

        if (list.size() == 0) {
            OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        setFlagFile(false);

        for (int i = 0; i < list.size(); i++) {
            // A fresh ContentValues per entry, so no column from the previous entry carries over.
            ContentValues values = new ContentValues();
            values.put("", list.get(i).getCallerId());
            values.put("", list.get(i).getAppId());
            values.put("", list.get(i).getKeyId());
            values.put("", list.get(i).getPersonaId());
            values.put("", list.get(i).getAaid());
            values.put("", list.get(i).getKeyHandle());
            values.put("", list.get(i).getTimestamp());

            try {
                // insertOrThrow signals failure by throwing SQLException; the -1 check covers a
                // failure returned as a value instead.
                final long id = secondaryDatabase.insertOrThrow("", null, values);
                if (id == -1) {
                    // The marker is turned back on before every return in this loop, failures
                    // included.
                    writeFlag(true);
                    return false;
                }
            } catch (SQLException e) {
                OnePassLogger.e("", RegistrationPacket.decode(""), SpassDesign.L("") + e.getMessage());
                writeFlag(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return false;
            } catch (Exception e) {
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                        RegistrationPacket.decode(""));
                writeFlag(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return false;
            }
        }
        writeFlag(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * Compares the digest stored in the default SharedPreferences with a fresh digest of the
     * bundled asset. On a mismatch it stores the fresh digest and returns false, so the next call
     * sees the two equal and returns true. Only the matching case returns true without writing.
     */
    private boolean isAssetUnchanged() {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String currentHash = prefs.getString("", "");
        final String calculatedHash = computeAssetDigest();
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", currentHash, new StringBuilder()));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", calculatedHash, new StringBuilder()));
        if (!currentHash.equals(calculatedHash)) {
            OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("", calculatedHash);
            // commit writes synchronously, so the new digest is persisted before needsRebuild goes
            // on to copy the asset and reopen the handles.
            editor.commit();
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        } else {
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return true;
        }
    }

    /**
     * Creates the singleton on the first call. If construction left created false, the instance is
     * dropped and null is returned, so the next call attempts the whole setup again. For a usable
     * instance it replaces the stored context with the caller's, which also restores a context
     * cleared by releaseInstance. Synchronized on the class, so two threads cannot both construct
     * an instance.
     */
    public static synchronized AuthenticatorDatabase getInstance(Context context) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        if (INSTANCE == null) {
            INSTANCE = new AuthenticatorDatabase(context);
            OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L(""));
        }
        if (INSTANCE != null && !INSTANCE.isCreated()) {
            INSTANCE = null;
        } else {
            INSTANCE.setContext(context);
        }
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return INSTANCE;
    }

    /**
     * Null until a construction succeeds, and null again after a failed one; releaseInstance
     * leaves it set.
     */
    private static AuthenticatorDatabase INSTANCE = null;

    /**
     * For each authenticator from getAllItems, which filters by the allowed AAID list, inserts its
     * AAID with a newly generated token through the main handle. It stops with false at the first
     * failure and leaves earlier rows in place.
     */
    public boolean insertAllRecords() {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        // One ContentValues is reused across rows; both keys are overwritten on every pass, so
        // nothing from an earlier row leaks into the next.
        ContentValues values = new ContentValues();
        AuthenticatorInfo2[] infos = getAllItems();
        setFlagFile(false);

        for (int i = 0; i < infos.length; i++) {
            values.put("", infos[i].getAaid());
            values.put("", TokenTable.generateToken());

            try {
                final long id = database.insertOrThrow("", null, values);
                if (id == -1) {
                    setFlagFile(true);
                    OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                    return false;
                }
            } catch (Exception e) {
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                        RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return false;
            }
        }

        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * Writes the marker at the database path through a RandomAccessFile, starting at offset 0. It
     * writes the fifteen-byte array when flagOn is true and the empty array, which writes no
     * bytes, when false. Returns false when the file does not exist or the write throws, and true
     * otherwise. The constructor uses the result of its first call to decide whether to open the
     * database. Runs under both this instance's monitor and the static LOCK.
     */
    private boolean setFlagFile(boolean flagOn) {
        synchronized (this) {
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L("") +
                    flagOn);

            File file = new File(context.getDatabasePath("").getPath());
            byte[] value = {};
            byte[] flag = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            final ReentrantLock lock = LOCK;
            lock.lock();
            // Each early return below unlocks first, because leaving LOCK held would block every
            // later marker write.
            if (file.exists() == false) {
                OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
                lock.unlock();
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return false;
            } else {
                try {
                    // The access mode comes from a decoded string; the file is closed right after
                    // the single write.
                    RandomAccessFile accessFile = new RandomAccessFile(file, RegistrationPacket.decode(""));
                    if (flagOn) {
                        accessFile.write(flag);
                    } else {
                        accessFile.write(value);
                    }
                    accessFile.close();
                } catch (IOException e) {
                    OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
                    LOCK.unlock();
                    OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                    return false;
                }
            }
            lock.unlock();
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
        // Reached only after the file existed and the write completed.
        return true;
    }

    /**
     * Second handle, opened only by needsRebuild. insertTaList, updateRecords and
     * getItemsFromSecondary use it and prepareDatabase closes it, so those three methods depend on
     * needsRebuild having opened it.
     */
    private SQLiteDatabase secondaryDatabase = null;


    /**
     * Marks the active transaction successful so that endTransaction commits it; with no active
     * transaction it only writes the marker.
     */
    public void setTransactionSuccessful() {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        setFlagFile(false);
        OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L("") +
                database.inTransaction());
        if (database.inTransaction()) {
            database.setTransactionSuccessful();
        }
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
    }

    /**
     * Performs the same marker write as setFlagFile, with the monitor taken through the
     * synchronized modifier. It returns nothing: a missing file is skipped and an IOException is
     * only logged. LOCK is released on every path because the single exit follows the unlock.
     */
    private synchronized void writeFlag(boolean flagOn) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") +
                flagOn);
        File file = new File(context.getDatabasePath("").getPath());
        byte[] value = {};
        byte[] flag = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        AuthenticatorDatabase.LOCK.lock();
        if (file.exists()) {
            try {
                RandomAccessFile accessFile = new RandomAccessFile(file, SpassDesign.L(""));
                if (flagOn == true) {
                    accessFile.write(flag);
                } else {
                    accessFile.write(value);
                }
                accessFile.close();
            } catch (IOException e) {
                OnePassLogger.e("", RegistrationPacket.decode(""), SpassDesign.L("") + e.getMessage());
            }
        }
        LOCK.unlock();
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
    }

    /**
     * Reads every row of a registration table through the main handle into RegistrationEntry
     * objects. It returns null both for an empty table and on any exception, so callers cannot
     * tell the two apart. prepareDatabase passes the result straight to insertTaList, which treats
     * null as a failure.
     */
    public ArrayList<RegistrationEntry> getAllEntries() {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));

        Cursor cursor = null;
        // Null columns selects all columns, and a null orderBy leaves the row order to SQLite.
        final String[] columns = null;

        try {
            setFlagFile(false);

            final String orderBy = null;
            cursor = database.query(
                    "", columns, null, null, null, null, orderBy);

            if (cursor.getCount() == 0) {
                OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return null;
            }
            // The count is above zero here, so moveToFirst lands on a row and the do-while reads
            // at least one entry.
            cursor.moveToFirst();
            ArrayList<RegistrationEntry> list = new ArrayList<RegistrationEntry>();
            do {
                RegistrationEntry entry = new RegistrationEntry();
                entry.setCallerId(RegistrationColumns.readAaid(cursor));
                entry.setAppId(RegistrationColumns.readCallerId(cursor));
                entry.setKeyId(RegistrationColumns.readPersonaId(cursor));
                entry.setPersonaId(RegistrationColumns.readAppId(cursor));
                entry.setAaid(RegistrationColumns.readKeyHandle(cursor));
                entry.setKeyHandle(RegistrationColumns.readKeyId(cursor));
                entry.setTimestamp(RegistrationColumns.readTimestamp(cursor));
                list.add(entry);
            } while (cursor.moveToNext());
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return list;
        } catch (Exception e) {
            OnePassLogger.e("", RegistrationPacket.decode(""), SpassDesign.L("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return null;
        } finally {
            // The finally block also runs after each return above, so the cursor is always closed
            // and the marker is written on a second time.
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        }
    }

    /**
     * Ends the active transaction, committing if setTransactionSuccessful was called and rolling
     * back otherwise; the second log shows the state after ending. With no active transaction only
     * the marker is written.
     */
    public void endTransaction() {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        setFlagFile(false);
        OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L("") +
                database.inTransaction());
        if (database.inTransaction()) {
            database.endTransaction();
        }
        OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L("") +
                database.inTransaction());
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
    }

    /**
     * getInstance calls this on every successful lookup, replacing any earlier context.
     */
    public void setContext(Context context) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        this.context = context;
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
    }

    /**
     * Reads every token row into KeyMaterial objects holding label, payload and key data. Returns
     * null for an empty table or on any error. prepareDatabase feeds the result to updateRecords,
     * which rewrites the matching rows through secondaryDatabase.
     */
    public ArrayList<KeyMaterial> getAllRecords() {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        Cursor cursor = null;
        final String[] columns = null;
        try {
            setFlagFile(false);
            final String orderBy = null;
            cursor = database.query(
                    "", columns, null, null, null, null, orderBy);
            if (cursor.getCount() == 0) {
                setFlagFile(true);
                OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
            cursor.moveToFirst();
            ArrayList<KeyMaterial> list = new ArrayList<KeyMaterial>();
            do {
                KeyMaterial entry = new KeyMaterial();
                entry.setLabel(TokenTable.readAaid(cursor));
                entry.setPayload(TokenTable.readAsmToken(cursor));
                entry.setKeyData(TokenTable.readUvToken(cursor));
                list.add(entry);
            } while (cursor.moveToNext());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return list;
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * Closes only the main handle and leaves secondaryDatabase as it is. Later calls on this
     * instance that use database find it closed, since getInstance does not reopen it.
     */
    public void closeDatabase() {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        setFlagFile(false);
        database.close();
        setFlagFile(true);
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
    }

    /**
     * Deletes the registration rows matching both label and key handle. It returns true whenever
     * delete does not throw, even if no row matched, because the affected-row count is ignored.
     * Null arguments return false before the marker is touched.
     */
    public boolean deleteEntry(String label, String keyHandle) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));

        if (label == null) {
            OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }

        if (keyHandle == null) {
            OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        setFlagFile(false);
        try {
            // The clause is built by concatenating both values between fixed fragments and is
            // passed with null selection arguments.
            String whereClause = RegistrationPacket.decode("") +
                    label + SpassDesign.L("") +
                    "" +
                    RegistrationPacket.decode("") + keyHandle + SpassDesign.L("");
            database.delete("", whereClause, null);
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * For each KeyMaterial, updates the payload and key data of the row with the same label
     * through secondaryDatabase; each update must change exactly one row. Zero or several matches
     * stop the loop with false, and updates already made stay. Example: with three entries whose
     * second label is absent, the first update is applied and the method returns false without
     * trying the third.
     */
    public boolean updateRecords(ArrayList<KeyMaterial> entries) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        if (entries == null) {
            OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return false;
        }

        if (entries.size() == 0) {
            OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return false;
        }
        writeFlag(false);
        for (int i = 0; i < entries.size(); i++) {
            String whereClause = SpassDesign.L("") +
                    entries.get(i).getLabel() + RegistrationPacket.decode("");
            try {
                ContentValues values = new ContentValues();
                values.put("", entries.get(i).getPayload());
                values.put("", entries.get(i).getKeyData());
                final long id = secondaryDatabase.update("", values, whereClause, null);

                // update returns the affected-row count, so 0 means no row has that label and 2
                // means duplicate labels; both are treated as failure.
                if (id != 1) {
                    OnePassLogger.i("", SpassDesign.L(""),
                            RegistrationPacket.decode(""));
                    writeFlag(true);
                    OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                    return false;
                }
            } catch (SQLException e) {
                OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
                writeFlag(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return false;
            } catch (Exception e) {
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, RegistrationPacket.decode("")), "",
                        SpassDesign.L(""));
                writeFlag(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return false;
            }
        }
        writeFlag(true);
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        return true;
    }

    /**
     * false makes getFilteredItems apply InProcessAsm.ALLOWED_AAID_LIST, so only allowed
     * authenticators are returned unless that list is null or empty.
     */
    public AuthenticatorInfo2[] getAllItems() {
        return getFilteredItems(false);
    }

    /**
     * Returns the token column of the single row matching label; no row or several rows give null.
     */
    public byte[] getBlob(String label) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") +
                label);
        String whereClause = SpassDesign.L("") + label +
                RegistrationPacket.decode("");
        Cursor cursor = null;
        final String[] columns = null;

        try {
            setFlagFile(false);
            cursor = database.query(
                    "", columns, whereClause, null, null, null, null);
            if (cursor.getCount() != 1) {
                OnePassLogger.w("", SpassDesign.L(""),
                        RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
            // The cursor is read after the marker write but before finally closes it.
            cursor.moveToFirst();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return TokenTable.readAsmToken(cursor);
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * Reads every authenticator row through secondaryDatabase, ordered by the given clause,
     * converting each row with readItem. Returns null when the table is empty or on error.
     * needsRebuild compares its AAIDs with those from getFilteredItems(true).
     */
    public AuthenticatorInfo2[] getItemsFromSecondary() {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        Cursor cursor = null;
        final String[] columns = null;
        try {
            writeFlag(false);
            cursor = secondaryDatabase.query(
                    "", columns, null, null, null, null, "");
            int count = cursor.getCount();
            if (count <= 0) {
                OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
                writeFlag(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
            ArrayList<AuthenticatorInfo2> list = new ArrayList<AuthenticatorInfo2>();
            cursor.moveToFirst();
            do {
                AuthenticatorInfo2 item = readItem(cursor);
                list.add(item);
            } while (cursor.moveToNext());
            // count equals the list size here, so toArray fills and returns the array that is
            // passed in.
            AuthenticatorInfo2[] infos = list.toArray(new AuthenticatorInfo2[count]);
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return infos;
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            writeFlag(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * Deletes every row whose label matches; returns true whenever delete does not throw, even if
     * nothing matched. A null label returns false before the marker is touched.
     */
    public boolean deleteByName(String label) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        if (label == null) {
            OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }

        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", label, new StringBuilder()));
        setFlagFile(false);
        try {
            String whereClause = RegistrationPacket.decode("") +
                    label + SpassDesign.L("");
            database.delete("", whereClause, null);
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * Replaces the database-directory copy of the bundled asset with a fresh one, creating the
     * directory if needed. It returns false only when the asset cannot be opened; copy errors are
     * logged and the method still returns true. needsRebuild calls it between marker writes and
     * then reopens both handles.
     */
    public boolean copyDatabaseFromAssets() {

        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        String[] assetFileNames = {""};

        File file = new File(context.getDatabasePath(assetFileNames[0]).getParent());
        // mkdirs returns false when the directory already exists, which is why its result is not
        // checked.
        file.mkdirs();
        File target = new File(file, assetFileNames[0]);
        // The old copy is deleted before the asset is opened, so a false result leaves no copy in
        // place.
        if (target.exists()) {
            target.delete();
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetFileNames[0]);
        } catch (IOException e) {
            ErrorLogger.logError(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
        }
        if (inputStream == null) {
            OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int readBytes = 0;

            readBytes = inputStream.read(buffer, 0, buffer.length);
            while (readBytes > 0) {
                outputStream.write(buffer, 0, readBytes);
                readBytes = inputStream.read(buffer, 0, buffer.length);
            }
            outputStream.flush();
        } catch (Exception e) {
            OnePassLogger.e("", RegistrationPacket.decode(""), SpassDesign.L("") + e.getMessage());
        } finally {
            try {
                // inputStream is non-null on this path, because the null case returned earlier.
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                ErrorLogger.logError(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                        RegistrationPacket.decode(""));
            }
        }
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * Streams the bundled asset through a MessageDigest, whose algorithm name comes from
     * SpassDesign.L, in 4096-byte chunks. It returns the digest as lowercase hex, two characters
     * per byte. Any exception, such as a missing asset or an unknown algorithm, leaves digest null
     * and the method returns null.
     */
    public String computeAssetDigest() {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        String asset = "";
        byte[] digest = null;

        try {
            final InputStream inputStream = context.getAssets().open(asset);
            final byte[] buffer = new byte[4096];
            int readBytes = 0;
            final MessageDigest messageDigest = MessageDigest.getInstance(SpassDesign.L(""));

            // The loop ends only on -1; a read that returns 0 bytes simply goes round again.
            do {
                readBytes = inputStream.read(buffer);
                if (readBytes > 0) {
                    messageDigest.update(buffer, 0, readBytes);
                }
            } while (readBytes != -1);
            inputStream.close();
            digest = messageDigest.digest();
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
        }
        if (digest == null) {
            OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return null;
        }
        String calculatedHash = "";
        // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 so a leading
        // zero survives. Byte 0x0A gives 266, then "10a", then "0a"; byte -1 gives 255 + 256 =
        // 511, then "1ff", then "ff".
        for (int i = 0; i < digest.length; i++) {
            calculatedHash = GeneralUtils.builderOf(0, calculatedHash)
                    .append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1)).toString();
        }
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return calculatedHash;
    }

    /**
     * Collects the value read by RegistrationColumns.readKeyId from every row matching label, in
     * cursor order. Returns null when nothing matches or on error.
     */
    public String[] getStrings(String label) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", label, new StringBuilder()));

        Cursor cursor = null;
        final String[] columns = null;
        String[] keyHandles = null;
        try {
            setFlagFile(false);
            final String whereClause = RegistrationPacket.decode("") + label +
                    SpassDesign.L("");
            final String orderBy = null;
            cursor = database.query(
                    "", columns, whereClause, null, null, null, orderBy);

            // moveToFirst doubles as the emptiness test, and the array is sized from getCount, so
            // each row gets exactly one slot.
            if (cursor.moveToFirst()) {
                final int totalCount = cursor.getCount();
                keyHandles = new String[totalCount];
                int sequence = 0;
                do {
                    final String aaid = RegistrationColumns.readKeyId(cursor);
                    keyHandles[sequence++] = aaid;
                } while (cursor.moveToNext());
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return keyHandles;
            } else {
                OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return null;
            }
        } catch (Exception e) {
            OnePassLogger.e("", RegistrationPacket.decode(""), SpassDesign.L("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        }
    }

    /**
     * Deletes the rows matching keyHandle and returns true whenever delete does not throw, whether
     * or not anything matched.
     */
    public boolean deleteByKey(String keyHandle) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", keyHandle, new StringBuilder()));
        try {
            setFlagFile(false);
            String whereClause = RegistrationPacket.decode("") +
                    keyHandle + SpassDesign.L("");
            database.delete("", whereClause, null);
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * Reads every authenticator row through the main handle, ordered by the given clause. When
     * isSystem is false, it keeps only rows whose AAID is in InProcessAsm.ALLOWED_AAID_LIST,
     * unless that list is null or empty. Returns null for an empty table or on error. A non-empty
     * table whose rows are all filtered out gives an empty array rather than null.
     */
    public AuthenticatorInfo2[] getFilteredItems(boolean isSystem) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L("") + isSystem);
        final String whereClause = null;
        final String[] columns = null;
        final String orderBy = "";
        Cursor cursor = null;

        try {
            setFlagFile(false);
            cursor = database.query(
                    "", columns, whereClause, null, null, null, orderBy);

            if (cursor.getCount() > 0) {
                ArrayList<AuthenticatorInfo2> list = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    AuthenticatorInfo2 item = readItem(cursor);
                    // isSystem keeps every row regardless of the allowed list.
                    if (isSystem) {
                        list.add(item);
                    } else {
                        String[] allowedAaids = InProcessAsm.ALLOWED_AAID_LIST;
                        // A null or empty allowed list means no filtering, so every row is kept.
                        if (allowedAaids != null && allowedAaids.length > 0) {
                            String str = new String(item.getAaid());
                            for (int i = 0; i < InProcessAsm.ALLOWED_AAID_LIST.length; i++) {
                                String aaid = InProcessAsm.ALLOWED_AAID_LIST[i];
                                // Matching ignores case, and the inner loop stops at the first
                                // allowed AAID that matches, so a row is added at most once.
                                if (aaid.equalsIgnoreCase(str)) {
                                    list.add(item);
                                    break;
                                }
                            }
                            // stop reading once every allowed AAID has been collected
                            if (InProcessAsm.ALLOWED_AAID_LIST.length == list.size()) {
                                // Example: allowed {A, B} with rows A, X, B, C stops after B and
                                // never reads C. The test counts matched rows rather than distinct
                                // AAIDs, so rows A, A, B fill both slots with A and stop before B.
                                break;
                            }
                        } else {
                            list.add(item);
                        }
                    }
                } while (cursor.moveToNext());
                AuthenticatorInfo2[] infos = list.toArray(new AuthenticatorInfo2[list.size()]);
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return infos;
            } else {
                OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return null;
            }
        } catch (Exception e) {
            OnePassLogger.e("", RegistrationPacket.decode(""), SpassDesign.L("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return null;
        } finally {
            // Only the cursor is closed here; the marker was already written by whichever branch
            // returned.
            if (cursor != null)
                cursor.close();
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        }
    }

    /**
     * Runs a DISTINCT single-column query over rows matching three values and returns what
     * RegistrationColumns.readAppId reads from each row, so a repeated value appears once. Returns
     * null when nothing matches or on error.
     */
    public String[] getValuesByKey(String attName, String attValue, String key) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") +
                attName + SpassDesign.L("") + attValue + RegistrationPacket.decode("") + key);

        Cursor cursor = null;
        try {
            setFlagFile(false);
            final String yetAnother = SpassDesign.L("") +
                    attName + RegistrationPacket.decode("") +
                    "" +
                    SpassDesign.L("") + attValue + RegistrationPacket.decode("") +
                    "" +
                    SpassDesign.L("") + key + RegistrationPacket.decode("");
            final String[] columns = {""};
            // The leading true selects DISTINCT; the trailing nulls are the selection arguments,
            // group by, having, order by and limit.
            cursor = database.query(true,
                    "", columns, yetAnother, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                final int totalCount = cursor.getCount();
                String[] personaIds = new String[totalCount];
                int sequence = 0;
                do {
                    final String personaId = RegistrationColumns.readAppId(cursor);
                    personaIds[sequence++] = personaId;
                } while (cursor.moveToNext());
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return personaIds;
            } else {
                OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * Copies the current cursor row into an AuthenticatorInfo2 without moving the cursor, so
     * callers must position it first. It writes the marker off and on again around the copy, so a
     * loop over n rows adds 2n marker writes to the caller's own.
     */
    private AuthenticatorInfo2 readItem(Cursor cursor) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        AuthenticatorInfo2 aaidInfo2 = new AuthenticatorInfo2();
        setFlagFile(false);
        aaidInfo2.setAaid(AuthenticatorInfoColumns.getAaid(cursor));
        aaidInfo2.setKeyProtection(AuthenticatorInfoColumns.getAuthenticatorIndex(cursor));
        aaidInfo2.setDescription(AuthenticatorInfoColumns.getAsmVersions(cursor));
        aaidInfo2.setRoamingAuthenticator(AuthenticatorInfoColumns.isUserEnrolled(cursor));
        aaidInfo2.setHasSettings(AuthenticatorInfoColumns.hasSettings(cursor));
        aaidInfo2.setTitle(AuthenticatorInfoColumns.getAssertionScheme(cursor));
        aaidInfo2.setAuthenticationAlg(AuthenticatorInfoColumns.getAuthenticationAlg(cursor));
        aaidInfo2.setTcContentType(AuthenticatorInfoColumns.getAttestationTypes(cursor));
        aaidInfo2.setUserVerification(AuthenticatorInfoColumns.getUserVerification(cursor));
        aaidInfo2.setMatcherProtection(AuthenticatorInfoColumns.getKeyProtection(cursor));
        aaidInfo2.setTcDisplay(AuthenticatorInfoColumns.getMatcherProtection(cursor));
        aaidInfo2.setAuthenticatorIndex((int) AuthenticatorInfoColumns.getAttachmentHint(cursor));
        aaidInfo2.setSecondFactorOnly(AuthenticatorInfoColumns.isSecondFactorOnly(cursor));
        aaidInfo2.setUserEnrolled(AuthenticatorInfoColumns.isRoamingAuthenticator(cursor));
        aaidInfo2.setAssertionScheme(AuthenticatorInfoColumns.getSupportedExtensionIds(cursor));
        aaidInfo2.setAttachmentHint(AuthenticatorInfoColumns.getTcDisplay(cursor));
        aaidInfo2.setAttestationTypes(AuthenticatorInfoColumns.getTcContentType(cursor));
        aaidInfo2.setSupportedExtensionIds(AuthenticatorInfoColumns.getUnnamedValue(cursor));
        aaidInfo2.setIcon(AuthenticatorInfoColumns.getTitle(cursor));
        aaidInfo2.setAsmVersions(AuthenticatorInfoColumns.getDescription(cursor));
        aaidInfo2.setAuthenticatorName(AuthenticatorInfoColumns.getIcon(cursor));
        setFlagFile(true);
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        return aaidInfo2;
    }

    /**
     * Looks up the authenticator row keyed by authIndex and returns it only when exactly one row
     * matches; otherwise it returns null.
     */
    public AuthenticatorInfo2 readItem(short authIndex) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        final String[] columns = null;
        Cursor cursor = null;

        try {
            setFlagFile(false);
            // The short is appended to the clause as a decimal number.
            final String whereClause = RegistrationPacket.decode("") + authIndex;
            cursor = database.query(
                    "", columns, whereClause, null, null, null, null);
            if (cursor.getCount() != 1) {
                OnePassLogger.w("", SpassDesign.L(""), authIndex + RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
            cursor.moveToFirst();
            AuthenticatorInfo2 item = readItem(cursor);
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return item;
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * Looks up the authenticator row by label; no match or several matches give null.
     */
    public AuthenticatorInfo2 readItem(String label) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", label, new StringBuilder()));

        final String[] columns = null;
        Cursor cursor = null;

        try {
            setFlagFile(false);
            final String whereClause = RegistrationPacket.decode("") +
                    label + SpassDesign.L("");
            cursor = database.query(
                    "", columns, whereClause, null, null, null, null);
            if (cursor.getCount() != 1) {
                OnePassLogger.w("", RegistrationPacket.decode(""),
                        label + SpassDesign.L(""));
                setFlagFile(true);
                return null;
            }
            cursor.moveToFirst();
            AuthenticatorInfo2 item = readItem(cursor);
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return item;
        } catch (Exception e) {
            OnePassLogger.e("", RegistrationPacket.decode(""), SpassDesign.L("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        }
    }

    /**
     * Returns the single registration row matching both label and key handle. Zero rows and
     * several rows both give null, the latter with a warning that names both values. Null
     * arguments return null before the marker is touched.
     */
    public RegistrationEntry getEntry(String label, String keyHandle) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        Cursor cursor = null;

        if (label == null) {
            OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        }

        if (keyHandle == null) {
            OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        }

        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") +
                label);
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") +
                keyHandle);

        try {
            setFlagFile(false);

            String whereClause = SpassDesign.L("") + label +
                    RegistrationPacket.decode("") +
                    "" +
                    SpassDesign.L("") + keyHandle + RegistrationPacket.decode("");
            final String[] columns = null;
            cursor = database.query(
                    "", columns, whereClause, null, null, null, null);
            int totalCount = cursor.getCount();
            if (totalCount == 0) {
                OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
            // Exactly one match is the only case that builds an entry; the code after this block
            // handles the duplicate case.
            if (totalCount == 1) {
                RegistrationEntry entry = new RegistrationEntry();
                cursor.moveToFirst();
                entry.setCallerId(RegistrationColumns.readAaid(cursor));
                entry.setAppId(RegistrationColumns.readCallerId(cursor));
                entry.setKeyId(RegistrationColumns.readPersonaId(cursor));
                entry.setPersonaId(RegistrationColumns.readAppId(cursor));
                entry.setAaid(RegistrationColumns.readKeyHandle(cursor));
                entry.setKeyHandle(RegistrationColumns.readKeyId(cursor));
                entry.setTimestamp(RegistrationColumns.readTimestamp(cursor));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return entry;
            }

            OnePassLogger.w("", SpassDesign.L(""),
                    RegistrationPacket.decode("") + label +
                            SpassDesign.L("") +
                            keyHandle + RegistrationPacket.decode(""));
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * Reads ConfigTable.readAuthIndex from a table expected to hold exactly one row. Any other row
     * count, or an error, returns -1, so a stored -1 looks the same to callers as a failure.
     */
    public short getShortValue() {

        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));

        Cursor cursor = null;
        final String[] columns = null;
        try {
            setFlagFile(false);
            cursor = database.query(
                    "", columns, null, null, null, null, null);
            int totalCount = cursor.getCount();
            if (totalCount != 1) {
                OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return -1;
            }
            cursor.moveToFirst();
            setFlagFile(true);
            // The marker is written before this read; the cursor stays open until finally closes
            // it.
            short value = ConfigTable.readAuthIndex(cursor);
            return value;
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * Matches rows on five values and returns the key handle read by
     * RegistrationColumns.readKeyHandle only when exactly one row matches; none or several give
     * null.
     */
    public String queryValue(String keyName, String value, String name, String appValue, String value2) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") +
                keyName);
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") + value);
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") + name);
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") + appValue);
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") + value2);

        Cursor cursor = null;

        try {
            setFlagFile(false);

            String whereClause = SpassDesign.L("") + keyName +
                    RegistrationPacket.decode("") +
                    "" +
                    SpassDesign.L("") + value + RegistrationPacket.decode("") +
                    "" + SpassDesign.L("") + name +
                    RegistrationPacket.decode("") +
                    "" + SpassDesign.L("") + appValue +
                    RegistrationPacket.decode("") +
                    "" +
                    SpassDesign.L("") + value2 + RegistrationPacket.decode("");
            final String[] columns = null;
            cursor = database.query(
                    "", columns, whereClause, null, null, null, null);
            int totalCount = cursor.getCount();
            if (totalCount == 0) {
                OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
            if (totalCount != 1) {
                OnePassLogger.w("", SpassDesign.L(""),
                        RegistrationPacket.decode("") + value +
                                SpassDesign.L("") +
                                value2 + RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
            cursor.moveToFirst();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return RegistrationColumns.readKeyHandle(cursor);
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * Matches rows on four values and returns the key handle of each matching row, one array slot
     * per row; null when nothing matches or on error.
     */
    public String[] queryValues(String label, String keyHandle, String personaId, String keyId) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        OnePassLogger.i("", SpassDesign.L(""),
                RegistrationPacket.decode("") + label);
        OnePassLogger.i("", SpassDesign.L(""),
                RegistrationPacket.decode("") + keyHandle);
        OnePassLogger.i("", SpassDesign.L(""),
                RegistrationPacket.decode("") + personaId);
        OnePassLogger.i("", SpassDesign.L(""),
                RegistrationPacket.decode("") + keyId);

        Cursor cursor = null;

        try {
            setFlagFile(false);

            String whereClause = SpassDesign.L("") + label +
                    RegistrationPacket.decode("") +
                    "" +
                    SpassDesign.L("") + keyHandle + RegistrationPacket.decode("") +
                    "" +
                    SpassDesign.L("") + personaId + RegistrationPacket.decode("") +
                    "" +
                    SpassDesign.L("") + keyId + RegistrationPacket.decode("");
            final String[] columns = null;
            cursor = database.query(
                    "", columns, whereClause, null, null, null, null);
            if (cursor.moveToFirst()) {
                final int totalCount = cursor.getCount();
                String[] keyHandles = new String[totalCount];
                int sequence = 0;
                do {
                    final String keyHandle1 = RegistrationColumns.readKeyHandle(cursor);
                    keyHandles[sequence++] = keyHandle1;
                } while (cursor.moveToNext());
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return keyHandles;
            } else {
                OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * One-value variant that returns the key handle of each matching row, or null when none match
     * or on error.
     */
    public String[] getValuesByKey(String control) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") +
                control);

        Cursor cursor = null;

        try {
            setFlagFile(false);
            String whereClause = SpassDesign.L("") +
                    control + RegistrationPacket.decode("");

            final String[] columns = null;
            cursor = database.query(
                    "", columns, whereClause, null, null, null, null);
            if (cursor.moveToFirst()) {
                final int totalCount = cursor.getCount();
                String[] keyHandles = new String[totalCount];
                int sequence = 0;
                do {
                    final String keyHandle = RegistrationColumns.readKeyHandle(cursor);
                    keyHandles[sequence++] = keyHandle;
                } while (cursor.moveToNext());
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return keyHandles;
            } else {
                OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * Returns the value read by RegistrationColumns.readKeyId for each row matching both values.
     * An empty result is logged at info level rather than as a warning, and null is returned.
     */
    public String[] getValuesByTwo(String personaId, String keyId) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", personaId, new StringBuilder()));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", keyId, new StringBuilder()));
        Cursor cursor = null;

        try {
            setFlagFile(false);
            String whereClause = RegistrationPacket.decode("") + personaId +
                    SpassDesign.L("") +
                    "" + RegistrationPacket.decode("") + keyId +
                    SpassDesign.L("");

            final String[] columns = null;
            cursor = database.query(
                    "", columns, whereClause, null, null, null, null);
            if (cursor.moveToFirst()) {
                final int totalCount = cursor.getCount();
                String[] keyIds = new String[totalCount];
                int sequence = 0;
                do {
                    final String keyId1 = RegistrationColumns.readKeyId(cursor);
                    keyIds[sequence++] = keyId1;
                } while (cursor.moveToNext());
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return keyIds;
            } else {
                OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L(""));
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return null;
            }
        } catch (Exception e) {
            OnePassLogger.e("", RegistrationPacket.decode(""), SpassDesign.L("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        }
    }

    /**
     * Returns the UV token column of the single row matching name; zero or several rows give null.
     */
    public byte[] getBlobByName(String name) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") +
                name);
        String whereClause = SpassDesign.L("") + name +
                RegistrationPacket.decode("");

        Cursor cursor = null;
        final String[] columns = null;

        try {
            setFlagFile(false);
            cursor = database.query(
                    "", columns, whereClause, null, null, null, null);
            if (cursor.getCount() != 1) {
                OnePassLogger.w("", SpassDesign.L(""),
                        RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return null;
            }
            // This success path writes no marker itself; finally writes it after the value has
            // been read.
            cursor.moveToFirst();
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return TokenTable.readUvToken(cursor);
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        }
    }

    /**
     * Inserts one authenticator row through the main handle, storing the four boolean fields as 1
     * or 0. Returns false when the insert returns -1 or throws; no row is left behind in either
     * case.
     */
    public boolean insertItem(AuthenticatorInfo2 entry) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        ContentValues values = new ContentValues();
        setFlagFile(false);
        values.put("", entry.getAaid());
        values.put("", entry.getKeyProtection());
        values.put("", entry.getDescription());
        if (entry.isRoamingAuthenticator()) {
            values.put("", 1);
        } else {
            values.put("", 0);
        }

        if (entry.hasSettings()) {
            values.put("", 1);
        } else {
            values.put("", 0);
        }

        values.put("", entry.getTitle());
        values.put("", entry.getAuthenticationAlg());
        values.put("", entry.getTcContentType());
        values.put("", entry.getUserVerification());
        values.put("", entry.getMatcherProtection());
        values.put("", entry.getTcDisplay());
        values.put("", entry.getAuthenticatorIndex());
        if (entry.isSecondFactorOnly()) {
            values.put("", 1);
        } else {
            values.put("", 0);
        }

        if (entry.isUserEnrolled()) {
            values.put("", 1);
        } else {
            values.put("", 0);
        }

        values.put("", entry.getAssertionScheme());
        values.put("", entry.getAttachmentHint());
        values.put("", entry.getAttestationTypes());
        values.put("", entry.getSupportedExtensionIds());
        values.put("", entry.getIcon());
        values.put("", entry.getAsmVersions());
        values.put("", entry.getAuthenticatorName());
        try {
            final long id = database.insertOrThrow("", null, values);
            if (id == -1) {
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return false;
            }
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * Inserts one registration entry through the main handle after logging its toString. Returns
     * false when the insert returns -1 or throws.
     */
    public boolean insertEntry(RegistrationEntry entry) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        ContentValues values = new ContentValues();
        OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L("") +
                entry.toString());
        setFlagFile(false);

        values.put("", entry.getCallerId());
        values.put("", entry.getAppId());
        values.put("", entry.getKeyId());
        values.put("", entry.getPersonaId());
        values.put("", entry.getAaid());
        values.put("", entry.getKeyHandle());
        values.put("", entry.getTimestamp());
        try {
            final long id = database.insertOrThrow("", null, values);
            if (id == -1) {
                OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return false;
            }
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * Sets one short column on the row matching index; success requires exactly one affected row.
     */
    public boolean updateShortValue(String index, short value) {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        OnePassLogger.i("", SpassDesign.L(""),
                RegistrationPacket.decode("") + index);

        try {
            ContentValues values = new ContentValues();
            setFlagFile(false);
            String whereClause = SpassDesign.L("") + index +
                    RegistrationPacket.decode("");

            values.put("", value);
            final long id = database.update("", values, whereClause, null);

            if (id != 1) {
                OnePassLogger.w("", SpassDesign.L(""), RegistrationPacket.decode(""));
                setFlagFile(true);
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
                return false;
            }
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, RegistrationPacket.decode("")), "",
                    SpassDesign.L(""));
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return false;
        }
        setFlagFile(true);
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        return true;
    }

    /**
     * Updates every row, since the where clause is null, and returns true only if exactly one row
     * was affected. With two rows, both are already changed by the time false is returned.
     */
    public boolean updateAllShort(short value) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));

        try {
            ContentValues values = new ContentValues();
            setFlagFile(false);
            values.put("", value);

            final long id = database.update("", values, null, null);

            if (id != 1) {
                OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return false;
            }
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * Replaces a blob column on the row matching key; returns true only when exactly one row
     * changed.
     */
    public boolean updateBlob(String key, byte[] value) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", key, new StringBuilder()));

        try {
            ContentValues values = new ContentValues();
            setFlagFile(false);
            String whereClause = RegistrationPacket.decode("") + key
                    + SpassDesign.L("");

            values.put("", value);
            final long id = database.update("", values, whereClause, null);

            if (id != 1) {
                OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return false;
            }
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * Replaces a string column on the row matching key; returns true only when exactly one row
     * changed.
     */
    public boolean updateString(String key, String value) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", key, new StringBuilder()));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", value, new StringBuilder()));
        ContentValues values = new ContentValues();
        setFlagFile(false);
        try {
            String whereClause = RegistrationPacket.decode("") + key
                    + SpassDesign.L("");

            values.put("", value);
            final long id = database.update("", values, whereClause, null);
            if (id != 1) {
                OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                return false;
            }
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                    RegistrationPacket.decode(""));
            setFlagFile(true);
            OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            return false;
        }
        setFlagFile(true);
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        return true;
    }

    /**
     * Stores a freshly computed asset digest unconditionally with commit; prepareDatabase calls it
     * at the end of a rebuild.
     */
    private void saveHashToPrefs() {
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String calculatedHash = computeAssetDigest();
        OnePassLogger.i("", SpassDesign.L(""), RegistrationPacket.decode("") +
                calculatedHash);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("", calculatedHash);
        editor.commit();
        OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
    }

    /**
     * Matches rows on four values and returns the key handle of the single matching row; none or
     * several give null.
     */
    public String queryFourValues(String keyName, String value, String name, String appValue) {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", keyName, new StringBuilder()));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", value, new StringBuilder()));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", name, new StringBuilder()));
        OnePassLogger.i("", RegistrationPacket.decode(""),
                ErrorLogger.buildMessage(0, "", appValue, new StringBuilder()));


        Cursor cursor = null;
        // the closing log differs when the query ended with no row or a single row
        boolean resolved = false;

        try {
            setFlagFile(false);

            String whereClause = RegistrationPacket.decode("") + keyName +
                    SpassDesign.L("") + "" +
                    RegistrationPacket.decode("") + value + SpassDesign.L("") + "" +
                    RegistrationPacket.decode("") + name + SpassDesign.L("") + "" +
                    RegistrationPacket.decode("") + appValue + SpassDesign.L("");
            final String[] columns = null;
            cursor = database.query(
                    "", columns, whereClause, null, null, null, null);
            int totalCount = cursor.getCount();
            if (totalCount == 0) {
                OnePassLogger.w("", RegistrationPacket.decode(""), SpassDesign.L(""));
                setFlagFile(true);
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
                resolved = true;
                return null;
            }
            // Several matches return null without setting resolved, as the exception path does, so
            // finally logs the other closing message for both.
            if (totalCount != 1) {
                OnePassLogger.w("", RegistrationPacket.decode(""),
                        SpassDesign.L("") +
                                appValue + RegistrationPacket.decode(""));
                setFlagFile(true);
                return null;
            }
            cursor.moveToFirst();
            setFlagFile(true);
            String keyHandle = RegistrationColumns.readKeyHandle(cursor);
            resolved = true;
            return keyHandle;
        } catch (Exception e) {
            OnePassLogger.e("", SpassDesign.L(""), RegistrationPacket.decode("") + e.getMessage());
            setFlagFile(true);
            OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            setFlagFile(true);
            if (resolved) {
                OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
            } else {
                OnePassLogger.d("", SpassDesign.L(""), RegistrationPacket.decode(""));
            }
        }
    }

    /**
     * Sets the context first, because prepareDatabase and every marker write derive their paths
     * from it. After the files are prepared, a successful marker write (the file exists and was
     * written) opens the main handle, runs the decoded statement and sets created. Otherwise
     * created stays false and getInstance drops the instance.
     */
    private AuthenticatorDatabase(Context context) {
        OnePassLogger.d("", "", SpassDesign.L(""));
        this.context = context;
        prepareDatabase();
        if (setFlagFile(false)) {
            database = SQLiteDatabase.openDatabase(this.context.getDatabasePath("").getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);

            database.execSQL(RegistrationPacket.decode(""));
            created = true;
        } else {
            created = false;
        }
        OnePassLogger.i("", "", SpassDesign.L("") + this.created);
        // The marker is turned back on whichever branch ran.
        setFlagFile(true);
        OnePassLogger.d("", "", RegistrationPacket.decode(""));
    }

    /**
     * Clears the context of the current instance but keeps INSTANCE itself; the next getInstance
     * call supplies a new context.
     */
    public static void releaseInstance() {
        if (INSTANCE != null) {
            INSTANCE.releaseContext();
        }
    }

    /**
     * Makes sure the asset copy exists in the database directory. If it already exists and
     * needsRebuild reports a change, registration entries and token records are read through the
     * main handle and written through the second handle. Then both handles are closed,
     * copyDatabaseFile runs and the digest is saved. A missing target is filled from the asset.
     */
    private void prepareDatabase() {
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
        String[] assetFileNames = {""};

        File file = new File(context.getDatabasePath(assetFileNames[0]).getParent());
        file.mkdirs();
        File target = new File(file, assetFileNames[0]);
        if (target.exists()) {
            OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L(""));
            if (needsRebuild()) {
                OnePassLogger.i("", RegistrationPacket.decode(""), SpassDesign.L(""));
                getAllEntries();
                // getAllEntries reads through database and insertTaList writes through
                // secondaryDatabase; needsRebuild opened both just before.
                insertTaList(getAllEntries());
                // Token records are carried over the same way: getAllRecords reads through the
                // main handle and updateRecords rewrites the matching rows through the second
                // handle.
                updateRecords(getAllRecords());
                if (database != null) {
                    database.close();
                }
                if (secondaryDatabase != null) {
                    secondaryDatabase.close();
                }
                copyDatabaseFile();
                saveHashToPrefs();
            } else {
                // Both handles stay null when needsRebuild returned early on an unchanged digest,
                // hence the null checks.
                if (database != null) {
                    database.close();
                }
                if (secondaryDatabase != null) {
                    secondaryDatabase.close();
                }
            }
        }
        // Tested again after the branch above rather than as an else, so a target that is absent
        // at this point for any reason is filled from the asset.
        if (!target.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(assetFileNames[0]);
            } catch (IOException e) {
                ErrorLogger.logError(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                        RegistrationPacket.decode(""));
            }
            // Returning here leaves the target absent; the failure has already been logged.
            if (inputStream == null) {
                return;
            }
            OutputStream outputStream = null;

            try {
                outputStream = new FileOutputStream(target);
                byte[] buffer = new byte[4096];
                int readBytes = 0;

                readBytes = inputStream.read(buffer, 0, buffer.length);
                // Uses the same copy loop as copyDatabaseFromAssets: chunks of up to 4096 bytes
                // until read returns -1.
                while (readBytes > 0) {
                    outputStream.write(buffer, 0, readBytes);
                    readBytes = inputStream.read(buffer, 0, buffer.length);
                }
                outputStream.flush();
            } catch (Exception e) {
                OnePassLogger.e("", RegistrationPacket.decode(""), SpassDesign.L("") + e.getMessage());
            } finally {
                try {
                    inputStream.close();
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    ErrorLogger.logError(e, new StringBuilder().insert(0, SpassDesign.L("")), "",
                            RegistrationPacket.decode(""));
                }
            }
        }
        OnePassLogger.d("", RegistrationPacket.decode(""), SpassDesign.L(""));
    }
}

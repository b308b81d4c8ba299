/*
 * Keeps authenticator records, their certificate chains, display descriptors and palettes,
 * key-info registrations and per-authenticator configs in the SQLite file auth2.db, reached
 * through one shared instance from getInstance. On construction the file is seeded from the
 * bundled asset of the same name. When the asset's digest differs from the one saved in default
 * shared preferences, and its authenticators differ by count or AAID, the key-info and config rows
 * are moved into a fresh asset copy (auth2_tmp.db), whose bytes then replace the main file. Reads
 * and writes go through the open main handle, and most methods call setDatabaseFlag(false) before
 * their work and setDatabaseFlag(true) after, the latter writing 15 zero bytes at the start of the
 * file. Multi-step writes can be grouped with beginTransaction, commitTransaction and
 * endTransaction, called in that order.
 */
package com.priretec.onepass.oms.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import app.util.GeneralUtils;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.AuthResponse;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.common.ShortVector3;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.client.asm.process.InProcessAsm;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.oms.asm.command.GetInfoOut;
import com.priretec.onepass.oms.asm.command.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

public class AuthManager {
    private static final String TAG = "AuthDBHelper";

    /**
     * Both names resolve inside the app's database directory through Context.getDatabasePath.
     * auth2.db is also the name of the asset that seeds the file and the preference key under
     * which the asset digest is stored.
     */
    private final String databaseName = "auth2.db";
    /**
     * The temp file holds a fresh copy of the asset during an update check. It stays on disk after
     * its bytes have been copied over the main file, and copyAssetDatabase deletes it before the
     * next copy.
     */
    private final String tempDatabaseName = "auth2_tmp.db";

    boolean enabled = true;
    private final int version = 1;
    /**
     * Every file path and preference lookup goes through this Context. releaseInstance sets it to
     * null, and those lookups then fail until setContext or getInstance supplies a new one.
     */
    private Context context = null;
    /**
     * Read-write handle used by every main-database method. The constructor opens it only when the
     * file exists; needsDatabaseUpdate also opens it, and prepareDatabase closes it again.
     */
    private SQLiteDatabase database;
    /**
     * Open only from the middle of needsDatabaseUpdate until prepareDatabase closes it.
     * getTempAuthenticators, saveKeyInfos and updateConfigs depend on that window.
     */
    private SQLiteDatabase tempDatabase;
    /**
     * Shared singleton guarded by the synchronized getInstance. releaseInstance leaves this
     * reference in place and only drops the instance's Context.
     */
    private static AuthManager instance = null;
    /**
     * Set once by the constructor. getInstance throws away an instance whose flag is false, so a
     * not-ready object is never handed out.
     */
    private boolean ready = false;

    /**
     * Order matters here. prepareDatabase may create or replace the file before anything opens it,
     * and the open only happens after setDatabaseFlag(false) confirms the file exists. When there
     * is neither a file nor a copyable asset, ready stays false and getInstance drops this object.
     */
    private AuthManager(Context context) {
        OnePassLogger.d(TAG, TAG, Request.decode(""));
        this.context = context;
        prepareDatabase();

        // The database is opened only when its file exists
        if (setDatabaseFlag(false)) {
            readDatabaseHeader();

            // The database opens in read-write mode with no cursor factory. An open failure throws
            // out of the constructor, and so out of getInstance.
            database = SQLiteDatabase.openDatabase(this.context
                    .getDatabasePath(databaseName).getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
            database.execSQL(GetInfoOut.decode(""));
            ready = true;
        } else {
            ready = false;
        }
        OnePassLogger.i(TAG, TAG, Request.decode("") + ready);

        // This runs on both paths. When the file is missing it writes nothing and returns false.
        setDatabaseFlag(true);
        OnePassLogger.d(TAG, TAG, GetInfoOut.decode(""));
    }

    /**
     * Updates the database file from the asset when needed, or copies the
     * asset database when no database file exists.
     */
    private void prepareDatabase() {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        String[] fileNames = { databaseName };

        // The parent of the database path is the app's database directory. mkdirs creates it on
        // first launch, and its result is not checked.
        File parentFile = new File(context.getDatabasePath(fileNames[0]).getParent());

        // Ensure the directory exists
        parentFile.mkdirs();

        File outFile = new File(parentFile, fileNames[0]);
        // An existing file is kept as it is unless the asset changed. In that case its user rows
        // are carried into a fresh asset copy and the files are swapped.
        if (outFile.exists()) {
            OnePassLogger.i(TAG, GetInfoOut.decode(""), Request.decode(""));

            // needsDatabaseUpdate opens database and tempDatabase only once it has passed the
            // digest check, so both branches have to close them. The else branch tests for null
            // because a current digest returns before either handle is opened.
            if (needsDatabaseUpdate()) {
                // Saves all the key information to the temp database
                saveKeyInfos(getAllKeyInfos());

                // Saves all config information to the temp database
                updateConfigs(getAllConfigs());

                // Both handles are closed before replaceDatabaseFromTemp deletes and rewrites the
                // main file.
                database.close();
                tempDatabase.close();

                // Replace with the temporary database file
                replaceDatabaseFromTemp();

                // isAssetHashCurrent has already saved this digest, so this call writes the same
                // value again after the swap.
                storeAssetHash();
            } else {
                if (database != null) {
                    database.close();
                }
                if (tempDatabase != null) {
                    tempDatabase.close();
                }
            }
        }

        // This is reached on first launch, or when the swap left no main file. The asset database
        // is then copied in byte for byte.
        if (!outFile.exists()) {
            InputStream is;
            try {
                AssetManager assets = context.getAssets();
                is = assets.open(fileNames[0]);
            } catch (IOException e) {
                ErrorLogger.logException(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                        GetInfoOut.decode(""));
                is = null;
            }
            // Without the asset there is nothing to copy. The constructor then finds no file and
            // marks the manager not ready.
            if (is == null) {
                return;
            }

            OutputStream os = null;
            try {
                os = new FileOutputStream(outFile);
                byte[] buffer = new byte[4096];
                int count;
                // The file is copied in chunks of up to 4096 bytes until read returns -1 or 0.
                // Errors during the copy are only logged, and the method returns normally.
                while ((count = is.read(buffer, 0, buffer.length)) > 0) {
                    os.write(buffer, 0, count);
                }
                os.flush();
            } catch (Exception e) {
                OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
            } finally {
                try {
                    // is cannot be null here, because the null case returned earlier.
                    is.close();
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    ErrorLogger.logException(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                            GetInfoOut.decode(""));
                }
            }
        }

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
    }

    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Checks whether the asset database differs from the current one.
     */
    public boolean needsDatabaseUpdate() {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        // A stored digest equal to the asset digest means no update. isAssetHashCurrent also saves
        // a changed digest, so two calls in a row make the second one return false without
        // comparing authenticators.
        if (isAssetHashCurrent()) {
            OnePassLogger.i(TAG, GetInfoOut.decode(""), Request.decode(""));
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        }

        // With false these calls only check that the files exist; nothing is written.
        setDatabaseFlag(false);
        setTempDatabaseFlag(false);

        // Create a temporary database from the asset database file
        copyAssetDatabase();
        setTempDatabaseFlag(false);

        database = SQLiteDatabase.openDatabase(context
                .getDatabasePath(databaseName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        database.execSQL(GetInfoOut.decode(""));

        tempDatabase = SQLiteDatabase.openDatabase(context
                .getDatabasePath(tempDatabaseName).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        tempDatabase.execSQL(Request.decode(""));

        // The first list comes from the current main file and the second from the fresh asset
        // copy. Passing true skips the allowed-AAID filter, so the whole main table is compared.
        KeyInfo[] authenticatorsNew = getFilteredAuthenticators(true);
        KeyInfo[] authenticatorsOld = getTempAuthenticators();

        // A different number of authenticators means the asset changes what is installed. For
        // example, 2 rows in the current file and 3 in the asset copy return true here.
        if (authenticatorsOld.length != authenticatorsNew.length) {
            OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return true;
        }

        // Each asset authenticator has to find an entry with byte-equal key handle in the current
        // list. Example: current A, B and asset A, C have equal counts, but C finds no match, so
        // the method returns true.
        for (int i = 0; i < authenticatorsOld.length; i++) {
            boolean matched = false;

            for (int j = 0; j < authenticatorsNew.length; j++) {
                // Authenticators with the same AAID are considered the same
                if (Arrays.equals(authenticatorsOld[i].getKeyHandle(),
                        authenticatorsNew[j].getKeyHandle())) {
                    matched = true;
                }
            }

            // The first asset entry without a match ends the check, and both branches below return
            // true.
            if (!matched) {
                OnePassLogger.i(TAG, GetInfoOut.decode(""), Request.decode(""));
                if (authenticatorsOld.length != authenticatorsNew.length) {
                    OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                    OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                    return true;
                }
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return true;
            }
        }

        // Counts and key handles all match, so the current file is kept even though the asset
        // digest changed. Both handles are still open here, and prepareDatabase closes them.
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return false;
    }

    /**
     * Replaces the database file with a copy of the temp database file.
     */
    public boolean replaceDatabaseFromTemp() {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        // Both files sit in the same directory, the parent of the main database path.
        File dbPath = new File(context.getDatabasePath(databaseName).getParent());
        File existedDbFile = new File(dbPath, databaseName);
        File newDbFile = new File(dbPath, tempDatabaseName);
        InputStream inputStream = null;
        // Remove existing database file if it exists
        if (existedDbFile.exists()) {
            existedDbFile.delete();
        }

        try {
            inputStream = new FileInputStream(newDbFile);
        } catch (IOException e) {
            ErrorLogger.logException(e, new StringBuilder().insert(0, GetInfoOut.decode("")), TAG,
                    Request.decode(""));
        }
        if (inputStream == null) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }

        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(existedDbFile);
            byte[] buffer = new byte[4096];
            int length;
            // Errors during the copy are only logged, and true is still returned. So true means
            // the temp file could be opened, not that every byte arrived.
            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (Exception e) {
            OnePassLogger.e(TAG, Request.decode(""), GetInfoOut.decode("") + e.getMessage());
        } finally {
            try {
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                ErrorLogger.logException(e, new StringBuilder().insert(0, GetInfoOut.decode("")), TAG,
                        Request.decode(""));
            }
        }

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        return true;
    }

    /**
     * A failed construction is not cached: instance is set back to null and null is returned, so
     * the next call builds a new AuthManager and retries the file preparation. Callers must check
     * for null. On success, each call replaces the stored Context with the one passed in.
     */
    public static synchronized AuthManager getInstance(Context context) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        if (instance == null) {
            instance = new AuthManager(context);
        }
        if (instance != null && !instance.isReady()) {
            instance = null;
        } else {
            instance.setContext(context);
        }

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return instance;
    }

    /**
     * Inserts a default config row for every authenticator.
     */
    public boolean saveConfigs() {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        // One ContentValues object is reused for every row. Each pass overwrites the same three
        // keys, so no value from an earlier authenticator carries into the next insert.
        ContentValues cv = new ContentValues();

        // getAuthenticators applies the allowed-AAID filter, so config rows are created only for
        // permitted authenticators.
        KeyInfo[] authenticators = getAuthenticators();

        setDatabaseFlag(false);

        for (int i = 0; i < authenticators.length; i++) {
            // Only aaid and the two default settings are given. The passcode and token columns get
            // whatever defaults the table defines.
            cv.put("aaid", authenticators[i].getKeyHandle());
            cv.put("userverify", TokenColumns.getEnabled());
            cv.put("tokenlifetime", TokenColumns.getDisabled());

            // Inserts go straight into the main database. The first failed row stops the loop with
            // false, and rows inserted before it stay unless the caller rolls back a surrounding
            // transaction.
            try {
                long insertRet = database.insertOrThrow("configtble", null,
                        cv);
                if (insertRet == -1) {
                    OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                    setDatabaseFlag(true);
                    OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                    return false;
                }
            } catch (Exception e) {
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                        GetInfoOut.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            }
        }

        setDatabaseFlag(true);

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    /**
     * Writes 15 zero bytes over the start of the database file when the flag
     * is true; false writes nothing.
     *
     * @return false when the file does not exist or cannot be written
     */
    private boolean setDatabaseFlag(boolean usingFlag) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        OnePassLogger.i(TAG, Request.decode(""), GetInfoOut.decode("") + usingFlag);

        File dbFile = new File(context.getDatabasePath(databaseName).getPath());
        // Despite the 16 in the names, the arrays hold 0 and 15 bytes. The empty one turns a false
        // call into a plain open and close of the file.
        final byte[] NULL16_BYTE_ARRAY = new byte[]{};
        final byte[] UPDATE16_BYTE_ARRAY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // A new RandomAccessFile starts at offset 0, so a true call always overwrites bytes 0 to
        // 14. The file length does not change when the file is longer than 15 bytes.
        if (dbFile.exists()) {
            try {
                RandomAccessFile dbRAFile = new RandomAccessFile(dbFile, Request.decode(""));
                if (usingFlag) {
                    dbRAFile.write(UPDATE16_BYTE_ARRAY);
                } else {
                    dbRAFile.write(NULL16_BYTE_ARRAY);
                }
                dbRAFile.close();
            } catch (IOException e) {
                OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                // Only the constructor uses the return value, as its file-exists test; every other
                // call site ignores it.
                return false;
            }
        } else {
            OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        }
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    /**
     * Same as setDatabaseFlag, for the temp database file.
     */
    private void setTempDatabaseFlag(boolean usingFlag) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        OnePassLogger.i(TAG, GetInfoOut.decode(""), Request.decode("") + usingFlag);

        File dbFile = new File(context.getDatabasePath(tempDatabaseName).getPath());
        final byte[] NULL16_BYTE_ARRAY = new byte[]{};
        final byte[] UPDATE16_BYTE_ARRAY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Unlike setDatabaseFlag, a missing temp file is skipped silently, and I/O errors are only
        // logged because there is no return value to report them.
        if (dbFile.exists()) {
            try {
                RandomAccessFile dbRAFile = new RandomAccessFile(dbFile, GetInfoOut.decode(""));
                if (usingFlag) {
                    dbRAFile.write(UPDATE16_BYTE_ARRAY);
                } else {
                    dbRAFile.write(NULL16_BYTE_ARRAY);
                }
                dbRAFile.close();
            } catch (IOException e) {
                ErrorLogger.logException(e, new StringBuilder().insert(0, GetInfoOut.decode("")), TAG,
                        Request.decode(""));
            }
        }
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
    }

    public void beginTransaction() {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        setDatabaseFlag(false);

        // inTransaction refers to the calling thread, so a second call on the same thread joins
        // the open transaction instead of starting a nested one.
        if (!database.inTransaction() && !database.inTransaction()) {
            // The TransactionListener is built with this manager, and the library notifies it when
            // the transaction begins, commits or rolls back.
            database.beginTransactionWithListenerNonExclusive(new TransactionListener(this));
        }

        setDatabaseFlag(true);

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
    }

    public void commitTransaction() {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        setDatabaseFlag(false);

        OnePassLogger.i(TAG, Request.decode(""),
                GetInfoOut.decode("") + database.inTransaction());

        // This only marks the transaction as successful; the changes take effect when
        // endTransaction runs. Calling endTransaction without this step rolls the work back.
        if (database.inTransaction()) {
            database.setTransactionSuccessful();
        }

        setDatabaseFlag(true);
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
    }

    public void endTransaction() {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        // The guard makes a call with no open transaction on this thread do nothing. Unlike the
        // other database methods, this one does not touch the file flag.
        if (database.inTransaction()) {
            database.endTransaction();
        }

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
    }

    public boolean isReady() {
        OnePassLogger.i(TAG, GetInfoOut.decode(""), Request.decode("") + ready);
        return ready;
    }

    /**
     * Dump all the currently defined key info in a list.
     */
    public ArrayList<RegistrationData> getAllKeyInfos() {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        Cursor keyInfoCur = null;
        try {
            setDatabaseFlag(false);
            keyInfoCur = database.query("keyinfotbl", null, null, null, null, null, null);
            // An empty table returns null rather than an empty list, so saveKeyInfos and any other
            // caller must treat null as "no rows".
            if (keyInfoCur.getCount() == 0) {
                OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return null;
            }

            ArrayList<RegistrationData> keyInfos = new ArrayList<RegistrationData>();

            keyInfoCur.moveToFirst();
            do {
                RegistrationData keyInfo = new RegistrationData();
                // Columns map to fields as aaid to key handle, keyid to attestation, khaccesstoken
                // to public key and signcounter to counter. saveKeyInfos and insertKeyInfo write
                // them back in the same pairing.
                keyInfo.setKeyHandle(KeyInfoColumns.getAaid(keyInfoCur));
                keyInfo.setAttestation(KeyInfoColumns.getKeyId(keyInfoCur));
                keyInfo.setPublicKey(KeyInfoColumns.getKhAccessToken(keyInfoCur));
                keyInfo.setCounter(KeyInfoColumns.getSignCounter(keyInfoCur));
                keyInfos.add(keyInfo);
            } while (keyInfoCur.moveToNext());

            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return keyInfos;

        } catch (Exception e) {
            OnePassLogger.e(TAG, Request.decode(""), GetInfoOut.decode("") + e.getMessage());
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return null;
        } finally {
            if (keyInfoCur != null) {
                keyInfoCur.close();
            }
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        }
    }

    /**
     * Dump all the currently defined configs in a list.
     */
    public ArrayList<AuthRecord> getAllConfigs() {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        Cursor cur = null;
        try {
            setDatabaseFlag(false);
            cur = database.query("configtble", null, null, null, null, null, null);
            // An empty config table returns null, which updateConfigs rejects without touching the
            // temp file.
            if (cur.getCount() == 0) {
                OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return null;
            }

            ArrayList<AuthRecord> configs = new ArrayList<AuthRecord>();
            cur.moveToFirst();
            do {
                AuthRecord config = new AuthRecord();
                // Columns map as aaid to token, userverify to count, tokenlifetime to version,
                // passcode to salt, tokencreationtime to timestamp and tokenvalue to signature.
                // getConfig uses the same pairing, and the update methods write the last five
                // columns back.
                config.setToken(TokenColumns.getAaid(cur));
                config.setCount(TokenColumns.getUserVerify(cur));
                config.setVersion(TokenColumns.getTokenLifetime(cur));
                config.setSalt(TokenColumns.getPasscode(cur));
                config.setTimestamp(TokenColumns.getTokenCreationTime(cur));
                config.setSignature(TokenColumns.getTokenValue(cur));
                configs.add(config);
            } while (cur.moveToNext());

            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return configs;
        }
        catch (Exception e) {
            OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return null;
        }
        finally {
            if (null != cur) {
                cur.close();
            }
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        }
    }

    /*
     * For each configuration, updates its corresponding row in the temp database.
     */
    public boolean updateConfigs(ArrayList<AuthRecord> configs) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        // A null list and an empty list both return false before the temp flag is touched.
        if (configs == null) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }

        if (configs.size() == 0) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }

        setTempDatabaseFlag(false);

        ContentValues cv;

        for (int i = 0; i < configs.size(); i++) {
            // The row is found by the hex text of the token, placed into the where clause between
            // two fixed fragments. No selection arguments are passed.
            String aaidStr = ArrayCopier.toHex(configs.get(i).getToken());
            String whereClause = Request.decode("") + aaidStr + GetInfoOut.decode("");

            try {
                cv = new ContentValues();
                cv.put("userverify", configs.get(i).getCount());
                cv.put("tokenlifetime", configs.get(i).getVersion());
                cv.put("passcode", configs.get(i).getSalt());
                cv.put("tokencreationtime", configs.get(i).getTimestamp());
                cv.put("tokenvalue", configs.get(i).getSignature());

                // This is an update, not an insert, so the asset copy must already hold exactly
                // one config row per AAID. Example: with three configs where the second has no
                // row, the first is written, false is returned and the third is never tried.
                int rowCount = tempDatabase.update("configtble", cv, whereClause, null);
                if (rowCount != 1) {
                    OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
                    setTempDatabaseFlag(true);
                    OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                    return false;
                }
            } catch (SQLException e) {
                OnePassLogger.e(TAG, Request.decode(""), GetInfoOut.decode("") + e.getMessage());
                setTempDatabaseFlag(true);
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return false;
            } catch (Exception e) {
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, GetInfoOut.decode("")), TAG,
                        Request.decode(""));
                setTempDatabaseFlag(true);
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return false;
            }
        }

        setTempDatabaseFlag(true);

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        return true;
    }

    /*
     * Inserts the given key infos into the temp database.
     */
    public boolean saveKeyInfos(ArrayList<RegistrationData> keyInfos) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        int i;
        ContentValues cv;

        if (keyInfos == null) {
            OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        }
        if (keyInfos.size() == 0) {
            OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        }

        setTempDatabaseFlag(false);

        // Each key info is inserted into the temp database, which was just copied from the asset.
        // The first failure stops the loop with false, and rows inserted before it stay.
        for (i = 0; i < keyInfos.size(); i++) {
            cv = new ContentValues();
            cv.put("aaid", keyInfos.get(i).getKeyHandle());

            cv.put("keyid", keyInfos.get(i).getAttestation());
            cv.put("khaccesstoken", keyInfos.get(i).getPublicKey());
            cv.put("signcounter", keyInfos.get(i).getCounter());

            try {
                long insertRet = tempDatabase.insertOrThrow("keyinfotbl", null, cv);
                if (insertRet == -1) {
                    OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                    setTempDatabaseFlag(true);
                    OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                    return false;
                }
            } catch (SQLException e) {
                OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
                setTempDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            } catch (Exception e) {
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                        GetInfoOut.decode(""));
                setTempDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            }
        }

        setTempDatabaseFlag(true);

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    public boolean deleteKeyInfosByAaid(byte[] aaid) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        setDatabaseFlag(false);

        try {
            String aaidStr = ArrayCopier.toHex(aaid);

            String deleteWhereClause = Request.decode("") + aaidStr + GetInfoOut.decode("");
            // Every key-info row of the AAID is deleted, and the number deleted is not checked, so
            // true comes back even when nothing matched. Rows of the AAID in other tables are left
            // alone.
            database.delete("keyinfotbl", deleteWhereClause, null);

            setDatabaseFlag(true);

        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, GetInfoOut.decode("")), TAG,
                    Request.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }
        setDatabaseFlag(true);

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        return true;
    }

    public void close() {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        setDatabaseFlag(false);

        // Only the main handle is closed. The singleton field still holds this object, so
        // getInstance keeps returning it.
        database.close();

        setDatabaseFlag(true);

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
    }

    private void clearContext()
    {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        this.context = null;

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
    }

    public static void releaseInstance()
    {
        // The instance itself is kept and only its Context is dropped. The next getInstance call
        // puts a fresh Context back through setContext, which the file and preference lookups
        // need.
        AuthManager current = instance;
        if (current != null) {
            current.clearContext();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Creates all of the database tables.
     */
    public void createTables(SQLiteDatabase database) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        setDatabaseFlag(false);

        // Each helper call returns a statement that execSQL runs as given, against the database
        // passed in, which need not be the field. The flag calls around them always act on the
        // main file.
        database.execSQL(AuthenticatorColumns.getTableName());
        database.execSQL(CertColumns.getCertTableName());
        database.execSQL(ImageHeaderColumns.getLabel());
        database.execSQL(PaletteDao.getLocalFailCountKey());
        database.execSQL(KeyInfoColumns.getKeyInfoTableName());
        database.execSQL(TokenColumns.getTableName());

        setDatabaseFlag(true);

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
    }

    /*
     * Inserts the certificate chain of an authenticator, one row per certificate.
     */
    private boolean insertCertificates(SQLiteDatabase localDatabase, byte[] aaid, byte[][] certVec) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        ContentValues cv;

        setDatabaseFlag(false);

        for (int i = 0; i < certVec.length; i++) {
            cv = new ContentValues();
            cv.put("aaid", aaid);
            // seq is the position in the chain, starting at 0, so getCertificates, which orders by
            // seq, returns the chain in the order given. Example: a chain of three certificates
            // becomes rows with seq 0, 1 and 2 under the same AAID.
            cv.put("seq", i);
            cv.put("cert", certVec[i]);

            try {
                // The first row that fails ends the loop with false. Rows inserted before it stay
                // unless a surrounding transaction is rolled back.
                long insertRet = localDatabase.insertOrThrow("certtble", null, cv);

                if (insertRet == -1) {
                    OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                    setDatabaseFlag(true);
                    OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                    return false;
                }
            } catch (SQLException e) {
                OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            } catch (Exception e) {
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                        GetInfoOut.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            }

        }
        setDatabaseFlag(true);

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    /*
     * Inserts an authenticator row.
     */
    private boolean insertAuthenticator(SQLiteDatabase localDatabase, KeyInfo authenticator) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        ContentValues cvAuthenticator = new ContentValues();

        setDatabaseFlag(false);

        cvAuthenticator.put("aaid", authenticator.getKeyHandle());
        // Single-byte values are wrapped in one-byte arrays so they are stored as blobs.
        // updateAuthenticatorIndex writes authenticatorindex in the same form, and
        // getAuthenticatorByIndex matches on it.
        cvAuthenticator.put("authenticatorindex", new byte[] { authenticator.getType() });
        cvAuthenticator.put("attestprivkey", authenticator.getCertificate());
        cvAuthenticator.put("wrapkey", authenticator.getMinLength());
        cvAuthenticator.put("regcounter", authenticator.getVersion());
        cvAuthenticator.put("authenticatorversion", authenticator.getKeyLength());
        cvAuthenticator.put("authenticatortype", authenticator.getFailCount());
        // The timeout is narrowed to one byte, so only its low 8 bits are kept. A timeout of 300
        // (0x12C), for example, is stored as 44 (0x2C).
        cvAuthenticator.put("maxkeyhandles", new byte[] {(byte) authenticator.getTimeout()});
        cvAuthenticator.put("userverification", authenticator.getFlags());
        cvAuthenticator.put("keyprotection", authenticator.getSizeBits());
        cvAuthenticator.put("matcherprotection", authenticator.getMatcherProtection());
        cvAuthenticator.put("tcdisplay", authenticator.getTcDisplay());
        cvAuthenticator.put("authenticationalg", authenticator.getAuthenticationAlgorithm());
        cvAuthenticator.put("publickeyalg", authenticator.getState());

        cvAuthenticator.put("contenttype", authenticator.getPublicKey());

        // The two booleans are stored as the integers 1 and 0. readAuthenticator treats only the
        // value 1 as set.
        if (authenticator.isEnabled()) {
            cvAuthenticator.put("attestfull", 1);
        }
        else
            cvAuthenticator.put("attestfull", 0);

        if (authenticator.isLocked()) {
            cvAuthenticator.put("attestsurrogate", 1);
        }
        else
            cvAuthenticator.put("attestsurrogate", 0);

        try {
            // The target database is passed in, so this code can write into the main file or
            // another handle.
            long insertRet = localDatabase.insertOrThrow("authenticatortbl", null,
                    cvAuthenticator);
            if (insertRet == -1) {
                OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                setDatabaseFlag(true);
                return false;
            }
        } catch (SQLException e) {
            OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                    GetInfoOut.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        }

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    public boolean deleteKeyInfo(byte[] challenge, byte[] type) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        // Both keys are required; a null in either returns false before the database is touched.
        if (challenge == null) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }

        if (type == null) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }

        try {
            setDatabaseFlag(false);
            String challengeStr = ArrayCopier.toHex(challenge);
            String typeStr = ArrayCopier.toHex(type);

            // The where clause matches both the AAID hex and the keyid hex, so only one
            // registration of an authenticator is removed. Zero matching rows still return true.
            String deleteWhereClause = Request.decode("") + challengeStr
                    + GetInfoOut.decode("") + "keyid" + Request.decode("") + typeStr
                    + GetInfoOut.decode("");
            database.delete("keyinfotbl", deleteWhereClause, null);

        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, GetInfoOut.decode("")), TAG,
                    Request.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }
        setDatabaseFlag(true);

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        return true;
    }

    public boolean deleteAuthenticator(byte[] aaid) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        setDatabaseFlag(false);

        try
        {
            String aaidStr = ArrayCopier.toHex(aaid);

            String deleteWhereClause = GetInfoOut.decode("") + aaidStr + Request.decode("");
            // Only the authenticator row is deleted. Its certificates, descriptors, configs and
            // key infos remain in their tables.
            database.delete("authenticatortbl", deleteWhereClause, null);

            setDatabaseFlag(true);

        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")),
                    TAG, GetInfoOut.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        }

        setDatabaseFlag(true);

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    public KeyInfo[] getAuthenticators() {
        // Only AAIDs in InProcessAsm.ALLOWED_AAID_LIST are returned when the list is set.
        return getFilteredAuthenticators(false);
    }

    /*
     * Reads all authenticators; unless useTempDB is set, only those allowed by
     * InProcessAsm.ALLOWED_AAID_LIST are kept when that list is not empty.
     */
    public KeyInfo[] getFilteredAuthenticators(boolean useTempDB) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        OnePassLogger.i(TAG, Request.decode(""), GetInfoOut.decode("") + useTempDB);

        setDatabaseFlag(false);

        Cursor cursor = null;

        try {
            // Rows are ordered by the aaid column, which gives the filter loop and the comparison
            // in needsDatabaseUpdate a stable order.
            cursor = database.query("authenticatortbl", null, null, null, null,
                    null, "aaid");
            // An empty table returns null, while a filter that excludes every row returns an empty
            // array instead.
            if (cursor.getCount() <= 0) {
                OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return null;
            }

            ArrayList<KeyInfo> authenticators = new ArrayList<KeyInfo>();

            cursor.moveToFirst();
            do {
                KeyInfo authenticator = readAuthenticator(cursor);

                if (!useTempDB && InProcessAsm.ALLOWED_AAID_LIST != null
                        && InProcessAsm.ALLOWED_AAID_LIST.length > 0) {

                    // The AAID bytes are turned into text with the platform default charset and
                    // compared, ignoring case, with each allowed entry.
                    String myAaid = new String(authenticator.getKeyHandle());

                    // The row is added once for each matching list entry, so a list that names the
                    // same AAID twice adds it twice.
                    for (int k = 0; k < InProcessAsm.ALLOWED_AAID_LIST.length; k++) {
                        if (InProcessAsm.ALLOWED_AAID_LIST[k]
                                .equalsIgnoreCase(myAaid)) {
                            authenticators.add(authenticator);
                        }

                    }

                    // Reading stops once the result holds as many entries as the list. Example:
                    // list A, B and rows A, B, C in aaid order; after B the size is 2, equal to
                    // the list length, so C is never read.
                    if (InProcessAsm.ALLOWED_AAID_LIST.length == authenticators
                            .size()) {
                        break;
                    }

                } else {
                    authenticators.add(authenticator);
                }

            } while (cursor.moveToNext());

            KeyInfo returnVec[] = authenticators.toArray(new KeyInfo[authenticators
                    .size()]);

            // Unlike the readers that also write the flag in a finally block, this method writes
            // it only here and in the catch.
            setDatabaseFlag(true);

            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return returnVec;
        } catch (Exception e) {
            OnePassLogger.e(TAG, Request.decode(""), GetInfoOut.decode("") + e.getMessage());
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        }
    }

    /**
     * Dump all authenticators of the temp database in an array.
     */
    public KeyInfo[] getTempAuthenticators() {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        // This reads the fresh asset copy, so it only works while needsDatabaseUpdate has
        // tempDatabase open.
        setTempDatabaseFlag(false);

        Cursor authenticatorCursor = null;
        try {
            authenticatorCursor = tempDatabase.query("authenticatortbl", null, null, null, null,
                    null, "aaid");
            int numRows = authenticatorCursor.getCount();
            if (numRows <= 0) {
                OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));

                setTempDatabaseFlag(true);
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return null;
            }

            ArrayList<KeyInfo> authenticators = new ArrayList<KeyInfo>();
            authenticatorCursor.moveToFirst();
            do {
                authenticators.add(readAuthenticator(authenticatorCursor));
            } while (authenticatorCursor.moveToNext());

            // The array is sized by the cursor count, which matches the number of rows added
            // because every row is kept.
            KeyInfo returnVec[] = authenticators.toArray(new KeyInfo[numRows]);

            setTempDatabaseFlag(true);

            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return returnVec;
        } catch (Exception e) {
            OnePassLogger.e(TAG, Request.decode(""), GetInfoOut.decode("") + e.getMessage());
            setTempDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return null;
        } finally {
            if (authenticatorCursor != null) {
                authenticatorCursor.close();
            }
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        }
    }

    /*
     * Updates the key info row matching the AAID and key id of the given key info.
     */
    public boolean updateKeyInfo(RegistrationData keyInfo) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        // The same AAID and keyid that find the row are written back into it, so only
        // khaccesstoken and signcounter actually change.
        String challengeStr = ArrayCopier.toHex(keyInfo.getKeyHandle());
        String typeStr = ArrayCopier.toHex(keyInfo.getAttestation());

        String whereClause = Request.decode("") + challengeStr
                + GetInfoOut.decode("") + "keyid" + Request.decode("") + typeStr
                + GetInfoOut.decode("");

        setDatabaseFlag(false);

        try {
            ContentValues cvKeyInfo = new ContentValues();
            cvKeyInfo.put("aaid", keyInfo.getKeyHandle());
            cvKeyInfo.put("keyid", keyInfo.getAttestation());
            cvKeyInfo.put("khaccesstoken", keyInfo.getPublicKey());
            cvKeyInfo.put("signcounter", keyInfo.getCounter());

            int rowCount = database.update("keyinfotbl", cvKeyInfo, whereClause, null);
            // Exactly one row has to match; zero rows or several both return false.
            if (rowCount != 1) {
                OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return false;
            }
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, GetInfoOut.decode("")), TAG,
                    Request.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }

        setDatabaseFlag(true);

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        return true;
    }

    /*
     * Reads the certificates stored for the given AAID, ordered by sequence.
     */
    public byte[][] getCertificates(byte[] aaid) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        if (aaid == null) {
            OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return null;
        }

        setDatabaseFlag(false);

        Cursor certCursor = null;
        try {
            String aaidStr = ArrayCopier.toHex(aaid);
            String whereClause = GetInfoOut.decode("") + aaidStr + Request.decode("");
            // Ordering by seq puts the first certificate written by insertCertificates at
            // certs[0].
            certCursor = database.query("certtble", null, whereClause, null, null, null, "seq");

            int numRows = certCursor.getCount();
            // No rows returns null, not an empty array.
            if (numRows <= 0) {
                OnePassLogger.w(TAG, GetInfoOut.decode(""),
                        ArrayCopier.toHex(aaid) + Request.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return null;
            }

            byte[][] certs = new byte[numRows][];
            certCursor.moveToFirst();
            int i = 0;
            do {
                certs[i++] = CertColumns.getCert(certCursor);
            } while (certCursor.moveToNext());

            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return certs;
        } catch (Exception e) {
            OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return null;
        } finally {
            if (certCursor != null) {
                certCursor.close();
            }
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        }
    }

    /*
     * Computes a hex digest of the asset database file.
     */
    public String computeAssetHash() {

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        byte[] digest;

        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(databaseName);

            byte[] buf = new byte[4096];
            int num;
            // An algorithm name the platform does not support throws here, and the catch below
            // makes the method return null.
            MessageDigest md = MessageDigest.getInstance(GetInfoOut.decode(""));
            // read returns -1 at the end of the stream; a read that returns 0 adds nothing to the
            // digest.
            do {
                num = inputStream.read(buf);
                if (num > 0) {
                    md.update(buf, 0, num);
                }
            } while (num != -1);
            inputStream.close();
            digest = md.digest();
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, GetInfoOut.decode("")), TAG,
                    Request.decode(""));
            digest = null;
        }

        if (digest == null) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return null;
        }

        String digestStr = "";
        // Each byte becomes exactly two hex digits: adding 0x100 forces a three-digit value, and
        // substring(1) drops the leading 1. Example: 0x0A gives 10 + 256 = 266, hex 10a, kept as
        // 0a; a byte of -1 masks to 255, giving 1ff and then ff.
        for (int i = 0; i < digest.length; i++) {
            digestStr = GeneralUtils.newBuilderInserting(0, digestStr).append(Integer
                    .toString((digest[i] & 0xff) + 0x100, 16).substring(1))
                    .toString();
        }

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        return digestStr;
    }

    /**
     * Compares the stored digest with the asset digest and stores the asset
     * digest when they differ.
     */
    private boolean isAssetHashCurrent() {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // When the key is absent the empty string comes back, so the first run always counts as a
        // change.
        String currHash = prefs.getString(databaseName, "");
        String assetHash = computeAssetHash();
        OnePassLogger.i(TAG, Request.decode(""), GetInfoOut.decode("") + currHash);
        OnePassLogger.i(TAG, Request.decode(""), GetInfoOut.decode("") + assetHash);

        // A null asset digest also counts as a change, because the stored string never equals
        // null.
        if (!currHash.equals(assetHash))
        {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));

            // The new digest is saved here already, before any copying, so a second call right
            // after this returns true.
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(databaseName, assetHash);
            ed.commit();

            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        return true;
    }

    /**
     * Stores the digest of the asset database file in the preferences.
     */
    private void storeAssetHash() {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The digest is recomputed rather than reused, which reads the whole asset again.
        String assetHash = computeAssetHash();
        OnePassLogger.i(TAG, Request.decode(""), GetInfoOut.decode("") + assetHash);

        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(databaseName, assetHash);
        ed.commit();

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
    }

    /**
     * Create a temporary database from the asset database file
     */
    public boolean copyAssetDatabase() {

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        String[] fileNames = {
                tempDatabaseName};

        File parentDir = new File(context.getDatabasePath(fileNames[0]).getParent());

        // Ensure the directory exists
        parentDir.mkdirs();

        File outFile = new File(parentDir, fileNames[0]);

        // Remove existing database file if it exists
        if (outFile.exists()) {
            // Deleting first makes the temp file an exact copy of the asset, with no rows left
            // over from an earlier run.
            outFile.delete();
        }

        InputStream is = null;

        // This opens the same asset that seeds the main database.
        try {
            is = context.getAssets().open("auth2.db");
        } catch (IOException e) {
            ErrorLogger.logException(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                    GetInfoOut.decode(""));
        }

        // Only a missing asset returns false. Errors during the copy below are logged, and true is
        // still returned.
        if (is == null)
            return false;

        OutputStream os = null;
        try {
            os = new FileOutputStream(outFile);
            byte[] buffer = new byte[4096];
            int count;

            while ((count = is.read(buffer, 0, buffer.length)) > 0) {
                os.write(buffer, 0, count);
            }
            os.flush();
        } catch (Exception e) {
            OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
        } finally {
            try {
                is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                ErrorLogger.logException(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                        GetInfoOut.decode(""));
            }
        }

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    /**
     * Reads the first 15 bytes of the database file.
     */
    private void readDatabaseHeader() {

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        final int HEADER_LENGTH = 15;
        File dbFile = new File(context.getDatabasePath(databaseName).getPath());

        byte[] headerBytes = new byte[HEADER_LENGTH];

        if (dbFile.exists()) {
            FileInputStream dbInStream = null;
            try {
                dbInStream = new FileInputStream(dbFile);
                // A single read call fills at most 15 bytes and may return fewer. The bytes are
                // held only in the local array.
                dbInStream.read(headerBytes);
            } catch (IOException e) {
                OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
            } finally {
                if (dbInStream != null) {
                    try {
                        dbInStream.close();
                    } catch (IOException e) {
                        ErrorLogger.logException(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                                GetInfoOut.decode(""));
                    }
                }
            }
        }

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
    }

    /*
     * Reads the config row of the given AAID.
     */
    public AuthRecord getConfig(byte[] aaid) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        if (aaid == null) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return null;
        }

        setDatabaseFlag(false);

        Cursor cfgCursor = null;
        try {
            String aaidStr = ArrayCopier.toHex(aaid);
            String selectWhereClause = Request.decode("") + aaidStr + GetInfoOut.decode("");

            cfgCursor = database.query("configtble",
                    null, selectWhereClause, null, null, null, null);
            // Exactly one config row must exist for the AAID; none or several both return null.
            if (cfgCursor.getCount() != 1) {
                OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return null;
            }

            AuthRecord cmc = new AuthRecord();
            cfgCursor.moveToFirst();
            // The field pairing is the same as in getAllConfigs.
            cmc.setToken(TokenColumns.getAaid(cfgCursor));
            cmc.setCount(TokenColumns.getUserVerify(cfgCursor));
            cmc.setVersion(TokenColumns.getTokenLifetime(cfgCursor));
            cmc.setSalt(TokenColumns.getPasscode(cfgCursor));
            cmc.setTimestamp(TokenColumns.getTokenCreationTime(cfgCursor));
            cmc.setSignature(TokenColumns.getTokenValue(cfgCursor));

            setDatabaseFlag(true);

            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return cmc;
        } catch (Exception e) {
            OnePassLogger.e(TAG, Request.decode(""), GetInfoOut.decode("") + e.getMessage());
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return null;
        } finally {
            if (cfgCursor != null) {
                cfgCursor.close();
            }
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        }
    }

    /*
     * Updates the configuration table entry of the given config.
     */
    public boolean updateConfig(AuthRecord config) {

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        setDatabaseFlag(false);

        String aaidStr = ArrayCopier.toHex(config.getToken());
        // The AAID comes from the token field, and the aaid column itself is not written, so this
        // method cannot move a config to another authenticator.
        String whereClause = GetInfoOut.decode("") + aaidStr + Request.decode("");

        try {
            ContentValues cv = new ContentValues();
            cv.put("userverify", config.getCount());
            cv.put("tokenlifetime", config.getVersion());
            cv.put("passcode", config.getSalt());
            cv.put("tokencreationtime", config.getTimestamp());
            cv.put("tokenvalue", config.getSignature());

            // Exactly one matching row is required; otherwise the method returns false.
            int rowCount = database.update("configtble", cv, whereClause, null);
            if (rowCount != 1) {
                OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            }
        }
        catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                    GetInfoOut.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        }

        setDatabaseFlag(true);

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    /*
     * Resets a configuration to its defaults.
     */
    public boolean resetConfigDefaults(byte[] aaid) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        try {
            // When getConfig returns null, the next line throws and the catch turns that into
            // false. A missing row and a failed update therefore both give false.
            AuthRecord cmc = getConfig(aaid);
            cmc.setCount(TokenColumns.getEnabled());
            cmc.setVersion(TokenColumns.getDisabled());
            // The passcode, creation time and token value are cleared; only the two settings that
            // saveConfigs also writes keep values.
            cmc.setSalt(null);
            cmc.setTimestamp(0L);
            cmc.setSignature(null);

            if (!updateConfig(cmc)) {
                OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        }

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    public boolean updateAuthenticatorIndex(byte[] aaid, byte index) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        setDatabaseFlag(false);

        String aaidStr = ArrayCopier.toHex(aaid);
        String whereClause = Request.decode("") + aaidStr + GetInfoOut.decode("");

        try {
            ContentValues cv = new ContentValues();
            // The index is stored as a one-byte blob, the form that getAuthenticatorByIndex
            // matches through its hex text.
            cv.put("authenticatorindex", new byte[] { index });

            int rowCount = database.update("authenticatortbl", cv, whereClause, null);
            // Exactly one authenticator row must have the AAID; otherwise false is returned.
            if (rowCount != 1) {
                OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return false;
            }
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, GetInfoOut.decode("")), TAG,
                    Request.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }

        setDatabaseFlag(true);

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        return true;
    }

    public boolean updateRegCounter(byte[] aaid, int regCounter) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        String aaidStr = ArrayCopier.toHex(aaid);
        String whereClause = GetInfoOut.decode("") + aaidStr + Request.decode("");

        setDatabaseFlag(false);

        try {
            ContentValues cv = new ContentValues();
            // The counter is replaced outright; the stored value is not compared with the new one.
            cv.put("regcounter", regCounter);

            int rowCount = database.update("authenticatortbl", cv, whereClause, null);
            if (rowCount != 1) {
                OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            }
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                    GetInfoOut.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        }

        setDatabaseFlag(true);

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    /*
     * Used to get authenticator info by index
     */
    public KeyInfo getAuthenticatorByIndex(byte index) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        Cursor authenticatorCursor = null;
        try {
            setDatabaseFlag(false);
            // The index is looked up by the hex text of a single byte, the same form in which the
            // authenticatorindex blob is written. Index 5, for example, becomes the one-byte array
            // {5} before conversion.
            String aaidString = ArrayCopier.toHex(new byte[] { index });
            String whereClause = GetInfoOut.decode("") + aaidString + Request.decode("");
            authenticatorCursor = database.query("authenticatortbl", null,
                    whereClause, null, null, null, null);

            // Exactly one authenticator must hold the index; duplicates return null just like a
            // miss.
            if (authenticatorCursor.getCount() != 1) {
                OnePassLogger.w(TAG, GetInfoOut.decode(""),
                        (int) index + Request.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return null;
            }

            authenticatorCursor.moveToFirst();
            KeyInfo returnAuthenticator = readAuthenticator(authenticatorCursor);

            setDatabaseFlag(true);

            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return returnAuthenticator;
        } catch (Exception e) {
            OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return null;
        } finally {
            if (authenticatorCursor != null) {
                authenticatorCursor.close();
            }
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        }
    }

    /**
     * Get KeyInfo with specified AAID
     */
    public KeyInfo getAuthenticatorByAaid(byte[] aaid) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        if (aaid == null) {
            OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return null;
        }

        setDatabaseFlag(false);

        Cursor cour = null;
        try {
            String aaidString = ArrayCopier.toHex(aaid);
            String whereClause = GetInfoOut.decode("") + aaidString + Request.decode("");
            cour = database.query("authenticatortbl", null,
                    whereClause, null, null, null, null);

            // A miss and a duplicate AAID both return null.
            if (cour.getCount() != 1) {
                OnePassLogger.i(TAG, GetInfoOut.decode(""), Request.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return null;
            }

            OnePassLogger.i(TAG, GetInfoOut.decode(""), Request.decode(""));
            cour.moveToFirst();
            KeyInfo returnAuthenticator = readAuthenticator(cour);

            setDatabaseFlag(true);

            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return returnAuthenticator;
        } catch (Exception e) {
            OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return null;
        } finally {
            if (null != cour) {
                cour.close();
            }
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        }
    }

    /*
     * Builds an authenticator from the current cursor row.
     */
    private KeyInfo readAuthenticator(Cursor authenticatorCursor) {

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        KeyInfo returnAuthenticator = new KeyInfo();

        // AAID, cut to its first 9 bytes when the stored value has another length
        byte[] retKeyHandle = AuthenticatorColumns.getAaid(authenticatorCursor);
        // A stored AAID of exactly 9 bytes is used as it is. A longer one keeps its first 9 bytes
        // (12 bytes keep bytes 0 to 8), and a shorter one makes arraycopy throw, which each
        // caller's catch turns into a null result.
        byte[] returnAaid = new byte[9];
        if (retKeyHandle.length != 9) {
            System.arraycopy(retKeyHandle, 0, returnAaid, 0, 9);
            retKeyHandle = returnAaid;
        }
        returnAuthenticator.setKeyHandle(retKeyHandle);

        // Column names and field names differ, so check the pairing on each line when changing
        // either the table or KeyInfo.
        returnAuthenticator.setChallenge(AuthenticatorColumns.getAttestPrivKey(authenticatorCursor));
        returnAuthenticator.setCertificate(AuthenticatorColumns.getWrapKey(authenticatorCursor));
        returnAuthenticator.setVersion(AuthenticatorColumns.getRegCounter(authenticatorCursor));
        returnAuthenticator.setTimeout(AuthenticatorColumns.getAuthenticatorIndex(authenticatorCursor));
        returnAuthenticator.setState(AuthenticatorColumns.getKeyProtection(authenticatorCursor));
        returnAuthenticator.setSizeBits(AuthenticatorColumns.getAuthenticatorType(authenticatorCursor));
        returnAuthenticator.setAlgorithm(AuthenticatorColumns.getMaxKeyHandles(authenticatorCursor));
        returnAuthenticator.setUserVerification(AuthenticatorColumns.getUserVerification(authenticatorCursor));
        returnAuthenticator.setFlags(AuthenticatorColumns.getAuthenticatorVersion(authenticatorCursor));
        returnAuthenticator.setFailCount(AuthenticatorColumns.getMatcherProtection(authenticatorCursor));
        returnAuthenticator.setTcDisplay(AuthenticatorColumns.getTcDisplay(authenticatorCursor));
        returnAuthenticator.setAuthenticationAlgorithm(AuthenticatorColumns.getAuthenticationAlg(authenticatorCursor));
        returnAuthenticator.setMaxAttempts(AuthenticatorColumns.getPublicKeyAlg(authenticatorCursor));
        returnAuthenticator.setPublicKey(AuthenticatorColumns.getContentType(authenticatorCursor));

        // Only the value 1 sets the flag; 0 and any other value clear it.
        if (AuthenticatorColumns.getAttestFull(authenticatorCursor) == 1) {
            returnAuthenticator.setEnabled(true);
        } else {
            returnAuthenticator.setEnabled(false);
        }

        if (AuthenticatorColumns.getAttestSurrogate(authenticatorCursor) == 1) {
            returnAuthenticator.setLocked(true);
        } else {
            returnAuthenticator.setLocked(false);
        }

        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        return returnAuthenticator;
    }

    /*
     * Reads the key info row matching the AAID and key id.
     */
    public RegistrationData getKeyInfo(byte[] aaid, byte[] keyId) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        if ((aaid == null)) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return null;
        }
        if ((keyId == null)) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return null;
        }

        setDatabaseFlag(false);

        Cursor keyInfoCursor = null;
        try {
            String aaidStr = ArrayCopier.toHex(aaid);
            String keyIdStr = ArrayCopier.toHex(keyId);

            String whereClause = Request.decode("") + aaidStr
                    + GetInfoOut.decode("") + "keyid" + Request.decode("") + keyIdStr
                    + GetInfoOut.decode("");
            keyInfoCursor = database.query("keyinfotbl", null, whereClause, null, null, null, null);

            // Exactly one row has to match both keys; otherwise the method returns null.
            if (keyInfoCursor.getCount() != 1) {
                OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode("")
                        + ArrayCopier.toHex(aaid)
                        + Request.decode("") + ArrayCopier.toHex(keyId)
                        + GetInfoOut.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return null;
            }

            RegistrationData kic = new RegistrationData();
            keyInfoCursor.moveToFirst();
            // The key handle and attestation are the caller's arrays rather than values read from
            // the row. Only khaccesstoken and signcounter come from the database.
            kic.setKeyHandle(aaid);
            kic.setAttestation(keyId);
            kic.setPublicKey(KeyInfoColumns.getKhAccessToken(keyInfoCursor));
            kic.setCounter(KeyInfoColumns.getSignCounter(keyInfoCursor));

            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return kic;
        } catch (Exception e) {
            OnePassLogger.e(TAG, Request.decode(""), GetInfoOut.decode("") + e.getMessage());
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return null;
        } finally {
            if (keyInfoCursor != null) {
                keyInfoCursor.close();
            }
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        }
    }

    public int getKeyInfoCount() {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        try {
            setDatabaseFlag(false);

            // This counts every key-info row across all authenticators. A query failure returns 0,
            // the same as an empty table.
            Cursor cour = database.query("keyinfotbl", null, null, null, null, null, null);

            setDatabaseFlag(true);

            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return cour.getCount();
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                    GetInfoOut.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return 0;
        }
    }

    /*
     * Reads the palette rows of the given reference and sequence.
     * Returns null when there are no rows.
     */
    public DeviceRecord[] getPalettes(byte[] reference,
            int illuminatingPic) throws StatusException {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        // A null reference throws StatusException, whereas a query that finds no rows returns
        // null.
        if (reference == null) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            throw new StatusException(Request.decode(""));
        }

        setDatabaseFlag(false);

        DeviceRecord settings[] = null;
        Cursor paletteCursor = null;
        try {
            try {
                String challengeStr = ArrayCopier.toHex(reference);
                // Rows must match both the reference hex and a seq equal to illuminatingPic, which
                // is the descriptor position that insertDisplayDescriptors writes.
                String whereClause = GetInfoOut.decode("") + challengeStr
                        + Request.decode("") + "seq"
                        + GetInfoOut.decode("") + illuminatingPic;
                paletteCursor = database.query("pallettetbl", null,
                        whereClause, null, null, null, "seq");
                int numRows = paletteCursor.getCount();
                if (numRows > 0) {
                    settings = new DeviceRecord[numRows];

                    paletteCursor.moveToFirst();
                    int i = 0;
                    do {
                        DeviceRecord ds = new DeviceRecord();
                        // The reference passed in is set as every record's payload rather than
                        // read from the row.
                        ds.setPayload(reference);
                        ds.setCounter(PaletteDao.readSeq(paletteCursor));
                        ds.setType(PaletteDao.readState(paletteCursor));
                        ds.setFlags(PaletteDao.readType(paletteCursor));
                        ds.setStatus(PaletteDao.readFlag(paletteCursor));
                        settings[i++] = ds;
                    } while (paletteCursor.moveToNext());

                    setDatabaseFlag(true);
                    OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                } else {
                    OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode("") + numRows);
                    setDatabaseFlag(true);
                    OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, Request.decode(""), GetInfoOut.decode("") + e.getMessage());
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                // Any query or read error is rethrown as a StatusException. The outer catch then
                // closes the cursor and passes the exception on.
                throw new StatusException(Request.decode(""));
            }
        } catch (Throwable t) {
            if (paletteCursor != null) {
                paletteCursor.close();
            }
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            throw t;
        }
        // paletteCursor cannot be null here, because the query either returned a cursor or threw
        // into the catch above.
        paletteCursor.close();
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        return settings;
    }

    /*
     * Reads the image header rows of the given key.
     * Returns null when there are no rows.
     */
    public AuthPacket[] getDisplayDescriptors(byte[] password) throws StatusException {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        // A null key throws StatusException, whereas no matching rows returns null.
        if (password == null) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            throw new StatusException(Request.decode(""));
        }

        setDatabaseFlag(false);

        AuthPacket ihArray[] = null;
        Cursor imageHeaderCursor = null;
        try {
            try {
                // Rows are selected by the hex text of the key and ordered by seq, matching the
                // order in which insertDisplayDescriptors wrote them.
                String passwordStr = ArrayCopier.toHex(password);
                String whereClause = GetInfoOut.decode("") + passwordStr + Request.decode("");

                imageHeaderCursor = database.query("",
                        null, whereClause, null, null, null, "seq");

                int numRows = imageHeaderCursor.getCount();

                if (numRows > 0) {
                    ihArray = new AuthPacket[numRows];

                    imageHeaderCursor.moveToFirst();
                    int i = 0;
                    do {
                        AuthPacket imageHeader = new AuthPacket();

                        imageHeader.setPayload(password);
                        // The row's seq, width, height and five one-byte PNG fields are copied, in
                        // that order, to the packet fields set on these lines.
                        imageHeader.setSequence(ImageHeaderColumns
                                .getSeq(imageHeaderCursor));
                        imageHeader.setErrorCode(ImageHeaderColumns
                                .getWidth(imageHeaderCursor));
                        imageHeader.setRetryCount(ImageHeaderColumns
                                .getHeight(imageHeaderCursor));
                        imageHeader.setKind(ImageHeaderColumns
                                .getBitDepth(imageHeaderCursor));
                        imageHeader.setFlags(ImageHeaderColumns
                                .getColorType(imageHeaderCursor));
                        imageHeader.setStatus(ImageHeaderColumns
                                .getCompression(imageHeaderCursor));
                        imageHeader.setTypeCode(ImageHeaderColumns
                                .getFilter(imageHeaderCursor));
                        imageHeader.setMode(ImageHeaderColumns
                                .getInterlace(imageHeaderCursor));

                        ihArray[i++] = imageHeader;
                    } while (imageHeaderCursor.moveToNext());

                    setDatabaseFlag(true);
                    OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                }
                else {
                    OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode("") + numRows);
                    setDatabaseFlag(true);
                    OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                // Errors are rethrown as StatusException, and the outer catch closes the cursor
                // first.
                throw new StatusException(GetInfoOut.decode(""));
            }
        } catch (Throwable t) {
            if (imageHeaderCursor != null) {
                imageHeaderCursor.close();
            }
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            throw t;
        }
        imageHeaderCursor.close();
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return ihArray;
    }

    /*
     * Inserts the image header rows and their palette rows of an authenticator.
     */
    private boolean insertDisplayDescriptors(SQLiteDatabase localDatabase, byte[] aaid,
            DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        ContentValues cvImageHeader;
        ContentValues cvPalette;

        int i;
        int x;

        setDatabaseFlag(false);

        // Each descriptor gets an image-header row with seq i, followed by its palette rows tagged
        // with the same AAID and seq. Example: with two descriptors where the first has three
        // palette entries, the rows are header seq 0, three palette rows with seq 0, then header
        // seq 1.
        for (i = 0; i < tcDisplayPNGCharacteristics.length; i++) {
            cvImageHeader = new ContentValues();
            cvImageHeader.put("aaid", aaid);
            cvImageHeader.put("seq", i);
            cvImageHeader.put("width",
                    tcDisplayPNGCharacteristics[i]
                            .getWidth());
            cvImageHeader.put("height",
                    tcDisplayPNGCharacteristics[i]
                            .getHeight());
            // The five PNG byte fields are stored as one-byte blobs.
            cvImageHeader.put("bitdepth", new byte[]{tcDisplayPNGCharacteristics[i]
                    .getBitDepth()});
            cvImageHeader.put("colortype", new byte[]{tcDisplayPNGCharacteristics[i]
                    .getColorType()});
            cvImageHeader.put("compression", new byte[]{tcDisplayPNGCharacteristics[i]
                    .getCompression()});
            cvImageHeader.put("filter", new byte[]{tcDisplayPNGCharacteristics[i]
                    .getFilter()});
            cvImageHeader.put("interlace", new byte[]{tcDisplayPNGCharacteristics[i]
                    .getInterlace()});

            try {
                long insertRet = localDatabase.insertOrThrow(
                        "", null, cvImageHeader);
                if (insertRet == -1) {
                    OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                    setDatabaseFlag(true);
                    OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                    return false;
                }
            } catch (SQLException e) {
                OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            } catch (Exception e) {
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                        GetInfoOut.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            }

            ShortVector3[] plte = tcDisplayPNGCharacteristics[i].getPlte();
            // A descriptor with no palette gets only its header row.
            if (plte != null) {
                for (x = 0; x < plte.length; x++) {
                    cvPalette = new ContentValues();
                    cvPalette.put("aaid", aaid);
                    cvPalette.put("seq", i);
                    // Each palette entry becomes its own row carrying the three components set on
                    // these lines.
                    cvPalette.put("", plte[x].getX());
                    cvPalette.put("", plte[x].getY());
                    cvPalette.put("", plte[x].getZ());

                    try {
                        long insertRet2 = localDatabase.insertOrThrow(
                                "pallettetbl", null, cvPalette);
                        if (insertRet2 == -1) {
                            OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                            setDatabaseFlag(true);
                            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                            return false;
                        }
                    } catch (SQLException e) {
                        OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
                        setDatabaseFlag(true);
                        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                        return false;
                    } catch (Exception e) {
                        GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                                GetInfoOut.decode(""));
                        setDatabaseFlag(true);
                        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                        return false;
                    }
                }
            }
        }

        // Reached only when every header and palette row was inserted. Any failure has already
        // returned false, leaving earlier rows in place.
        setDatabaseFlag(true);

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    /*
     * Stores an authenticator with its certificates and display descriptors.
     */
    public boolean addAuthenticator(AuthResponse regResp, byte[] attestPrivKey,
            byte[][] wrapKey, byte[] regCounter, short authenticatorVersion,
            byte authenticatorType, short maxKeyHandles) {
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));

        // Arguments are passed by position, so attestPrivKey fills buildAuthenticator's
        // registerCounter parameter and regCounter fills its keyID parameter. wrapKey is not
        // passed there; it is used only as the certificate chain.
        KeyInfo authenticator = buildAuthenticator(regResp, attestPrivKey, regCounter,
                authenticatorVersion, authenticatorType, maxKeyHandles);

        if (authenticator == null) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }

        setDatabaseFlag(false);

        // The authenticator row is inserted first, and later failures return false without
        // removing it. A caller that needs all or nothing wraps this call in beginTransaction,
        // commitTransaction and endTransaction.
        if (!insertAuthenticator(database, authenticator)) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }

        byte[] aaid = authenticator.getKeyHandle();

        // Certificates are stored only when full attestation was set, and a missing chain then
        // makes the whole call fail.
        if (authenticator.isEnabled()) {
            if (wrapKey == null) {
                OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return false;
            }
            if (!insertCertificates(database, aaid, wrapKey)) {
                OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
                OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
                return false;
            }
        }

        // Display descriptors are optional: null skips them, and any failed insert returns false.
        if ((regResp.getDescriptors() != null)
                && !insertDisplayDescriptors(database, aaid, regResp.getDescriptors())) {
            OnePassLogger.w(TAG, Request.decode(""), GetInfoOut.decode(""));
            OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
            return false;
        }
        OnePassLogger.d(TAG, Request.decode(""), GetInfoOut.decode(""));
        return true;
    }

    public boolean insertKeyInfo(RegistrationData keyInfo) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        ContentValues cv = new ContentValues();

        setDatabaseFlag(false);

        cv.put("aaid", keyInfo.getKeyHandle());
        cv.put("keyid", keyInfo.getAttestation());
        cv.put("khaccesstoken", keyInfo.getPublicKey());
        cv.put("signcounter", keyInfo.getCounter());

        try {
            // The row goes into the main database. insertOrThrow raises on a constraint failure,
            // which the SQLException branch reports as false.
            long insertRet = database.insertOrThrow("keyinfotbl", null, cv);
            if (insertRet == -1) {
                OnePassLogger.w(TAG, GetInfoOut.decode(""), Request.decode(""));
                setDatabaseFlag(true);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return false;
            }
        } catch (SQLException e) {
            OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") + e.getMessage());
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, Request.decode("")), TAG,
                    GetInfoOut.decode(""));
            setDatabaseFlag(true);
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return false;
        }

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
        return true;
    }

    /*
     * Builds an authenticator from a registration response; returns null when
     * the attestation list is missing or holds an unsupported value.
     */
    private KeyInfo buildAuthenticator(AuthResponse regResp, byte[] registerCounter,
            byte[] keyID, short keyLength, byte type, short maxKeyHandles) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        KeyInfo regAuthenticator = new KeyInfo();
        // The AAID is the byte form of the nonce string, converted with the platform default
        // charset.
        regAuthenticator.setKeyHandle(regResp.getNonce().getBytes());

        regAuthenticator.setChallenge(registerCounter);
        regAuthenticator.setCertificate(keyID);

        // The registration counter starts at 0. insertAuthenticator writes it to the regcounter
        // column, and updateRegCounter changes it later.
        regAuthenticator.setVersion(0);
        regAuthenticator.setSizeBits(keyLength);
        regAuthenticator.setAlgorithm(type);
        regAuthenticator.setUserVerification((int) maxKeyHandles);

        // The timeout value fills both the flags field and the fail-count field.
        regAuthenticator.setFlags(regResp.getTimeout());
        regAuthenticator.setFailCount(regResp.getTimeout());
        regAuthenticator.setState(regResp.getKeyType());
        regAuthenticator.setTcDisplay(regResp.getFlags());
        regAuthenticator.setAuthenticationAlgorithm(regResp.getResponseCode());
        regAuthenticator.setMaxAttempts(regResp.getStatus());

        regAuthenticator.setPublicKey(regResp.getChallenge().getBytes());

        short[] attestArray = regResp.getAlgorithms();

        // A missing attestation list rejects the whole registration.
        if (attestArray == null)
        {
            OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode(""));
            OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
            return null;
        }
        // Any value other than the two recognised ones returns null, even if a recognised value
        // came earlier. An empty list yields an authenticator with neither flag set, and {15879,
        // 15880} sets both flags.
        for (int i = 0; i < attestArray.length; i++) {
            // 15879 marks full attestation, 15880 surrogate attestation
            if (attestArray[i] == 15879)
            {
                regAuthenticator.setEnabled(true);
            }
            else if (attestArray[i] == 15880)
            {
                regAuthenticator.setLocked(true);
            }
            else
            {
                OnePassLogger.e(TAG, GetInfoOut.decode(""), Request.decode("") +
                        attestArray[i]);
                OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
                return null;
            }
        }

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        return regAuthenticator;
    }

    public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));

        // Six statements run before createTables rebuilds the tables. oldVersion and newVersion
        // are not consulted, so every upgrade takes the same path.
        setDatabaseFlag(false);
        db.execSQL(GetInfoOut.decode(""));
        db.execSQL(Request.decode(""));
        db.execSQL(GetInfoOut.decode(""));
        db.execSQL(Request.decode(""));
        db.execSQL(GetInfoOut.decode(""));
        db.execSQL(Request.decode(""));

        createTables(db);
        setDatabaseFlag(true);

        OnePassLogger.d(TAG, GetInfoOut.decode(""), Request.decode(""));
    }


}

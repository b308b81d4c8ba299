/*
 * Keeps rows of one SQLite table through SQLiteOpenHelper and builds every SQL text by joining
 * strings returned by Unmasker with caller values. The data methods each follow the same pattern.
 * They open the writable database, run one statement or query, close the cursor and then the
 * database, and pass any Exception to a_2.h instead of throwing it. The query methods turn each
 * cursor row into a HashMap whose keys also come from Unmasker, and callers read rows through
 * those keys. removeUninstalledPackages checks those maps against PackageManager and calls
 * deleteEntry for the packages it cannot find.
 */
package app.database;

import scan.ScanDataSource;

import checks.NullChecks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import builders.MessageBuilders;

import kotlin.io.CloseableKt;

import text.StringExt;
import text.StringMatcher;

import org.spongycastle.math.ec.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

import strings.Unmasker;

/**
 * Every data method opens its own writable handle and closes it before returning, so no database
 * state lives in this object between calls.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static slot for a shared helper; nothing in this class assigns or reads it, so the code that
     * sets it decides its lifetime.
     */
    public static DatabaseHelper sInstance;

    /**
     * Built once, when the class is first loaded.
     */
    public static final ScanDataSource guard = new ScanDataSource(3);

    /**
     * Passes straight through to SQLiteOpenHelper; the version number i decides whether opening
     * the file runs onCreate, for a new file, or onUpgrade, when the stored version is lower than
     * i.
     */
    public DatabaseHelper(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory,
                          int i) {
        super(context, str, cursorFactory, i);
    }

    /**
     * Inserts one row from str, str2, str3 and a flag i derived from str2. The values are joined
     * directly into the SQL text, so callers must pass text that keeps the statement well formed.
     */
    public void insertRecord(String str, String str2, String str3) {
        int i;
        Unmasker.unmaskValue("");
        NullChecks.requireParameter(str, Unmasker.unmaskKey(""));
        NullChecks.requireParameter(str2, Unmasker.unmaskValue(""));
        Unmasker.unmaskKey("");
        // The first test wins: if str2 holds both marker strings, i becomes 1 and this branch does
        // no replacement.
        if (StringExt.contains(str2, Unmasker.unmaskValue(""))) {
            i = 1;
        } else {
            if (StringExt.contains(str2, Unmasker.unmaskKey(""))) {
                // Only this branch strips text before choosing 2. With neither marker present, i
                // stays 0 and str2 reaches the next check unchanged.
                str2 = StringMatcher.replace(str2, Unmasker.unmaskValue(""), "");
                i = 2;
            } else {
                i = 0;
            }
        }
        // This runs after every branch, so str2 can still be stripped when i is 1 or 0.
        if (StringExt.contains(str2, Unmasker.unmaskKey(""))) {
            str2 = StringMatcher.replace(str2, Unmasker.unmaskValue(""), "");
        }
        // getWritableDatabase is called outside the try, so a failure to open the file reaches the
        // caller instead of a_2.h.
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            // On failure the database is closed before the error is rethrown
            try {
                // The values are joined in the order str, str2, str3, i, and the Unmasker strings
                // between them fill in the rest of the statement.
                writableDatabase.execSQL(Unmasker.unmaskKey("") + Unmasker.unmaskValue("") + str + Unmasker.unmaskKey("") + str2 + Unmasker.unmaskValue("") + str3 + Unmasker.unmaskKey("") + i + Unmasker.unmaskValue(""));
            } catch (Throwable t) {
                // closeFinally closes the database even though the statement failed, and keeps any
                // close error as suppressed on t. The rethrow then lands in the outer catch when t
                // is an Exception.
                CloseableKt.closeFinally(writableDatabase, t);
                throw t;
            }
            // Reached only on success, so the database is closed exactly once on each path.
            writableDatabase.close();
        } catch (Exception e5) {
            // The failure is handed to a_2.h and the method returns normally, so callers cannot
            // tell whether the row was written.
            a_2.h(e5, MessageBuilders.beginMessage("").insert(0, Unmasker.unmaskValue("")), "");
        }
    }

    /**
     * Edits arrayList in place and removes every entry whose package lookup fails, deleting its
     * table row as well. The index and the size are adjusted by hand because entries are removed
     * while the loop runs.
     */
    public void removeUninstalledPackages(PackageManager packageManager,
                                          ArrayList<Map<String, String>> arrayList) {
        NullChecks.requireParameter(packageManager, Unmasker.unmaskKey(""));
        Unmasker.unmaskValue("");
        Unmasker.unmaskKey("");
        Logger2.log("", Unmasker.unmaskValue(""));
        // size is cached and then decremented on each removal, so the loop bound keeps matching
        // the shrinking list.
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            Map<String, String> map = arrayList.get(i);
            NullChecks.requireValue(map, Unmasker.unmaskKey(""));
            Map<String, String> map2 = map;
            String str = map2.get(Unmasker.unmaskValue(""));
            // A missing key becomes "" so that the later string uses cannot meet null.
            if (str == null) {
                str = "";
            }
            String str2 = str;
            String str3 = map2.get(Unmasker.unmaskKey(""));
            if (str3 == null) {
                str3 = "";
            }
            // Entries whose second value is missing or empty are skipped, so they are never looked
            // up or removed.
            if (!str3.equals("")) {
                Logger2.log("", MessageBuilders.startMessage("").insert(0, Unmasker.unmaskKey("")).append(str2).toString());
                try {
                    // PackageManager throws when the package is unknown. The null check sends a
                    // null result down the same removal path, and so does any other Exception.
                    if (packageManager.getPackageInfo(str2, 0) == null) {
                        throw new Exception();
                    }
                } catch (Exception unused) {
                    // The package is no longer installed: drop its entry
                    String str4 = map2.get(Unmasker.unmaskValue(""));
                    if (str4 != null) {
                        // deleteEntry opens and closes its own database handle on every removal.
                        deleteEntry(str4);
                    }
                    // remove(Object) drops the first map equal to this one. With duplicate equal
                    // maps it may drop an earlier copy, which leaves the same contents.
                    arrayList.remove(arrayList.get(i));
                    // Stepping i back re-examines the slot that the next entry slid into. For
                    // example, with [A, B, C] and B missing at i = 1, the list becomes [A, C], i
                    // returns to 0, the loop raises it to 1, and C is checked while size drops
                    // from 3 to 2.
                    i--;
                    size--;
                }
            }
        }
    }

    /**
     * Reports whether any row's third column equals key. The query text does not contain key; the
     * method reads every row and compares in Java, stopping at the first match.
     */
    public boolean containsEntry(String key) {
        NullChecks.requireParameter(key, Unmasker.unmaskKey(""));
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            boolean found = false;
            try {
                // The query uses fixed text with no bind arguments, so every call reads the same
                // rows.
                Cursor rawQuery = writableDatabase.rawQuery(Unmasker.unmaskValue(""), (String[]) null);
                NullChecks.requireValue(rawQuery, Unmasker.unmaskKey(""));
                Cursor cursor = rawQuery;
                try {
                    // moveToFirst is false for an empty result, so an empty table skips the loop
                    // and returns false.
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            // Column index 2 is compared both ways. Because key has already passed
                            // the null check, a null column value matches neither comparison.
                            if (key.equals(cursor.getString(2)) || NullChecks.areEqual(cursor.getString(2), key)) {
                                found = true;
                                break;
                            }
                            cursor.moveToNext();
                        }
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                // The cursor is closed before the database that owns it; the error path keeps that
                // order through the nested closeFinally calls.
                cursor.close();
            } catch (Throwable t) {
                CloseableKt.closeFinally(writableDatabase, t);
                throw t;
            }
            writableDatabase.close();
            return found;
        } catch (Exception e) {
            a_2.h(e,
                    MessageBuilders.startMessage("").insert(0, Unmasker.unmaskKey("")),
                    "");
            return false;
        }
    }

    /**
     * Runs one fixed statement with no caller input and the same open, close and report pattern as
     * insertRecord.
     */
    public void clearTable() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            try {
                writableDatabase
                        .execSQL(Unmasker.unmaskValue(""));
            } catch (Throwable t) {
                CloseableKt.closeFinally(writableDatabase, t);
                throw t;
            }
            writableDatabase.close();
        } catch (Exception e2) {
            a_2.h(e2, MessageBuilders.beginMessage("").insert(0, Unmasker
                    .unmaskValue("")), "");
        }
    }

    /**
     * Appends str after an Unmasker prefix and ends the statement with ';'. str is not checked,
     * and StringBuilder writes a null str as the text "null".
     */
    public void deleteEntry(String str) {
        Unmasker.unmaskValue("");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            try {
                // str is spliced into the SQL unquoted, so it must already be in the form the
                // statement expects.
                writableDatabase.execSQL(new StringBuilder().insert(0, Unmasker.unmaskKey("")).append(str).append(';').toString());
            } catch (Throwable t) {
                CloseableKt.closeFinally(writableDatabase, t);
                throw t;
            }
            writableDatabase.close();
        } catch (Exception e) {
            a_2.h(e, MessageBuilders.startMessage("").insert(0, Unmasker.unmaskKey("")), "");
        }
    }

    /**
     * Reads every row returned by a fixed query into a list of maps with six columns, indices 0 to
     * 5, each stored under its own Unmasker key.
     */
    public ArrayList<Map<String, String>> listAllEntries() {
        Unmasker.unmaskValue("");
        Logger2.log("", Unmasker.unmaskKey(""));
        // The list is created before the database opens and filled row by row. If an Exception
        // occurs partway, the rows already added are still returned.
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            try {
                Cursor rawQuery = writableDatabase.rawQuery(Unmasker.unmaskValue(""), (String[]) null);
                NullChecks.requireValue(rawQuery, Unmasker.unmaskKey(""));
                Cursor cursor = rawQuery;
                try {
                    // An empty result leaves the list empty, and the caller receives a list of
                    // size 0, never null.
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            HashMap hashMap = new HashMap();
                            String key = Unmasker.unmaskValue("");
                            String string = cursor.getString(0);
                            // Each column value passes through NullChecks.requireValue before it
                            // is stored, so every map holds the six keys in the same order.
                            NullChecks.requireValue(string, Unmasker.unmaskKey(""));
                            hashMap.put(key, string);
                            String key2 = Unmasker.unmaskValue("");
                            String string2 = cursor.getString(1);
                            NullChecks.requireValue(string2, Unmasker.unmaskKey(""));
                            hashMap.put(key2, string2);
                            String key3 = Unmasker.unmaskValue("");
                            String string3 = cursor.getString(2);
                            NullChecks.requireValue(string3, Unmasker.unmaskKey(""));
                            hashMap.put(key3, string3);
                            String key4 = Unmasker.unmaskValue("");
                            String string4 = cursor.getString(3);
                            NullChecks.requireValue(string4, Unmasker.unmaskKey(""));
                            hashMap.put(key4, string4);
                            String key5 = Unmasker.unmaskValue("");
                            String string5 = cursor.getString(4);
                            NullChecks.requireValue(string5, Unmasker.unmaskKey(""));
                            hashMap.put(key5, string5);
                            String key6 = Unmasker.unmaskValue("");
                            String string6 = cursor.getString(5);
                            NullChecks.requireValue(string6, Unmasker.unmaskKey(""));
                            hashMap.put(key6, string6);
                            Unmasker.unmaskValue("");
                            // Logs two of the row's values for each row read.
                            Logger2.log("", new StringBuilder().insert(0, Unmasker
                                    .unmaskKey(""))
                                    .append((String) hashMap.get(Unmasker
                                            .unmaskValue("")))
                                    .append(Unmasker.unmaskKey(""))
                                    .append((String) hashMap.get(Unmasker
                                            .unmaskValue(""))).toString());
                            arrayList.add(hashMap);
                            // The cursor advances only after the map has been added; skipping this
                            // would make isAfterLast never become true.
                            cursor.moveToNext();
                        }
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                cursor.close();
            } catch (Throwable t) {
                CloseableKt.closeFinally(writableDatabase, t);
                throw t;
            }
            writableDatabase.close();
        } catch (Exception e) {
            a_2.h(e, MessageBuilders.beginMessage("").insert(0, Unmasker
                    .unmaskValue("")), "");
        }
        // Logs the final count, which also covers the partial result after a reported failure.
        Logger2.log("", MessageBuilders.beginMessage("").insert(0, Unmasker
                .unmaskValue("")).append(arrayList.size()).toString());
        return arrayList;
    }

    /**
     * Reads the rows selected by the integer i into maps with five columns, indices 0 to 4. For
     * example, i = 7 produces the Unmasker prefix followed by "7;".
     */
    public ArrayList<Map<String, String>> getEntriesById(int i) {
        Unmasker.unmaskKey("");
        Logger2.log("", Unmasker.unmaskValue(""));
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            try {
                // i is an int, so the appended text is only digits and an optional minus sign.
                Cursor rawQuery = writableDatabase.rawQuery(new StringBuilder().insert(0, Unmasker.unmaskKey("")).append(i).append(';').toString(), (String[]) null);
                NullChecks.requireValue(rawQuery, Unmasker.unmaskValue(""));
                Cursor cursor = rawQuery;
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            HashMap hashMap = new HashMap();
                            String key = Unmasker.unmaskKey("");
                            String string = cursor.getString(0);
                            NullChecks.requireValue(string, Unmasker.unmaskValue(""));
                            hashMap.put(key, string);
                            String key2 = Unmasker.unmaskKey("");
                            String string2 = cursor.getString(1);
                            NullChecks.requireValue(string2, Unmasker.unmaskValue(""));
                            hashMap.put(key2, string2);
                            String key3 = Unmasker.unmaskKey("");
                            String string3 = cursor.getString(2);
                            NullChecks.requireValue(string3, Unmasker.unmaskValue(""));
                            hashMap.put(key3, string3);
                            String key4 = Unmasker.unmaskKey("");
                            String string4 = cursor.getString(3);
                            NullChecks.requireValue(string4, Unmasker.unmaskValue(""));
                            hashMap.put(key4, string4);
                            String key5 = Unmasker.unmaskKey("");
                            String string5 = cursor.getString(4);
                            NullChecks.requireValue(string5, Unmasker.unmaskValue(""));
                            hashMap.put(key5, string5);
                            Unmasker.unmaskKey("");
                            // Logs two of the five values for each row.
                            Logger2.log("", new StringBuilder().insert(0, Unmasker
                                    .unmaskValue(""))
                                    .append((String) hashMap.get(Unmasker
                                            .unmaskKey("")))
                                    .append(Unmasker.unmaskValue(""))
                                    .append((String) hashMap.get(Unmasker
                                            .unmaskKey(""))).toString());
                            arrayList.add(hashMap);
                            cursor.moveToNext();
                        }
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                cursor.close();
            } catch (Throwable t) {
                CloseableKt.closeFinally(writableDatabase, t);
                throw t;
            }
            writableDatabase.close();
        } catch (Exception e) {
            a_2.h(e, MessageBuilders.startMessage("").insert(0, Unmasker
                    .unmaskKey("")), "");
        }
        // Logs the row count after the database is closed, including when the list is empty.
        Logger2.log("", MessageBuilders.startMessage("").insert(0, Unmasker
                .unmaskKey("")).append(arrayList.size()).toString());
        return arrayList;
    }

    /**
     * Follows the same steps as listAllEntries: a fixed query, six columns per row, and partial
     * results kept if an Exception occurs partway.
     */
    public ArrayList<Map<String, String>> listEntries() {
        Unmasker.unmaskValue("");
        Logger2.log("", Unmasker.unmaskKey(""));
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            try {
                // The query text takes no caller input.
                Cursor rawQuery = writableDatabase.rawQuery(Unmasker.unmaskValue(""), (String[]) null);
                NullChecks.requireValue(rawQuery, Unmasker.unmaskKey(""));
                Cursor cursor = rawQuery;
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            HashMap hashMap = new HashMap();
                            String key = Unmasker.unmaskValue("");
                            String string = cursor.getString(0);
                            NullChecks.requireValue(string, Unmasker.unmaskKey(""));
                            hashMap.put(key, string);
                            String key2 = Unmasker.unmaskValue("");
                            String string2 = cursor.getString(1);
                            NullChecks.requireValue(string2, Unmasker.unmaskKey(""));
                            hashMap.put(key2, string2);
                            String key3 = Unmasker.unmaskValue("");
                            String string3 = cursor.getString(2);
                            NullChecks.requireValue(string3, Unmasker.unmaskKey(""));
                            hashMap.put(key3, string3);
                            String key4 = Unmasker.unmaskValue("");
                            String string4 = cursor.getString(3);
                            NullChecks.requireValue(string4, Unmasker.unmaskKey(""));
                            hashMap.put(key4, string4);
                            String key5 = Unmasker.unmaskValue("");
                            String string5 = cursor.getString(4);
                            NullChecks.requireValue(string5, Unmasker.unmaskKey(""));
                            hashMap.put(key5, string5);
                            String key6 = Unmasker.unmaskValue("");
                            String string6 = cursor.getString(5);
                            NullChecks.requireValue(string6, Unmasker.unmaskKey(""));
                            hashMap.put(key6, string6);
                            Unmasker.unmaskValue("");
                            // Per-row log of two values, built the same way as in listAllEntries.
                            Logger2.log("", new StringBuilder().insert(0, Unmasker
                                    .unmaskKey(""))
                                    .append((String) hashMap.get(Unmasker
                                            .unmaskValue("")))
                                    .append(Unmasker.unmaskKey(""))
                                    .append((String) hashMap.get(Unmasker
                                            .unmaskValue(""))).toString());
                            arrayList.add(hashMap);
                            cursor.moveToNext();
                        }
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                cursor.close();
            } catch (Throwable t) {
                CloseableKt.closeFinally(writableDatabase, t);
                throw t;
            }
            writableDatabase.close();
        } catch (Exception e) {
            a_2.h(e, MessageBuilders.beginMessage("").insert(0, Unmasker
                    .unmaskValue("")), "");
        }
        // Logs the number of maps returned.
        Logger2.log("", MessageBuilders.beginMessage("").insert(0, Unmasker
                .unmaskValue("")).append(arrayList.size()).toString());
        return arrayList;
    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created; it runs one schema
     * statement.
     */
    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        NullChecks.requireParameter(sQLiteDatabase, Unmasker.unmaskValue(""));
        // The statement runs without a try, so a failure here propagates through SQLiteOpenHelper
        // to whichever data method opened the database.
        sQLiteDatabase
                .execSQL(Unmasker.unmaskKey(""));
    }

    /**
     * The old and new version numbers are not read, so every upgrade takes the same path: one
     * statement and then onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        NullChecks.requireParameter(sQLiteDatabase, Unmasker.unmaskValue(""));
        sQLiteDatabase
                .execSQL(Unmasker.unmaskKey(""));
        // Calling onCreate after the first statement rebuilds the schema in the same handle that
        // SQLiteOpenHelper passed in.
        onCreate(sQLiteDatabase);
    }

    /**
     * Takes the same steps as getEntriesById: the id appended to an Unmasker prefix, five columns
     * per row, and partial results kept after an Exception.
     */
    public ArrayList<Map<String, String>> queryEntriesById(int i) {
        Unmasker.unmaskKey("");
        Logger2.log("", Unmasker.unmaskValue(""));
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            try {
                // The id is followed by ';', as in getEntriesById; both texts come from the same
                // Unmasker call.
                Cursor rawQuery = writableDatabase.rawQuery(new StringBuilder().insert(0, Unmasker.unmaskKey("")).append(i).append(';').toString(), (String[]) null);
                NullChecks.requireValue(rawQuery, Unmasker.unmaskValue(""));
                Cursor cursor = rawQuery;
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            HashMap hashMap = new HashMap();
                            String key = Unmasker.unmaskKey("");
                            String string = cursor.getString(0);
                            NullChecks.requireValue(string, Unmasker.unmaskValue(""));
                            hashMap.put(key, string);
                            String key2 = Unmasker.unmaskKey("");
                            String string2 = cursor.getString(1);
                            NullChecks.requireValue(string2, Unmasker.unmaskValue(""));
                            hashMap.put(key2, string2);
                            String key3 = Unmasker.unmaskKey("");
                            String string3 = cursor.getString(2);
                            NullChecks.requireValue(string3, Unmasker.unmaskValue(""));
                            hashMap.put(key3, string3);
                            String key4 = Unmasker.unmaskKey("");
                            String string4 = cursor.getString(3);
                            NullChecks.requireValue(string4, Unmasker.unmaskValue(""));
                            hashMap.put(key4, string4);
                            String key5 = Unmasker.unmaskKey("");
                            String string5 = cursor.getString(4);
                            NullChecks.requireValue(string5, Unmasker.unmaskValue(""));
                            hashMap.put(key5, string5);
                            Unmasker.unmaskKey("");
                            // Logs two of the five values for each row read.
                            Logger2.log("", new StringBuilder().insert(0, Unmasker
                                    .unmaskValue(""))
                                    .append((String) hashMap.get(Unmasker
                                            .unmaskKey("")))
                                    .append(Unmasker.unmaskValue(""))
                                    .append((String) hashMap.get(Unmasker
                                            .unmaskKey(""))).toString());
                            arrayList.add(hashMap);
                            cursor.moveToNext();
                        }
                    }
                } catch (Throwable t) {
                    CloseableKt.closeFinally(cursor, t);
                    throw t;
                }
                cursor.close();
            } catch (Throwable t) {
                CloseableKt.closeFinally(writableDatabase, t);
                throw t;
            }
            writableDatabase.close();
        } catch (Exception e) {
            a_2.h(e, MessageBuilders.startMessage("").insert(0, Unmasker
                    .unmaskKey("")), "");
        }
        // Logs the count after the database has been closed.
        Logger2.log("", MessageBuilders.startMessage("").insert(0, Unmasker
                .unmaskKey("")).append(arrayList.size()).toString());
        return arrayList;
    }
}

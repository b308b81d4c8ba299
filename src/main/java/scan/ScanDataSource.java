package scan;

import android.content.Context;

import app.database.DatabaseHelper;

/**
 * The scan result database's companion (DatabaseHelper.guard): hands out the one DatabaseHelper
 * of the process.
 */
public final class ScanDataSource {
    /** Name and version of the result database file. */
    public static final String DATABASE_NAME = "scan_result.db";
    public static final int DATABASE_VERSION = 1;

    public final int kind;

    public ScanDataSource(int kind) {
        this.kind = kind;
    }

    public final synchronized DatabaseHelper getInstance(Context context) {
        if (DatabaseHelper.sInstance == null) {
            DatabaseHelper.sInstance = new DatabaseHelper(context.getApplicationContext(), DATABASE_NAME, null,
                    DATABASE_VERSION);
        }
        return DatabaseHelper.sInstance;
    }
}

// Stand-in for AndroidX sqlite's FrameworkSQLiteDatabase under its shortened name: wraps the
// framework database (a).
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteDatabase;

public final class c_2 {
    public final SQLiteDatabase a;

    public c_2(SQLiteDatabase database) {
        this.a = database;
    }
}

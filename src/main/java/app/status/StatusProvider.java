package app.status;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Status values of the app kept by name. ScreenBlockManager.checkStatus reads one and treats a
 * negative value as "do not start or stop blocking". Nothing in the app stores a status, so a
 * name that was never set reads 0.
 */
public final class StatusProvider {
    private static StatusProvider instance;
    private final SharedPreferences preferences;

    private StatusProvider(Context context) {
        this.preferences = context.getSharedPreferences("PREF_STATUS", 0);
    }

    // One provider per process, bound to the application context.
    public static synchronized StatusProvider from(Context context) {
        if (instance == null) {
            instance = new StatusProvider(context.getApplicationContext());
        }
        return instance;
    }

    public int getStatus(String key) {
        return preferences.getInt(key, 0);
    }
}

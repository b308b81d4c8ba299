package license;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The keypad's licence entries, kept in the app's preferences as name -> "expiry-millis|options".
 * find selects an entry; isValid tells whether the selected entry has not expired.
 */
public final class LicenseStore {
    private static final String PREFS_NAME = "transkey_license";
    private static LicenseStore instance;

    /** One licence: the name it is registered under, its expiry time and its option list. */
    public static final class Entry {
        public final String name;
        public final long expiry;
        public final String options;

        Entry(String name, long expiry, String options) {
            this.name = name;
            this.expiry = expiry;
            this.options = options;
        }
    }

    private final SharedPreferences prefs;
    public Entry entry;

    private LicenseStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public static synchronized LicenseStore getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseStore(context);
        }
        return instance;
    }

    /** Selects the entry registered under name: its index among the entries, or -1. */
    public int find(String name) {
        int index = 0;
        for (String key : prefs.getAll().keySet()) {
            if (key.equals(name)) {
                String value = prefs.getString(key, "");
                int bar = value.indexOf('|');
                try {
                    long expiry = Long.parseLong(bar < 0 ? value : value.substring(0, bar));
                    entry = new Entry(key, expiry, bar < 0 ? null : value.substring(bar + 1));
                    return index;
                } catch (NumberFormatException e) {
                    entry = null;
                    return -1;
                }
            }
            index++;
        }
        entry = null;
        return -1;
    }

    /** True when an entry is selected and its expiry time has not passed. */
    public boolean isValid() {
        return entry != null && System.currentTimeMillis() <= entry.expiry;
    }
}

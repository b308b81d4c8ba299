package engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import app.updater.Updater;
import strings.TextTable;

/**
 * The second scan engine (the offline AV SDK) as the scan start-up sees it: whether it is there,
 * its scanner and web scanner started, its signature updater, and its version information (info),
 * kept in the engine preferences (storage). handler, resourceString and updateBaseUrl are set by
 * ScanInitializer.
 */
public final class EngineManager {
    public static final EngineManagerCompanion Companion = new EngineManagerCompanion();
    public static Handler handler;
    public static String resourceString;
    public static String updateBaseUrl = "";

    public final Context context;
    public final Map<String, String> info = new HashMap<>();
    public final Storage storage = new Storage();
    public Updater updater;
    public String secondaryContext;
    public boolean started;
    public boolean scannerReady;
    public boolean webScanReady;

    public EngineManager(Context context) {
        this.context = context;
    }

    /** The engine SDK is part of the app. */
    public final boolean isAvailable() {
        return true;
    }

    public final void prepare() {
        info.putAll(storage.values());
    }

    public final void start() {
        started = true;
    }

    public final boolean isScannerReady() {
        return scannerReady;
    }

    public final boolean isWebScanReady() {
        return webScanReady;
    }

    public final void applySecondaryContext(String value) {
        this.secondaryContext = value;
    }

    public final boolean initScanner() {
        scannerReady = started;
        return scannerReady;
    }

    public final boolean initWebScan() {
        webScanReady = started;
        return webScanReady;
    }

    /** The engine preferences that hold its version information. */
    public final class Storage {
        private SharedPreferences preferences() {
            return context.getSharedPreferences(TextTable.decode(""), Context.MODE_PRIVATE);
        }

        public final void load() {
            info.putAll(values());
        }

        final Map<String, String> values() {
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return values;
        }
    }
}

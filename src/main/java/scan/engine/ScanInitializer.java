/*
 * Starts an on-device scan engine from an option item and later, on a separate call, brings up the
 * file scanner, the web scanner and signature updates according to three flags. The constructor
 * records the options and publishes the handler and a resource string through static EngineManager
 * fields. It then loads and starts the engine only if at least one flag is set and the engine
 * reports itself available. initialize() depends on that outcome: without a start it only signals
 * the handler. Progress goes to the optional Handler as empty messages, and instance work goes
 * through the companion's getInstance(context).
 */
package scan.engine;

import engine.EngineManager;
import engine.EngineManagerCompanion;
import engine.EngineUtils;
import app.settings.ResourceRef;

import config.ConfigText;
import config.Item;

import android.content.Context;
import android.os.Handler;

import text.StringMatcher;

import builders.MessageBuilders;

import com.bitdefender.antimalware.BDOfflineAVSDK;
import com.solrelia.smartmedic.core.SmartMedicJni;

import app.database.DatabaseHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import logging.Logger2;

import strings.TextCodec;
import strings.TextTable;

import sync.SyncException;

import update.SdkNotReadyException;
import app.updater.Updater;
import app.updater.UpdateException;

import config.ByteUtil;
import resources.ResourceUtils;
import util.StringBuilders;

/**
 * Holds the option values fixed at construction. initialize() must be called after the
 * constructor, because it reads initialized, which only the constructor sets.
 */
public final class ScanInitializer {
    public final Context context;
    public final Handler handler;
    /**
     * When not null, passed to applySecondaryContext before both scanner and web-scan
     * initialisation.
     */
    public final String secondaryContext;
    /**
     * When not null, this overrides updateMode as the source of EngineManager.updateBaseUrl.
     */
    public final String updateUrl;
    /**
     * Only 1, 2 and 3 assign a base URL; any other value leaves EngineManager.updateBaseUrl as it
     * was.
     */
    public final int updateMode;
    public final boolean scanEnabled;
    public final boolean webScanEnabled;
    public final boolean signatureUpdateEnabled;
    /**
     * True only after the engine was prepared and started in the constructor; nothing here resets
     * it.
     */
    public boolean initialized;

    public ScanInitializer(Context context, Item options, Handler handler) {
        EngineManagerCompanion s = EngineManager.Companion;
        TextTable.unpack("");
        this.context = context;
        this.handler = handler;
        this.secondaryContext = options.name;
        this.updateUrl = options.title;
        this.updateMode = options.size;
        this.scanEnabled = options.visible;
        this.webScanEnabled = options.locked;
        this.signatureUpdateEnabled = options.ready;
        // The handler is published statically so engine code can post to it; a null handler leaves
        // any earlier value in place.
        if (handler != null) {
            s.getInstance(context);
            TextCodec.decode("");
            EngineManager.handler = handler;
        }
        s.getInstance(context);
        // The resource string is looked up by name and stored statically before the feature check,
        // so it is set even when nothing else starts.
        String pkgFromRes = context.getString(ResourceUtils.getResourceId(context, ConfigText.decode(""), TextTable.unpack("")));
        TextTable.decode("");
        EngineManager.resourceString = pkgFromRes;
        // With all three features off, the engine is neither loaded nor started, so initialized
        // stays false and initialize() later sends only message 14.
        if (!(this.scanEnabled || this.webScanEnabled)) {
            if (!this.signatureUpdateEnabled) return;
        }
        try {
            // Lets the SyncException handler below compile when nothing declares it
            if (false) {
                throw (SyncException) null;
            }
            // Availability is read before storage is loaded, yet storage is loaded either way;
            // prepare() and start() run only for an available engine.
            boolean available = s.getInstance(context).isAvailable();
            EngineManager engine = s.getInstance(context);
            Logger2.debug("", TextTable.decode(""));
            engine.storage.load();
            if (!available) return;
            s.getInstance(context).prepare();
            s.getInstance(context).start();
            this.initialized = true;
            return;
        }
        catch (SyncException e) {
            TextTable.unpack("");
            // A sync failure is logged and swallowed, leaving the object constructed with
            // initialized false.
            Logger2.error("", ConfigText.decode("") + e.getMessage());
        }
    }

    public final void initialize() {
        try {
            EngineManagerCompanion s = EngineManager.Companion;
            Context context = this.context;
            Handler handler = this.handler;
            // Without a successful start, 14 is the only signal and no component is touched.
            if (!this.initialized) {
                if (handler != null) {
                    handler.sendEmptyMessage(14);
                }
                return;
            }
            // Message 10 is sent up front when work is expected: a wanted scanner or web scanner
            // that is not ready yet, or any signature update, since that path always runs when
            // enabled. Example: scanEnabled true with a ready scanner and the other flags false
            // sends no 10.
            if ((this.scanEnabled && !s.getInstance(context).isScannerReady()
                    || this.webScanEnabled && !s.getInstance(context).isWebScanReady()
                    || this.signatureUpdateEnabled) && handler != null) {
                handler.sendEmptyMessage(10);
            }
            String secondaryContext = this.secondaryContext;
            if (this.scanEnabled) {
                if (secondaryContext != null) {
                    s.getInstance(context).applySecondaryContext(secondaryContext);
                }
                boolean scannerReady;
                if (!s.getInstance(context).isScannerReady()) {
                    // A table is cleared before a fresh scanner init, and after a successful init
                    // the native helper reloads its database path. An already-ready scanner skips
                    // both and counts as ready.
                    DatabaseHelper.guard.getInstance(context).clearTable();
                    scannerReady = s.getInstance(context).initScanner();
                    if (scannerReady) {
                        SmartMedicJni.getInstance(context).reloadDbPath();
                    }
                } else {
                    scannerReady = true;
                }
                // 13 is sent for a scanner that was already ready or was just initialised; a
                // failed init sends nothing.
                if (scannerReady && handler != null) {
                    handler.sendEmptyMessage(13);
                }
            }
            if (this.webScanEnabled) {
                if (secondaryContext != null) {
                    s.getInstance(context).applySecondaryContext(secondaryContext);
                }
                // initWebScan() runs only when the web scanner is not ready, because of
                // short-circuiting; 9 follows whichever way it becomes ready.
                if ((s.getInstance(context).isWebScanReady() || s.getInstance(context).initWebScan()) && handler != null) {
                    handler.sendEmptyMessage(9);
                }
            }
            if (this.signatureUpdateEnabled) {
                String updateUrl = this.updateUrl;
                // An explicit URL wins over the mode.
                if (updateUrl != null) {
                    s.getInstance(context);
                    TextTable.decode("");
                    EngineManager.updateBaseUrl = updateUrl;
                    Logger2.debug("", TextCodec.decode("") + EngineManager.updateBaseUrl);
                } else {
                    s.getInstance(context);
                    int mode = this.updateMode;
                    if (mode == 1) {
                        EngineManager.updateBaseUrl = "";
                    } else if (mode == 2) {
                        EngineManager.updateBaseUrl = "";
                    } else if (mode == 3) {
                        EngineManager.updateBaseUrl = "";
                    }
                    Logger2.debug("", TextCodec.decode("") + mode);
                }
                EngineManager manager = s.getInstance(context);
                Context appContext = manager.context;
                // Stays false unless the SDK step at the end of the block completes; each break
                // out of the labelled block comes before that step, so no 9 is sent for the
                // update.
                boolean updated = false;
                signatures:
                {
                    // A stored marker that matches skips the signature update
                    try {
                        String markerDir = appContext.getFilesDir().getAbsolutePath() + "";
                        new File(markerDir).mkdirs();
                        String markerPath = markerDir + TextTable.decode("");
                        // A missing marker file, or one whose stored object differs, falls through
                        // to the update. A failure while reading it is handed to the helper below
                        // and also falls through.
                        if (new File(markerPath).exists()) {
                            boolean marked;
                            try (FileInputStream in = new FileInputStream(markerPath);
                                 BufferedInputStream buffered = new BufferedInputStream(in);
                                 ObjectInputStream objects = new ObjectInputStream(buffered)) {
                                marked = TextCodec.decode("").equals(objects.readObject().toString());
                            }
                            if (marked) {
                                break signatures;
                            }
                        }
                    } catch (Exception e) {
                        org.spongycastle.math.ec.a_2.h(e,
                                MessageBuilders.beginMessage("").insert(0, TextCodec.decode("")),
                                "");
                    }
                    // dataPath is both the updater's output directory and the base for the
                    // properties file and the key file used by the SDK call.
                    String dataPath = appContext.getApplicationContext().getFilesDir().getPath() + TextTable.decode("");
                    String cachePath = appContext.getApplicationContext().getCacheDir().getAbsolutePath();
                    String propertiesPath = StringBuilders.insertAt(0, dataPath).append(TextCodec.decode("")).toString();
                    // Fetch the remote properties and store them locally
                    if (!StringMatcher.matches(ByteUtil.baseUrl, TextTable.reveal(""))
                            || EngineUtils.needsRefresh(TextTable.unmask(""))) {
                        String address = StringBuilders.insertAt(0, ByteUtil.baseUrl).append(TextTable.reveal("")).toString();
                        Properties properties = new Properties();
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                            connection.setRequestMethod(TextTable.reveal(""));
                            connection.setDoOutput(true);
                            connection.setDoInput(true);
                            // The 3000 ms limit applies to connecting only; no read timeout is
                            // set.
                            connection.setConnectTimeout(3000);
                            // For matching HTTPS addresses, a fresh SSLContext is built. If the
                            // first protocol name is not supported, the second is tried. It is
                            // initialised with null key managers, trust managers and random
                            // source, so the installed defaults are used.
                            if (connection instanceof HttpsURLConnection
                                    && StringMatcher.matches(address, TextTable.unmask(""))) {
                                SSLContext sslContext;
                                try {
                                    sslContext = SSLContext.getInstance(TextTable.reveal(""));
                                } catch (Exception e) {
                                    sslContext = SSLContext.getInstance(TextTable.reveal(""));
                                }
                                sslContext.init(null, null, null);
                                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                            }
                            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream())) {
                                properties.load(in);
                                String first = properties.getProperty(TextTable.reveal(""));
                                Logger2.debug(TextTable.unmask(""), TextTable.reveal("") + first);
                                String second = properties.getProperty(TextTable.unmask(""));
                                Logger2.debug(TextTable.reveal(""), TextTable.unmask("") + second);
                                // Missing keys become empty strings, so saveProperties always
                                // receives two non-null values. Any failure in this fetch,
                                // including a connect timeout, goes to the helper, and the update
                                // continues.
                                if (first == null) {
                                    first = "";
                                }
                                if (second == null) {
                                    second = "";
                                }
                                Logger2.debug(TextTable.reveal(""), TextTable.unmask("") + first);
                                Logger2.debug(TextTable.reveal(""), TextTable.unmask("") + second);
                                EngineUtils.saveProperties(propertiesPath, first, second);
                            }
                        } catch (Exception e) {
                            org.spongycastle.math.ec.a_2.h(e,
                                    MessageBuilders.startMessage("").insert(0, TextTable.unmask("")), "");
                        }
                    }
                    String source;
                    // The chosen suffix is appended to EngineManager.updateBaseUrl to form the
                    // updater's base URL.
                    if (EngineUtils.useAlternateSource(appContext)) {
                        source = TextTable.decode("");
                    } else {
                        source = TextCodec.decode("");
                    }
                    Logger2.debug("", TextTable.decode("") + EngineManager.updateBaseUrl + source);
                    // The updater is stored on the manager before configuration, and the rest of
                    // the block works through that stored reference.
                    Updater updater = new Updater();
                    manager.updater = updater;
                    updater.outputDir = dataPath;
                    updater.versionTag = EngineManagerCompanion.defaultConfig;
                    try {
                        // Lets the UpdateException handler below compile when nothing declares it
                        if (false) {
                            throw (UpdateException) null;
                        }
                        updater.baseUrl = EngineManager.updateBaseUrl + source;
                        updater.listener = null;
                        updater.credentials = null;
                        Updater current = manager.updater;
                        if (current != null) {
                            current.cacheDir = cachePath;
                        }
                        if (current != null) {
                            current.update();
                        }
                    } catch (UpdateException e) {
                        // A failed update is logged and ends the block, skipping both the SDK step
                        // and the marker.
                        TextCodec.decode("");
                        Logger2.error("", TextTable.decode("") + e.getMessage());
                        break signatures;
                    } catch (OutOfMemoryError e) {
                        // Store the marker that is checked before the next update
                        try {
                            // A failure while writing the marker is only logged; either way the
                            // SDK step is skipped for this run.
                            String markerDir = appContext.getFilesDir().getAbsolutePath() + "";
                            new File(markerDir).mkdirs();
                            String markerPath = markerDir + TextTable.decode("");
                            File marker = new File(markerPath);
                            if (!marker.exists()) {
                                marker.createNewFile();
                            }
                            try (FileOutputStream out = new FileOutputStream(markerPath);
                                 BufferedOutputStream buffered = new BufferedOutputStream(out);
                                 ObjectOutputStream objects = new ObjectOutputStream(buffered)) {
                                objects.writeObject(TextCodec.decode(""));
                                objects.flush();
                            }
                        } catch (IOException ioException) {
                            Logger2.error("",
                                    MessageBuilders.beginMessage("").insert(0, TextCodec.decode(""))
                                    .append(ioException.getMessage()).toString());
                        }
                        break signatures;
                    }
                    try {
                        // The SDK is started with the data and cache directories and a key loaded
                        // from a file under dataPath. Its readiness flag is checked before each of
                        // the two field reads, so an unready SDK throws SdkNotReadyException
                        // before anything is stored.
                        BDOfflineAVSDK.b(appContext, dataPath, cachePath,
                                EngineUtils.loadKey(dataPath + TextTable.decode("")));
                        String versionKey = TextTable.decode("");
                        BDOfflineAVSDK sdk = BDOfflineAVSDK.e;
                        if (!sdk.c) {
                            throw new SdkNotReadyException();
                        }
                        manager.info.put(versionKey, sdk.a);
                        // The SDK date is formatted with the default locale, so the stored text
                        // depends on device settings.
                        DateFormat format = new SimpleDateFormat(TextTable.decode(""), Locale.getDefault());
                        if (!sdk.c) {
                            throw new SdkNotReadyException();
                        }
                        String date = format.format(sdk.b);
                        String dateKey = TextTable.decode("");
                        manager.info.put(dateKey, date);
                        StringBuilder builder = new StringBuilder().insert(0, TextTable.decode(""));
                        Logger2.debug("", builder.append(manager.info.get(TextTable.decode(""))).toString());
                        Logger2.debug("", TextCodec.decode("") + date);
                        BDOfflineAVSDK.a();
                        String preferencesName = TextTable.decode("");
                        // The info map, now holding version and date, is saved to preferences
                        // before updated is set.
                        EngineUtils.savePreferences(appContext, preferencesName, manager.info);
                        updated = true;
                    } catch (SdkNotReadyException e) {
                        // An unready SDK and a missing native library are both logged without
                        // rethrowing, leaving updated false.
                        Logger2.error("",
                                MessageBuilders.beginMessage("").insert(0, TextCodec.decode(""))
                                .append(e.getMessage()).toString());
                    } catch (UnsatisfiedLinkError e) {
                        Logger2.error("",
                                MessageBuilders.beginMessage("").insert(0, TextCodec.decode(""))
                                .append(e.getMessage()).toString());
                    }
                }
                // Runs after every path out of the labelled block, including the early breaks.
                ResourceRef.settings.getPrimaryStore(context).refresh();
                if (updated && handler != null) {
                    handler.sendEmptyMessage(9);
                }
            }
            // 11 is the last message of any run that got past the initialized check, whichever
            // components succeeded.
            if (handler != null) {
                handler.sendEmptyMessage(11);
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves the method unchanged and undeclared. The throw
            // keyword only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast erases to Throwable, so the original object is thrown as is.
        throw (T) thrown;
    }
}

/*
 * Runs a device scan and reports its progress and findings to a Handler as Message codes. The
 * constructor copies an Options object into fields, adjusts a few of them, and primes the shared
 * primary store from ResourceRef.settings. runScan is the main entry: it initializes assets,
 * requires the native SmartMedicJni library and starts the ScanInitializer. It then calls
 * runRealtimeCheck and, optionally, reportRemoteControl; either may post a result that stops the
 * run before the store's scan is launched. checkPackage and stopPendingCheck act on the same store
 * for one package or to cancel, and runScan blocks its calling thread while it waits.
 */
package app.scan;

import engine.ByteUtil;
import app.database.DatabaseHelper;
import logging.Logger2;
import scan.ScanDataSource;
import app.scan.result.ScanResult;
import app.settings.AppUtils;
import app.settings.ResourceRef;
import app.signing.ByteHelper;
import kotlin.text.StringsKt;
import app.updater.UpdaterException;
import app.util.GeneralUtils;
import app.util4.AppHelper;
import app.asset.sync.AssetInstaller;

import config.Bounds;
import config.Item;
import config.Options;

import crypto2.BigInt;
import crypto2.CryptoUtils;
import crypto2.MaskUtil;

import kotlin.jvm.internal.Intrinsics;

import scan.engine.ScanInitializer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bitdefender.antimalware.BDOfflineAVScanner;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 扫描工作类
 * 负责执行扫描任务
 */
public final class ScanWorker {
    public static final int NO_FLAGS = 0;

    public final Context context;
    public final Handler handler;
    public final String scanTarget;
    public final String logTag;
    public final int scanFlags;
    public final int scanMode;
    public final boolean checkRemoteControl;
    public final boolean offlineScan;
    public final boolean verbose;
    public final boolean quietMode;
    public final boolean showRootMode;
    /**
     * Unlike the other option flags this one is not final, because the constructor can force it to
     * true after copying it from Options.
     */
    public boolean reportOnly;
    public final boolean quarantineMode;
    public final boolean forceRescan;
    public final boolean waitForScan;
    public final boolean debugLogging;
    public final boolean scanEnabled;

    /**
     * Starts empty and is filled in runRealtimeCheck from the first non-blank value of the scan
     * result; it becomes the text after '@' in the threat message.
     */
    public String threatLabel;

    /**
     * Progress counters that buildProgressBundle reads to build its Bundle.
     */
    public String currentPath;
    public int totalItems;
    public int scannedItems;
    public int foundCount;
    public int threatCount;
    /**
     * Taken from Options.timeoutMillis, then raised to 3 when it is 1 or 2; runRealtimeCheck uses
     * it as a delay in seconds.
     */
    public int delaySeconds;
    /**
     * Cleared on x86 devices in the constructor; runScan takes a copy on entry, so later changes
     * do not affect a run already started.
     */
    public boolean fullScan;
    public long startTime;

    /**
     * runScan polls this while it is 0; 2 ends runScan and any other non-zero value lets it
     * continue. runScan sets it to 1 itself only when runRealtimeCheck posts nothing.
     */
    public int stage;

    /**
     * Copies Options into fields, then applies device- and option-based adjustments, so the fields
     * can differ from the Options they came from.
     */
    public ScanWorker(Context context, Options options, Handler handler) {
        CryptoUtils.unmaskValue("");
        this.context = context;
        this.handler = handler;
        // Always true here, so runScan's quiet full scan always waits for the store to stop being
        // busy.
        this.waitForScan = true;
        threatLabel = "";
        scanEnabled = options.strict;
        boolean upgradeStrategy = options.compressed;
        boolean keepAlive = quietMode = options.keepAlive;
        boolean labelVariant = options.pooled;
        boolean retryable = showRootMode = options.retryable;
        boolean logging = reportOnly = options.logging;
        boolean tracked = quarantineMode = options.tracked;
        fullScan = options.verbose;
        boolean buffered = forceRescan = options.buffered;
        int loadStrategy = options.timeoutMillis;
        delaySeconds = loadStrategy;
        int maxRetries = scanMode = options.maxRetries;
        checkRemoteControl = options.trusted;
        offlineScan = options.shared;
        verbose = options.lazy;
        scanTarget = options.label;
        logTag = options.tag;
        scanFlags = options.priority;
        boolean persistent = debugLogging = options.persistent;
        // Values of 1 or 2 become 3, while 0 and values of 3 or more are kept. For example,
        // timeoutMillis 2 gives delaySeconds 3, and 5 stays 5.
        if (1 <= loadStrategy && 2 >= loadStrategy) {
            delaySeconds = 3;
        }
        boolean isX86 = AppUtils.isX86Device(context);
        Logger2.info("", GeneralUtils.logAndNewBuilder("").insert(0, BigInt.unmaskBig("")).append(isX86).toString());
        // A full scan is turned off on x86 devices even when Options asked for it.
        if (isX86) {
            fullScan = false;
            CryptoUtils.unmaskValue("");
            Logger2.info("", BigInt.unmaskBig(""));
        }
        // This assignment, not a comparison, writes fullScan into the store's enabled flag;
        // pending work is cancelled only when that flag ends up true.
        if (ResourceRef.settings.getPrimaryStore(context).enabled = fullScan) {
            ResourceRef.settings.getPrimaryStore(context).cancelPending();
        }
        Logger2.info("", GeneralUtils.logAndNewBuilder("").insert(0, BigInt.unmaskBig("")).append(scanEnabled).toString());
        CryptoUtils.unmaskValue("");
        Logger2.info("", new StringBuilder().insert(0, BigInt.unmaskBig("")).append(maxRetries).toString());
        Logger2.info("", GeneralUtils.logAndNewBuilder("").insert(0, BigInt.unmaskBig("")).append(keepAlive).toString());
        Logger2.info("", GeneralUtils.logAndNewBuilder("").insert(0, BigInt.unmaskBig("")).append(upgradeStrategy).toString());
        Logger2.info("", GeneralUtils.logAndNewBuilder("").insert(0, BigInt.unmaskBig("")).append(labelVariant).toString());
        Logger2.info("", GeneralUtils.logAndNewBuilder("").insert(0, BigInt.unmaskBig("")).append(buffered).toString());
        Logger2.info("", GeneralUtils.logAndNewBuilder("").insert(0, BigInt.unmaskBig("")).append(persistent).toString());
        // When scanning is enabled but retryable, logging and tracked are all off, reportOnly is
        // forced on. This ensures that runRealtimeCheck's showRootMode/reportOnly/quarantineMode
        // test still passes whenever scanEnabled is set.
        if (scanEnabled && !retryable && !logging && !tracked) {
            reportOnly = true;
        }
        String label = labelVariant ? "" : "";
        ResourceRef store = ResourceRef.settings.getPrimaryStore(context);
        CryptoUtils.unmaskName("");
        store.pendingLabel = label;
    }

    /**
     * Elapsed time is whole seconds since startTime, which runScan sets, and the percentage uses
     * integer division.
     */
    public static final Bundle buildProgressBundle(ScanWorker worker) {
        int elapsed = (int) ((System.currentTimeMillis() - worker.startTime) / 1000);
        int scanned = worker.scannedItems;
        // Percent stays 0 until an item is scanned. For example, 37 of 150 items gives 3700 / 150
        // = 24.
        int percent = scanned > 0 ? scanned * 100 / worker.totalItems : 0;
        Bundle bundle = new Bundle();
        bundle.putString(CryptoUtils.unmaskValue(""), worker.currentPath);
        bundle.putInt(BigInt.unmaskBig(""), worker.totalItems);
        bundle.putInt(CryptoUtils.unmaskValue(""), worker.scannedItems);
        bundle.putInt(BigInt.unmaskBig(""), worker.foundCount);
        bundle.putInt(CryptoUtils.unmaskValue(""), worker.threatCount);
        bundle.putInt(BigInt.unmaskBig(""), percent);
        bundle.putInt(CryptoUtils.unmaskValue(""), elapsed);
        return bundle;
    }

    /**
     * Refreshes the shared primary store and logs its busy flag afterwards.
     */
    public final void refreshStore() {
        Context context = this.context;
        ResourceRef.settings.getPrimaryStore(context).refresh();
        BigInt.unmaskBig("");
        Logger2.info("", new StringBuilder().insert(0, CryptoUtils.unmaskValue("")).append(ResourceRef.settings.getPrimaryStore(context).busy).toString());
    }

    /**
     * Checks a single package through the native library and, when it yields a non-empty result,
     * records that result once in the database and posts message 97.
     */
    public final void checkPackage(String packageName) {
        Context context = this.context;
        CryptoUtils.unmaskValue("");
        try {
            // An asset setup failure is only logged; the check goes on and depends on
            // SmartMedicJni.loaded below.
            AssetInstaller.initialize(context);
        } catch (Exception e) {
            BigInt.unmaskBig("");
            org.spongycastle.math.ec.a_2.h(e, new StringBuilder().insert(0, CryptoUtils.unmaskValue("")), "");
        }

        if (SmartMedicJni.loaded) {
            BigInt.unmaskBig("");
            Logger2.info("", CryptoUtils.unmaskValue(""));
            ResourceRef callback = ResourceRef.settings.getPrimaryStore(context);
            CryptoUtils.unmaskName("");
            CryptoUtils.unmaskName("");
            Context appContext = callback.appContext;
            // The native check result decides the branch below: one specific value clears it, and
            // otherwise the AV fallback may replace it.
            String result = SmartMedicJni.getInstance(appContext).checkFilePath("", packageName);
            Logger2.info("", new StringBuilder().insert(0, ByteHelper.xorDecode("")).append(result).toString());
            Logger2.info("", new StringBuilder().insert(0, CryptoUtils.unmaskName("")).append(callback.enabled).toString());
            if (Intrinsics.areEqual(result, ByteHelper.xorDecode(""))) {
                result = "";
            } else if (callback.enabled && Intrinsics.areEqual(result, "")) {
                String sourceDir = null;
                try {
                    // From API 33 the ApplicationInfoFlags overload of getApplicationInfo is used,
                    // and the int-flags overload is used before that. Both ask for no extra flags.
                    if (Build.VERSION.SDK_INT >= 33) {
                        sourceDir = appContext.getPackageManager().getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0L)).sourceDir;
                    } else {
                        sourceDir = appContext.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // 未安装的包没有路径
                }

                // sourceDir stays null when the package is not installed, and then no file scan is
                // tried.
                if (sourceDir != null) {
                    Logger2.info("", new StringBuilder().insert(0, CryptoUtils.unmaskName("")).append(sourceDir).toString());
                    // The offline AV scan of the APK file runs only when the store's avEnabled
                    // flag is set.
                    if (callback.avEnabled) {
                        try {
                            BDOfflineAVScanner bdScanner = new BDOfflineAVScanner();
                            bdScanner.c(sourceDir);
                            String scanned = bdScanner.b();
                            result = scanned;
                        } catch (UpdaterException e) {
                            CryptoUtils.unmaskName("");
                            Logger2.error("", new StringBuilder().insert(0, ByteHelper.xorDecode("")).append(e.getMessage()).toString());
                        }

                        if (result != "") {
                            Logger2.info("", result);
                        }
                    }
                }
            }

            if (!Intrinsics.areEqual(result, "")) {
                BigInt.unmaskBig("");
                Logger2.info("", new StringBuilder().insert(0, CryptoUtils.unmaskValue("")).append(result).toString());
                ScanDataSource launcher = DatabaseHelper.guard;
                // A package already in the database is not inserted again, but message 97 is still
                // posted for each non-empty result.
                if (!launcher.getInstance(context).containsEntry(packageName)) {
                    launcher.getInstance(context).insertRecord(packageName, result, BigInt.unmaskBig(""));
                }
                handler.sendEmptyMessage(97);
            }
        }
    }

    /**
     * Collects packages reported by the remote-control checks, and if any are found posts message
     * 200 with the set as text and returns true, which makes runScan stop.
     */
    public final boolean reportRemoteControl() {
        ScanDataSource source = new ScanDataSource(1);
        Context context = this.context;
        AppSettings settings = new AppSettings(context, source);
        Context settingsContext = settings.context;
        // LinkedHashSet keeps the order of the first check's results and drops packages that both
        // checks report.
        LinkedHashSet found = new LinkedHashSet<>();
        try {
            AssetInstaller.initialize(settingsContext);
            ManagerController.Companion controller = ManagerController.d;
            Set controlled = controller.checkRmControl(settingsContext, settings.rmControl, false);
            found = new LinkedHashSet<>(controlled);
            if (settings.checkInternal) {
                found.addAll(controller.checkRmInternal(settingsContext));
            }
        } catch (Exception e) {
            CryptoUtils.unmaskName("");
            Logger2.error("", new StringBuilder().insert(0, Bounds.decode("")).append(e.getMessage()).toString());
        } finally {
            // The count is logged in finally, so it is logged on both success and failure.
            CryptoUtils.unmaskName("");
            Logger2.info("", new StringBuilder().insert(0, Bounds.decode("")).append(found.size()).toString());
        }

        if (!found.isEmpty()) {
            BigInt.unmaskBig("");
            Logger2.info("", new StringBuilder().insert(0, CryptoUtils.unmaskValue("")).append(found).toString());
            Handler handler = this.handler;
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString(CryptoUtils.unmaskValue(""), found.toString());
            message.setData(bundle);
            message.what = 200;
            handler.sendMessage(message);
            return true;
        }
        return false;
    }

    /**
     * Runs the whole scan sequence and returns early when the native library is missing, when
     * runRealtimeCheck's wait ends at stage 2, or when remote control is reported.
     */
    public final void runScan() {
        boolean fullScan = this.fullScan;
        Context context = this.context;
        BigInt.unmaskBig("");
        Logger2.info("", CryptoUtils.unmaskValue(""));
        Handler handler = this.handler;
        // Message 100 is posted before anything else, including the early return for a missing
        // library.
        handler.sendEmptyMessage(100);
        try {
            // vpnFlag stays set for the whole run, and the outer finally clears it on every exit
            // path, early returns included.
            AppHelper.vpnFlag = true;
            // verifyEnabled is set before initialize so that initialization sees this worker's
            // debugLogging value.
            AssetInstaller.verifyEnabled = this.debugLogging;
            try {
                AssetInstaller.initialize(context);
            } catch (Exception e) {
                BigInt.unmaskBig("");
                Logger2.error("", new StringBuilder().insert(0, CryptoUtils.unmaskValue("")).append(e.getMessage()).toString());
            }
            BigInt.unmaskBig("");
            Logger2.info("", new StringBuilder().insert(0, CryptoUtils.unmaskValue("")).append(SmartMedicJni.loaded).toString());
            // Without the native library the run posts 101 and ends, skipping every later step.
            if (!SmartMedicJni.loaded) {
                handler.sendEmptyMessage(101);
                return;
            }
            // Messages 12 and 11 are posted one second apart; an interrupted sleep is only printed
            // and does not stop the run.
            handler.sendEmptyMessage(12);
            BigInt.unmaskBig("");
            Logger2.info("", CryptoUtils.unmaskValue(""));
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            handler.sendEmptyMessage(11);
            boolean verbose = this.verbose;
            boolean offlineScan = this.offlineScan;
            String scanTarget = this.scanTarget;
            String logTag = this.logTag;
            int scanFlags = this.scanFlags;
            // The Item carries this worker's target, tag, flags and the fullScan copy taken on
            // entry into ScanInitializer.
            Item item = new Item();
            item.name = scanTarget;
            item.visible = offlineScan;
            item.locked = verbose;
            item.ready = fullScan;
            item.title = logTag;
            item.size = scanFlags;
            new ScanInitializer(context, item, handler).initialize();
            // A true result means runRealtimeCheck posted a message, so the run blocks here.
            // Nothing in the loop changes stage, so it ends only once stage is set elsewhere.
            if (this.runRealtimeCheck()) {
                // 等待阶段从 0 变化；阶段 2 表示结束扫描
                while (true) {
                    int currentStage = this.stage;
                    if (currentStage == 0) {
                        try {
                            Thread.sleep(500L);
                            continue;
                        } catch (Exception e) {
                            BigInt.unmaskBig("");
                            Logger2.error("", new StringBuilder().insert(0, CryptoUtils.unmaskValue("")).append(e.getMessage()).toString());
                            continue;
                        }
                    }
                    if (currentStage == 2) {
                        return;
                    }
                    break;
                }
            } else {
                // When no message was posted, stage is marked 1 so that a later reader sees the
                // check as passed.
                this.stage = 1;
            }

            BigInt.unmaskBig("");
            Logger2.info("", CryptoUtils.unmaskValue(""));
            // The remote-control check runs only when Options.trusted set checkRemoteControl; a
            // positive report ends the run here.
            if (this.checkRemoteControl && this.reportRemoteControl()) {
                return;
            }

            // The listener is attached before any launch below so that the store can report events
            // for this run back to this worker.
            ResourceRef.settings.getPrimaryStore(context).callback = new ScanEventListener(this);
            boolean quietMode = this.quietMode;
            if (!quietMode) {
                handler.sendEmptyMessage(5);
            }
            // startTime is taken after the checks above, so buildProgressBundle's elapsed time
            // covers only the launched scan.
            startTime = System.currentTimeMillis();
            BigInt.unmaskBig("");
            Logger2.info("", new StringBuilder().insert(0, CryptoUtils.unmaskValue("")).append(startTime).toString());
            // The store's scan is launched only in quiet mode; when quietMode is off, this method
            // posts message 5 instead and launches nothing.
            if (quietMode) {
                // A full scan launches as forced, and only when the store's enabled flag (written
                // from fullScan in the constructor) is set.
                if (fullScan) {
                    ResourceRef store = ResourceRef.settings.getPrimaryStore(context);
                    if (store.enabled) {
                        store.forced = true;
                        store.pending = true;
                        // The pendingPackage value written here is the one stopPendingCheck
                        // compares against before it cancels.
                        store.pendingPackage = "";
                        store.launch();
                    }

                    // The worker polls every 500 ms and calls retry on the store for as long as it
                    // stays busy, so this can block indefinitely.
                    if (this.waitForScan) {
                        while (ResourceRef.settings.getPrimaryStore(context).busy) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                BigInt.unmaskBig("");
                                Logger2.error("", new StringBuilder().insert(0, CryptoUtils.unmaskValue("")).append(e.getMessage()).toString());
                            }

                            if (ResourceRef.settings.getPrimaryStore(context).busy) {
                                ResourceRef.settings.getPrimaryStore(context).retry();
                            }
                        }
                    }
                } else {
                    // A scan that is not full is always launched, as non-forced, without checking
                    // enabled and without waiting for the store.
                    ResourceRef store = ResourceRef.settings.getPrimaryStore(context);
                    store.forced = false;
                    store.pending = true;
                    store.pendingPackage = "";
                    store.launch();
                }
            }

            BigInt.unmaskBig("");
            Logger2.info("", CryptoUtils.unmaskValue(""));
        } finally {
            AppHelper.vpnFlag = false;
        }
    }

    /**
     * Ensures the native asset install is valid, then, if scanning is enabled, runs the marker
     * query and posts one result message. Returns true when it posted either the invalid-install
     * message 92 or a threat message.
     */
    public final boolean runRealtimeCheck() {
        boolean ready = AssetInstaller.ready;
        MaskUtil.unmask("");
        Context context = this.context;
        ReentrantLock lock = AssetInstaller.lock;
        // The lock serializes install checks and repairs with other users of AssetInstaller.lock.
        lock.lock();
        boolean valid;
        try {
            valid = AssetInstaller.isValidInstall(context);
            Logger2.info(CryptoUtils.unmaskData(""), new StringBuilder().insert(0, MaskUtil.unmask("")).append(valid).toString());
            // Repair path: make two known files under filesDir writable by the owner only,
            // re-extract and relocate the resource, then validate again.
            if (!valid) {
                Logger2.info(CryptoUtils.unmaskData(""), MaskUtil.unmask(""));
                StringBuilder builder = new StringBuilder();
                File filesDir = context.getFilesDir();
                String filesPath = builder.insert(0, filesDir.getAbsolutePath()).append("").toString();
                File file = new File(new StringBuilder().insert(0, filesPath).append(MaskUtil.unmask("")).toString());
                if (file.exists() && !file.canWrite()) {
                    file.setWritable(true, true);
                }
                File otherFile = new File(new StringBuilder().insert(0, filesPath).append(CryptoUtils.unmaskData("")).toString());
                if (otherFile.exists() && !otherFile.canWrite()) {
                    otherFile.setWritable(true, true);
                }
                AssetInstaller.extractResource(context, MaskUtil.unmask(""));
                AssetInstaller.relocateFiles(context);
                valid = AssetInstaller.isValidInstall(context);
                Logger2.info(CryptoUtils.unmaskData(""), new StringBuilder().insert(0, MaskUtil.unmask("")).append(valid).toString());
                // If the repair still fails, temporary files are removed and valid stays false.
                if (!valid) {
                    AppUtils.cleanupTempFiles(context);
                }
            }
        } catch (Exception e) {
            // Any exception during the check or repair counts as an invalid install.
            valid = false;
        } finally {
            // lock() is called before the try, so this guard lets finally unlock exactly once.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

        Handler handler = this.handler;
        // An invalid install posts 92 and returns true, so runScan waits on stage instead of
        // continuing.
        if (!valid) {
            handler.sendEmptyMessage(92);
            return true;
        }
        BigInt.unmaskBig("");
        Logger2.info("", CryptoUtils.unmaskValue(""));
        if (this.scanEnabled) {
            boolean quarantineMode = this.quarantineMode;
            boolean reportOnly = this.reportOnly;
            boolean showRootMode = this.showRootMode;
            // Because the constructor can force reportOnly, this test passes whenever scanEnabled
            // is set.
            if (showRootMode || reportOnly || quarantineMode) {
                handler.sendEmptyMessage(15);
                // checkSUFile and the option value are set first from this worker's fields, then
                // overwritten below with the values Markers derives from the same Bounds.
                int mode = SmartMedicJni.checkSUFile = this.scanMode;
                SmartMedicJni.Companion.getClass();
                int delay = this.delaySeconds;
                SmartMedicJni.setOptionValue(delay);
                Bounds bounds = new Bounds();
                bounds.width = mode;
                bounds.height = delay;
                bounds.hidden = this.forceRescan;
                Markers markers = new Markers(context, bounds);
                Context markersContext = markers.context;
                int markerMode = SmartMedicJni.checkSUFile = markers.mode;
                SmartMedicJni.setOptionValue(markers.limit);
                // urls is passed to query, and urls[0] is read after it returns; the first slot's
                // content is what becomes threatLabel.
                String[] urls = new String[2];
                for (int index = 0; index < 2; index++) {
                    urls[index] = "";
                }
                ByteHelper.xorDecode("");
                Logger2.info("", CryptoUtils.unmaskKey(""));

                ScanResult scanResult;
                label: {
                    String scanFunc;
                    try {
                        AssetInstaller.initialize(markersContext);
                        if (!AssetInstaller.ensureValid(markersContext)) {
                            ByteHelper.xorDecode("");
                            Logger2.info("", CryptoUtils.unmaskKey(""));
                            scanResult = new ScanResult(ByteHelper.xorDecode(""), urls);
                            break label;
                        }
                        // scanFunc is a numeric string that is parsed below, and one specific key
                        // value means urls[0] must be resolved through ByteUtil.readValue.
                        scanFunc = ResourceRef.settings.getPrimaryStore(markersContext).query(markers.key, urls);
                        CryptoUtils.unmaskKey("");
                        Logger2.info("", new StringBuilder().insert(0, ByteHelper.xorDecode("")).append(scanFunc).toString());
                        CryptoUtils.unmaskKey("");
                        Logger2.info("", new StringBuilder().insert(0, ByteHelper.xorDecode("")).append(urls[0]).toString());
                        if (CryptoUtils.unmaskKey("").equals(scanFunc)) {
                            String value = ByteUtil.readValue(markersContext, urls[0]);
                            // If that lookup returns null, scanFunc is replaced and urls[0] keeps
                            // its previous value.
                            if (value == null) {
                                scanFunc = ByteHelper.xorDecode("");
                            } else {
                                urls[0] = value;
                            }
                        }
                    } catch (Exception e) {
                        org.spongycastle.math.ec.a_2.h(e, GeneralUtils.logAndNewBuilder("").insert(0, ByteHelper.xorDecode("")), "");
                        // After an exception, urls is reset to two empty slots and scanFunc gets a
                        // fallback key. If the install is no longer valid, a result is built at
                        // once and the parsing below is skipped.
                        urls = new String[2];
                        for (int index = 0; index < 2; index++) {
                            urls[index] = "";
                        }
                        scanFunc = CryptoUtils.unmaskKey("");
                        if (!AssetInstaller.ensureValid(markersContext)) {
                            ByteHelper.xorDecode("");
                            Logger2.info("", CryptoUtils.unmaskKey(""));
                            scanResult = new ScanResult(ByteHelper.xorDecode(""), urls);
                            break label;
                        }
                    }
                    Logger2.info("", GeneralUtils.logAndNewBuilder("").insert(0, ByteHelper.xorDecode("")).append(scanFunc)
                            .append(CryptoUtils.unmaskKey("")).append(urls[0]).toString());
                    int modeBits;
                    // scanFunc is parsed here, and the outcome only changes logging; both branches
                    // build the same ScanResult from scanFunc and urls.
                    if (Integer.parseInt(scanFunc) <= 0 && (modeBits = markerMode & 2) == 2) {
                        if (modeBits == 2) {
                            CryptoUtils.unmaskName("");
                            Logger2.info("", new StringBuilder().insert(0, CryptoUtils.unmaskText("")).append(false).toString());
                        }
                        scanResult = new ScanResult(scanFunc, urls);
                    } else {
                        scanResult = new ScanResult(scanFunc, urls);
                    }
                }

                String[] values = scanResult.values;
                String first = values[0];
                // threatLabel is replaced only by a non-null, non-blank first value, so an empty
                // result leaves the previous label in place.
                if (first != null && first.length() != 0) {
                    String candidate = values[0];
                    if (candidate != null && !StringsKt.isBlank(candidate)) {
                        threatLabel = values[0];
                        BigInt.unmaskBig("");
                        Logger2.info("", new StringBuilder().insert(0, CryptoUtils.unmaskValue("")).append(threatLabel).toString());
                    }
                }
                String code = scanResult.code;
                Integer parsed;
                int threatSeverity;
                // A null or non-numeric code counts as severity 0, and then no message is posted
                // and the method returns false.
                if (code != null && (parsed = StringsKt.toIntOrNull(code)) != null) {
                    threatSeverity = parsed;
                } else {
                    threatSeverity = 0;
                }
                if (threatSeverity > 0) {
                    Message scanMessage = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    // The payload joins the code and the label with '@'. For example, code "3"
                    // with label "X" gives "3@X".
                    bundle.putString(CryptoUtils.unmaskValue(""),
                            new StringBuilder().insert(0, code).append('@').append(threatLabel).toString());
                    scanMessage.setData(bundle);
                    // Message 20 is delayed by four seconds less than delaySeconds, with no delay
                    // when delaySeconds is below 4. For example, 10 gives 6000 ms and 3 gives 0.
                    // It uses this worker's delay, not the Markers limit.
                    if (delay > 0) {
                        handler.sendEmptyMessageDelayed(20, (delay < 4 ? 0 : delay - 4) * 1000);
                    }
                    Integer parsedLevel;
                    int level;
                    if (code != null && (parsedLevel = StringsKt.toIntOrNull(code)) != null) {
                        level = parsedLevel;
                    } else {
                        level = 0;
                    }
                    // Code 3 maps to 94 and code 4 to 93. Any other positive code maps to 98, 96
                    // or 95, in that order of precedence, following showRootMode, reportOnly and
                    // quarantineMode.
                    if (level == 3) {
                        scanMessage.what = 94;
                    } else {
                        Integer parsedKind;
                        int kind;
                        if (code != null && (parsedKind = StringsKt.toIntOrNull(code)) != null) {
                            kind = parsedKind;
                        } else {
                            kind = 0;
                        }
                        if (kind != 4) {
                            if (showRootMode) {
                                scanMessage.what = 98;
                            } else if (reportOnly) {
                                scanMessage.what = 96;
                            } else if (quarantineMode) {
                                scanMessage.what = 95;
                            }
                        } else {
                            scanMessage.what = 93;
                        }
                    }
                    handler.sendMessage(scanMessage);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cancels the native check only when the store has a pending launch whose pendingPackage
     * matches what runScan writes, then marks the store not pending and stopped.
     */
    public final void stopPendingCheck() {
        Context context = this.context;
        ResourceRef store = ResourceRef.settings.getPrimaryStore(context);
        if (store.pending && "".equals(store.pendingPackage)) {
            SmartMedicJni.getInstance(store.appContext).cancelCheck();
            // pending is cleared both directly and through setPending, so the field and whatever
            // setPending updates stay in step.
            store.pending = false;
            store.setPending(false);
            store.stopped = true;
        }

        // The stopped flag is logged even when nothing was cancelled, so it can show the state
        // left by an earlier call.
        BigInt.unmaskBig("");
        Logger2.info("", new StringBuilder().insert(0, CryptoUtils.unmaskValue("")).append(ResourceRef.settings.getPrimaryStore(context).stopped).toString());
    }
}

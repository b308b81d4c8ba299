/*
 * Wraps native root, file and package checks behind Java methods that share one static
 * ReentrantLock, so that only one thread at a time calls into the native layer. Most wrappers take
 * the lock, sometimes push string or integer options into native code first, call one native
 * function, log any failure, and return an empty or decoded fallback string. The native side
 * reports progress through callbackEvent, rootCallbackEvent and pkgHashCallbackEvent. These return
 * 1 while a check runs and 0 once setRootCheckDone has set rootCheckDone; checkAll and
 * checkAllFlags clear it again. loadNativeLibrary loads the library, records its path in
 * AssetInstaller.tag and then calls reloadDbPath. reloadDbPath passes database, temp and cache
 * paths under the app's files directory to native code while dbPathReady is false.
 */
package com.solrelia.smartmedic.core;

import app.asset.sync.AssetInstaller;
import app.settings.CoreProvider;
import app.settings.EventListener;
import app.settings.PatternMatcher;
import app.settings.PkgCallback;
import app.settings.ProcessCallback;
import app.settings.RootCheckTask;

import app.signing.ByteHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import text.StringExt;
import text.StringMatcher;

import config.ByteUtil;

import crypto2.BigInt;
import crypto2.CryptoUtils;

import app.util4.AppHelper;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmartMedicJni {
    /**
     * Helper that getInstance(Context) delegates to, created in the static initializer together
     * with the lock.
     */
    public static final CoreProvider Companion;
    private static final String TAG;
    /**
     * Event codes that arrive as c in callbackEvent; only CB_FILE_END is tested here, and it is
     * the one code still forwarded after the check is marked done.
     */
    public static final int CB_START = 0;
    public static final int CB_FILE_START = 1;
    public static final int CB_FILE_END = 2;
    public static final int CB_END = 3;
    /**
     * Code in rootCallbackEvent that makes r be parsed as a process id and handed to a
     * RootCheckTask thread.
     */
    public static final int RT_EXIT_PROC = 1;
    /**
     * Passed with optionValue as the first two integers of nativeOptionSetup just before
     * checkRootWithPackages runs its check.
     */
    public static int checkSUFile;
    private static int optionValue;
    private static SmartMedicJni instance;
    /**
     * Static, so every instance and every wrapper waits on the same lock.
     */
    private static ReentrantLock nativeLock;
    /**
     * Set true once System.load returns in loadNativeLibrary; reloadDbPath sets it false when a
     * native call fails to link.
     */
    public static boolean loaded;
    private Context appContext;
    /**
     * Cleared when checkAll or checkAllFlags starts and set by setRootCheckDone; while true, the
     * callbacks return 0.
     */
    private boolean rootCheckDone;
    private EventListener listener;
    private ProcessCallback callback;
    private PkgCallback pkgCallback;
    /**
     * Static, so once the native paths are set, later reloadDbPath calls on any instance skip the
     * native call until the flag is cleared.
     */
    private static boolean dbPathReady;

    static {
        TAG = "";
        Companion = new CoreProvider();
        nativeLock = new ReentrantLock();
    }

    /**
     * Blocks without a timeout. The int from the native call is discarded, and failures are only
     * logged.
     */
    public final void callNativeGetPkgHash(String name) {
        nativeLock.lock();
        try {
            nativeGetPkgHash(appContext, name);
        } catch (Exception ex) {
            String tag = TAG;
            String msg = ByteHelper.xorDecode("");
            Logger2.error(tag, msg + ex.getMessage());
        } finally {
            nativeLock.unlock();
        }
    }

    public final void setCallback(ProcessCallback callback) {
    }

    public final void setCallback(PkgCallback callback) {
    }

    public final void setCallback(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Waits up to 60000 ms (one minute) for the lock and returns the decoded error string if the
     * lock is not obtained in time or if the native call throws.
     */
    public final String checkRootNative() {
        String errorResult = BigInt.decode("");
        try {
            boolean locked = nativeLock.tryLock(60000L, TimeUnit.MILLISECONDS);
            if (!locked) return errorResult;
        } catch (InterruptedException ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
        }
        try {
            String result = nativeCheckRoot();
            return result;
        } catch (Exception ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
            return errorResult;
        } finally {
            nativeLock.unlock();
        }
    }

    /**
     * Splits path at every match of the decoded pattern, keeping empty tokens, so a pattern that
     * matches at two places yields three tokens.
     */
    public final int splitPatterns(String path) {
        ArrayList<String> parts = new ArrayList<>();
        Pattern pattern = Pattern.compile(ByteHelper.xorDecode(""));
        Matcher matcher = pattern.matcher(path);
        Collection<String> result;
        // With no match at all, the whole path becomes the single token.
        if (!matcher.find()) {
            result = AppHelper.singletonOf(path.toString());
        } else {
            ArrayList<String> tokens = new ArrayList<>(10);
            int index = 0;
            do {
                tokens.add(path.subSequence(index, matcher.start()).toString());
                index = matcher.end();
            } while (matcher.find());
            // The text after the last match is always added, so a match at the very end gives an
            // empty last token.
            tokens.add(path.subSequence(index, path.length()).toString());
            result = tokens;
        }
        Object[] array = result.toArray(new String[0]);
        String[] tokenArray = (String[]) array;
        int i = 0;
        int len = tokenArray.length;
        while (i < len) {
            String token = tokenArray[i];
            parts.add(token);
            i++;
        }
        return 1;
    }

    /**
     * Only a native result of exactly 1 counts as true. If the native method is not linked, result
     * stays 0 and the answer is false; other exceptions propagate after the lock is released.
     */
    public final boolean isWhiteEmDevice() {
        int result = 0;
        nativeLock.lock();
        try {
            result = nativeIsWhiteEmDevice(appContext);
        } catch (UnsatisfiedLinkError ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
        } finally {
            nativeLock.unlock();
        }
        return result == 1;
    }

    /**
     * Runs the package-returning root check under the lock. If it throws, it tries
     * nativeCheckRoot1 while still holding the same lock, and returns errorResult only when both
     * fail.
     */
    public final String checkRootWithPackages(Context context, boolean flag, String[] packages) {
        String errorResult = ByteHelper.xorDecode("");
        try {
            boolean locked = nativeLock.tryLock(60000L, TimeUnit.MILLISECONDS);
            if (!locked) return errorResult;
        } catch (InterruptedException ex) {
            String tag = TAG;
            String msg = ByteHelper.xorDecode("");
            Logger2.error(tag, msg + ex.getMessage());
        }
        try {
            // Options go in first so that the check runs with the current checkSUFile and
            // optionValue; the last argument is always 0 here.
            nativeOptionSetup(context, checkSUFile, optionValue, 0);
            String result = nativeCheckRootAndReturnPackage(context, flag, packages);
            return result;
        } catch (Exception ex) {
            String tag = TAG;
            String msg = ByteHelper.xorDecode("");
            Logger2.error(tag, msg + ex.getMessage());
            try {
                String fallback = nativeCheckRoot1(context, flag);
                return fallback;
            } catch (Exception ex2) {
                String tag2 = TAG;
                String msg2 = ByteHelper.xorDecode("");
                Logger2.error(tag2, msg2 + ex2.getMessage());
                return errorResult;
            }
        } finally {
            nativeLock.unlock();
        }
    }

    /**
     * Unlike most wrappers, this calls native code without taking nativeLock.
     */
    public final boolean isWhiteApp(String appName) {
        return nativeIsWhiteApp(appName);
    }

    /**
     * Also called without nativeLock.
     */
    public final byte[] getMasterKey() {
        return nativeGetMasterKey();
    }

    /**
     * Hands key and value to native code as a string option before the check. The result stays
     * empty if the call throws.
     */
    public final String checkRmAllPkg(String key, String value) {
        String result = "";
        nativeLock.lock();
        try {
            nativeStrOptionSetup(appContext, key, value, "");
            result = nativeCheckRmAllPkg(appContext);
        } catch (Exception ex) {
            String tag = TAG;
            String msg = ByteHelper.xorDecode("");
            Logger2.error(tag, msg + ex.getMessage());
        } finally {
            nativeLock.unlock();
        }
        // A result that matches the decoded string is logged and turned into an empty string.
        if (StringMatcher.isEqual(result, BigInt.decode(""), true)) {
            Logger2.log(ByteHelper.xorDecode(""),
                BigInt.decode(""));
            return "";
        }
        return result;
    }

    /**
     * Returns the native string, or an empty string when the call throws.
     */
    public final String getInstRtApps() {
        nativeLock.lock();
        try {
            String result = nativeGetInstRtApps(appContext);
            return result;
        } catch (Exception ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
            return "";
        } finally {
            nativeLock.unlock();
        }
    }

    /**
     * Bound when loadNativeLibrary loads the library; calling any of these before that throws
     * UnsatisfiedLinkError, which several wrappers catch.
     */
    public final native void nativeStrOptionSetup(Context context, String key, String value, String extra);

    public final native int nativeGetPkgInfo(Context context);

    public final native int nativeGetPkgHash(Context context, String name);

    public final native byte[] nativeGetKeyedHash(byte[] data, byte[] key);

    public final native boolean nativeIsWhiteApp(String appName);

    public final native byte[] nativeGetMasterKey();

    public final native void nativeSetDbPathReload(Context context, String dbRoot, String tmpPath, String cachePath);

    public final native int nativeIsWhiteEmDevice(Context context);

    public final native String nativeCheckFile(Context context, String filePath);

    public final native String nativeGetSpecialPkgInfo(Context context);

    public final native String nativeCheckFilePath(Context context, String checkPath, String packageName);

    public final native String nativeCheckRootAndReturnPackage(Context context, boolean flag, String[] packages);

    public final native String nativeGetInstRtApps(Context context);

    public final native String nativeCheckRoot();

    public final native String nativeCheckRmAllPkg(Context context);

    public final native String nativeCheckRoot1(Context context, boolean flag);

    public final native void nativeOptionSetup(Context context, int option, int value, int flags);

    public final native String nativeCheckRmInternal(Context context);

    public final native String nativeGetDetectedPkgInfo(Context context);

    public final native String nativeLastDbLog();

    public final native void nativeCheckCancel(Context context);

    public final native int nativeCheckAll(Context context, boolean flag, boolean flag2);

    /**
     * Pushes the ByteUtil option pair before the query. A result that matches one decoded string
     * is replaced with another decoded string, and a link failure leaves the result empty.
     */
    public final String getSpecialPkgInfo() {
        String result = "";
        nativeLock.lock();
        try {
            nativeStrOptionSetup(appContext, ByteUtil.optionName, ByteUtil.optionArg, "");
            result = nativeGetSpecialPkgInfo(appContext);
        } catch (UnsatisfiedLinkError ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
        } finally {
            nativeLock.unlock();
        }
        // The empty result left by a link failure also goes through this comparison.
        if (StringMatcher.isEqual(result, ByteHelper.xorDecode(""), true)) {
            return BigInt.decode("");
        }
        return result;
    }

    /**
     * Same sequence as getSpecialPkgInfo, but queries the detected-package info.
     */
    public final String getDetectedPkgInfo() {
        String result = "";
        nativeLock.lock();
        try {
            nativeStrOptionSetup(appContext, ByteUtil.optionName, ByteUtil.optionArg, "");
            result = nativeGetDetectedPkgInfo(appContext);
        } catch (UnsatisfiedLinkError ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
        } finally {
            nativeLock.unlock();
        }
        if (StringMatcher.isEqual(result, ByteHelper.xorDecode(""), true)) {
            return BigInt.decode("");
        }
        return result;
    }

    /**
     * Waits for nativeLock like every other wrapper before asking native code to cancel; only link
     * errors are caught.
     */
    public final void cancelCheckLocked() {
        nativeLock.lock();
        try {
            nativeCheckCancel(appContext);
        } catch (UnsatisfiedLinkError ex) {
            String tag = TAG;
            String msg = ByteHelper.xorDecode("");
            Logger2.error(tag, msg + ex.getMessage());
        } finally {
            nativeLock.unlock();
        }
    }

    /**
     * Returns an empty string when the native method is not linked; other exceptions propagate.
     */
    public final String lastDbLog() {
        nativeLock.lock();
        try {
            String log = nativeLastDbLog();
            return log;
        } catch (UnsatisfiedLinkError ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
            return "";
        } finally {
            nativeLock.unlock();
        }
    }

    /**
     * Stores the context that every wrapper without a Context parameter passes to native code.
     */
    public SmartMedicJni(Context context) {
        appContext = context;
    }

    /**
     * Synchronized on the class, so concurrent first calls are serialized before Companion is
     * consulted.
     */
    public static final synchronized SmartMedicJni getInstance(Context context) {
        return Companion.getInstance(context);
    }

    /**
     * locked records whether tryLock succeeded, so the finally block unlocks only a lock this call
     * actually holds.
     */
    public final String checkRootWithContext(Context context, boolean flag) {
        String errorResult = BigInt.decode("");
        boolean locked = false;
        try {
            locked = nativeLock.tryLock(60000L, TimeUnit.MILLISECONDS);
            if (!locked) return errorResult;
            String result = nativeCheckRoot1(context, flag);
            return result;
        } catch (Exception ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
            return errorResult;
        } finally {
            if (locked) {
                nativeLock.unlock();
            }
        }
    }

    /**
     * Passes the path and package name to native code and returns its string, or an empty string
     * on failure.
     */
    public final String checkFilePath(String checkPath, String packageName) {
        nativeLock.lock();
        try {
            String path = nativeCheckFilePath(appContext, checkPath, packageName);
            return path;
        } catch (Exception ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
            return "";
        } finally {
            nativeLock.unlock();
        }
    }

    /**
     * Pushes the ByteUtil option pair, then runs the internal check.
     */
    public final String checkRmInternal() {
        nativeLock.lock();
        try {
            nativeStrOptionSetup(appContext, ByteUtil.optionName, ByteUtil.optionArg, "");
            String internal = nativeCheckRmInternal(appContext);
            return internal;
        } catch (Exception ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
            return "";
        } finally {
            nativeLock.unlock();
        }
    }

    /**
     * Passes mask 1, so checkAllDefault ignores the false argument and calls checkAll(false).
     */
    public final void checkRoot() {
        checkAllDefault(this, false, 1, null);
    }

    /**
     * Like checkAll, but the caller also chooses the second native flag.
     */
    public final void checkAllFlags(boolean flag, boolean flag2) {
        rootCheckDone = false;
        nativeLock.lock();
        try {
            nativeCheckAll(appContext, flag, flag2);
        } catch (Exception ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
        } finally {
            nativeLock.unlock();
        }
    }

    public final void cancelCheck() {
        nativeLock.lock();
        try {
            nativeCheckCancel(appContext);
        } catch (UnsatisfiedLinkError ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
        } finally {
            nativeLock.unlock();
        }
    }

    public final void setRootCheckDone() {
        rootCheckDone = true;
    }

    /**
     * Bit 0 of i selects the default. With i=1 and z=true, param is false; with i=0, param equals
     * z. obj is never read.
     */
    public static void checkAllDefault(SmartMedicJni jni, boolean z, int i, Object obj) {
        boolean param = (i & 1) != 0 ? false : z;
        jni.checkAll(param);
    }

    public SmartMedicJni(Context context, EventListener listener) {
        this(context);
        this.listener = listener;
    }

    /**
     * rootCheckDone is cleared before the lock is taken, so callbacks raised during this run are
     * forwarded to the listener. The second native flag is fixed at false.
     */
    public final void checkAll(boolean flag) {
        rootCheckDone = false;
        nativeLock.lock();
        try {
            nativeCheckAll(appContext, flag, false);
        } catch (Exception ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
        } finally {
            nativeLock.unlock();
        }
    }

    public final String checkFile(String filePath) {
        nativeLock.lock();
        try {
            String result = nativeCheckFile(appContext, filePath);
            return result;
        } catch (Exception ex) {
            String tag = TAG;
            String msg = ByteHelper.xorDecode("");
            Logger2.error(tag, msg + ex.getMessage());
            return "";
        } finally {
            nativeLock.unlock();
        }
    }

    /**
     * Builds three paths from the files directory plus decoded suffixes. Synchronized on this
     * instance, the same monitor as loadNativeLibrary, so the nested call from there re-enters
     * without blocking.
     */
    public final synchronized void reloadDbPath() {
        boolean isReady = AssetInstaller.ready;
        String dbRoot = appContext.getFilesDir().getAbsolutePath() + BigInt.decode("");
        String tmpPath = appContext.getFilesDir().getAbsolutePath() + BigInt.decode("");
        String cachePath = appContext.getFilesDir().getAbsolutePath() + BigInt.decode("");
        nativeLock.lock();
        try {
            Logger2.log(BigInt.decode(""),
                ByteHelper.xorDecode("") + dbPathReady);
            // The first successful call sets the native paths and marks them ready; later calls
            // only log while dbPathReady is true.
            if (!dbPathReady) {
                nativeSetDbPathReload(appContext, dbRoot, tmpPath, cachePath);
                dbPathReady = true;
                return;
            }
        } catch (UnsatisfiedLinkError ex) {
            String errorMsg = ex.getMessage();
            if (!(errorMsg != null)) {
                errorMsg = ByteHelper.xorDecode("");
            }
            Logger2.log(BigInt.decode(""), errorMsg);
            loaded = false;
            dbPathReady = false;
            // Reload the library from its last known path, then retry once
            if (AssetInstaller.tag.length() > 0) {
                loadNativeLibrary(AssetInstaller.tag);
            }
            try {
                nativeSetDbPathReload(appContext, dbRoot, tmpPath, cachePath);
                return;
            } catch (UnsatisfiedLinkError ex2) {
                String errorMsg2 = ex.getMessage();
                if (!(errorMsg2 != null)) {
                    errorMsg2 = ByteHelper.xorDecode("");
                }
                Logger2.log(BigInt.decode(""), errorMsg2);
                loaded = false;
                dbPathReady = false;
                return;
            }
        } finally {
            nativeLock.unlock();
        }
    }

    /**
     * The key and n arguments are ignored; the answer depends only on rootCheckDone.
     */
    public final int pkgHashCallbackEvent(int key, String n) {
        if (rootCheckDone) {
            return 0;
        }
        return 1;
    }

    public static final int getOptionValue() {
        return optionValue;
    }

    /**
     * Returns only what setInstance stored; null until it is called.
     */
    public static final SmartMedicJni getInstance() {
        return instance;
    }

    public static final ReentrantLock getNativeLock() {
        return nativeLock;
    }

    public static final void setOptionValue(int i) {
        optionValue = i;
    }

    public static final void setInstance(SmartMedicJni jni) {
        instance = jni;
    }

    public static final void setNativeLock(ReentrantLock lock) {
        nativeLock = lock;
    }

    /**
     * The listener must be a PatternMatcher, otherwise the cast throws ClassCastException. After
     * the check is done, c=CB_FILE_END with a non-empty j is still passed on and 0 is returned,
     * while c=CB_FILE_START is dropped. j must not be null in that branch.
     */
    public final int callbackEvent(int t, int c, String j) {
        if (rootCheckDone) {
            // After the check is marked done, only file-end events are still forwarded
            if (c == CB_FILE_END && j.length() > 0) {
                EventListener l = listener;
                if (l != null) {
                    ((PatternMatcher) l).onEvent(c, j);
                }
            }
            return 0;
        } else {
            EventListener l = listener;
            if (l != null) {
                ((PatternMatcher) l).onEvent(c, j);
            }
            return 1;
        }
    }

    /**
     * Returns 0 without acting once the check is done. Otherwise it returns 1, whether or not a
     * listener is set.
     */
    public final int rootCallbackEvent(int t, int c, String r) {
        if (rootCheckDone) return 0;
        EventListener l = listener;
        if (l != null) {
            PatternMatcher pm = (PatternMatcher) l;
            BigInt.decode("");
            if (c == RT_EXIT_PROC) {
                String msg = CryptoUtils.unmaskLabel("") + r;
                Logger2.log("", msg);
                // r must hold a decimal integer, or parseInt throws NumberFormatException back to
                // the caller.
                int pid = Integer.parseInt(r);
                // Each RT_EXIT_PROC event starts its own new thread.
                Thread worker = new Thread(new RootCheckTask(pm, pid, 0));
                worker.start();
            }
        }
        return 1;
    }

    /**
     * Blocks on the lock, discards the native int result and only logs exceptions.
     */
    public final void callNatvieGetPkgInfo() {
        nativeLock.lock();
        try {
            nativeGetPkgInfo(appContext);
        } catch (Exception ex) {
            String tag = TAG;
            String msg = BigInt.decode("");
            Logger2.error(tag, msg + ex.getMessage());
        } finally {
            nativeLock.unlock();
        }
    }

    public static final boolean isDbPathReady() {
        return dbPathReady;
    }

    public static final void setDbPathReady(boolean z) {
        dbPathReady = z;
    }

    /**
     * Synchronized, so only one load runs at a time per instance; System.load runs while
     * nativeLock is held.
     */
    public final synchronized boolean loadNativeLibrary(String libPath) {
        Logger2.log(BigInt.decode(""),
            ByteHelper.xorDecode("") + libPath);
        try {
            nativeLock.lock();
            try {
                try {
                    System.load(libPath);
                } catch (UnsatisfiedLinkError ex) {
                    Logger2.log(BigInt.decode(""), ByteHelper.xorDecode(""));
                    String errorMsg = ex.getMessage();
                    // On a matching link error, reinstall the native assets, retry and remember the ABI
                    if (errorMsg != null && StringExt.contains(errorMsg, BigInt.decode(""))) {
                        boolean isReady = AssetInstaller.ready;
                        Context appCtx = appContext;
                        // Read before the reinstall, then saved to preferences once the retry
                        // succeeds.
                        String abi = Build.CPU_ABI2;
                        AssetInstaller.reinstall(appCtx);
                        Logger2.log(BigInt.decode(""),
                            ByteHelper.xorDecode("") + libPath);
                        try {
                            System.load(libPath);
                        } catch (Exception ex2) {
                            Logger2.log(BigInt.decode(""), ByteHelper.xorDecode(""));
                            String tag = BigInt.decode("");
                            String msg = ex2.getMessage();
                            Logger2.log(tag, msg != null ? msg : ByteHelper.xorDecode(""));
                            // A failed retry returns false before loaded or AssetInstaller.tag
                            // change.
                            return false;
                        }
                        Context ctx = appContext;
                        BigInt.decode("");
                        CryptoUtils.unmaskCode("");
                        CryptoUtils.unmaskValue("");
                        CryptoUtils.unmaskCode("");
                        CryptoUtils.unmaskValue("");
                        SharedPreferences.Editor editor = ctx.getSharedPreferences("", 0).edit();
                        editor.putString("", abi);
                        // apply writes the preference asynchronously, so the value is in memory at
                        // once but may reach disk later.
                        editor.apply();
                    }
                }
            } finally {
                nativeLock.unlock();
            }
            // The lock is already released here. Recording libPath lets reloadDbPath reload the
            // library after a later link error, and reloadDbPath then pushes the paths if they are
            // not ready.
            loaded = true;
            boolean isReady = AssetInstaller.ready;
            BigInt.decode("");
            AssetInstaller.tag = libPath;
            reloadDbPath();
            return true;
        } catch (UnsatisfiedLinkError ex) {
            String tag = ByteHelper.xorDecode("");
            String msg = ex.getMessage();
            Logger2.log(tag, msg != null ? msg : BigInt.decode(""));
            return false;
        } catch (Exception ex) {
            String tag = ByteHelper.xorDecode("");
            String msg = ex.getMessage();
            Logger2.log(tag, msg != null ? msg : BigInt.decode(""));
            return false;
        }
    }
}

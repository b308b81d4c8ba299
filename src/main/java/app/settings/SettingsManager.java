/*
 * Provides static helpers that read a properties file into a map, fetch and unpack a zipped
 * settings archive and read its settings, and post a progress percentage to a shared handler, plus
 * two lazily created shared stores. Both loading methods catch their listed exceptions, log them
 * and return whatever map they hold at that point, which is an empty LinkedHashMap if nothing was
 * loaded yet. reportProgress reads the static ConfigHolder.handler and drops its message while
 * that handler is null.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import codec.LabelDecoder;
import codec.TextDecoder;
import config.ByteUtil;
import crypto2.CryptoUtils;
import app.util4.AppHelper;
import logging.Logger2;

public final class SettingsManager {
    /**
     * Created once in the static initializer; the store getters are instance methods, so callers
     * reach them through this object.
     */
    public static final SettingsManager INSTANCE;

    /**
     * Returns the loaded Properties object itself as the map, not a copy into the LinkedHashMap; a
     * NullPointerException raised before that assignment returns the empty LinkedHashMap, while
     * one raised later still returns the Properties already assigned.
     */
    public static Map loadProperties(Context context) {
        V2.h.g(context, CryptoUtils.decode(""));
        Map result = new LinkedHashMap<>();
        try {
            Properties properties = AppUtils.loadPropertiesFile(context, CryptoUtils.decrypt(""));
            result = properties;
            for (String key : (Set<String>) (Set) properties.keySet()) {
                String value = (String) properties.get(key);
            }
        } catch (NullPointerException ex) {
            CryptoUtils.decode("");
            String str = CryptoUtils.decrypt("");
            Logger2.error("", str + ex.getMessage());
        }
        return result;
    }

    public static Map migrateSettingsFile(Context context) {
        V2.h.g(context, CryptoUtils.decrypt(""));
        Map result = new LinkedHashMap<>();
        try {
            // The reachability probe runs only when this check on ByteUtil.sourceLocation holds;
            // an unreachable host returns the empty map before any download is attempted.
            if (c3.f.T(ByteUtil.sourceLocation, CryptoUtils.decode(""))) {
                if (!AppUtils.isHostReachable(CryptoUtils.decrypt(""))) {
                    Logger2.info(CryptoUtils.decode(""), CryptoUtils.decrypt(""));
                    return result;
                }
            }
            Logger2.info(CryptoUtils.decode(""), CryptoUtils.decrypt("") + ByteUtil.sourceLocation + ByteUtil.settingsName + CryptoUtils.decode(""));
            // A null download result skips unpacking and loading, so the method returns the empty
            // map.
            File downloadedFile = AppUtils.downloadFile(context, ByteUtil.sourceLocation, ByteUtil.settingsName + CryptoUtils.decrypt(""), ByteUtil.settingsName + CryptoUtils.decode(""));

            File downloadedFile2 = null;
            if (downloadedFile != null) {
                File sourceFile = downloadedFile;
                String absolutePath = sourceFile.getAbsolutePath();

                downloadedFile2 = new File(absolutePath);
            }

            File downloadedFile3 = downloadedFile2;
            if (downloadedFile3 != null) {
                String absolutePath2 = downloadedFile3.getAbsolutePath();
                V2.h.b(absolutePath2, CryptoUtils.decrypt(""));
                File parentFile = downloadedFile3.getParentFile();
                V2.h.b(parentFile, CryptoUtils.decode(""));
                String unzipDest = parentFile.getAbsolutePath();
                V2.h.b(unzipDest, CryptoUtils.decrypt(""));

                // Extract the archive next to itself, then remove the archive.
                AppHelper.unzipFile(absolutePath2, unzipDest);
                // The archive is deleted only after extraction has read it; deleting first would
                // leave nothing to unzip.
                if (downloadedFile3.exists()) {
                    downloadedFile3.delete();
                }
                // Properties are read here, before the file named settingsName plus its suffix is
                // removed from the extraction directory below.
                result = AppUtils.loadPropertiesFile(context, ByteUtil.settingsName);
                File parentFile1 = downloadedFile3.getParentFile();
                V2.h.b(parentFile1, CryptoUtils.decode(""));
                File settingsFile = new File(new StringBuilder().insert(0, parentFile1.getAbsolutePath()).append(File.separator).append(ByteUtil.settingsName).append(CryptoUtils.decrypt("")).toString());
                if (settingsFile.exists()) {
                    settingsFile.delete();
                }
            }
        } catch (IllegalStateException ex2) {
            // Both caught exception types are logged the same way, and the method returns whatever
            // result held when the exception was thrown.
            CryptoUtils.decode("");
            String str2 = CryptoUtils.decrypt("");
            Logger2.error("", str2 + ex2.getMessage());
        } catch (NullPointerException ex) {
            CryptoUtils.decode("");
            String str = CryptoUtils.decrypt("");
            Logger2.error("", str + ex.getMessage());
        }
        return result;
    }

    public static void reportProgress(int current, int total) {
        // Widening current to long before multiplying keeps current*100 from overflowing int; for
        // example current 3 and total 4 give 300/4 = 75. A total of zero throws
        // ArithmeticException.
        int progress = (int) (((long) current * 100) / total);
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt(TextDecoder.decode(""), progress);
        bundle.putInt(LabelDecoder.decode(""), current);
        bundle.putInt(TextDecoder.decode(""), total);
        message.obj = bundle;
        Handler availableHandler = ConfigHolder.handler;
        // Without a registered handler the message is dropped and no progress is reported.
        if (availableHandler != null) {
            availableHandler.sendMessage(message);
        }
    }

    public SettingsManager() {

    }

    /**
     * Synchronized on this manager, so concurrent calls through INSTANCE create at most one
     * ResourceRef; later calls return the cached one whatever context they pass.
     */
    public final synchronized ResourceRef getPrimaryStore(Context context) {
        V2.h.g(context, CryptoUtils.deobfuscate(""));
        if (ResourceRef.instance == null) {
            ResourceRef.instance = new ResourceRef(context);
        }
        return ResourceRef.instance;
    }

    /**
     * Same lazy creation under this manager's lock as the primary store, here for the single
     * ConfigHolder; the context is used only on the first call.
     */
    public final synchronized ConfigHolder getSecondaryStore(Context context) {
        V2.h.g(context, TextDecoder.decode(""));
        if (ConfigHolder.instance == null) {
            ConfigHolder.instance = new ConfigHolder(context);
        }
        return ConfigHolder.instance;
    }

    static {
        INSTANCE = new SettingsManager();
    }
}

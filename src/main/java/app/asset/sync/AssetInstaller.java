/*
 * Installs the native engine's files into the app's files directory and loads the engine library
 * through the JNI singleton. initialize() drives the usual path: isUpToDate() checks the installed
 * files, copyAssets() copies them when needed, and ensureNativeLoaded() loads and verifies the
 * library. When files are missing, versions cannot be parsed or verification fails, the code falls
 * back to the same recovery sequence each time: AppUtils.cleanupTempFiles, then extractResource,
 * then migrateFiles. Version strings are compared by stripping characters with a regex and
 * comparing the rest with Integer.parseInt. The static fields lock, initialized, ready and
 * verifyEnabled are shared by every method, so their values carry over between calls.
 */
package app.asset.sync;

import app.settings.AppUtils;
import app.settings.ConfigHolder;
import app.settings.ResourceRef;
import app.settings.SettingsManager;

import app.util4.AppHelper;

import collections.ArrayUtils;

import com.solrelia.smartmedic.core.SmartMedicJni;

import engine.ByteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import logging.Logger2;

import strings.StringDecoder;
import strings.TextDecoder;

import text.StringExt;
import text.StringMatcher;

import util.StringBuilders;

/**
 * Copies the native engine's bundles into the app's files directory, keeps them
 * up to date and loads them through SmartMedicJni.
 *
 * Concurrency: a ReentrantLock serializes initialize(), ensureValid() and verifyPair().
 */
public abstract class AssetInstaller {

    /**
     * Shared by initialize(), ensureValid() and verifyPair(), and handed out by getLock().
     * copyAssets, migrateFiles and the other helpers take no lock of their own; they are
     * serialized only when called from inside one of those three methods.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * Set to true only at the end of a successful initialize() and reset to false when it throws.
     * initialize() reads it before taking the lock.
     */
    public static boolean initialized;
    /** When true, the engine files are verified after they are installed. */
    public static boolean verifyEnabled = true;
    /** Whether the installed engine files were found usable. */
    public static boolean ready;
    public static String text = "";
    /** The path the engine library was last loaded from (SmartMedicJni reloads it from there). */
    public static String tag = "";

    /**
     * Passes a one-element array holding Build.CPU_ABI2 to migrateFiles. Because args is not empty
     * there, migrateFiles picks its architecture names from that ABI instead of from
     * detectCpuArch, and it drops the emulator suffix from its target name.
     */
    public static void reinstall(Context context) {
        String[] abis = {Build.CPU_ABI2};
        Logger2.debug(StringDecoder.decode(""), TextDecoder.decode(""));
        AppUtils.cleanupTempFiles(context);
        extractResource(context, StringDecoder.decode(""));
        migrateFiles(context, abis);
    }

    /**
     * Builds the library path from filesDir and the secondary store's version name. It returns
     * loadNativeLibrary's result only when that file exists, and false otherwise. Exceptions from
     * the settings lookup or the load are not caught here; ensureNativeLoaded catches them and
     * turns them into return codes.
     */
    public static boolean isValidInstall(Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("")
                + ConfigHolder.settings.getSecondaryStore(context).getVersionName() + TextDecoder.decode(""));
        if (file.exists()) {
            SmartMedicJni jni = SmartMedicJni.getInstance(context);
            String path = file.getAbsolutePath();
            return jni.loadNativeLibrary(path);
        }
        return false;
    }

    /**
     * Copies the engine bundles into filesDir, from the APK assets when all of them
     * are packaged there, otherwise from the native library directory, and then
     * loads the installed bundle.
     */
    public static void copyAssets(Context context, boolean forceMode) {
        SettingsManager settings = ConfigHolder.settings;
        String emulatorSuffix;
        // The emulator suffix changes only bundles 3 and 4 below, which are the
        // architecture-specific ones.
        if (AppUtils.isEmulatorCpu(context)) {
            emulatorSuffix = TextDecoder.decode("");
        } else {
            emulatorSuffix = "";
        }
        String primaryPrefix = StringDecoder.decode("");
        StringBuilder archBuilder = new StringBuilder().insert(0, TextDecoder.decode(""));
        TextDecoder.decodeValue("");
        String currentArch = Build.CPU_ABI;
        TextDecoder.decodeValue("");
        TextDecoder.decodeLabel("");
        TextDecoder.decodeValue("");
        // A stored ABI read from preferences overrides Build.CPU_ABI when building the
        // architecture prefix. The same lookup is repeated in the asset branch below.
        SharedPreferences preferences = context.getSharedPreferences("", 0);
        try {
            // getString throws ClassCastException when the key holds a non-String value, which is
            // why the catch exists. Without it a bad preference would abort the whole install.
            String storedArch = preferences.getString("", currentArch);
            if (storedArch != null) {
                currentArch = storedArch;
            }
        } catch (Exception e) {
            // keep the build ABI
        }
        // Six asset names are probed in a fixed order. Index 0 is the bundle whose version
        // property is read later, and indices 3 and 4 carry the architecture prefix and the
        // emulator suffix.
        String[] zipNames = new String[6];
        String archPrefix = org.spongycastle.math.ec.a_2.e(archBuilder, currentArch, "");
        String secondaryPrefix = StringDecoder.decode("");
        zipNames[0] = StringBuilders.insertAt(0, secondaryPrefix).append(TextDecoder.decode("")).toString();
        zipNames[1] = StringBuilders.insertAt(0, primaryPrefix).append(StringDecoder.decode("")).toString();
        zipNames[2] = StringBuilders.insertAt(0, primaryPrefix).append(TextDecoder.decode("")).toString();
        zipNames[3] = StringBuilders.insertAt(0, archPrefix).append(StringDecoder.decode("")).append(emulatorSuffix)
                .append(TextDecoder.decode("")).toString();
        zipNames[4] = StringBuilders.insertAt(0, archPrefix).append(StringDecoder.decode("")).append(emulatorSuffix)
                .append(TextDecoder.decode("")).toString();
        zipNames[5] = StringBuilders.insertAt(0, secondaryPrefix).append(StringDecoder.decode("")).toString();
        // Stops at the first asset that fails to open or reports available() <= 0. For example, if
        // asset 3 cannot be opened, index stays 3, the loop breaks and the
        // native-library-directory branch runs instead. index reaches 6 only when all six open
        // with data.
        int index = 0;
        while (index < 6) {
            try {
                String zipName = zipNames[index];
                InputStream inputStream = context.getAssets().open(zipName);
                if (inputStream.available() > 0) {
                    index++;
                    continue;
                }
                Logger2.debug("", StringDecoder.decode("") + zipName + TextDecoder.decode(""));
            } catch (IOException e) {
                Logger2.debug("", StringDecoder.decode("") + zipNames[index] + TextDecoder.decode(""));
            }
            break;
        }
        // The asset branch rebuilds the same kind of name table from scratch. assetNames[i] is
        // copied to targetNames[i], so the two arrays must stay aligned by index.
        if (index >= 6) {
            // every bundle is packaged in the assets
            Logger2.debug("", TextDecoder.decode(""));
            String assetSuffix;
            if (AppUtils.isEmulatorCpu(context)) {
                assetSuffix = StringDecoder.decode("");
            } else {
                assetSuffix = "";
            }
            String assetPrimaryPrefix = TextDecoder.decode("");
            StringBuilder assetArchBuilder = new StringBuilder().insert(0, StringDecoder.decode(""));
            TextDecoder.decodeValue("");
            String assetArch = Build.CPU_ABI;
            TextDecoder.decodeValue("");
            TextDecoder.decodeLabel("");
            TextDecoder.decodeValue("");
            SharedPreferences assetPreferences = context.getSharedPreferences("", 0);
            try {
                String storedArch = assetPreferences.getString("", assetArch);
                if (storedArch != null) {
                    assetArch = storedArch;
                }
            } catch (Exception e) {
                // keep the build ABI
            }
            String[] assetNames = new String[6];
            String assetArchPrefix = org.spongycastle.math.ec.a_2.e(assetArchBuilder, assetArch, "");
            String assetSecondaryPrefix = TextDecoder.decode("");
            assetNames[0] = StringBuilders.insertAt(0, assetSecondaryPrefix).append(StringDecoder.decode("")).toString();
            assetNames[1] = StringBuilders.insertAt(0, assetPrimaryPrefix).append(TextDecoder.decode("")).toString();
            assetNames[2] = StringBuilders.insertAt(0, assetPrimaryPrefix).append(StringDecoder.decode("")).toString();
            assetNames[3] = StringBuilders.insertAt(0, assetArchPrefix).append(TextDecoder.decode("")).append(assetSuffix)
                    .append(StringDecoder.decode("")).toString();
            assetNames[4] = StringBuilders.insertAt(0, assetArchPrefix).append(TextDecoder.decode("")).append(assetSuffix)
                    .append(StringDecoder.decode("")).toString();
            assetNames[5] = StringBuilders.insertAt(0, assetSecondaryPrefix).append(TextDecoder.decode("")).toString();
            // These are the file names inside filesDir, matched by index to assetNames. Only
            // entries 3 and 4 take the emulator suffix.
            String[] targetNames = {
                    StringDecoder.decode(""),
                    TextDecoder.decode(""),
                    StringDecoder.decode(""),
                    TextDecoder.decode("") + assetSuffix + StringDecoder.decode(""),
                    TextDecoder.decode("") + assetSuffix + StringDecoder.decode(""),
                    TextDecoder.decode("")
            };
            String targetDir = context.getFilesDir().getAbsolutePath() + "";
            boolean missingBundle = false;
            try {
                // The version comparison runs only when an installed copy exists at targetDir +
                // assetNames[0] and the packaged asset is non-empty. On a first install it is
                // skipped, and forceMode keeps the caller's value.
                String versionAssetPath = targetDir + assetNames[0];
                if (new File(versionAssetPath).exists() && context.getAssets().open(assetNames[0]).available() > 0) {
                    Logger2.debug("", TextDecoder.decode(""));
                    String storeVersion = settings.getSecondaryStore(context).getVersionName();
                    // The regex strips characters from the version name so the remainder can go to
                    // Integer.parseInt. The same stripping is applied to the asset's version
                    // property.
                    String currentVersion = Pattern.compile(StringDecoder.decode("")).matcher(storeVersion).replaceAll("");
                    try {
                        String assetVersion = AppUtils.readAssetProperty(context, assetNames[0], TextDecoder.decode(""));
                        String newVersion = Pattern.compile(StringDecoder.decode("")).matcher(assetVersion).replaceAll("");
                        Logger2.debug(TextDecoder.decode(""),
                                StringDecoder.decode("") + newVersion + TextDecoder.decode("") + currentVersion);
                        // If the packaged version is greater, every installed bundle is deleted
                        // and recopied. For example, asset "12" against current "11" sets
                        // forceMode. An equal or lower value keeps the existing files unless they
                        // are missing.
                        if (Integer.parseInt(newVersion) > Integer.parseInt(currentVersion)) {
                            Logger2.debug(StringDecoder.decode(""), TextDecoder.decode(""));
                            forceMode = true;
                        } else {
                            Logger2.debug("", StringDecoder.decode(""));
                        }
                    } catch (RuntimeException e) {
                        repairIfOutdated(context);
                    }
                }
                File filesDirectory = new File(context.getFilesDir().getAbsolutePath());
                if (!filesDirectory.exists()) {
                    filesDirectory.mkdirs();
                }
                // For each bundle: force mode deletes the existing target, and a copy happens only
                // when the target is absent and the asset has data. An absent target with an empty
                // asset marks the install incomplete. An existing target with force off is left as
                // it is.
                for (int bundle = 0; bundle < 6; bundle++) {
                    File targetFile = new File(targetDir + targetNames[bundle]);
                    if (forceMode && targetFile.exists()) {
                        targetFile.delete();
                    }
                    // An IOException from open() aborts the remaining bundles and the rename
                    // below. The catch further down logs it.
                    InputStream inputStream = context.getAssets().open(assetNames[bundle]);
                    if (!targetFile.exists() && inputStream.available() > 0) {
                        Logger2.debug("", TextDecoder.decode("") + (bundle + 1) + StringDecoder.decode("")
                                + assetNames[bundle]);
                        // The FileOutputStream opens in append mode, but it is reached only when
                        // the target does not exist, so it writes into a new file.
                        AppUtils.copyStream(inputStream, new FileOutputStream(targetFile, true));
                    } else if (!targetFile.exists() && inputStream.available() <= 0) {
                        Logger2.debug("", TextDecoder.decode("") + (bundle + 1) + StringDecoder.decode("")
                                + assetNames[bundle] + TextDecoder.decode(""));
                        missingBundle = true;
                    }
                }
                // The architecture-specific file is moved to a name that includes the store's
                // version name, which is the path the load step at the end looks for. renameTo's
                // boolean result is not checked.
                File archSource = new File(targetDir + StringDecoder.decode("") + assetSuffix + TextDecoder.decode(""));
                String archTargetPath = targetDir + StringDecoder.decode("")
                        + settings.getSecondaryStore(context).getVersionName() + TextDecoder.decode("");
                archSource.renameTo(new File(archTargetPath));
            } catch (IOException e) {
                StringDecoder.decode("");
                Logger2.error("", TextDecoder.decode("") + e.getMessage());
            }
            // missingBundle is set only by the empty-asset case in the loop. An IOException leaves
            // it false, so the recovery sequence does not run after an exception.
            if (missingBundle) {
                AppUtils.cleanupTempFiles(context);
                extractResource(context, StringDecoder.decode(""));
                migrateFiles(context);
            }
            Logger2.debug("", TextDecoder.decode(""));
        } else {
            TextDecoder.decodeMessage("");
            Logger2.debug(TextDecoder.decodeTag(""), TextDecoder.decodeMessage(""));
            // Starts as true, so an exception while reading package info still copies from the
            // native library directory. It becomes false only when applicationInfo is present and
            // the tested flag bit is clear.
            boolean copyFromLibraryDir = true;
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).applicationInfo;
                if (applicationInfo != null) {
                    // native libraries are extracted to disk
                    if ((applicationInfo.flags & 0x10000000) != 0) {
                        Logger2.debug(TextDecoder.decodeTag(""), TextDecoder.decodeMessage(""));
                    } else {
                        Logger2.debug(TextDecoder.decodeTag(""), TextDecoder.decodeMessage(""));
                        copyFromLibraryDir = false;
                    }
                }
            } catch (Exception e) {
                TextDecoder.decodeTag("");
                org.spongycastle.math.ec.a_2.h(e, new StringBuilder().insert(0, TextDecoder.decodeMessage("")), "");
            }
            // When the library files are not available on disk, copying is replaced by the
            // marker-and-version check in repairIfOutdated.
            if (!copyFromLibraryDir) {
                repairIfOutdated(context);
            } else {
                Logger2.debug("", StringDecoder.decode(""));
                String librarySuffix;
                if (AppUtils.isEmulatorCpu(context)) {
                    librarySuffix = TextDecoder.decode("");
                } else {
                    librarySuffix = "";
                }
                // Five source names in the native library directory, matched by index to
                // libraryTargets. Index 0 is the file holding the version property, and only index
                // 3 carries the emulator suffix.
                String[] libraryNames = {
                        StringDecoder.decode(""),
                        TextDecoder.decode(""),
                        StringDecoder.decode(""),
                        TextDecoder.decode("") + librarySuffix + StringDecoder.decode(""),
                        TextDecoder.decode("")
                };
                String[] libraryTargets = new String[5];
                libraryTargets[0] = StringDecoder.decode("");
                libraryTargets[1] = TextDecoder.decode("");
                libraryTargets[2] = StringDecoder.decode("");
                libraryTargets[3] = TextDecoder.decode("") + librarySuffix + StringDecoder.decode("");
                libraryTargets[4] = TextDecoder.decode("");
                String targetDir = context.getFilesDir().getAbsolutePath() + "";
                File versionFile = new File(StringBuilders.insertAt(0, targetDir).append(libraryTargets[0]).toString());
                File libraryVersionFile = new File(AppUtils.getNativeLibraryDir(context) + TextDecoder.decode(""));
                // This is the same version check as in the asset branch, but it needs both the
                // installed version file and the library directory's copy to exist. The newer
                // value is read from the library directory's file.
                if (versionFile.exists() && libraryVersionFile.exists()) {
                    Logger2.debug("", StringDecoder.decode(""));
                    String storeVersion = settings.getSecondaryStore(context).getVersionName();
                    String currentVersion = Pattern.compile(TextDecoder.decode("")).matcher(storeVersion).replaceAll("");
                    try {
                        String libraryVersion = AppUtils.readPropertyFromFile(context,
                                AppUtils.getNativeLibraryDir(context) + StringDecoder.decode(""), TextDecoder.decode(""));
                        String newVersion = Pattern.compile(StringDecoder.decode("")).matcher(libraryVersion).replaceAll("");
                        Logger2.debug(TextDecoder.decode(""),
                                StringDecoder.decode("") + newVersion + TextDecoder.decode("") + currentVersion);
                        if (Integer.parseInt(newVersion) > Integer.parseInt(currentVersion)) {
                            Logger2.debug(StringDecoder.decode(""), TextDecoder.decode(""));
                            forceMode = true;
                        } else {
                            Logger2.debug("", StringDecoder.decode(""));
                        }
                    } catch (RuntimeException e) {
                        repairIfOutdated(context);
                    }
                }
                File filesDirectory = new File(context.getFilesDir().getAbsolutePath());
                if (!filesDirectory.exists()) {
                    filesDirectory.mkdirs();
                }
                boolean missingFile = false;
                // The copy rule matches the asset loop, with File.exists() on the source in place
                // of available(). appendFile is reached only when the target is absent.
                for (int i = 0; i < 5; i++) {
                    File sourceFile = new File(AppUtils.getNativeLibraryDir(context) + libraryNames[i]);
                    File targetFile = new File(StringBuilders.insertAt(0, targetDir).append(libraryTargets[i]).toString());
                    if (forceMode && targetFile.exists()) {
                        targetFile.delete();
                    }
                    if (!targetFile.exists() && sourceFile.exists()) {
                        Logger2.debug("", StringDecoder.decode("") + (i + 1) + TextDecoder.decode("")
                                + sourceFile.getAbsolutePath());
                        AppUtils.appendFile(sourceFile, targetFile);
                    } else if (!targetFile.exists() && !sourceFile.exists()) {
                        Logger2.debug("", StringDecoder.decode("") + (i + 1) + TextDecoder.decode("")
                                + sourceFile.getAbsolutePath() + StringDecoder.decode(""));
                        missingFile = true;
                    }
                }
                // The architecture file is handled outside the loop because its target name
                // includes the version name. Force deletes it, it is copied when absent, and it
                // marks the install incomplete when neither file exists.
                File archSource = new File(AppUtils.getNativeLibraryDir(context) + TextDecoder.decode("")
                        + librarySuffix + StringDecoder.decode(""));
                File archTarget = new File(StringBuilders.insertAt(0, targetDir).append(TextDecoder.decode(""))
                        .append(settings.getSecondaryStore(context).getVersionName())
                        .append(StringDecoder.decode("")).toString());
                Logger2.debug(TextDecoder.decode(""),
                        StringBuilders.insertAt(0, targetDir).append(StringDecoder.decode(""))
                                .append(settings.getSecondaryStore(context).getVersionName())
                                .append(TextDecoder.decode("")).append(archTarget.exists()).toString());
                if (forceMode && archTarget.exists()) {
                    archTarget.delete();
                }
                if (!archTarget.exists() && archSource.exists()) {
                    AppUtils.appendFile(archSource, archTarget);
                } else if (!archTarget.exists() && !archSource.exists()) {
                    Logger2.debug("", StringDecoder.decode(""));
                    missingFile = true;
                }
                // Any missing source file or architecture file triggers the recovery sequence.
                // Files that were already copied are not undone first.
                if (missingFile) {
                    AppUtils.cleanupTempFiles(context);
                    extractResource(context, TextDecoder.decode(""));
                    migrateFiles(context);
                }
                Logger2.debug("", StringDecoder.decode(""));
            }
        }
        // This step runs after either branch. The library is loaded only if the version-named file
        // exists, and loadNativeLibrary's result is ignored here.
        String installRoot = context.getFilesDir().getAbsolutePath() + File.separator + StringDecoder.decode("")
                + settings.getSecondaryStore(context).getVersionName() + TextDecoder.decode("");
        File jniLib = new File(installRoot);
        if (jniLib.exists()) {
            SmartMedicJni jni = SmartMedicJni.getInstance(context);
            String absolutePath = jniLib.getAbsolutePath();
            jni.loadNativeLibrary(absolutePath);
        }
    }

    /**
     * Copies a classpath resource into filesDir. An existing copy is only replaced
     * when the resource's version values are newer than the copy's.
     */
    public static void extractResource(Context context, String fileName) {
        // Decides whether an existing copy is overwritten. A missing copy is written regardless,
        // through the check before the copy.
        boolean force;
        Logger2.debug("", TextDecoder.decode("") + fileName);
        String folderPath = context.getFilesDir().getAbsolutePath() + "";
        File directory = new File(folderPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String directoryTag = TextDecoder.decode("");
        StringBuilder directoryMessage = new StringBuilder().insert(0, StringDecoder.decode(""));
        Logger2.debug(directoryTag, directoryMessage.append(context.getFilesDir().getAbsolutePath()).append("")
                .append(' ').append(directory.exists()).toString());
        String outputPath = folderPath + fileName;
        File outputFile = new File(outputPath);
        Logger2.debug(StringDecoder.decode(""),
                StringBuilders.insertAt(0, fileName).append(TextDecoder.decode("")).append(outputFile.exists()).toString());
        Logger2.debug(StringDecoder.decode(""), TextDecoder.decode("") + "" + fileName);
        // Both the app-version and build values of the existing copy are compared with the
        // resource's. The copy is replaced if either resource value is greater. For example, copy
        // 5/20 against resource 5/21 forces a rewrite, while copy 5/21 against resource 5/20 does
        // not.
        if (outputFile.exists()) {
            try {
                int oldAppVersion = Integer.parseInt(Pattern.compile(TextDecoder.decode("")).matcher(AppUtils.readPropertyFromFile(context, outputPath, StringDecoder.decode(""))).replaceAll(""));
                int oldBuild = Integer.parseInt(Pattern.compile(TextDecoder.decode("")).matcher(AppUtils.readPropertyFromFile(context, outputPath, StringDecoder.decode(""))).replaceAll(""));
                int resourceAppVersion = Integer.parseInt(Pattern.compile(TextDecoder.decode("")).matcher(AppUtils.readResourceProperty("" + fileName, StringDecoder.decode(""))).replaceAll(""));
                int resourceBuild = Integer.parseInt(Pattern.compile(TextDecoder.decode("")).matcher(AppUtils.readResourceProperty("" + fileName, StringDecoder.decode(""))).replaceAll(""));
                force = (resourceAppVersion > oldAppVersion) || (resourceBuild > oldBuild);
            } catch (RuntimeException e) {
                force = true;
            }
        } else {
            force = false;
        }
        if (outputFile.exists() && !force) {
            return;
        }
        try {
            // The path is resolved relative to ResourceRef's class. When no resource is found, the
            // method logs and returns without creating or changing the output file.
            InputStream inputStream = ResourceRef.class.getResourceAsStream("" + fileName);
            if (inputStream == null) {
                Logger2.debug(StringDecoder.decode(""), TextDecoder.decode(""));
                Logger2.debug("", StringDecoder.decode("") + fileName);
                Logger2.debug("", TextDecoder.decode("") + fileName);
                return;
            }
            // A plain FileOutputStream truncates the existing file, so a forced copy replaces it
            // rather than appending. try-with-resources closes the output stream even if a write
            // fails.
            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read() returns -1, or 0, since the loop
                // continues only while bytesRead > 0.
                for (int bytesRead = inputStream.read(buffer, 0, 4096); bytesRead > 0;
                        bytesRead = inputStream.read(buffer, 0, 4096)) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                outputStream.flush();
            }
            Logger2.debug("", StringDecoder.decode("") + fileName);
        } catch (Exception e) {
            TextDecoder.decode("");
            Logger2.error("", StringDecoder.decode("") + e.getMessage());
            Logger2.debug("", TextDecoder.decode("") + fileName);
        } catch (Throwable t) {
            Logger2.debug("", StringDecoder.decode("") + fileName);
            throw t;
        }
    }

    /**
     * Unpacks the bundled archive into filesDir and copies the architecture
     * specific files to the names the engine loads.
     */
    public static void migrateFiles(Context context, String... args) {
        SettingsManager settings = ConfigHolder.settings;
        Logger2.debug("", StringDecoder.decode(""));
        String targetDirPath = context.getFilesDir().getAbsolutePath() + "";
        // The primary architecture name comes from detectCpuArch with one substring replaced. It
        // is cleared when the result contains a given marker.
        String primaryArchName = StringMatcher.replace(AppUtils.detectCpuArch(context), StringDecoder.decode(""),
                TextDecoder.decode(""));
        boolean skipPrimaryArch = StringExt.contains(primaryArchName, StringDecoder.decode(""));
        String secondaryArchName = "";
        if (skipPrimaryArch) {
            primaryArchName = "";
        }
        // By default the second copy's target name is only the emulator suffix, or nothing on
        // other CPUs.
        String targetArchName = AppUtils.isEmulatorCpu(context) ? TextDecoder.decode("") : "";
        // With explicit args, three ordered checks choose the primary name, and the first match
        // wins; with no match it becomes empty. Two further checks choose the secondary name.
        // targetArchName then becomes the secondary name, so the emulator suffix is not used.
        if (args.length != 0) {
            if (ArrayUtils.contains(args, StringDecoder.decode(""))) {
                primaryArchName = TextDecoder.decode("");
            } else if (ArrayUtils.contains(args, StringDecoder.decode(""))) {
                primaryArchName = TextDecoder.decode("");
            } else if (ArrayUtils.contains(args, StringDecoder.decode(""))) {
                primaryArchName = TextDecoder.decode("");
            } else {
                primaryArchName = "";
            }
            if (ArrayUtils.contains(args, StringDecoder.decode(""))) {
                secondaryArchName = TextDecoder.decode("");
            } else if (ArrayUtils.contains(args, StringDecoder.decode(""))) {
                secondaryArchName = TextDecoder.decode("");
            }
            targetArchName = secondaryArchName;
        }
        File zipSrc = new File(StringBuilders.insertAt(0, targetDirPath).append(StringDecoder.decode("")).toString());
        Logger2.debug(TextDecoder.decode(""), StringDecoder.decode("") + targetDirPath + TextDecoder.decode(""));
        Logger2.debug(StringDecoder.decode(""), TextDecoder.decode("") + zipSrc.exists());
        Logger2.debug("", StringDecoder.decode("") + zipSrc.exists());
        File targetDir = new File(context.getFilesDir().getAbsolutePath());
        try {
            String srcPath = zipSrc.getAbsolutePath();
            String destPath = targetDir.getAbsolutePath();
            // Unpacks the bundled archive straight into filesDir, next to the files that were
            // already installed.
            AppHelper.unzipFile(srcPath, destPath);
        } catch (Exception e) {
            // unzipFile does not declare the FileNotFoundException it may throw
            if (!(e instanceof FileNotFoundException)) {
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
            }
            StringDecoder.decode("");
            Logger2.error("", TextDecoder.decode("") + e.getMessage());
        }
        // Reached after a successful or logged failed unzip, so the archive is removed even when
        // extraction failed.
        if (zipSrc.exists()) {
            zipSrc.delete();
        }
        settings.getSecondaryStore(context).getVersionName();
        // Copies the primary architecture file to the name that includes the store's version name.
        String srcPath2 = StringBuilders.insertAt(0, targetDirPath).append(StringDecoder.decode("")).append(primaryArchName)
                .append(TextDecoder.decode("")).toString();
        File arch1Props = new File(srcPath2);
        String destPath2 = StringBuilders.insertAt(0, targetDirPath).append(StringDecoder.decode(""))
                .append(settings.getSecondaryStore(context).getVersionName()).append(TextDecoder.decode("")).toString();
        File arch2Props = new File(destPath2);
        // The destination is deleted on every call so it is refreshed from the primary
        // architecture file. If the delete fails, the exists() check below skips the copy.
        if (arch2Props.exists()) {
            arch2Props.delete();
        }
        if (!arch2Props.exists() && arch1Props.exists()) {
            try {
                AppUtils.copyStream(new FileInputStream(arch1Props), new FileOutputStream(arch2Props, false));
            } catch (IOException e2) {
                StringDecoder.decode("");
                Logger2.error("", TextDecoder.decode("") + e2.getMessage());
            }
            Logger2.debug(StringDecoder.decode(""), TextDecoder.decode("") + targetDirPath + StringDecoder.decode("")
                    + primaryArchName + TextDecoder.decode("") + arch1Props.exists());
        }
        String srcPath3 = StringBuilders.insertAt(0, targetDirPath).append(StringDecoder.decode("")).append(primaryArchName)
                .append(TextDecoder.decode("")).toString();
        File arch1Check = new File(srcPath3);
        String destPath3 = StringBuilders.insertAt(0, targetDirPath).append(StringDecoder.decode("")).append(targetArchName)
                .append(TextDecoder.decode("")).toString();
        File arch2Check = new File(destPath3);
        Logger2.debug(StringDecoder.decode(""), TextDecoder.decode("") + arch2Check.getAbsolutePath()
                + StringDecoder.decode("") + arch2Check.exists());
        // The destination is deleted only when it differs from the source path. When
        // primaryArchName equals targetArchName, both Files point at the same path, so deleting
        // would remove the source. In that case the copy below is skipped because the file already
        // exists.
        if (!arch1Check.getAbsolutePath().equals(arch2Check.getAbsolutePath()) && arch2Check.exists()) {
            arch2Check.delete();
        }
        Logger2.debug(TextDecoder.decode(""), StringDecoder.decode("") + arch2Check.getAbsolutePath()
                + TextDecoder.decode("") + arch2Check.exists());
        Logger2.debug(StringDecoder.decode(""), TextDecoder.decode("") + arch1Check.getAbsolutePath()
                + StringDecoder.decode("") + arch1Check.exists());
        if (!arch2Check.exists() && arch1Check.exists()) {
            try {
                AppUtils.copyStream(new FileInputStream(arch1Check), new FileOutputStream(arch2Check, false));
            } catch (IOException e3) {
                TextDecoder.decode("");
                Logger2.error("", StringDecoder.decode("") + e3.getMessage());
            }
            Logger2.debug(TextDecoder.decode(""), StringDecoder.decode("") + targetDirPath + TextDecoder.decode("")
                    + settings.getSecondaryStore(context).getVersionName() + StringDecoder.decode("")
                    + arch2Check.exists());
        }
        Logger2.debug("", TextDecoder.decode(""));
    }

    public static void repairIfOutdated(Context context) {
        SettingsManager settings = ConfigHolder.settings;
        Logger2.debug(StringDecoder.decode(""), TextDecoder.decode(""));
        // The resource is refreshed first, so the marker and metadata files read below may already
        // be the rewritten ones.
        extractResource(context, StringDecoder.decode(""));
        String basePath = context.getFilesDir().getAbsolutePath() + "";
        String markerPath = StringBuilders.insertAt(0, basePath).append(StringDecoder.decode("")).toString();
        boolean needsRepair;
        // needsRepair is true when the marker or metadata file is missing, or when a value is
        // non-numeric. Otherwise it is true only when the stored version or build is greater than
        // the store's values. For example, stored 7 against store 6 needs repair, while stored 6
        // against store 7 does not.
        if (new File(markerPath).exists()) {
            Logger2.debug(TextDecoder.decode(""), StringDecoder.decode(""));
            String metaPath = StringBuilders.insertAt(0, basePath).append(TextDecoder.decode("")).toString();
            if (new File(metaPath).exists()) {
                String store = settings.getSecondaryStore(context).getVersionName();
                String platformKey = Pattern.compile(StringDecoder.decode("")).matcher(store).replaceAll("");
                String buildNumber = settings.getSecondaryStore(context).getBuildNumber();
                String sanitizedBuild = Pattern.compile(TextDecoder.decode("")).matcher(buildNumber).replaceAll("");
                try {
                    String storedVersionValue = AppUtils.readPropertyFromFile(context,
                            basePath + StringDecoder.decode(""), TextDecoder.decode(""));
                    String storedVersion = Pattern.compile(StringDecoder.decode("")).matcher(storedVersionValue)
                            .replaceAll("");
                    String storedBuildValue = AppUtils.readPropertyFromFile(context,
                            basePath + TextDecoder.decode(""), StringDecoder.decode(""));
                    String storedBuild = Pattern.compile(TextDecoder.decode("")).matcher(storedBuildValue)
                            .replaceAll("");
                    Logger2.debug(StringDecoder.decode(""),
                            TextDecoder.decode("") + storedVersion + StringDecoder.decode("") + platformKey);
                    Logger2.debug(TextDecoder.decode(""),
                            StringDecoder.decode("") + storedBuild + TextDecoder.decode("") + sanitizedBuild);
                    needsRepair = Integer.parseInt(storedVersion) > Integer.parseInt(platformKey)
                            || Integer.parseInt(storedBuild) > Integer.parseInt(sanitizedBuild);
                } catch (RuntimeException e) {
                    needsRepair = true;
                }
            } else {
                needsRepair = true;
            }
        } else {
            needsRepair = true;
        }
        boolean reinstall;
        if (needsRepair) {
            Logger2.debug(StringDecoder.decode(""), TextDecoder.decode(""));
            reinstall = true;
        } else {
            reinstall = false;
        }
        // Six files must exist in filesDir. The last one is named with the store's version name,
        // and entry 3 takes the emulator suffix.
        String emulatorSuffix = AppUtils.isEmulatorCpu(context) ? StringDecoder.decode("") : "";
        String[] requiredFiles = new String[6];
        String archFile = TextDecoder.decode("") + settings.getSecondaryStore(context).getVersionName()
                + StringDecoder.decode("");
        requiredFiles[0] = TextDecoder.decode("");
        requiredFiles[1] = StringDecoder.decode("");
        requiredFiles[2] = TextDecoder.decode("");
        requiredFiles[3] = StringDecoder.decode("") + emulatorSuffix + TextDecoder.decode("");
        requiredFiles[4] = StringDecoder.decode("");
        requiredFiles[5] = archFile;
        // The loop does not break, so every missing file is logged. Any single missing file forces
        // reinstallation, even when the version check passed.
        for (int i = 0; i < 6; i++) {
            String requiredFile = requiredFiles[i];
            StringBuilder pathBuilder = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath());
            String separator = File.separator;
            String requiredPath = org.spongycastle.math.ec.a_2.e(pathBuilder, separator, requiredFile);
            if (!new File(requiredPath).exists()) {
                String missingTag = StringDecoder.decode("");
                Logger2.debug(missingTag, context.getFilesDir().getAbsolutePath() + separator + requiredFile
                        + StringDecoder.decode(""));
                reinstall = true;
            }
        }
        Logger2.debug(TextDecoder.decode(""), StringDecoder.decode("") + reinstall);
        // Runs the same recovery sequence used by copyAssets and ensureNativeLoaded, without
        // architecture arguments.
        if (reinstall) {
            AppUtils.cleanupTempFiles(context);
            extractResource(context, TextDecoder.decode(""));
            migrateFiles(context);
        }
    }

    /**
     * Checks whether all engine files are installed and not older than the copy
     * in the native library directory. Returns true if reinstallation is not needed.
     */
    public static boolean isUpToDate(Context context) {
        SettingsManager settings = ConfigHolder.settings;
        String emulatorSuffix = AppUtils.isEmulatorCpu(context) ? TextDecoder.decode("") : "";
        String[] assetFileNames = {
                StringDecoder.decode(""), TextDecoder.decode(""),
                StringDecoder.decode(""), TextDecoder.decode("") + emulatorSuffix + StringDecoder.decode(""),
                TextDecoder.decode("")
        };
        String rootPath = context.getFilesDir().getAbsolutePath() + "";
        File filesDirectory = new File(context.getFilesDir().getAbsolutePath());
        // Each check below runs only while the previous ones passed. A missing files directory,
        // any of the five files, or the version-named file makes the result false.
        boolean valid = filesDirectory.exists();
        if (valid) {
            for (int i = 0; i < 5; i++) {
                String assetZipPath = StringBuilders.insertAt(0, rootPath).append(assetFileNames[i]).toString();
                if (!new File(assetZipPath).exists()) {
                    valid = false;
                    break;
                }
            }
            if (valid) {
                String archPropertyPath = filesDirectory + StringDecoder.decode("")
                        + settings.getSecondaryStore(context).getVersionName() + TextDecoder.decode("");
                if (!new File(archPropertyPath).exists()) {
                    valid = false;
                }
            }
            if (valid) {
                // The version comparison runs only when the library directory holds the version
                // file. A published value greater than the store's, such as 9 against 8, means the
                // install is outdated. Non-numeric values throw NumberFormatException out of this
                // method, because nothing here catches it.
                String nativeLibPath = AppUtils.getNativeLibraryDir(context) + StringDecoder.decode("");
                if (new File(nativeLibPath).exists()) {
                    String storeValue = settings.getSecondaryStore(context).getVersionName();
                    String published = AppUtils.readPropertyFromFile(context,
                            AppUtils.getNativeLibraryDir(context) + TextDecoder.decode(""), StringDecoder.decode(""));
                    String compareString = Pattern.compile(TextDecoder.decode("")).matcher(storeValue).replaceAll("");
                    String publishedValue = Pattern.compile(StringDecoder.decode("")).matcher(published).replaceAll("");
                    if (Integer.parseInt(publishedValue) > Integer.parseInt(compareString)) {
                        valid = false;
                    }
                }
            }
        }
        // ready and the return value can differ. With verification on, ready holds
        // ByteUtil.verify's result while the method still returns true. With verification off,
        // ready is true. An outdated install sets ready to false.
        if (valid) {
            if (verifyEnabled) {
                ready = ByteUtil.verify(context, settings.getSecondaryStore(context).getVersionName());
                return valid;
            }
            ready = true;
            return valid;
        }
        ready = false;
        return valid;
    }

    /**
     * Verifies the installed engine files and, when they fail, reinstalls them and
     * verifies again. Returns false on any error.
     */
    public static final boolean ensureValid(Context context) {
        // lock() is called before the try, so the finally's unlock always pairs with a held lock.
        // The isHeldByCurrentThread check still guards the unlock.
        ReentrantLock lockRef = lock;
        lockRef.lock();
        boolean verified;
        try {
            SettingsManager settings = ConfigHolder.settings;
            verified = ByteUtil.verify(context, settings.getSecondaryStore(context).getVersionName());
            Logger2.debug(TextDecoder.decode(""), StringDecoder.decode("") + verified);
            // If the first verification fails, the code runs the recovery sequence and verifies
            // once more. If that also fails, it cleans up temp files again and returns false.
            if (!verified) {
                Logger2.debug(TextDecoder.decode(""), StringDecoder.decode(""));
                AppUtils.cleanupTempFiles(context);
                extractResource(context, TextDecoder.decode(""));
                migrateFiles(context);
                verified = ByteUtil.verify(context, settings.getSecondaryStore(context).getVersionName());
                Logger2.debug(StringDecoder.decode(""), TextDecoder.decode("") + verified);
                if (!verified) {
                    AppUtils.cleanupTempFiles(context);
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the recovery helpers, turns into false. The
            // finally block still releases the lock.
            return false;
        } finally {
            if (lockRef.isHeldByCurrentThread()) {
                lockRef.unlock();
            }
        }
        return verified;
    }

    /**
     * Delegates to ByteUtil.verifyPair while holding the shared lock, so it cannot overlap with
     * initialize() or ensureValid(). Any exception is reported as false.
     */
    public static final boolean verifyPair(Context context, String primaryVersion, String secondaryVersion) {
        StringDecoder.decode("");
        TextDecoder.decode("");
        ReentrantLock lockRef = lock;
        lockRef.lock();
        try {
            return ByteUtil.verifyPair(context, primaryVersion, secondaryVersion);
        } catch (Exception e) {
            return false;
        } finally {
            if (lockRef.isHeldByCurrentThread()) {
                lockRef.unlock();
            }
        }
    }

    public static void relocateFiles(Context context) {
        // Unpacks an archive from filesDir into a subdirectory, copies two files from it up into
        // filesDir, then removes the extracted entries, the subdirectory and the archive.
        String destPath = context.getFilesDir().getAbsolutePath() + "";
        File jarSrc = new File(StringBuilders.insertAt(0, destPath).append(StringDecoder.decode("")).toString());
        Logger2.debug(TextDecoder.decode(""), StringDecoder.decode("") + destPath + TextDecoder.decode(""));
        Logger2.debug(StringDecoder.decode(""), TextDecoder.decode("") + jarSrc.exists());
        String separator = File.separator;
        String unzipPath = context.getFilesDir().getAbsolutePath() + separator + TextDecoder.decode("");
        File unzipDestination = new File(unzipPath);
        // mkdir creates only the last path segment, which is enough here because filesDir already
        // exists when its path is returned.
        if (!unzipDestination.exists()) {
            unzipDestination.mkdir();
        }
        try {
            String srcPath = jarSrc.getAbsolutePath();
            String destPath2 = unzipDestination.getAbsolutePath();
            AppHelper.unzipFile(srcPath, destPath2);
            String srcPath2 = unzipPath + separator + StringDecoder.decode("");
            AppUtils.copyFileOverwrite(srcPath2,
                    context.getFilesDir().getAbsolutePath() + separator + StringDecoder.decode(""));
            String srcPath3 = unzipPath + separator + TextDecoder.decode("");
            AppUtils.copyFileOverwrite(srcPath3,
                    context.getFilesDir().getAbsolutePath() + separator + TextDecoder.decode(""));
            // Only direct children are deleted. A subdirectory that is not empty cannot be removed
            // with File.delete, and in that case the directory delete below fails as well.
            for (File outputFile : unzipDestination.listFiles()) {
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            }
            if (unzipDestination.exists()) {
                unzipDestination.delete();
            }
        } catch (Exception e) {
            // the file helpers do not declare the IOException they may throw
            if (!(e instanceof IOException)) {
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
            }
            StringDecoder.decode("");
            Logger2.error("", TextDecoder.decode("") + e.getMessage());
        }
        if (jarSrc.exists()) {
            jarSrc.delete();
        }
        // These last checks only log whether the expected files exist. They do not change the
        // result.
        File unzipCheck = new File(StringBuilders.insertAt(0, destPath).append(StringDecoder.decode("")).toString());
        Logger2.debug(StringDecoder.decode(""), TextDecoder.decode("") + unzipCheck.exists());
        File sourceCheck = new File(StringBuilders.insertAt(0, destPath).append(TextDecoder.decode("")).toString());
        Logger2.debug(TextDecoder.decode(""), StringDecoder.decode("") + sourceCheck.exists());
    }

    /**
     * One-time initialization for the asset installer. Installs the engine files
     * when needed and loads the native library. Calls after a successful one are no-ops.
     */
    public static final void initialize(Context context) throws Exception {
        ReentrantLock lockRef = lock;
        // This read happens before the lock is taken, so an already initialized installer returns
        // without locking.
        if (initialized) {
            return;
        }
        try {
            // The lock is taken inside the try. The finally unlocks only if this thread actually
            // holds it.
            lockRef.lock();
            Logger2.debug(TextDecoder.decode(""), StringDecoder.decode("") + true + TextDecoder.decode(""));
            // Installation is skipped when ready is already true. isUpToDate also sets ready as a
            // side effect, so a verification that passes there lets later calls skip this check.
            if (!ready && !isUpToDate(context)) {
                copyAssets(context, false);
            }
            // A nonzero code from ensureNativeLoaded, 1 or 2, becomes an exception. The catch
            // below resets initialized and rethrows it to the caller.
            if (!SmartMedicJni.loaded && ensureNativeLoaded(context) != 0) {
                throw new Exception(StringDecoder.decode(""));
            }
            Logger2.debug(TextDecoder.decode(""), StringDecoder.decode(""));
            initialized = true;
        } catch (Exception e) {
            initialized = false;
            TextDecoder.decode("");
            Logger2.error("", StringDecoder.decode("") + e.getMessage());
            throw e;
        } finally {
            if (lockRef.isHeldByCurrentThread()) {
                lockRef.unlock();
            }
        }
        // Logged only on success, after the lock has been released.
        Logger2.debug(TextDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * Ensures the JNI library is loaded and verified. When verification fails,
     * falls through to full asset extraction + retry. Returns 0 on success or
     * 1 (or 2) when the engine cannot be loaded.
     */
    public static int ensureNativeLoaded(Context context) {
        SettingsManager settings = ConfigHolder.settings;
        Logger2.debug(TextDecoder.decode(""), StringDecoder.decode(""));
        // If the library is already loaded, the method sets ready and returns 0 without checking
        // any files.
        if (SmartMedicJni.loaded) {
            ready = true;
            return 0;
        }
        boolean valid;
        // An exception while checking the install sets ready to true and returns 1, with no repair
        // attempt.
        try {
            valid = isValidInstall(context);
        } catch (Exception e) {
            ready = true;
            return 1;
        }
        boolean verified = true;
        boolean failed = false;
        // Runs only when the install is not loadable. Assets are copied with force on, then
        // verified unless verifyEnabled is false. An exception here sets ready to true and returns
        // 2. If verification passes, the load is retried.
        if (!valid) {
            try {
                copyAssets(context, true);
                verified = !verifyEnabled
                        || ByteUtil.verify(context, settings.getSecondaryStore(context).getVersionName());
            } catch (Exception e) {
                ready = true;
                return 2;
            }
            if (verified) {
                try {
                    valid = isValidInstall(context);
                } catch (Exception e) {
                    failed = true;
                }
            }
        }
        // A second recovery pass runs when nothing has failed yet but either verification or
        // loading did not succeed. Not loading alone does not set failed. If the pass completes
        // with verification passing but the load still false, the method returns 0.
        if (!failed && !(verified && valid)) {
            try {
                Logger2.debug("", TextDecoder.decode(""));
                Logger2.debug("", StringDecoder.decode(""));
                AppUtils.cleanupTempFiles(context);
                extractResource(context, TextDecoder.decode(""));
                migrateFiles(context);
                if (verifyEnabled) {
                    verified = ByteUtil.verify(context, settings.getSecondaryStore(context).getVersionName());
                }
                valid = isValidInstall(context);
                if (!verified) {
                    throw new Exception(StringDecoder.decode(""));
                }
            } catch (Exception e) {
                failed = true;
            }
        }
        // Traced outcomes: an initial load that succeeds returns 0 with ready true and no
        // verification. Verification that fails after the second pass sets failed, so the method
        // returns 1 if the last load succeeded and 2 if it did not, with ready false. An exception
        // while retrying the load after a verified copy returns 2 with ready true.
        ready = verified;
        if (failed) {
            return valid ? 1 : 2;
        }
        return 0;
    }

    /**
     * Exposes the same lock instance so other code can serialize its work with initialize(),
     * ensureValid() and verifyPair().
     */
    public static ReentrantLock getLock() {
        return lock;
    }
}

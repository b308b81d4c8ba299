/*
 * Manages a per-app directory of suite files that are either unpacked from the app's own package
 * archive or written from a supplied stream. Each file is stored under a versioned name, with a
 * symlink at the unversioned name pointing to the current copy. The installed version of each
 * SuiteFileType is kept in SharedPreferences under that type's preference name, and the path
 * methods depend on the version read when an instance is built. initSuiteModules creates a
 * short-lived instance per type, unpacks any type that isInstalled reports as missing, and then
 * runs native initialization on the directory once.
 */
package com.eltenor.jaltatix.suite.service.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import com.eltenor.jaltatix.suite.service.BuildConfig;
import com.eltenor.jaltatix.suite.service.constant.SuiteFileType;
import com.eltenor.jaltatix.suite.service.exception.SuiteServiceException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SuiteFile {

    /**
     * Serializes initSuiteModules and writeNewFile. The per-type helper instances have their own
     * locks, but their file work here only runs while the singleton's lock is held.
     */
    private final ReentrantLock fileWriteLock;
    /**
     * Set only after native init succeeds. It is read without the lock for a fast return and
     * checked again under it.
     */
    private boolean isInit = false;
    /**
     * Created lazily by getInstance(Context). getInstance() returns null until that has run.
     */
    private static SuiteFile instance;
    private final String TAG = "SuiteFile";

    private Context context;
    private String packagePath;

    private SuiteFileType suiteFileType;
    private String filesPath;
    /**
     * Version suffix of the installed copy for suiteFileType. It is empty when no preference is
     * stored and null on the singleton built without a type.
     */
    private String version;
    private SharedPreferences sp;

    static {
        // Loaded in the static initializer so the native methods resolve before any instance calls
        // them.
        System.loadLibrary("JaltaTix-Suite");
    }
    /**
     * Singleton constructor with no file type. The path and install methods read suiteFileType and
     * version, so they are used on instances built with the two-argument constructor.
     */
    private SuiteFile(Context context) {
        this.context = context;
        this.filesPath = suiteFilePath(context);
        this.packagePath = this.context.getApplicationInfo().sourceDir;
        this.sp = context.getSharedPreferences("jaltatix_suite_pref", Context.MODE_PRIVATE);
        this.suiteFileType = null;
        this.version = null;

        File fileDir = new File(this.filesPath);
        if (!fileDir.exists()) {
            // Creates the files directory up front so later writes into it have an existing
            // parent.
            fileDir.mkdirs();
        }
        fileWriteLock = new ReentrantLock();
    }
    /**
     * Per-type helper. It reads the stored version immediately, so it reflects the preferences as
     * they were when it was constructed.
     */
    private SuiteFile(Context context, SuiteFileType suiteFileType){
        this.context = context;
        this.filesPath = suiteFilePath(context);
        this.packagePath = this.context.getApplicationInfo().sourceDir;
        this.suiteFileType = suiteFileType;
        this.sp = context.getSharedPreferences("jaltatix_suite_pref", Context.MODE_PRIVATE);
        this.version = sp.getString(suiteFileType.getPrefName(),"");

        File fileDir = new File(this.filesPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        fileWriteLock = new ReentrantLock();
    }

    public static SuiteFile getInstance(){
        return instance;
    }

    /**
     * Double-checked lazy creation: the static is read once, the class lock is taken only when it
     * is null, and the recheck inside makes racing callers share one instance. Once the instance
     * exists, any Context passed by a later caller is unused.
     */
    public static SuiteFile getInstance(Context context){
        SuiteFile instanceCopy = instance;
        if (instanceCopy == null) {
            synchronized (SuiteFile.class) {
                instanceCopy = instance;
                if (instanceCopy == null) {
                    instance = new SuiteFile(context);
                    instanceCopy = instance;
                }
            }
        }

        return instanceCopy;
    }

    public Context getApplicationContext(){
        return this.context;
    }

    // --------------------------------------------------------------------------------------------
    // JNI
    private native int n2643d(String key, String dirPath);
    private native int n2643e(String key, byte decryptType);
    private native String n2643a();
    // --------------------------------------------------------------------------------------------

    private static final byte[] HEX_ARRAY = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
    /**
     * Turns each byte into two uppercase hex digits, high nibble first; for example {0x0A, 0xFF}
     * gives "0AFF", and an empty array gives "". writeFile compares this output against an
     * expected SHA-256 digest.
     */
    public static String bytesToHex(byte[] bytes) {
        byte[] hexChars = new byte[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF maps negative bytes to 0..255, so 0xFF becomes 255 rather than -1
            // and both nibble lookups stay inside HEX_ARRAY.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars, StandardCharsets.UTF_8);
    }

    /**
     * Directory under the app's internal files dir. It is also the path handed to native init.
     */
    public static String suiteFilePath(Context context){
        return context.getFilesDir().getAbsolutePath() + File.separator + "jaltatix_suite_files";
    }

    /**
     * Rereads the stored version whenever the type changes, so the paths follow the new type.
     */
    private void setSuiteFileType(SuiteFileType type){
        this.suiteFileType = type;
        this.version = sp.getString(suiteFileType.getPrefName(),"");
    }

    /**
     * A module type counts as installed only when a version is recorded and the link exists. Any
     * other type counts as installed when a version is recorded. With no recorded version, it
     * counts as installed only when the package has no matching asset, so there is nothing to
     * unpack.
     */
    public boolean isInstalled(){
        if (suiteFileType.isModule())  {
            if( version.isEmpty() )
                return false;

            File linkFile = new File( getSuiteLinkPath() );
            // File.exists follows the symlink, so a link whose versioned target is gone counts as
            // not installed.
            if( linkFile.exists() )
                return true;

            return false;
        }
        else
        {
            if( !version.isEmpty() )
                return true;

            return !isExistsInAssets();
        }
    }

    public boolean isExists(){
        return new File(getSuiteFilePath()).exists();
    }

    public String getSuiteFilePath(){
        return filesPath + File.separator + suiteFileType.getFileName() + "." + version;
    }

    /**
     * Uses the same layout as getSuiteFilePath but takes a caller-given version. It names the
     * download target before the stored version changes.
     */
    public String getNewSuiteFilePath(String newVersion){
        return filesPath + File.separator + suiteFileType.getFileName() + "." + newVersion;
    }

    /**
     * Unversioned path where the symlink to the current versioned copy lives.
     */
    public String getSuiteLinkPath(){
        return filesPath  + File.separator + suiteFileType.getFileName();
    }

    public String getSuiteModuleVersion(){
        return n2643a();
    }


    private void initNativeModule(String licPath, String modulePath) throws SuiteServiceException {
        int result = n2643d(licPath, modulePath);
        if (result != 0)
            throw new SuiteServiceException("native init fail " + result);
    }

    /**
     * Each SuiteFileType gets a fresh helper instance, so the singleton's own type and version
     * fields are left untouched. Native init runs only after every type has been checked and
     * unpacked. If an unpack or the native init throws, isInit stays false and a later call tries
     * again.
     */
    public void initSuiteModules(String licPath) throws SuiteServiceException {

        if( isInit )
            return;

        fileWriteLock.lock();
        try {
            if( isInit )
                return;

            SuiteFileType suiteFileTypes[] = SuiteFileType.values();

            for(SuiteFileType suiteFileType : suiteFileTypes ){
                SuiteFile suiteFile = new SuiteFile(context, suiteFileType);
                if(!suiteFile.isInstalled()){
                    suiteFile.unpackSuiteFile();
                }
            }

            // Passes the licence path and the whole files directory to native init; a nonzero
            // result becomes a SuiteServiceException.
            initNativeModule(licPath, suiteFilePath(context));
            isInit = true;
        }finally {
            fileWriteLock.unlock();
        }
    }

    /**
     * Scans the app's package zip for any entry whose name starts with a prefix built from the
     * type and the device's most preferred ABI. Returns false if the package cannot be opened.
     * Debug builds look for modules under lib/<ABI>/, and release builds look under the assets
     * suite directory.
     */
    public boolean isExistsInAssets(){
        final ZipFile file;
        final String prefixName;

        if(suiteFileType.isModule() == false){
            prefixName = "assets" + File.separator +
                    "jaltatix_suite_files"+File.separator+
                    suiteFileType.getFileName();
        }
        else {
            if (BuildConfig.DEBUG){
                prefixName = "lib" + File.separator +
                        Build.SUPPORTED_ABIS[0] + File.separator +
                        suiteFileType.getFileName();
            } else {
                prefixName = "assets" + File.separator +
                        "jaltatix_suite_files" + File.separator +
                        Build.SUPPORTED_ABIS[0] + File.separator +
                        suiteFileType.getPrefixHint();
            }
        }

        try {
            file = new ZipFile(packagePath);
        } catch (IOException e) {
            return false;
        }

        try {
            Enumeration<? extends ZipEntry> entries = file.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String zipName = entry.getName();

                // This is a prefix match, so both the bare prefix and any longer name, such as one
                // with a version suffix, match; the first match wins.
                if(zipName.startsWith(prefixName)){
                    return true;
                }
            }

            return false;
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Copies the first matching package entry into the files directory, points the unversioned
     * link at it, and then records the derived version in preferences. Throws
     * SuiteServiceException when no entry matches. I/O and symlink failures are rethrown as
     * RuntimeException.
     */
    public void unpackSuiteFile() throws SuiteServiceException {

        final ZipFile file;
        final String prefixName;

        if(suiteFileType.isModule() == false){
                prefixName = "assets" + File.separator +
                        "jaltatix_suite_files"+File.separator+
                        suiteFileType.getFileName();
        }
        else {
            if (BuildConfig.DEBUG) {
                prefixName = "lib" + File.separator +
                        Build.SUPPORTED_ABIS[0] + File.separator +
                        suiteFileType.getFileName();
            } else {
                prefixName = "assets" + File.separator +
                        "jaltatix_suite_files" + File.separator +
                        Build.SUPPORTED_ABIS[0] + File.separator +
                        suiteFileType.getPrefName();
            }
        }

        try {
            file = new ZipFile(packagePath);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        try {
            Enumeration<? extends ZipEntry> entries = file.entries();
            BufferedInputStream is = null;

            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                final String zipName = entry.getName();

                // Only the first matching entry is used because of the break. Its stream is
                // released when the ZipFile is closed in the outer finally.
                if(zipName.startsWith(prefixName)){
                    is = new BufferedInputStream(file.getInputStream(entry));

                    if(zipName.compareTo(prefixName) != 0){
                        if (!suiteFileType.isModule()) {
                            // version starts one character after the ".dat" extension
                            int index =  zipName.lastIndexOf(".dat");
                            version = zipName.substring(index + 5);
                        } else {
                            // The module version is the text that follows "<prefName>-<ABI with
                            // '-' as '_'>" in the entry name. For example, with pref name p and
                            // ABI arm64-v8a, an entry ending "p-arm64_v8a.7" yields version ".7".
                            String moduleName = suiteFileType.getPrefName()+"-"+Build.SUPPORTED_ABIS[0].replace("-","_");
                            int index = zipName.lastIndexOf(moduleName);
                            version = zipName.substring(index + moduleName.length());
                        }
                    } else {
                        // An entry named exactly as the prefix carries no version text, so the
                        // fixed suffix ".debug" is used instead.
                        version = ".debug";
                    }
                    break;
                }
            }

            if( is == null ){
                Log.e(TAG, "NotFound module in application - " + suiteFileType.getFileName());
                throw new SuiteServiceException("NotFound module in application - " + suiteFileType.getFileName());
            }

            String linkPath = filesPath + File.separator + suiteFileType.getFileName();
            // The version is appended directly to the link path, so any separator has to come from
            // the version text itself; for example, version ".7" gives "<name>.7".
            String filePath = linkPath + version;
            File targetFile = new File(filePath);
            File targetDir = new File(filesPath);

            if (!targetDir.exists())
                targetDir.mkdirs();

            // Both the old copy and the old link are removed first. This lets the copy start from
            // an empty file, and Os.symlink fails when its link path already exists.
            if( targetFile.exists() ) {
                targetFile.delete();
            }

            File linkFile = new File(linkPath);
            if(linkFile.exists())
                linkFile.delete();

            // Copies in 4096-byte chunks. The output is flushed and closed in finally.
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(targetFile), 4096);
            byte[] buffer = new byte[4096];
            int length;
            try {
                while ((length = is.read(buffer, 0, 4096)) != -1) {
                    bufferedOutputStream.write(buffer, 0, length);
                }
            }catch(Exception e){
                e.printStackTrace();
            } finally {
                try {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            try {
                Os.symlink(targetFile.getAbsolutePath(), linkFile.getAbsolutePath());
            } catch (ErrnoException e) {
                throw new RuntimeException(e);
            }
        } catch(IOException e){
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // commit() writes synchronously. The line is reached only after the copy and the symlink,
        // so the stored version follows a finished unpack.
        sp.edit().putString(suiteFileType.getPrefName(),version).commit();
    }

    /**
     * Streams the input into the new versioned file while hashing it with SHA-256 through
     * DigestInputStream, then compares the hex digest with the expected one, ignoring case. On a
     * match, the link is replaced, the preference is updated and the previous copy is deleted. On
     * a mismatch, the new file is deleted and the stored version is unchanged. The input stream is
     * not closed here.
     */
    private void writeFile(String newVersion, String digest, InputStream is){
        OutputStream os = null;
        byte[] buffer = new byte[1024 * 8];
        int len;

        File linkFile = new File(getSuiteLinkPath());
        File newfile = new File(getNewSuiteFilePath(newVersion));
        String hashData = "";

        try {
            MessageDigest md = null;
            md = MessageDigest.getInstance("SHA-256");
            DigestInputStream dis = new DigestInputStream(is, md);
            os = new FileOutputStream(newfile);

            while ((len = dis.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            os.close();
            // The digest covers exactly the bytes read through dis, which are the bytes written to
            // newfile.
            byte[] fileDigest = md.digest();
            hashData = bytesToHex( fileDigest );
            if( hashData.compareToIgnoreCase(digest) == 0){
                linkFile.delete();
                Os.symlink(newfile.getAbsolutePath(), linkFile.getAbsolutePath());

                sp.edit().putString(suiteFileType.getPrefName(), newVersion).commit();

                // getSuiteFilePath still uses the version read when this helper was constructed,
                // so it names the previous copy even though the preference was just changed.
                File oldJKSFile = new File(getSuiteFilePath());
                if (oldJKSFile.exists())
                    oldJKSFile.delete();
            } else {
                Log.e("File Check", " - Invalid download data integrity "+
                        "origin/download ["+hashData+"/"+digest+"]");
                if( newfile.exists() )                    newfile.delete();
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ErrnoException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Delegates to native reload. The method is synchronized on the instance, which is a different
     * guard from fileWriteLock, so it does not wait for file writes.
     */
    public synchronized void reloadSuiteModules(String key, byte decryptType) throws SuiteServiceException {
        int result = n2643e(key, decryptType);
        if (result != 0)
            throw new SuiteServiceException("native update module fail "+result);
    }


    /**
     * Builds a helper for the given type so that type's stored version and paths are used, then
     * writes under the singleton's lock so it cannot overlap initSuiteModules. Exceptions from
     * writeFile, including its RuntimeExceptions, are printed and not rethrown, so the caller gets
     * no failure signal.
     */
    public void writeNewFile(SuiteFileType type, String newVersion, String digest, InputStream is){
        SuiteFile suiteFile = new SuiteFile(context, type);
        fileWriteLock.lock();
        try{
            suiteFile.writeFile(newVersion, digest, is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fileWriteLock.unlock();
        }
    }
}

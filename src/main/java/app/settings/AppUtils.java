package app.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Holder of the scan screens' hidden strings (the texts stay hidden: each decode method returns
 * what it is given), and the file, property and device helpers of the scan engine's installer.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static String decodeXorA(String value) {
        return value;
    }

    public static String decodeXorB(String value) {
        return value;
    }

    public static String decodeXorC(String value) {
        return value;
    }

    public static String xorDecodeA(String value) {
        return value;
    }

    public static void setResultAndBroadcast(Activity activity, String[] values, int code) {
        common.AppUtils.setResultAndBroadcast(activity, values, code);
    }

    public static boolean isX86Device(Context context) {
        return common.AppUtils.isX86Device(context);
    }

    /** The engine's x86 build is used (an x86 device or emulator). */
    public static boolean isEmulatorCpu(Context context) {
        return common.AppUtils.isX86Device(context);
    }

    /** The device's primary ABI. */
    public static String detectCpuArch(Context context) {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    /** The app's native library directory, ending with a separator. */
    public static String getNativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir + File.separator;
    }

    /** Empties the app's cache directory (temporary files of the engine installer). */
    public static void cleanupTempFiles(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File directory) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /** Copies input to output and closes both. */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        try (InputStream in = input; OutputStream out = output) {
            byte[] buffer = new byte[4096];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            out.flush();
        }
    }

    /** Appends the bytes of source to target. */
    public static void appendFile(File source, File target) {
        try {
            copyStream(new FileInputStream(source), new FileOutputStream(target, true));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Copies source over target. */
    public static void copyFileOverwrite(String source, String target) {
        try {
            Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** The value of key in the properties file at path ("" when it cannot be read). */
    public static String readPropertyFromFile(Context context, String path, String key) {
        try (InputStream in = new FileInputStream(path)) {
            return readProperty(in, key);
        } catch (IOException e) {
            return "";
        }
    }

    /** The value of key in the properties asset name ("" when it cannot be read). */
    public static String readAssetProperty(Context context, String name, String key) {
        try (InputStream in = context.getAssets().open(name)) {
            return readProperty(in, key);
        } catch (IOException e) {
            return "";
        }
    }

    /** The value of key in the properties class-path resource name ("" when there is none). */
    public static String readResourceProperty(String name, String key) {
        try (InputStream in = AppUtils.class.getResourceAsStream(name)) {
            return in == null ? "" : readProperty(in, key);
        } catch (IOException e) {
            return "";
        }
    }

    private static String readProperty(InputStream in, String key) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        return properties.getProperty(key, "");
    }

    /** The properties file name in the app's files directory (empty when it cannot be read). */
    public static Properties loadPropertiesFile(Context context, String name) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), name))) {
            properties.load(in);
        } catch (IOException e) {
            // no settings file yet
        }
        return properties;
    }

    /** Whether host resolves. */
    public static boolean isHostReachable(String host) {
        try {
            java.net.InetAddress.getByName(host);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Downloads baseUrl + name into the files directory as saveName; null when it fails. */
    public static File downloadFile(Context context, String baseUrl, String name, String saveName) {
        File target = new File(context.getFilesDir(), saveName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + name).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                copyStream(connection.getInputStream(), new FileOutputStream(target, false));
            } finally {
                connection.disconnect();
            }
            return target;
        } catch (IOException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

package engine;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import strings.TextCodec;
import strings.TextTable;

/**
 * File and preference helpers of the engine start-up: the update properties (two values), the
 * SDK key file, the engine preferences, and which signature set the device uses.
 */
public final class EngineUtils {
    private EngineUtils() {
    }

    /** The stored file at path is missing, so the update properties are fetched again. */
    public static boolean needsRefresh(String path) {
        return !new File(path).isFile();
    }

    public static void saveProperties(String path, String first, String second) {
        Properties properties = new Properties();
        properties.setProperty(TextTable.reveal(""), first);
        properties.setProperty(TextTable.unmask(""), second);
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            logging.Logger2.error("", TextCodec.decode("") + e.getMessage());
        }
    }

    /** x86 devices use the engine's x86 signature set. */
    public static boolean useAlternateSource(Context context) {
        return app.settings.AppUtils.isEmulatorCpu(context);
    }

    /** The SDK key stored at path ("" when there is none). */
    public static String loadKey(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static void savePreferences(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}

package engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

import strings.StringDecoder;
import strings.TextDecoder;

/**
 * Checks of the installed scan engine: verify(version) holds when the engine library installed
 * for that version is in the app's files (where AssetInstaller puts it) and not empty;
 * readValue gives the label of an installed app (null when there is none).
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static boolean verify(Context context, String version) {
        File library = new File(context.getFilesDir().getAbsolutePath() + File.separator + StringDecoder.decode("")
                + version + TextDecoder.decode(""));
        return library.isFile() && library.length() > 0;
    }

    public static boolean verifyPair(Context context, String primaryVersion, String secondaryVersion) {
        return verify(context, primaryVersion) && verify(context, secondaryVersion);
    }

    public static String readValue(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}

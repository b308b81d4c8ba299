package codec;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helpers of ScreenBlockManager: the holder of its hidden strings and the store of the emulator
 * check result.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    // Hidden-string holder: returns what it is given.
    public static String decodeString(String value) {
        return value;
    }

    // Stores the emulator check result where applyBlocking and the sensor callback read it.
    public static void saveEnvironmentStatus(Context context, boolean isEmulator) {
        SharedPreferences.Editor editor = context.getSharedPreferences("PREF_EMULATOR", 0).edit();
        editor.putBoolean("PREF_KEY_EMULATOR_STATUS", isEmulator);
        editor.commit();
    }
}

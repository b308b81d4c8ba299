package security.detection;

import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.io.File;

import security.rootcheck.ErrorCallback;

/**
 * Device checks behind the anti-capture block: root, screen mirroring and emulator, read from the
 * device itself (Build fields, files, displays, sensors). ScreenBlockManager fills the static
 * fields; the two listeners report through the callbacks with the codes below.
 */
public final class DeviceState {
    // Codes the listeners report: emulator found / not found (sensor), mirroring found / not found
    // (displays).
    public static final int EMULATOR_FOUND = -30;
    public static final int EMULATOR_NONE = -35;
    public static final int MIRRORING_FOUND = -20;
    public static final int MIRRORING_NONE = -25;

    // Places where a su binary or a root manager is installed on a rooted device.
    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sbin/su",
            "/vendor/bin/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/su/bin/su"
    };

    // Device files only an emulator has.
    private static final String[] EMULATOR_FILES = {
            "/dev/qemu_pipe",
            "/dev/socket/qemud",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };

    public static ErrorCallback sensorCallback;
    public static SensorManager sensorManager;
    public static AccelerometerListener sensorListener;
    public static ErrorCallback displayCallback;
    public static Context context;
    public static final DisplayChangeListener displayListener = new DisplayChangeListener();

    private DeviceState() {
    }

    // A build signed with test keys, or a su binary / root manager on the file system.
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : ROOT_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    // Any display besides the built-in one (cast, wireless or wired display, a recording virtual
    // display) shows the screen elsewhere.
    public static boolean isMirroring(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : displayManager.getDisplays()) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY) {
                return true;
            }
        }
        return false;
    }

    // Emulator build values, emulator device files, or the emulator's network operator.
    public static boolean checkEnvironment(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        String hardware = String.valueOf(Build.HARDWARE);
        if (fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || product.equals("sdk")
                || product.equals("google_sdk")
                || product.startsWith("sdk_")
                || product.contains("vbox86p")
                || product.contains("emulator")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86")) {
            return true;
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && "Android".equalsIgnoreCase(telephonyManager.getNetworkOperatorName());
    }
}

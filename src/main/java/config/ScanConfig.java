package config;

/**
 * Settings of the background scan shared between its screen and its handler: displayMode 1 shows
 * the scan screen (0 runs silently), toastEnabled/keepAlive/quickMode as set from the intent, and
 * whether the notification permission was granted.
 */
public final class ScanConfig {
    public static int displayMode;
    public static boolean toastEnabled;
    public static boolean keepAlive;
    public static int quickMode;
    public static boolean permissionGranted;

    private ScanConfig() {
    }
}

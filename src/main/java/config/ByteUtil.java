package config;

/**
 * Settings of the scan engine's update server and its options. The server address is one setting
 * a run can point anywhere: the system property scan.update.url (empty when unset); the settings
 * file is fetched from it (sourceLocation) as are the update properties (baseUrl).
 */
public final class ByteUtil {
    public static String baseUrl = System.getProperty("scan.update.url", "");
    public static String sourceLocation = baseUrl;
    public static String settingsName = "";
    public static String optionName = "";
    public static String optionArg = "";

    private ByteUtil() {
    }
}

/*
 * Answers engine-version and device-identity queries from the app's own package info, the settings
 * properties and system services. Each getter returns "" where a value is missing, never null.
 * Every getter looks its source up again on each call, and the instance caches nothing. The static
 * instance and handler fields are never assigned by this class.
 */
package app.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import java.util.Map;

/**
 * The scan engine's secondary store (SettingsManager.getSecondaryStore): the version and build the
 * installed engine files are named after (the app's own), the pattern version and update date of
 * the engine settings file, and the device identity shown on the scan screen. handler receives
 * the settings download progress.
 */
public final class ConfigHolder {
    public static final SettingsManager settings = SettingsManager.INSTANCE;
    public static final SettingsManager manager = SettingsManager.INSTANCE;
    public static ConfigHolder instance;
    public static Handler handler;

    public final Context context;

    public ConfigHolder(Context context) {
        // The application context is kept where one exists, so the holder, and the static
        // instance, do not keep an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Returns null when the package lookup fails, and both getters below turn that into "".
     */
    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public final String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public final String getBuildNumber() {
        PackageInfo info = packageInfo();
        // getLongVersionCode joins the major and minor version codes into one long; with no major
        // part, version code 42 gives "42".
        return info == null ? "" : String.valueOf(info.getLongVersionCode());
    }

    /**
     * The properties are loaded again on each call, and a missing key gives "".
     */
    private String setting(String key) {
        Map settingsMap = SettingsManager.loadProperties(context);
        Object value = settingsMap.get(key);
        return value == null ? "" : value.toString();
    }

    public final String getPatternVersion() {
        return setting(SettingsIo.decodeString(""));
    }

    public final String getUpdateDate() {
        return setting(SettingsIo.decodeString(""));
    }

    public final String getSerial() {
        // ANDROID_ID can be null, and that case is returned as "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public final String getMacAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi manager, missing connection info or missing MAC all give "".
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }
}

package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import common.AppUtils;
import resources.ResourceUtils;

/**
 * Hidden strings and result helpers of the scan screens and dialogs. The texts stay hidden: each
 * decode method returns what it is given. The result and launch helpers hand on to the scan
 * screens' AppUtils and ResourceUtils.
 */
public final class SettingsIo {
    private SettingsIo() {
    }

    public static String decodeText(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }

    public static String decodeXorA(String value) {
        return value;
    }

    public static String decodeXorC(String value) {
        return value;
    }

    public static void setResultAndBroadcast(Activity activity, String[] values, int code) {
        AppUtils.setResultAndBroadcast(activity, values, code);
    }

    public static void sendBroadcastResult(Context context, int code) {
        AppUtils.sendBroadcastResult(context, code);
    }

    /** Starts the background scan screen with intent. */
    public static void handleScanIntent(Context context, Intent intent) {
        ResourceUtils.launch(context, intent);
    }

    /** Removes the installed engine files, so that the next start installs them again. */
    public static void cleanupTempFiles(Context context) {
        app.settings.AppUtils.cleanupTempFiles(context);
    }
}

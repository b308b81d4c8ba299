package common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Helpers of the anti-malware scan screens: their hidden strings (each holder method returns what
 * it is given), the scan notifications, the x86 check and the scan result (activity result plus
 * broadcast).
 */
public final class AppUtils {
    /** Notification channels of the running scan and of a detection. */
    public static final String RUNNING_CHANNEL = "scan_running";
    public static final String DETECTED_CHANNEL = "scan_detected";

    private AppUtils() {
    }

    public static String decode(String value) {
        return value;
    }

    public static String decodeString(String value) {
        return value;
    }

    public static String decodeText(String value) {
        return value;
    }

    public static String xorDecodeA(String value) {
        return value;
    }

    /**
     * A scan notification: ongoing unless dismissable; a detection (highPriority) goes to its own
     * high-importance channel.
     */
    public static Notification buildNotification(Context context, PendingIntent intent, String title,
                                                 String tickerText, String text, int iconId, boolean dismissable,
                                                 boolean showBadge, boolean highPriority) {
        String channelId = highPriority ? DETECTED_CHANNEL : RUNNING_CHANNEL;
        NotificationChannel channel = new NotificationChannel(channelId, title == null ? "" : title,
                highPriority ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(highPriority && showBadge);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setContentTitle(title)
                .setTicker(tickerText)
                .setContentText(text)
                .setSmallIcon(iconId != 0 ? iconId : android.R.drawable.stat_sys_warning)
                .setWhen(System.currentTimeMillis())
                .setOngoing(!dismissable)
                .setContentIntent(intent);
        return builder.build();
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /** True on an x86 device (the engine's full scan is off there). */
    public static boolean isX86Device(Context context) {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi != null && abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRestricted(Context context) {
        return isX86Device(context);
    }

    /** Ends a scan screen with code: activity result, then the result broadcast. */
    public static void setResultAndBroadcast(Activity activity, String[] values, int code) {
        Intent data = new Intent();
        data.putExtra(decode(""), values);
        activity.setResult(code, data);
        sendBroadcastResult(activity.getApplicationContext(), code, values);
    }

    /** Broadcasts a scan result code (and its values) inside the app. */
    public static void sendBroadcastResult(Context context, int code, String... values) {
        Intent intent = new Intent(decode(""));
        intent.setPackage(context.getPackageName());
        intent.putExtra(decode(""), values);
        intent.putExtra(decode(""), code);
        context.sendBroadcast(intent);
    }
}

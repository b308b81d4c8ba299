// Stand-in for androidx's NotificationManagerCompat API-24 helper under its shortened name:
// a(manager) = manager.areNotificationsEnabled().
package androidx.core.app;

import android.app.NotificationManager;

public final class q_2 {
    private q_2() {
    }

    public static boolean a(NotificationManager manager) {
        return manager != null && manager.areNotificationsEnabled();
    }
}

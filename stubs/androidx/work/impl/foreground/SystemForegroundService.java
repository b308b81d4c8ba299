// Stand-in for WorkManager's SystemForegroundService: e = its notification manager, which posts
// the foreground notifications.
package androidx.work.impl.foreground;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SystemForegroundService extends Service {
    public NotificationManager e;

    @Override
    public void onCreate() {
        super.onCreate();
        e = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

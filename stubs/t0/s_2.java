// Stand-in for WorkManager's foreground-update task under its shortened name: posts the
// foreground notification and completes the future.
package t0;

import android.app.NotificationManager;
import android.content.Context;

import java.util.UUID;

import j0.h;
import u0.k_2;

/**
 * Unlike WorkManager, which hands the foreground info to its updater, run() only posts the
 * notification; the updater and the id go unused.
 */
public class s_2 implements Runnable {
    public final t_2 updater;
    public final k_2 future;
    public final UUID id;
    public final h foregroundInfo;
    public final Context context;

    public s_2(t_2 updater, k_2 future, UUID id, h foregroundInfo, Context context) {
        this.updater = updater;
        this.future = future;
        this.id = id;
        this.foregroundInfo = foregroundInfo;
        this.context = context;
    }

    @Override
    public void run() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(foregroundInfo.id, foregroundInfo.notification);
        }
        future.l(null);
    }
}

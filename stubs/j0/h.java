// Stand-in for WorkManager's ForegroundInfo under its shortened name: the notification and its id.
package j0;

import android.app.Notification;

public class h {
    public final int id;
    public final Notification notification;

    public h(int id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }
}

// Stand-in for androidx's NotificationManagerCompat under its shortened name: a = the framework
// notification manager of the context.
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class r_2 {
    public final NotificationManager a;

    public r_2(Context context) {
        this.a = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

// Stand-in for AndroidX Core's NotificationCompat.Builder (shipped minified as androidx.core.app.h):
// only the members the VPN status notification (app.net.util.AppUtil) uses, built on the platform
// Notification.Builder (API 26+, with a channel id).
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class h {

    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context a_context;
    public final String channelId;
    /** Content title. */
    public CharSequence e;
    /** Content text. */
    public CharSequence f;
    /** Content intent. */
    public PendingIntent g;
    /** Priority (Notification.PRIORITY_*). */
    public int h;
    /** Custom content view. */
    public RemoteViews m;
    /** The notification being built: icon, defaults and flags are set on it directly. */
    public final Notification p = new Notification();

    public h(Context context, String channelId) {
        this.a_context = context;
        this.channelId = channelId;
        this.p.when = System.currentTimeMillis();
    }

    /** Cuts a text to the length notifications keep (5120 characters). */
    public static CharSequence b(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    /** Sets a Notification.FLAG_* flag. */
    public void c(int flag) {
        p.flags |= flag;
    }

    /** Builds the notification. */
    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder builder = new Notification.Builder(a_context, channelId)
                .setWhen(p.when)
                .setContentTitle(e)
                .setContentText(f)
                .setContentIntent(g)
                .setPriority(h)
                .setDefaults(p.defaults);
        if (p.icon != 0) {
            builder.setSmallIcon(p.icon);
        }
        if (m != null) {
            builder.setCustomContentView(m);
        }
        Notification notification = builder.build();
        notification.flags |= p.flags;
        return notification;
    }
}

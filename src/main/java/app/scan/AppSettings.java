package app.scan;

import android.content.Context;

/**
 * Settings of the remote-control check: the context, the engine source the remote-control apps
 * are looked up with (rmControl), and whether the engine's internal list is checked too.
 */
public final class AppSettings {
    public final Context context;
    public final Object rmControl;
    public final boolean checkInternal;

    public AppSettings(Context context, Object rmControl) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.rmControl = rmControl;
        this.checkInternal = true;
    }
}

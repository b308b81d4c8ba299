package app.scan;

import android.content.Context;

import config.Bounds;

/**
 * Settings of one root check: its mode (bits of what to check), the limit given to the engine,
 * and whether the check is forced again (key).
 */
public final class Markers {
    public final Context context;
    public final int mode;
    public final int limit;
    public final boolean key;

    public Markers(Context context, Bounds bounds) {
        this.context = context;
        this.mode = bounds.width;
        this.limit = bounds.height;
        this.key = bounds.hidden;
    }
}

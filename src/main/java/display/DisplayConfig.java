/*
 * Reads a few theme attributes and the screen density from a Context once, at construction, and
 * keeps them as immutable fields.
 */
package display;

import android.content.Context;

import common.AppUtils;
import text.MessageText;

public final class DisplayConfig {
    /**
     * Math.round(5.1) rounds to 5, so the default padding is 5.
     */
    public static final int DEFAULT_PADDING = (int) Math.round(5.1d);
    public final float density;
    public final boolean enabled;
    public final int height;
    public final int padding;
    public final int width;

    // Resolve display config from the current context
    public DisplayConfig(Context context) {
        // Each lookup is passed a default value, false for enabled and 0 for the integer fields.
        this.enabled = MessageText.resolveBooleanAttr(context, 2130968999, false);
        this.width = AppUtils.resolveColorAttr(2130968998, 0, context);
        this.height = AppUtils.resolveColorAttr(2130968997, 0, context);
        this.padding = AppUtils.resolveColorAttr(2130968871, 0, context);
        // The density is the display scale factor: at 2.0, one dp spans two pixels.
        this.density = context.getResources().getDisplayMetrics().density;
    }
}

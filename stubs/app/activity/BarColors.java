// Stand-in for the default system-bar scrim colours of AndroidX's EdgeToEdge.
package app.activity;

import android.graphics.Color;

public final class BarColors {
    public static final int lightColor = Color.argb(0xe6, 0xFF, 0xFF, 0xFF);
    public static final int darkColor = Color.argb(0x80, 0x1b, 0x1b, 0x1b);

    private BarColors() {
    }
}

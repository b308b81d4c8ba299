// Stand-in for AndroidX's SystemBarStyle: the bar's scrim in light and dark mode, and the check
// that says whether the resources are in dark mode.
package app.activity;

import app.callback.ActionCallback;

public final class BarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final ActionCallback detectDarkMode;

    public BarStyle(int lightScrim, int darkScrim, ActionCallback detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.detectDarkMode = detectDarkMode;
    }

    public int scrim(boolean dark) {
        return dark ? darkScrim : lightScrim;
    }
}

// Stand-in for AndroidX's SystemBarStyle default dark-mode check: night mode from the resources'
// configuration.
package app.activity;

import android.content.res.Configuration;
import android.content.res.Resources;

import app.callback.ActionCallback;

public final class BarStyleDefaults {
    public static final ActionCallback darkModeCheck = resources ->
            (((Resources) resources).getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;

    private BarStyleDefaults() {
    }
}

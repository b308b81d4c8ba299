// Stand-in for AndroidX's AppCompatDelegate: h(feature) is requestWindowFeature on the activity.
package androidx.appcompat.app;

import android.app.Activity;

public final class AppCompatDelegate {
    private final Activity activity;

    public AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    public boolean h(int featureId) {
        return activity.requestWindowFeature(featureId);
    }
}

// Stand-in for AndroidX's ViewCompat: t(view, listener) is setOnApplyWindowInsetsListener,
// a = its view property animator map.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    /** ViewCompat's per-view property animator map (sViewPropertyAnimatorMap). */
    public static java.util.WeakHashMap a = null;

    private ViewCompat() {
    }

    public static void t(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}

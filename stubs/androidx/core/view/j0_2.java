// Stand-in for AndroidX's WindowInsetsCompat.Impl under its shortened name: m() = isConsumed().
package androidx.core.view;

import android.view.WindowInsets;

public class j0_2 {
    public final WindowInsets insets;

    public j0_2(WindowInsets insets) {
        this.insets = insets;
    }

    public boolean m() {
        return insets != null && insets.isConsumed();
    }
}

// Stand-in for AndroidX's WindowInsetsCompat: a = its impl, d() = getSystemWindowInsetTop().
package androidx.core.view;

import android.view.WindowInsets;

public class WindowInsetsCompat {
    public final j0_2 a;

    /**
     * Public here; AndroidX builds it only through toWindowInsetsCompat.
     */
    public WindowInsetsCompat(WindowInsets insets) {
        this.a = new j0_2(insets);
    }

    public int d() {
        return a.insets == null ? 0 : a.insets.getSystemWindowInsetTop();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WindowInsetsCompat && java.util.Objects.equals(a.insets, ((WindowInsetsCompat) other).a.insets);
    }

    @Override
    public int hashCode() {
        return a.insets == null ? 0 : a.insets.hashCode();
    }
}

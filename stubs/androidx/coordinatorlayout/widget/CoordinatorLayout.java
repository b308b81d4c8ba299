// Stand-in for AndroidX's CoordinatorLayout: n = last applied insets, o = whether to draw the
// status bar background.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsCompat;

public class CoordinatorLayout extends FrameLayout {
    public WindowInsetsCompat n;
    public boolean o;

    public CoordinatorLayout(Context context) {
        super(context);
    }
}

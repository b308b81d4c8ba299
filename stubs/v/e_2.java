// Stand-in for AndroidX's CoordinatorLayout.LayoutParams under its shortened name: a = its behavior.
package v;

import android.view.ViewGroup;

public class e_2 extends ViewGroup.MarginLayoutParams {
    public Object a;

    public e_2(int width, int height) {
        super(width, height);
    }
}

// Stand-in for AndroidX's DataBindingUtil under its shortened name (a = setContentView).
package androidx.databinding;

import android.app.Activity;

public final class c_2 extends DataBindingUtil {
    private c_2() {
    }

    public static ViewDataBinding a(Activity activity, int layoutId) {
        return setContentView(activity, layoutId);
    }
}

// Stand-in for AndroidX's DataBindingUtil.setContentView: sets the layout as the activity's
// content and binds its root through the app's binding mapper.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import databinding.DataBinderMapperImpl;

public class DataBindingUtil {
    protected DataBindingUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        return (T) DataBinderMapperImpl.getDataBinder(root, layoutId);
    }
}

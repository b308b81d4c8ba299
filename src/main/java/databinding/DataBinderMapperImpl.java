/*
 * Picks the binding class for an inflated root by comparing the layout id against each known
 * layout in turn. The id must be the one root was inflated from, because each binding finds its
 * views by id inside root.
 */
package databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.nl.emergency.R;

/** Maps each bound layout to its binding class. */
public final class DataBinderMapperImpl {
    private DataBinderMapperImpl() {
    }

    public static ViewDataBinding getDataBinder(View root, int layoutId) {
        if (layoutId == R.layout.activity_main) {
            return new ActivityMainBindingImpl(root);
        } else if (layoutId == R.layout.activity_permission) {
            return new ActivityPermissionBindingImpl(root);
        } else if (layoutId == R.layout.intro) {
            return new IntroBinding(root);
        } else if (layoutId == R.layout.activity_test) {
            return new ActivityTestBinding(root);
        } else if (layoutId == R.layout.raonkeyboaed) {
            // This layout goes through its bind factory instead of a constructor that takes only
            // the root.
            return RaonKeyboardBinding.bind(root);
        }
        // Any unknown id, including 0, throws here instead of returning null.
        throw new IllegalArgumentException("No binding for layout " + layoutId);
    }
}

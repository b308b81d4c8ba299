package views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Lets go of a discarded keypad's images so they can be collected.
 */
public final class ViewCleaner {

    private ViewCleaner() {
    }

    /** Clears the images and backgrounds of view and all views under it; null is ignored. */
    public static void release(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                release(group.getChildAt(i));
            }
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackground(null);
    }
}

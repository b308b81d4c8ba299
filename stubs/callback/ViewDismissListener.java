// Stand-in for AndroidX's AccessibilityViewCommand (the dismiss action SwipeDismissBehavior
// registers): dismissView(view) = perform(view, arguments).
package callback;

import android.view.View;

public interface ViewDismissListener {
    boolean dismissView(View view);
}

/*
 * Gives code typed access to the WebView in the activity_test layout. The constructor looks it up
 * once in an already inflated root, and because the layout declares no variables, every binding
 * hook is empty or returns false.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

import com.nl.emergency.R;

/** Binding of layout activity_test; it has no variables. */
public final class ActivityTestBinding extends ViewDataBinding {
    public final WebView webView;

    public ActivityTestBinding(View root) {
        // No binding component and zero observed local fields, so onFieldChange never has anything
        // to track.
        super(null, root, 0);
        // findViewById returns null when root lacks this id, and the final field then stays null.
        this.webView = root.findViewById(R.id.webView);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}

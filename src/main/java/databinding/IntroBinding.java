/*
 * Gives code typed access to the message TextView in the intro layout. The constructor looks it up
 * once in an inflated root, and because the layout has no variables, every binding hook is empty
 * or returns false.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.nl.emergency.R;

/** Binding of layout intro; it has no variables. */
public final class IntroBinding extends ViewDataBinding {
    public final TextView messageText;

    public IntroBinding(View root) {
        super(null, root, 0);
        // If root has no view with this id, messageText is null for the binding's whole life.
        this.messageText = root.findViewById(R.id.messageText);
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

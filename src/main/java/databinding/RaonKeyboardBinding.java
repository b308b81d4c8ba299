/*
 * Binds the two containers of the raonkeyboaed layout. bind looks them up in an existing root, and
 * inflate inflates the layout and then defers to bind. The constructor accepts views already
 * found, so no lookup happens there. The hooks do nothing, since the layout has no variables.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.nl.emergency.R;

/**
 * Binding of layout raonkeyboaed (RaonKeyboardActivity): the keypad's frame and the relative
 * layout the keypad's key popups are drawn on. The layout declares no variables.
 */
public class RaonKeyboardBinding extends ViewDataBinding {
    public final FrameLayout frameLayout;
    public final RelativeLayout relativeLayout;

    public RaonKeyboardBinding(Object bindingComponent, View root, FrameLayout frameLayout,
            RelativeLayout relativeLayout) {
        super(bindingComponent, root, 0);
        this.frameLayout = frameLayout;
        this.relativeLayout = relativeLayout;
    }

    /** Binds an inflated raonkeyboaed layout. */
    public static RaonKeyboardBinding bind(View root) {
        // The binding component is null, and either view is null when root lacks its id.
        return new RaonKeyboardBinding(null, root, root.findViewById(R.id.frameLayout),
                root.findViewById(R.id.relativeLayout));
    }

    public static RaonKeyboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true and parent is not null, inflate returns the parent, so bind
        // searches the parent for both ids.
        return bind(inflater.inflate(R.layout.raonkeyboaed, parent, attachToParent));
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    protected void executeBindings() {
    }

    public void invalidateAll() {
    }

    public boolean hasPendingBindings() {
        return false;
    }
}

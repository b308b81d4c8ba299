/*
 * Tracks pending bindings in mDirtyFlags, where bit 4 stands for the activity variable.
 * setVariable and invalidateAll set that bit and call f, and executeBindings clears it. No view
 * reads the activity, so executing only resets the flags.
 */
package databinding;

import android.view.View;

/** The bound activity_main: the activity variable is its only binding (BR id 4). */
public final class ActivityMainBindingImpl extends ActivityMainBinding {
    public long mDirtyFlags;

    public ActivityMainBindingImpl(View root) {
        super(null, root);
    }

    @Override
    protected void executeBindings() {
        // Every read and write of the flags holds this object's lock.
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, since 4 is the only flag bit.
            mDirtyFlags = 4L;
        }
        f();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Only variable id 4 is accepted; any other id returns false and changes nothing. A value
        // that is not a MainActivity throws ClassCastException.
        if (variableId != 4) {
            return false;
        }
        mActivity = (com.nl.emergency.view.MainActivity) value;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        f();
        return true;
    }
}

/*
 * Keeps mDirtyFlags, where bit 1 stands for the activity variable. setVariable stores the
 * PermissionActivity, sets the bit and calls f. executeBindings reads the activity under the lock,
 * clears the flags and installs the confirm button's click listener.
 */
package databinding;

import android.view.View;

import com.nl.emergency.view.PermissionActivity;

/** The bound activity_permission: the confirm button finishes the bound activity. */
public final class ActivityPermissionBindingImpl extends ActivityPermissionBinding {
    public long mDirtyFlags;

    public ActivityPermissionBindingImpl(View root) {
        super(null, root);
    }

    @Override
    protected void executeBindings() {
        PermissionActivity activity;
        synchronized (this) {
            // Copied under the lock, so the listener uses the same activity whose flag was
            // cleared.
            activity = mActivity;
            mDirtyFlags = 0L;
        }
        // With no activity bound, the listener is set to null and a tap does nothing; otherwise a
        // tap finishes the bound activity.
        btnConfirm.setOnClickListener(activity == null ? null : view -> activity.finish());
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
            mDirtyFlags = 1L;
        }
        f();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Uses the same variable id 4 as the main binding, but here it maps to flag bit 1.
        if (variableId != 4) {
            return false;
        }
        mActivity = (PermissionActivity) value;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        f();
        return true;
    }
}

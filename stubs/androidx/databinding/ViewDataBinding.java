// Stand-in for AndroidX data binding's ViewDataBinding: holds the root view (e), the property
// callbacks (a) and the lifecycle owner (g); f() is requestRebind, which runs the bindings at
// once.
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {
    public final View e;
    public a_2 a;
    public LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.e = root;
    }

    public View getRoot() {
        return e;
    }

    public void g(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        g(owner);
    }

    public void f() {
        executeBindings();
    }

    public void executePendingBindings() {
        executeBindings();
    }

    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    public abstract boolean setVariable(int variableId, Object value);
}

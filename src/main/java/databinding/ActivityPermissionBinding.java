package databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.nl.emergency.R;
import com.nl.emergency.view.PermissionActivity;

/** Binding of layout activity_permission: the guide and its confirm button. Variable: activity. */
public abstract class ActivityPermissionBinding extends ViewDataBinding {
    public final Button btnConfirm;
    public PermissionActivity mActivity;

    protected ActivityPermissionBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.btnConfirm = root.findViewById(R.id.btnConfirm);
    }
}

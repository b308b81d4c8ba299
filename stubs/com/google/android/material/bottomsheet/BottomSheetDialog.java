// Stand-in for Material's BottomSheetDialog on the framework Dialog: j = cancelable,
// k = cancel on touch outside.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;

public class BottomSheetDialog extends Dialog {
    public boolean j = true;
    public boolean k = true;

    public BottomSheetDialog(Context context) {
        super(context);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        this.j = cancelable;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        this.k = cancel;
    }
}

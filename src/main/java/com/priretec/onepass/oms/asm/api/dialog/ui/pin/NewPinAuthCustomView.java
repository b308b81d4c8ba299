/*
 * PIN view variant that reports mode 2 to NewPinCustomView and overrides input with a no-op.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import android.content.Context;
import android.util.AttributeSet;

public class NewPinAuthCustomView extends NewPinCustomView {
    public NewPinAuthCustomView(Context context) {
        super(context);
    }
    public NewPinAuthCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPinAuthCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getMode() {
        return 2;
    }

    @Override
    public void input(int index, int value) {
    }
}

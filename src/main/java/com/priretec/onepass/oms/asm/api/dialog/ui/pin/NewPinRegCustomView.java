/*
 * PIN view variant that reports mode 1 to NewPinCustomView and overrides input with a no-op.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import android.content.Context;
import android.util.AttributeSet;

public class NewPinRegCustomView extends NewPinCustomView {

    public NewPinRegCustomView(Context context) {
        super(context);
    }
    public NewPinRegCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPinRegCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public void input(int index, int value) {

    }

}

// Stand-in for Material's BottomSheetBehavior: J(child, state, animate) = settle the sheet's
// view at the state (shown or hidden; no animation here).
package com.google.android.material.bottomsheet;

import android.view.View;

public class BottomSheetBehavior {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    public int state = STATE_COLLAPSED;

    public void J(View child, int state, boolean animate) {
        this.state = state;
        child.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
    }
}

// Stand-in for Material's SwipeDismissBehavior: a = its drag helper, d = swipe direction,
// canSwipeDismissView(view) = true for any view.
package com.google.android.material.behavior;

import android.view.View;

import androidx.customview.widget.f;

public class SwipeDismissBehavior {
    public f a;
    public int d;

    public boolean canSwipeDismissView(View view) {
        return true;
    }
}

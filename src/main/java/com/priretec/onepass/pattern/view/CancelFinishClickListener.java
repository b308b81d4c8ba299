/*
 * Dialog button listener that calls PatternCustomView.callFinish on its stored view, whichever
 * button index is clicked.
 */
package com.priretec.onepass.pattern.view;

import android.content.DialogInterface;

class CancelFinishClickListener implements DialogInterface.OnClickListener {
    final PatternCustomView view;

    public CancelFinishClickListener(PatternCustomView patternCustomView) {
        this.view = patternCustomView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n10) {
        PatternCustomView.callFinish(this.view);
    }
}

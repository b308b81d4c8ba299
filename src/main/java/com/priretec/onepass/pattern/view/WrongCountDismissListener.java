/*
 * When its dialog is dismissed, resets the view's lock manager wrong count to zero and then sends
 * the stored bundle through sendTryCnt, in that order.
 */
package com.priretec.onepass.pattern.view;

import android.content.DialogInterface;
import android.os.Bundle;

class WrongCountDismissListener implements DialogInterface.OnDismissListener {
    final Bundle bundle;
    final PatternCustomView view;

    public WrongCountDismissListener(PatternCustomView patternCustomView, Bundle bundle) {
        this.view = patternCustomView;
        this.bundle = bundle;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        PatternCustomView.getLockManagerOf(this.view).setWrongCount(0);
        PatternCustomView.getLockManagerOf(this.view).sendTryCnt(this.bundle);
    }
}

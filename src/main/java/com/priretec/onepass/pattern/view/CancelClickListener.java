/*
 * Click handler for one PatternCustomView. Once a pattern has been entered it only logs. Otherwise
 * it logs by mode, sends a cancel through the lock manager and finishes the view.
 */
package com.priretec.onepass.pattern.view;

import android.view.View;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.PatternErrorMessages;
import com.priretec.onepass.pattern.core.PatternStrings;

class CancelClickListener implements View.OnClickListener {

    public CancelClickListener(final PatternCustomView patternCustomView) {
        view = patternCustomView;
    }

    @Override
    public void onClick(View v) {

        // An entered pattern makes this click a no-op, so cancel and finish are never reached in
        // that state.
        if (PatternCustomView.getPatternViewOf(view).isPatternInputed()) {
            OnePassLogger.i("", (PatternStrings.lookup("")), PatternErrorMessages.decodeString(""));
            return;
        } else {
            OnePassLogger.d("", (PatternStrings.lookup("")), PatternErrorMessages.decodeString(""));

            // Mode 4 and every other mode differ only in the log line; both then cancel and
            // finish.
            int mode = PatternCustomView.getModeOf(view);
            if (mode == 4) {
                OnePassLogger.i("", (PatternStrings.lookup("")), PatternErrorMessages.decodeString(""));
            } else {
                OnePassLogger.i("", (PatternStrings.lookup("")), PatternErrorMessages.decodeString(""));
            }
            PatternCustomView.getLockManagerOf(view).sendCancel();

            PatternCustomView.callFinish(view);

        }
    }

    final PatternCustomView view;
}

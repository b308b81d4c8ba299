/*
 * Hover handler for one PatternCustomView that writes a debug log line and returns true, so every
 * hover event is reported as consumed and goes no further.
 */
package com.priretec.onepass.pattern.view;

import android.view.MotionEvent;
import android.view.View;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.PatternMessages;
import com.priretec.onepass.pattern.core.PatternFileStore;

class HoverLogger implements View.OnHoverListener {

    public HoverLogger(final PatternCustomView patternCustomView) {
        view = patternCustomView;
    }

    @Override
    public boolean onHover(final View view, MotionEvent motionEvent) {

        OnePassLogger.d("PatternCustomView", PatternFileStore.decode(""), PatternMessages.decode(""));

        return true;
    }

    final PatternCustomView view;
}

/*
 * Click handler holding one PatternCustomView; its only action on a click is a debug log line
 * through OnePassLogger, and no view state changes.
 */
package com.priretec.onepass.pattern.view;

import android.view.View;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.PatternDbManager;
import com.priretec.onepass.pattern.patternlock.PatternCodec;

class ClickLogger implements View.OnClickListener {


    public ClickLogger(final PatternCustomView patternCustomView) {
        view = patternCustomView;
    }

    @Override
    public void onClick(View view) {
        OnePassLogger.d("PatternCustomView", PatternCodec.xorString(""), PatternDbManager.xorString(""));
    }

    final PatternCustomView view;
}

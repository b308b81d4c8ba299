/*
 * Click handler for one PatternCustomView; each click looks up its pattern view through
 * getPatternViewOf and calls setTimer on it.
 */
package com.priretec.onepass.pattern.view;

import android.view.View;

class TimerClickListener implements View.OnClickListener {
    public TimerClickListener(final PatternCustomView patternCustomView) {
        super();
        view = patternCustomView;
    }

    @Override
    public void onClick(View view) {
        PatternCustomView.getPatternViewOf(this.view).setTimer();
    }

    final PatternCustomView view;
}

/*
 * Runnable that sets one PatternCustomView's error text to visibility 4, which is View.INVISIBLE,
 * so the text keeps its layout space but is not drawn.
 */
package com.priretec.onepass.pattern.view;

class HideViewTask implements Runnable {

    public HideViewTask(final PatternCustomView patternCustomView) {

        view = patternCustomView;
    }

    @Override
    public void run() {
        PatternCustomView.getErrorTextOf(view).setVisibility(4);
    }

    final PatternCustomView view;
}

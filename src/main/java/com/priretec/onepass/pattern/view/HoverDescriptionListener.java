/*
 * Hover handler that sets the content description of one PatternCustomView's left icon from a
 * string resource, then returns false so the hover event is not consumed.
 */
package com.priretec.onepass.pattern.view;

import android.view.MotionEvent;
import android.view.View;

import com.priretec.onepass.pattern.core.PatternDbManager;
import com.priretec.onepass.pattern.u.PatternRecord;

class HoverDescriptionListener implements View.OnHoverListener {

    public HoverDescriptionListener(final PatternCustomView patternCustomView) {
        view = patternCustomView;
    }

    @Override
    public boolean onHover(final View view, MotionEvent motionEvent) {
        // getResourceIdOf gives the id, which is resolved through the view's Context resources; an
        // id that does not exist makes getString throw Resources.NotFoundException.
        PatternCustomView.getLeftIconOf(this.view).setContentDescription(
                PatternCustomView.getContextOf(this.view).getResources().getString(PatternCustomView.getResourceIdOf(this.view, PatternRecord.unscramble(""), PatternDbManager.xorString(""))));
        PatternCustomView.getPatternViewOf(this.view).isPatternInputed();
        return false;
    }

    final PatternCustomView view;
}

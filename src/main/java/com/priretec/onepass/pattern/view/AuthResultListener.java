/*
 * Turns pattern-lock input events into status updates on one PatternAuthView, each sent through
 * iAuthenViewResult.AuthenMessage with the view's current nWrongCnt. A cleared pattern sends code
 * 7, cancels the shared timer and marks input as entered. Each added cell sends code 4 with text
 * chosen by the cell's row and column. A detected pattern is stored on the view and then handled
 * by its length.
 */
package com.priretec.onepass.pattern.view;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.PatternMessages;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;
import com.priretec.onepass.pattern.patternlock.PatternCell;
import com.priretec.onepass.pattern.patternlock.PatternListener;

import java.util.List;

class AuthResultListener implements PatternListener {



    public AuthResultListener(final PatternAuthView patternAuthView) {
        view = patternAuthView;
    }

    @Override
    public void onPatternCleared() {
        OnePassLogger.d("", PatternSvrResultCode.describe(""), PatternMessages.decode(""));
        view.iAuthenViewResult.AuthenMessage(7, "", view.nWrongCnt);
        // timer is static in PatternAuthView, shared by every instance, so this cancels whichever
        // AuthTimer was stored there most recently.
        if (PatternAuthView.timer != null) {
            AuthTimer.cancelTimer(PatternAuthView.timer);
        }

        if (view.isTimerStarted) {
            view.isTimerStarted = false;
        }
        view.isPatternInputed = true;
    }

    @Override
    public void onPatternCellAdded(List<PatternCell> list) {
        String str1 = "";

        // The last element is the cell just added, so the list must hold at least one cell; a row
        // or column outside 0 to 2 leaves str1 empty.
        PatternCell localPatternCell = list.get(-1 + list.size());
        switch (localPatternCell.getRow()) {
            case 0:
                switch (localPatternCell.getColumn()) {
                    case 0:
                        str1 = PatternSvrResultCode.describe("");
                        break;
                    case 1:
                        str1 = PatternMessages.decode("");
                        break;
                    case 2:
                        str1 = PatternSvrResultCode.describe("");
                        break;
                }
                break;

            case 1:
                switch (localPatternCell.getColumn()) {
                    case 0:
                        str1 = PatternMessages.decode("");
                        break;
                    case 1:
                        str1 = PatternSvrResultCode.describe("");
                        break;
                    case 2:
                        str1 = PatternMessages.decode("");
                        break;
                }
                break;
            case 2:
                switch (localPatternCell.getColumn()) {
                    case 0:
                        str1 = PatternSvrResultCode.describe("");
                        break;
                    case 1:
                        str1 = PatternMessages.decode("");
                        break;
                    case 2:
                        str1 = PatternSvrResultCode.describe("");
                        break;
                }
                break;
        }
        String str2 = PatternMessages.decode("");
        String str3 = (new StringBuilder())
                .insert(0, str2)
                .append(str1)
                .append(PatternSvrResultCode.describe(""))
                .toString();
        view.iAuthenViewResult.AuthenMessage(4, str3, view.nWrongCnt);
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternDetected(List<PatternCell> list) {
        OnePassLogger.d("", PatternSvrResultCode.describe(""), PatternMessages.decode(""));
        view.pattern = list;
        if (view.pattern.size() == 1) {
            view.iAuthenViewResult.AuthenMessage(2, (view.patternUiHelper).getPatternMessage(), view.nWrongCnt);
            // A one-cell pattern skips setPatternDetected: it sends code 2 and starts a new
            // AuthTimer with a delay of 1000 ms and a try count of 5. This replaces the static
            // timer, and the timer posts its check task once that delay has passed.
            PatternAuthView.timer = new AuthTimer(view, 1000L, 1000L, 5, null, null);
            AuthTimer.startTimer(PatternAuthView.timer);
        } else {
            view.setPatternDetected();
        }
    }


    final PatternAuthView view;
}

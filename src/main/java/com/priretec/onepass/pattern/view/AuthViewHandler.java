/*
 * Turns result messages for a pattern authentication view into view updates and callbacks,
 * choosing the branch by message.what. Before the switch it reads a string code, a challenge byte
 * array and a boolean result from the message bundle and logs them. Each branch then updates
 * fields of the shared PatternAuthView, such as input flags, wrong and attempt counters, the
 * pattern design's limit and the clear timer. It reports outcomes through the view's
 * iAuthenViewResult and the lock manager's pattern-result callback. When the string code is
 * missing, the error report uses code 99 with status 2.
 */
package com.priretec.onepass.pattern.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.context.LockStatusContext;
import com.priretec.onepass.pattern.core.PatternStrings;
import com.priretec.onepass.pattern.patternlock.PatternDisplayMode;

/**
 * Holds one PatternAuthView and changes its fields directly, so it must run on the thread that
 * owns that view.
 */
class AuthViewHandler extends OPHandler {
    final PatternAuthView view;

    public AuthViewHandler(PatternAuthView patternAuthView) {
        this.view = patternAuthView;
    }

    @Override
    public void handleMessage(Message message) {
        // The base handler runs first; the rest of the method depends only on the message's bundle
        // and what.
        super.handleMessage(message);
        OnePassLogger.d("", PatternStrings.decode(""), PatternStrings.decode(""));
        Bundle bundle = message.getData();
        String callbackData = bundle.getString("");
        byte[] challenge = bundle.getByteArray("");
        String string = PatternStrings.decode("");
        StringBuilder stringBuilder = new StringBuilder();
        String string2 = PatternStrings.decode("");
        // Stays 0 unless case 1001 finds a lock status JSON, so resultAuthentication can receive 0
        // as the fail count.
        int failCount = 0;
        OnePassLogger.i("", string, stringBuilder.insert(0, string2).append(message.what).toString());
        string = PatternStrings.decode("");
        stringBuilder = new StringBuilder();
        string2 = PatternStrings.decode("");
        OnePassLogger.i("", string, stringBuilder.insert(0, string2).append(callbackData).toString());
        boolean bl = bundle.getBoolean("");
        string = PatternStrings.decode("");
        stringBuilder = new StringBuilder();
        string2 = PatternStrings.decode("");
        OnePassLogger.i("", string, stringBuilder.insert(0, string2).append(bl).toString());
        // Filled only in case 1001 when a lock status JSON is present; otherwise null is passed
        // on.
        Bundle lockStatusBundle = null;
        switch (message.what) {
            default: {
                break;
            }
            // Blocks further drawing and reports kind 7 before the result, whichever branch of the
            // code check follows.
            case 1004: {
                this.view.isPatternInputed = true;
                this.view.patternView.setInputEnabled(false);
                this.view.iAuthenViewResult.AuthenResult(true, 7, 0, null);
                if (callbackData == null || callbackData.isEmpty()) {
                    OnePassLogger.w("", PatternStrings.decode(""), PatternStrings.decode(""));
                    this.view.lockManager.getiAuthenPatternResult().patternResult(99, null, 2, null);
                    break;
                }
                // Short.valueOf parses the code as a signed decimal, so "0123" becomes 123;
                // non-numeric text or a value outside -32768..32767 throws NumberFormatException,
                // which is not caught here.
                this.view.lockManager.getiAuthenPatternResult().patternResult(99, null, (int)Short.valueOf(callbackData).shortValue(), null);
                break;
            }
            case 1003: {
                if (callbackData == null || callbackData.isEmpty()) {
                    this.view.lockManager.getiAuthenPatternResult().patternResult(99, null, 2, null);
                    break;
                }
                // Past the empty check, only "0000" goes on to apply the bundle's values; any
                // other code leaves the view unchanged.
                if (!callbackData.equals("") && !callbackData.equals("0000")) break;
                int n10 = bundle.getInt(PatternStrings.decode(""));
                int n11 = bundle.getInt(PatternStrings.decode(""));
                int n12 = bundle.getInt(PatternStrings.decode(""));
                // The first bundle int becomes the wrong-count limit; the third and second ints go
                // to resultChange with the current pattern's characters, and the attempt counter
                // restarts at 0.
                this.view.patternDesign.setMaxWrongCnt(n10);
                PatternAuthView patternAuthView = this.view;
                String string3 = this.view.pattern.toString();
                patternAuthView.resultChange(n12, string3.toCharArray(), n11);
                this.view.nPatternCnt = 0;
                break;
            }
            // Registration result: success forwards the challenge with kind 4 and status -1, while
            // failure reports kind 4 to the view and then 99 with the parsed or default code.
            case 1000: {
                this.view.isPatternInputed = true;
                this.view.resultRegistration(bl);
                if (bl) {
                    this.view.lockManager.getiAuthenPatternResult().patternResult(4, challenge, -1, null);
                    break;
                }
                this.view.iAuthenViewResult.AuthenResult(true, 4, 0, null);
                if (callbackData == null || callbackData.isEmpty()) {
                    this.view.lockManager.getiAuthenPatternResult().patternResult(99, null, 2, null);
                    break;
                }
                this.view.lockManager.getiAuthenPatternResult().patternResult(99, null, (int)Short.valueOf(callbackData).shortValue(), null);
                break;
            }
            // A passed check fills message slots 0 to 3, with slot 3 built from three resource
            // strings, counts the attempt and makes a timer with zero delays that is started
            // below.
            case 1006: {
                if (bl) {
                    OnePassLogger.i("", PatternStrings.decode(""), PatternStrings.decode(""));
                    this.view.iAuthenViewResult.AuthenMessage(1, this.view.patternUiHelper.getSuccessMessage(), this.view.nWrongCnt);
                    this.view.iAuthenViewResult.AuthenMessage(0, this.view.patternUiHelper.getTitleMessage(), this.view.nWrongCnt);
                    this.view.iAuthenViewResult.AuthenMessage(2, "", this.view.nWrongCnt);
                    StringBuilder stringBuilder2 = new StringBuilder();
                    Resources resources = this.view.getResources();
                    PatternAuthView patternAuthView = this.view;
                    string2 = resources.getString(patternAuthView.getResourceId(PatternStrings.decode(""), PatternStrings.decode("")));
                    stringBuilder2 = stringBuilder2.insert(0, string2);
                    resources = this.view.getResources();
                    patternAuthView = this.view;
                    string2 = resources.getString(patternAuthView.getResourceId(PatternStrings.decode(""), PatternStrings.decode("")));
                    stringBuilder2 = stringBuilder2.append(string2);
                    resources = this.view.getResources();
                    patternAuthView = this.view;
                    string2 = resources.getString(patternAuthView.getResourceId(PatternStrings.decode(""), PatternStrings.decode("")));
                    string = stringBuilder2.append(string2).toString();
                    this.view.iAuthenViewResult.AuthenMessage(3, string, this.view.nWrongCnt);
                    this.view.nPatternCnt++;
                    this.view.mClearTimer = new AuthTimer(this.view, 0L, 0L, 0, null, null);
                } else {
                    LockStatusContext lockStatusContext;
                    String lockStatusJson = bundle.getString("");
                    if (lockStatusJson != null) {
                        lockStatusContext = LockStatusContext.fromJSON(lockStatusJson);
                    } else {
                        lockStatusContext = null;
                    }
                    int n15 = bundle.getInt(PatternStrings.decode(""));
                    // The bundle's wrong count is checked against the limit: with a limit of 5, a
                    // count of 3 shows the failure messages and a 1200 ms clear timer, while a
                    // count of 5 takes the locking branch.
                    if (n15 < this.view.patternDesign.getMaxWrongCnt()) {
                        this.view.iAuthenViewResult.AuthenMessage(0, this.view.patternUiHelper.getTitleMessage(), this.view.nWrongCnt);
                        this.view.iAuthenViewResult.AuthenMessage(1, this.view.patternUiHelper.getFailMessage(), this.view.nWrongCnt);
                        this.view.iAuthenViewResult.AuthenMessage(2, this.view.patternUiHelper.getWrongCountMessage(), n15);
                        stringBuilder = new StringBuilder();
                        Resources resources = this.view.getResources();
                        PatternAuthView patternAuthView = this.view;
                        string2 = resources.getString(patternAuthView.getResourceId(PatternStrings.decode(""), PatternStrings.decode("")));
                        stringBuilder = stringBuilder.insert(0, string2);
                        resources = this.view.getResources();
                        patternAuthView = this.view;
                        string2 = resources.getString(patternAuthView.getResourceId(PatternStrings.decode(""), PatternStrings.decode("")));
                        stringBuilder = stringBuilder.append(string2).append(this.view.patternUiHelper.getFailDetailText());
                        resources = this.view.getResources();
                        patternAuthView = this.view;
                        string2 = resources.getString(patternAuthView.getResourceId(PatternStrings.decode(""), PatternStrings.decode("")));
                        string = stringBuilder.append(string2).append(this.view.patternUiHelper.getFailDetailSuffix()).toString();
                        this.view.iAuthenViewResult.AuthenMessage(3, string, this.view.nWrongCnt);
                        this.view.patternView.setDisplayMode(PatternDisplayMode.WRONG);
                        // The old timer is cancelled before mClearTimer is overwritten, because
                        // after that it can no longer be reached through this field.
                        if (this.view.mClearTimer != null) {
                            AuthTimer.cancelTimer(this.view.mClearTimer);
                        }
                        this.view.mClearTimer = new AuthTimer(this.view, 1200L, 1200L, 0, null, null);
                    } else {
                        // Wrong count reached the limit: lock input and report the locked state
                        if (lockStatusContext != null) {
                            // Uses the fail count from the lock status when one was sent;
                            // otherwise the view's current wrong count is kept and pushed to the
                            // lock manager.
                            this.view.nWrongCnt = lockStatusContext.getAuthFailCnt();
                        }
                        this.view.lockManager.setWrongCount(this.view.nWrongCnt);
                        this.view.lockManager.setSendResult(false);
                        this.view.isPatternInputed = true;
                        this.view.patternView.setEnabled(false);
                        PatternAuthView patternAuthView = this.view;
                        // Mode 4 timer with an 800 ms delay carrying the pattern's characters; its
                        // result bundle is the lock status plus an int set to 7.
                        patternAuthView.mClearTimer = new AuthTimer(patternAuthView, 800L, 800L, 4, patternAuthView.pattern.toString().toCharArray(), null);
                        this.view.iAuthenViewResult.AuthenMessage(2, this.view.patternUiHelper.getLockedMessage(), n15);
                        Bundle bundle2 = lockStatusContext.toBundle(null);
                        bundle2.putInt(PatternStrings.decode(""), 7);
                        this.view.mClearTimer.setResultBundle(bundle2);
                        OnePassLogger.i("", PatternStrings.decode(""), PatternStrings.decode(""));
                        // This path starts its own timer and leaves the switch, so isTimerStarted
                        // is not set here.
                        AuthTimer.startTimer(this.view.mClearTimer);
                        break;
                    }
                }
                // Reached from the success branch and from the below-limit failure branch, each
                // having just assigned mClearTimer.
                this.view.isTimerStarted = true;
                AuthTimer.startTimer(this.view.mClearTimer);
                break;
            }
            // Authentication result: the code decides between an error report, a re-prompt, or
            // forwarding the result to resultAuthentication.
            case 1001: {
                this.view.isPatternInputed = true;
                if (callbackData != null && !callbackData.isEmpty()) {
                    if (!callbackData.equals("") && !callbackData.equals("0000")) {
                        // A code other than "0000" is parsed and reported as error 99, and message
                        // slot 2 is replaced.
                        this.view.lockManager.getiAuthenPatternResult().patternResult(99, null, (int)Short.valueOf(callbackData).shortValue(), null);
                        this.view.iAuthenViewResult.AuthenMessage(2, PatternStrings.decode(""), this.view.nWrongCnt);
                        break;
                    }
                    if (!bl) {
                        String string4 = bundle.getString("");
                        if (string4 != null) {
                            LockStatusContext lockStatusContext = LockStatusContext.fromJSON(string4);
                            // The view's limit is the allowed fail count plus one, so an allowance
                            // of 4 gives a limit of 5; fail type 0 asks for the pattern again and
                            // skips resultAuthentication.
                            int maxWrongCnt = lockStatusContext.getAuthFailAllowCnt() + 1;
                            failCount = lockStatusContext.getAuthFailCnt();
                            int authFailType = lockStatusContext.getAuthFailType();
                            lockStatusBundle = new Bundle();
                            lockStatusBundle.putString("", lockStatusContext.toJSON());
                            if (authFailType == 0) {
                                this.view.reInputPattern(authFailType);
                                break;
                            }
                            this.view.nWrongCnt = failCount;
                            this.view.patternDesign.setMaxWrongCnt(maxWrongCnt);
                        }
                    }
                    PatternAuthView patternAuthView = this.view;
                    String string5 = this.view.pattern.toString();
                    // Receives the fail count and lock status bundle only when a failed result
                    // carried lock status; a success passes 0 and null.
                    patternAuthView.resultAuthentication(bl, string5.toCharArray(), failCount, challenge, lockStatusBundle);
                    break;
                }
                // The fallback for a missing code, reached only when callbackData is null or
                // empty.
                OnePassLogger.w("", PatternStrings.decode(""), PatternStrings.decode(""));
                this.view.lockManager.getiAuthenPatternResult().patternResult(99, null, 2, null);
            }
        }
        // Every case leaves with break or by falling out of the switch, so this exit log runs for
        // every message.
        OnePassLogger.d("", PatternStrings.decode(""), PatternStrings.decode(""));
    }
}

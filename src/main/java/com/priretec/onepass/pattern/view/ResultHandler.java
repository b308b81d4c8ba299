/*
 * Handles the result message of a pattern check for one PatternAuthView. It reads a result code, a
 * response text and a success flag from the message Bundle and acts only when the flag is set and
 * the code matches. The response is parsed as JSON; if its server code also matches, the nested
 * lock status decides between doOverMaxWrongCnt and reInputPattern. Any other server code reports
 * patternError 2, and a failure while parsing reports 102.
 */
package com.priretec.onepass.pattern.view;

import android.os.Bundle;
import android.os.Message;

import app.util.GeneralUtils;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.context.LockStatusContext;
import com.priretec.onepass.pattern.core.PatternDbManager;
import com.priretec.onepass.pattern.core.PatternFileStore;

import org.json.JSONObject;

class ResultHandler extends OPHandler {

    public ResultHandler(final PatternAuthView view) {
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        OnePassLogger.d("", PatternDbManager.xorString(""), PatternFileStore.decode(""));

        // Bundle.getString gives null for an absent key and getBoolean gives false, so a message
        // without the flag is skipped.
        String resultCode = message.getData().getString(PatternDbManager.xorString(""));
        String response = message.getData().getString(PatternFileStore.decode(""));
        boolean successProcess = message.getData().getBoolean(PatternDbManager.xorString(""));


        OnePassLogger.i("", PatternFileStore.decode(""), (
                (new StringBuilder())
                        .insert(0, PatternDbManager.xorString(""))
                        .append(resultCode)).toString());
        OnePassLogger.i("", PatternFileStore.decode(""), (
                (new StringBuilder())
                        .insert(0, PatternDbManager.xorString(""))
                        .append(response).toString()));
        OnePassLogger.i("", PatternFileStore.decode(""), (
                (new StringBuilder())
                        .insert(0, PatternDbManager.xorString(""))
                        .append(successProcess).toString()));
        // Any other combination goes straight to the closing log and leaves the view unchanged.
        if (successProcess && resultCode.equals(PatternFileStore.decode(""))) {

            OnePassLogger.i("", PatternDbManager.xorString(""), PatternFileStore.decode(""));
            try {

                JSONObject jsonResponse = new JSONObject(response);
                // A missing key makes getString throw JSONException, which is caught below and
                // reported as error 102.
                String resultCodeFromServer = jsonResponse.getString("");
                String lockStatusJson = jsonResponse.getString(PatternDbManager.xorString(""));

                OnePassLogger.i("", PatternFileStore.decode(""), (
                        (new StringBuilder())
                                .insert(0, PatternDbManager.xorString(""))
                                .append(resultCodeFromServer).toString()));


                OnePassLogger.i("", PatternFileStore.decode(""), (
                        (new StringBuilder())
                                .insert(0, PatternDbManager.xorString(""))
                                .append(lockStatusJson).toString()));
                if (PatternFileStore.decode("").equals(resultCodeFromServer)) {
                    int maxAuthFailCnt;
                    int curAuthFailCnt;
                    int patternLockStatus;
                    int authFailType;
                    LockStatusContext lockContextObj = null;
                    // The allowed failure count is raised by one, so an allow count of 4 gives a
                    // maximum of 5. The current failure count goes into view.nWrongCnt for later
                    // AuthenMessage calls.
                    if (lockStatusJson != null) {
                        lockContextObj = LockStatusContext.fromJSON(lockStatusJson);
                        maxAuthFailCnt = lockContextObj.getAuthFailAllowCnt() + 1;
                        curAuthFailCnt = lockContextObj.getAuthFailCnt();
                        patternLockStatus = lockContextObj.getLockStatus();
                        authFailType = lockContextObj.getAuthFailType();
                        view.nWrongCnt = curAuthFailCnt;
                    } else {
                        // Without lock status these three values fall back to -1, and
                        // view.nWrongCnt keeps its old value.
                        maxAuthFailCnt = -1;
                        patternLockStatus = -1;
                        authFailType = -1;
                    }
                    // Any status other than 0 is treated as locked and the lock context goes to
                    // doOverMaxWrongCnt in a Bundle; 0 sets the design's maximum and asks for the
                    // pattern again with the failure type.
                    if (patternLockStatus != 0) {
                        OnePassLogger.i("", PatternDbManager.xorString(""), PatternFileStore.decode(""));
                        Bundle bundle = new Bundle();
                        bundle.putString("", lockContextObj.toJSON());
                        view.doOverMaxWrongCnt(null, bundle);
                    } else {
                        (view.patternDesign).setMaxWrongCnt(maxAuthFailCnt);
                        view.reInputPattern(authFailType);
                    }
                } else {
                    OnePassLogger.e("", PatternDbManager.xorString(""), (
                            (new StringBuilder())
                                    .insert(0, PatternFileStore.decode(""))
                                    .append(resultCodeFromServer)
                                    .toString()));
                    view.patternError((short) 2);
                }
            } catch (Exception e) {
                String s = PatternDbManager.xorString("");
                GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, PatternFileStore.decode("")), "", s);
                view.patternError((short) 102);
            }


        }
        OnePassLogger.d("", PatternDbManager.xorString(""), PatternFileStore.decode(""));
    }


    final PatternAuthView view;
}

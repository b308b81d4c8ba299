/*
 * Runs registration as a staged message handler: each message number picks a stage, and 0
 * re-enters the stage last stored in mCurrentStage. Stage 1 builds the register request, looks up
 * its authenticator in the ASM database and posts stage 2, or posts message 10 with response code
 * 1 when either result is null.
 */
package com.priretec.onepass.oms.asm.api.proc_tz;

import android.os.Message;

import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.api.ASMRegProc;
import com.priretec.onepass.oms.asm.command.RegisterRequest;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.model.AuthManager;

public class ASMRegProcTZ extends ASMRegProc {


    public ASMRegProcTZ(ASMProcessorActivity processor, String requestData,
                        AuthenticatorDatabase asmDbHelper, AuthManager authDbHelper) {
        super(processor, requestData, asmDbHelper, authDbHelper);
    }

    @Override
    public void handleMessage(Message msg) {
        // 0 means "continue with the current stage"
        if(msg.what == 0) msg.what = mCurrentStage;

        switch (msg.what) {
            case 1:
                {
                    // Stored first, so a 0 message arriving later reruns this stage.
                    mCurrentStage = 1;
                    RegisterRequest request = createRegisterRequest();
                    mASMRequest = request;
                    if(request == null) {
                        // The code is set before message 10 is posted, so whoever handles 10 can
                        // read it.
                        mASMResponseCode = 1;
                        sendEmptyMessage(10);
                        return;
                    }

                    // For example, index 3 looks up authenticator 3; a null result ends the flow
                    // the same way a null request does.
                    short authIndex = request.getAuthenticatorIndex();
                    mSelectedAuthenticator = mASMDbHelper.getAuthenticator(authIndex);
                    if(mSelectedAuthenticator == null) {
                        mASMResponseCode = 1;
                        sendEmptyMessage(10);
                        return;
                    }
                    sendEmptyMessage(2);

                    return;
                }

            case 2:
                {
                    mCurrentStage = 2;
                }
                return;

            case 3:
                {
                    mCurrentStage = 3;
                }
                return;

            case 4:
                {
                    mCurrentStage = 4;
                }
                return;

            case 5:
                {
                    mCurrentStage = 5;

                }
                return;
        }
    }
}

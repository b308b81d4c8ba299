package com.priretec.onepass.fido.client.asm.process;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.ASMResponse;

/**
 * Build boundary between the FIDO client (ASMRequester) and the in-process ASM.
 *
 * <p>The SDK's ASM is {@code com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity} and
 * everything behind it: the proc_dialog request handlers, the dialog helpers and authenticator
 * screens, and the authenticator core in {@code oms/auth} (AuthRegister, AuthSignProcessor, ...).
 * That part is not in this build: the authenticator core's model classes in the code base
 * (KeyInfo, RegisterCmd, RegisterCmdResponse, FidoRequestMessage, RawKeyHandle) do not have the
 * shape their callers use, so it cannot be compiled with small mends.
 *
 * <p>This class offers the ASM's client-facing methods with the same signatures as
 * ASMProcessorActivity and answers every request the way ASMProcessorActivity answers a request
 * it cannot serve: an ASM response whose status code is 1 (UAF_ASM_STATUS_ERROR). The FIDO
 * client turns that into its usual error result (ASMResponder: status 1 -> UAFException 209255).
 * To bring the ASM back, make these methods delegate to a {@code new ASMProcessorActivity()} and
 * point {@link #ALLOWED_AAID_LIST}'s readers (AuthManager, AuthenticatorDatabase) back at
 * {@code ASMProcessorActivity.ALLOWED_AAID_LIST}.
 */
public class InProcessAsm {

    private static final String CLASS_NAME = "InProcessAsm";

    /** UAF ASM status code for a request the ASM could not serve. */
    public static final int ASM_STATUS_ERROR = 1;

    /**
     * AAIDs the caller allows (ASMProcessorActivity.ALLOWED_AAID_LIST); read by the ASM's
     * database classes when they list authenticators.
     */
    public static String[] ALLOWED_AAID_LIST;

    private OPHandler fidoClientResponseHandler;

    public void setFidoClientResponseHandler(OPHandler handler) {
        fidoClientResponseHandler = handler;
    }

    /** Register/Authenticate/Deregister: answered through the response handler. */
    public void process(final Bundle param, final int requestCode, final Context context) {
        OnePassLogger.w(CLASS_NAME, "process", "in-process ASM not in this build; request " + requestCode);
        Bundle answer = new Bundle();
        answer.putString("message", errorResponse());
        answer.putInt("resultCode", -1);
        if (fidoClientResponseHandler != null) {
            Message msg = Message.obtain();
            msg.what = requestCode;
            msg.setData(answer);
            fidoClientResponseHandler.sendMessage(msg);
            fidoClientResponseHandler = null;
        }
    }

    /** GetInfo: answered synchronously. */
    public Intent getInfo(Context context, Intent intent) {
        OnePassLogger.w(CLASS_NAME, "getInfo", "in-process ASM not in this build");
        return errorIntent();
    }

    /** GetRegistrations: answered synchronously. */
    public Intent getRegistrations(Context context, Intent intent) {
        OnePassLogger.w(CLASS_NAME, "getRegistrations", "in-process ASM not in this build");
        return errorIntent();
    }

    private static Intent errorIntent() {
        Intent out = new Intent();
        out.putExtra("message", errorResponse());
        return out;
    }

    /** An ASM response JSON with status code 1, in the client's own wire format. */
    private static String errorResponse() {
        ASMResponse response = new ASMResponse(null);
        response.setStatusCode(ASM_STATUS_ERROR);
        return response.getPayload();
    }
}

/*
 * Turns a Bundle of request parameters into an Intent and starts the UAF client with it,
 * registering the caller's OPHandler and request code to receive the response. The Type entry
 * decides which fields are copied. CHECK_POLICY needs a message, UAF_OPERATION needs a message and
 * channel bindings, and UAF_OPERATION_COMPLETION_STATUS needs a message and carries a response
 * code; origin is optional where it is read. A missing required field throws OPException before
 * the client is touched, and the client is started with the context given to the constructor.
 */
package com.priretec.onepass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.process.UAFClient;
import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacet;

public class FidoClientManager {

    public static final String FIDO_CLIENT_TYPE = "fidoClientType";
    public static final String TYPE = "Type";
    public static final String ORIGIN = "origin";
    public static final String MESSAGE = "message";
    public static final String RESPONSE_CODE = "responseCode";
    public static final String CHANNEL_BINDINGS = "channelBindings";
    public static final int CODE_3500 = 3500;
    public static final int CODE_3501 = 3501;
    public static final int CODE_3502 = 3502;
    public static final int CODE_3503 = 3503;
    public static final int CODE_3000 = 3000;
    private static final String TAG = "OPFidoClientManager";
    private String clientType = null;
    public Context context;
    private Handler resultHandler = null;

    public void sendRequest(Bundle parameters, int requestCode, OPHandler someHandler) throws OPException {
        OnePassLogger.d(TAG, TrustedFacet.decodeString(""), UAFContext.decodeXorString(""));
        // Any other Type value, including null, matches no branch, so the Intent carries only
        // UAFIntentType and the client is still started.
        String requestType = parameters.getString(TYPE);
        OnePassLogger.i(TAG, TrustedFacet.decodeString(""), UAFContext.decodeXorString("") + parameters);
        OnePassLogger.i(TAG, TrustedFacet.decodeString(""), UAFContext.decodeXorString("") + requestCode);
        OnePassLogger.i(TAG, TrustedFacet.decodeString(""), UAFContext.decodeXorString("") + requestType);
        Intent intent = new Intent();
        intent.putExtra("UAFIntentType", requestType);
        if ("CHECK_POLICY".equals(requestType)) {
            String message = parameters.getString(MESSAGE);
            if (message == null) {
                throw new OPException(TrustedFacet.decodeString(""));
            }
            intent.putExtra("message", message);
            String origin = parameters.getString(ORIGIN);
            if (origin != null) {
                intent.putExtra("origin", origin);
            }
        } else if ("UAF_OPERATION".equals(requestType)) {
            String message = parameters.getString(MESSAGE);
            if (message == null) {
                throw new OPException(UAFContext.decodeXorString(""));
            }
            intent.putExtra("message", message);
            String origin = parameters.getString(ORIGIN);
            if (origin != null) {
                intent.putExtra("origin", origin);
            }
            String cb = parameters.getString(CHANNEL_BINDINGS);
            if (cb == null) {
                throw new OPException(TrustedFacet.decodeString(""));
            }
            intent.putExtra("channelBindings", cb);
            // One more extra is copied from the bundle under an encoded key, without a null check.
            intent.putExtra(UAFContext.decodeXorString(""), parameters.getString(TrustedFacet.decodeString("")));
        } else if ("UAF_OPERATION_COMPLETION_STATUS".equals(requestType)) {
            String message = parameters.getString(MESSAGE);
            if (message == null) {
                throw new OPException(UAFContext.decodeXorString(""));
            }
            intent.putExtra("message", message);
            // Bundle.getInt returns 0 when responseCode is absent, so a missing code is forwarded
            // as 0 rather than rejected.
            int responseCode = parameters.getInt(RESPONSE_CODE);
            intent.putExtra("responseCode", responseCode);
        }
        UAFClient client = UAFClient.getInstance();
        // The handler and request code are registered before start, so the response target is set
        // by the time the client begins.
        client.setMainResponseHandler(someHandler, requestCode);
        client.start(context, intent);

        OnePassLogger.d(TAG, TrustedFacet.decodeString(""), UAFContext.decodeXorString(""));
    }

    public void setResultHandler(Handler handler) {
        this.resultHandler = handler;
    }

    public FidoClientManager(Context c) {
        context = c;
    }
}

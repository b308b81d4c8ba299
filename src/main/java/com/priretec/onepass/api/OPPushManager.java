/*
 * Sends the device's push ID to the OnePass server and reports the outcome through the callback
 * held in the request params. sendPushInfoToServer stores the params, builds device-update JSON
 * and sends it with RaonHttpRequest. The reply comes back through the handler field.
 * handlePushResult turns that reply into a code and a message. notifyResult then calls onSuccess
 * for 101200 or onFailure otherwise. Since requestParams is one field, a second send before the
 * first reply replaces the params that reply reports to.
 */
package com.priretec.onepass.api;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.OpStringDecoder;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.context.DeviceInfoUpdateContext;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.param.OPRequestPushParams;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.state.ServerEndpoints;

import org.json.JSONException;
import org.json.JSONObject;

public class OPPushManager {

    private static final String TAG = "OPPushManager";
    private OPRequestPushParams requestParams;

    /**
     * Receives the reply that RaonHttpRequest posts for the request made in sendPushInfoToServer,
     * and passes its bundle on for parsing.
     */
    private OPHandler handler = new OPHandler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            handlePushResult(bundle);
        }
    };

    private void handlePushResult(Bundle bundle) {
        OnePassLogger.d(TAG, StatusReport.decode(""), OpStringDecoder.decode(""));

        int resultCode;
        String message;
        String jsonData = bundle.getString("DATA");
        boolean result = bundle.getBoolean("RESULT");
        OnePassLogger.i(TAG, StatusReport.decode(""), OpStringDecoder.decode("") + result);

        // A false RESULT, or a DATA that is missing or empty, gives 206021 without parsing; for
        // example, RESULT true with an empty DATA still gives 206021.
        if (result == false || jsonData == null || jsonData.isEmpty()) {
            resultCode = 206021;
            message = OpStringDecoder.decode("");
        } else {
            OnePassLogger.i(TAG, StatusReport.decode(""), OpStringDecoder.decode("") + jsonData);
            try {
                JSONObject json = new JSONObject(jsonData);
                String resultCodeString = json.getString("resultCode");
                message = json.getString(StatusReport.decode(""));
                // A blank resultCode counts as success (101200); otherwise the text is parsed, so
                // "101200" also succeeds and any other number goes to onFailure.
                if ("".equals(resultCodeString))
                    resultCode = 101200;
                else
                    resultCode = Integer.valueOf(resultCodeString);
            } catch (JSONException e) {
                // Malformed JSON or a missing key ends here as 206020, carrying the parser's
                // message.
                resultCode = 206020;
                message = e.getMessage();
            }
        }

        final int finalResultCode = resultCode;
        final String finalMessage = message;
        OPHandler handler = new OPHandler();
        // A zero delay still puts the callback on a later turn of the handler's queue instead of
        // running it inside handleMessage.
        handler.postDelayed(() -> notifyResult(finalResultCode, finalMessage), 0);

        OnePassLogger.d(TAG, StatusReport.decode(""), OpStringDecoder.decode(""));
    }

    private void notifyResult(int code, String message) {
        if (code == 101200)
            requestParams.getResponseCallback().onSuccess(null);
        else
            requestParams.getResponseCallback().onFailure(code, message, null);

        // Release happens after the callback because the callback is read from these params.
        requestParams.release();
    }

    /**
     * Push ID를 OnePass 서버에 전송합니다.
     *
     * @param params Push ID가 담긴 OPRequestPushParams 객체
     */
    public void sendPushInfoToServer(OPRequestPushParams params) {
        OnePassLogger.i(TAG, OpStringDecoder.decode(""), StatusReport.decode("") + params.toString());
        requestParams = params;

        DeviceInfoUpdateContext updateContext = new DeviceInfoUpdateContext();
        updateContext.init(params.getContext());
        updateContext.setPushId(params.getPushID());

        String jsonString = updateContext.toJSON();
        // With no JSON to send, no request is made, so neither callback fires for this call.
        if (jsonString != null && !jsonString.isEmpty()) {
            RaonHttpRequest.response(params.getTopsUrl() + ServerEndpoints.getDeviceBizPath(), OpStringDecoder.decode(""), jsonString, handler);
        }

        OnePassLogger.d(TAG, StatusReport.decode(""), OpStringDecoder.decode(""));
    }

    /**
     * Push ID를 설정합니다.
     *
     * @param pushId 설정할 pushId(String)
     */
    public static void setPushId(String pushId) {
        OnePassSessionState.setSessionKey(pushId);
    }
}

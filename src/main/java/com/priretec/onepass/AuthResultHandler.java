/*
 * Turns one server-response Message into a single result code and message for the owning
 * Pkcs7SignProcessor. A failed transfer forwards the bundle's ERRORCODE and ERRORMSG. Otherwise
 * the DATA JSON is parsed: on the success branch a token and an optional session key are stored on
 * the owner and 101200 is reported, while any other resultCode is reported as its integer value.
 * Any exception while parsing becomes 206039 with the exception text, and each path ends in one
 * postResult call.
 */
package com.priretec.onepass;

import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacet;

import org.json.JSONObject;

/**
 * 서버 결과 값을 받아 처리하는 class
 *
 */
class AuthResultHandler extends OPHandler
{
    /**
     * Receives the token, session key and final result, always through Pkcs7SignProcessor's static
     * helpers.
     */
    final Pkcs7SignProcessor owner;

    public AuthResultHandler(Pkcs7SignProcessor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 2.2. analyze result
        boolean result = msg.getData().getBoolean("RESULT");
        msg.getData().getString(DisplayPNGCharacteristicsDescriptors.xorDecode(""));
        String comm_err_msg = null;
        String data = msg.getData().getString("DATA");

        String resultCode = "";
        String resultMessage = null;
        int errorCode;
        // 2.2.1. communication fail
        if (!result) {
            errorCode = msg.getData().getInt("ERRORCODE");
            comm_err_msg = msg.getData().getString("ERRORMSG");

            resultMessage = comm_err_msg;
            // 2.2.2. analyze data
        } else {
            try {
                JSONObject jData = new JSONObject(data);
                resultCode = jData.getString("resultCode");
                resultMessage = jData.getString(TrustedFacet.decodeString(""));
                if ("".equals(resultCode)) {
                    Pkcs7SignProcessor.assignJsonWebToken(this.owner,msg.getData().getString(""));

                    JSONObject jUafSession = null;
                    if(jData.has(DisplayPNGCharacteristicsDescriptors.xorDecode(""))){
                        jUafSession = jData.getJSONObject(TrustedFacet.decodeString(""));
                    }

                    // The session object is optional; without it only the token is stored on the
                    // owner.
                    if(jUafSession != null){
                        Pkcs7SignProcessor.assignSessionKey(this.owner, jUafSession.getString("sessionKey"));
                    }

                    errorCode = 101200;
                } else {
                    // A non-numeric code makes Integer.valueOf throw, so it lands in the catch
                    // below as 206039.
                    errorCode = Integer.valueOf(resultCode);
                }
            } catch (Exception e) {
                resultMessage = e.getMessage();
                errorCode = 206039;
            }
        }

        // 2.3. error or success
        Pkcs7SignProcessor.postResult(this.owner,errorCode, resultMessage);
    }
}

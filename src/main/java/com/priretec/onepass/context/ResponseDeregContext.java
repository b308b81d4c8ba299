package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * Body that reports a deregistration result of a trId to the server, with the Samsung Pass
 * tokens of the removed registrations.
 */
public class ResponseDeregContext implements CommonContext {
    private String trId;
    private String resultCode;
    private AdditionalSPassResponseContext spass;

    public String getTrId() {
        return trId;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public AdditionalSPassResponseContext getSpass() {
        return spass;
    }

    public void setSpass(AdditionalSPassResponseContext spass) {
        this.spass = spass;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}

/*
 * Holds one failed local authentication and turns it into a JSON request body through the shared
 * Gson. Callers fill it with the setters and then call toJSON. With Gson's default settings each
 * field name becomes its JSON key, and string fields that are still null are left out.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * Body of reportLocalAuthFail: reports a failed local authentication of a job to the server.
 */
public class FailAuthContext implements CommonContext {
    /**
     * Fixed by its initializer and has no setter, so each body names the same command. Renaming
     * any field here changes its JSON key.
     */
    private String command = "reportLocalAuthFail";
    private String trId;
    private String job;
    private String deviceId;
    private String aaid;
    /**
     * This is a primitive, so it is always written, as 0 when it was never set.
     */
    private int resultCode;
    private String resultMsg;
    private String userId;
    private String reflectFlag;

    public String getCommand() {
        return command;
    }

    public String getTrId() {
        return trId;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReflectFlag() {
        return reflectFlag;
    }

    public void setReflectFlag(String reflectFlag) {
        this.reflectFlag = reflectFlag;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}

/*
 * Holds the device log configuration as six strings, filled by Gson from JSON through fromJSON and
 * read and written through plain getters and setters. The code values noted on the fields match
 * the CONST_ and MODE_ constants in OPLoggerProperty, and the field names match its PROTOCOL_
 * keys. Because every code is text, callers compare against strings such as "1".
 */
package com.priretec.onepass.common.logger;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.util.OPGson;

public class OPDeviceLogConfingContext {
    private String deviceLogCollect;// 0: Not collect, 1: Collect
    private String logFilePwd;
    /**
     * Stored as text, so it must be parsed before any arithmetic.
     */
    private String maxSize;// Maximum Log Size (Unit:MB)
    private String sendConstraint;// 0: Not Send, 1: Send after Agreeing, 2: Send Forcedly
    private String sendMode;// 1: Server Send, 2: E-mail Send
    private String sendInfo;

    /**
     * Returns a new instance, or null when data is null; keys missing from the JSON leave their
     * fields null.
     */
    public static OPDeviceLogConfingContext fromJSON(String data)
    {
        return OPGson.gson.fromJson(data, OPDeviceLogConfingContext.class);
    }

    public String getDeviceLogCollect() {
        return deviceLogCollect;
    }

    public String getLogFilePwd(){
        return logFilePwd;
    }

    public String getMaxSize(){
        return maxSize;
    }

    public String getSendConstraint(){
        return sendConstraint;
    }

    public String getSendInfo(){
        return sendInfo;
    }

    public String getSendMode(){
        return sendMode;
    }

    public void setDeviceLogCollect(String deviceLogCollect) {
        this.deviceLogCollect = deviceLogCollect;
    }

    public void setLogFilePwd(String logFilePwd) {
        this.logFilePwd = logFilePwd;
    }

    public void setMaxSize(String maxSize) {
        this.maxSize = maxSize;
    }

    public void setSendConstraint(String sendConstraint) {
        this.sendConstraint = sendConstraint;
    }

    public void setSendInfo(String sendInfo) {
        this.sendInfo = sendInfo;
    }

    public void setSendMode(String sendMode) {
        this.sendMode = sendMode;
    }

    /**
     * Each label from CertInfo.unscramble is followed by its field value and a closing quote,
     * except the second label, which gets no value, so logFilePwd never appears in the output.
     */
    @Override
    public String toString() {
        return new StringBuilder(CertInfo.unscramble(""))
                .append(deviceLogCollect)
                .append('\'')

                .append(CertInfo.unscramble(""))
                .append('\'')

                .append(CertInfo.unscramble(""))
                .append(maxSize)
                .append('\'')

                .append(CertInfo.unscramble(""))
                .append(sendConstraint)
                .append('\'')

                .append(CertInfo.unscramble(""))
                .append(sendMode)
                .append('\'')

                .append(CertInfo.unscramble(""))
                .append(sendInfo)
                .append('\'')
                .append('}')
                .toString();
    }
}

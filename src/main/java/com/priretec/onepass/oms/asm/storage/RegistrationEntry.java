/*
 * Mutable holder for one registration record: caller, app, key, persona, AAID, key handle and
 * timestamp, with getters, setters and a debug string. Its fields mirror the columns named in
 * RegistrationColumns.
 */
package com.priretec.onepass.oms.asm.storage;

import com.priretec.onepass.oms.asm.command.GetInfoOut;
import com.priretec.onepass.oms.asm.command.Request;

public class RegistrationEntry {

    private String callerId;
    private String appId;
    private String personaId;
    private String keyHandle;
    /**
     * Stays 0 until setTimestamp is called, and the String fields stay null until set.
     */
    private long timestamp;
    private String keyId;
    private String aaid;

    public String getAppId() {
        return appId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getKeyId() {
        return keyId;
    }

    @Override
    public String toString() {
        StringBuilder message = new StringBuilder();
        // Writes callerId, appId, keyId, personaId, aaid, keyHandle and timestamp in that order.
        // Each is preceded by text that alternates between GetInfoOut.decode and
        // Request.decodeString, and one more Request.decodeString closes the string. A null field
        // appears as "null".
        message.append(GetInfoOut.decode("")).append(callerId).append(Request.decodeString("")).append(appId).append(GetInfoOut.decode("")).append(keyId).append(Request.decodeString("")).append(personaId).append(GetInfoOut.decode("")).append(aaid).append(Request.decodeString("")).append(keyHandle).append(GetInfoOut.decode("")).append(timestamp).append(Request.decodeString(""));
        return message.toString();
    }

    public String getPersonaId() {
        return personaId;
    }

    /**
     * Setters store their argument unchanged with no checks, so null is accepted.
     */
    public void setKeyId(String key_id) {
        keyId = key_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getKeyHandle() {
        return keyHandle;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setAppId(String app_id) {
        appId = app_id;
    }

    public String getAaid() {
        return aaid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPersonaId(String ascii_value) {
        personaId = ascii_value;
    }

    public void setKeyHandle(String key_handle_prefix) {
        keyHandle = key_handle_prefix;
    }
}

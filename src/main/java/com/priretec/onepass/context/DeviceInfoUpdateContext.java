/*
 * Builds the device registration payload sent as a command. The constructor sets fixed defaults
 * for OS kind and device type, and init fills the values that belong to the device. getObject and
 * toJSON serialize every instance field through the shared Gson instance, so deviceId, packageNm
 * and sdkVersion stay null unless init runs first.
 */
package com.priretec.onepass.context;

import android.content.Context;

import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.state.OnePassSessionState;

public class DeviceInfoUpdateContext implements CommonContext {
    /**
     * Has no setter, so every instance carries the same command name.
     */
    private String command = "deviceInfoReg";
    private String deviceId;
    private String osKind;
    private String deviceType;
    private String pushId;
    private String packageNm;
    private String sdkVersion;

    public DeviceInfoUpdateContext() {
        this.osKind = "1";
        this.deviceType = "FIDO1";
    }

    public String getCommand() {
        return this.command;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    /**
     * Returns the Gson tree form so the payload can be nested inside a larger JSON structure.
     */
    public Object getObject() {
        return OPGson.gson.toJsonTree(this);
    }

    public String getOsKind() {
        return this.osKind;
    }

    public String getPackageNm() {
        return this.packageNm;
    }

    public String getPushId() {
        return this.pushId;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * Resets pushId to null, so a push ID has to be set after init to be kept; packageNm is taken
     * from the session state's message.
     */
    public void init(Context context) {
        this.deviceId = OPDeviceManager.getDeviceID(context);
        this.pushId = null;
        this.packageNm = OnePassSessionState.getMessage();
        this.sdkVersion = "2.0.2.0";
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setOsKind(String osKind) {
        this.osKind = osKind;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}

/*
 * Holds one report made of a count plus a rectangle, measurement parameters and a failure record,
 * and converts it to and from pretty-printed JSON with Gson; nested objects serialise through
 * their own fields.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.utility.ASMInstaller;
import com.priretec.onepass.oms.model.AuthChallenge;

public class DeviceReport {
    private int count;
    private ShortRect rect;
    private MeasurementParams params;
    private FailureRecord info;

    public DeviceReport() {
    }

    /**
     * Gson yields null for null or empty input. Malformed JSON surfaces as a plain Exception with
     * a fixed message, without the JsonSyntaxException as its cause.
     */
    public static DeviceReport fromJson(String s) throws Exception {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        try {
            return g.<DeviceReport>fromJson(s, DeviceReport.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AuthChallenge.decode(""));
        }
    }

    public MeasurementParams getParams() {
        return this.params;
    }

    public ShortRect getRect() {
        return this.rect;
    }

    public FailureRecord getInfo() {
        return this.info;
    }

    public int getCount() {
        return this.count;
    }

    public void setParams(MeasurementParams params) {
        this.params = params;
    }

    public void setRect(ShortRect rect) {
        this.rect = rect;
    }

    public void setInfo(FailureRecord info) {
        this.info = info;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Null nested fields are left out of the JSON because serializeNulls isn't enabled, while
     * count always appears, as 0 if unset.
     */
    public String toJson() {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        return g.toJson(this);
    }

    /**
     * Unset nested fields print as null; set ones use their own toString.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.insert(0, ASMInstaller.decodeString(""));
        result.append(this.count);
        result.append(AuthChallenge.decode(""));
        result.append(this.rect);
        result.append(ASMInstaller.decodeString(""));
        result.append(this.params);
        result.append(AuthChallenge.decode(""));
        result.append(this.info);
        result.append(ASMInstaller.decodeString(""));
        return result.toString();
    }
}

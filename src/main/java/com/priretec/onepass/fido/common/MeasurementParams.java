/*
 * Groups four double-valued settings and three short-valued ones, serialised to and from
 * pretty-printed JSON with Gson. The fields are boxed, so a value missing from the JSON stays null
 * instead of becoming zero.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.command.Request;
import com.priretec.onepass.oms.asm.storage.TokenTable;

public class MeasurementParams {
    /**
     * Every getter unboxes, so calling one before its field is set throws NullPointerException.
     * That happens on a fresh object or after parsing JSON without that key.
     */
    private Double ratio;
    private Double offset;
    private Double gain;
    private Double threshold;
    private Short mode;
    private Short frameCount;
    private Short flags;

    public MeasurementParams() {
    }

    /**
     * Null or empty input returns null; a JsonSyntaxException is replaced by a plain Exception
     * carrying a fixed message.
     */
    public static MeasurementParams fromJson(String s) throws Exception {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        try {
            return g.<MeasurementParams>fromJson(s, MeasurementParams.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(TokenTable.decodeString(""));
        }
    }

    public double getGain() {
        return this.gain;
    }

    public short getFlags() {
        return this.flags;
    }

    public double getOffset() {
        return this.offset;
    }

    /**
     * Setters autobox the primitive argument, after which the matching getter can no longer fail.
     */
    public void setGain(double gain) {
        this.gain = gain;
    }

    public double getRatio() {
        return this.ratio;
    }

    public short getFrameCount() {
        return this.frameCount;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    public double getThreshold() {
        return this.threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public short getMode() {
        return this.mode;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setFrameCount(short frameCount) {
        this.frameCount = frameCount;
    }

    /**
     * Unset fields are left out because Gson skips nulls by default, so a fresh instance
     * serialises to an empty object.
     */
    public String toJson() {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        return g.toJson(this);
    }

    /**
     * Null fields print as null here rather than failing, since they are appended without
     * unboxing.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.insert(0, Request.decodeString(""));
        result.append(this.ratio);
        result.append(TokenTable.decodeString(""));
        result.append(this.offset);
        result.append(Request.decodeString(""));
        result.append(this.threshold);
        result.append(TokenTable.decodeString(""));
        result.append(this.mode);
        result.append(Request.decodeString(""));
        result.append(this.frameCount);
        result.append(TokenTable.decodeString(""));
        result.append(this.flags);
        result.append(Request.decodeString(""));
        return result.toString();
    }
}

/*
 * Holds three short components and converts them to and from pretty-printed JSON with Gson;
 * DisplayPNGCharacteristicsDescriptor keeps an array of them as its palette.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;

public class ShortVector3 {
    private short x;
    private short y;
    private short z;

    /**
     * Gson uses this constructor when parsing, so a component missing from the JSON stays 0.
     */
    public ShortVector3() {
    }

    /**
     * Null or empty input gives null; a syntax error is rethrown as a plain Exception with a fixed
     * message, without the parser's cause.
     */
    public static ShortVector3 fromJson(String s) throws Exception {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        try {
            return g.<ShortVector3>fromJson(s, ShortVector3.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(SPassError.decode(""));
        }
    }

    public short getY() {
        return this.y;
    }

    public short getZ() {
        return this.z;
    }

    public ShortVector3(short x, short y, short z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setY(short y) {
        this.y = y;
    }

    public void setZ(short z) {
        this.z = z;
    }

    public short getX() {
        return this.x;
    }

    public void setX(short x) {
        this.x = x;
    }

    public String toJson() {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        return g.toJson(this);
    }

    /**
     * Components are joined in x, y, z order between the separator texts.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.insert(0, SPassError.decode(""));
        result.append(this.x);
        result.append(SPassError.decode(""));
        result.append(this.y);
        result.append(SPassError.decode(""));
        result.append(this.z);
        result.append(SPassError.decode(""));
        return result.toString();
    }
}

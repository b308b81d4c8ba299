/*
 * Holds a pair of short coordinates and converts it to and from pretty-printed JSON with Gson,
 * like ShortVector3 with one fewer axis.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.setup.AsmSetup;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;

public class ShortVector2 {
    private short x;
    private short y;

    /**
     * Gson builds instances through this constructor, so coordinates absent from the JSON stay 0.
     */
    public ShortVector2() {
    }

    /**
     * Null or empty input returns null; malformed JSON becomes a plain Exception with a fixed
     * message.
     */
    public static ShortVector2 fromJson(String s) throws Exception {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        try {
            return g.<ShortVector2>fromJson(s, ShortVector2.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AsmSetup.decodeString(""));
        }
    }

    public short getX() {
        return this.x;
    }

    /**
     * Convenience constructor for code; Gson uses the no-argument one instead.
     */
    public ShortVector2(short x, short y) {
        this.x = x;
        this.y = y;
    }

    public void setY(short y) {
        this.y = y;
    }

    public short getY() {
        return this.y;
    }

    public void setX(short x) {
        this.x = x;
    }

    public String toJson() {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        return g.toJson(this);
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.insert(0, RequestServiceContext.decodeString(""));
        result.append(this.x);
        result.append(AsmSetup.decodeString(""));
        result.append(this.y);
        result.append(RequestServiceContext.decodeString(""));
        return result.toString();
    }
}

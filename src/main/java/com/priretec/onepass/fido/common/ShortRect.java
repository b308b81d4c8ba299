/*
 * Stores a rectangle as four short edges (left, top, right and bottom) with Gson-based JSON
 * conversion. No ordering between opposite edges is checked, so right may be less than left and
 * bottom less than top.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.oms.model.TokenColumns;

public class ShortRect {
    private short left;
    private short top;
    private short right;
    private short bottom;

    public ShortRect() {
    }

    /**
     * Null or empty JSON gives null, and a syntax error becomes a plain Exception with a fixed
     * message and no cause.
     */
    public static ShortRect fromJson(String s) throws Exception {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        try {
            return g.<ShortRect>fromJson(s, ShortRect.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(AuthenticateIn.decodeString(""));
        }
    }

    public short getBottom() {
        return this.bottom;
    }

    public short getLeft() {
        return this.left;
    }

    public short getTop() {
        return this.top;
    }

    public void setBottom(short bottom) {
        this.bottom = bottom;
    }

    public void setRight(short right) {
        this.right = right;
    }

    public void setTop(short top) {
        this.top = top;
    }

    public short getRight() {
        return this.right;
    }

    public void setLeft(short left) {
        this.left = left;
    }

    /**
     * All four edges are primitives, so each is always written, as 0 if never set.
     */
    public String toJson() {
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        return g.toJson(this);
    }

    /**
     * Edges appear in the order left, top, right, bottom, with separator texts between them.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.insert(0, TokenColumns.decode(""));
        result.append(this.left);
        result.append(AuthenticateIn.decodeString(""));
        result.append(this.top);
        result.append(TokenColumns.decode(""));
        result.append(this.right);
        result.append(AuthenticateIn.decodeString(""));
        result.append(this.bottom);
        result.append(TokenColumns.decode(""));
        return result.toString();
    }
}

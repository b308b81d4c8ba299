/*
 * JSON model for an ASM request holding a request type, an ASM version, an optional authenticator
 * index and extensions. parse builds an instance through Gson, and toJson or toPrettyJson
 * serialize it back. Subclasses add an args field and reuse these inherited fields. The no-arg
 * constructor presets the version to 1.0.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.uaf.protocol.Extension;
import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.storage.TokenTable;

import java.util.Arrays;

/* 앱 요청 Command */

public class ASMRequest {

    private String requestType;
    private Version asmVersion;
    /**
     * Boxed Short, so an absent index stays null instead of 0. The plain Gson used in toJson omits
     * null fields.
     */
    private Short authenticatorIndex;
    private Extension[] exts;

    /**
     * Only JsonSyntaxException is caught, and it is replaced by a new Exception that does not
     * carry the original cause. Any other exception propagates unchanged.
     */
    public static ASMRequest parse(String json) throws Exception {
        Gson gson = GeneralUtils.createGson();
        ASMRequest result = null;
        try {
            result = gson.fromJson(json, ASMRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(RegisterIn.decodeString("") );
        }
        return result;
    }

    public Version getAsmVersion() {
        return this.asmVersion;
    }

    public Short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public Extension[] getExts() {
        return exts;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setAuthenticatorIndex(Short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setExts(Extension[] exts) {
        this.exts = exts;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    // ASM 명령 REQ/RES 생성자
    public ASMRequest() {
        // Gson calls a class's no-arg constructor when one exists. A parsed request therefore
        // keeps version 1.0 unless the JSON supplies asmVersion.
        this.asmVersion = new Version();
        this.asmVersion.setMajor((short) 1);
        this.asmVersion.setMinor((short) 0);
    }

    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Concatenates every field. Null fields appear as "null", and Arrays.toString also prints
        // a null exts as "null".
        return TokenTable.decodeString("") + requestType +
                RegisterIn.decodeString("")+ asmVersion + TokenTable.decodeString("")+ authenticatorIndex +
                RegisterIn.decodeString("")+ Arrays.toString(exts)+ TokenTable.decodeString("");
    }
}

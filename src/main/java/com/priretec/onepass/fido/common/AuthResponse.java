/*
 * Carries a response record whose eighteen fields Gson maps to single-letter JSON keys through
 * @SerializedName, so the JSON uses keys such as "a" or "k" while Java code uses the getters and
 * setters. parse turns JSON text into an instance and toJson writes one back out, keeping each
 * field under the same key both ways. Apart from those two and toString, each method only reads or
 * assigns one field with no checks, so any value, null arrays included, passes through unchanged.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.sign.RegistrationPacket;

import java.util.Arrays;

public class AuthResponse {
    /**
     * The annotation value, not the Java name, is the JSON key: renaming the field keeps existing
     * JSON readable, while changing "a" or any other key stops older data from filling that field.
     */
    @SerializedName("a")
    private String accountId;
    @SerializedName("k")
    private ShortVector2[] authenticators;
    @SerializedName("f")
    private short[] algorithms;
    @SerializedName("u")
    private DisplayPNGCharacteristicsDescriptor[] descriptors;
    @SerializedName("p")
    private int count;
    /**
     * Primitive fields absent from the JSON keep Java's default after parse (0 here, false for
     * success), so a missing key reads the same as an explicit zero.
     */
    @SerializedName("t")
    private short flags;
    @SerializedName("b")
    private short keyType;
    @SerializedName("s")
    private short responseCode;
    @SerializedName("l")
    private short status;
    @SerializedName("w")
    private short timeout;
    @SerializedName("i")
    private String token;
    @SerializedName("y")
    private String[] transports;
    /**
     * Expects a JSON array of arrays whose inner arrays may differ in length; toString prints it
     * with Arrays.deepToString so each DeviceReport shows its own toString.
     */
    @SerializedName("d")
    private DeviceReport[][] signatures;
    @SerializedName("z")
    private short keyLength;
    @SerializedName("c")
    private String challenge;
    @SerializedName("x")
    private String relyingParty;
    @SerializedName("h")
    private String nonce;
    @SerializedName("o")
    private boolean success;

    /**
     * Gson fills fields by key and ignores unknown keys; malformed text raises
     * JsonSyntaxException, which becomes a plain checked Exception, so callers catch Exception. A
     * null or empty input makes Gson return null instead of throwing, so check the result.
     */
    public static AuthResponse parse(String json) throws Exception {
        // Pretty printing only shapes output, so this builder parses like a default Gson.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            return gson.fromJson(json, AuthResponse.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(RegistrationPacket.decode(""));
        }
    }

    public String getAccountId() {
        return this.accountId;
    }

    public short getResponseCode() {
        return this.responseCode;
    }

    public short getStatus() {
        return this.status;
    }

    public short getKeyType() {
        return this.keyType;
    }

    public short getTimeout() {
        return this.timeout;
    }

    public short getFlags() {
        return this.flags;
    }

    public String getToken() {
        return this.token;
    }

    public String getRelyingParty() {
        return this.relyingParty;
    }

    public String getChallenge() {
        return this.challenge;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setResponseCode(short responseCode) {
        this.responseCode = responseCode;
    }

    public void setTimeout(short timeout) {
        this.timeout = timeout;
    }

    public String getNonce() {
        return this.nonce;
    }

    public void setKeyType(short keyType) {
        this.keyType = keyType;
    }

    public String toJson() {
        // disableHtmlEscaping writes characters such as <, >, & and = literally inside strings
        // instead of as Unicode escapes, and pretty printing spreads the object over indented
        // lines; null fields are left out because serializeNulls is not set.
        Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public int getCount() {
        return this.count;
    }

    public String[] getTransports() {
        return this.transports;
    }

    public short[] getAlgorithms() {
        return this.algorithms;
    }

    public short getKeyLength() {
        return this.keyLength;
    }

    public DisplayPNGCharacteristicsDescriptor[] getDescriptors() {
        return this.descriptors;
    }

    public ShortVector2[] getAuthenticators() {
        return this.authenticators;
    }

    public DeviceReport[][] getSignatures() {
        return this.signatures;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTransports(String[] transports) {
        this.transports = transports;
    }

    public void setAlgorithms(short[] algorithms) {
        this.algorithms = algorithms;
    }

    public void setRelyingParty(String relyingParty) {
        this.relyingParty = relyingParty;
    }

    public void setKeyLength(short keyLength) {
        this.keyLength = keyLength;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDescriptors(DisplayPNGCharacteristicsDescriptor[] descriptors) {
        this.descriptors = descriptors;
    }

    public void setAuthenticators(ShortVector2[] authenticators) {
        this.authenticators = authenticators;
    }

    public void setSignatures(DeviceReport[][] signatures) {
        this.signatures = signatures;
    }

    @Override
    public String toString() {
        // Separator text alternates between RegisterIn.decode and RegistrationPacket.decode around
        // each field, in an order unlike the declarations; arrays go through Arrays.toString and
        // signatures through Arrays.deepToString, so null arrays print as null rather than
        // throwing.
        return RegisterIn.decode("") + this.nonce + RegistrationPacket.decode("") + this.relyingParty + RegisterIn.decode("") + this.status + RegistrationPacket.decode("") + Arrays.toString(this.authenticators) + RegisterIn.decode("") + this.accountId + RegistrationPacket.decode("") + this.responseCode + RegisterIn.decode("") + this.keyType + RegistrationPacket.decode("") + Arrays.toString(this.algorithms) + RegisterIn.decode("") + Arrays.deepToString(this.signatures) + RegistrationPacket.decode("") + this.timeout + RegisterIn.decode("") + this.keyLength + RegistrationPacket.decode("") + this.count + RegisterIn.decode("") + this.success + RegistrationPacket.decode("") + this.flags + RegisterIn.decode("") + this.challenge + RegistrationPacket.decode("") + Arrays.toString(this.descriptors) + RegisterIn.decode("") + Arrays.toString(this.transports) + RegistrationPacket.decode("") + this.token + RegisterIn.decode("");
    }
}

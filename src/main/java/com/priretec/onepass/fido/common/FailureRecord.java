/*
 * Holds an error code, a fail count and a timestamp that Gson stores under single-letter keys,
 * with fromJson and toJson for the two directions. decodeString masks the text used for the
 * fromJson error message and the toString labels, while decode hands back its argument unchanged.
 */
package com.priretec.onepass.fido.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.priretec.onepass.oms.asm.context.LocalFailCountContext;

public class FailureRecord {
    @SerializedName("l")
    private short errorCode;
    @SerializedName("d")
    private short failCount;
    @SerializedName("w")
    private long timestamp;

    // XORs the characters from the end, alternating between two masks.
    public static String decodeString(String str) {
        char[] charArray = str.toCharArray();
        int length = charArray.length - 1;
        while (length >= 0) {
            int i = length - 1;
            // Working down from the last index: for "abcd" indices 3 and 1 take '+' and indices 2
            // and 0 take '<'; for "abc" indices 2 and 0 take '+' and index 1 takes '<'. Positions
            // depend only on length, so applying it twice restores the input.
            charArray[length] = (char) (charArray[length] ^ '+');
            // Odd lengths finish here once index 0 has taken the first mask; even lengths leave
            // the loop with length at -1, and an empty string never enters it.
            if (i < 0) {
                return new String(charArray);
            }
            charArray[i] = (char) (charArray[i] ^ '<');
            length = i - 1;
        }
        return new String(charArray);
    }

    public short getFailCount() {
        return this.failCount;
    }

    public static FailureRecord fromJson(String json) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // Malformed JSON becomes a plain Exception; null or empty input makes Gson return
            // null.
            return gson.fromJson(json, FailureRecord.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(decodeString(""));
        }
    }

    public void setFailCount(short failCount) {
        this.failCount = failCount;
    }

    public short getErrorCode() {
        return this.errorCode;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setErrorCode(short errorCode) {
        this.errorCode = errorCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String toJson() {
        // Without disableHtmlEscaping, unlike AuthResponse.toJson, HTML-sensitive characters in
        // strings are written as Unicode escapes.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return LocalFailCountContext.decode("") + this.timestamp + decodeString("") + this.errorCode + LocalFailCountContext.decode("") + this.failCount + decodeString("");
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}

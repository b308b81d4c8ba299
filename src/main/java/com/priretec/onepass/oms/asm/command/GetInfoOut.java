/*
 * Get-info payload holding an array of AuthenticatorInfo. parse, toJson and toPrettyJson convert
 * it through Gson. The class also provides a pairwise XOR decode helper and two pass-through
 * string helpers.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.sign.RegisterCmd;

import java.util.Arrays;

public class GetInfoOut {
    /**
     * Gson uses field names as JSON keys, so toJson writes this field under the capitalized key
     * "Authenticators".
     */
    private AuthenticatorInfo[] Authenticators;

    /**
     * A JsonSyntaxException is replaced by a plain Exception without the cause. The array stays
     * null if the key is absent.
     */
    public static GetInfoOut parse(String json) throws Exception {
        Gson gson = GeneralUtils.createGson();
        GetInfoOut result = null;
        try {
            result = gson.fromJson(json, GetInfoOut.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(Request.decodeString(""));
        }
        return result;
    }

    public AuthenticatorInfo[] getAuthenticators() {
        return Authenticators;
    }

    public void setAuthenticators( AuthenticatorInfo[] authenticators ) {
        this.Authenticators = authenticators;
    }

    public String toPrettyJson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * Same backward pairwise walk as SPassError.decode but with different masks: the current index
     * takes 0x0f and the one before takes 0x0a. For four characters, indexes 3, 2, 1 and 0 take
     * 0x0f, 0x0a, 0x0f and 0x0a.
     */
    public static String decode(String str) {
        int i = str.length() - 1;
        char[] buf = new char[str.length()];
        while (i >= 0) {
            buf[i] = (char) (str.charAt(i) ^ 0x0f); //             xor = 00001111
            int j = i - 1;
            if (j >= 0) {
                buf[j] = (char) (str.charAt(j) ^ 0x0a); //             xor = 00001010
                i = j - 1;
            } else {
                // Reached only for odd-length input, once index 0 has been handled with 0x0f.
                return new String(buf);
            }
        }
        return new String(buf);
    }

    @Override
    public String toString() {
        return Request.decodeString("") + Arrays.toString(Authenticators) +
                RegisterCmd.xorDecode("");
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String L_2(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeString(String value) {
        return value;
    }
}

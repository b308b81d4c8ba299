/*
 * Payload listing application registrations as AppRegistration entries. parse and setAppRegs write
 * debug and info log entries around their work. Unlike the other parse methods here, parse builds
 * a plain Gson instead of using GeneralUtils.createGson. The class also has its own pairwise XOR
 * decode helper.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.client.asm.protocol.AppRegistration;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.ProtocolConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;

import java.util.Arrays;

public class GetRegistrationsOut {

    /**
     * Tag passed as the first argument to every OnePassLogger call in this class.
     */
    private static final String CLASS_NAME = "GetRegistrationsOut";

    private AppRegistration[] appRegs;

    /**
     * Logs on entry and again on success. On a syntax error it logs an error that includes the
     * exception message, logs once more, and then throws a new Exception that does not chain the
     * original.
     */
    public static GetRegistrationsOut parse(String json) throws Exception {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decodeString(""), ProtocolConstants.xorDecode(""));

        GetRegistrationsOut result = null;

        Gson gson = new GsonBuilder().create();

        try {
            result = gson.fromJson(json, GetRegistrationsOut.class);
        } catch (JsonSyntaxException e) {
            OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decodeString(""),
                    ProtocolConstants.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decodeString(""), ProtocolConstants.xorDecode(""));
            throw new Exception(SPassAdditionalDataContext.decodeString(""));
        }

        OnePassLogger.d(CLASS_NAME, ProtocolConstants.xorDecode(""), SPassAdditionalDataContext.decodeString(""));
        return result;
    }


    public AppRegistration[] getAppRegs() {
        return appRegs;
    }

    public void setAppRegs(AppRegistration[] appRegs) {
        OnePassLogger.d(CLASS_NAME, ProtocolConstants.xorDecode(""), SPassAdditionalDataContext.decodeString(""));

        OnePassLogger.i(CLASS_NAME, ProtocolConstants.xorDecode(""), this.toString());

        this.appRegs = appRegs;

        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decodeString(""), ProtocolConstants.xorDecode(""));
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
     * Backward pairwise walk with different masks: the current index takes 0x7c and the one before
     * takes 0x22. For three characters, index 2 takes 0x7c, index 1 takes 0x22 and index 0 takes
     * 0x7c. A null input throws at str.length().
     */
    public static String decode(String str) {
        int i = str.length() - 1;
        char[] buf = new char[str.length()];
        while (i >= 0) {
            buf[i] = (char) (str.charAt(i) ^ 0x7c);
            int j = i - 1;
            if (j >= 0) {
                buf[j] = (char) (str.charAt(j) ^ 0x22);
                i = j - 1;
            } else {
                // Reached only for odd-length input, once index 0 has taken 0x7c.
                return new String(buf);
            }
        }
        return new String(buf);
    }

    @Override
    public String toString() {
        // Arrays.toString prints each AppRegistration through its own toString, and prints "null"
        // when appRegs is unset.
        return SPassAdditionalDataContext.decodeString("") + Arrays.toString(appRegs) + ProtocolConstants.xorDecode("");
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeString(String value) {
        return value;
    }
}

package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.application.UAFContext;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class TrustedFacet {
    private String[] ids;

    private Version version;

    /**
     * Decodes a string with a simple XOR: from the last character backwards,
     * characters are XOR-ed alternately with 45 and 56.
     *
     * @param plainText String to decode
     * @return the decoded string
     */
    public static String xorDecode(String plainText) {
        char xorValue1 = 56;
        char xorValue2 = 45;

        int textLength = plainText.length();
        char[] decodeChars = new char[textLength];
        for (int i = textLength - 1; i >= 0; i--) {
            decodeChars[i] = (char) (plainText.charAt(i) ^ xorValue2);
            if (--i < 0)
                break;
            decodeChars[i] = (char) (plainText.charAt(i) ^ xorValue1);
        }

        return new String(decodeChars);
    }

    public TrustedFacet parse(String str) {
        return Util.gson.fromJson(str, TrustedFacet.class);
    }

    public String[] getIds() {
        return ids;
    }

    public Version getVersion() {
        return version;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public String toJson() {
        return Util.gson.toJson(this);
    }

    public boolean containsId(String thisFacetId) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(thisFacetId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return ObjectCheck.xorDecode("") + version + UAFContext.decodeXorString("") + ids + ObjectCheck.xorDecode("");
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeString(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decodeXorString(String value) {
        return value;
    }
}

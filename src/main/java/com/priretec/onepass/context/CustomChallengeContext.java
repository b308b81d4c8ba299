/*
 * Holds a server challenge and optional custom data and extension strings, and derives a custom
 * challenge from them with HMAC-SHA256. The key is the UTF-8 bytes of the server challenge text,
 * and the MAC covers the custom data and then the extension. getCustomChallenge Base64URL-encodes
 * that MAC, and verifyCustomChallenge compares a received value with it. customData and extension
 * are kept Base64URL-encoded: the Msg setters encode UTF-8 text into them and the Msg getters
 * decode it back. The server challenge must be set before any challenge is derived.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CustomChallengeContext implements CommonContext {
    private String customChallengeVersion;
    private String customData;
    private String extension;
    private String serverChallenge;

    public CustomChallengeContext() {
    }

    public static CustomChallengeContext fromJSON(String json) {
        CustomChallengeContext ctx = OPGson.gson.fromJson(json, CustomChallengeContext.class);
        return ctx;
    }

    /**
     * Any exception while encoding is caught and turned into null.
     */
    public String getCustomChallenge() {
        try {
            String challenge = Base64URLHelper.encodeUrlToString(this.getCustomChallengeBytes());
            return challenge;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key is the challenge string's own bytes, not its Base64URL-decoded form, so
     * getServerChallengeBytes plays no part here. Any failure, including a null server challenge,
     * is caught and yields null.
     */
    public byte[] getCustomChallengeBytes() {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(this.serverChallenge.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);
            // Parts are fed in order with no separator between them, and a null or empty part adds
            // nothing to the MAC.
            if (this.customData != null && this.customData.length() != 0) {
                mac.update(this.customData.getBytes());
            }

            if (this.extension != null && this.extension.length() != 0) {
                mac.update(this.extension.getBytes());
            }

            return mac.doFinal();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCustomChallengeVersion() {
        return this.customChallengeVersion;
    }

    public String getCustomData() {
        return this.customData;
    }

    /**
     * Null or blank data returns null; otherwise the stored Base64URL text is decoded and read as
     * UTF-8.
     */
    public String getCustomDataMsg() {
        try {
            if (this.customData != null && this.customData.trim().length() != 0) {
                String message = new String(Base64URLHelper.decodeUrlString(this.customData), "UTF-8");
                return message;
            } else {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getExtension() {
        return this.extension;
    }

    /**
     * Same decoding rule as getCustomDataMsg, applied to the extension.
     */
    public String getExtensionMsg() {
        try {
            if (this.extension != null && this.extension.trim().length() != 0) {
                String message = new String(Base64URLHelper.decodeUrlString(this.extension), "UTF-8");
                return message;
            } else {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getServerChallenge() {
        return this.serverChallenge;
    }

    /**
     * Decodes the challenge from Base64URL, whereas the MAC key uses the undecoded string.
     */
    public byte[] getServerChallengeBytes() {
        byte[] serverChallengeByte = Base64URLHelper.decodeUrlString(this.serverChallenge);
        return serverChallengeByte;
    }

    public void setCustomChallengeVersion(String customChallengeVersion) {
        this.customChallengeVersion = customChallengeVersion;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    /**
     * Stores Base64URL of the text's UTF-8 bytes; the MAC is then computed over this encoded
     * string, not the original text.
     */
    public void setCustomDataMsg(String customDataMsg) {
        try {
            this.customData = Base64URLHelper.encodeUrlToString(customDataMsg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setExtensionMsg(String extensionMsg) {
        try {
            this.extension = Base64URLHelper.encodeUrlToString(extensionMsg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void setServerChallenge(String serverChallenge) {
        this.serverChallenge = serverChallenge;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    /**
     * The received string must exactly equal a freshly derived challenge, so changing customData,
     * extension or serverChallenge after the challenge was issued makes verification fail.
     */
    public boolean verifyCustomChallenge(String challenge) {
        if (challenge == null) {
            return false;
        } else {
            try {
                return challenge.equals(this.getCustomChallenge());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}

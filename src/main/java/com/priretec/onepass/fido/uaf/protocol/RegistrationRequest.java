/*
 * Builds and checks a registration request message. The constructor gives it a header whose op is
 * "Reg"; callers then set the app ID, username, policy and a challenge, which is stored encoded
 * and is generated randomly when none is given. toJson and fromJson treat the message as the only
 * element of a JSON array. validate checks the header first, then the challenge, the username and
 * the policy.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class RegistrationRequest implements UAFObject {
    private static final String CLASS_NAME = "RegistrationRequest";
    private OperationHeader header;
    private String username;
    private String challenge;
    /**
     * Maximum username length that validate accepts; the challenge bounds below apply to the
     * encoded challenge string, not to the raw bytes.
     */
    private final int userNameSize = 128;
    private final int challengeMaxSize = 64;
    private final int challengeMinSize = 8;
    private Policy policy;

    public RegistrationRequest() {
        super();
        // Created here so setAppID can write into the header without a null check.
        header = new OperationHeader();
        // init for reg message
        header.setOp("Reg");
    }

    // getter & setter
    public OperationHeader getHeader() {
        return header;
    }

    public String getUsername() {
        return username;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setAppID(String appID) {
        header.setAppID(appID);
    }

    public void setUsername(String userId) {
        this.username = userId;
    }

    public void setChallenge(byte[] challenge) {

        if (challenge == null) {
            // create a random challenge
            final int length = 32;
            byte[] challengeBytes = new byte[length]; // 256-bit challenge
            try {
                // A failure is only logged; execution goes on to encode the array.
                CryptoHelper.fillRandom(challengeBytes);
            } catch (AuthException e) {
                OnePassLogger.e(CLASS_NAME, AuthCriteria.decodeString(""), e.getMessage());
            }

            // The field holds the encoded text, so getChallenge returns that text rather than the
            // bytes.
            this.challenge = Base64URLHelper.encodeUrlToString(challengeBytes);
        } else {
            this.challenge = Base64URLHelper.encodeUrlToString(challenge);
        }

    }

    public void setHeader(OperationHeader header) {
        this.header = header;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    @Override
    public String toJson() {
        // serialized as a one-element array
        RegistrationRequest[] list = new RegistrationRequest[1];
        list[0] = this;
        return Util.gson.toJson(list);
    }

    @Override
    public void fromJson(String json) {
        // Gson builds p through the no-argument constructor, so fields absent from the JSON keep
        // the constructor's values, such as the Reg header; only element 0 of the array is read.
        RegistrationRequest p = Util.gson.fromJson(json, RegistrationRequest[].class)[0];
        this.header = p.getHeader();
        this.username = p.getUsername();
        this.challenge = p.getChallenge();
        this.policy = p.getPolicy();
    }

    @Override
    public void validate() throws InvalidException {
        ObjectCheck c = new ObjectCheck(this.getClass().getName());
        c.setObj(header);
        c.checkNotNull();
        header.validate();

        // Each check applies to whatever object was last passed to setObj, so setObj must come
        // before each group of checks.
        c.setObj(challenge);
        c.checkNotNull();
        c.checkNotEmpty();
        c.checkMaxLength(challengeMaxSize);
        c.checkMinLength(challengeMinSize);

        c.setObj(username);
        c.checkNotNull();
        c.checkNotEmpty();
        c.checkMaxLength(userNameSize);

        c.setObj(policy);
        c.checkNotNull();
    }

}

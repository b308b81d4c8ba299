/*
 * Wraps a registration request. parseRegRequest fills the held RegistrationRequest from JSON, and
 * loadTrustedFacets and setAuthInfos supply the allowed facets and the available authenticators.
 * matchAuthenticators validates the request, matches the policy against the authenticators, checks
 * the facet, and builds the final challenge params JSON kept in fcp. parseRegRequest must run
 * first. Policy matching runs before the facet checks, and its result is returned with no null
 * short-cut for a missing accepted list.
 */
package com.priretec.onepass.fido.uaf.processor;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.ChannelBinding;
import com.priretec.onepass.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.onepass.fido.uaf.protocol.Policy;
import com.priretec.onepass.fido.uaf.protocol.RegistrationRequest;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacets;

public class RegReq {

    private RegistrationRequest regReq = new RegistrationRequest();
    private AuthenticatorInfo[] authInfos;
    private TrustedFacets trustedFacets;
    private String fcp;
    /**
     * Set by a failed loadTrustedFacets, which makes matchAuthenticators reject every facet with
     * 208014. A null trustedFacets without this flag accepts any facet.
     */
    private boolean trustedFacetsLoadFailed = false;

    /**
     * Any exception from JSON parsing becomes UAFException 101400 carrying the original message.
     */
    public void parseRegRequest(String message) throws UAFException {
        try {
            this.regReq.fromJson(message);
        } catch (Exception e) {
            throw new UAFException(101400, e.getMessage());
        }
    }

    public void setAuthInfos(AuthenticatorInfo[] authInfos) {
        AuthenticatorInfo[] infos = new AuthenticatorInfo[authInfos.length];
        this.authInfos = authInfos;
    }

    public String getChallenge() {
        String challenge = this.regReq.getChallenge();
        return challenge;
    }

    public void loadTrustedFacets(String trustedFacetsJson) {
        try {
            this.trustedFacets = TrustedFacets.fromJson(trustedFacetsJson);
            this.trustedFacetsLoadFailed = false;
        } catch (UAFException e) {
            this.trustedFacets = null;
            this.trustedFacetsLoadFailed = true;
            e.printStackTrace();
        }
    }

    public Policy getPolicy() {
        return this.regReq.getPolicy();
    }

    public RegistrationRequest getRegRequest() {
        return this.regReq;
    }

    public String getFcp() {
        return this.fcp;
    }

    public AuthenticatorInfo[][] matchAuthenticators(String facetId, String bindingBase64) throws InvalidException, UAFException {
        this.regReq.validate();
        // Matching happens before the facet checks, so when a facet is rejected the match result
        // is computed but discarded.
        AuthenticatorInfo[][] infos = this.regReq.getPolicy().match(authInfos);
        if (this.trustedFacetsLoadFailed) {
            throw new UAFException(208014);
        }
        if (this.trustedFacets != null) {
            if (!this.trustedFacets.containsFacetId(facetId)) {
                throw new UAFException(208014);
            }
        }
        ChannelBinding cb = new ChannelBinding();
        // The binding string is base64url-decoded before it is handed to ChannelBinding; a null
        // argument leaves the binding empty.
        if (bindingBase64 != null) {
            cb.setFromEncrypted(com.priretec.onepass.fido.uaf.util.Base64URLHelper.decodeUrlString(bindingBase64));
        }

        FinalChallengeParams fcParams = new FinalChallengeParams();
        String appId = this.regReq.getHeader().getAppID();
        // The header AppID wins; when it is null, the facet ID is used as the app ID in the
        // params.
        if (appId != null) {
            fcParams.setAppID(appId);
        } else {
            fcParams.setAppID(facetId);
        }
        fcParams.setChallenge(this.regReq.getChallenge());
        fcParams.setFacetID(facetId);
        fcParams.setChannelBinding(cb);
        // fcp is set only when every earlier check passed; an exception leaves the previous value.
        fcp = fcParams.toJson();
        return infos;
    }

    public String getAppId() {
        return this.regReq.getHeader().getAppID();
    }

    public String getFacetId() {
        return this.regReq.getHeader().getOp();
    }
}

/*
 * Wraps an authentication request on the client side. parseAuthRequest fills the held
 * AuthenticationRequest from JSON. loadTrustedFacets and setAuthInfos supply the allowed facets
 * and the available authenticators. matchAuthenticators then validates the request, checks the
 * caller's facet, builds the final challenge params JSON kept in fcp, and returns the policy's
 * matching authenticators. parseAuthRequest must run before matchAuthenticators and the getters,
 * and fcp stays null until matchAuthenticators has passed its facet checks.
 */
package com.priretec.onepass.fido.uaf.processor;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.onepass.fido.uaf.protocol.ChannelBinding;
import com.priretec.onepass.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.onepass.fido.uaf.protocol.Policy;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacets;

public class AuthReq {

    private AuthenticationRequest authReq = new AuthenticationRequest();
    private TrustedFacets trustedFacets;
    private AuthenticatorInfo[] authInfos = null;
    private String fcp;
    /**
     * Set when the last loadTrustedFacets call failed, and matchAuthenticators then rejects every
     * facet with 208014. A null trustedFacets with this flag clear accepts any facet instead.
     */
    private boolean trustedFacetsLoadFailed = false;

    /**
     * A load failure is not thrown here; it is recorded in the flag so matchAuthenticators raises
     * it later, and a later successful load clears the flag.
     */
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

    public AuthenticationRequest getAuthReq() {
        return authReq;
    }

    public void setAuthInfos(AuthenticatorInfo[] authInfos) {
        this.authInfos = authInfos;
    }

    public String getChallenge() {
        String challenge = this.authReq.getHeader().getAppID();
        return challenge;
    }

    public String getFcp() {
        return this.fcp;
    }

    public Policy getPolicy() {
        return this.authReq.getPolicy();
    }

    public boolean isPolicyEnabled() {
        return this.authReq.getPolicy().isEnabled();
    }
    /**
     * Any exception from JSON parsing, checked or runtime, is rewrapped as UAFException 101400
     * with the original message.
     */
    public void parseAuthRequest(String message) throws UAFException {
        try {
            this.authReq.fromJson(message);
        } catch (Exception e) {
            throw new UAFException(101400, e.getMessage());
        }
    }

    /**
     * The request is validated first, then the facet is checked, so fcp is only rebuilt for a
     * facet that passes; an exception at any step leaves the previous fcp in place.
     */
    public AuthenticatorInfo[][] matchAuthenticators(String facetId, String bindingBase64) throws InvalidException, UAFException {
        this.authReq.validate();
        if (this.trustedFacetsLoadFailed) {
            throw new UAFException(208014);
        }
        if (this.trustedFacets != null) {
            if (!this.trustedFacets.containsFacetId(facetId)) {
                throw new UAFException(208014);
            }
        }
        // With no binding argument the ChannelBinding stays empty but is still placed in the
        // params; otherwise the argument is base64url-decoded first.
        ChannelBinding cb = new ChannelBinding();
        if (bindingBase64 != null) {
            cb.setFromEncrypted(com.priretec.onepass.fido.uaf.util.Base64URLHelper.decodeUrlString(bindingBase64));
        }
        FinalChallengeParams fcParams = new FinalChallengeParams();
        String appId = this.authReq.getHeader().getAppID();
        // The header AppID wins; when it is null, the facet ID is used as the app ID in the
        // params.
        if (appId != null) {
            fcParams.setAppID(appId);
        } else {
            fcParams.setAppID(facetId);
        }
        fcParams.setChallenge(authReq.getChallenge());
        fcParams.setFacetID(facetId);
        fcParams.setChannelBinding(cb);
        fcp = fcParams.toJson();
        Policy policy = this.authReq.getPolicy();
        // With no accepted list in the policy this returns null rather than an empty array, after
        // fcp has already been set, so callers must handle null.
        if (policy.getAccepted() == null) {
            return null;
        }
        // Matching is delegated to Policy.match against the authenticators given by setAuthInfos.
        AuthenticatorInfo[][] infos = policy.match(authInfos);
        return infos;
    }

    public String getAppId() {
        return this.authReq.getHeader().getOp();
    }

    public String getRequestId() {
        return this.authReq.getChallenge();
    }
}

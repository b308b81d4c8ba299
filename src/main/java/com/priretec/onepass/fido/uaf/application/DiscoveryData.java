package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.protocol.Version;

/**
 * The FIDO UAF client's discovery data: client vendor and version, supported UAF versions and the
 * available authenticators. It travels as JSON from UAFProcessor to the caller.
 */
public class DiscoveryData {
    private Version[] supportedUAFVersions;
    private String clientVendor;
    private Version clientVersion;
    private Authenticator[] availableAuthenticators;

    public static DiscoveryData fromJSON(String json) {
        return GJson.gson.fromJson(json, DiscoveryData.class);
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    public Authenticator[] getAvailableAuthenticators() {
        return availableAuthenticators;
    }

    public void setAvailableAuthenticators(Authenticator[] availableAuthenticators) {
        this.availableAuthenticators = availableAuthenticators;
    }

    public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
        this.supportedUAFVersions = supportedUAFVersions;
    }

    public void setClientVendor(String clientVendor) {
        this.clientVendor = clientVendor;
    }

    public void setClientVersion(Version clientVersion) {
        this.clientVersion = clientVersion;
    }
}

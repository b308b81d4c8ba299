package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

/**
 * The private certificate part of a UAF response: the certificate and the hash of its public
 * key, both Base64URL.
 */
public class AdditionalBioCertResponseContext implements CommonContext {
    private String pukHash;
    private String certificate;

    public String getPukHash() {
        return pukHash;
    }

    public void setPukHash(String pukHash) {
        this.pukHash = pukHash;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}

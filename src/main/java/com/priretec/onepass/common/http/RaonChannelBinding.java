/*
 * Carries four channel-binding strings (a public key value, a server end point value, the server
 * TLS certificate and a TLS-unique value) and moves them to and from JSON through the shared
 * OPGson.gson instance. setTLSServerCertificate derives two of these fields from raw certificate
 * bytes, getting the digest from computeSha256. fromJSON fills an existing object in place instead
 * of returning a new one.
 */
package com.priretec.onepass.common.http;

import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.common.util.OPGson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RaonChannelBinding {
    private static final String TAG = "RaonChannelBinding";

    String cidPubkey;
    String  serverEndPoint;
    String tlsServerCertificate;
    String tlsUnique;

    /**
     * Returns null instead of throwing when SHA-256 is unavailable, so callers must check the
     * result for null.
     */
    private byte[] computeSha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, KSHsm.decryptString(""), e.getMessage());
            return null;
        }
    }

    /**
     * Gson builds a temporary instance of the runtime class, and all four fields are then copied
     * over, so a key absent from the JSON sets that field to null here.
     */
    public void fromJSON(String serializedJSON) {
        RaonChannelBinding binding = OPGson.gson.fromJson(serializedJSON, getClass());
        serverEndPoint = binding.getServerEndPoint();
        tlsServerCertificate = binding.getTlsServerCertificate();
        tlsUnique = binding.getTlsUnique();
        cidPubkey = binding.getCidPubkey();
    }

    public String getCidPubkey() {
        return cidPubkey;
    }

    public String getServerEndPoint() {
        return serverEndPoint;
    }

    public String getTlsServerCertificate() {
        return tlsServerCertificate;
    }

    public String getTlsUnique() {
        return tlsUnique;
    }

    public void setCidPubkey(String cidPubkey) {
        this.cidPubkey = cidPubkey;
    }

    public void setServerEndPoint(String serverEndPoint) {
        this.serverEndPoint = serverEndPoint;
    }

    /**
     * Stores the base64url SHA-256 digest of cert in serverEndPoint and the base64url of cert
     * itself in tlsServerCertificate; if the digest is null, serverEndPoint keeps its previous
     * value.
     */
    public void setTLSServerCertificate(byte[] cert){
        byte[] thumbprint = computeSha256(cert);
        if(thumbprint != null) {
            this.serverEndPoint = OPBase64URLHelper.encodeToString(thumbprint);
        }
        this.tlsServerCertificate = OPBase64URLHelper.encodeToString(cert);
    }

    public void setTlsServerCertificate(String tlsServerCertificate) {
        this.tlsServerCertificate = tlsServerCertificate;
    }

    public void setTlsUnique(String tlsUnique) {
        this.tlsUnique = tlsUnique;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }
}

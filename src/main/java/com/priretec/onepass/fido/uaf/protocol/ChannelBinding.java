/*
 * Holds a session's channel-binding values as strings: server end point, TLS unique, server
 * certificate and cid_pubkey. It moves them to and from JSON through the shared Gson instance and
 * compares two bindings field by field. setFromEncrypted fills two of the fields from one raw byte
 * array. matches decides whether a binding from elsewhere agrees with this one.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.fido.uaf.util.Util;
import com.priretec.onepass.struct.InfoNotice;

/**
 * <br> 디바이스와 서버의 채널 정보를 가지고 있는 클래스
 */
public class ChannelBinding implements UAFObject {
    String serverEndPoint;
    String tlsUnique;
    String cid_pubkey;
    String tlsServerCertificate;
    /**
     * Tag passed to the logger when hashing fails in setFromEncrypted.
     */
    private static final String CLASS_NAME = "RaonHTTPRequest";

    public String getServerEndPoint() {
        return serverEndPoint;
    }

    public void setServerEndPoint(String serverEndPoint) {
        this.serverEndPoint = serverEndPoint;
    }

    @Override
    public void validate() {

    }

    public String getTlsUnique() {
        return tlsUnique;
    }

    public void setTlsUnique(String tlsUnique) {
        this.tlsUnique = tlsUnique;
    }

    public String getTlsServerCertificate() {
        return tlsServerCertificate;
    }

    public void setTlsServerCertificate(String setTlsServerCertificate) {
        this.tlsServerCertificate = setTlsServerCertificate;
    }

    /**
	 * <br> 전달받은 값을 CryptoHelper로 변환하여 서버 엔드포인트를 설정하고, 원본 값은 TLS 서버 인증서 값으로 설정함.
	 * @param encrypted 변환 전 서버 정보
	 */
    public void setFromEncrypted(byte[] encrypted) {
        // The end point becomes the Base64URL form of the hash of the input bytes, and the
        // certificate field gets the Base64URL form of the unhashed bytes. If hashing throws, the
        // error is logged and serverEndPoint keeps its previous value, but the certificate is
        // still set.
        byte[] serverEndPoint = null;
        try {
            serverEndPoint = CryptoHelper.hash(encrypted);
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, InfoNotice.decodeXorString(""), e.getMessage());
        }
        if (serverEndPoint != null) {
            this.serverEndPoint = Base64URLHelper.encodeUrlToString(serverEndPoint);
        }

        tlsServerCertificate = Base64URLHelper.encodeUrlToString(encrypted);
    }

    public String getCidPubkey() {
        return cid_pubkey;
    }

    public void setCidPubkey(String cidPubkey) {
        this.cid_pubkey = cidPubkey;
    }

    @Override
    public String toJson() {

        return Util.gson.toJson(this);
    }

    @Override
    public void fromJson(String json) {
        // Gson parses into a fresh instance whose four fields are then copied over, so every field
        // here is replaced and any field absent from the JSON becomes null.
        ChannelBinding cb = (Util.gson.fromJson(json, this.getClass()));

        this.serverEndPoint = cb.getServerEndPoint();
        this.tlsServerCertificate = cb.getTlsServerCertificate();
        this.tlsUnique = cb.getTlsUnique();
        this.cid_pubkey = cb.getCidPubkey();
    }

    /**
     * <br> 내부의 바인딩 옵션 데이터에서 null이 아닌 선택 옵션을 확인
     * @param other 비교할 채널 바인딩 정보
     * @return 결과 리턴값 boolean
     */
    public boolean matches(ChannelBinding other) {
        /* ChannelBinding 클래스는 여러필드가 선언되어 있으며 각각 값이 NULL이 아닐경우
            일치하는지 확인한다.
         */
        if (serverEndPoint != null && !serverEndPoint.equals(other.getServerEndPoint())) {
            return false;
        }

        // Like the end point above, the certificate is checked whenever this side holds one, so a
        // null in other fails the match.
        if (tlsServerCertificate != null && !tlsServerCertificate.equals(other.getTlsServerCertificate())) {
            return false;
        }

        // tlsUnique and cid_pubkey are optional on either side: they are compared only when both
        // are set, so a missing value on either side never fails the match.
        if (tlsUnique != null && other.getTlsUnique() != null && (!tlsUnique.equals(other.getTlsUnique()))) {
            return false;
        }

        if (cid_pubkey != null && other.getCidPubkey() != null && (!cid_pubkey.equals(other.getCidPubkey()))) {
            return false;
        }

        // Reached when no set field differed; a binding with all four fields null matches any
        // other, and other is only dereferenced when some field here is set.
        return true;

    }
}

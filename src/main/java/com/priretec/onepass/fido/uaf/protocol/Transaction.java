/*
 * Carries a transaction shown to the user: a content type, the content kept in the form produced
 * by Base64URLHelper, and optional PNG display characteristics. Both setContent overloads encode
 * on the way in, getContent returns the stored encoded text, and getContent_ and getContentBytes
 * decode it. Two digests are offered, one over the decoded bytes and one over the encoded text. In
 * JSON it is a plain object whose content field holds the encoded form.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.fido.uaf.util.Util;

/**
 * UAF transaction whose content is kept Base64URL-encoded.
 */
public class Transaction implements UAFObject {
    private final static String CLASS_NAME = "Transaction";
    private String contentType;
    private String content;
    private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;
    /**
     * Content type values for text and PNG transactions.
     */
    public static final String text = "text/plain";
    public static final String image = "image/png";

    public void setContentType(String contentType) {

        this.contentType = contentType;
    }


    public String getContent_() {
        byte[] decContent = Base64URLHelper.decodeUrlString(content);
        // The decoded bytes become a String with the platform default charset.
        return new String(decContent);
    }

    public void setContent(byte[] content_) {
        this.content = Base64URLHelper.encodeUrlToString(content_);
    }

    /**
     * Returns the Base64URL-encoded wire format of this field.
     */
    public String getContent() {
        return content;
    }

    /**
     * Returns the digest of the decoded content of this transaction.
     *
     * @return null if hashing fails.
     */
    public byte[] getContentDigest() {
        try {
            // Hashes the decoded bytes; getEncodedContentDigest hashes the encoded text instead,
            // so the two results differ for the same content.
            return CryptoHelper.hash(Base64URLHelper.decodeUrlString(content));
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, RpContext.decodeXorString(""), e.getMessage());
            // Null signals that hashing failed; the error is only logged.
            return null;
        }
    }

    public byte[] getContentBytes() {
        return Base64URLHelper.decodeUrlString(content);
    }

    /**
     * Returns the digest of the Base64URL-encoded content of this transaction.
     *
     * @return null if hashing fails.
     */

    public byte[] getEncodedContentDigest() {

        try {
            // getBytes uses the platform default charset on the encoded text.
            return CryptoHelper.hash(this.content.getBytes());
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, RpContext.decodeXorString(""), e.getMessage());
            return null;

        }
    }

    /**
     * @return the tcDisplayPNGCharacteristics
     */
    public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    /**
     * @param tcDisplayPNGCharacteristics the tcDisplayPNGCharacteristics to set
     */
    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
    }

    @Override
    public String toJson() {
        return Util.gson.toJson(this);
    }

    @Override
    public void fromJson(String json) {
        Transaction p = Util.gson.fromJson(json, Transaction.class);
        this.contentType = p.getContentType();
        // content is copied in its encoded form, with no decoding or re-encoding.
        this.content = p.getContent();
        this.tcDisplayPNGCharacteristics = p.getTcDisplayPNGCharacteristics();
    }

    @Override
    public void validate() {

    }

    public void setContent(String content_) {
        // The string is turned into bytes with the platform default charset before encoding, so
        // getContent_ returns the same text when both sides share that charset.
        this.content = Base64URLHelper.encodeUrlToString(content_.getBytes());

    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }
}

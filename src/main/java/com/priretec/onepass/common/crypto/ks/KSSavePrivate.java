/*
 * Keeps a string encrypted with KSSeed CBC under cbcKey and cbcIv. setData stores the ciphertext
 * of the string's bytes and also a decrypted copy. getData decrypts encryptedData again and
 * decodes it with a named charset, so it depends on an earlier setData on the same instance.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;

import java.io.UnsupportedEncodingException;

public class KSSavePrivate {

    private static final String logTag = "KSSavePrivate";
    byte[] encryptedData;
    byte[] plainData;
    String cbcKey = "";
    String cbcIv = "";

    public String getData() {
        KSSeed ks = new KSSeed();
        try {
            // If decryption throws, the error is logged and plainData keeps the value it held
            // before.
            plainData = ks.CBCDecrypt(encryptedData, cbcKey.getBytes(), cbcIv.getBytes());
        } catch (KSException e) {
            OnePassLogger.e(logTag, OPByteUtils.decodeText(""), e.getMessage());
        }
        try {
            return new String(plainData, KSCertificateManager.decodeText(""));
        } catch (UnsupportedEncodingException e) {
            OnePassLogger.e(logTag, OPByteUtils.decodeText(""), e.getMessage());
            // An unsupported charset name gives an empty string instead of an exception.
            return "";
        }
    }

    public void setData(String data) {
        // getBytes uses the platform default charset, while getData decodes with a named charset.
        byte[] inputData = data.getBytes();
        KSSeed ks = new KSSeed();
        try {
            encryptedData = ks.CBCEncrypt(inputData, cbcKey.getBytes(), cbcIv.getBytes());
            ks.CBCEncrypt(inputData, cbcKey.getBytes(), cbcIv.getBytes());
            plainData = ks.CBCDecrypt(encryptedData, cbcKey.getBytes(), cbcIv.getBytes());
        } catch (KSException e) {
            OnePassLogger.e(logTag, KSCertificateManager.decodeText(""), e.getMessage());
        }
    }
}

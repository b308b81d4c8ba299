/*
 * Produces PKCS#1 signatures with a private key stored as an encrypted PKCS#8 file next to a
 * certificate path. Each sign method reads the key file and decrypts it with the caller's password
 * into a DER private key. It then passes that key and the input to a native signer, and the
 * padding flag picks the native variant that also hashes. Output comes through a fixed 512-byte
 * buffer trimmed to signLen, and pkcs1SignB64 only Base64-wraps pkcs1Sign.
 */
package com.priretec.onepass.common.crypto.ks;

import app.util.GeneralUtils;

import com.priretec.onepass.common.context.struct.CertInfo;

public class KSCms {
    public static byte[] pkcs1Sign(byte[] beforeHash, String certPath, byte[] password, int signLen, boolean padding) throws Exception {
        // The key file path is certPath with a suffix appended, and the next line opens the
        // encrypted PKCS#8 structure in that file with the password.
        byte[] priv = KSUtil.readFile(GeneralUtils.newBuilder(0, certPath).append(CertInfo.unscramble("")).toString());
        byte[] pkcs8 = new KSPkcs8().dEncryptedPrivateKeyInfo(priv, password).getDerPrivateKey();
        // The native code writes into a 512-byte scratch buffer, so a signLen above 512 makes the
        // final copy throw; only the first signLen bytes are returned.
        byte[] afterHash = new byte[512];
        int ret;
        if (padding) {
            ret = KSNative.nativePkcs1SignWithHash(afterHash, beforeHash, beforeHash.length, pkcs8, pkcs8.length, signLen);
        } else {
            ret = KSNative.nativePkcs1Sign(afterHash, beforeHash, beforeHash.length, pkcs8, pkcs8.length, signLen);
        }
        // A negative native result counts as failure, and its code is appended to the exception
        // message.
        if (ret < 0) {
            throw new Exception(new StringBuilder().insert(0, KSCertificateManager.unscramble("")).append(ret).toString());
        }
        KSLogger.trace(CertInfo.unscramble(""));
        byte[] signOutBuf = new byte[signLen];
        System.arraycopy(afterHash, 0, signOutBuf, 0, signLen);
        return signOutBuf;
    }

    public static String pkcs1SignB64(byte[] beforeHash, String certPath, byte[] password, int signLen, boolean padding) throws Exception {
        byte[] nameSignInnerBuf = KSBase64.encode(pkcs1Sign(beforeHash, certPath, password, signLen, padding));
        return new String(nameSignInnerBuf);
    }

    /**
     * Same flow as pkcs1Sign but with the other native signing entry points and a suffix from a
     * different source; nothing is traced on success.
     */
    public static byte[] pkcs1SignOther(byte[] beforeHash, String certPath, byte[] password, int signLen, boolean padding) throws Exception {
        byte[] priv = KSUtil.readFile(GeneralUtils.newBuilder(0, certPath).append(KSCertificateManager.unscramble("")).toString());
        byte[] pkcs8 = new KSPkcs8().dEncryptedPrivateKeyInfo(priv, password).getDerPrivateKey();
        byte[] afterHash = new byte[512];
        int ret;
        if (padding) {
            ret = KSNative.nativePkcs1SignOtherWithHash(afterHash, beforeHash, beforeHash.length, pkcs8, pkcs8.length, signLen);
        } else {
            ret = KSNative.nativePkcs1SignOther(afterHash, beforeHash, beforeHash.length, pkcs8, pkcs8.length, signLen);
        }
        if (ret < 0) {
            throw new Exception(new StringBuilder().insert(0, CertInfo.unscramble("")).append(ret).toString());
        }
        byte[] signOutBuf = new byte[signLen];
        System.arraycopy(afterHash, 0, signOutBuf, 0, signLen);
        return signOutBuf;
    }

    // Reverses the alternating XOR applied to embedded strings, working from the last character backwards.
    public static String xorDecode(String in) {
        int length = in.length();
        char[] out = new char[length];
        // Pairs are walked from the end. For a three-character input, index 2 uses 'C', index 1
        // uses '+' and index 0 uses 'C', so the last character always takes 'C' whatever the
        // length.
        int i = length - 1;
        while (i >= 0) {
            out[i] = (char) (in.charAt(i) ^ 'C');
            if (i - 1 < 0) {
                break;
            }
            out[i - 1] = (char) (in.charAt(i - 1) ^ '+');
            i -= 2;
        }
        return new String(out);
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String a(String value) {
        return value;
    }

    // Hidden-string holder: the text stays hidden, so it is returned as given.
    public static String decode(String value) {
        return value;
    }
}

/*
 * Works out the app's facet identifier from its signing certificate and checks caller-supplied
 * facet IDs against it. computeFacetId digests the certificate of the first package sharing the
 * app's uid, Base64-encodes the digest behind a fixed prefix, and caches the text in a static
 * field so later calls skip the lookups. resolveFacetId uses that value when no app facet ID is
 * passed. It then returns null, the app's value or the caller's string unchanged, and throws
 * UAFException when no app value is available or the caller's ID fails the comparison.
 */
package com.priretec.onepass.fido.client.process;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class UAFFacetID {
    public static final String HttpsStr = "";
    private static final String CLASS_NAME = "";
    /**
     * Process-wide cache of the computed facet ID. A non-empty value makes computeFacetId return
     * at once, and any caught failure resets it to null so the next call tries again.
     */
    private static String mFacetID = null;

    public static String resolveFacetId(Context context, String facetId, String appFacetId) throws PackageManager.NameNotFoundException, UAFException {
        OnePassLogger.d(CLASS_NAME, UAFMessage.decodeString(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(CLASS_NAME, UAFMessage.decodeString(""), AuthPubKey.decodeString("") + facetId);
        OnePassLogger.i(CLASS_NAME, UAFMessage.decodeString(""), AuthPubKey.decodeString("") + appFacetId);
        // A null app facet ID is replaced by the cached or freshly computed one. That can still be
        // null, which the next check turns into code 208014.
        if (appFacetId == null) {
            appFacetId = computeFacetId(context);
        }
        if (appFacetId == null) {
            OnePassLogger.e(CLASS_NAME, UAFMessage.decodeString(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(CLASS_NAME, UAFMessage.decodeString(""), AuthPubKey.decodeString(""));
            throw new UAFException(208014);
        }
        // Null and empty are both normalised to null, so an empty input returns null rather than
        // an empty string.
        if (facetId == null || facetId.isEmpty()) {
            facetId = null;
        } else if (!facetId.contains("") && appFacetId.equalsIgnoreCase(facetId)) {
            facetId = appFacetId;
        } else if (!facetId.contains("")) {
            OnePassLogger.e(CLASS_NAME, UAFMessage.decodeString(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(CLASS_NAME, UAFMessage.decodeString(""), AuthPubKey.decodeString(""));
            throw new UAFException(209007);
        }
        OnePassLogger.d(CLASS_NAME, UAFMessage.decodeString(""), AuthPubKey.decodeString(""));
        return facetId;
    }

    public static String computeFacetId(Context context) throws PackageManager.NameNotFoundException {
        OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), UAFMessage.decodeString(""));
        String cached = mFacetID;
        if (cached != null && !cached.isEmpty()) {
            OnePassLogger.i(CLASS_NAME, AuthPubKey.decodeString(""), UAFMessage.decodeString(""));
            return mFacetID;
        }
        // 128 is GET_META_DATA. A NameNotFoundException here sits outside the try block and
        // reaches the caller, unlike the one from getPackageInfo.
        int uid = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).uid;
        String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
        // With no packages for the uid there is no certificate to read, so null is returned
        // without touching the cache.
        if (packagesForUid == null) {
            OnePassLogger.w(CLASS_NAME, AuthPubKey.decodeString(""), UAFMessage.decodeString(""));
            OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), UAFMessage.decodeString(""));
            return null;
        }
        try {
            // The facet id is built from a digest of the app's signing certificate.
            byte[] byteArray = context.getPackageManager().getPackageInfo(packagesForUid[0], 64).signatures[0].toByteArray();
            X509Certificate x509Certificate = (X509Certificate) CertificateFactory.getInstance(AuthPubKey.decodeString("")).generateCertificate(new ByteArrayInputStream(byteArray));
            MessageDigest instance = MessageDigest.getInstance(UAFMessage.decodeString(""));
            StringBuilder sb = new StringBuilder();
            sb.insert(0, AuthPubKey.decodeString(""));
            // Flag 3 is NO_PADDING|NO_WRAP, so no trailing '=' or line break is emitted: a 4-byte
            // digest gives 6 characters instead of 8.
            sb.append(Base64.encodeToString(instance.digest(x509Certificate.getEncoded()), 3));
            mFacetID = sb.toString();
            OnePassLogger.d(CLASS_NAME, UAFMessage.decodeString(""), AuthPubKey.decodeString(""));
            return mFacetID;
        } catch (PackageManager.NameNotFoundException e) {
            StringBuilder sb = new StringBuilder();
            sb.insert(0, AuthPubKey.decodeString(""));
            sb.append(e.getMessage());
            OnePassLogger.e(CLASS_NAME, UAFMessage.decodeString(""), sb.toString());
        } catch (CertificateException e) {
            StringBuilder sb = new StringBuilder();
            sb.insert(0, AuthPubKey.decodeString(""));
            sb.append(e.getMessage());
            OnePassLogger.e(CLASS_NAME, UAFMessage.decodeString(""), sb.toString());
        } catch (NoSuchAlgorithmException e) {
            StringBuilder sb = new StringBuilder();
            sb.insert(0, AuthPubKey.decodeString(""));
            sb.append(e.getMessage());
            OnePassLogger.e(CLASS_NAME, UAFMessage.decodeString(""), sb.toString());
        }
        mFacetID = null;
        OnePassLogger.d(CLASS_NAME, UAFMessage.decodeString(""), AuthPubKey.decodeString(""));
        return null;
    }
}

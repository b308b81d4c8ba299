/*
 * Collects static helpers for an Android authenticator module: resource lookup, matching an
 * authenticator ID against a configured list, identifying the calling app by hashing its signing
 * certificate, probing for an optional runtime class, SHA-256 hashing, wrap-key encryption and
 * access-token creation handed to PinTokenCipher, and a reflective call that rewrites a final
 * challenge. The only state is a static flag that remembers a successful class probe. Most
 * failures are logged and returned as null or false rather than thrown. The hashing and wrap-key
 * methods raise FidoAuthException instead.
 */
package com.priretec.onepass.oms.asm.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.FidoLabels;
import com.priretec.onepass.fido.core.crypto.PinTokenCipher;
import com.priretec.onepass.fido.core.token.KHAccessTokenBuilder;
import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.oms.asm.ASMConst;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class ASMUtility {
    private static final String TAG = "ASMUtility";
    /**
     * Set only after a successful class probe in isLoadedSamsungPass. A failed probe leaves it
     * false, so later calls try again.
     */
    private static boolean samsungPassLoaded = false;

    /**
     * Looks up a resource by name and type in the caller's own package. Android returns 0 when no
     * such resource exists.
     */
    public static int getResourceID(String type, String name, Context context){
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Scans ASMConst.aaidsPrivAuthnr in order with case-sensitive equals and stops at the first
     * exact match. It returns false when nothing matches, including when the list is empty.
     */
    public static boolean isPrivateCertAuthnr(String aaid){
        boolean isPrivate = false;
        for (String p:ASMConst.aaidsPrivAuthnr){
            if (p.equals(aaid)){
                isPrivate = true;
                break;
            }
        }
        return isPrivate;
    }

    /**
     * Returns the default-charset bytes of a fixed decoded label, so the context argument has no
     * effect on the result.
     */
    public static byte[] getPersonaId(Context context){
        String id = FidoLabels.decode("");

        return id.getBytes();
    }

    /**
     * Resolves this app's UID, takes the first package the package manager lists for it, parses
     * that package's first signature as an X.509 certificate and returns the digest of the
     * certificate's encoding. Any lookup, parsing or digest failure returns null.
     */
    public static byte[] getCallerID(Context context){
        OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
        ApplicationInfo appInfo = null;
        byte[] sha256 = null;

        int uid = -1;
        try {
            String packageName = context.getPackageName();
            appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            uid = appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, ASMInstaller.decode(""), FidoLabels.decode("")+e.getMessage());
            OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
            return null;
        } catch (Exception e) {
            OnePassLogger.e(TAG, ASMInstaller.decode(""), FidoLabels.decode("")+e.getMessage());
            OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
            return null;
        }

        // A UID can be shared by several packages. Only the first listed entry is used below, and
        // a null list returns null.
        String[] packages = context.getPackageManager().getPackagesForUid(uid);

        if(packages == null) {
            OnePassLogger.w(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
            OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
            return null;
        }

        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(packages[0], PackageManager.GET_SIGNATURES);
            // Only the first signer certificate is hashed. An empty signatures array throws inside
            // this try and also yields null.
            byte[] callerCert =  packInfo.signatures[0].toByteArray();
            InputStream is = new ByteArrayInputStream(callerCert);
            X509Certificate x509 = (X509Certificate)CertificateFactory.getInstance(ASMInstaller.decode("")).generateCertificate(is);

            MessageDigest md = MessageDigest.getInstance(FidoLabels.decode(""));
            sha256 = md.digest(x509.getEncoded());
            OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
        } catch (Exception e) {
            OnePassLogger.e(TAG, ASMInstaller.decode(""), FidoLabels.decode("")+e.getMessage());
            OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
            return null;
        }

        return sha256;
    }

    /**
     * Probes for a class by name with Class.forName. A positive result is cached in
     * samsungPassLoaded, so later calls return true without probing again. A failure is logged and
     * returns false.
     */
    public static boolean isLoadedSamsungPass(){
        OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));

        if (samsungPassLoaded) {
            OnePassLogger.i(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
            OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
            return true;
        }

        try{
            String nameSpass = ASMInstaller.decode("");
            Class.forName(nameSpass);
            OnePassLogger.i(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));
            samsungPassLoaded = true;
            OnePassLogger.d(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));
            return true;
        }catch(Exception e){
            OnePassLogger.e(TAG, FidoLabels.decode(""), ASMInstaller.decode("")+e.getMessage());
        }
        OnePassLogger.d(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));
        return false;
    }

    /**
     * Digests pt_id with SHA-256, which always gives 32 bytes. If the algorithm is unavailable,
     * the error is rethrown as FidoAuthException.
     */
    public static byte[] hashWithSHA256(byte[] pt_id) throws FidoAuthException {
        OnePassLogger.d(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(pt_id);
            byte [] digest = md.digest();
            OnePassLogger.d(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));
            return digest;
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, FidoLabels.decode(""), ASMInstaller.decode("")+e.getMessage());
            OnePassLogger.d(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));
            throw new FidoAuthException(FidoLabels.decode(""));
        }
    }

    /**
     * Does no work of its own: the cipher operation and any FidoAuthException come from
     * PinTokenCipher.encrypt.
     */
    public static byte[] encryptwithWrapKey(byte[] wrapKey, byte[] plainData) throws FidoAuthException{
        OnePassLogger.d(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));

        return PinTokenCipher.encrypt(wrapKey, plainData);
    }

    /**
     * Mirrors encryptwithWrapKey by delegating to PinTokenCipher.decrypt with the same key
     * argument.
     */
    public static byte[] decryptwithWrapKey(byte[] wrapKey, byte[] cipherData) throws FidoAuthException{
        OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));

        return PinTokenCipher.decrypt(wrapKey, cipherData);
    }

    /**
     * Packs the four inputs into a request with KHAccessTokenBuilder, then has PinTokenCipher turn
     * the request into the token. A FidoAuthException is logged and yields null instead of
     * propagating.
     */
    public static byte[] generateKHAccessToken(byte[] privKeat, byte[] t, byte[] retkey, byte[] aaid){

        OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
        byte[] req = KHAccessTokenBuilder.build(privKeat, t, retkey, aaid);
        byte[] resp = null;
        try {
            resp = PinTokenCipher.generateAccessToken(req);
        } catch (FidoAuthException e) {
            OnePassLogger.e(TAG, ASMInstaller.decode(""), FidoLabels.decode("")+e.getMessage());
        }

        OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
        return resp;
    }

    /**
     * Loads a class named by a decoded label and instantiates it through its no-argument
     * constructor. It then calls that class's method taking two Strings with the final challenge
     * and caller ID, and casts the result to String. A missing class or method, a failed call, or
     * a non-String result is caught by the general handler and gives null.
     */
    public static String getNewFinalChallengeParmas(String finalChallenge, String callerID) {
        OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
        Object ret = null;
        Object zobj = null;
        Method initMethod = null;
        try{
            Class<?> clazz = Class.forName(ASMInstaller.decode(""));
            zobj = clazz.newInstance();

            if(zobj == null){
                OnePassLogger.w(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));
                OnePassLogger.d(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));
                return (String) ret;
            }

            initMethod = zobj.getClass().getMethod(FidoLabels.decode(""), String.class, String.class);

            if(initMethod == null){
                OnePassLogger.w(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
                OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
                return (String) ret;
            }

            ret = initMethod.invoke(zobj, finalChallenge, callerID);
            OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
            return (String) ret;
        }catch(Exception e){
            OnePassLogger.e(TAG, ASMInstaller.decode(""), FidoLabels.decode("")+e.getMessage());
            OnePassLogger.d(TAG, ASMInstaller.decode(""), FidoLabels.decode(""));
        }

        return (String) ret;
    }

    public static boolean isSamsungDevice(){
        OnePassLogger.d(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));

        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;

        OnePassLogger.i(TAG, FidoLabels.decode(""), ASMInstaller.decode("")+brand);
        OnePassLogger.i(TAG, FidoLabels.decode(""), ASMInstaller.decode("")+manufacturer);
        OnePassLogger.d(TAG, FidoLabels.decode(""), ASMInstaller.decode(""));

        // Either build field can be null, so the method returns false before any comparison that
        // would dereference it.
        if(brand == null || manufacturer == null){
            return false;
        }

        // Both comparisons ignore case, and a match on either brand or manufacturer alone is
        // enough to return true.
        boolean isBrand = brand.compareToIgnoreCase(FidoLabels.decode(""))==0;
        boolean isManufacturer = manufacturer.compareToIgnoreCase(ASMInstaller.decode(""))==0;

        return isBrand||isManufacturer;
    }

}

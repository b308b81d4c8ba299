/*
 * Creates, looks up, uses and deletes signing keys in a Java KeyStore, using a key handle's
 * KSHex.encodeLower text as the alias, so the same handle maps to the same entry in every method.
 * createKey makes an elliptic-curve key pair that needs user authentication. readyToSign loads
 * that private key and prepares the shared mSignature, and Sign then signs data with it, so
 * readyToSign must succeed before Sign. The keystore, generator, signature and last handle are
 * instance fields shared by these calls. Lookups change the JCA provider list and call
 * ErrorLogger.restoreProvider on every exit.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import app.util.GeneralUtils;
import com.priretec.onepass.common.crypto.ks.KSHex;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.utility.ASMInstaller;
import com.priretec.onepass.oms.sign.RegisterCmd;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

/**
 * getInstance hands out one shared object, but the public constructor still allows separate
 * instances, each with its own keystore and signature state.
 */
public class FingerKeyChain implements TEE {

    private static final String CLASS_NAME = "FingerKeyChain";
    /**
     * Set on the first getInstance call and reused after that; it has package access, so other
     * code in this package can read or replace it.
     */
    static FingerKeyChain mKeyChain = null;
    /**
     * Reassigned by the constructor, createKey, getPrivateKey and getPublicKey. removeKey and
     * getKeyStore use whichever of those ran last.
     */
    private KeyStore mKeyStore;
    private KeyPairGenerator mKeyGenerator;
    /**
     * Prepared by readyToSign and used by Sign; it stays null until readyToSign succeeds.
     */
    private Signature mSignature;
    /**
     * The handle of the last successful createKey. The caller's array reference is stored, not
     * copied.
     */
    private byte[] mLastKey;

    /**
     * Each setup failure is only logged, so the constructor never throws and mKeyStore or
     * mKeyGenerator may stay null after it.
     */
    public FingerKeyChain() {
        OnePassLogger.d(CLASS_NAME, "FingerKeyChain", ASMInstaller.decodeString(""));
        try {
            mKeyStore = KeyStore.getInstance(RegisterCmd.xorDecode(""));
            // A KeyStore must be loaded before any entry can be read. A null parameter loads it
            // with no input stream or password.
            mKeyStore.load(null);
            mKeyGenerator = KeyPairGenerator.getInstance(ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", ASMInstaller.decodeString("") + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", RegisterCmd.xorDecode("") + e.getMessage());
        } catch (NoSuchProviderException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", ASMInstaller.decodeString("") + e.getMessage());
        } catch (CertificateException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", RegisterCmd.xorDecode("") + e.getMessage());
        } catch (IOException e) {
            ErrorLogger.appendAndLogError(e, new StringBuilder(ASMInstaller.decodeString("")), CLASS_NAME, "FingerKeyChain");
        } catch (Exception e) {
            GeneralUtils.appendErrorAndLog(e, new StringBuilder(RegisterCmd.xorDecode("")), CLASS_NAME, "FingerKeyChain");
        }
        OnePassLogger.d(CLASS_NAME, "FingerKeyChain", ASMInstaller.decodeString(""));
    }

    /**
     * Moves the provider named strName to the 1-based slot nPos and returns its old 1-based slot,
     * so a second call can put it back. For example, with providers [A,B,C], moving C to 1 gives
     * [C,A,B] and returns 3, and a later call with 3 gives back [A,B,C]. It returns nPos unchanged
     * when nPos is zero or negative, and returns -1 when no provider matches.
     */
    private int changeProviderPosition(String strName, int nPos) {
        int nProvider = -1;
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        if (nPos <= 0) {
            return nPos;
        }
        OnePassLogger.i(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        for (int nCount = 0; nCount < Security.getProviders().length; ++nCount) {
            OnePassLogger.i(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + nCount + ASMInstaller.decodeString("") + Security.getProviders()[nCount].toString());
            if (!Security.getProviders()[nCount].getName().equalsIgnoreCase(strName)) {
                continue;
            }
            // There is no break, so if names repeat the last match wins. The +1 converts to the
            // 1-based numbering that insertProviderAt uses.
            nProvider = nCount + 1;
        }
        if (nProvider <= 0) {
            return nProvider;
        }
        // The provider object is fetched before removal because removeProvider drops it from the
        // list and it is needed to reinsert it.
        Provider provider = Security.getProvider(strName);
        Security.removeProvider(strName);
        Security.insertProviderAt(provider, nPos);
        OnePassLogger.i(CLASS_NAME, RegisterCmd.xorDecode(""), ASMInstaller.decodeString(""));
        for (int nCount = 0; nCount < Security.getProviders().length; nCount++) {
            GeneralUtils.appendAndLogInfo(new StringBuilder(ASMInstaller.decodeString("")).append(nCount).append(RegisterCmd.xorDecode("")), Security.getProviders()[nCount].toString(), CLASS_NAME, RegisterCmd.xorDecode(""));
        }
        OnePassLogger.i(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        return nProvider;
    }

    /**
     * The null check and creation have no locking around them.
     */
    public static FingerKeyChain getInstance() {
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        if (mKeyChain == null) {
            mKeyChain = new FingerKeyChain();
        }
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        return mKeyChain;
    }

    @Override
    public byte[] Sign(byte[] aData) throws StatusException {
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));

        byte[] signature = null;
        try {
            mSignature.update(aData);
            signature = mSignature.sign();
        } catch (SignatureException e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e);
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
            throw new StatusException(200233, e.toString());
        }
        if (signature == null) {
            throw new StatusException(200233, ASMInstaller.decodeString(""));
        }
        OnePassLogger.printHex(RegisterCmd.xorDecode(""), signature);
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        return signature;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey(byte[] cKeyHandle) throws StatusException {
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        try {
            String templateId = KSHex.encodeLower(cKeyHandle);
            mKeyStore = KeyStore.getInstance(ASMInstaller.decodeString(""));
            mKeyStore.load(null);
            mKeyGenerator = KeyPairGenerator.getInstance(RegisterCmd.xorDecode(""), ASMInstaller.decodeString(""));

            KeyGenParameterSpec.Builder keyBuilder = new KeyGenParameterSpec.Builder(templateId, KeyProperties.PURPOSE_SIGN)
                    .setUserAuthenticationRequired(true)
                    .setDigests(KeyProperties.DIGEST_SHA256, RegisterCmd.xorDecode(""))
                    .setAlgorithmParameterSpec(new ECGenParameterSpec(""));

            keyBuilder.setInvalidatedByBiometricEnrollment(true);
            mKeyGenerator.initialize(keyBuilder.build());
            // The return value is ignored because a key made with a KeyGenParameterSpec is stored
            // in the keystore under templateId, and getPrivateKey and getPublicKey find it there.
            mKeyGenerator.generateKeyPair();
            // Set only after generation succeeds, so a failed call keeps the previous handle.
            mLastKey = cKeyHandle;
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        } catch (Exception e) {
            String strErrMessage = e.getMessage();

            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e);
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
            throw new StatusException(200244, strErrMessage);
        }
    }

    public KeyStore getKeyStore() {
        return mKeyStore;
    }

    @Override
    public byte[] getLastKey() {
        return mLastKey;
    }

    @Override
    public PrivateKey getPrivateKey(byte[] cKeyHandle) throws StatusException {
        OnePassLogger.d(CLASS_NAME, RegisterCmd.xorDecode(""), ASMInstaller.decodeString(""));
        PrivateKey privateKey = null;
        try {
            String templateId;
            // The provider list is changed before the keystore is opened. The finally block calls
            // restoreProvider on every exit, including the returns and throws in the catch blocks.
            Security.removeProvider("");
            mKeyStore = KeyStore.getInstance(RegisterCmd.xorDecode(""));
            templateId = KSHex.encodeLower(cKeyHandle);
            mKeyStore.load(null);
            // Keys here are fetched with a null password.
            privateKey = (PrivateKey) mKeyStore.getKey(templateId, null);
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
            throw new StatusException(200250, e.toString());
        } catch (UnrecoverableKeyException e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
            throw new StatusException(200249, e.toString());
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
            return null;
        } finally {
            ErrorLogger.restoreProvider();
        }
        return privateKey;
    }

    @Override
    public PublicKey getPublicKey(byte[] cKeyHandle) {
        OnePassLogger.d(CLASS_NAME, RegisterCmd.xorDecode(""), ASMInstaller.decodeString(""));
        PublicKey publickey = null;

        try {
            String templateId;
            Security.removeProvider("");
            mKeyStore = KeyStore.getInstance(RegisterCmd.xorDecode(""));
            templateId = KSHex.encodeLower(cKeyHandle);
            mKeyStore.load(null);
            publickey = mKeyStore.getCertificate(templateId).getPublicKey();
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
            return null;
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
            return null;
        } finally {
            ErrorLogger.restoreProvider();
        }
        return publickey;
    }

    public Signature getSignature() {
        return mSignature;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void readyToSign(byte[] cKeyHandle) throws StatusException {
        OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        PrivateKey privateKey = getPrivateKey(cKeyHandle);

        if (privateKey == null){
            OnePassLogger.w(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));

            throw new StatusException(200248, ASMInstaller.decodeString(""));
        }
        // Stays -1 unless a provider was actually moved, so the finally block only moves a
        // provider back when there is something to undo.
        int tmpPos = -1;
        try {
            Security.removeProvider("");
            try {
                mSignature = Signature.getInstance("");
                mSignature.initSign(privateKey);
            } catch (KeyPermanentlyInvalidatedException e) {
                OnePassLogger.e(CLASS_NAME, RegisterCmd.xorDecode(""), ASMInstaller.decodeString("") + e.toString());
                OnePassLogger.d(CLASS_NAME, RegisterCmd.xorDecode(""), ASMInstaller.decodeString(""));
                throw new StatusException(200247, e.toString());
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                // tmpPos holds the moved provider's old slot. If the name is not found it is -1
                // and nothing is moved.
                tmpPos = changeProviderPosition(RegisterCmd.xorDecode(""), 1);
                mSignature = Signature.getInstance("");
                mSignature.initSign(privateKey);
            }
            // The provider order is put back only when the signature setup fails
            tmpPos = -1;
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));
        } catch (KeyPermanentlyInvalidatedException e) {
            OnePassLogger.e(CLASS_NAME, RegisterCmd.xorDecode(""), ASMInstaller.decodeString("") + e.toString());
            OnePassLogger.d(CLASS_NAME, RegisterCmd.xorDecode(""), ASMInstaller.decodeString(""));
            throw new StatusException(200247, e.toString());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, RegisterCmd.xorDecode(""), ASMInstaller.decodeString("") + e.toString());
            OnePassLogger.d(CLASS_NAME, RegisterCmd.xorDecode(""), ASMInstaller.decodeString(""));

            // The message lists every provider with its index. A separator goes between entries
            // but not after the last, so three providers get separators after entries 0 and 1
            // only.
            String strDeviceInfoFail = e.toString() + RegisterCmd.xorDecode("");
            for (int nCount = 0; nCount < Security.getProviders().length; nCount++) {
                OnePassLogger.i(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + nCount + ASMInstaller.decodeString("") + Security.getProviders()[nCount].toString());
                strDeviceInfoFail += RegisterCmd.xorDecode("") + Integer.toString(nCount) + ASMInstaller.decodeString("") + Security.getProviders()[nCount].toString();
                if (nCount != Security.getProviders().length - 1) {
                    strDeviceInfoFail += RegisterCmd.xorDecode("");
                }
            }
            throw new StatusException(200245, strDeviceInfoFail);
        } catch (InvalidKeyException e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.toString());
            OnePassLogger.d(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode(""));

            // This builds the same provider listing as the NoSuchAlgorithmException branch, but
            // reports status 200246.
            String strDeviceInfoFail = e.toString() + ASMInstaller.decodeString("");

            for (int nCount = 0; nCount < Security.getProviders().length; nCount++) {
                OnePassLogger.i(CLASS_NAME, RegisterCmd.xorDecode(""), ASMInstaller.decodeString("") + nCount + RegisterCmd.xorDecode("") + Security.getProviders()[nCount].toString());
                strDeviceInfoFail += ASMInstaller.decodeString("") + Integer.toString(nCount) + RegisterCmd.xorDecode("") + Security.getProviders()[nCount].toString();
                if (nCount != Security.getProviders().length - 1) {
                    strDeviceInfoFail += ASMInstaller.decodeString("");
                }
            }
            throw new StatusException(200246, strDeviceInfoFail);
        } finally {
            // The provider is moved back before restoreProvider runs, so both changes to the
            // provider list are undone in reverse order.
            if (tmpPos > 0){
                changeProviderPosition(RegisterCmd.xorDecode(""), tmpPos);
            }
            ErrorLogger.restoreProvider();
        }
    }

    @Override
    public void removeKey(byte[] cKeyHandle) {
        try {
            mKeyStore.load(null);
            String templateId = KSHex.encodeLower(cKeyHandle);
            mKeyStore.deleteEntry(templateId);
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.toString());
        } catch (CertificateException e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.toString());
        } catch (IOException e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.toString());
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.toString());
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, ASMInstaller.decodeString(""), RegisterCmd.xorDecode("") + e.toString());
        }
    }
}

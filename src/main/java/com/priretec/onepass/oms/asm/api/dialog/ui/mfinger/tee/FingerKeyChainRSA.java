/*
 * Wraps a key store to create, look up, sign with and delete RSA signing key pairs addressed by a
 * byte key ID, implementing TEE through one lazily created shared instance. createKey generates a
 * 2048-bit pair under an alias derived from the ID. readyToSign fetches the private key through
 * getPrivateKey and initializes mSignature, which Sign then feeds data into, so readyToSign must
 * run before Sign. Depending on the method, failures surface as StatusException codes,
 * RuntimeException or null, and several methods replace the shared mKeyStore field as they run.
 * readyToSign may reorder the process-wide JCA provider list to retry signature setup.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee;

import app.util.GeneralUtils;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.core.view.n0_2;

import com.priretec.onepass.common.crypto.ks.KSHex;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.FailureRecord;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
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
import java.security.spec.RSAKeyGenParameterSpec;

public class FingerKeyChainRSA implements TEE{
    private static final String CLASS_NAME = "FingerKeyChainRSA";
    /**
     * Shared instance handed out by both getInstance overloads; it is created on first use and
     * then kept for the life of the class.
     */
    static FingerKeyChainRSA mKeyChain;
    /**
     * Replaced by the constructor, createKey, getPrivateKey and getPublicKey with a freshly loaded
     * store; removeKey uses whichever of those ran last.
     */
    private KeyStore mKeyStore;
    private KeyPairGenerator mKeyGenerator;
    /**
     * ID of the key most recently generated by createKey or first-try initialized by readyToSign;
     * it is exposed through getLastKey.
     */
    private byte[] mLastKey;
    /**
     * Left null until readyToSign initializes it for signing, and then reused by every Sign call
     * until readyToSign runs again.
     */
    private Signature mSignature;

    /**
     * Read only by createKey, so a change affects keys created afterwards, not keys that already
     * exist; it stays 0 until a setter call.
     */
    private int validityDurationSeconds;

    /**
     * Because the instance is shared, the duration set here applies to every later createKey call
     * from any caller, not just this one.
     */
    public static FingerKeyChainRSA getInstance(int seconds) {
        OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
        FingerKeyChainRSA keyChain = getInstance();
        keyChain.setValidityDurationSeconds(seconds);
        return keyChain;
    }

    public static FingerKeyChainRSA getInstance() {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
        // Creation is lazy: the first call of either overload builds the instance and later calls
        // return the same object.
        if (mKeyChain == null) {
            mKeyChain = new FingerKeyChainRSA();
        }
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
        return mKeyChain;
    }

    /**
     * Any failure here is only logged, so the object is still built but mKeyStore or mKeyGenerator
     * may be left null; createKey and the lookup methods fetch their own store, while removeKey
     * depends on this one or on a later replacement.
     */
    public FingerKeyChainRSA() {
        OnePassLogger.d(CLASS_NAME, CLASS_NAME, FailureRecord.decodeString(""));
        try {
            this.mKeyStore = KeyStore.getInstance(SPassError.decode(""));
            // A key store must be loaded before use; passing null loads it without an input stream
            // or password.
            this.mKeyStore.load(null);
            this.mKeyGenerator = KeyPairGenerator.getInstance("RSA", FailureRecord.decodeString(""));
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, CLASS_NAME, new StringBuilder().append(SPassError.decode("")).append(e.toString()).toString());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, CLASS_NAME, new StringBuilder().append(FailureRecord.decodeString("")).append(e.toString()).toString());
        } catch (NoSuchProviderException e) {
            OnePassLogger.e(CLASS_NAME, CLASS_NAME, new StringBuilder().append(SPassError.decode("")).append(e.toString()).toString());
        } catch (CertificateException e) {
            OnePassLogger.e(CLASS_NAME, CLASS_NAME, new StringBuilder().append(FailureRecord.decodeString("")).append(e.toString()).toString());
        } catch (IOException e) {
            OnePassLogger.e(CLASS_NAME, CLASS_NAME, new StringBuilder().append(SPassError.decode("")).append(e.toString()).toString());
        }
        OnePassLogger.d(CLASS_NAME, CLASS_NAME, FailureRecord.decodeString(""));
    }

    /**
     * Moves the named JCA provider to the given 1-based position and returns its previous 1-based
     * position, or 0 when no provider has that name. A position of 0 or below is returned
     * unchanged and nothing moves. For example, a provider at array index 3 yields 4 and is placed
     * first when asked for position 1; calling again with position 4 puts it back, because removal
     * closes the gap and insertion at 4 restores the old order.
     */
    private int changeProviderPosition(String providerName, int position) {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
        if (position <= 0) {
            return position;
        }
        OnePassLogger.i(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
        int providerPosition = 0;
        // The name match ignores case, and when several providers match, the last one found sets
        // the returned position.
        for (int i = 0; i < Security.getProviders().length; i++) {
            OnePassLogger.i(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(i).append(SPassError.decode("")).append(Security.getProviders()[i].toString()).toString());
            if (Security.getProviders()[i].getName().equalsIgnoreCase(providerName)) {
                providerPosition = i + 1;
            }
        }
        if (providerPosition <= 0) {
            return providerPosition;
        }
        // The Provider object is fetched before removal so that the same instance can be
        // reinserted at the new position.
        Provider provider = Security.getProvider(providerName);
        Security.removeProvider(providerName);
        Security.insertProviderAt(provider, position);
        OnePassLogger.i(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
        // The provider list is logged again after the move so both the old and the new orders
        // appear in the log.
        for (int i2 = 0; i2 < Security.getProviders().length; i2++) {
            String method = FailureRecord.decodeString("");
            StringBuilder builder = new StringBuilder().append(SPassError.decode("")).append(i2).append(FailureRecord.decodeString(""));
            GeneralUtils.appendAndLog(builder, Security.getProviders()[i2].toString(), CLASS_NAME, method);
        }
        OnePassLogger.i(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
        return providerPosition;
    }

    @Override // com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE
    public byte[] Sign(byte[] data) throws StatusException {
        byte[] signature;
        OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
        try {
            this.mSignature.update(data);
            signature = this.mSignature.sign();
            // A null result and a SignatureException both map to status 200233, so callers see one
            // code for any signing failure.
            if (signature == null) {
                throw new StatusException(200233, FailureRecord.decodeString(""));
            }
            OnePassLogger.printHex(SPassError.decode(""), signature);
            OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
            return signature;
        } catch (SignatureException e) {
            OnePassLogger.e(CLASS_NAME, FailureRecord.decodeString(""), new StringBuilder().append(SPassError.decode("")).append(e.toString()).toString());
            throw new StatusException(200233, e.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override // com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE
    public void createKey(byte[] keyID) throws StatusException {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
        try {
            String alias = KSHex.encodeLower(keyID);
            this.mKeyStore = KeyStore.getInstance(SPassError.decode(""));
            this.mKeyStore.load(null);
            this.mKeyGenerator = KeyPairGenerator.getInstance("RSA", FailureRecord.decodeString(""));
            // The key is 2048 bits with public exponent F4, which is 65537; digests and padding
            // are fixed here, so readyToSign must request a compatible signature algorithm.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN).setUserAuthenticationRequired(true).setDigests("SHA-256", SPassError.decode("")).setSignaturePaddings(FailureRecord.decodeString("")).setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
            // From Android R on, the duration goes to n0_2.e with the builder; on older releases
            // it goes to the builder's own validity setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                n0_2.e(builder, this.validityDurationSeconds);
            } else {
                builder.setUserAuthenticationValidityDurationSeconds(this.validityDurationSeconds);
            }
            // Enrolling a new biometric invalidates this key, which readyToSign later reports as
            // KeyPermanentlyInvalidatedException with status 200247.
            builder.setInvalidatedByBiometricEnrollment(true);
            this.mKeyGenerator.initialize(builder.build());
            this.mKeyGenerator.generateKeyPair();
            // Recorded only after generation succeeds, so a failed call leaves the previous value
            // in place.
            this.mLastKey = keyID;
            OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
            throw new StatusException(200244, SPassError.decode(""));
        } catch (CertificateException e) {
            OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
            throw new RuntimeException(e);
        } catch (NoSuchProviderException e) {
            OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
            throw new StatusException(200244, SPassError.decode(""));
        } catch (IOException e) {
            OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
            throw new RuntimeException(e);
        } catch (Exception e) {
            String method = SPassError.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().append(FailureRecord.decodeString("")), CLASS_NAME, method);
            throw new StatusException(200244, SPassError.decode(""));
        }
    }

    public KeyStore getKeyStore() {
        return this.mKeyStore;
    }

    @Override // com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE
    public byte[] getLastKey() {
        return this.mLastKey;
    }

    @Override // com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE
    public PrivateKey getPrivateKey(byte[] keyID) throws StatusException {
        OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
        try {
            try {
                // Called with an empty name before each lookup, the same way as in getPublicKey
                // and readyToSign.
                Security.removeProvider("");
                this.mKeyStore = KeyStore.getInstance(FailureRecord.decodeString(""));
                String alias = KSHex.encodeLower(keyID);
                this.mKeyStore.load(null);
                PrivateKey privateKey = (PrivateKey) this.mKeyStore.getKey(alias, null);
                OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
                return privateKey;
            } catch (KeyStoreException e) {
                OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
                OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
                throw new StatusException(200250, e.toString());
            } catch (CertificateException e) {
                OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
                OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
                throw new StatusException(200250, e.toString());
            } catch (IOException e) {
                OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
                OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
                throw new StatusException(200250, e.toString());
            } catch (NoSuchAlgorithmException e) {
                OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
                OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
                throw new StatusException(200250, e.toString());
            } catch (UnrecoverableKeyException e) {
                OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
                OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
                throw new StatusException(200249, e.toString());
            } catch (Exception e) {
                OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.getMessage()).toString());
                OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
                return null;
            }
        } finally {
            // Runs on every exit, whether the key is returned, null is returned or a
            // StatusException is thrown.
            ErrorLogger.flush();
        }
    }

    @Override // com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE
    public PublicKey getPublicKey(byte[] keyID) {
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
        try {
            try {
                Security.removeProvider("");
                this.mKeyStore = KeyStore.getInstance(SPassError.decode(""));
                String alias = KSHex.encodeLower(keyID);
                this.mKeyStore.load(null);
                PublicKey publicKey = this.mKeyStore.getCertificate(alias).getPublicKey();
                OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
                return publicKey;
            } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
                OnePassLogger.e(CLASS_NAME, FailureRecord.decodeString(""), new StringBuilder().append(SPassError.decode("")).append(e.getMessage()).toString());
                OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
                return null;
            } catch (Exception e) {
                OnePassLogger.e(CLASS_NAME, FailureRecord.decodeString(""), new StringBuilder().append(SPassError.decode("")).append(e.getMessage()).toString());
                OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
                return null;
            }
        } finally {
            ErrorLogger.flush();
        }
    }

    public Signature getSignature() {
        return this.mSignature;
    }

    /**
     * Must run before Sign for the given key. A null private key becomes status 200248; otherwise
     * initSign prepares mSignature. If that first attempt fails with a missing algorithm or a
     * rejected key, a named provider is moved to position 1 and the attempt is repeated once.
     * matchCount holds the provider's old position so the outer Throwable handler can restore the
     * order if the repeat fails.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override // com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE
    public void readyToSign(byte[] keyID) throws StatusException {
        // Stays -1 unless the retry path moved a provider; a value of 0, meaning the provider was
        // not found, also skips restoration.
        int matchCount = -1;
        OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
        PrivateKey key = getPrivateKey(keyID);
        if (key == null) {
            OnePassLogger.w(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
            OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
            throw new StatusException(200248, SPassError.decode(""));
        }
        try {
            try {
                Security.removeProvider("");
                try {
                    this.mSignature = Signature.getInstance("");
                    this.mSignature.initSign(key);
                    // Set only on first-try success; the retry path leaves mLastKey unchanged.
                    this.mLastKey = keyID;
                } catch (KeyPermanentlyInvalidatedException e) {
                    // an invalidated key is not retried
                    throw e;
                } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                    // retry with the provider moved to the first position
                    matchCount = changeProviderPosition(FailureRecord.decodeString(""), 1);
                    this.mSignature = Signature.getInstance("");
                    this.mSignature.initSign(key);
                    // the provider order is only put back when the retry fails
                    matchCount = -1;
                }
                OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
            } catch (KeyPermanentlyInvalidatedException e) {
                OnePassLogger.e(CLASS_NAME, FailureRecord.decodeString(""), new StringBuilder().append(SPassError.decode("")).append(e.toString()).toString());
                OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
                throw new StatusException(200247, e.toString());
            } catch (NoSuchAlgorithmException e) {
                OnePassLogger.e(CLASS_NAME, FailureRecord.decodeString(""), new StringBuilder().append(SPassError.decode("")).append(e.toString()).toString());
                // The status message lists every provider with its index, adding a separator after
                // each entry except the last; with three providers, separators follow entries 0
                // and 1 only.
                String logMsg = e.toString() + FailureRecord.decodeString("");
                for (int i = 0; i < Security.getProviders().length; i++) {
                    OnePassLogger.i(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(i).append(SPassError.decode("")).append(Security.getProviders()[i].toString()).toString());
                    logMsg = logMsg + FailureRecord.decodeString("") + i + SPassError.decode("") + Security.getProviders()[i].toString();
                    if (i != Security.getProviders().length - 1) {
                        logMsg = logMsg + FailureRecord.decodeString("");
                    }
                }
                OnePassLogger.d(CLASS_NAME, SPassError.decode(""), FailureRecord.decodeString(""));
                throw new StatusException(200245, logMsg);
            } catch (InvalidKeyException e) {
                OnePassLogger.e(CLASS_NAME, SPassError.decode(""), new StringBuilder().append(FailureRecord.decodeString("")).append(e.toString()).toString());
                String logMsg2 = e.toString() + SPassError.decode("");
                for (int i2 = 0; i2 < Security.getProviders().length; i2++) {
                    OnePassLogger.i(CLASS_NAME, FailureRecord.decodeString(""), new StringBuilder().append(SPassError.decode("")).append(i2).append(FailureRecord.decodeString("")).append(Security.getProviders()[i2].toString()).toString());
                    logMsg2 = logMsg2 + SPassError.decode("") + i2 + FailureRecord.decodeString("") + Security.getProviders()[i2].toString();
                    if (i2 != Security.getProviders().length - 1) {
                        logMsg2 = logMsg2 + SPassError.decode("");
                    }
                }
                OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
                throw new StatusException(200246, logMsg2);
            }
        } catch (Throwable th) {
            if (matchCount > 0) {
                changeProviderPosition(FailureRecord.decodeString(""), matchCount);
            }
            ErrorLogger.flush();
            throw th;
        }
        // On success the flush runs here instead, and a provider moved by a successful retry stays
        // in first position.
        ErrorLogger.flush();
    }

    @Override // com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE
    public void removeKey(byte[] keyID) {
        OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
        try {
            this.mKeyStore.load(null);
            this.mKeyStore.deleteEntry(KSHex.encodeLower(keyID));
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, FailureRecord.decodeString(""), new StringBuilder().append(SPassError.decode("")).append(e.toString()).toString());
        } catch (CertificateException e) {
            OnePassLogger.e(CLASS_NAME, FailureRecord.decodeString(""), new StringBuilder().append(SPassError.decode("")).append(e.toString()).toString());
        } catch (IOException e) {
            OnePassLogger.e(CLASS_NAME, FailureRecord.decodeString(""), new StringBuilder().append(SPassError.decode("")).append(e.toString()).toString());
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, FailureRecord.decodeString(""), new StringBuilder().append(SPassError.decode("")).append(e.toString()).toString());
        }
        OnePassLogger.d(CLASS_NAME, FailureRecord.decodeString(""), SPassError.decode(""));
    }

    /**
     * Affects only keys generated by later createKey calls; it has no effect on keys already in
     * the store.
     */
    public void setValidityDurationSeconds(int validityDurationSeconds) {
        this.validityDurationSeconds = validityDurationSeconds;
    }
}

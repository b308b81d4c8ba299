/*
 * Manages the biometric authentication link key and the certificate records stored for it in
 * OPBioSQLiteOpenHandler. storeEncryptedKey wraps caller key bytes with a random wrap key and
 * splits the results across three pieces of in-memory state: pendingBytes, pendingKey and saggT.
 * signAssertion then packages saggT under a password, and updateCertificateInfo persists
 * pendingKey under keyAlias. loadDecryptedKey later joins the stored half with the half recovered
 * by verifyAndExtract from seedKey and secret, and decrypts the original key. The remaining
 * methods look up, replace and delete certificate rows, log their contents when log writing is
 * enabled, and clear the held state.
 */
package com.priretec.onepass.token.biotoken;

import logging.ExceptionLogger;

import android.content.Context;
import android.util.Base64;

import com.priretec.onepass.biocertmanager.OPBioSQLiteOpenHandler;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.token.KeyStoreHandler;
import com.priretec.onepass.common.crypto.ks.KSHex;
import com.raonsecure.ksw.RSKSWCertificate;
import com.raonsecure.ksw.RSKSWException;
import com.raonsecure.ksw.RSKSWLibrary;
import com.raonsecure.ksw.RSKSWUtils;

import java.security.Key;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * [연동키/토큰] 생체인증 연동키
 */
public class OPBioAuthKeyManager {
    /**
     * Process-wide singleton; it holds all of the intermediate key state between calls, so every
     * step of one key flow must use the same instance.
     */
    private static OPBioAuthKeyManager instance = null;
    /**
     * The context passed on first creation is kept for every later call; contexts passed to later
     * getInstance calls are ignored.
     */
    private Context context;

    /**
     * Creates the instance lazily on the first call and returns the same object until Release or
     * clearSensitiveData sets it back to null.
     */
    public static OPBioAuthKeyManager getInstance(Context context) {
        if (instance == null) {
            instance = new OPBioAuthKeyManager(context);
        }
        return instance;
    }

    private OPBioAuthKeyManager(Context context) {
        this.context = context;
    }

    /**
     * Hands the held state to clearSensitiveData and drops the singleton, so the next getInstance
     * builds a fresh manager with empty state.
     */
    public static void Release() {
        if (instance != null) {
            instance.clearSensitiveData();
            instance = null;
        }
    }

    // Constants
    private static final String TAG = "OPBioAuthKeyManager";
    public static final String ENCODING_UTF8 = "UTF-8";
    /**
     * Size in bytes of a SHA-256 digest, used to cut the stored hash off the front of the blob in
     * verifyAndExtract.
     */
    public static final int SHA256_LENGTH = 32;
    /**
     * Length requested from OPRandomKeyGenerator for the wrap key; the byte splits that follow
     * assume its UTF-8 form is at least 16 bytes long.
     */
    public static final int KEY_LENGTH = 16;

    // Configuration
    private final String emptyValue = "";
    /**
     * Placeholder text written into each unknown column by replaceCertificateRecord.
     */
    public final String nullMarker = "null";

    // Internal state
    private byte[] saggT = null;
    /**
     * KeyStore-encrypted second half of a wrapped key, set by verifyWrappedKey and written to the
     * database and cleared by updateCertificateInfo.
     */
    private byte[] pendingKey = null;
    private String keyAlias = null;
    /**
     * KeyStore-encrypted copy of the wrapped key, set by setWrappedPending and consumed once by
     * decryptPendingKey.
     */
    private byte[] pendingBytes = null;
    /**
     * KeyStore-encrypted blob holding a 32-byte hash, a length byte and the first key half;
     * verifyAndExtract reads it, and it must be set before loadDecryptedKey runs.
     */
    private byte[] seedKey;
    private AdditionalCertInfoContext certInfoContext;
    /**
     * User identifier checked against the hash inside seedKey by loadDecryptedKey.
     */
    private String secret;
    /**
     * Only ever reset in clearSensitiveData within this class.
     */
    private String cachedId;

    /**
     * Builds saggT from the first 8 bytes of each array; pubKey is not read. Both arrays must have
     * at least 8 bytes, or arraycopy throws, and a null or empty array returns false with saggT
     * left as it was.
     */
    private boolean tryDecryptLocalKey(RSAPublicKey pubKey, byte[] encKey, byte[] encValue)
    {
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        if (encKey == null || encKey.length <= 0) {
            OnePassLogger.w(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            OnePassLogger.d(TAG, StatusReport.decode("")  , UAFProcessor.xorDecode(""));
            return false;
        }

        if (encValue == null || encValue.length <= 0) {
            OnePassLogger.w(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            return false;
        }

        // Because concatBytes puts its right argument first, saggT becomes encValue[0..8) followed
        // by encKey[0..8); called from storeEncryptedKey, that is the wrap key's first 8 bytes and
        // then the ciphertext's first 8 bytes.
        byte[] leadIV = new byte[8];
        System.arraycopy(encValue, 0, leadIV, 0, 8);

        byte[] firstParts = new byte[8];
        System.arraycopy(encKey, 0, firstParts, 0, 8);

        saggT = null;
        saggT = concatBytes(null, firstParts, leadIV);
        if (saggT == null) {
            OnePassLogger.w(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
            OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
            return false;
        } else {
            OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
            return true;
        }
    }

    /**
     * Takes the second halves of the wrap key and the ciphertext and stores them
     * KeyStore-encrypted in pendingKey; pubKey is not read. Returns false on null or empty input
     * or when the KeyStore encryption gives null.
     */
    private boolean verifyWrappedKey(RSAPublicKey pubKey, byte[] keys, byte[] sKey) throws OPException
    {
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        if (keys == null || keys.length <= 0) {
            OnePassLogger.w(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            OnePassLogger.d(TAG, StatusReport.decode("")  , UAFProcessor.xorDecode(""));
            return false;
        }

        if (sKey == null || sKey.length <= 0) {
            OnePassLogger.w(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            return false;
        }

        final int keySize = 8;

        // Bytes 8 to 15 of the wrap key; sKey needs at least 16 bytes.
        byte[] iToBuf = new byte[keySize];
        System.arraycopy(sKey, keySize, iToBuf, 0, keySize);

        // Everything after the first 8 bytes of the ciphertext; keys shorter than 8 bytes makes
        // the array size negative and throws.
        byte[] key2Buf = new byte[keys.length - keySize];
        System.arraycopy(keys, keySize, key2Buf, 0, key2Buf.length);

        // Result is sKey[8..16) followed by keys[8..]. With a 16-byte wrap key and a 40-byte
        // ciphertext, that gives 8 + 32 = 40 bytes.
        byte[] plKey = concatBytes(null,key2Buf,iToBuf);

        KeyStoreHandler handler = new KeyStoreHandler(context, true);
        // Hands the previous pendingKey to OPByteUtils.initByteArray before it is replaced.
        OPByteUtils.initByteArray(pendingKey);
        pendingKey = handler.encrypt(plKey);

        if( pendingKey == null ) {
            OnePassLogger.w(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            return false;
        } else {
            OnePassLogger.d(TAG, StatusReport.decode("")  , UAFProcessor.xorDecode(""));
            return true;
        }
    }

    /**
     * Returns keyAlias even when it is null or empty; that case is only logged, so callers that
     * pass it to the database must check it themselves.
     */
    public String getKeyAlias() {
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        if(keyAlias == null || keyAlias.isEmpty()) {
            OnePassLogger.w(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        }
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        return keyAlias;
    }


    public void setKeyAlias(String alias) {
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        OnePassLogger.i(TAG, StatusReport.decode("")  , UAFProcessor.xorDecode("") + alias);
        this.keyAlias = alias;
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
    }

    /**
     * A null argument clears pendingBytes; any other value is stored only in its
     * KeyStore-encrypted form.
     */
    public void setWrappedPending(byte[] wrappedKey) throws OPException {
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        if (wrappedKey == null) {
            this.pendingBytes = null;
            OnePassLogger.w(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            return;
        }
        KeyStoreHandler handler = new KeyStoreHandler(context, true);
        pendingBytes = handler.encrypt(wrappedKey);
        OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
    }

    /**
     * Single use: pendingBytes is set to null after decryption, so a second call has nothing
     * stored to decrypt.
     */
    public byte[] decryptPendingKey() throws OPException {
        OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
        KeyStoreHandler handler = new KeyStoreHandler(context, true);
        byte[] decryptedKey = handler.decrypt(pendingBytes);
        pendingBytes = null;
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        return decryptedKey;
    }

    /**
     * Rebuilds the original key bytes from the KeyStore-protected half stored in the database for
     * keyAlias and the half that verifyAndExtract recovers from seedKey after checking secret. Any
     * failure, including a checked OPException, is rethrown unchanged through rethrow even though
     * the method declares no exception.
     */
    public byte[] loadDecryptedKey(){
        try {
            OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));

            OPBioSQLiteOpenHandler handler = new OPBioSQLiteOpenHandler(context);
            // Reads the row for the current alias; an empty result is rejected below with error
            // 206072.
            String wlKey = handler.select(getKeyAlias());

            byte[] plKey = null;

            try {

                // Throws OPException 206040 when the hash of keyAlias plus secret does not match
                // the hash stored in seedKey, so the order of setKeyAlias, setSeedKey and
                // setSecret calls matters.
                String concatKey = verifyAndExtract(seedKey,secret);

                KeyStoreHandler keyStoreHandler = new KeyStoreHandler(context, true);
                byte[] decKey;
                // decKey has the layout pendingKey got in verifyWrappedKey: wrap key bytes 8 to
                // 15, then ciphertext from byte 8 on.
                if (!wlKey.isEmpty()) {
                    decKey = keyStoreHandler.decrypt(Base64URLHelper.decodeUrlString(wlKey));
                    byte[] concatKeyBytes = Base64URLHelper.decodeUrlString(concatKey);
                    // If the extracted bytes are the 16-byte saggT layout (wrap key [0..8),
                    // ciphertext [0..8)), then wrapKey becomes the full 16-byte wrap key and
                    // encData becomes the full ciphertext. For a 40-byte decKey, encData is 16 +
                    // 40 − 16 = 40 bytes.
                    byte[] wrapKey = new byte[16];
                    byte[] encData = new byte[concatKeyBytes.length + decKey.length - 16];
                    System.arraycopy(concatKeyBytes, 0, wrapKey, 0, 8);
                    System.arraycopy(decKey, 0, wrapKey, 8, 8);
                    System.arraycopy(concatKeyBytes, 8, encData, 0, 8);
                    System.arraycopy(decKey, 8, encData, 8, decKey.length-8);
                    // Reverses the encryptWithWrapkey call made in storeEncryptedKey.
                    decKey = OPCryptoHelper.decryptWithWrapkey(encData, wrapKey);
                } else {
                    OnePassLogger.e(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
                    OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
                    throw new OPException(206072, UAFProcessor.xorDecode(""));
                }
                plKey = decKey;
            } catch (OPException e) {
                OnePassLogger.e(TAG, StatusReport.decode(""), UAFProcessor.xorDecode("") + e.getMessage());
                OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
                throw e;
            }

            OnePassLogger.d(TAG, StatusReport.decode("")  , UAFProcessor.xorDecode(""));
            return plKey;
        } catch (Throwable t) {
            // Rethrows t as it is; the throw keyword only satisfies the compiler, since rethrow
            // never returns.
            throw rethrow(t);
        }
    }

    /**
     * Wraps keyValues with a fresh random key and prepares every piece later flows need: keyAlias,
     * pendingBytes, pendingKey and saggT. Each failure maps to its own OPException code (206095
     * key generation, 206051 encryption, 206053 second half, 206054 saggT), which is rethrown
     * unchecked.
     */
    public void storeEncryptedKey(String key, byte[] keyValues) {
        try {
            OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
            OnePassLogger.i(TAG, StatusReport.decode(""), UAFProcessor.xorDecode("") + key);

            byte[] wrapkey;
            try {
                // A new 16-character key on every call, so storing the same keyValues twice gives
                // different ciphertexts.
                wrapkey = new OPRandomKeyGenerator().nextNumberKey(KEY_LENGTH).getBytes(ENCODING_UTF8);
            } catch (Exception e) {
                OnePassLogger.e(TAG, StatusReport.decode(""), UAFProcessor.xorDecode("") + e.getMessage());
                throw new OPException(206095, e.getMessage());
            }

            if (wrapkey == null) {
                OnePassLogger.e(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
                throw new OPException(206052, StatusReport.decode(""));
            }

            byte[] encrypted = OPCryptoHelper.encryptWithWrapkey(keyValues, wrapkey);
            if(encrypted == null) {
                OnePassLogger.e(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
                throw new OPException(206051, UAFProcessor.xorDecode(""));
            }

            // The alias is set before the state below is built, so it stays changed even if a
            // later step throws.
            setKeyAlias(key);
            setWrappedPending(encrypted);

            // Argument order matters: the ciphertext is passed as the keys array and the wrap key
            // as sKey.
            if (!verifyWrappedKey(null, encrypted, wrapkey)) {
                OnePassLogger.e(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
                throw new OPException(206053, StatusReport.decode(""));
            }

            // Here encKey is the ciphertext and encValue is the wrap key, which puts the wrap
            // key's first 8 bytes at the front of saggT.
            if (!tryDecryptLocalKey(null, encrypted, wrapkey)) {
                OnePassLogger.e(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
                throw new OPException(206054, UAFProcessor.xorDecode(""));
            }

            OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     * Builds a password-protected package holding a SHA-256 digest of the KeyStore public key,
     * userId and nonce, followed by saggT. It needs a prior storeEncryptedKey call to fill saggT.
     * Returns null when there is no public key or when any step throws; a saggT still null ends up
     * here as a NullPointerException.
     */
    public String signAssertion(byte[] password, String userId, String nonce) {
        OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));

        byte[] value = null;
        try {
            KeyStoreHandler handler = new KeyStoreHandler(context, true);
            Key publicKey = handler.getPublicKey2();
            if (publicKey == null) {
                OnePassLogger.w(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
                OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
                return null;
            }

            // The hash input uses the Base64URL text bytes of the encoded public key, not the raw
            // key bytes.
            byte[] againToken = Base64URLHelper.encodeUrlBytes(publicKey.getEncoded());
            byte[] pwdToken = userId.getBytes(ENCODING_UTF8);
            // The nonce is expected as Base64URL text and is hashed in decoded form.
            byte[] pubToken = Base64URLHelper.decodeUrlString(nonce);

            OnePassLogger.printHex(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""), publicKey.getEncoded());
            OnePassLogger.printHex(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""), pwdToken);
            OnePassLogger.printHex(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""), pubToken);

            // Order of the hash input: encoded public key, then userId in UTF-8, then the decoded
            // nonce.
            byte[] tokenSequence = new byte[againToken.length + pwdToken.length + pubToken.length];

            System.arraycopy(againToken, 0, tokenSequence, 0, againToken.length);
            System.arraycopy(pwdToken, 0, tokenSequence, againToken.length, pwdToken.length);
            System.arraycopy(pubToken, 0, tokenSequence, againToken.length + pwdToken.length, pubToken.length);

            OnePassLogger.printHex(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""), tokenSequence);

            byte[] hashedTokens = OPCryptoHelper.hashWithSHA256(tokenSequence);
            // Layout: 32-byte digest, one length byte, then saggT. This is the same hash, length,
            // bytes layout that verifyAndExtract parses.
            byte[] combinedData = new byte[hashedTokens.length + 1 + saggT.length];
            System.arraycopy(hashedTokens, 0, combinedData, 0, hashedTokens.length);
            // Stored as a signed byte; saggT from storeEncryptedKey is 16 bytes, so the byte is
            // 16, while lengths over 127 would read back negative.
            combinedData[hashedTokens.length] = (byte)saggT.length;
            System.arraycopy(saggT, 0, combinedData, hashedTokens.length + 1, saggT.length);

            // The password bytes act as the key, unlike verifyAndExtract, which decrypts its input
            // with the KeyStore handler.
            value = KeyStoreHandler.encryptWithKeyBytes(password, combinedData);
        } catch(Exception e) {
            OnePassLogger.e(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + e.getMessage());
            OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
            return null;
        }

        OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
        // Base64URL text of the encrypted package.
        return Base64URLHelper.encodeUrlToString(value);
    }

    /**
     * Decrypts data with the KeyStore handler and requires its first 32 bytes to equal the SHA-256
     * of keyAlias followed by userId. It then returns, as Base64URL text, the number of bytes
     * named by byte 32, taken from byte 33 on. Mismatch gives 206040; any other failure, such as a
     * blob too short, is wrapped as 206039.
     */
    private String verifyAndExtract(byte[] data, String userId) throws OPException {
        OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
        OnePassLogger.i(TAG, StatusReport.decode(""), UAFProcessor.xorDecode("") + userId);

        String retVal;
        try {
            KeyStoreHandler handler = new KeyStoreHandler(context, true);
            byte[] value = handler.decrypt(data);

            String alias = getKeyAlias();

            // Create verification hash
            String verificationString = new StringBuilder()
                    .insert(0, alias)
                    .append(userId)
                    .toString();
            // StringBuilder inserts the text "null" for a null alias, so the hash still gets
            // computed in that case; with alias "k1" and userId "u1" the hashed input is "k1u1".
            byte[] verificationBytes = verificationString.getBytes(ENCODING_UTF8);
            byte[] verificationHash = OPCryptoHelper.hashWithSHA256(verificationBytes);

            // Extract stored hash value
            byte[] storedHash = new byte[SHA256_LENGTH];
            // Bytes 0 to 31 of the decrypted blob.
            System.arraycopy(value, 0, storedHash, 0, SHA256_LENGTH);

            OnePassLogger.printHex(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""), verificationHash);
            OnePassLogger.printHex(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""), storedHash);

            // Verify user ID
            if (!Arrays.equals(storedHash, verificationHash)) {
                OnePassLogger.e(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
                OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
                // A wrong alias or user id ends the key flow here, before any key bytes are
                // returned.
                throw new OPException(206040, StatusReport.decode(""));
            }

            // Extract token
            int saltLength = value[SHA256_LENGTH];
            // Example: a length byte of 16 copies bytes 33 to 48. A length byte that reads as
            // negative makes the array size throw, and that exception is wrapped as 206039.
            byte[] concatValue = new byte[saltLength];
            System.arraycopy(value, SHA256_LENGTH + 1, concatValue, 0, saltLength);

            // Re-encoded as text so loadDecryptedKey can decode it back to bytes.
            retVal = Base64URLHelper.encodeUrlToString(concatValue);

            OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + saltLength);
            OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));

        } catch(OPException e) {
            OnePassLogger.e(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + e.getMessage());
            OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
            throw e;
        } catch(Exception e) {
            OnePassLogger.e(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + e.getMessage());
            OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
            throw new OPException(206039, e.getMessage());
        }

        OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
        return retVal;
    }

    /**
     * Returns rByte followed by lByte, which is the reverse of the parameter order; pubKey is not
     * read. Null arrays throw.
     */
    public byte[] concatBytes(RSAPublicKey pubKey, byte[] lByte, byte[] rByte) {
        OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
        // The array is fully overwritten by the two copies, so the fill does not change the
        // result.
        byte[] out = new byte[lByte.length + rByte.length];
        Arrays.fill(out,(byte)0);
        System.arraycopy(rByte, 0, out, 0, rByte.length);
        System.arraycopy(lByte, 0, out, rByte.length, lByte.length);
        OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));
        return out;
    }

    /**
     * Stores the reference as given; clearSensitiveData later passes this same array to
     * OPByteUtils.initByteArray.
     */
    public void setSeedKey(byte[] seedKey) {
        this.seedKey = seedKey;
    }

    /**
     * Becomes the userId argument of verifyAndExtract when loadDecryptedKey runs.
     */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setCertInfoContext(AdditionalCertInfoContext certInfo) {
        this.certInfoContext = certInfo;
    }

    /**
     * Its only effect here is logging: when log writing is enabled, every stored certificate is
     * decoded and passed to logCertificate. Failures are logged and never thrown, so callers are
     * not affected by it.
     */
    private void reloadCertificates() {
        OnePassLogger.d(TAG, StatusReport.decode(""), UAFProcessor.xorDecode(""));

        // With log writing disabled, the database is not even opened.
        if(!OPLoggerManager.GetIsWritableLog()) {
            OnePassLogger.w(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            return;
        }
        OPBioSQLiteOpenHandler sqLiteOpenHelper = new OPBioSQLiteOpenHandler(context);
        // Null entries inside the list are skipped below, and a null list returns early.
        String[] certList = sqLiteOpenHelper.getAllCertificateList();
        if(certList == null) {
            OnePassLogger.w(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
            return;
        }
        try {
            int certListLen = certList.length;
            OnePassLogger.i(TAG, StatusReport.decode("") , UAFProcessor.xorDecode("") + certListLen);
            for(int i=0; i<certListLen; i++) {
                if(certList[i] != null) {
                    logCertificate(Base64URLHelper.decodeUrlString(certList[i]), this.context);
                }
            }
        }catch (Exception e){
            String message = StatusReport.decode("");
            ExceptionLogger.logException(e, new StringBuilder().insert(0, UAFProcessor.xorDecode("")), TAG, message);
        }
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
    }

    /**
     * Returns the decoded certificate for the current keyAlias. Any exception is logged and
     * swallowed, so the result is either null or whatever was decoded before the failure.
     */
    public byte[] loadCertificate(){
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));

        byte[] stCertificate = null;
        OPBioSQLiteOpenHandler sqLiteOpenHelper = new OPBioSQLiteOpenHandler(context);
        try{
            reloadCertificates();

            String certificate = sqLiteOpenHelper.getCertficate(keyAlias);
            stCertificate = Base64URLHelper.decodeUrlString(certificate);

            if(OPLoggerManager.GetIsWritableLog()) {
                OnePassLogger.i(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
                // Base64 flag 2 is Android's NO_WRAP. A null certInfoContext throws here, but
                // stCertificate is already assigned and is still returned.
                logCertificate(Base64.decode(certInfoContext.getCertificate(), 2), this.context);

                OnePassLogger.i(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
                logCertificate(stCertificate, this.context);
            }
        } catch (Exception e) {
            String message = StatusReport.decode("");
            ExceptionLogger.logException(e, new StringBuilder().insert(0, UAFProcessor.xorDecode("")), TAG, message);
        }

        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        return stCertificate;
    }

    /**
     * Unlike loadCertificate, this method catches nothing, so database or decoding errors reach
     * the caller.
     */
    public byte[] getEncPrivateKey() {
        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));

        OPBioSQLiteOpenHandler sqLiteOpenHelper = new OPBioSQLiteOpenHandler(context);
        // Looked up by the current keyAlias; a null alias is passed straight through.
        byte[] encPrivaekey = Base64URLHelper.decodeUrlString(sqLiteOpenHelper.getEncPrivaekey(keyAlias));

        OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        return encPrivaekey;
    }

    /**
     * Deletes the row matching the given certificate value, then runs the logging pass. Null or
     * empty input only logs a warning and deletes nothing.
     */
    public void deleteCertificate(String certificate) {
        OnePassLogger.d(TAG, UAFProcessor.xorDecode("") , StatusReport.decode(""));
        OnePassLogger.i(TAG, UAFProcessor.xorDecode("") , StatusReport.decode("") + certificate);
        if(certificate != null && !certificate.isEmpty()) {
            OPBioSQLiteOpenHandler sqLiteOpenHelper = new OPBioSQLiteOpenHandler(this.context);
            if (emptyValue.equals(certificate)) {
                sqLiteOpenHelper.deleteAll();
            } else {
                sqLiteOpenHelper.delete(certificate);
            }
            reloadCertificates();
            OnePassLogger.d(TAG, UAFProcessor.xorDecode("") , StatusReport.decode(""));
            return;
        }
        OnePassLogger.w(TAG, UAFProcessor.xorDecode("") , StatusReport.decode(""));
        OnePassLogger.d(TAG, UAFProcessor.xorDecode("") , StatusReport.decode(""));
    }

    /**
     * Deletion runs only when all four values are non-null and non-empty; otherwise the call only
     * logs a warning.
     */
    public void deleteCertificateByInfo(String userId, String nameSpace, String directoryServerUrl, String caCertificate) {
        OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
        OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + userId);
        OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + nameSpace);
        OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + directoryServerUrl);
        OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + caCertificate);
        if(userId != null && !userId.isEmpty() &&
                nameSpace != null && !nameSpace.isEmpty() &&
                directoryServerUrl != null && !directoryServerUrl.isEmpty() &&
                caCertificate != null && !caCertificate.isEmpty()) {
            OPBioSQLiteOpenHandler sqLiteOpenHelper = new OPBioSQLiteOpenHandler(this.context);
            if (emptyValue.equals(userId)) {
                sqLiteOpenHelper.deleteAll();
            } else {
                sqLiteOpenHelper.delete(userId, nameSpace, directoryServerUrl, caCertificate);
            }

            reloadCertificates();
            OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
            return;
        }
        OnePassLogger.w(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
        OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
    }

    /**
     * Deletes the user's row first and then inserts a new row for that user, so the user ends up
     * with a single placeholder row. Every key and certificate column gets the "null" marker,
     * along with the current app, OS and library versions and the device ID.
     */
    public void replaceCertificateRecord(String user){
        OnePassLogger.d(TAG, UAFProcessor.xorDecode("") , StatusReport.decode(""));
        OnePassLogger.i(TAG, UAFProcessor.xorDecode("") , StatusReport.decode("") + user);
        // 기존 정보 삭제
        final OPBioSQLiteOpenHandler sqLiteOpenHelper = new OPBioSQLiteOpenHandler(this.context);
        sqLiteOpenHelper.delete(user);

        final String nickName = nullMarker;
        final String pubPrivateKey = nullMarker;
        final String pwPrivateKey = nullMarker;
        final String certificate = nullMarker;
        final String passcode = nullMarker;
        final String seedKey = nullMarker;

        // Argument order must match the column order of OPBioSQLiteOpenHandler.insert; the eighth
        // argument is also the marker.
        sqLiteOpenHelper.insert(
                user, nickName, pubPrivateKey,
                pwPrivateKey, certificate, passcode,
                seedKey, nullMarker, OnePassSessionState.getAppVersion(),
                OnePassSessionState.getOsVersion(), OnePassSessionState.getLibraryVersion(),
                OPDeviceManager.getDeviceID(this.context));
        OnePassLogger.d(TAG, UAFProcessor.xorDecode("") , StatusReport.decode(""));
    }


    /**
     * Writes pendingKey as Base64URL under the current keyAlias, together with the given fields.
     * Its layout matches what loadDecryptedKey splits, so storeEncryptedKey must run earlier on
     * this instance.
     */
    public void updateCertificateInfo(String passcode, String nickName, String pubPrivateKey, String userId){
        OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
        OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + passcode);
        OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + nickName);
        OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + pubPrivateKey);
        OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + userId);

        OPBioSQLiteOpenHandler sqLiteOpenHelper = new OPBioSQLiteOpenHandler(context);

        // If pendingKey is null at this point, that null goes to the encoder and on to the update
        // unchanged.
        final String encodedKey = Base64URLHelper.encodeUrlToString(pendingKey);
        sqLiteOpenHelper.update(keyAlias,encodedKey,passcode,nickName,pubPrivateKey,userId);

        // Cleared after the write, so a second update without a new storeEncryptedKey no longer
        // carries the key.
        pendingKey = null;

        reloadCertificates();
        OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
    }

    /**
     * Only pubPrivateKey is checked for emptiness; userId is passed to the delete as given, even
     * when null.
     */
    public void deleteCertificateByPair(String pubPrivateKey, String userId){
        OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
        OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + pubPrivateKey);
        OnePassLogger.i(TAG, UAFProcessor.xorDecode(""), StatusReport.decode("") + userId);
        if(pubPrivateKey != null && !pubPrivateKey.isEmpty()) {
            OPBioSQLiteOpenHandler sqLiteOpenHelper = new OPBioSQLiteOpenHandler(this.context);
            if (emptyValue.equals(pubPrivateKey)) {
                sqLiteOpenHelper.deleteAll();
            } else {
                sqLiteOpenHelper.delete(pubPrivateKey, userId);
            }

            reloadCertificates();
            OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
            return;
        }
        OnePassLogger.w(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
        OnePassLogger.d(TAG, UAFProcessor.xorDecode(""), StatusReport.decode(""));
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // T is inferred as RuntimeException at each call site, so a checked Throwable passes
        // through without being declared or wrapped. The declared return type exists only so
        // callers can write throw rethrow(t).
        throw (T) x;
    }

    /**
     * Logs the certificate's bytes as uppercase hex along with its subject, policy, issuer
     * organization, expiry and serial number, but only when log writing is enabled. It never
     * throws: parse errors are logged along with their error code.
     */
    public static void logCertificate(byte[] data, Context context) {
        try {
            if(OPLoggerManager.GetIsWritableLog()) {
                // The native library is initialized on every call, before the certificate is
                // parsed.
                RSKSWLibrary.initJniLib(context.getApplicationContext());
                OnePassLogger.i(TAG, StatusReport.decode("") , UAFProcessor.xorDecode("") + KSHex.encodeUpper(data));
                RSKSWCertificate x509cert = new RSKSWCertificate(data, null);
                OnePassLogger.i(TAG, StatusReport.decode("") , UAFProcessor.xorDecode("") + x509cert.getSubjectDn() + StatusReport.decode("") + x509cert.getPolicy() + UAFProcessor.xorDecode("") + x509cert.getIssuerOrg() + StatusReport.decode("") + x509cert.getNotAfterDate() + UAFProcessor.xorDecode("") + x509cert.getSerialNumber());
            }
        } catch (RSKSWException e) {
            OnePassLogger.e(TAG, StatusReport.decode("") , UAFProcessor.xorDecode("") + e.getMessage());
            OnePassLogger.e(TAG, StatusReport.decode("") , UAFProcessor.xorDecode("") + e.errorCode);
            OnePassLogger.d(TAG, StatusReport.decode("") , UAFProcessor.xorDecode(""));
        } catch (Exception e) {
            String message = StatusReport.decode("");
            ExceptionLogger.logException(e, new StringBuilder().insert(0, UAFProcessor.xorDecode("")), TAG, message);
        }
    }

    /**
     * Sets keyAlias and cachedId to null and hands pendingBytes and seedKey to
     * OPByteUtils.initByteArray.
     */
    public void clearSensitiveData() {

        keyAlias = null;

        OPByteUtils.initByteArray(pendingBytes);
        OPByteUtils.initByteArray(seedKey);

        // Also detaches the singleton, so calling this method directly has the same effect on
        // getInstance as Release.
        instance = null;
        cachedId = null;
    }

    /**
     * Null input returns null without calling the encoder; an encoder exception is logged and also
     * gives null, so callers cannot tell these two cases apart.
     */
    public static String encodeWithRsksw(byte[] originData) {
        try {
            if(originData == null) {
                OnePassLogger.i(TAG, UAFProcessor.xorDecode("") , StatusReport.decode(""));
                return null;
            }
            // The second argument selects the RSKSWUtils encoding and is passed as given.
            return RSKSWUtils.encode(originData, 4);
        } catch (Exception e) {
            String message = UAFProcessor.xorDecode("");
            ExceptionLogger.logException(e, new StringBuilder().insert(0, StatusReport.decode("")), TAG, message);
        }
        return null;
    }
}

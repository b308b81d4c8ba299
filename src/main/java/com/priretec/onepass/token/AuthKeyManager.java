/*
 * Keeps one shared authenticator key state, split between a 16-byte keyData held in memory and a
 * keystore-encrypted remainder in encryptedKey, and stores that remainder per key id through
 * OpInfoDbHelper. createKey wraps a fresh random value and splits both values into these two
 * parts. setReady(true) must then be called before commitSignature, which writes the encrypted
 * part to the database and uses it up. encryptPayload binds keyData to a SHA-256 message hash,
 * extractVerifiedText checks a hash prefixed by keyId, and decryptWithKey joins a caller-supplied
 * 16-byte part with the stored part to unwrap it again.
 */
package com.priretec.onepass.token;

import android.content.Context;

import com.priretec.onepass.DiscoveryProcessor;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;

import java.security.Key;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * internal key management for Authenticate
 */
public class AuthKeyManager {

    /**
     * Created lazily by getInstance and dropped by destroy, so every caller works on the same
     * keyData, encryptedKey, keyId and ready values.
     */
    private static AuthKeyManager instance = null;
    private final String logTag = "OPAuthKeyManager";
    /**
     * Sentinel compared in removeToken: an empty key id means delete every stored row rather than
     * one.
     */
    private final String emptyText = "";
    public final int keyLength = 16;
    private Context context = null;
    /**
     * Set by restoreWrapKey to 16 bytes: the first 8 bytes of createKey's random value, then the
     * first 8 bytes of its wrapped value. encryptPayload reads it.
     */
    private byte[] keyData = null;
    /**
     * Keystore-encrypted remainder of both values, written by unwrapKeyData and stored to the
     * database by commitSignature.
     */
    private byte[] encryptedKey = null;
    private String keyId = null;
    /**
     * Gate for commitSignature. unwrapKeyData and commitSignature reset it to false, so a caller
     * must call setReady(true) after createKey and before each commit.
     */
    private boolean ready = false;
    /**
     * Size of a SHA-256 digest. extractVerifiedText reads this many leading bytes as the hash and
     * takes the length byte at this index.
     */
    public final int hashLength = 32;

    /**
     * character set.
     */
    public static String charsetName = "UTF-8";

    /**
     * release singleton instance.
     */
    public static void destroy() {
        // Keys are zeroed before the reference is dropped, so the next getInstance builds a new
        // manager with the context it is given.
        if (instance != null) {
            instance.clearKeys();
            instance = null;
        }
    }

    /**
     * return singleton instance.
     *
     * @return singleton instance.
     */
    public static AuthKeyManager getInstance(Context _Context) {
        // The context is kept only on first creation; later calls return the existing instance and
        // ignore their argument.
        if (instance == null) {
            instance = new AuthKeyManager(_Context);
        }
        return instance;
    }


    /**
     * constructor.
     */
    private AuthKeyManager(Context _context) {
        context = _context;
    }

    /**
     * rebuild the key data from the first 8 bytes of both key halves.
     */
    private boolean restoreWrapKey(RSAPublicKey _pabkey, byte[] _keyh1, byte[] _keyh0) {
        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));

        // Only null or empty arrays are rejected here. An array shorter than 8 bytes makes the
        // arraycopy below throw ArrayIndexOutOfBoundsException instead of returning false.
        if (_keyh1 == null || _keyh1.length <= 0) {
            OnePassLogger.w(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
            OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
            return false;
        }
        if (_keyh0 == null || _keyh0.length <= 0) {
            OnePassLogger.w(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
            OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
            return false;
        }

        // copy '_keyh0' to local 'k1'
        byte[] k1 = new byte[8];
        System.arraycopy(_keyh0, 0, k1, 0, 8);

        // copy '_keyh1' to local 'k0'
        byte[] k0 = new byte[8];
        System.arraycopy(_keyh1, 0, k0, 0, 8);

        // append key h1/h0
        keyData = null;
        // concatBytes puts its second argument first, so keyData becomes [_keyh0 0..8][_keyh1
        // 0..8]. createKey passes the wrapped value as _keyh1 and its random value as _keyh0,
        // which gives [random 0..8][wrapped 0..8].
        keyData = concatBytes(null, k0, k1);
        if (keyData == null) {
            OnePassLogger.w(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
            OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
            return false;
        }

        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
        return true;
    }


    /**
     * clear key buffer.
     */
    public void clearKeys() {
        // The arrays are passed to OPByteUtils.initByteArray rather than set to null, so the
        // fields still refer to the same arrays of unchanged length. commitSignature's length
        // check therefore still passes afterwards, and only the ready flag reset below stops a
        // commit.
        OPByteUtils.initByteArray(keyData);
        OPByteUtils.initByteArray(encryptedKey);
        ready = false;
        keyId = null;
    }


    /**
     * get local variable 'keyId'.
     *
     * @return 'keyId' value.
     */
    public String getKeyId() {
        return keyId;
    }

    /**
     * set local variable 'ready'.
     *
     * @param _ready ready flag
     */
    public void setReady(boolean _ready) {
        ready = _ready;
    }

    /**
     * set local variable 'keyId'.
     */
    public void setKeyId(String _keyId) {
        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
        OnePassLogger.i(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(_keyId).toString());

        keyId = _keyId;

        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
    }

    /**
     * create wrap key data.
     */
    public void createKey(String _userID, byte[] _keyh0) throws OPException {
        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
        OnePassLogger.i(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(_userID).toString());

        byte[] keyh1 = null;
        // Earlier key state is zeroed and ready reset before any new value is made.
        clearKeys();

        // for gen random string.
        OPRandomKeyGenerator Random = new OPRandomKeyGenerator();
        String randomString = null;
        try {
            // get random token.
            randomString = Random.nextNumberKey(16);
            // The random string is used as its UTF-8 bytes. Any failure while generating or
            // encoding it is wrapped as OPException 206095.
            keyh1 = randomString.getBytes(charsetName);
        } catch (Exception e) {
            OnePassLogger.e(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(e.getMessage()).toString());
            throw new OPException(206095, e.getMessage());
        }
        if (keyh1 == null) {
            OnePassLogger.e(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            throw new OPException(206052, DiscoveryProcessor.decodeString(""));
        }

        // OPCryptoHelper.encryptWithWrapkey is given the caller's _keyh0 and the random bytes.
        // decryptWithKey later hands decryptWithWrapkey the rebuilt result together with the
        // rebuilt random bytes.
        byte[] wrapkey = OPCryptoHelper.encryptWithWrapkey(_keyh0, keyh1);
        if (wrapkey == null) {
            OnePassLogger.e(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
            throw new OPException(206051, ObjectCheck.xorDecode(""));
        }

        // The key id is set before the split and is not reset if a later step throws.
        setKeyId(_userID);

        // unwrapKeyData keeps the tails (random bytes 8 to 16, wrapped bytes from 8 on) in
        // encryptedKey, and restoreWrapKey keeps the two 8-byte heads in keyData. Example: a
        // 16-byte random value and a 32-byte wrapped value give a 32-byte keystore input and a
        // 16-byte keyData.
        if (!unwrapKeyData(null, wrapkey, keyh1)) {
            OnePassLogger.e(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            throw new OPException(206053, DiscoveryProcessor.decodeString(""));
        }

        if (!restoreWrapKey(null, wrapkey, keyh1)) {
            OnePassLogger.e(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
            throw new OPException(206054, ObjectCheck.xorDecode(""));
        }
    }


    /**
     * save data to local DB.
     *
     * @param _keyId   key id
     * @param _aaid    aaid
     * @param _keyType key type
     * @param _signCnt sign counter
     * @param _userHdl user handle
     */
    public void saveToken(String _keyId, String _aaid, String _keyType, String _signCnt, String _userHdl) {
        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
        OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(_keyId).toString());
        OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(_aaid).toString());
        OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(_keyType).toString());
        OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(_signCnt).toString());
        OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(_userHdl).toString());

        // A new helper is built from the stored context on each call. Deleting before inserting
        // makes the pair act as a replace, so one row per key id remains. A row saved here carries
        // the literal text "null" where commitSignature stores the encoded encryptedKey.
        OpInfoDbHelper OpInfoDB = new OpInfoDbHelper(context);

        // duplicate check.
        OpInfoDB.deleteByKey(_keyId);

        // save token.
        OpInfoDB.insertOpInfo(_keyId, "null", _aaid, _keyType, _signCnt, _userHdl);

        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
    }


    /**
     * remove data from local DB.
     */
    public void removeToken(String _keyId) {
        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
        OnePassLogger.i(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(_keyId).toString());

        // Whichever branch runs, encryptedKey is zeroed afterwards; ready and keyData are left as
        // they are.
        OpInfoDbHelper OpInfoDB = new OpInfoDbHelper(context);

        // An empty string removes every row. Any other id, null included, goes to deleteByKey,
        // since "".equals(null) is false.
        if (emptyText.equals(_keyId)) {
            OpInfoDB.deleteAll();
        } else {
            OpInfoDB.deleteByKey(_keyId);
        }

        // remove wrap key.
        OPByteUtils.initByteArray(encryptedKey);

        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
    }

    /**
     * concat two bytes array buffers.
     *
     * @param _keyId  unused public key.
     * @param _buf1st a '_buf1st' value.
     * @param _buf2nd a '_buf2nd' value.
     * @return result buffers ([_buf2nd][_buf1st]).
     */
    public byte[] concatBytes(RSAPublicKey _keyId, byte[] _buf1st, byte[] _buf2nd) {
        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));

        byte[] concatValue = null;

        // Null buffers throw NullPointerException here. Example: a 24-byte _buf1st and an 8-byte
        // _buf2nd give 32 bytes, with _buf2nd at 0..7 and _buf1st at 8..31.
        concatValue = new byte[_buf1st.length + _buf2nd.length];
        Arrays.fill(concatValue, (byte) 0x00);
        // _buf2nd is copied first, so the output order is the reverse of the parameter order.
        System.arraycopy(_buf2nd, 0, concatValue, 0, _buf2nd.length);
        System.arraycopy(_buf1st, 0, concatValue, _buf2nd.length, _buf1st.length);

        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));

        return concatValue;
    }

    /**
     * rebuild key data from the wrapped key and protect it with the keystore.
     *
     * @param _pubkey a '_pubkey' value.
     * @param _keyd2  a '_keyd2' value.
     * @param _keyr   a '_keyr' value.
     * @return result value.
     */
    private boolean unwrapKeyData(RSAPublicKey _pubkey, byte[] _keyd2, byte[] _keyr) throws OPException {
        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));

        // As in restoreWrapKey, only null or empty inputs return false. A _keyr shorter than 16
        // bytes, or a _keyd2 shorter than 8, throws from the code below instead.
        if (_keyd2 == null || _keyd2.length <= 0) {
            OnePassLogger.w(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            return false;
        }
        if (_keyr == null || _keyr.length <= 0) {
            OnePassLogger.w(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            return false;
        }

        byte[] k2 = new byte[8];
        // Bytes 8 to 16 of _keyr. restoreWrapKey keeps bytes 0 to 8, so a 16-byte _keyr is split
        // evenly between the two parts.
        System.arraycopy(_keyr, 8, k2, 0, 8);

        byte[] k4 = new byte[_keyd2.length - 8];
        System.arraycopy(_keyd2, 8, k4, 0, _keyd2.length - 8);

        // The result is [_keyr 8..16][_keyd2 8..end], the order decryptWithKey expects when it
        // reads the decrypted record.
        byte[] k3 = concatBytes(null, k4, k2);

        KeyStoreHandler keystore = new KeyStoreHandler(context);

        /* Secure Memory 에 저장하기전에,
         * 기존 encryptedKey 를 한번 지워주고 해야함.*/
        ready = false;
        OPByteUtils.initByteArray(encryptedKey);
        // The array returned by KeyStoreHandler.encrypt replaces the field. ready stays false
        // whatever the result, so a successful unwrap still needs setReady(true) before
        // commitSignature.
        encryptedKey = keystore.encrypt(k3);
        if (encryptedKey == null) {
            OnePassLogger.w(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            return false;
        }

        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
        return true;
    }


    /**
     * calculate hash and create authentication message data.
     *
     * @param _aaid     a 'aaid' value.
     * @param _assertid a 'assertid' value.
     * @param _fcp      a 'fcp' value.
     * @return authentication message data.
     */
    public String encryptPayload(byte[] _aaid, String _assertid, String _fcp) {
        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
        OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(_assertid).toString());
        OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(_fcp).toString());

        byte[] authmessage = null;

        try {

            KeyStoreHandler Keychain = new KeyStoreHandler(context);

            // get public-key.
            Key key = Keychain.getPublicKey2();
            // A missing public key returns null, as any exception below does, so the result alone
            // does not tell the two cases apart.
            if (key == null) {
                OnePassLogger.w(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
                OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
                return null;
            }
            // The hash input gets the Base64URL text bytes of the encoded key, not the raw
            // encoding; the debug dump below prints the raw form.
            byte[] pubkey = Base64URLHelper.encodeUrlBytes(key.getEncoded());

            //authenticated data.
            byte[] assertion = _assertid.getBytes("UTF-8");
            // _fcp is Base64URL-decoded before hashing, while _assertid is hashed as its UTF-8
            // bytes.
            byte[] fcp = Base64URLHelper.decodeUrlString(_fcp);

            // debugging.
            OnePassLogger.printHex(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""), key.getEncoded());
            OnePassLogger.printHex(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""), assertion);
            OnePassLogger.printHex(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""), fcp);

            // concat pubkey & assertion & fcp.
            byte[] concakey = new byte[pubkey.length + assertion.length + fcp.length];
            // Hashed layout is [encoded public key][assertion][fcp], with no separators or lengths
            // between the parts.
            System.arraycopy(pubkey, 0, concakey, 0, pubkey.length);
            System.arraycopy(assertion, 0, concakey, pubkey.length, assertion.length);
            System.arraycopy(fcp, 0, concakey, pubkey.length + assertion.length, fcp.length);

            // debugging.
            OnePassLogger.printHex(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""), concakey);

            // hash
            byte[] digest = OPCryptoHelper.hashWithSHA256(concakey);

            // setting plain data.
            byte[] plaindata = new byte[digest.length + 1 + keyData.length];

            // append a ' msg-hash(32 bytes) '
            System.arraycopy(digest, 0, plaindata, 0, digest.length);

            // append key data length.
            plaindata[digest.length] = (byte) (keyData.length);

            // append a ' key data(16 bytes) '
            System.arraycopy(keyData, 0, plaindata, digest.length + 1, keyData.length);

            // encrypt authentication message data.
            authmessage = KeyStoreHandler.encryptWithKeyBytes(_aaid, plaindata);
        } catch (Exception e) {
            // Plain data before encryption is [32-byte digest][one length byte][keyData]. With the
            // 16-byte keyData from createKey, that is 49 bytes with 0x10 at index 32. A null
            // keyData, as before any createKey, throws NullPointerException inside the try and the
            // method returns null.
            OnePassLogger.e(logTag, ObjectCheck.xorDecode(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(e.getMessage()).toString());
            OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
            return null;
        }

        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));

        // The bytes from KeyStoreHandler.encryptWithKeyBytes, keyed by _aaid, are returned as
        // Base64URL text.
        return Base64URLHelper.encodeUrlToString(authmessage);
    }


    /**
     * check and save key data to local DB.
     */
    public void commitSignature(String _keyId, String _aaid, String _keyType, String _signCnt, String _userHdl) throws OPException {
        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
        OnePassLogger.i(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(_keyId).toString());
        OnePassLogger.i(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(_aaid).toString());
        OnePassLogger.i(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(_keyType).toString());
        OnePassLogger.i(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(_signCnt).toString());
        OnePassLogger.i(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(_userHdl).toString());

        // check key-buffer.
        if (encryptedKey == null || encryptedKey.length <= 0) {
            // error case 1.
            OnePassLogger.e(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(_userHdl).toString());
            // This is checked before ready. A null or empty buffer fails with 206056, but a zeroed
            // buffer left by clearKeys, removeToken or a previous commit still passes this test.
            throw new OPException(206056, DiscoveryProcessor.decodeString(""));
        }

        // error case 2.
        if (!ready) {
            OnePassLogger.e(logTag, ObjectCheck.xorDecode(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(_userHdl).toString());
            // Reached when setReady(true) was not called after createKey, or when the previous
            // commit already used up the key.
            throw new OPException(206055, ObjectCheck.xorDecode(""));
        }

        OpInfoDbHelper OpInfoDB = new OpInfoDbHelper(context);

        // save key into token.
        OpInfoDB.deleteByKey(_keyId);
        // The row gets the Base64URL form of encryptedKey, which decryptWithKey later reads back
        // by keyId and decrypts with the keystore.
        OpInfoDB.insertOpInfo(_keyId, Base64URLHelper.encodeUrlToString(encryptedKey), _aaid, _keyType, _signCnt, _userHdl);

        // Clearing after the write lets each createKey result be committed once; a second commit
        // fails at the ready check.
        ready = false;
        OPByteUtils.initByteArray(encryptedKey);

        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
    }

    /**
     * verify display authenticate data.
     */
    public String extractVerifiedText(byte[] _encryptedData, String _originalText) throws OPException {
        String resultText = null;

        OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
        OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(_originalText).toString());

        try {

            KeyStoreHandler Keychain = new KeyStoreHandler(context);
            // The expected decrypted layout is [32-byte hash][length byte][that many data bytes],
            // the same shape as the plain data encryptPayload builds.
            byte[] decryptedtext = Keychain.decrypt(_encryptedData);

            // The expected hash covers keyId followed by the original text. A null keyId is
            // inserted by StringBuilder as the text "null".
            String hashedText = new StringBuilder().insert(0, this.getKeyId()).append(_originalText).toString();
            byte[] origText = hashedText.getBytes("UTF-8");

            byte[] extractedHash = OPCryptoHelper.hashWithSHA256(origText);
            byte[] verifiedHash = new byte[hashLength];

            System.arraycopy(decryptedtext, 0, verifiedHash, 0, hashLength);

            // check text transaction-hash.
            OnePassLogger.printHex(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""), extractedHash);
            OnePassLogger.printHex(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""), verifiedHash);
            // A mismatch raises 206040, which the first catch logs and rethrows unchanged.
            if (!Arrays.equals(verifiedHash, extractedHash)) {
                OnePassLogger.i(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
                OnePassLogger.d(logTag, ObjectCheck.xorDecode(""), DiscoveryProcessor.decodeString(""));
                throw new OPException(206040, ObjectCheck.xorDecode(""));
            }

            // get transaction-length.
            int extractedLength = decryptedtext[hashLength];
            byte[] timestamp = new byte[extractedLength];

            System.arraycopy(decryptedtext, hashLength + 1, timestamp, 0, extractedLength);
            // Only the bytes after the length byte are returned, Base64URL-encoded; the hash is
            // not part of the result.
            resultText = Base64URLHelper.encodeUrlToString(timestamp);

            OnePassLogger.i(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(extractedLength).toString());
            OnePassLogger.i(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(resultText).toString());

        } catch (OPException e) {
            OnePassLogger.e(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(e.getMessage()).toString());
            OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            throw e;
        } catch (Exception e) {
            OnePassLogger.e(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(e.getMessage()).toString());
            OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            // Every other failure, such as a null or too-short decryption result, is wrapped as
            // 206039.
            throw new OPException(206039, e.getMessage());
        }

        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
        return resultText;
    }


    /**
     * processing key & decrypt data.
     *
     * @param _keydata a '_keydata' value.
     * @return result decrypted data.
     */
    public byte[] decryptWithKey(String _keydata) throws OPException {
        byte[] result = null;

        OpInfoDbHelper OpInfoDB = new OpInfoDbHelper(context);

        // Reads the row commitSignature wrote for the current keyId. This method changes no
        // fields, and the local keyData below hides the field of the same name.
        String keyString = OpInfoDB.getValue(getKeyId());

        byte[] keyData = null;
        byte[] keyh1 = null;
        byte[] keyh0 = null;

        try {
            KeyStoreHandler Keychain = new KeyStoreHandler(context);
            // Decrypted stored record, [random 8..16][wrapped 8..end], as unwrapKeyData built it.
            keyData = Keychain.decrypt(Base64URLHelper.decodeUrlString(keyString));

            byte[] keyBase64Data = Base64URLHelper.decodeUrlString(_keydata);
            keyh0 = new byte[16];
            // With a 16-byte _keydata this equals the stored record's length: 8 bytes from
            // _keydata plus the stored bytes after index 8. Example: a 32-byte record gives a
            // 32-byte keyh1.
            keyh1 = new byte[keyData.length + keyBase64Data.length - 16];

            // key: [keydata 0..8][stored 0..8]
            System.arraycopy(keyBase64Data, 0, keyh0, 0, 8);
            // If _keydata decodes to the 16-byte keyData that createKey built, keyh0 rebuilds
            // createKey's 16-byte random value and keyh1 rebuilds its wrapped value.
            System.arraycopy(keyData, 0, keyh0, 8, 8);

            // data: [keydata 8..16][stored 8..]
            System.arraycopy(keyBase64Data, 0 + 8, keyh1, 0, 8);
            System.arraycopy(keyData, 8, keyh1, 8, keyData.length - 8);

            // The wrapped value goes first and the random value second to
            // OPCryptoHelper.decryptWithWrapkey, whose result is returned as is.
            result = OPCryptoHelper.decryptWithWrapkey(keyh1, keyh0);
        } catch (OPException e) {
            // Only OPException is caught and rethrown. Runtime errors, such as a _keydata shorter
            // than 16 bytes, pass out of the method unwrapped.
            OnePassLogger.e(logTag, DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, ObjectCheck.xorDecode("")).append(e.getMessage()).toString());
            OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
            throw e;
        }

        OnePassLogger.d(logTag, DiscoveryProcessor.decodeString(""), ObjectCheck.xorDecode(""));
        return result;
    }
}

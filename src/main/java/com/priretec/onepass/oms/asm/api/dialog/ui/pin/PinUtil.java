/*
 * Generates a random secret (SR) and protects it in two ways: with an RSA key pair held in a
 * KeyStore under the alias ENC_STR, and with a key derived from the SR and a PIN. encryptSR and
 * decryptSR use that key pair, and createNewKeys must have created it first. encryptAndHash
 * derives a key by SHA-256 over the SR, fixed byte strings and the PIN, then wraps it with the
 * PIN; decryptHash unwraps it again. One shared instance, reached through getInstance, owns the
 * loaded keyStore and a cached alias list. createNewKeys and deleteKey rebuild that list, and
 * isKeyExist reads it.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import app.util.GeneralUtils;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;
import com.priretec.onepass.oms.model.TokenColumns;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class PinUtil {
    private static final String CLASS_NAME = "PinUtil";

    /**
     * This alias names the key pair in createNewKeys, deleteKey and isKeyExist, and its bytes are
     * also hashed in getKey. Changing it therefore changes every derived key and leaves any
     * existing keystore entry unreachable.
     */
    public static final String ENC_STR = "PinKeystoreRSA";
    /**
     * Created lazily under the class lock in getInstance; the class has no reset path, so it lives
     * for the whole process.
     */
    private static PinUtil mInstance = null;
    /**
     * Loaded once in the constructor. If getInstance or load fails, it stays null or unloaded, and
     * the later methods fall into their own catch blocks and return null or false.
     */
    private KeyStore keyStore;
    private static final String IV = "1234567890123456";
    private Context mContext;
    /**
     * A snapshot of the keystore aliases. Only refreshKeys rebuilds it, and isKeyExist reads this
     * snapshot rather than the keystore itself.
     */
    private List<String> listKeyAlias;

    private PinUtil(Context context) {
        this.mContext = context;
        try {
            // load(null) initialises a provider-backed keystore that takes no input stream. A
            // failure is only logged, and construction continues.
            keyStore = KeyStore.getInstance(SPassError.decode(""));
            keyStore.load(null);
        } catch (Exception e) {
            OnePassLogger.e("PinUtil", "PinUtil", TokenColumns.decode("") + e.getMessage());
            OnePassLogger.e("PinUtil", "PinUtil", SPassError.decode(""));
        }
        // Filling the alias cache here lets isKeyExist answer correctly right after the first
        // getInstance call.
        refreshKeys();
    }

    public static byte[] charArrayToByteArray(char[] charArray) {
        byte[] byteArray = new byte[charArray.length];
        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        return byteArray;
    }

    /**
     * Wraps sr with key through encryptWithWrapkey. It returns null when either argument is null,
     * when the helper throws, or when the helper itself returns null.
     */
    private static byte[] encryption(byte[] key, byte[] sr) {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        if (key == null || key.equals("")) {
            OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        }
        if (sr == null || sr.equals("")) {
            OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        }
        byte[] hash = null;

        try {
            hash = OPCryptoHelper.encryptWithWrapkey(sr, key);
        } catch (Exception e) {
            OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode("") + e.getMessage());
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        }
        if (hash == null) {
            OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        }
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        return hash;
    }


    /**
     * Only the first caller's context is kept, and later contexts are ignored. The lock ensures
     * that concurrent first calls still build a single instance.
     */
    public static PinUtil getInstance(Context context) {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        synchronized (PinUtil.class) {
            if (mInstance == null) {
                mInstance = new PinUtil(context);
            }
        }
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        return mInstance;
    }

    /**
     * Zeroes the array in place so that secret bytes do not linger; a null argument does nothing.
     */
    public static void initByteArray(byte[] array) {
        if (array != null) {
            Arrays.fill(array, (byte) 0);
        }
    }

    /**
     * Overwrites every element with char 67 rather than zero; a null argument does nothing.
     */
    public static void initCharArray(char[] array) {
        if (array != null) {
            Arrays.fill(array, (char) 67);
        }
    }

    /**
     * A new list replaces the old one rather than clearing it. If enumeration throws partway
     * through, the cache holds only the aliases read before the failure.
     */
    private void refreshKeys() {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        listKeyAlias = new ArrayList<>();
        try {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                listKeyAlias.add(aliases.nextElement());
            }
        } catch (Exception e) {
            String methodName = TokenColumns.decode("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, SPassError.decode("")), CLASS_NAME, methodName);
        }
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
    }

    /**
     * Keystore 신규 생성
     * @param context Context
     * @return 생성 성공 여부
     */
    public boolean createNewKeys(Context context) {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        try {
            // An existing pair is never regenerated, so calling this twice keeps data encrypted
            // under the current public key decryptable.
            if (!keyStore.containsAlias(ENC_STR)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 99);
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA",
                        TokenColumns.decode(""));
                // Purpose 3 is KeyProperties.PURPOSE_ENCRYPT (1) combined with PURPOSE_DECRYPT
                // (2), so this one pair serves both encryptSR and decryptSR.
                keyPairGenerator.initialize(
                        new KeyGenParameterSpec.Builder(
                                ENC_STR,
                                3
                        )
                                .setDigests("SHA-256", SPassError.decode(""))
                                .setEncryptionPaddings(TokenColumns.decode(""))
                                .setKeySize(2048)
                                .setCertificateSubject(new X500Principal(SPassError.decode("")))
                                .build());
                keyPairGenerator.generateKeyPair();
            }
        } catch (Exception e) {
            OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode("") + e.getMessage());
            OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return false;
        }
        // Refreshing here makes isKeyExist see the new alias. The method also returns true when
        // the alias already existed and nothing was generated.
        refreshKeys();
        OnePassLogger.i("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        return true;
    }

    /**
     * PIN 을 이용하여 암호화 된 키의 복호화
     * @param pinBA PIN
     * @param encEnc 암호화된 키
     * @return 복호화 된 키
     */
    public byte[] decryptHash(byte[] pinBA, byte[] encEnc) {
        // Reverses encryptAndHash by unwrapping encEnc with the PIN bytes to recover the derived
        // key. It returns null when either input is null, when the helper returns null, or when
        // the helper throws.
        OnePassLogger.d("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
        if (pinBA == null || pinBA.equals("")) {
            OnePassLogger.w("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
            OnePassLogger.d("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
            return null;
        }
        if (encEnc == null || encEnc.equals("")) {
            OnePassLogger.w("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
            OnePassLogger.d("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
            return null;
        }
        byte[] decHash = null;
        try {
            decHash = OPCryptoHelper.decryptWithWrapkey(encEnc, pinBA);
            if (decHash == null) {
                OnePassLogger.w("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
                OnePassLogger.d("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
                return null;
            }
        } catch (Exception e) {
            // This inner try guards only the logging calls in the handler; both paths end in null.
            try {
                OnePassLogger.e("PinUtil", SPassError.decode(""), TokenColumns.decode("") + e.getMessage());
                OnePassLogger.e("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
                OnePassLogger.d("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
                return null;
            } catch (Exception e2) {
                OnePassLogger.e("PinUtil", SPassError.decode(""), TokenColumns.decode("") + e2.getMessage());
                OnePassLogger.e("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
                OnePassLogger.d("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
                return null;
            }
        }
        OnePassLogger.d("PinUtil", SPassError.decode(""), TokenColumns.decode(""));
        return decHash;
    }

    /**
     * keyStore의 Key로 SR의 복호화
     * @param keyAlias keyStore의 alias
     * @param encSR 암호화된 SR
     * @return 복호화 된 SR
     */
    public byte[] decryptSR(String keyAlias, byte[] encSR) {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        // A null alias throws NullPointerException here, because this check sits outside the try
        // block.
        if (keyAlias.equals("")) {
            OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        }
        if (encSR == null || encSR.length <= 0) {
            OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        }
        try {
            // The null password works because the keystore provider holds the key material itself.
            // An entry that is not a private key makes the cast throw, and that exception is
            // caught below and returns null.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyAlias, null);
            return OPCryptoHelper.decryptWithRSAKey(encSR, privateKey);
        } catch (Exception e) {
            OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode("") + e.getMessage());
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        }
    }

    /**
     * keyStore에 생성된 Key 삭제
     */
    public void deleteKey() {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        try {
            // refreshKeys runs only when the delete succeeds. On failure, the cache keeps the
            // aliases it held before the call.
            keyStore.deleteEntry(ENC_STR);
            refreshKeys();
        } catch (KeyStoreException e) {
            OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode("") + e.getMessage());
            OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        } catch (Exception e2) {
            String methodName = TokenColumns.decode("");
            GeneralUtils.appendErrorAndLog(e2, new StringBuilder().insert(0, SPassError.decode("")), CLASS_NAME, methodName);
        }
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
    }

    /**
     * SR과 PIN으로 Key를 생성하고 PIN으로 암호화
     * @param sr SR
     * @param pinBA PIN
     * @return 암호화 된 Key
     */
    public byte[] encryptAndHash(byte[] sr, byte[] pinBA) {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        // The SR is checked before the PIN, and a null or zero-length value for either returns
        // null before any hashing happens.
        if (sr == null || sr.length <= 0) {
            OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        } else if (pinBA == null || pinBA.length <= 0) {
            OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        } else {
            try {
                byte[] encPin = null;
                // getKey derives a 32-byte SHA-256 key from the SR and PIN. That key is then
                // wrapped under the PIN, so decryptHash needs the same PIN to recover it.
                byte[] key = getKey(sr, pinBA);
                if (key == null || key.length <= 0) {
                    OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                    OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                    return null;
                }
                OnePassLogger.i("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                if (key.length <= 0) {
                    OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                    OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                    return null;
                }
                // The returned value is the derived key encrypted with the PIN bytes as the wrap
                // key. The caller must keep it together with the SR.
                encPin = OPCryptoHelper.encryptWithWrapkey(key, pinBA);
                OPCryptoHelper.decryptWithWrapkey(encPin, pinBA);
                if (encPin == null) {
                    OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                    OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                    return null;
                }
                OnePassLogger.i("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                return encPin;
            } catch (Exception e) {
                OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode("") + e.getMessage());
                OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                return null;
            }
        }
    }

    /**
     * SR 암호화
     * @param keyAlias keyStore의 alias
     * @param sr SR
     * @return 암호화 된 SR
     */
    public byte[] encryptSR(String keyAlias, byte[] sr) {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        // Encrypts with the public key from the certificate stored under the alias. An unknown
        // alias makes getCertificate return null, and the resulting exception is caught, so the
        // method returns null.
        if (keyAlias.equals("")) {
            OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        } else if (sr == null) {
            OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        } else {
            try {
                return OPCryptoHelper.encryptWithRSAKey(sr, keyStore.getCertificate(keyAlias).getPublicKey());
            } catch (Exception e) {
                OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode("") + e);
                OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
                return null;
            }
        }
    }

    /**
     * SR과 PIN을 이용하여 Key 생성
     * @param encSr SR
     * @param pinText PIN
     * @return SR과 PIN을 이용하여 생성한 Key
     */
    public byte[] getKey(byte[] encSr, byte[] pinText) {
        // Builds a buffer of the form SR, first fixed string, ENC_STR bytes, second fixed string,
        // PIN, and hashes it. Offsets are running sums of the earlier parts; for a 32-byte SR, the
        // 14-byte alias starts at 32 plus the length of the first fixed string. A null encSr or
        // pinText throws here, because nothing checks them; encryptAndHash checks both before
        // calling.
        byte[] packageNameArray = TokenColumns.decode("").getBytes();
        byte[] aliasArray = ENC_STR.getBytes();
        byte[] privateKeyArray = SPassError.decode("").getBytes();
        byte[] destination = new byte[(((encSr.length + packageNameArray.length) + aliasArray.length) + privateKeyArray.length + pinText.length)];
        System.arraycopy(encSr, 0, destination, 0, encSr.length);
        System.arraycopy(packageNameArray, 0, destination, encSr.length, privateKeyArray.length);
        System.arraycopy(aliasArray, 0, destination, (encSr.length + TokenColumns.decode("").length()) , aliasArray.length);
        System.arraycopy(privateKeyArray, 0, destination, ((encSr.length + TokenColumns.decode("").length()) + ENC_STR.length()), TokenColumns.decode("").length());
        System.arraycopy(pinText, 0, destination, ((encSr.length + TokenColumns.decode("").length()) + ENC_STR.length()) + SPassError.decode("").length(), pinText.length);
        // The concatenated buffer holds the PIN, so it is zeroed straight after hashing. The
        // returned digest is not wiped, and that is left to the caller.
        byte[] key = getSHA256Hash(destination);
        OPByteUtils.initByteArray(destination);
        return key;
    }

    /**
     * Returns the 32-byte SHA-256 digest of the input, or null when the input is null or empty or
     * when SHA-256 is unavailable.
     */
    public byte[] getSHA256Hash(byte[] key) {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        if (key == null || key.length <= 0) {
            OnePassLogger.w("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        }
        // Concatenating a byte array into the message logs its identity string, not its contents.
        OnePassLogger.i("PinUtil", TokenColumns.decode(""), SPassError.decode("") + key);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(key);
            byte[] result = messageDigest.digest();
            return result;
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode("") + e.getMessage());
            OnePassLogger.e("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
            return null;
        }
    }

    /**
     * keyStore에 생성한 key가 있는지 검색
     * @return 검색 결과
     */
    public boolean isKeyExist() {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        // Only the cached snapshot is checked. An entry added or removed after the last
        // refreshKeys call, for example by another process, is not reflected.
        boolean result = this.listKeyAlias.contains(ENC_STR);
        OnePassLogger.i("PinUtil", TokenColumns.decode(""), SPassError.decode("") + result);
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        return result;
    }

    /**
     * SR 생성
     * @return SR DATA
     */
    public byte[] makeSR() {
        OnePassLogger.d("PinUtil", TokenColumns.decode(""), SPassError.decode(""));
        // The SR is the string from nextNumberKey(32), encoded with String.getBytes, so its byte
        // form depends on the platform default charset.
        return new OPRandomKeyGenerator().nextNumberKey(32).getBytes();
    }
}

/*
 * Keeps one RSA key pair in the Android key store under an alias picked at construction: a default
 * alias, or a second one when biometrics are requested. Each constructor loads the store and then
 * calls ensureKeyPair, so the pair is normally in place before any other method runs. encrypt
 * reads the public key from the stored certificate and decrypt reads the private key from the
 * store, and both hand the bytes to OPCryptoHelper. The key-bytes variants build keys from encoded
 * bytes instead of the store. createBiometricKeyPair makes a separate signing key and replaces the
 * shared keyStore field while doing so.
 */
package com.priretec.onepass.token;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.crypto.ErrorLogger;
import com.priretec.onepass.fido.uaf.processor.AuthPubKey;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.priretec.onepass.common.crypto.ks.KSHex;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

/**
 * Manages RSA key pairs in the Android KeyStore and encrypts / decrypts data with them.
 */
public class KeyStoreHandler {

  private static final String LOG_TAG = "OPKeyStoreHandler";
  /**
   * Provider name used both for KeyStore.getInstance and for the key pair generators, so generated
   * keys land in the same store that is later queried.
   */
  private static final String KEY_STORE_PROVIDER = "AndroidKeyStore";

  /**
   * Alias used by the one-argument constructor and when useBio is false; BIOMETRIC_ALIAS below is
   * chosen when useBio is true.
   */
  private final String DEFAULT_ALIAS = "onepassalias";
  private final String BIOMETRIC_ALIAS = "onepassbioalias";

  /**
   * Alias of the pair read by ensureKeyPair, getPublicKey2, getPrivateKey and deleteKey; it is set
   * only here and in the constructors.
   */
  private String alias = DEFAULT_ALIAS;

  /**
   * Store loaded in the constructor and used by ensureKeyPair, getPrivateKey and
   * createBiometricKeyPair, while getPublicKey2 and deleteKey open their own instance. It stays
   * null if getInstance fails in the constructor.
   */
  private KeyStore keyStore;
  private Context context;

  /* EXCEPTION CODES - 2060XX */

  public KeyStoreHandler(Context context) {

    OnePassLogger.d(LOG_TAG, "OPKeyStoreHandler", DisplayPNGCharacteristicsDescriptors.decode(""));

    this.context = context;

    try {
      // load(null) must run before the Android key store can be queried; it takes no stream and no
      // password.
      this.keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
      this.keyStore.load(null);
    } catch (KeyStoreException e) {
      // Each failure is only logged, so construction goes on to ensureKeyPair even when the store
      // did not load.
      OnePassLogger.e(LOG_TAG, "OPKeyStoreHandler", AuthPubKey.decode("") + e.getMessage());
    } catch (CertificateException e) {
      OnePassLogger.e(LOG_TAG, "OPKeyStoreHandler", DisplayPNGCharacteristicsDescriptors.decode("") + e.getMessage());
    } catch (NoSuchAlgorithmException e) {
      OnePassLogger.e(LOG_TAG, "OPKeyStoreHandler", AuthPubKey.decode("") + e.getMessage());
    } catch (IOException e) {
      ErrorLogger.logError(e, new StringBuilder().insert(0, DisplayPNGCharacteristicsDescriptors.decode("")),
              LOG_TAG, "OPKeyStoreHandler");
    }

    // Creates the pair for the default alias if it is absent; the boolean result is ignored, so a
    // failure here does not stop construction.
    ensureKeyPair();

    OnePassLogger.d(LOG_TAG, "OPKeyStoreHandler", AuthPubKey.decode(""));
  }

  /**
   * constructor
   * @param context Android application context
   * @param useBio true - use biometric, false - not use biometric
   */
  public KeyStoreHandler(Context context, boolean useBio) {

    OnePassLogger.d(LOG_TAG, "OPKeyStoreHandler", AuthPubKey.decode(""));
    OnePassLogger.i(LOG_TAG, "OPKeyStoreHandler", DisplayPNGCharacteristicsDescriptors.decode(""));

    this.context = context;

    // useBio only selects which alias this instance works on; ensureKeyPair generates a key with
    // the same settings for either alias.
    if(useBio){
      this.alias = BIOMETRIC_ALIAS;
    }else {
      this.alias = DEFAULT_ALIAS;
    }

    try {
      this.keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
      this.keyStore.load(null);
    } catch (KeyStoreException e) {
      OnePassLogger.e(LOG_TAG, "OPKeyStoreHandler", AuthPubKey.decode("") + e.getMessage());
    } catch (CertificateException e) {
      OnePassLogger.e(LOG_TAG, "OPKeyStoreHandler", DisplayPNGCharacteristicsDescriptors.decode("") + e.getMessage());
    } catch (NoSuchAlgorithmException e) {
      OnePassLogger.e(LOG_TAG, "OPKeyStoreHandler", AuthPubKey.decode("") + e.getMessage());
    } catch (IOException e) {
      ErrorLogger.logError(e, new StringBuilder().insert(0, DisplayPNGCharacteristicsDescriptors.decode("")),
              LOG_TAG, "OPKeyStoreHandler");
    }

    // Runs after alias is set, so the pair is checked or created under the chosen alias.
    ensureKeyPair();

    OnePassLogger.d(LOG_TAG, "OPKeyStoreHandler", AuthPubKey.decode(""));
  }

  /**
   * alias 이름으로 생성한 RSA pair가 없으면 생성해주고 있으면 이대로 돌려줌
   */
  @TargetApi(23)
  public boolean ensureKeyPair() {
    OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));

    try {

      OnePassLogger.i(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
      // Generation happens only when no entry exists under the alias, so repeated calls and later
      // instances reuse the same pair.
      if (!keyStore.containsAlias(alias)) {
        // The window from now to 99 years ahead is used only by the KeyPairGeneratorSpec branch;
        // the builder branch sets no validity dates.
        Calendar aCalendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        aCalendar.add(Calendar.YEAR, 99); // default end date

        KeyPairGenerator generator = null;
        // USE_BUILDER_SPEC starts as true and no method here assigns it, so this
        // KeyGenParameterSpec branch, which needs API 23, is the one taken.
        if(USE_BUILDER_SPEC) {
          OnePassLogger.i(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
          generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_STORE_PROVIDER);
          // The key is 2048-bit RSA limited to encryption and decryption. The extra digest and the
          // padding come from decoded strings and must be names the provider accepts, or
          // generation throws and the method returns false.
          generator.initialize(new KeyGenParameterSpec.Builder(alias,
                  KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                  .setDigests(KeyProperties.DIGEST_SHA256, AuthPubKey.decode(""))
                  .setEncryptionPaddings(DisplayPNGCharacteristicsDescriptors.decode(""))
                  .setKeySize(2048)
                  .setCertificateSubject(new X500Principal(AuthPubKey.decode("")))
                  .build());
        }else {
          OnePassLogger.i(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
          // Older spec that sets alias, size, subject, serial number 1 and the validity window; it
          // needs the context, which is why the class keeps one.
          KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                  .setAlias(alias)
                  .setKeyType(KeyProperties.KEY_ALGORITHM_RSA)
                  .setKeySize(2048)
                  .setSubject(new X500Principal(DisplayPNGCharacteristicsDescriptors.decode("")))
                  .setSerialNumber(BigInteger.ONE)
                  .setStartDate(now.getTime())
                  .setEndDate(aCalendar.getTime())
                  .build();

          generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA,
                  KEY_STORE_PROVIDER);

          generator.initialize(spec);
        }
        // The returned pair is dropped: the store keeps the private key and a certificate under
        // the alias, and getPublicKey2 and getPrivateKey read them back from there.
        generator.generateKeyPair();

        OnePassLogger.i(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));

      }else{
        OnePassLogger.i(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
      }

      OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
      return true;

    } catch (Exception e) {
      // Any exception ends here, including a NullPointerException when the constructor left
      // keyStore null, and the method then returns false instead of throwing.
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e.getMessage());
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e.getCause());
    }

    OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
    return false;
  }

  /**
   * get RSA public key
   *
   * @return RSAPublicKey object according to alias
   * @throws OPException 206078 : KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException
   */
  public RSAPublicKey getPublicKey2() {

    OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));

    RSAPublicKey publicKey = null;
    try {

      OnePassLogger.i(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));

      KeyStore.PrivateKeyEntry entry;
      // Opens and loads a separate store instance rather than using the field, so the lookup does
      // not depend on whether the constructor's load succeeded.
      KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
      ks.load(null);

      OnePassLogger.i(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + alias);

      // getEntry returns null for a missing alias, which makes the next line throw
      // NullPointerException; a non-private-key entry makes the cast throw. Both are caught below.
      entry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, null);
      Certificate cert = entry.getCertificate();

      // The cast assumes an RSA key, which is what ensureKeyPair generates for this alias.
      publicKey = (RSAPublicKey) cert.getPublicKey();

    } catch (Exception e) {
      // Every failure becomes OPException 206078, and only the message of the original exception
      // is carried over.
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e.getMessage());
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e.getCause());
      OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
      // the checked OPException is thrown although the method does not declare it
      throw KeyStoreHandler.<RuntimeException>sneakyThrow(new OPException(206078, e.getMessage()));
    }

    // Only logs; a null value is returned to the caller unchanged.
    if (publicKey == null) {
      OnePassLogger.i(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
    }

    OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
    return publicKey;
  }

  /**
   * get RSA private key
   *
   * @return private key object according to alias
   * @throws OPException 206077 : KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
   */
  public PrivateKey getPrivateKey() throws OPException {
    OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));

    PrivateKey prvtKey = null;
    try {
      // getKey returns null for a missing alias, and that null is returned rather than reported as
      // an error.
      prvtKey = (PrivateKey) keyStore.getKey(alias, null);
    } catch (Exception e) {
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
      throw new OPException(206077, e.getMessage());
    }

    OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
    return prvtKey;
  }

  /**
   * RSA encrypt
   *
   * @param rAESKey plaintext data
   * @return RSA encrypted result
   * @throws OPException 206075 : if encryption fails
   */
  public byte[] encrypt(byte[] rAESKey) throws OPException {

    OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));

    try {

      // Null or empty input returns null without touching the key store, so callers must check for
      // null as well as catch OPException.
      if (rAESKey == null || rAESKey.length <= 0) {
        OnePassLogger.w(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
        OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
        return null;
      }

      // The public key is looked up on every call. A lookup failure leaves getPublicKey2 as
      // OPException 206078, which the catch below re-wraps as 206075.
      byte[]res = OPCryptoHelper.encryptWithRSAKey(rAESKey, getPublicKey2());

      return res;

    } catch (Exception e) {
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e);
      throw new OPException(206075, e.getMessage());
    }
  }

  /**
   * Deletes the key pair stored under the current alias.
   *
   * @return true when the entry was deleted
   * @throws OPException 206076 : if the key store cannot be loaded or the entry cannot be deleted
   */
  public boolean deleteKey() throws OPException {
    OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));

    KeyStore ks = null;
    try {
      // Uses a freshly loaded store rather than the field; a load failure gives 206076, the same
      // code as a failed deletion.
      ks = KeyStore.getInstance("AndroidKeyStore");
      ks.load(null);
    } catch (Exception e) {
      OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
      throw new OPException(206076, e.getMessage());
    }

    try {
      // After deletion, a later ensureKeyPair call generates a new pair under the same alias, and
      // data encrypted with the old pair can no longer be decrypted.
      ks.deleteEntry(alias);
    } catch (KeyStoreException e) {
      OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode("") + e.getMessage());
      OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode("") + e.getCause());
      OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
      //KeyStoreException
      throw new OPException(206076, e.getMessage());
    }

    OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
    return true;
  }

  /**
   * RSA encrypt with public key bytes
   *
   * @param pubKeyBytes server public key bytes
   * @param rAESKey aes key plain text
   * @return encrypted result
   * @throws OPException 206075 : if the key bytes are invalid or encryption fails
   */
  public static byte[] encryptWithKeyBytes(byte[] pubKeyBytes, byte[] rAESKey) throws OPException{

    OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));

    try {

      // Same rule as encrypt: null or empty input gives null, not an exception.
      if (rAESKey == null || rAESKey.length <= 0) {
        OnePassLogger.w(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
        OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
        return null;
      }

      // pubKeyBytes must be an X.509 SubjectPublicKeyInfo encoding; null or malformed bytes make
      // the key spec or generatePublic throw, which ends as 206075.
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(pubKeyBytes);

      PublicKey pubKey = keyFactory.generatePublic(publicKeySpec);

      // Only the source of the key differs from encrypt; the helper call is the same.
      byte[]res = OPCryptoHelper.encryptWithRSAKey(rAESKey, pubKey);

      return res;

    } catch (Exception e) {
      OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode("") + e);
      OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
      throw new OPException(206075, e.getMessage());
    }
  }

  /**
   * decrypt with RSA lib
   *
   * @param enc_byte encypted data
   * @return decrypted data
   * @throws OPException 206074 : if decryption fails
   */
  public byte[] decrypt(byte[] enc_byte) throws OPException {

    OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
    try {

      // Unlike decryptWithKeyBytes there is no null or empty check, so such input goes straight to
      // OPCryptoHelper. A 206077 failure from getPrivateKey is re-wrapped as 206074.
      return OPCryptoHelper.decryptWithRSAKey(enc_byte, getPrivateKey());

    } catch (Exception e) {
      OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode("") + e);
      OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
      throw new OPException(206074, e.getMessage());
    }
  }

  /**
   * Decrypts with a private key given as PKCS#8 bytes instead of the stored key, reading no
   * instance state although the method is not static. Null or empty ciphertext gives null, and bad
   * key bytes or a failed decryption give OPException 206074.
   */
  public byte[] decryptWithKeyBytes(byte[] prvKeyBytes, byte[] enc_byte) throws OPException {

    OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));

    try {

      if (enc_byte == null || enc_byte.length <= 0) {
        OnePassLogger.w(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
        OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
        return null;
      }

      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(prvKeyBytes);

      PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);


      byte[]res = OPCryptoHelper.decryptWithRSAKey(enc_byte, privateKey);

      return res;

    } catch (Exception e) {
      OnePassLogger.e(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode("") + e);
      OnePassLogger.d(LOG_TAG, DisplayPNGCharacteristicsDescriptors.decode(""), AuthPubKey.decode(""));
      throw new OPException(206074, e.getMessage());
    }
  }

  /**
   * When true, ensureKeyPair uses KeyGenParameterSpec; otherwise it uses the older
   * KeyPairGeneratorSpec. The flag is static and shared by all instances.
   */
  private static boolean USE_BUILDER_SPEC = true;

  /**
   * Creates a 2048-bit RSA signing key whose entry name comes from tid and replaces any entry with
   * that name. The key requires user authentication. The alias field is not touched, so encrypt,
   * decrypt and deleteKey never use this key.
   */
  @TargetApi(23)
  public KeyPair createBiometricKeyPair(byte[] tid) {

    OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));

    try {
      String keyId = KSHex.encodeLower(tid);

      // Deleting first means each call yields a fresh pair for this tid; the previous private key
      // is gone after this line.
      if(keyStore.containsAlias(keyId)) {
        keyStore.deleteEntry(keyId);
      }

      // Replaces the shared field with a newly loaded store, which the other instance methods use
      // from then on; the delete above ran on the previous instance.
      keyStore = KeyStore.getInstance(KEY_STORE_PROVIDER);
      keyStore.load(null);


      KeyPairGenerator generator = null;
      generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEY_STORE_PROVIDER);

      // PURPOSE_SIGN only, so this key cannot serve the encrypt or decrypt paths; F4 is the public
      // exponent 65537.
      final KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
              keyId, KeyProperties.PURPOSE_SIGN).setUserAuthenticationRequired(true)
              .setDigests(KeyProperties.DIGEST_SHA256)
              .setAlgorithmParameterSpec(
                      new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
      // Enrolling a new biometric after this point permanently invalidates the key, so a fresh
      // pair must be created with this method.
      builder.setInvalidatedByBiometricEnrollment(true);
      generator.initialize(builder.build());

      OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
      // The private part stays in the key store; the returned KeyPair holds only a handle to it
      // and the public key.
      return generator.generateKeyPair();

    } catch (NoSuchAlgorithmException  e) {
      // Algorithm, parameter, certificate and I/O failures are rethrown unchecked, while
      // KeyStoreException and NoSuchProviderException are only logged and lead to the null return
      // below.
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e.getMessage());
      throw new RuntimeException(e);
    } catch (InvalidAlgorithmParameterException e){
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e.getMessage());
      throw new RuntimeException(e);
    }catch (KeyStoreException e) {
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e.getMessage());
    }catch (NoSuchProviderException e) {
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e.getMessage());
    } catch (CertificateException | IOException e) {
      OnePassLogger.e(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode("") + e.getMessage());
      throw new RuntimeException(e);
    }

    OnePassLogger.d(LOG_TAG, AuthPubKey.decode(""), DisplayPNGCharacteristicsDescriptors.decode(""));
    // Callers must therefore handle both a null result and a RuntimeException.
    return null;
  }

  /** Rethrows any throwable, checked or not, without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable is rethrown as it is. The RuntimeException return
    // type lets callers write throw sneakyThrow(...) so the compiler treats that path as ending.
    throw (T) thrown;
  }

}

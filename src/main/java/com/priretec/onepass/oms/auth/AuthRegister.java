package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.common.crypto.ks.KSException;
import com.priretec.onepass.common.crypto.ks.KSHex;
import com.priretec.onepass.common.crypto.ks.KSSeed;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.crypto.CertificateUtil;
import com.priretec.onepass.fido.crypto.CryptoUtil;
import com.priretec.onepass.fido.bytes.ArrayCopier;
import com.priretec.onepass.fido.tlv.FidoRequestMessage;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.protocol.TagFlags;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.priretec.onepass.oms.model.AuthRecord;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.model.KeyInfo;
import com.priretec.onepass.oms.model.RegistrationData;
import com.priretec.onepass.oms.storage.RawKeyHandle;
import com.priretec.onepass.oms.sign.RegisterCmdResponse;
import com.priretec.onepass.oms.sign.RegisterCmd;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

public class AuthRegister {

  private static final String LOG_TAG = "Auth_Register";
  private final String label = "";
  public static boolean enabled = true;
  public byte[] certificate = null;
  public byte[] signature = null;

  private static FidoRequestMessage buildSoftwareRegistration(
      RegisterCmd cmd, KeyInfo keyInfo, KeyPair keyPair, byte[][] certChain, byte[] nonce)
      throws StatusException {
    OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
    FidoRequestMessage request = new FidoRequestMessage();
    request.setAaid(keyInfo.getAaid());
    request.setVersion(Short.valueOf((short) 1));
    request.setAuthenticationMode(Byte.valueOf(TagFlags.BYTE_CODE_1));
    request.setSignatureAlgorithm(keyInfo.getSignatureAlgorithm());
    request.setPublicKeyAlgorithm(keyInfo.getPublicKeyAlgorithm());
    request.setFinalChallenge(cmd.getFinalChallenge());
    if (nonce == null) {
      try {
        nonce = new byte[32];
        CryptoUtil.fillRandom(nonce);
      } catch (StatusException e) {
        OnePassLogger.e(
            LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
        OnePassLogger.e(
            LOG_TAG,
            RequestServiceContext.decodeString(""),
            AuthenticateIn.decodeString("") + e.getMessage());
        OnePassLogger.d(
            LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
        throw new StatusException(RequestServiceContext.decodeString(""));
      }
    }
    request.setKeyId(nonce);
    OnePassLogger.printHex(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""), nonce);
    request.setRegCounter(keyInfo.getCounter());
    request.setSignCounter(Integer.valueOf(0));
    byte[] encryptedPublicKey = null;
    try {
      encryptedPublicKey =
          CryptoUtil.encryptWithPublicKey(
              keyPair.getPublic(), keyInfo.getSignatureAlgorithm(), keyInfo.getPublicKeyAlgorithm());
    } catch (StatusException e) {
      OnePassLogger.e(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
      OnePassLogger.e(
        LOG_TAG,
        AuthenticateIn.decodeString(""),
          RequestServiceContext.decodeString("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
      throw new StatusException(AuthenticateIn.decodeString(""));
    }
    request.setPublicKey(encryptedPublicKey);
    try {
      byte[] bytes = request.getSignedData();
      short allowAlgo = keyInfo.getPublicKeyAlgorithm();
      if (cmd.getAttestationType().shortValue() == 15879) {
        request.setFullAttestation(Boolean.valueOf(true));

        // signed with the authenticator's own stored key; its certificate chain is attached
        byte[] encData =
            CryptoUtil.signData(
                CryptoUtil.loadPrivateKey(decryptPayload(keyInfo.getEncryptedKey()), allowAlgo),
                bytes,
                allowAlgo);
        OnePassLogger.i(
            LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
        OnePassLogger.printHex(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""), encData);
        request.setSignature(encData);
        request.setCertificates(certChain);
      } else {
        // signed with the newly generated private key
        request.setFullAttestation(Boolean.valueOf(false));
        request.setSignature(CryptoUtil.signData(keyPair.getPrivate(), bytes, allowAlgo));
      }
    } catch (StatusException e) {
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      OnePassLogger.e(
        LOG_TAG,
        RequestServiceContext.decodeString(""),
          "" + AuthenticateIn.decodeString("") + e.getMessage());
      OnePassLogger.d(
          LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      throw new StatusException(RequestServiceContext.decodeString(""));
    }

    OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
    return request;
  }

  private static FidoRequestMessage buildTeeRegistration(
      RegisterCmd cmd, KeyInfo keyInfo, byte[][] certChain, TEE tee, byte[] nonce)
      throws StatusException {
    OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
    FidoRequestMessage request = new FidoRequestMessage();
    request.setAaid(keyInfo.getAaid());
    request.setVersion(Short.valueOf((short) 1));
    request.setAuthenticationMode(Byte.valueOf(TagFlags.BYTE_CODE_1));
    request.setSignatureAlgorithm(keyInfo.getSignatureAlgorithm());
    request.setPublicKeyAlgorithm(keyInfo.getPublicKeyAlgorithm());
    request.setFinalChallenge(cmd.getFinalChallenge());
    request.setKeyId(nonce);
    request.setRegCounter(keyInfo.getCounter());
    request.setSignCounter(Integer.valueOf(0));
    PublicKey publicKey = tee.getPublicKey(nonce);
    if (publicKey == null) {
      OnePassLogger.e(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
      OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
      throw new StatusException(AuthenticateIn.decodeString(""));
    }
    byte[] encryptedPublicKey = null;
    try {
      encryptedPublicKey =
          CryptoUtil.encryptWithPublicKey(
              publicKey, keyInfo.getSignatureAlgorithm(), keyInfo.getPublicKeyAlgorithm());
    } catch (StatusException e) {
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      OnePassLogger.e(
        LOG_TAG,
        RequestServiceContext.decodeString(""),
          "" + AuthenticateIn.decodeString("") + e.getMessage());
      OnePassLogger.d(
          LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      throw new StatusException(RequestServiceContext.decodeString(""));
    }
    OnePassLogger.i(
        LOG_TAG,
        AuthenticateIn.decodeString(""),
        RequestServiceContext.decodeString("") + KSHex.encodeUpper(encryptedPublicKey));
    OnePassLogger.i(
        LOG_TAG,
        AuthenticateIn.decodeString(""),
            RequestServiceContext.decodeString("") + KSHex.encodeUpper(publicKey.getEncoded()));
    OnePassLogger.printHex(LOG_TAG, encryptedPublicKey);
    request.setPublicKey(encryptedPublicKey);
    try {
      byte[] bytes = request.getSignedData();
      short allowAlgo = keyInfo.getPublicKeyAlgorithm();
      if (cmd.getAttestationType().shortValue() == 15879) {
        request.setFullAttestation(Boolean.valueOf(true));
        request.setSignature(
            CryptoUtil.signData(
                CryptoUtil.loadPrivateKey(decryptPayload(keyInfo.getEncryptedKey()), allowAlgo),
                bytes,
                allowAlgo));
        request.setCertificates(certChain);
      } else {
        // only attestation type 15879 is possible with a TEE key
        OnePassLogger.d(
            LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
        throw new StatusException(AuthenticateIn.decodeString(""));
      }
    } catch (StatusException e) {
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      OnePassLogger.e(
        LOG_TAG,
        RequestServiceContext.decodeString(""),
         AuthenticateIn.decodeString("") + e.getMessage());
      OnePassLogger.d(
          LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      throw new StatusException(RequestServiceContext.decodeString(""));
    }

    OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
    return request;
  }

  private static byte[] buildErrorResponse(short errcode) {
    OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
    OnePassLogger.i(
        LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString("") + errcode);
    RegisterCmdResponse response = new RegisterCmdResponse();
    response.setStatusCode(Short.valueOf(errcode));
    byte[] bytes = null;
    try {
      bytes = response.encode();
    } catch (StatusException e) {
      OnePassLogger.e(
          LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString("") + e.getMessage());
    }
    OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));

    return bytes;
  }

  private static boolean checkUserVerification(short authType, KeyInfo keyInfo) {
    OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
    OnePassLogger.i(
        LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString("") + authType);

    if (authType == 15879) {
      if (keyInfo.supportsFullAttestation()) {
        OnePassLogger.i(
          LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
        OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));

        return true;
      } else {
        OnePassLogger.i(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
        OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));

        return false;
      }
    } else {
      if (authType == 15880) {
        if (keyInfo.supportsSurrogateAttestation()) {
          OnePassLogger.i(
                  LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
          OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
          return true;
        } else {
          OnePassLogger.i(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
          OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
          return false;
        }
      } else {
        OnePassLogger.i(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
        OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
        return false;
      }
    }
  }

  private static boolean saveRegistration(
      AuthManager authManager, KeyInfo keyInfo, byte[] keyHandle, byte[] publicKey) {
    OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
    if (!authManager.checkCounter(keyInfo.getAaid(), keyInfo.getCounter() + 1)) {
      OnePassLogger.w(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + keyInfo.getCounter());
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return false;
    }
    RegistrationData registrationData = new RegistrationData();
    registrationData.setAaid(keyInfo.getAaid());
    registrationData.setKhAccessToken(keyHandle);
    registrationData.setKeyId(publicKey);
    registrationData.setCounter(0);
    if (!authManager.saveRegistration(registrationData)) {
      OnePassLogger.w(
          LOG_TAG, RequestServiceContext.decodeString(""), "" + AuthenticateIn.decodeString("") + registrationData.toString());
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return false;
    }
    OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
    return true;
  }

  public byte[] register(Context context, byte[] cmdBytes, byte[] cmdNonce, byte[] responseNonce)
      throws StatusException {
    OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
    OnePassLogger.i(
        LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString("") + ArrayCopier.toLogString(cmdBytes));

    RegisterCmd cmd = null;
    try {
      cmd = RegisterCmd.parse(cmdBytes);
    } catch (StatusException e) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.e(
          LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
      return errRes;
    }

    RegisterCmdResponse response = new RegisterCmdResponse();
    AuthManager authManager = AuthManager.getInstance(context);
    KeyInfo keyInfo = authManager.findKeyInfo(cmd.getAuthenticatorIndex().byteValue());
    if (keyInfo == null) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
        LOG_TAG,
          AuthenticateIn.decodeString(""),
          RequestServiceContext.decodeString("") + cmd.getAuthenticatorIndex() + AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    AuthRecord authRecord = authManager.findAuthRecord(keyInfo.getAaid());
    if (authRecord == null) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }

    if (!AuthenticatorValidator.validate(authRecord, cmd.getAppId())) {
      byte[] errRes = buildErrorResponse((short) 2);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    if (!checkUserVerification(cmd.getAttestationType(), keyInfo)) {
      byte[] errRes = buildErrorResponse((short) 7);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      return errRes;
    }

    KeyPair keyPair = null;
    try {
      keyPair = CryptoUtil.generateKeyPair(keyInfo.getPublicKeyAlgorithm());
    } catch (StatusException e) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.e(LOG_TAG, RequestServiceContext.decodeString(""),
              AuthenticateIn.decodeString("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    byte[][] certChain = authManager.loadCertChain(keyInfo.getAaid());

    FidoRequestMessage request = null;
    try {
      request = buildSoftwareRegistration(cmd, keyInfo, keyPair, certChain, responseNonce);
    } catch (StatusException e) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.e(LOG_TAG, RequestServiceContext.decodeString(""),
              AuthenticateIn.decodeString("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    RawKeyHandle rawKeyHandle = new RawKeyHandle();
    rawKeyHandle.setKhAccessToken(cmd.getKhAccessToken());
    rawKeyHandle.setPrivateKey(keyPair.getPrivate().getEncoded());
    rawKeyHandle.setUsername(cmd.getUsername());
    rawKeyHandle.setKeyId(request.getKeyId());
    byte[] keyHandle = null;
    try {
      if (cmdNonce != null) {
        keyHandle = rawKeyHandle.wrap(cmdNonce);
      } else {
        byte[] mk = keyInfo.getMasterKey();
        keyHandle = rawKeyHandle.wrap(mk);
      }
    } catch (StatusException e) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), "" + AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.e(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString("")  + e.getMessage());
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    response.setStatusCode(Short.valueOf((short) 0));
    response.setRegistration(request);
    response.setKeyHandle(keyHandle);
    byte[] respBytes = null;
    try {
      respBytes = response.encode();
    } catch (StatusException e) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.e(LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("")
              + e.getMessage());
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    boolean b = saveRegistration(authManager, keyInfo, cmd.getKhAccessToken(), request.getKeyId());
    if (!b) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    try {
      if (ASMUtility.isPrivateCertAuthnr(new String(keyInfo.getAaid()))) {
        certificate = CertificateUtil.buildCertificate(keyPair.getPublic().getEncoded());
        signature = signData(certificate, keyPair.getPrivate());
        OnePassLogger.i(LOG_TAG, RequestServiceContext.decodeString(""), "" + AuthenticateIn.decodeString(""));
        OnePassLogger.i(LOG_TAG, RequestServiceContext.decodeString(""), "" + AuthenticateIn.decodeString("") + OPBase64URLHelper.encodeToString(keyPair.getPublic().getEncoded()));

      } else {
        certificate = null;
      }
    } catch (StatusException e) {
      OnePassLogger.e(LOG_TAG, RequestServiceContext.decodeString(""), "" + AuthenticateIn.decodeString("") + e.toString());
      throw new StatusException(206096, e.getMessage());
    }
    OnePassLogger.i(
        LOG_TAG,
        RequestServiceContext.decodeString(""),
        "" + AuthenticateIn.decodeString("") + ArrayCopier.toLogString(respBytes));
    OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
    return respBytes;
  }

  private byte[] signData(byte[] data, PrivateKey privateKey) throws StatusException {
    try {
      Signature signature = Signature.getInstance("", "");
      signature.initSign(privateKey);
      signature.update(data);

      return signature.sign();
    } catch (Exception ex) {
      OnePassLogger.e(LOG_TAG, RequestServiceContext.decodeString(""), ex.getMessage());
      throw new StatusException(AuthenticateIn.decodeString(""));
    }
  }

  public byte[] registerWithTee(Context context, byte[] cmdBytes, TEE tee) throws StatusException {
    OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
    OnePassLogger.i(
        LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString("") + ArrayCopier.toLogString(cmdBytes));

    RegisterCmd cmd = null;
    try {
      cmd = RegisterCmd.parse(cmdBytes);
    } catch (StatusException e) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.e(
          LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""));
      return errRes;
    }

    RegisterCmdResponse response = new RegisterCmdResponse();
    AuthManager authManager = AuthManager.getInstance(context);
    KeyInfo keyInfo = authManager.findKeyInfo(cmd.getAuthenticatorIndex().byteValue());
    if (keyInfo == null) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG,
          AuthenticateIn.decodeString(""),
          RequestServiceContext.decodeString("") + cmd.getAuthenticatorIndex() + AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    AuthRecord authRecord = authManager.findAuthRecord(keyInfo.getAaid());
    if (authRecord == null) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      return errRes;
    }

    if (!checkUserVerification(cmd.getAttestationType(), keyInfo)) {
      byte[] errRes = buildErrorResponse((short) 7);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    byte[] nonce = new byte[32];
    try {
      CryptoUtil.fillRandom(nonce);
    } catch (StatusException e) {
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return null;
    }
    try {
      tee.createKey(nonce);
      if (!Arrays.equals(keyInfo.getAaid(), "".getBytes())) {
        tee.readyToSign(nonce);
      }
    } catch (StatusException e) {
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + e.getMessage());
      throw new StatusException(e.getErrorCode() * -1, e.getMessage());
    }
    byte[][] certChain = authManager.loadCertChain(keyInfo.getAaid());

    FidoRequestMessage request = null;
    try {
      request = buildTeeRegistration(cmd, keyInfo, certChain, tee, nonce);
    } catch (StatusException e) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    // the private key stays in the TEE, so the key handle carries a placeholder
    byte[] temp = new byte[1];

    RawKeyHandle rawKeyHandle = new RawKeyHandle();
    rawKeyHandle.setKhAccessToken(cmd.getKhAccessToken());
    byte[] mk = new byte[16];

    rawKeyHandle.setPrivateKey(temp);
    rawKeyHandle.setUsername(cmd.getUsername());
    rawKeyHandle.setKeyId(request.getKeyId());

    byte[] keyHandle = null;
    try {
      keyHandle = rawKeyHandle.wrap(mk);
    } catch (StatusException e) {
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString("") + e.getMessage());
    }
    response.setStatusCode(Short.valueOf((short) 0));
    response.setRegistration(request);
    response.setKeyHandle(keyHandle);
    byte[] respBytes = null;
    try {
      respBytes = response.encode();
    } catch (StatusException e) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.e(LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("")
              + e.getMessage());
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    boolean b = saveRegistration(authManager, keyInfo, cmd.getKhAccessToken(), request.getKeyId());
    if (!b) {
      byte[] errRes = buildErrorResponse((short) 1);
      OnePassLogger.e(
          LOG_TAG, RequestServiceContext.decodeString(""), ""+AuthenticateIn.decodeString("") + ArrayCopier.toLogString(errRes));
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return errRes;
    }
    try {
      if (ASMUtility.isPrivateCertAuthnr(new String(keyInfo.getAaid()))) {
        certificate = CertificateUtil.buildCertificate(tee.getPublicKey(nonce).getEncoded());
      } else {
        certificate = null;
      }
    } catch (StatusException e) {
      OnePassLogger.e(LOG_TAG, RequestServiceContext.decodeString(""), "" + AuthenticateIn.decodeString("") + e.toString());
      throw new StatusException(206096, e.getMessage());
    }
    OnePassLogger.i(
        LOG_TAG,
        RequestServiceContext.decodeString(""),
        "" + AuthenticateIn.decodeString("") + ArrayCopier.toLogString(respBytes));
    OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
    return respBytes;
  }

  private static char digit(int value, int radix) {
    return value >= radix || value < 0 || radix < 2 || radix > 36 ? '\u0000' :(char)(value < 10 ? 48 + value : 87 + value);
  }

  private static boolean isControl(char ch) {
    return ch <= 159 && (ch <= 31 || ch >= 127);
  }

  public static byte[] decryptPayload(byte[] cipher) {
    OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
    String[] strKey =
            new String[] {

                    RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""),

                    RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""),

                    RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""),

                    RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""),

                    RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""), RequestServiceContext.decodeString(""), AuthenticateIn.decodeString("")
            };
    byte[][] posKey = new byte[20][32];

    // each entry is a hex string; one of them is the decryption key
    for(int i=0; i< strKey.length;i++) {
      if ((strKey[i] == null) || (strKey[i].length() == 0)) return null;

      posKey[i] = new byte[strKey[i].length()/2];
      for (int j = 0; j < posKey[i].length; j++)
        posKey[i][j] = (byte)Integer.parseInt(strKey[i].substring(j*2,j*2+2),16);
    }

    // all-zero IV
    byte[] tempIV = new byte[] { 0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0, };
    byte[] temp = null, result = null;
    KSSeed seedTemp = new KSSeed();

    try {
      temp = seedTemp.CBCDecrypt(cipher, tempIV, posKey[17]);
    } catch (KSException e) {
      OnePassLogger.e(LOG_TAG, RequestServiceContext.decodeString(""), "" + AuthenticateIn.decodeString("") + e.getMessage());
      OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
      return null;
    }

    // strip the padding only when every padding byte holds the padding length
    int paddingLength = temp[temp.length - 1];
    if (paddingLength == 0) {
      result = new byte[temp.length];
      System.arraycopy(temp, 0, result, 0, temp.length);
    } else {
      int paddingIndex = temp.length - 1;
      for (int i = temp.length - 1; i > temp.length - 1 - paddingLength; i--) {
        if (temp[i] == paddingLength) {
          paddingIndex = i - 1;
        } else {
          break;
        }
      }
      if (paddingIndex == temp.length - 1 - paddingLength) {
        result = new byte[temp.length - paddingLength];
        System.arraycopy(temp, 0, result, 0, temp.length - paddingLength);
      } else {
        result = new byte[temp.length];
        System.arraycopy(temp, 0, result, 0, temp.length);
      }
    }
    OnePassLogger.d(LOG_TAG, RequestServiceContext.decodeString(""), AuthenticateIn.decodeString(""));
    return result;
  }

  public byte[] getCertificate() {
    return this.certificate;
  }

  public byte[] getSignature() {
    return this.signature;
  }
}

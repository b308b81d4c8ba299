/*
 * Answers an ASM GetInfo request and returns the answer inside an Intent. getInfo parses the JSON
 * request, sends an encoded GetInfo TLV command through UafCommandProcessor and checks the status
 * in the parsed reply. It then lists the authenticators stored in AuthenticatorDatabase, keeps
 * those this device can use, and returns them as a JSON GetInfoResponse under the "message" extra.
 * On failure it returns null and leaves a code in m_statusCode. The context passed to the
 * constructor must stay set until getInfo has run, because release clears it.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import helper.BundleHelper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.common.FidoStringLookup;
import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.google.gson.Gson;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassActivity;
import com.priretec.onepass.oms.asm.command.AuthenticatorInfo;
import com.priretec.onepass.oms.asm.command.GetInfoOut;
import com.priretec.onepass.oms.asm.command.GetInfoRequest;
import com.priretec.onepass.oms.asm.command.GetInfoResponse;
import com.priretec.onepass.oms.asm.command.Version;
import com.priretec.onepass.oms.asm.storage.AuthenticatorInfo2;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.protocol.processor.UafCommandProcessor;
import com.priretec.onepass.oms.protocol.tlv.GetInfoCommandResponse;
import com.priretec.onepass.oms.protocol.tlv.GetInfoCommandEncoder;
import com.priretec.onepass.oms.util.AsmStringLookupA;

import java.util.ArrayList;

public class ASMGetInfoHandler extends Handler {
   public static final int Stage1_Start = 1;
   public static final int Stage2_GetInfoCmd = 2;
   public static final int Stage3_CheckGetInfoCmdResp = 3;
   public static final int Stage4_GenerateGetInfoOut = 4;
   public static final int Stage5_ReturnGetInfoResponse = 5;
   private static final String CLASS_NAME = "ASMGetInfoHandler";
   private Context m_context = null;
   private String m_strRequest = null;
   /**
    * Written by getAuthenticatorInfos as a side effect (enableOSFinger always, the two SPass flags
    * only when SPass is present); isSupported does its own checks and does not read them.
    */
   public boolean enableOSFinger = false;
   public boolean mIsEnableSPassFinger = false;
   public boolean mIsEnableSPassIris = false;
   GetInfoRequest m_request = null;
   private GetInfoOut m_getInfoOut = null;
   /**
    * 0 on success, 1 when the request JSON or the reply TLV cannot be parsed, or the negated
    * authenticator status from getASMErrorCode.
    */
   private short m_statusCode;
   int m_currentStage;
   /**
    * The encoded command, the raw reply and the parsed reply are all kept as fields, so after
    * getInfo the last exchange can still be read from this object.
    */
   byte[] m_getInfoCmdTLV;
   byte[] m_getInfoRespTLV;
   GetInfoCommandResponse m_getInfoResp;
   AuthenticatorDatabase m_asmDbHelper = null;

   /**
    * Only stores its arguments; nothing is parsed or sent until getInfo is called.
    */
   public ASMGetInfoHandler(Context context, String strRequest, AuthenticatorDatabase dbHelper) {
      OnePassLogger.d("ASMGetInfoHandler", "ASMGetInfoHandler", AsmStringLookupA.decode(""));
      OnePassLogger.i("ASMGetInfoHandler", "ASMGetInfoHandler", new StringBuilder().insert(0, FidoStringLookup.decode("")).append(strRequest).toString());
      this.m_context = context;
      this.m_strRequest = strRequest;
      this.m_asmDbHelper = dbHelper;
      OnePassLogger.d("ASMGetInfoHandler", "ASMGetInfoHandler", AsmStringLookupA.decode(""));
   }

   /**
    * Returns null, not an exception, when the stored request string cannot be parsed, so getInfo
    * only has to test for null.
    */
   private GetInfoRequest createGetInfoRequest() {
      OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));

      GetInfoRequest request;
      try {
         request = GetInfoRequest.fromJson(this.m_strRequest);
      } catch (Exception e) {
         OnePassLogger.e("ASMGetInfoHandler", AsmStringLookupA.decode(""), new StringBuilder().insert(0, FidoStringLookup.decode("")).append(e.getMessage()).toString());
         OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
         return null;
      }

      OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
      return request;
   }

   /**
    * Turns an authenticator status into an ASM code by flipping its sign, e.g. status 5 gives -5;
    * the cast back to short keeps the value within short range.
    */
   private short getASMErrorCode(Short status) {
      OnePassLogger.i("ASMGetInfoHandler", AsmStringLookupA.decode(""), new StringBuilder().insert(0, FidoStringLookup.decode("")).append(status).toString());
      short code = (short)(status * -1);
      return code;
   }

   /**
    * Returns null only when the database returns null; an empty database gives an empty array.
    * Works in two passes: first it filters the stored records through isSupported, then it copies
    * each kept record into a command-layer AuthenticatorInfo. For example, three stored records
    * where one is "0012#0022" on a device without SPass give an array of two.
    */
   private AuthenticatorInfo[] getAuthenticatorInfos() {
      OnePassLogger.d("ASMGetInfoHandler", FidoStringLookup.decode(""), AsmStringLookupA.decode(""));
      AuthenticatorInfo2[] authenticators = this.m_asmDbHelper.getAuthenticators();
      if (authenticators == null) {
         OnePassLogger.d("ASMGetInfoHandler", FidoStringLookup.decode(""), AsmStringLookupA.decode(""));
         return null;
      } else {
         ArrayList<AuthenticatorInfo2> authenticatorList = new ArrayList();
         // The SPass support checks run only when both ASMUtility tests pass; otherwise the two
         // SPass flags keep their previous values, which start as false.
         boolean isLoadedSPass = ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass();
         if (isLoadedSPass) {
            SPassActivity activity = new SPassActivity();
            this.mIsEnableSPassFinger = activity.isSupportedSPassFingerprint(this.m_context);
            this.mIsEnableSPassIris = activity.isSupportedSPassIrisprint(this.m_context);
         }

         OnePassLogger.i("ASMGetInfoHandler", FidoStringLookup.decode(""), new StringBuilder().insert(0, AsmStringLookupA.decode("")).append(this.mIsEnableSPassFinger).append(FidoStringLookup.decode("")).append(this.mIsEnableSPassIris).toString());
         this.enableOSFinger = this.isEnableOSFinger();

         // Filtering is done first so the result array can be sized exactly to the number of kept
         // records.
         for(int i = 0; i < authenticators.length; ++i) {
            if (this.isSupported(authenticators[i].getAaid())) {
               authenticatorList.add(authenticators[i]);
            }
         }

         int len = authenticatorList.size();
         AuthenticatorInfo[] infos = new AuthenticatorInfo[len];
         Gson gson = new Gson();

         for(int i = 0; i < len; ++i) {
            AuthenticatorInfo2 authenticator = (AuthenticatorInfo2)authenticatorList.get(i);
            infos[i] = new AuthenticatorInfo();
            infos[i].setAaid(authenticator.getAaid());
            // The asm versions, attestation types, extension IDs and PNG characteristics are
            // stored as JSON text, so each is decoded with Gson into a typed array; the other
            // fields are copied as they stand.
            Version[] asmVersions = gson.fromJson(authenticator.getAsmVersions(), Version[].class);
            infos[i].setAsmVersions(asmVersions);
            infos[i].setAssertionScheme(authenticator.getAssertionScheme());
            infos[i].setAuthenticatorIndex(authenticator.getAuthenticatorIndex());
            Short[] attestationTypes = gson.fromJson(authenticator.getAttestationTypes(), Short[].class);
            infos[i].setAttestationTypes(attestationTypes);
            infos[i].setUserVerification(authenticator.getUserVerification());
            infos[i].setAttachmentHint(authenticator.getAttachmentHint());
            infos[i].setRoamingAuthenticator(authenticator.isRoamingAuthenticator());
            infos[i].setHasSettings(authenticator.hasSettings());
            infos[i].setAuthenticationAlgorithm(authenticator.getAuthenticationAlgorithm());
            infos[i].setKeyProtection(authenticator.getKeyProtection());
            infos[i].setMatcherProtection(authenticator.getMatcherProtection());
            infos[i].setDescription(authenticator.getDescription());
            infos[i].setSecondFactorOnly(authenticator.isSecondFactorOnly());
            String[] supportedExtensionIDs = gson.fromJson(authenticator.getSupportedExtensionIDs(), String[].class);
            infos[i].setSupportedExtensionIDs(supportedExtensionIDs);
            infos[i].setTcDisplay(authenticator.getTcDisplay());
            infos[i].setTcDisplayContentType(authenticator.getTcDisplayContentType());
            DisplayPNGCharacteristicsDescriptor[] tcDisplayPngCharacteristics = gson.fromJson(authenticator.getTcDisplayPNGCharacteristics(), DisplayPNGCharacteristicsDescriptor[].class);
            infos[i].setTcDisplayPNGCharacteristics(tcDisplayPngCharacteristics);
            infos[i].setTitle(authenticator.getTitle());
            infos[i].setUserEnrolled(authenticator.isUserEnrolled());
            infos[i].setIcon(authenticator.getIcon());
         }

         OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
         return infos;
      }
   }

   /**
    * Reports true only when FingerprintManager exists and says fingerprint hardware is detected;
    * whether any fingerprint is enrolled is not checked. getSystemService(Class) and
    * FingerprintManager need API level 23, and the annotation does not check the SDK level at run
    * time.
    */
   @TargetApi(23)
   private boolean isEnableOSFinger() {
      OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
      String methodName = AsmStringLookupA.decode("");
      BundleHelper.appendAndLog(new StringBuilder().insert(0, FidoStringLookup.decode("")), Build.VERSION.SDK_INT, "ASMGetInfoHandler", methodName);
      FingerprintManager fpMgr = this.m_context.getSystemService(FingerprintManager.class);
      if (fpMgr != null) {
         OnePassLogger.i("ASMGetInfoHandler", AsmStringLookupA.decode(""), new StringBuilder().insert(0, FidoStringLookup.decode("")).append(fpMgr.isHardwareDetected()).toString());
         if (fpMgr.isHardwareDetected()) {
            OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
            return true;
         }
      }

      OnePassLogger.i("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
      OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
      return false;
   }

   /**
    * Decides by exact AAID string match; an AAID that matches no case keeps the default true.
    */
   private boolean isSupported(String strAaid) {
      OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
      OnePassLogger.i("ASMGetInfoHandler", AsmStringLookupA.decode(""), new StringBuilder().insert(0, FidoStringLookup.decode("")).append(strAaid).toString());
      boolean blEnable = true;
      // OS fingerprint authenticators need fingerprint hardware, Samsung Pass ones need Samsung Pass support;
      // any other AAID is supported
      switch(strAaid){
         case "0012#0020":
            blEnable = this.isEnableOSFinger();
            break;
         case "0012#0021":
            blEnable = this.isEnableOSFinger();
            break;
         case "0012#0023":
            blEnable = this.isEnableOSFinger();
            break;
         // These AAIDs fall through to the break and stay enabled on every device.
         case "0012#0003":
         case "0012#0004":
         case "0012#0090":
         case "0012#0052":
         case "0012#0054":
         case "0012#0058":
         case "0012#0002":
            break;
         // Each SPass case asks a new SPassActivity instance about the single modality that AAID
         // needs, and is false whenever the device tests fail.
         case "0012#0022":
            if (ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) {
               SPassActivity activity = new SPassActivity();
               blEnable = activity.isSupportedSPassFingerprint(this.m_context);
            } else {
               blEnable = false;
            }
            break;
         case "0012#0070":
            if (ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) {
               SPassActivity activity = new SPassActivity();
               blEnable = activity.isSupportedSPassIrisprint(this.m_context);
            } else {
               blEnable = false;
            }
      }

      OnePassLogger.i("ASMGetInfoHandler", AsmStringLookupA.decode(""), new StringBuilder().insert(0, FidoStringLookup.decode("")).append(strAaid).append(AsmStringLookupA.decode("")).append(blEnable).toString());
      OnePassLogger.d("ASMGetInfoHandler", FidoStringLookup.decode(""), AsmStringLookupA.decode(""));
      return blEnable;
   }

   /**
    * Runs the whole exchange in a fixed order: parse request, encode command, process it, parse
    * reply, check status, then build the authenticator list. Every failure returns null; only a
    * full success returns an Intent.
    */
   public Intent getInfo() {
      OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
      this.m_request = this.createGetInfoRequest();
      if (this.m_request == null) {
         // A request that cannot be parsed ends here, before any command is encoded or sent.
         this.m_statusCode = 1;
         OnePassLogger.e("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
         OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
         return null;
      } else {
         Intent getInfoIntent = null;

         try {
            try {
               // The GetInfo command takes no input from the request, so the parsed request only
               // has to be valid JSON for this step to run.
               this.m_getInfoCmdTLV = GetInfoCommandEncoder.encode();
            } catch (FidoAuthException e) {
               OnePassLogger.e("ASMGetInfoHandler", AsmStringLookupA.decode(""), new StringBuilder().insert(0, FidoStringLookup.decode("")).append(e.getMessage()).toString());
               OnePassLogger.e("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
               OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
               return null;
            }

            UafCommandProcessor uafMgr = new UafCommandProcessor();
            // Sends the command to the authenticator side with the stored context and gets the
            // reply TLV bytes back.
            this.m_getInfoRespTLV = uafMgr.process(this.m_context, this.m_getInfoCmdTLV);

            try {
               this.m_getInfoResp = GetInfoCommandResponse.parse(this.m_getInfoRespTLV);
            } catch (FidoAuthException e) {
               OnePassLogger.e("ASMGetInfoHandler", AsmStringLookupA.decode(""), new StringBuilder().insert(0, FidoStringLookup.decode("")).append(e.getMessage()).toString());
               OnePassLogger.e("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
               this.m_statusCode = 1;
               OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
               return null;
            }

            // Any non-zero status in the reply stops processing here, and its sign-flipped value
            // is kept in m_statusCode.
            if (this.m_getInfoResp.getStatusCode() != 0) {
               this.m_statusCode = this.getASMErrorCode(this.m_getInfoResp.getStatusCode());
               OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
               return null;
            }

            this.m_getInfoOut = new GetInfoOut();
            AuthenticatorInfo[] authenticatorInfos = this.getAuthenticatorInfos();
            // A null list from the database is replaced by an empty array, so the response always
            // carries an authenticators array.
            if (authenticatorInfos == null) {
               authenticatorInfos = new AuthenticatorInfo[0];
            }
            this.m_getInfoOut.setAuthenticators(authenticatorInfos);
            // Reaching this point means every step succeeded, so the status is set to 0 and the
            // response data is attached.
            this.m_statusCode = 0;
            GetInfoResponse getInfoResponse = new GetInfoResponse();
            getInfoResponse.setStatusCode(this.m_statusCode);
            if (this.m_statusCode == 0) {
               getInfoResponse.setResponseData(this.m_getInfoOut);
            }

            String strResponse = getInfoResponse.toJson();
            OnePassLogger.i("ASMGetInfoHandler", AsmStringLookupA.decode(""), new StringBuilder().insert(0, FidoStringLookup.decode("")).append(strResponse).toString());
            getInfoIntent = new Intent();
            // The caller reads the JSON response from the "message" extra of the returned Intent.
            getInfoIntent.putExtra("message", strResponse);
         } catch (Exception e) {
            OnePassLogger.e("ASMGetInfoHandler", AsmStringLookupA.decode(""), new StringBuilder().insert(0, FidoStringLookup.decode("")).append(e.getMessage()).toString());
         }

         OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
         return getInfoIntent;
      }
   }

   /**
    * Only logs the message code; no stage is run from here.
    */
   @Override
   public void handleMessage(Message msg) {
      OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
      OnePassLogger.i("ASMGetInfoHandler", AsmStringLookupA.decode(""), new StringBuilder().insert(0, FidoStringLookup.decode("")).append(msg.what).toString());
      OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
   }

   /**
    * Clears the context only. Calling getInfo after this would hand a null context to the command
    * processor and the device checks.
    */
   public void release() {
      OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
      this.m_context = null;
      OnePassLogger.d("ASMGetInfoHandler", AsmStringLookupA.decode(""), FidoStringLookup.decode(""));
   }
}

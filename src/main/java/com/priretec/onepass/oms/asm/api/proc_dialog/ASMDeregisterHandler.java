/*
 * Runs one ASM deregistration as a staged state machine on an Android Handler, where each
 * message's what value picks a stage and each stage posts the next with sendEmptyMessage. Stage 1
 * opens transactions on both databases, parses the stored request, looks up the authenticator and
 * either hands off to a dialog or SDK helper or moves on to stage 2. Stage 2 builds a KHAccess
 * token and a deregister command, stage 3 transmits it, and stage 4 decodes the reply and deletes
 * the stored registration. Any failure sets m_statusCode and jumps to stage 5, which commits or
 * rolls back, ends the transactions and sends the response through the activity. setContext and
 * setAdditionalInfo are meant to run before startStage, and release afterwards.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import util.BundleHelper;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.fido.util.ByteUtils;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.priretec.onepass.oms.asm.command.DeregisterIn;
import com.priretec.onepass.oms.asm.command.DeregisterRequest;
import com.priretec.onepass.oms.asm.command.DeregisterResponse;
import com.priretec.onepass.oms.asm.command.Request;
import com.priretec.onepass.oms.asm.storage.AuthenticatorInfo2;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.protocol.transport.TaTransmitter;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.protocol.db.AsmStringLookupB;
import com.priretec.onepass.oms.protocol.tlv.DeregisterCmdTlvBuilder;
import com.priretec.onepass.oms.protocol.tlv.DeregisterResponseTlv;

public class ASMDeregisterHandler extends Handler {

   /**
    * Stage numbers used as Message.what values; handleMessage has cases 1 to 6, and a message with
    * what 0 is replaced by the current stage.
    */
   public static final int Stage2_GenerateDeregisterCmd = 2;
   public static final int Stage1_Start = 1;
   public static final int Stage6_ResetEnrollment = 6;
   ASMAccessDlgSDKHelper m_dlgSDKHelper;
   DeregisterIn m_deregisterIn;
   DeregisterRequest m_request;
   AuthenticatorInfo2 m_authenticator;
   byte[] m_deregisterCmdTLV;
   private Context m_context;
   /**
    * Extra data for the SDK reset-enrollment route; created lazily in stage 1 and kept so stage 6
    * can repeat the call with the same contents.
    */
   private Bundle mAddInfo = null;
   byte[] m_deregisterRespTLV;
   private static final String CLASS_NAME = "ASMDeregisterHandler";
   /**
    * Last stage entered; every case sets it first, so a message posted with what 0 re-runs that
    * stage.
    */
   int m_currentStage;
   private ASMProcessorActivity m_activity;
   private String m_strRequest;
   DeregisterResponseTlv m_deregisterResp;
   /**
    * Result carried into stage 5: 0 means success and is the only value that commits the
    * transactions; failure paths store 1, 2, 3, 200241 or a flag code plus 10000.
    */
   private int m_statusCode;
   public static final int Stage3_CallDeregister = 3;
   public static final int Stage5_ReturnDeregisterResponse = 5;
   public static final int Stage4_CheckDeregisterCmdResp = 4;
   /**
    * No case in handleMessage matches 31, so a message with this value falls to the default branch
    * and only logs.
    */
   public static final int Stage3_CallDeregister_OptionTask = 31;
   AuthenticatorDatabase m_asmDbHelper;
   AuthManager m_authDbHelper;
   ASMAccessSPassDlgHelper mAsmAccessSPassDlgHelper;
   /**
    * Token copied from incoming message data, reported at most once in stage 5's additional data,
    * then cleared.
    */
   private String AUTH_TOKEN;
   AdditionalInfoContext m_additionalInfoContext;

   /**
    * Only stores collaborators; stages 1 to 3 also read m_context and m_additionalInfoContext,
    * which are set separately through setContext and setAdditionalInfo.
    */
   public ASMDeregisterHandler(ASMProcessorActivity m_activity, String m_strRequest, AuthenticatorDatabase m_asmDbHelper, AuthManager m_authDbHelper) {
      OnePassLogger.d("ASMDeregisterHandler", "ASMDeregisterHandler", AsmStringLookupB.decodeString(""));
      OnePassLogger.i("ASMDeregisterHandler", "ASMDeregisterHandler", (new StringBuilder()).insert(0, Request.decodeString("")).append(m_strRequest).toString());
      this.m_activity = m_activity;
      this.m_strRequest = m_strRequest;
      this.m_asmDbHelper = m_asmDbHelper;
      this.m_authDbHelper = m_authDbHelper;
      OnePassLogger.d("ASMDeregisterHandler", "ASMDeregisterHandler", AsmStringLookupB.decodeString(""));
   }

   /**
    * Any exception from parsing is logged and turned into null, which stage 1 maps to status 1.
    */
   private DeregisterRequest createDeregisterRequest() {
      OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));

      DeregisterRequest request;
      try {
         request = DeregisterRequest.parse(this.m_strRequest);
      } catch (Exception e) {
         OnePassLogger.e("ASMDeregisterHandler", Request.decodeString(""), (new StringBuilder()).insert(0, AsmStringLookupB.decodeString("")).append(e.getMessage()).toString());
         OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
         return null;
      }

      OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
      return request;
   }

   /**
    * Static reset that needs no handler instance: when the authenticator id passes both checks, a
    * PIN dialog helper built with all-null collaborators resets enrollment for the key passed
    * under key_id; otherwise only logging happens.
    */
   public static void ResetEnrollment(String authenticatorId, String keyId) {
      OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
      OnePassLogger.i("ASMDeregisterHandler", Request.decodeString(""), (new StringBuilder()).insert(0, AsmStringLookupB.decodeString("")).append(authenticatorId).toString());
      OnePassLogger.i("ASMDeregisterHandler", Request.decodeString(""), (new StringBuilder()).insert(0, AsmStringLookupB.decodeString("")).append(keyId).toString());
      if (ASMAccessDlgHelper.isPreDlgHelper(authenticatorId)) {
         ASMAccessPinDlgHelper helper = null;
         if (authenticatorId.contains("")) {
            helper = new ASMAccessPinDlgHelper(null, null, null, null);
         }

         if (helper != null) {
            Bundle addInfo = new Bundle();
            addInfo.putString("key_id", keyId);
            helper.resetEnrollment(authenticatorId, false, addInfo);
         }
      }

      OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
   }

   /**
    * Returns 0 until startStage has run, since the field keeps its default.
    */
   public int getCurrentStage() {
      String method = AsmStringLookupB.decodeString("");
      BundleHelper.appendAndLog((new StringBuilder()).insert(0, Request.decodeString("")), this.m_currentStage, "ASMDeregisterHandler", method);
      return this.m_currentStage;
   }

   /**
    * Derives the token from the app id bytes, the token seed stored for this AAID, and the persona
    * and caller ids read through m_context, so it needs m_deregisterIn from stage 1 and a context
    * from setContext.
    */
   private byte[] createKHAccessToken(String aaid) {
      OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
      OnePassLogger.i("ASMDeregisterHandler", Request.decodeString(""), (new StringBuilder()).insert(0, AsmStringLookupB.decodeString("")).append(aaid).toString());
      byte[] accessToken = ASMUtility.generateKHAccessToken(m_deregisterIn.getAppId().getBytes(), m_asmDbHelper.getTokenSeed(aaid),
            ASMUtility.getPersonaId(m_context), ASMUtility.getCallerID(m_context));
      OnePassLogger.d("ASMDeregisterHandler",  Request.decodeString(""), AsmStringLookupB.decodeString(""));
      return accessToken;
   }

   /**
    * Returns null when encoding throws a FidoAuthException, which stage 2 reports as status 1.
    */
   private byte[] createDeregisterCmdTLV(byte[] khAccessToken) {
      OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
      DeregisterCmdTlvBuilder builder = new DeregisterCmdTlvBuilder();
      // The short index is narrowed to a byte, keeping only its low 8 bits: index 5 stays 5, while
      // 300 becomes 44.
      builder.setAuthenticatorIndex(Byte.valueOf((byte) m_request.getAuthenticatorIndex().shortValue()));
      builder.setAppId(m_deregisterIn.getAppId().getBytes());
      builder.setKeyId(ByteUtils.toBytes(m_deregisterIn.getKeyId()));
      builder.setKHAccessToken(khAccessToken);

      byte[] result;
      try {
         result = builder.encode();
      } catch (FidoAuthException e) {
         OnePassLogger.e("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), (new StringBuilder()).insert(0, Request.decodeString("")).append(e.getMessage()).toString());
         OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
         return null;
      }

      OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
      return result;
   }

   /**
    * Maps an authenticator status to an ASM code: 2 passes through as 2 and anything else is
    * negated, so 5 gives -5 and 0 gives 0; a null errCode would throw on unboxing.
    */
   private int getASMErrorCode(Short errCode) {
      OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
      OnePassLogger.i("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), (new StringBuilder()).insert(0, Request.decodeString("")).append(errCode).toString());
      if (errCode.shortValue() == 2) {
         OnePassLogger.e("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
         OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
         return 2;
      } else {
         OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
         return errCode.shortValue() * -1;
      }
   }

   @Override
   public void handleMessage(Message message) {
      OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
      // Posting a message with what 0 resumes whichever stage ran last.
      if (message.what == 0) {
         message.what = this.m_currentStage;
      }

      // On Android getData creates an empty Bundle rather than returning null; the token is copied
      // only when the message actually carries it.
      BaseBundle data = message.getData();
      if (data != null && data.getString(Request.decodeString("")) != null) {
         this.AUTH_TOKEN = data.getString(AsmStringLookupB.decodeString(""));
      }

      String method = Request.decodeString("");
      BundleHelper.appendAndLog((new StringBuilder()).insert(0, AsmStringLookupB.decodeString("")), message.what, "ASMDeregisterHandler", method);
      switch (message.what) {
         case 1: {
            this.m_currentStage = 1;
            // Both databases stay in a transaction until the response stage
            this.m_authDbHelper.beginTransaction();
            this.m_asmDbHelper.beginTransaction();
            // Every early exit below posts stage 5, which ends the transactions begun above;
            // routes that hand off to a dialog leave them open until a later message reaches stage
            // 5.
            DeregisterRequest request = this.createDeregisterRequest();
            this.m_request = request;
            if (request == null) {
               this.m_statusCode = 1;
               this.sendEmptyMessage(5);
               OnePassLogger.e("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               return;
            }

            this.m_deregisterIn = request.getDeregisterIn();
            short authenticatorIndex = this.m_request.getAuthenticatorIndex();
            this.m_authenticator = this.m_asmDbHelper.getAuthenticator(authenticatorIndex);
            // With no stored authenticator for the index the request fails with status 1, and
            // break skips all AAID routing.
            if (this.m_asmDbHelper.getAuthenticator(authenticatorIndex) == null) {
               this.m_statusCode = 1;
               this.sendEmptyMessage(5);
               break;
            }

            // Two AAIDs go to the SPass dialog helper with mode 1 or 2; this handler is passed to
            // it so it can post later stages, and this stage ends without posting anything itself.
            if ("".equals(this.m_authenticator.getAaid())) {
               (this.mAsmAccessSPassDlgHelper = new ASMAccessSPassDlgHelper(this.m_activity, this.m_asmDbHelper,
                     this.m_authDbHelper, this, 1, this.m_additionalInfoContext, this.m_deregisterIn.getAppId()))
                     .setContext(this.m_context);
               this.mAsmAccessSPassDlgHelper.openDeRegisterInputDialog(this.m_authenticator.getAaid().getBytes(),
                     message.getData(), null);
               break;
            }

            if ("".equals(this.m_authenticator.getAaid())) {
               (this.mAsmAccessSPassDlgHelper = new ASMAccessSPassDlgHelper(this.m_activity, this.m_asmDbHelper,
                     this.m_authDbHelper, this, 2, this.m_additionalInfoContext, this.m_deregisterIn.getAppId()))
                     .setContext(this.m_context);
               this.mAsmAccessSPassDlgHelper.openDeRegisterInputDialog(this.m_authenticator.getAaid().getBytes(),
                     message.getData(), null);
               break;
            }

            // Remaining AAIDs split three ways: one passing the inner test with an SDK helper
            // available moves to stage 6 and starts reset enrollment, one passing the outer but
            // not the inner test goes straight to stage 2, and one failing the outer test first
            // resets enrollment through the PIN helper and then goes to stage 2.
            if (!"".equals(this.m_authenticator.getAaid()) && !"".equals(this.m_authenticator.getAaid())) {
               if (("".equals(this.m_authenticator.getAaid()) || "".equals(this.m_authenticator.getAaid())
                     || "".equals(this.m_authenticator.getAaid()) || "".equals(this.m_authenticator.getAaid()))
                     && (this.m_dlgSDKHelper = ASMAccessDlgSDKHelper.getInstance(this.m_context, this.m_asmDbHelper,
                     this.m_authDbHelper, this, this.m_authenticator.getAaid(), this.m_activity)) != null) {
                  OnePassLogger.i("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
                  this.m_currentStage = 6;
                  // Reused across stages so stage 6 repeats the call with the same aaid, key_id
                  // and optional transaction and device ids.
                  if (this.mAddInfo == null) {
                     this.mAddInfo = new Bundle();
                  }

                  this.mAddInfo.putString("aaid", this.m_authenticator.getAaid());
                  this.mAddInfo.putString("key_id", this.m_deregisterIn.getKeyId());
                  AdditionalInfoContext additionalInfo = this.m_additionalInfoContext;
                  // Transaction and device ids are added only when setAdditionalInfo supplied a
                  // context; otherwise the bundle carries just aaid and key_id.
                  if (additionalInfo != null) {
                     this.mAddInfo.putString("transaction_id", additionalInfo.getTrId());
                     this.mAddInfo.putString("device_id", this.m_additionalInfoContext.getDeviceId());
                  }

                  this.m_dlgSDKHelper.resetEnrollment(message.getData(), this.mAddInfo);
                  OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
                  // Returns rather than breaking, so stage 2 is not posted on this route.
                  return;
               }
            } else {
               ASMAccessPinDlgHelper helper = new ASMAccessPinDlgHelper(this.m_activity, this.m_asmDbHelper,
                     this.m_authDbHelper, this);
               helper.setContext(this.m_context);
               Bundle addInfo = new Bundle();
               addInfo.putString("key_id", this.m_deregisterIn.getKeyId());
               helper.resetEnrollment(this.m_authenticator.getAaid(), false, addInfo);
            }

            // Reached by the direct and PIN-helper routes; sendEmptyMessage queues the message, so
            // stage 2 runs on a later pass of the looper, not inside this call.
            this.sendEmptyMessage(2);
            break;
         }
         case 2: {
            this.m_currentStage = 2;
            BaseBundle stageData = message.getData();
            // Flags are checked in order and the first one set wins: user cancel gives 3, the next
            // flag gives its code plus 10000 (code 5 gives 10005), and a verify failure gives
            // 200241; missing keys read as false.
            if (stageData.getBoolean("usercancel")) {
               this.m_statusCode = 3;
               this.sendEmptyMessage(5);
               OnePassLogger.i("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               return;
            }

            if (stageData.getBoolean("samsungfail")) {
               this.m_statusCode = stageData.getInt("samsungfailcode") + 10000;
               this.sendEmptyMessage(5);
               OnePassLogger.w("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               return;
            }

            if (stageData.getBoolean("verifyfail")) {
               this.m_statusCode = 200241;
               this.sendEmptyMessage(5);
               OnePassLogger.w("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               return;
            }

            stageData.getBoolean("wrapfail");
            // A missing token reports status 2, distinct from the status 1 used when the command
            // cannot be encoded.
            byte[] khAccessToken = this.createKHAccessToken(this.m_authenticator.getAaid());
            if (khAccessToken == null) {
               this.m_statusCode = 2;
               this.sendEmptyMessage(5);
               OnePassLogger.w("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               return;
            }

            if ((this.m_deregisterCmdTLV = this.createDeregisterCmdTLV(khAccessToken)) == null) {
               this.m_statusCode = 1;
               this.sendEmptyMessage(5);
               OnePassLogger.w("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               return;
            }

            this.sendEmptyMessage(3);
            break;
         }
         case 3: {
            this.m_currentStage = 3;
            // The transmitter's reply is stored for stage 4, and this stage always advances,
            // leaving any bad reply to stage 4's decode and status checks.
            this.m_deregisterRespTLV = new TaTransmitter().transmit(this.m_context, this.m_deregisterCmdTLV);
            this.sendEmptyMessage(4);
            break;
         }
         case 4: {
            this.m_currentStage = 4;
            DeregisterResponseTlv responseTlv;
            try {
               // The decoded response is kept in m_deregisterResp as well as in the local
               // variable.
               responseTlv = this.m_deregisterResp = DeregisterResponseTlv.decode(this.m_deregisterRespTLV);
            } catch (FidoAuthException e) {
               OnePassLogger.e("ASMDeregisterHandler", Request.decodeString(""), (new StringBuilder()).insert(0, AsmStringLookupB.decodeString("")).append(e.getMessage()).toString());
               this.m_statusCode = 1;
               this.sendEmptyMessage(5);
               OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               return;
            }

            // Any nonzero authenticator status fails with 1; the registration is deleted only
            // after a zero status, inside the transactions opened in stage 1, and stays deleted
            // only if stage 5 commits.
            if (responseTlv.getStatusCode().shortValue() != 0) {
               OnePassLogger.e("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               this.m_statusCode = 1;
               this.sendEmptyMessage(5);
               OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               return;
            }

            if (!this.m_asmDbHelper.deleteRegistration(this.m_deregisterIn.getAppId(), this.m_deregisterIn.getKeyId())) {
               OnePassLogger.e("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               this.m_statusCode = 1;
               this.sendEmptyMessage(5);
               OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               return;
            }

            this.m_statusCode = 0;
            this.sendEmptyMessage(5);
            break;
         }
         // Stage 5 marks success only for status 0, ends both transactions, then builds and sends
         // the response.
         case 5: {
            this.m_currentStage = 5;
            DeregisterResponse response = new DeregisterResponse();
            response.setStatusCode(this.m_statusCode);
            // Commit the database changes only on success
            if (this.m_statusCode == 0) {
               this.m_authDbHelper.setTransactionSuccessful();
               this.m_asmDbHelper.setTransactionSuccessful();
            }

            // If ending either transaction throws, the method returns without answering the
            // client, and a throw from the first call also skips ending the second.
            try {
               this.m_authDbHelper.endTransaction();
               this.m_asmDbHelper.endTransaction();
            } catch (Exception e) {
               OnePassLogger.e("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               OnePassLogger.e("ASMDeregisterHandler", Request.decodeString(""), (new StringBuilder()).insert(0, AsmStringLookupB.decodeString("")).append(e.getMessage()).toString());
               OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
               return;
            }

            String responseJson = response.toJson();
            OnePassLogger.i("ASMDeregisterHandler", Request.decodeString(""), (new StringBuilder()).insert(0, AsmStringLookupB.decodeString("")).append(responseJson).toString());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("message", responseJson);
            // Building the additional data also clears the captured token, so a token is reported
            // at most once.
            bundle.putString(Request.decodeString(""), this.getRespAdditionanData().toJSON());
            intent.putExtras(bundle);
            // -1 is the value of Activity.RESULT_OK on Android; the response JSON travels in the
            // bundle under message.
            this.m_activity.responseToFidoClient(bundle, -1);
            break;
         }
         // Repeats the SDK reset enrollment with the stored mAddInfo; without an SDK helper it
         // fails with status 1 and goes to stage 5.
         case 6: {
            this.m_currentStage = 6;
            if (this.m_dlgSDKHelper != null) {
               OnePassLogger.i("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
               this.m_dlgSDKHelper.resetEnrollment(message.getData(), this.mAddInfo);
               break;
            }

            this.m_statusCode = 1;
            this.sendEmptyMessage(5);
            break;
         }
         default:
            break;
      }

      OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
   }

   /**
    * Needed before startStage: stage 1 hands m_context to the helpers, stage 2 passes it to
    * ASMUtility, and stage 3 passes it to the transmitter.
    */
   public void setContext(Context m_context) {
      OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
      this.m_context = m_context;
      OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
   }

   /**
    * Optional; when null, stage 1 leaves out the transaction and device ids, and the SPass helpers
    * receive null.
    */
   public void setAdditionalInfo(AdditionalInfoContext ctx) {
      OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
      this.m_additionalInfoContext = ctx;
      OnePassLogger.d("ASMDeregisterHandler", Request.decodeString(""), AsmStringLookupB.decodeString(""));
   }

   /**
    * Runs stage 1 on the caller's thread by calling handleMessage directly, while every later
    * stage is queued to this handler's looper.
    */
   public void startStage() {
      OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
      Message message = new Message();
      message.what = 1;
      this.handleMessage(message);
      OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
   }

   /**
    * Drops the activity and context and releases the SDK helper; stage 5 calls m_activity, so no
    * queued stage should run after this.
    */
   public void release() {
      OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
      this.m_activity = null;
      this.m_context = null;
      if (this.m_dlgSDKHelper != null) {
         this.m_dlgSDKHelper.release();
      }

      OnePassLogger.d("ASMDeregisterHandler", AsmStringLookupB.decodeString(""), Request.decodeString(""));
   }

   /**
    * The token is attached only when the ASMUtility loaded check passes, and is cleared either
    * way.
    */
   private ResponseDataFromASMContext getRespAdditionanData() {
      ResponseDataFromASMContext responseData = new ResponseDataFromASMContext();
      if (ASMUtility.isLoadedSamsungPass()) {
         responseData.setAuthToken(this.AUTH_TOKEN);
      }

      this.AUTH_TOKEN = null;
      return responseData;
   }
}

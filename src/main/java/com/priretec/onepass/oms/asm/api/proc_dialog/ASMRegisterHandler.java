/*
 * Runs one authenticator registration as numbered stages in handleMessage: startStage enters stage
 * 1 directly, and each stage records itself in mCurrentStage and posts the next stage with
 * sendEmptyMessage. Stage 1 opens transactions on both databases, resolves the authenticator and
 * picks either an in-package dialog helper or the SDK helper. Stages 2 to 5 run the dialogs that
 * yield the wrap key and UV token. Stage 6 builds the register command, 7 runs it, 8 and 9 check
 * and store the result, and 12 may request a private certificate. All paths end in stage 10, which
 * commits only on code 0, ends both transactions and replies to the client activity.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.biocertmanager.OPPrivateCertManager;
import com.priretec.onepass.biocertmanager.callback.OPBioCertResultCallback;
import com.priretec.onepass.biocertmanager.util.OPCertManagerUtil;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.common.FailureRecord;
import com.priretec.onepass.fido.crypto.CryptoUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.codec.Base64Variants;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.api.ASMRegProc;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassActivity;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SpassDesign;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.oms.asm.command.RegisterResponse;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.context.CustomCmdsContext;
import com.priretec.onepass.oms.asm.context.ExtensionContext;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.priretec.onepass.oms.asm.storage.RegistrationEntry;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.auth.AuthRegister;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.model.KeyInfo;
import com.priretec.onepass.oms.sign.RegisterCmdResponse;
import com.priretec.onepass.oms.sign.RegisterCmd;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A stage reports failure by setting mASMResponseCode, and optionally mASMResponseMessage, and
 * then posting stage 10. A stage that does this returns at once, so that message posts no further
 * stage. The stages share state only through the fields below, so their order matters: each stage
 * reads what an earlier one stored.
 */
public class ASMRegisterHandler extends ASMRegProc {

    private static final String CLASS_NAME = "ASMRegisterHandler";
    /**
     * Random 32-byte key id made fresh in stage 1. Its Base64 form goes to the dialogs as
     * "key_id", and the raw bytes go to the software register call in stage 7.
     */
    byte[] mTemporaryKeyId;
    /**
     * Wrap key reported by the setup dialog (stage 3) or the registration dialog (stage 5). It is
     * replaced only when a bundle carries one, and it is filled with zeros right after stage 7
     * uses it.
     */
    byte[] mTemporaryWrapKey;
    /**
     * User-verification token from the latest dialog result. It is saved to the authenticator
     * record and placed in the register command's trailer.
     */
    byte[] mUVToken;
    /**
     * Encoded register command, built in stage 6 and consumed by the register call in stage 7.
     */
    byte[] mRegisterCommandTLV;
    /**
     * Raw authenticator reply from stage 7, parsed in stage 8.
     */
    byte[] mRegisterResponseTLV;
    /**
     * Parsed reply. Stage 8 checks its status, and stage 9 and createASMRegisterInfo read its
     * body, extra field and attestation handle.
     */
    RegisterCmdResponse mRegisterResponse;
    /**
     * Built in stage 9 and attached to the stage 10 response only when the response code is 0.
     */
    private RegisterOut mRegisterOut;

    /**
     * Stage 1 sets exactly one of these two helpers, chosen by mIsAsmOwnAuthenticator. Stages 2,
     * 4, 7 and 11 branch on that flag to pick which helper to call.
     */
    ASMAccessDlgHelper m_dlgHelper;
    ASMAccessDlgSDKHelper m_dlgSDKHelper;

    boolean mIsAsmOwnAuthenticator;
    /**
     * Set only by createDlgHelper when it returns the TEE finger helper. Stages 4, 7 and 8 use it
     * to skip the input dialog, register through the TEE and check bundles for errors.
     */
    boolean mIsTEEAuthenticatorSelected;
    String mSelectedAaid;
    /**
     * Assigned only when stage 6 rebuilds the final challenge from a custom challenge. Otherwise
     * it stays null and is sent that way in the response extras.
     */
    String mFinalChallenge;
    /**
     * JSON of the custom challenge after stage 6 adds its extension. It is null when no custom
     * challenge was supplied.
     */
    String mNewCustomChallenge;
    /**
     * Captured from any incoming message bundle that carries the token key. It is returned only
     * when ASMUtility's loaded check passes.
     */
    private String AUTH_TOKEN;
    /**
     * Extra data passed to every dialog call. It is created once and refilled each time stage 1
     * runs.
     */
    private Bundle mAddInfo = null;
    /**
     * Certificate returned through the issue callback in stage 12. When present, it is added to
     * the response extras.
     */
    private byte[] mPrivCertificate = null;
    /**
     * Public key that the software register path returns in stage 7. requestIssue needs it, and so
     * does the sequence public-key info in the response extras.
     */
    private byte[] mPrivPublicKey = null;
    /**
     * Proof-of-possession signature from the same register call; it is sent with the issue
     * request.
     */
    private byte[] mPrivPOPSign = null;

    /**
     * Supplied through setContext. It is used for caller and persona ids, the helpers, the
     * register calls and the certificate manager.
     */
    private Context m_context;
    /**
     * Reset by checkPrivateCertSatus on every pass through stage 1. It is set only when the
     * request asks for an issue on a capable authenticator. Stage 9 reads it to choose stage 12
     * over stage 10.
     */
    private boolean mCanIssuePrivateCert = false;

    /**
     * Request extras supplied through setAdditionalInfo. Stage 1 reads its job type without a null
     * check, so it must be set before startStage.
     */
    AdditionalInfoContext m_AdditionalInfoContext;

    /**
     * Only hands its arguments to the base class. The context and additional info still have to be
     * set separately before startStage.
     */
    public ASMRegisterHandler(ASMProcessorActivity processorActivity,
                              String message, AuthenticatorDatabase authenticatorDBHelper, AuthManager authDbHelper) {
        super(processorActivity, message, authenticatorDBHelper, authDbHelper);

        OnePassLogger.d(CLASS_NAME, "ASMRegisterHandler", GetRegistrationsOut.decode(""));
        OnePassLogger.d(CLASS_NAME, "ASMRegisterHandler", SPassAdditionalDataContext.decode(""));
    }

    /**
     * Returns true only when two things hold: the job type equals the decoded constant, ignoring
     * case, and ASMUtility classes the AAID as a private-certificate authenticator. Any other job
     * type returns false without the AAID being examined.
     */
    private boolean canPrivateCertIssue(String aaid) {

        String job_type = m_AdditionalInfoContext.getJobType();

        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + job_type);

        if (!SPassAdditionalDataContext.decode("").equalsIgnoreCase(job_type)) {
            return false;
        }

        if (ASMUtility.isPrivateCertAuthnr(aaid))
            return true;

        return false;
    }

    /**
     * Runs in stage 1 and decides whether registration may go on and whether stage 12 will follow.
     * A job type other than the decoded constant returns true with no issue planned, and so does a
     * missing issue-info block. If the issue type matches but ASMUtility does not class the AAID
     * as capable, the request fails with 206097. In that case this method posts stage 10 itself
     * and returns false, so the caller only has to stop. A capable AAID sets mCanIssuePrivateCert.
     */
    private boolean checkPrivateCertSatus(String aaid) {

        OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));

        // Cleared first, so a value left over from an earlier pass cannot lead to stage 12.
        mCanIssuePrivateCert = false;
        String job_type = m_AdditionalInfoContext.getJobType();

        if (!GetRegistrationsOut.decode("").equalsIgnoreCase(job_type)) {
            return true;
        }
        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + job_type);
        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + aaid);

        AdditionalIssueInfoContext issueInfoContext = m_AdditionalInfoContext.getIssueInfoContext();
        if (issueInfoContext != null) {
            OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + issueInfoContext.getIssueType());

            if (SPassAdditionalDataContext.decode("").equals(issueInfoContext.getIssueType())) {

                if (!ASMUtility.isPrivateCertAuthnr(aaid)) {
                    OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), aaid + SPassAdditionalDataContext.decode(""));

                    mASMResponseCode = 206097;
                    mASMResponseMessage = aaid + GetRegistrationsOut.decode("");
                    sendEmptyMessage(10);
                    return false;
                } else
                    mCanIssuePrivateCert = true;
            }

        }

        return true;
    }

    /**
     * Builds the database row for a finished registration from the reply parsed in stage 8, so it
     * is valid only once mRegisterResponse is set. The setters receive values as the code passes
     * them: the caller id gets the AAID, the persona id gets the request app id, the app id gets
     * the Base64 caller id, the AAID gets the Base64 extra field, and the key id gets the Base64
     * persona id. The key handle is the Base64 attestation handle, and the timestamp is wall-clock
     * milliseconds.
     */
    private RegistrationEntry createASMRegisterInfo() {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        RegistrationEntry reg = new RegistrationEntry();
        reg.setCallerId(mSelectedAuthenticator.getAaid());
        reg.setPersonaId(mASMRequest.getArgs().getAppId());
        reg.setAppId(Base64Variants.encodeBytesToStringOption11(ASMUtility.getCallerID(m_context)));
        reg.setTimestamp(System.currentTimeMillis());
        reg.setAaid(Base64Variants.encodeBytesToStringOption11(mRegisterResponse.getExtra()));
        byte[] keyHandle = mRegisterResponse.getAttestData().getHandle();
        reg.setKeyHandle(Base64Variants.encodeBytesToStringOption11(keyHandle));
        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + Base64Variants.encodeBytesToStringOption11(keyHandle));
        reg.setKeyId(Base64Variants.encodeBytesToStringOption11(ASMUtility.getPersonaId(m_context)));
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        return reg;
    }

    /**
     * Returns the existing m_dlgHelper unchanged when one is already set. Otherwise it tests the
     * AAID against marker substrings in a fixed order and returns a new helper for the first
     * match. The order is: OS finger, TEE finger (which also raises mIsTEEAuthenticatorSelected),
     * PIN, the pass helper in mode 1 or mode 2 with the extras and app id, and the silent helper.
     * No match returns null, which stage 1 turns into response code 1.
     */
    private ASMAccessDlgHelper createDlgHelper(String aaid) {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + aaid);
        if (m_dlgHelper == null) {
            if (true == aaid.contains("") || true == aaid.contains("")) {
                OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                return new ASMAccessOSFingerDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            } else if (true == aaid.contains("")) {
                mIsTEEAuthenticatorSelected = true;
                OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                return new ASMAccessOSFingerTeeDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            } else if (true == aaid.contains("") || true == aaid.contains("")) {
                OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                return new ASMAccessPinDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            } else if (true == aaid.contains("")) {
                OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                return new ASMAccessSPassDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this, 1, m_AdditionalInfoContext, mASMRequest.getArgs().getAppId());
            } else if (true == aaid.contains("")) {
                OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                return new ASMAccessSPassDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this, 2, m_AdditionalInfoContext, mASMRequest.getArgs().getAppId());
            } else if (true == aaid.contains("")) {
                OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                return new ASMAccessSilentDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper, this);
            } else {
                // not found aaid case
                OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                return null;
            }
        }
        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        return m_dlgHelper;
    }

    /**
     * Calls ASMAccessDlgSDKHelper.getInstance only while m_dlgSDKHelper is still null. Once that
     * field holds a helper, this method returns null, and stage 1 treats null as failure with code
     * 1.
     */
    private ASMAccessDlgSDKHelper createDlgSDKHelper(String aaid) {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + aaid);
        if (m_dlgSDKHelper == null) {
            OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            return ASMAccessDlgSDKHelper.getInstance(m_context, mASMDbHelper, mAuthDbHelper, this, aaid, mActivity);
        }
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        return null;
    }

    /**
     * Derives the key-handle access token from four inputs: the request app id bytes, the key
     * handle stored for this AAID, and the persona and caller ids that ASMUtility reads from the
     * context. Stage 6 fails with code 1 if the token comes back null.
     */
    private byte[] createKHAccessToken(String aaid) {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + aaid);

        byte[] okh = mASMDbHelper.getKeyHandle(aaid);
        byte[] token = ASMUtility.generateKHAccessToken(mASMRequest.getArgs().getAppId().getBytes(), okh, ASMUtility.getPersonaId(m_context), ASMUtility.getCallerID(m_context));

        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        return token;
    }

    /**
     * Packs the register command from the request and the earlier stages. The mode comes from the
     * request, the nonce is the hashed final challenge and the data is the access token. The token
     * field holds the facet id bytes, and the trailer holds the UV token from stage 3 or 5. An
     * encoding StatusException is logged and becomes null, which stage 6 maps to code 1.
     */
    private byte[] createRegisterCmdTLV(byte[] finalChallengeHash, byte[] kHAccessToken) {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        RegisterCmd reg = new RegisterCmd();
        // The cast keeps only the low 8 bits of the authenticator index; for example, an index of
        // 300 would be sent as 44.
        reg.setType((byte) mASMRequest.getAuthenticatorIndex().shortValue());
        reg.setExtra(mASMRequest.getArgs().getAppId().getBytes());
        reg.setMode(mASMRequest.getArgs().getMode());
        reg.setNonce(finalChallengeHash);
        reg.setData(kHAccessToken);
        reg.setToken(mASMRequest.getArgs().getFacetId().getBytes());
        reg.setTrailer(mUVToken);

        byte[] result = null;
        try {
            result = reg.encode();
        } catch (StatusException e) {
            OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            return null;
        }
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        return result;
    }

    /**
     * Maps a non-zero authenticator status to the ASM code sent to the client. Status 2 stays 2, 5
     * becomes 3, and any other status is negated, so 7 becomes -7. Stage 8 calls this only after
     * ruling out status 0.
     */
    private short getASMErrorCode(Short status) {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + status);
        if (status.shortValue() == 2) {
            OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            return 2;
        } else if (status.shortValue() == 5) {
            OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            return 3;
        } else {
            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            return ((short) (status.shortValue() * -1));
        }
    }

    /**
     * Collects the extra fields that stage 10 sends next to the main response. The auth token is
     * added only when ASMUtility's loaded check passes. The final and new custom challenges are
     * always set, and they are null unless stage 6 built them. The certificate and public key are
     * added only when present. A failure while deriving the sequence public-key info is swallowed,
     * so the response still goes out without that field.
     */
    private ResponseDataFromASMContext getRespAdditionanData() {


        ResponseDataFromASMContext asmContext = new ResponseDataFromASMContext();

        if (ASMUtility.isLoadedSamsungPass())
            asmContext.setAuthToken(AUTH_TOKEN);

        asmContext.setFinalchallenge(mFinalChallenge);
        asmContext.setNewcustomchallenge(mNewCustomChallenge);

        if (mPrivCertificate != null)
            asmContext.setPrivateCertificate(mPrivCertificate);

        if (mPrivPublicKey != null) {
            asmContext.setPrivatePublickey(mPrivPublicKey);
            try {
                byte[] pubKeyInfo = OPCertManagerUtil.getSequencePubkeyInfo(mPrivPublicKey);
                asmContext.setPrivateSequencePubkeyInfo(pubKeyInfo);
            } catch (Exception e) {
            }
        }

        return asmContext;
    }

    /**
     * Encodes the final challenge with the charset named by a decoded constant and hashes the
     * bytes through CryptoUtil. Either failure is logged and yields null, which stage 6 turns into
     * response code 1.
     */
    private byte[] hashFinalChallenge(String finalChallenge) {
        OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
        OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode("") + finalChallenge);

        byte[] finalBuffer = null;
        try {
            finalBuffer = finalChallenge.getBytes(GetRegistrationsOut.decode(""));
        } catch (UnsupportedEncodingException e1) {
            OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + e1.getMessage());
            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            return null;
        }

        byte[] hashValue = null;
        try {
            hashValue = CryptoUtil.hash(finalBuffer);
        } catch (StatusException e) {
            OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            return null;
        }
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        return hashValue;
    }

    /**
     * Asks OPPrivateCertManager to issue a private certificate for the public key from stage 7.
     * Three precondition failures throw StatusException before any request is made: no public key
     * (206089), no issue info (206090), or an issue type other than the decoded constant (206091).
     * Stage 12 turns these into a stage 10 response. The issue result comes back through a
     * callback, so this method returns before the result and stage 10 is posted from inside the
     * callback.
     */
    private void requestIssue(byte[] publicKey) throws StatusException {

        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        StatusException processorException = null;

        if (publicKey == null) {
            OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
            processorException = new StatusException(206089, SPassAdditionalDataContext.decode(""));
            throw processorException;
        }


        OPPrivateCertManager opMgr = new OPPrivateCertManager(m_context);
        AdditionalIssueInfoContext issueInfoContext = m_AdditionalInfoContext.getIssueInfoContext();

        if (issueInfoContext == null) {
            OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            processorException = new StatusException(206090, GetRegistrationsOut.decode(""));
            throw processorException;
        }

        if (!(SPassAdditionalDataContext.decode("").equals(issueInfoContext.getIssueType()))) {
            OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            processorException = new StatusException(206091, GetRegistrationsOut.decode(""));
            throw processorException;
        }

        OPByteUtils.initByteArray(mPrivCertificate);
        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + issueInfoContext.toString());

        opMgr.issue(publicKey, mPrivPOPSign,
                issueInfoContext.getRlCode(), issueInfoContext.getAuthCode(),
                issueInfoContext.getRlAddress(), new
                        OPBioCertResultCallback() {
                            @Override
                            public void onResult(int result, String msg, Bundle bundle) {
                                OnePassLogger.d(CLASS_NAME, SpassDesign.decode(""), FailureRecord.decodeString(""));
                                // Result 101200 is the only one treated as a completed issue, and
                                // even then an empty or missing "certificate" entry becomes error
                                // 206092. On success the code of 0 set in stage 9 is kept, so
                                // stage 10 commits. Any other result becomes the response code,
                                // narrowed to short, together with the manager's message.
                                if (result == 101200) {
                                    OnePassLogger.i(CLASS_NAME, SpassDesign.decode(""), FailureRecord.decodeString("") + bundle.toString());
                                    // The issued certificate is stored in the field that
                                    // getRespAdditionanData adds to the stage 10 extras.
                                    mPrivCertificate = bundle.getByteArray("certificate");
                                    if (mPrivCertificate == null || mPrivCertificate.length <= 0) {
                                        OnePassLogger.e(CLASS_NAME, SpassDesign.decode(""), FailureRecord.decodeString(""));
                                        mASMResponseCode = 206092;
                                        mASMResponseMessage = SpassDesign.decode("");
                                        sendEmptyMessage(10);
                                    } else {                                                                           //SUCCESS
                                        sendEmptyMessage(10);
                                    }
                                } else {
                                    mASMResponseCode = (short) result;
                                    mASMResponseMessage = msg;
                                    sendEmptyMessage(10);
                                }
                            }
                        });

    }

    /**
     * Returns the stage number that handleMessage last entered.
     */
    public int getCurrentStage() {
        OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode("") + mCurrentStage);
        return mCurrentStage;
    }

    /**
     * Runs one stage per message, keyed by msg.what; a what of 0 re-runs the stage stored in
     * mCurrentStage. Before the switch, any bundle that carries the token key updates AUTH_TOKEN,
     * so the token can arrive with the message for any stage.
     */
    @Override
    public void handleMessage(Message msg) {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        if (msg.what == 0x00)
            msg.what = mCurrentStage;

        Bundle bundle = msg.getData();
        if ((bundle != null) && (bundle.getString(SPassAdditionalDataContext.decode("")) != null)) {
            AUTH_TOKEN = bundle.getString(GetRegistrationsOut.decode(""));
        }

        OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + msg.what);
        switch (msg.what) {
            case 1:
                mCurrentStage = 1;
                // Both transactions open before anything can fail, because every failure path
                // posts stage 10 and stage 10 is where they are ended.
                mAuthDbHelper.beginAuthTransaction();
                mASMDbHelper.beginTransaction();

                mASMRequest = createRegisterRequest();
                if (mASMRequest == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                // The request's authenticator index selects a record in the ASM database. An
                // unknown index yields null and code 1.
                short record_index = mASMRequest.getAuthenticatorIndex();

                mSelectedAuthenticator = mASMDbHelper.getAuthenticator(record_index);
                if (mSelectedAuthenticator == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }

                // PrivateCert authenticator check
                if (!checkPrivateCertSatus(mSelectedAuthenticator.getAaid())) {
                    // checkPrivateCertSatus has already set the error and posted stage 10, so this
                    // branch only stops.
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }

                // Own authenticators use the in-package dialog helpers; all others go through the
                // SDK helper.
                mIsAsmOwnAuthenticator = ASMAccessDlgHelper.isPreDlgHelper(mSelectedAuthenticator.getAaid());
                mSelectedAaid = mSelectedAuthenticator.getAaid();

                if (mIsAsmOwnAuthenticator) {
                    m_dlgHelper = createDlgHelper(mSelectedAuthenticator.getAaid());
                    if (m_dlgHelper == null) {
                        mASMResponseCode = 1;
                        sendEmptyMessage(10);
                        OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                        return;
                    }

                    m_dlgHelper.setContext(m_context);

                } else {

                    m_dlgSDKHelper = createDlgSDKHelper(mSelectedAuthenticator.getAaid());
                    if (m_dlgSDKHelper == null) {
                        mASMResponseCode = 1;
                        sendEmptyMessage(10);
                        OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                        return;
                    }
                }
                if (mTemporaryKeyId != null) {
                    mTemporaryKeyId = null;
                }
                // A fresh 32-byte random id is drawn on every pass through stage 1, replacing any
                // earlier one.
                mTemporaryKeyId = new byte[32];
                try {
                    CryptoUtil.fillRandom(mTemporaryKeyId);
                } catch (StatusException e) {
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + e.getMessage());
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    sendEmptyMessage(10);
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                String temporaryKeyId = Base64Variants.encodeBytesToStringOption11(mTemporaryKeyId);

                if (mAddInfo == null) {
                    mAddInfo = new Bundle();
                }

                // The dialog extras always carry three values: the AAID, the temporary key id, and
                // the wrap key taken from the certificate in the KeyInfo stored for that AAID.
                mAddInfo.putString("aaid", mSelectedAuthenticator.getAaid());
                mAddInfo.putString("key_id", temporaryKeyId);
                KeyInfo ki = mAuthDbHelper.getKeyInfo(mSelectedAuthenticator.getAaid().getBytes());
                mAddInfo.putByteArray("wrap_key", ki.getCertificate());

                /*
                 * @brief Additional Information for Dialog
                 */
                if (m_AdditionalInfoContext != null) {
                    // Request-specific fields are added only when additional info was supplied.
                    mAddInfo.putString("transaction_id", m_AdditionalInfoContext.getTrId());
                    mAddInfo.putString("device_id", m_AdditionalInfoContext.getDeviceId());
                    mAddInfo.putStringArray(SPassAdditionalDataContext.decode(""), m_AdditionalInfoContext.getOnScreen());
                    mAddInfo.putString("siteId", m_AdditionalInfoContext.getSitdId());
                    mAddInfo.putString("", m_AdditionalInfoContext.getSvcId());
                    mAddInfo.putString(GetRegistrationsOut.decode(""), m_AdditionalInfoContext.getUserId());
                }

                if (mIsAsmOwnAuthenticator) {
                    // Routing for own authenticators works as follows. If isEvaluate fails, the
                    // request ends with 200239. The AAIDs compared first go straight to the setup
                    // dialog. The next compared AAID has its enrollment reset before setup. Any
                    // other AAID jumps to stage 4 when isEnrollment already reports an enrollment,
                    // and otherwise resets and runs setup. SDK authenticators continue in stage 11
                    // instead.
                    if (!m_dlgHelper.isEvaluate(mAddInfo)) {
                        mASMResponseCode = 200239;
                        sendEmptyMessage(10);
                        return;
                    } else if (("".equals(mSelectedAuthenticator.getAaid())
                            || ("".equals(mSelectedAuthenticator.getAaid())))) {
                        sendEmptyMessage(2);
                    } else if ("".equals(mSelectedAuthenticator.getAaid())) {
                        m_dlgHelper.resetEnrollment(mSelectedAuthenticator.getAaid(), false, mAddInfo);
                        sendEmptyMessage(2);
                    } else {
                        if (!m_dlgHelper.isEnrollment(mAddInfo)) {
                            m_dlgHelper.resetEnrollment(mSelectedAuthenticator.getAaid(), false, mAddInfo);
                            sendEmptyMessage(2);
                        } else {
                            sendEmptyMessage(4);
                            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                            return;
                        }
                    }
                } else
                    sendEmptyMessage(11);

                break;

            case 2:
                mCurrentStage = 2;

                if (mIsAsmOwnAuthenticator) {
                    // Stage 2 only opens the setup dialog, passing this message's data and the
                    // extras; nothing is posted from here.
                    m_dlgHelper.openSetupDialog(mSelectedAuthenticator.getAaid().getBytes(), msg.getData(), mAddInfo);
                } else {
                    m_dlgSDKHelper.openSetupDlg(msg.getData(), mAddInfo);
                }
                break;

            case 3:
                mCurrentStage = 3;

                // Stage 3 reads the setup dialog result. The failure flags are checked in a fixed
                // order, and the first one set decides the code. The order is: user cancel 3,
                // license 200242, custom key 200239, wrap 200240, verify 200241, then the vendor
                // flag, then internal error.
                Bundle verifyBundle = msg.getData();
                if (verifyBundle.getBoolean("usercancel")) {
                    mASMResponseCode = 3;
                    sendEmptyMessage(10);
                    OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                if (verifyBundle.getBoolean("licensefail")) {
                    mASMResponseCode = 200242;
                    sendEmptyMessage(10);
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                if (verifyBundle.getBoolean("customkeyfail")) {
                    mASMResponseCode = 200239;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                if (verifyBundle.getBoolean("wrapfail")) {
                    mASMResponseCode = 200240;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                if (verifyBundle.getBoolean("verifyfail")) {
                    mASMResponseCode = 200241;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                if (verifyBundle.getBoolean("samsungfail")) {
                    // The vendor failure code is offset by 10000 and narrowed to short, so a
                    // reported 5 becomes 10005.
                    mASMResponseCode = (short) (verifyBundle.getInt("samsungfailcode") + 10000);
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                if (verifyBundle.getBoolean("internalerror")) {
                    // A missing or zero internal error code falls back to 1, so the failure can
                    // never be reported as success.
                    mASMResponseCode = verifyBundle.getInt("internalerrorcode", 0);
                    if (mASMResponseCode == 0) {
                        mASMResponseCode = 1;
                    }
                    mASMResponseMessage = verifyBundle.getString("internalerrormessage");
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }

                // A wrap key is taken only when the bundle has one; otherwise any earlier key
                // stays in place.
                byte[] verifyWrapKey = verifyBundle.getByteArray(SPassAdditionalDataContext.decode(""));
                if (verifyWrapKey != null) {
                    mTemporaryWrapKey = verifyWrapKey;
                }

                mUVToken = verifyBundle.getByteArray("uvtoken");
                // The UV token is written to the authenticator record before the command is built,
                // and a failed write ends with code 1. Stages 3 and 5 both lead to stage 6.
                if (!mASMDbHelper.updateUvToken(mSelectedAuthenticator.getAaid(), mUVToken)) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
                    OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
                    return;
                }
                sendEmptyMessage(6);
                break;

            case 4:
                mCurrentStage = 4;

                // In stage 4, the TEE authenticator skips the input dialog and goes straight to
                // stage 5. Other authenticators open the registration input dialog, and the SDK
                // helper is told that stage 5 follows.
                if (mIsTEEAuthenticatorSelected) {
                    sendEmptyMessage(5);
                }
                else {
                    if (mIsAsmOwnAuthenticator) {
                        m_dlgHelper.openRegisterInputDialog(mSelectedAuthenticator.getAaid().getBytes(), msg.getData(), mAddInfo);
                    } else {
                        m_dlgSDKHelper.openRegDlg(msg.getData(), 5, mAddInfo);
                    }
                }
                break;

            case 5:
                mCurrentStage = 5;

                Bundle regBundle = msg.getData();
                // Stage 5 reads the registration dialog result. A wrap key is taken when present,
                // even if the user then turns out to have cancelled.
                byte[] regValueBuffer = regBundle.getByteArray(GetRegistrationsOut.decode(""));
                if (regValueBuffer != null) {
                    mTemporaryWrapKey = regValueBuffer;
                }

                boolean isUserCanceled = regBundle.getBoolean("usercancel");
                if (isUserCanceled) {
                    mASMResponseCode = 3;
                    sendEmptyMessage(10);
                    OnePassLogger.w(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                boolean hasError = regBundle.getBoolean("internalerror");
                if (hasError) {
                    mASMResponseCode = regBundle.getInt("internalerrorcode", 0);
                    if (mASMResponseCode == 0) {
                        mASMResponseCode = 1;
                    }
                    mASMResponseMessage = regBundle.getString("internalerrormessage");
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }

                mUVToken = regBundle.getByteArray("uvtoken");
                boolean res = mASMDbHelper.updateUvToken(mSelectedAuthenticator.getAaid(), mUVToken);
                if (!res) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                sendEmptyMessage(6);

                break;

            case 6:
                mCurrentStage = 6;
                // Stage 6 assembles the command from the access token, the final challenge hash
                // and the UV token stored earlier.
                byte[] khAccessToken = createKHAccessToken(mSelectedAuthenticator.getAaid());
                if (khAccessToken == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                // When the additional info holds no custom challenge, the request's own final
                // challenge is hashed unchanged and mFinalChallenge stays unset.
                String finalChallenge = (m_AdditionalInfoContext != null) ? m_AdditionalInfoContext.getCustomChallenge() :
                        null;

                if (finalChallenge == null) {
                    finalChallenge = mASMRequest.getArgs().getFinalChallenge();
                } else {
                    String oldFinalChallenge = mASMRequest.getArgs().getFinalChallenge();

                    // A custom challenge is parsed from JSON and given an extension holding one
                    // command. If the job type matches the decoded constant, that command also
                    // carries SPassActivity.CERTIFICATE. The Base64 JSON of the command list
                    // becomes the extension. ASMUtility then merges the old final challenge with
                    // the updated custom challenge to form the challenge that is hashed and
                    // returned.
                    CustomChallengeContext custChallengeContext = CustomChallengeContext.fromJSON(finalChallenge);
                    ExtensionContext extContext = new ExtensionContext();

                    String job_type = m_AdditionalInfoContext.getJobType();

                    OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + job_type);

                    if (SPassAdditionalDataContext.decode("").equalsIgnoreCase(job_type)) {
                        extContext.setCommand(GetRegistrationsOut.decode(""));
                        extContext.setCertificate(SPassActivity.CERTIFICATE);
                    }

                    CustomCmdsContext commandsContext = new CustomCmdsContext();
                    commandsContext.addCommand(extContext.getObject());

                    custChallengeContext.setExtension(commandsContext.toJSONB64());

                    finalChallenge = ASMUtility.getNewFinalChallengeParmas(oldFinalChallenge, custChallengeContext.getCustomChallenge());

                    mFinalChallenge = finalChallenge; // Set the final Challenge for response ASM
                    mNewCustomChallenge = custChallengeContext.toJSON();
                }
                byte[] finalChallengeHash = hashFinalChallenge(finalChallenge);
                if (finalChallengeHash == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                // The command is kept in a field because stage 7 runs from a later message.
                mRegisterCommandTLV = createRegisterCmdTLV(finalChallengeHash, khAccessToken);
                if (mRegisterCommandTLV == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }

                sendEmptyMessage(7);
                break;

            case 7:
                mCurrentStage = 7;

                Bundle responseBundle = msg.getData();
                // Stage 7 runs the command. On the TEE path, the register call is skipped when the
                // bundle already has "resultCode"; otherwise it goes through FingerKeyChain. A
                // StatusException's code and message become the response.
                AuthRegister authRegister = new AuthRegister();
                if (mIsTEEAuthenticatorSelected) {
                    boolean hasResultCode = responseBundle.containsKey("resultCode");
                    if (!hasResultCode) {
                        try {
                            mRegisterResponseTLV = authRegister.registerWithTee(m_context, mRegisterCommandTLV, FingerKeyChain.getInstance());
                        } catch (StatusException e) {
                            OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                            OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + e.getMessage());

                            mASMResponseCode = (short) e.getErrorCode();
                            mASMResponseMessage = e.getMessage();
                            sendEmptyMessage(10);
                            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                            return;
                        }
                        if (mRegisterResponseTLV == null) {
                            OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                            mASMResponseCode = 1;
                            sendEmptyMessage(10);
                            OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                            return;
                        }
                    }
                    // For an own TEE authenticator, the last key id from FingerKeyChain is added
                    // to the bundle and the input dialog reopens. The break skips the wrap-key
                    // wipe and posts no stage 8.
                    if (mIsAsmOwnAuthenticator) {
                        responseBundle.putByteArray("keyId", FingerKeyChain.getInstance().getLastKey());
                        OnePassLogger.printHex(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""), FingerKeyChain.getInstance().getLastKey());
                        m_dlgHelper.openRegisterInputDialog(mSelectedAuthenticator.getAaid().getBytes(), responseBundle, mAddInfo);
                        break;
                    }
                } else {
                    try {
                        // The software path also keeps the certificate and signature from
                        // AuthRegister; stage 12 builds the issue request from them.
                        mRegisterResponseTLV = authRegister.register(m_context, mRegisterCommandTLV, mTemporaryWrapKey, mTemporaryKeyId);
                        mPrivPublicKey = authRegister.getCertificate();
                        mPrivPOPSign = authRegister.getSignature();
                    } catch (StatusException e) {
                        OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                        OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + e.getMessage());

                        mASMResponseCode = (short) e.getErrorCode();
                        mASMResponseMessage = e.getMessage();
                        sendEmptyMessage(10);
                        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                        return;
                    }
                }

                // The wrap key is not needed once the command has run, so its bytes are zeroed in
                // place.
                if (mTemporaryWrapKey != null) {
                    Arrays.fill(mTemporaryWrapKey, (byte) 0x00);
                }
                sendEmptyMessage(8);
                break;

            case 8:
                mCurrentStage = 8;

                // In stage 8, when isErrorBundle returns true it has already posted stage 10, so
                // the TEE path only stops here.
                if (mIsTEEAuthenticatorSelected && isErrorBundle(msg)) {
                    OnePassLogger.w(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                try {
                    // A reply that fails to parse ends with code 1. A parsed non-zero status is
                    // mapped through getASMErrorCode.
                    mRegisterResponse = RegisterCmdResponse.parse(mRegisterResponseTLV);
                } catch (StatusException e) {
                    String tmp = GetRegistrationsOut.decode("");
                    tmp += e.getMessage();

                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), tmp);
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                if (mRegisterResponse.getStatus().shortValue() != 0) {
                    mASMResponseCode = getASMErrorCode(mRegisterResponse.getStatus());
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                sendEmptyMessage(9);
                break;

            case 9:
                mCurrentStage = 9;
                // Stage 9 builds the client output: the assertion scheme comes from the
                // authenticator title, and the assertion is the Base64 response body.
                mRegisterOut = new RegisterOut();
                mRegisterOut.setAssertionScheme(mSelectedAuthenticator.getTitle());
                byte[] regResBuffer = mRegisterResponse.getBody();
                mRegisterOut.setAssertion(Base64Variants.encodeBytesToStringOption11(regResBuffer));

                RegistrationEntry regsEntry = createASMRegisterInfo();
                // A failed insert ends with code 1, so stage 10 ends both transactions without
                // committing them.
                if (!mASMDbHelper.insertEntry(regsEntry)) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
                    return;
                }
                ArrayList<RegistrationEntry> regEntries = mASMDbHelper.getEntries();
                for (int i = 0; i < regEntries.size(); i++) {
                    OnePassLogger.i(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + i + SPassAdditionalDataContext.decode("") + regEntries.get(i).getKeyHandle());
                }
                // The code is set to 0 before stage 12, so a successful issue callback only has to
                // post stage 10.
                mASMResponseCode = 0;
                if (mCanIssuePrivateCert)
                    sendEmptyMessage(12);
                else
                    sendEmptyMessage(10);
                break;

            case 10:
                mCurrentStage = 10;

                // Stage 10 is the single exit. Only code 0 attaches the output and commits both
                // transactions, but ending them happens for every code. If ending throws, the
                // method returns without replying to the client.
                RegisterResponse regResFail = new RegisterResponse();
                regResFail.setStatusCode(mASMResponseCode);
                if (mASMResponseCode == 0) {
                    regResFail.setResponseData(mRegisterOut);
                    mAuthDbHelper.commitAuthTransaction();
                    mASMDbHelper.commitTransaction();
                } else {
                    OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode("") + mASMResponseCode);
                }
                try {
                    mAuthDbHelper.endAuthTransaction();
                    mASMDbHelper.endTransaction();
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode("") + e.getMessage());
                    OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
                    OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
                    return;
                }

                // The reply always uses RESULT_OK, and the status code inside the JSON carries
                // success or failure. The extras from getRespAdditionanData go alongside it, plus
                // any non-empty message under "resultMsg".
                String regResJson = regResFail.toPrettyJson();
                OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode("") + regResJson);
                Bundle bundle2 = new Bundle();
                bundle2.putString("message", regResJson);
                bundle2.putString(GetRegistrationsOut.decode(""), getRespAdditionanData().toJSON());

                if (mASMResponseMessage != null && (!mASMResponseMessage.isEmpty())) {
                    bundle2.putString("resultMsg", mASMResponseMessage);
                }

                // After release has cleared mActivity, no reply is sent.
                if (mActivity != null) mActivity.responseToFidoClient(bundle2, Activity.RESULT_OK);

                break;

            case 11:
                mCurrentStage = 11;
                // Stage 11 is the SDK path. Unless the AAID equals one of the listed identifiers,
                // the SDK helper resets enrollment with this message's data. For those
                // identifiers, the flow goes straight to the setup dialog.
                if (!"".equals(mSelectedAuthenticator.getAaid()) &&
                        !"".equals(mSelectedAuthenticator.getAaid()) &&
                        !"".equals(mSelectedAuthenticator.getAaid())) {
                    m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
                } else
                    sendEmptyMessage(2);
                break;

            case 12:
                mCurrentStage = 12;

                // Stage 12 starts the certificate issue. Failures thrown before the request is
                // made become a stage 10 response: a StatusException keeps its code and message,
                // and any other exception uses 206039. After a successful start, the callback
                // inside requestIssue posts stage 10.
                try {
                    // BioCert Sdk 발급 구간
                    requestIssue(mPrivPublicKey);
                } catch (StatusException e) {
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + e.toString());

                    mASMResponseCode = (short) e.getErrorCode();
                    mASMResponseMessage = e.getMessage();
                    sendEmptyMessage(10);
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode("") + e.toString());

                    mASMResponseCode = 206039;
                    mASMResponseMessage = e.getMessage();
                    sendEmptyMessage(10);
                }
                break;

        }
    }

    /**
     * This method checks whether the bundle contains an error or not.
     *
     * @param msg The message
     * @return {@code true} if the bundle contains an error otherwise {@code false}
     */
    public boolean isErrorBundle(Message msg) {
        // Besides testing the bundle, this method handles the error. The first flag set among user
        // cancel (3), verify (200241), wrap (200240) and internal error sets the response code and
        // posts stage 10. For internal error, the code comes from the bundle and falls back to 1
        // when missing or zero. A null bundle, or one with no flag set, returns false and posts
        // nothing.
        OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));

        Bundle bundle = msg.getData();
        if (bundle == null) {
            OnePassLogger.w(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            return false;
        }
        if (bundle.getBoolean("usercancel")) {
            mASMResponseCode = 3;
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            return true;
        }
        if (bundle.getBoolean("verifyfail")) {
            mASMResponseCode = 200241;
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            return true;
        }
        if (bundle.getBoolean("wrapfail")) {
            mASMResponseCode = 200240;
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            return true;
        }
        if (bundle.getBoolean("internalerror")) {
            mASMResponseCode = bundle.getInt("internalerrorcode", 0);
            if (mASMResponseCode == 0) {
                mASMResponseCode = 1;
            }
            mASMResponseMessage = bundle.getString("internalerrormessage");
            sendEmptyMessage(10);
            OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
            return true;
        }
        OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), SPassAdditionalDataContext.decode(""));
        return false;
    }

    /**
     * Clears the activity and context references, so any later stage 10 sends no reply. It passes
     * each held buffer to OPByteUtils.initByteArray and releases the SDK helper when one exists.
     */
    public void release() {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));

        mActivity = null;
        m_context = null;
        OPByteUtils.initByteArray(mRegisterCommandTLV);
        OPByteUtils.initByteArray(mRegisterResponseTLV);
        OPByteUtils.initByteArray(mPrivPublicKey);
        OPByteUtils.initByteArray(mPrivCertificate);
        OPByteUtils.initByteArray(mTemporaryKeyId);
        OPByteUtils.initByteArray(mTemporaryWrapKey);
        if (m_dlgSDKHelper != null) m_dlgSDKHelper.release();

        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
    }

    /**
     * Must be called before startStage, because stage 1 reads the job type from this object.
     */
    public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        m_AdditionalInfoContext = additionalInfo;
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
    }

    /**
     * Must be set before startStage, because stage 1 already needs it to build the dialog helpers.
     */
    public void setContext(Context context) {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
        m_context = context;
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
    }

    /**
     * Stage 1 runs synchronously on the calling thread through a direct handleMessage call; every
     * later stage arrives as a posted message.
     */
    public void startStage() {
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));

        Message msg = new Message();
        msg.what = 1;
        handleMessage(msg);
        OnePassLogger.d(CLASS_NAME, SPassAdditionalDataContext.decode(""), GetRegistrationsOut.decode(""));
    }
}

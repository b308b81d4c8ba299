/*
 * Runs one authenticate request as a chain of numbered stages. handleMessage switches on the
 * message's what code; each stage records itself in m_currentStage and requests the next stage
 * with sendEmptyMessage. Stage 1 parses the request string, picks the authenticator and its dialog
 * helper, and checks enrollment and certificate status. Stages 2 to 11 handle user verification,
 * transaction confirmation, building the sign command, signing and optional key-handle selection.
 * Stage 13 commits or rolls back the two database transactions opened in stage 1 and hands the
 * response bundle to the activity. Stages 4, 6 and 11, and the TEE re-entries of stage 8, are
 * never sent from this class; they arrive as messages from the dialogs and activity it opens.
 * setContext and setAdditionalInfo must be called before startStage, because stage 1 reads both
 * fields.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import app.util.GeneralUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.biocertmanager.OPPrivateCertManager;
import com.priretec.onepass.biocertmanager.callback.OPBioCertResultCallback;
import com.priretec.onepass.biocertmanager.util.OPCertManagerUtil;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.codec.Base64Variants;
import com.priretec.onepass.fido.crypto.CryptoUtil;
import com.priretec.onepass.fido.protocol.StatusException;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.ASMConst;
import com.priretec.onepass.oms.asm.api.ASMAuthProc;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassActivity;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChainRSA;
import com.priretec.onepass.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.asm.command.AuthenticateRequest;
import com.priretec.onepass.oms.asm.command.AuthenticateResponse;
import com.priretec.onepass.oms.asm.command.GetInfoOut;
import com.priretec.onepass.fido.uaf.protocol.Transaction;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.context.CustomCmdsContext;
import com.priretec.onepass.oms.asm.context.ExtensionContext;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.asm.storage.AuthenticatorInfo2;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.asm.utility.ShowMemory;
import com.priretec.onepass.oms.auth.AuthSignProcessor;
import com.priretec.onepass.oms.auth.AuthenticatorValidator;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.model.KeyInfo;
import com.priretec.onepass.oms.model.TokenColumns;
import com.priretec.onepass.oms.sign.RegisterCmd;
import com.priretec.onepass.oms.sign.SignCmdResp;
import com.priretec.onepass.oms.sign.SignCommand;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance serves one request. Its fields carry state from stage to stage, and release clears
 * the sensitive buffers and drops UI references once the request is done.
 */
public class ASMAuthenticateHandler extends ASMAuthProc
{
	/**
	 * Stage codes, used as Message.what values. handleMessage treats what 0 as "re-run the
	 * recorded stage", so the codes start at 1 and run to 15.
	 */
	public static final int Stage01_Start = 1;
	public static final int Stage02_VerifyUVToken = 2;
	public static final int Stage03_VerifyUser = 3;
	public static final int Stage04_CheckUserVerification = 4;
	public static final int Stage05_CheckTransactionContent = 5;
	public static final int Stage06_CheckUserConfirmTC = 6;
	public static final int Stage07_GenerateSignCmd = 7;
	public static final int Stage08_CallAuthSign = 8;
	public static final int Stage09_CheckSignCmdResp = 9;
	public static final int Stage10_SelectOneKeyHandle = 10;
	public static final int Stage11_CheckKeyHandleSelection = 11;
	public static final int Stage12_GenerateAuthenticateOut = 12;
	public static final int Stage13_ReturnAuthenticateResponse = 13;
	public static final int Stage14_ResetEnrollment = 14;
	public static final int Stage15_UpdatePrivateCert = 15;

	private static final String CLASS_NAME = "ASMAuthenticateHandler";
	/**
	 * Last stage entered. handleMessage substitutes it for an incoming what of 0, and
	 * getCurrentStage exposes it.
	 */
	int m_currentStage;
	private Context m_context;
	/**
	 * Opens the transaction-confirm and user-selection dialogs and receives the final response.
	 * release sets it to null, after which stage 13 only logs instead of responding.
	 */
	private ASMProcessorActivity m_activity;
	private String m_strRequest;
	AuthenticateRequest m_request;
	/**
	 * Chosen in stage 1 by ASMAccessDlgHelper.isPreDlgHelper. Every later UI step uses m_dlgHelper
	 * when true and m_dlgSDKHelper when false, and stage 1 builds only the one selected.
	 */
	boolean m_isDlgHelper;
	ASMAccessDlgHelper m_dlgHelper;
	ASMAccessDlgSDKHelper m_dlgSDKHelper;
	/**
	 * Kept after serialization so stage 11 can swap in the single chosen key handle and serialize
	 * again without rebuilding the other fields.
	 */
	SignCommand m_signCmd;
	byte[] m_signCmdTLV;
	/**
	 * Parsed response. Stage 8 parses it in SDK-UI mode to decide on a retry, and stage 9 parses
	 * it again for the status, entries and raw assertion bytes.
	 */
	SignCmdResp m_signResp;
	byte[] m_signRespTLV;
	AuthenticatorInfo2 m_authenticator;
	AuthenticatorDatabase m_asmDbHelper;
	AuthenticateIn m_authenticateIn;
	Transaction m_transaction;
	/**
	 * Decoded key handles, sent as the sign command's entries. Stage 11 replaces the array with a
	 * one-element array holding the handle at the index the user picked.
	 */
	byte[][] m_keyHandles;
	/**
	 * Stage 1 reads it from the ASM database. Stage 4 replaces it with the token the dialog
	 * returns and stores it back. createSignCmdTLV puts it in the command's extra field.
	 */
	byte[] m_uvToken;
	private AuthenticateOut m_authenticateOut;
	/**
	 * Zero means success in stage 13, which is the only case where the database transactions are
	 * committed and the output is attached. Any non-zero value set by a failing stage is what the
	 * caller receives.
	 */
	private int m_statusCode;
	private String m_statusMessage;
	/**
	 * Wrap key returned by the verification dialog in stage 4, passed to processSign in stage 8,
	 * then zero-filled there whether signing succeeded or failed.
	 */
	byte[] m_tmpWrapKey;
	/**
	 * Second wrap key, used only for the retry in stage 8 when the first sign response has a
	 * non-zero status in SDK-UI mode.
	 */
	byte[] m_tmpWrapKey2;
	AuthManager m_authDbHelper;
	/**
	 * 정보량 추가에 대한 데이터
	 */
	AdditionalInfoContext m_additionalInfoContext;


	/**
	 * Bundle handed to the dialog helpers. Stage 1 creates it and fills it with the AAID, first
	 * key ID, wrap key and additional-info fields.
	 */
	private Bundle mAddInfo;
	/**
	 * Set to 1 only when createDlgHelper builds the TEE fingerprint helper. Stages 1, 8 and 9
	 * compare it with ASMConst.TEE_HANDLER to choose the TEE path.
	 */
	int handlerType = 0;
	/**
	 * Updated from any incoming message bundle that carries the token key, whatever the stage. It
	 * is added to the response data only when the ASMUtility check guarding it passes.
	 */
	private String AUTH_TOKEN;
	/**
	 * Multi-signature data from AuthSignProcessor. getRespAdditionanData hands it over once and
	 * then sets it to null.
	 */
	private ResponseMultiSignDataContext[] mResponseMultiSignedData;
	/**
	 * Single-slot out-parameter for processSignWithTee. The TEE path clears slot 0, lets the
	 * processor write a key id there, then forwards it to the dialog.
	 */
	byte[][] m_keyId = new byte[1][0];
	/**
	 * Additional data
	 */
	private boolean mCanUpdatePrivateCert = false;
	/**
	 * Stage 8 fills the public key and both signatures from AuthSignProcessor, and the update
	 * callback fills the certificate. They feed stage 15 and the response data, and release clears
	 * them.
	 */
	private byte[] mPrivCertificate = null;
	private byte[] mPrivPublicKey = null;
	private byte[] mPrivPopSign = null;
	private byte[] mPrivProtectionSign = null;
	/**
	 * AAID of the authenticator picked in stage 1. It is later compared with fixed values to
	 * choose the RSA or default TEE key chain and the source of the signed data.
	 */
	String mSelectedAaid;
	/**
	 * Set only when stage 7 rewrites the final challenge with a custom extension. Both values are
	 * then returned to the app in the additional response data.
	 */
	String m_finalChallenge;
	String m_newCustomChallenge;

	/**
	 * Constructor
	 * @param activity
	 * @param request
	 * @param asmDbHelper
	 * @param authManager
	 */
	public ASMAuthenticateHandler(ASMProcessorActivity activity, String request, AuthenticatorDatabase asmDbHelper, AuthManager authManager)
	{
		OnePassLogger.d(CLASS_NAME,TokenColumns.decode(""),GetInfoOut.decode(""));
		// Only stores the collaborators and clears buffers; nothing runs until startStage. The
		// context arrives separately through setContext.
		m_activity = activity;
		m_strRequest = request;
		m_asmDbHelper = asmDbHelper;
		m_authDbHelper = authManager;
		initData();
		OnePassLogger.d(CLASS_NAME,TokenColumns.decode(""),GetInfoOut.decode(""));
	}

	/**
	 * Base 64 URL Decoder
	 *
	 * @param base64url_encoded_data
	 * @return
	 */
	private byte[][] base64urlDecoder(String[] base64url_encoded_data)
	{
		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		// Decodes each entry with decodeStringOption8 and keeps input order. An empty array yields
		// null rather than an empty array, and stage 7 turns that null into status 200239. A null
		// array fails on length.
		int entry_cnt = base64url_encoded_data.length;
		if (entry_cnt == 0)
		{
			OnePassLogger.w(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			return null;
		}

		byte[][] key_id_list = new byte[entry_cnt][];

		for (int i = 0; i < entry_cnt; i++)
		{
			key_id_list[i] = Base64Variants.decodeStringOption8(base64url_encoded_data[i]);
		}
		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		return key_id_list;
	}


	/**
	 * Private Certificate 만료 및 폐기 상태 처리
	 *
	 * @param wrapKey  AAID bytes of the selected authenticator
	 * @throws StatusException
	 */
	private void checkPrivateCertStatus(byte[] wrapKey) throws StatusException
	{
		OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));

		// Without additional info or its certificate list, the check fails with 206099 before any
		// lookup.
		if (m_additionalInfoContext == null || m_additionalInfoContext.getCertInfoContext() == null)
		{
			OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			throw new StatusException(206099, GetInfoOut.decode(""));
		}

		AdditionalCertInfoContext certInfo = null;
		// Takes the first entry whose AAID, as default-charset bytes, equals the given bytes.
		// Stage 1 passes the stored key handle bytes here.
		for (AdditionalCertInfoContext item : m_additionalInfoContext.getCertInfoContext())
		{
			if (Arrays.equals(item.getAaid().getBytes(), wrapKey))
			{
				certInfo = item;
				break;
			}
		}

		// No matching certificate entry ends the check with 206067, which stage 1 reports as the
		// response status.
		if (certInfo == null)
		{
			OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			throw new StatusException(206067, TokenColumns.decode(""));
		}


		String errorCodeStr = certInfo.getStatusCode();
		int errorCode = 0;

		if (errorCodeStr.isEmpty() || errorCodeStr.equals("") == false)
		{
			OnePassLogger.e(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + errorCodeStr);
			errorCode = Integer.valueOf(errorCodeStr).intValue();

			throw new StatusException(errorCode, GetInfoOut.decode(""));
		}
		else
		{
			// When no status error applies, only the matching job type enables the certificate
			// update later run in stage 15; any other job type clears the flag.
			String jobType = m_additionalInfoContext.getJobType();

			if (TokenColumns.decode("").equalsIgnoreCase(jobType))
			{
				mCanUpdatePrivateCert = true;
			}
			else
			{
				mCanUpdatePrivateCert = false;
			}

			OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		}

	}


	/**
	 * ASM Request 생성
	 *
	 * @return
	 */
	private AuthenticateRequest createAuthenticateRequest()
	{
		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		// Any parse exception is logged and turned into null, which stage 1 reports as status 1
		// before any other state is set.
		AuthenticateRequest request = null;
		try
		{
			request = AuthenticateRequest.parse(m_strRequest);
		}
		catch (Exception e)
		{
			OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			return null;
		}

		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		return request;
	}

	/**
	 * 기존 UI 생성
	 *
	 * @param aaid
	 * @return
	 */
	private ASMAccessDlgHelper createDlgHelper(String aaid)
	{
		// Picks a legacy dialog helper by testing substrings of the AAID in order, so the first
		// matching branch wins. It returns null when a helper is already held or no branch
		// matches, and stage 1 reports that null as status 1.
		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + aaid);

		if (m_dlgHelper == null)
		{
			OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));

			if (aaid.contains("") || aaid.contains(""))
			{
				return new ASMAccessOSFingerDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
			else if (aaid.contains(""))
			{
				// Only this branch sets handlerType, which sends stages 1, 8 and 9 down the TEE
				// path.
				handlerType = 1;
				return new ASMAccessOSFingerTeeDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
			else if (aaid.contains("") || aaid.contains(""))
			{
				return new ASMAccessPinDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
			else if (aaid.contains(""))
			{
				// m_authenticateIn is already set in stage 1 before this call. The two helpers
				// built here get the same arguments except the mode value, 1 or 2.
				return new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this,
					1, m_additionalInfoContext, m_authenticateIn.getAppID());
			}
			else if (aaid.contains(""))
			{
				return new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this,
					2, m_additionalInfoContext, m_authenticateIn.getAppID());
			}
			else if (aaid.contains(""))
			{
				return new ASMAccessSilentDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
		}
		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		return null;
	}

	/**
	 * SDK UI 생성
	 *
	 * @param aaid
	 * @return
	 */
	private ASMAccessDlgSDKHelper createDlgSDKHelper(String aaid)
	{
		// Asks ASMAccessDlgSDKHelper.getInstance for a helper bound to this AAID and handler only
		// when none is held yet. Otherwise it returns null, which stage 1 reports as status 1.
		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + aaid);

		if (m_dlgSDKHelper == null)
		{
			OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			return ASMAccessDlgSDKHelper.getInstance(m_context,m_asmDbHelper, m_authDbHelper, this, aaid, m_activity);
		}
		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		return null;
	}

	/**
	 * KeyHandle Access Token 생성
	 *
	 * @return
	 */
	private byte[] createKHAccessToken(String aaid) throws StatusException
	{
		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));

		// The token is built from four values: the app ID bytes as salt, the stored access-token
		// hash for the AAID, and this context's persona and caller IDs.
		// ASMUtility.generateKHAccessToken combines them, and the result goes into the sign
		// command's signature field.
		byte[] salt = m_authenticateIn.getAppID().getBytes();
		byte[] hash;
		byte[] persona_id;
		byte[] caller_id;
		byte[] accessToken;

		hash = m_asmDbHelper.getAccessTokenHash(aaid);
		persona_id = ASMUtility.getPersonaId(m_context);
		caller_id = ASMUtility.getCallerID(m_context);
		accessToken = ASMUtility.generateKHAccessToken(salt, hash, persona_id, caller_id);

		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		return accessToken;
	}

	/**
	 * Sign Command TLV 생성
	 *
	 * @param finalChallenge
	 * @param keyAccessToken
	 * @return
	 */
	private byte[] createSignCmdTLV(byte[] finalChallenge, byte[] keyAccessToken)
	{
		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		m_signCmd = new SignCommand();
		// Only the low 8 bits of the authenticator index are kept for the type field; for example,
		// index 3 gives type 3.
		short index = m_request.getAuthenticatorIndex();
		Byte type = (byte) index;
		m_signCmd.setType(type);
		// The key-handle field carries the app ID bytes. The stored key handles themselves go in
		// as the command's entries.
		m_signCmd.setKeyHandle(m_authenticateIn.getAppID().getBytes());
		m_signCmd.setChallenge(finalChallenge);
		m_signCmd.setEntries(m_keyHandles);
		m_signCmd.setSignature(keyAccessToken);
		// The decoded transaction content becomes the app parameter only when stage 5 picked a
		// transaction. Otherwise the field is left unset.
		if (m_transaction != null)
		{
			byte[] app_param = Base64Variants.decodeStringOption8(m_transaction.getContent());
			m_signCmd.setAppParam(app_param);
		}
		m_signCmd.setExtra(m_uvToken);

		byte[] signCmdTLV = null;
		try
		{
			// A serialization failure returns null, which stage 7 reports as status 1.
			signCmdTLV = m_signCmd.toBytes();
		}
		catch (StatusException e)
		{
			OnePassLogger.e(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			return null;
		}

		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		return signCmdTLV;
	}

	/**
	 * Response as ASM Error Code
	 *
	 * @param code
	 * @return
	 */
	private int getASMErrorCode(Short code)
	{
		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		OnePassLogger.i(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + code);

		// Maps the authenticator status to the ASM status: 2 stays 2 and 5 becomes 3, the same
		// code user cancel uses elsewhere here. Any other value is negated and narrowed to short;
		// for example, status 7 returns -7.
		if (code == 2)
		{
			OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			return 2;
		}
		else if (code == 5)
		{
			OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			return 3;
		}
		else if (code == 200240)
		{
			OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			return 200240;
		}
		else
		{
			OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			return (short) (code * -1);
		}
	}

	/**
	 * Authenticator별 KeyHandle 추출 리스트
	 *
	 * @param aaid
	 * @return
	 */
	private byte[][] getKeyHandles(String aaid)
	{
		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + aaid);
		// Key handles are scoped by AAID, the request's app ID, and the caller and persona IDs.
		// The IDs are encoded with encodeBytesToStringOption11 before the database lookups.
		String app_id = m_authenticateIn.getAppID();
		String[] key_id_list = m_authenticateIn.getKeyIDs();
		String keyhandle;
		String caller_id;
		String persona_id;
		byte[] key_handle;

		//1. get callerId
		byte[] caller_id_byte = ASMUtility.getCallerID(m_context);
		// A missing caller ID, or the missing persona ID below, returns null, which stage 7
		// reports as status 200239.
		if (caller_id_byte == null)
		{
			OnePassLogger.w(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			return null;
		}

		caller_id = Base64Variants.encodeBytesToStringOption11(caller_id_byte);
		OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + caller_id);

		//2. get PersonaId
		byte[] persona_id_byte = ASMUtility.getPersonaId(m_context);
		if (persona_id_byte == null)
		{
			OnePassLogger.w(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			return null;
		}

		persona_id = Base64Variants.encodeBytesToStringOption11(persona_id_byte);
		OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + persona_id);

		// 3. no key IDs given: look up all key handles by caller id and persona id
		if (key_id_list == null)
		{
			// With no key IDs in the request, every stored handle for this scope is used. This
			// also assigns m_keyHandles, which stage 7 overwrites with the same return value.
			String[] key_handle_list = m_asmDbHelper.getKeyHandleList(aaid, app_id, caller_id, persona_id);
			if (key_handle_list == null)
			{
				OnePassLogger.w(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
				OnePassLogger.w(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
				OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + app_id);
				OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
				return null;
			}

			//Base64 URL Decoder
			m_keyHandles = base64urlDecoder(key_handle_list);

			OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			return m_keyHandles;
		}

		// 3. key IDs given: look up one key handle per key ID
		else
		{
			// Key IDs with no stored handle are logged and skipped, so the result can be shorter
			// than the ID list. For example, three IDs with one unknown yield a two-element array.
			ArrayList<byte[]> keyHandleList = new ArrayList<byte[]>();
			int keyHandleCount = key_id_list.length;
			int keyHandleIndex = 0;
			for (int i = 0; i < keyHandleCount; i++)
			{
				keyhandle = m_asmDbHelper.getKeyHandle(aaid, app_id, caller_id, persona_id, key_id_list[i]);
				if (keyhandle == null)
				{
					OnePassLogger.w(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					OnePassLogger.w(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + aaid);
					OnePassLogger.w(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + key_id_list[i]);
				}
				else
				{
					key_handle = Base64Variants.decodeStringOption8(keyhandle);
					keyHandleList.add(key_handle);
					keyHandleIndex = keyHandleIndex + 1;
				}
			}

			// keyHandleIndex equals the list size, so toArray fills this exactly-sized array in
			// list order.
			byte[][] key_handle_list = new byte[keyHandleIndex][];
			keyHandleList.toArray(key_handle_list);

			OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + keyHandleIndex);

			// If no ID resolved, the result is null rather than an empty array, so stage 7 stops
			// with 200239.
			if (keyHandleIndex == 0)
			{
				OnePassLogger.w(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
				OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
				return null;
			}
			else
			{
				OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
				return key_handle_list;
			}
		}
	}

	/**
	 * 응용프로그램에 전달할 추가 데이터
	 *
	 * @return
	 */
	private ResponseDataFromASMContext getRespAdditionanData()
	{
		// Collects extra values for the calling app; stage 13 serializes the result as JSON into
		// the response bundle.
		ResponseDataFromASMContext data = new ResponseDataFromASMContext();
		if(ASMUtility.isLoadedSamsungPass()) {
			data.setAuthToken(AUTH_TOKEN);
		}

		data.setFinalchallenge(m_finalChallenge);
		data.setNewcustomchallenge(m_newCustomChallenge);

		if (m_additionalInfoContext != null)
		{
			String jobType = m_additionalInfoContext.getJobType();
			// For the first job type, signed data comes from SPassActivity's static fields for the
			// matched AAIDs. Each field is read and then set to null so a later request cannot
			// pick it up again. For other AAIDs it comes from this handler's multi-sign data,
			// which is also cleared after use.
			if (TokenColumns.decode("").equalsIgnoreCase(jobType)) {
				if ("".equals(mSelectedAaid) ||
						"".equals(mSelectedAaid)) {
					data.setP7SignedData(SPassActivity.SIGN_DATA);
					SPassActivity.SIGN_DATA = null;
					data.setP7SignedDataList(SPassActivity.SIGN_DATA_LIST);
					SPassActivity.SIGN_DATA_LIST = null;
					data.setMultiSignedData(SPassActivity.SIGN_DATA_MULTI);
					SPassActivity.SIGN_DATA_MULTI = null;
				}
				else if (mResponseMultiSignedData != null)
				{
					data.setMultiSignedData(this.mResponseMultiSignedData);
					mResponseMultiSignedData = null;
				}
			} else if (GetInfoOut.decode("").equalsIgnoreCase(jobType))
			{
				if (mPrivCertificate != null)
				{
					data.setPrivateCertificate(mPrivCertificate);
				}
				if (mPrivPublicKey != null)
				{
					try
					{
						data.setPrivateSequencePubkeyInfo(OPCertManagerUtil.getSequencePubkeyInfo(mPrivPublicKey));
						data.setPrivatePublickey(mPrivPublicKey);
					}
					catch (Exception e)
					{
						OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + e.toString());
					}
				}
			}
		}

		return data;
	}

	/**
	 * Final Challenge Hash
	 *
	 * @param finalChallenge
	 * @return
	 */
	private byte[] hashFinalChallenge(String finalChallenge)
	{
		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + finalChallenge);

		byte[] chal_byte = null;
		byte[] ret_byte = null;

		try
		{
			// Encodes the challenge with the charset named by the decoded constant and hashes it
			// with CryptoUtil.hash. Either failure returns null, which stage 7 reports as status
			// 1.
			chal_byte = finalChallenge.getBytes(GetInfoOut.decode(""));
		}
		catch (UnsupportedEncodingException e)
		{
			OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			return null;
		}

		try
		{
			ret_byte = CryptoUtil.hash(chal_byte);
		}
		catch (StatusException e)
		{
			OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			return null;
		}

		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		return ret_byte;
	}

	/**
	 * Initialize Data
	 */
	private void initData()
	{
		// Called once from the constructor, before any stage runs, so every request starts without
		// a helper or multi-sign data.
		m_dlgSDKHelper = null;
		OPByteUtils.initByteArray(m_tmpWrapKey);
		OPByteUtils.initByteArray(m_tmpWrapKey2);
		mResponseMultiSignedData = null;
		OPByteUtils.initByteArray(mPrivCertificate);
		OPByteUtils.initByteArray(mPrivPublicKey);
		OPByteUtils.initByteArray(mPrivPopSign);
		OPByteUtils.initByteArray(mPrivProtectionSign);
	}

	/**
	 * Update biometric certificate
	 *
	 * @param pubKey
	 * @param pop
	 * @param protection
	 * @param wrapKey
	 * @throws StatusException
	 */
	private void requestUpdate(byte[] pubKey, byte[] pop, byte[] protection, byte[] wrapKey) throws StatusException
	{
		OnePassLogger.i(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));

		// A missing or empty public key fails with 206089. On the TEE path stage 8 never fills
		// mPrivPublicKey.
		if (pubKey == null || pubKey.length <= 0)
		{
			OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			throw new StatusException(206089, TokenColumns.decode(""));
		}

		AdditionalCertInfoContext certInfo = null;
		// Same first-match AAID lookup as checkPrivateCertStatus, but stage 15 passes the
		// authenticator's AAID bytes here.
		for (AdditionalCertInfoContext item : m_additionalInfoContext.getCertInfoContext())
		{
			if (Arrays.equals(item.getAaid().getBytes(), wrapKey))
			{
				certInfo = item;
				break;
			}
		}

		if (certInfo == null)
		{
			OnePassLogger.e(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			throw new StatusException(206067, GetInfoOut.decode(""));
		}

		String errorCodeStr = certInfo.getStatusCode();
		int errorCode = 0;

		if (errorCodeStr.isEmpty() || errorCodeStr.equals("") == false)
		{
			OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + errorCodeStr);
			errorCode = Integer.valueOf(errorCodeStr).intValue();
			throw new StatusException(errorCode, TokenColumns.decode(""));
		}

		// Issue info must be present (otherwise 206090) and have the expected issue type
		// (otherwise 206091) before the certificate manager is created.
		AdditionalIssueInfoContext issueInfoContext = m_additionalInfoContext.getIssueInfoContext();

		if (issueInfoContext == null)
		{
			OnePassLogger.e(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			throw new StatusException(206090, GetInfoOut.decode(""));
		}

		if (TokenColumns.decode("").equals(issueInfoContext.getIssueType()) == false)
		{
			OnePassLogger.e(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			throw new StatusException(206091, GetInfoOut.decode(""));
		}

		OPPrivateCertManager biocertMgr = new OPPrivateCertManager(m_context);

		// Issue info is read and checked again against the second constant before its
		// revocation-list code and address are taken.
		AdditionalIssueInfoContext issueInfo = m_additionalInfoContext.getIssueInfoContext();
		if (issueInfo == null)
		{
			OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			throw new StatusException(206090, TokenColumns.decode(""));
		}

		if (GetInfoOut.decode("").equals(issueInfo.getIssueType()) == false)
		{
			OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			throw new StatusException(206091, TokenColumns.decode(""));

		}

		String rlCode = issueInfo.getRlCode();
		String rlAddress = issueInfo.getRlAddress();
		// The serial number comes from the matched certificate entry. The update call returns at
		// once, and the callback below finishes the request.
		String serialNo = certInfo.getSerialNumber();

		// On success keep the issued certificate, then return the authenticate response
		OPBioCertResultCallback onePassBioCertResultCallback = new OPBioCertResultCallback()
		{
			public void onResult(int resultCode, String resultMessage, Bundle resultData)
			{
				OnePassLogger.d(CLASS_NAME, RegisterCmd.decode(""), ShowMemory.decode(""));
				// Every branch of the callback ends by sending stage 13. On code 101200 a
				// non-empty certificate is kept for getRespAdditionanData, and m_statusCode stays
				// 0 from stage 12. An empty certificate sets 206092 instead.
				if (resultCode == 101200)
				{
					OnePassLogger.i(CLASS_NAME, RegisterCmd.decode(""), ShowMemory.decode("") + resultData.toString());
					mPrivCertificate = resultData.getByteArray("certificate");
					if (mPrivCertificate != null && mPrivCertificate.length > 0)
					{
						ASMAuthenticateHandler.this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
						return;
					}
					OnePassLogger.e(CLASS_NAME, RegisterCmd.decode(""), ShowMemory.decode(""));
					m_statusCode = 206092;
					m_statusMessage = RegisterCmd.decode("");
					ASMAuthenticateHandler.this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					return;
				}
				// Any other result code is narrowed to short and returned with the callback's
				// message.
				m_statusCode = (short) resultCode;
				m_statusMessage = resultMessage;
				ASMAuthenticateHandler.this.sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			}
		};
		biocertMgr.update(pubKey, pop, protection, serialNo, rlCode, rlAddress, onePassBioCertResultCallback);
	}


	/**
	 * Selects the first transaction
	 *
	 * @param transactions
	 * @return
	 */
	private Transaction selectTransaction(Transaction[] transactions)
	{
		// Always uses the first element. Stage 5 checks only for null, so an empty array throws
		// ArrayIndexOutOfBoundsException here.
		return transactions[0];
	}

	public int getCurrentStage()
	{
		// In stage 1 the enrollment-reset path records stage 14 before any stage-14 message
		// arrives, so this already reports 14 while the helper works.
		return m_currentStage;
	}

	@Override
	public void handleMessage(Message msg)
	{
		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		Bundle bundle = msg.getData();

		// Any bundle carrying the token key updates AUTH_TOKEN before dispatch, whatever the
		// stage.
		if (bundle != null) {
			if (bundle.getString(TokenColumns.decode("")) != null) {
				AUTH_TOKEN = bundle.getString(GetInfoOut.decode(""));
			}
		}

		// A what of 0 re-runs the recorded stage, so a sender can resume the waiting stage without
		// knowing its number.
		if (msg.what == 0)
		{
			msg.what = m_currentStage;
		}

		GeneralUtils.appendIntAndLog(msg.what, CLASS_NAME, TokenColumns.decode(""), new StringBuilder().insert(0, GetInfoOut.decode("")));
		switch (msg.what)
		{

			case Stage01_Start:
				m_currentStage = Stage01_Start;
				// Both database transactions start here and are ended only in stage 13. Each path
				// out of the flow is therefore routed to stage 13, directly or through
				// isErrorBundle.
				m_authDbHelper.beginTransaction();
				m_asmDbHelper.beginTransaction();
				//1. Generate Authenticate Request Object
				m_request = createAuthenticateRequest();

				if (m_request == null)
				{
					OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				//2. Get Parameters
				m_authenticateIn = m_request.getArgs();

				//3. Get Authenticator Info
				short index = m_request.getAuthenticatorIndex();
				// The request's authenticator index selects the stored authenticator. A missing
				// one ends with status 1.
				m_authenticator = m_asmDbHelper.getAuthenticator(index);
				if (m_authenticator == null)
				{
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					break;
				}
				// The AAID decides between the legacy dialog helper and the SDK helper, and is
				// kept in mSelectedAaid for later choices.
				m_isDlgHelper = ASMAccessDlgHelper.isPreDlgHelper(m_authenticator.getAaid());
				mSelectedAaid = m_authenticator.getAaid();

				if (m_isDlgHelper)
				{
					// 기존 UI
					m_dlgHelper = createDlgHelper(m_authenticator.getAaid());
					if (m_dlgHelper == null)
					{
						OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
						m_statusCode = 1;
						sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
						OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
						return;
					}
					m_dlgHelper.setContext(m_context);
				}
				else
				{
					// SDK UI
					m_dlgSDKHelper = createDlgSDKHelper(m_authenticator.getAaid());
					if (m_dlgSDKHelper == null)
					{
						OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
						m_statusCode = 1;
						sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
						OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
						return;
					}
				}
				// The first key ID is read directly into mAddInfo, so this stage expects the
				// request to carry at least one key ID.
				String[] key_id_list = m_authenticateIn.getKeyIDs();

				if (mAddInfo == null)
				{
					mAddInfo = new Bundle();
				}

				mAddInfo.putString("aaid", m_authenticator.getAaid());
				mAddInfo.putString("key_id", key_id_list[0]);
				GeneralUtils.appendAndLogInfo(new StringBuilder().insert(0, GetInfoOut.decode("")), key_id_list[0], CLASS_NAME, TokenColumns.decode(""));
				// The key info is looked up by the AAID bytes. Its certificate is passed to the
				// dialogs as wrap_key, and its key handle is used for the private-certificate
				// check.
				KeyInfo keyInfo = m_authDbHelper.getKeyInfo(m_authenticator.getAaid().getBytes());
				mAddInfo.putByteArray("wrap_key", keyInfo.getCertificate());

				// Additional-info fields are copied into the dialog bundle only when additional
				// info is present.
				if (m_additionalInfoContext != null)
				{
					mAddInfo.putString("transaction_id", m_additionalInfoContext.getTrId());
					mAddInfo.putString("device_id", m_additionalInfoContext.getDeviceId());
					mAddInfo.putString(TokenColumns.decode(""), m_additionalInfoContext.getPackageNm());
					mAddInfo.putString("aaid", m_authenticator.getAaid());
					mAddInfo.putString(GetInfoOut.decode(""), m_additionalInfoContext.getServiceURL());
					mAddInfo.putString("job", m_additionalInfoContext.getJob());
					mAddInfo.putStringArray(TokenColumns.decode(""), m_additionalInfoContext.getOnScreen());
				}
				OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + m_additionalInfoContext.getJobType());

				// Certificate status is checked only for the two job types, and only when the key
				// handle read as a string is a private-cert authenticator. A failing check ends
				// with the exception's code and message.
				if ((GetInfoOut.decode("").equals(m_additionalInfoContext.getJobType())
					|| TokenColumns.decode("").equals(m_additionalInfoContext.getJobType()))
					&& ASMUtility.isPrivateCertAuthnr(new String(keyInfo.getKeyHandle())))
				{
					try
					{
						checkPrivateCertStatus(keyInfo.getKeyHandle());
					}
					catch (StatusException e)
					{
						OnePassLogger.e(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + e.toString());
						m_statusCode = (short) e.getErrorCode();
						m_statusMessage = e.getMessage();
						sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
						OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
						return;
					}
				}

				// Legacy helper: if evaluation is not possible, or the user is not enrolled, the
				// stage ends with 200239; the not-enrolled case also resets enrollment first.
				if (m_isDlgHelper)
				{
					if (m_dlgHelper.isEvaluate(mAddInfo) == false)
					{
						m_statusCode = 200239;
						sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
						OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
						return;
					}
					if (m_dlgHelper.isEnrollment(mAddInfo) == false)
					{

						m_dlgHelper.resetEnrollment(m_authenticator.getAaid(), false, mAddInfo);
						m_statusCode = 200239;
						sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
						OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
						return;
					}
				}
				else
				{
					// SDK helper: when not enrolled it starts a reset, records stage 14 and
					// returns without sending anything. Stage 13 follows only when a stage-14
					// message arrives.
					if (m_dlgSDKHelper.isEnrollment(mAddInfo) == false)
					{
						m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
						m_currentStage = Stage14_ResetEnrollment;
						OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
						return;
					}
				}

				//4. Get UVToken
				m_uvToken = m_asmDbHelper.getUVToken(m_authenticator.getAaid());

				// The TEE handler skips the UV-token and verification stages and goes straight to
				// transaction content; its fingerprint prompt is driven from stage 8.
				if (handlerType == ASMConst.TEE_HANDLER)
				{
					sendEmptyMessage(Stage05_CheckTransactionContent);
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}

				// The user is prompted in stage 3 if the validator requires verification or no
				// token is stored. Only otherwise is the stored token checked in stage 2.
				if ((new AuthenticatorValidator().isUserVerificationRequired(m_context, m_authenticator.getAaid().getBytes())))
				{
					sendEmptyMessage(Stage03_VerifyUser);
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}

				if (m_uvToken == null)
				{
					OnePassLogger.w(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					sendEmptyMessage(Stage03_VerifyUser);
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}
				
				//5. Verify User
				sendEmptyMessage(Stage02_VerifyUVToken);
				break;

			case Stage02_VerifyUVToken:
				m_currentStage = Stage02_VerifyUVToken;
				// An invalid stored token falls back to prompting the user instead of failing.
				if (!(new AuthenticatorValidator().verifyUVToken(m_context, m_uvToken, m_authenticator.getAaid().getBytes())))
				{
					sendEmptyMessage(Stage03_VerifyUser);
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}
				sendEmptyMessage(Stage05_CheckTransactionContent);
				break;

			case Stage03_VerifyUser:
				m_currentStage = Stage03_VerifyUser;
				if (m_isDlgHelper)
				{
					// Both helpers return their result as a later message. Nothing in this class
					// sends stage 4 itself.
					m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getAaid().getBytes(), msg.getData(), mAddInfo);
				}
				else
				{
					m_dlgSDKHelper.openAuthDlg(msg.getData(), 5, mAddInfo);
				}
				break;

			case Stage04_CheckUserVerification:
				m_currentStage = Stage04_CheckUserVerification;
				bundle = msg.getData();

				// A wrap key is taken only when the bundle carries one, so an earlier value
				// survives a reply without it.
				byte[] wrapkey = bundle.getByteArray(GetInfoOut.decode(""));
				if (wrapkey != null)
				{
					m_tmpWrapKey = wrapkey;
				}

				// Failure flags are checked in a fixed order, and the first one set decides the
				// status: cancel 3, the vendor failure code plus 10000, verify failure 200241,
				// license 200242, custom key 200239, wrap 200240, network code (default -1), then
				// internal error.
				if (bundle.getBoolean("usercancel"))
				{
					m_statusCode = 3;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				if (bundle.getBoolean("samsungfail"))
				{
					// The vendor code is offset by 10000 and narrowed to short; for example,
					// failure code 5 becomes status 10005.
					m_statusCode = (short) (bundle.getInt("samsungfailcode") + 10000);
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				if (bundle.getBoolean("verifyfail"))
				{
					m_statusCode = 200241;
					// A full message is used here so lockstatusinfo reaches stage 13, which copies
					// it into the response. Empty messages carry no lock info.
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("lockstatusinfo", bundle.getString("lockstatusinfo"));
					m.setData(b);
					m.what = Stage13_ReturnAuthenticateResponse;
					sendMessage(m);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				if(bundle.getBoolean("licensefail"))
				{
					m_statusCode = 200242;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				if (bundle.getBoolean("customkeyfail"))
				{
					m_statusCode = 200239;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				if (bundle.getBoolean("wrapfail"))
				{
					m_statusCode = 200240;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				if (bundle.getBoolean("networkerror"))
				{
					m_statusCode = (short) bundle.getInt(TokenColumns.decode(""), -1);
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}

				if (bundle.getBoolean("internalerror"))
				{
					m_statusCode = bundle.getInt("internalerrorcode", 0);

					// A missing or zero internal error code is reported as 1, so the response
					// never shows success for an internal error.
					if (m_statusCode == 0)
					{
						m_statusCode = 1;
					}

					m_statusMessage = bundle.getString("internalerrormessage");
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}

				// With no failure flag set, the dialog's UV token replaces the stored one. If it
				// cannot be saved, the request ends with status 1.
				m_uvToken = bundle.getByteArray("uvtoken");
				if (!m_asmDbHelper.updateUVToken(m_authenticator.getAaid(), m_uvToken))
				{
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}

				sendEmptyMessage(Stage05_CheckTransactionContent);
				break;

			case Stage05_CheckTransactionContent:
				m_currentStage = Stage05_CheckTransactionContent;
				// Without transactions, signing proceeds directly. Otherwise only the first
				// transaction is shown to the user.
				Transaction[] transactions = m_authenticateIn.getTransaction();

				if (transactions == null)
				{
					sendEmptyMessage(Stage07_GenerateSignCmd);
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}

				m_transaction = selectTransaction(transactions);

				// start dialog
				if ("text/plain".equalsIgnoreCase(m_transaction.getContentType()))
				{
					String strdata = new String(Base64Variants.decodeStringOption8(m_transaction.getContent()));

					m_activity.openTransactionContentConfirmDialog(strdata);
				}
				else if ("image/png".equalsIgnoreCase(m_transaction.getContentType()))
				{
					byte[] data = Base64Variants.decodeStringOption8(m_transaction.getContent());
					m_activity.openTransactionImageConfirmDialog(data);
				}
				else
				{
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				}
				break;

			case Stage06_CheckUserConfirmTC:
				m_currentStage = Stage06_CheckUserConfirmTC;
				bundle = msg.getData();
				// A missing userconfirm key reads as false, so it counts as a rejection with
				// status 3.
				boolean confirm = bundle.getBoolean("userconfirm");
				if (!confirm)
				{
					m_statusCode = 3;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}
				sendEmptyMessage(Stage07_GenerateSignCmd);
				break;

			case Stage07_GenerateSignCmd:
				m_currentStage = Stage07_GenerateSignCmd;
				String challenge = null;
				String customChallenge;
				byte[] accessToken;
				// A failure while building the access token ends the request with the exception's
				// code narrowed to short, plus its message.
				try
				{
					//1. Create Keyhandle Access Token
					accessToken = createKHAccessToken(m_authenticator.getAaid());

				}
				catch (StatusException e)
				{
					OnePassLogger.e(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + e.toString());
					m_statusCode = (short) e.getErrorCode();
					m_statusMessage = e.getMessage();
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.e(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}
				if (accessToken == null)
				{
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
					return;
				}

				//2. Parsing Custom Challenge JSON
				if (m_additionalInfoContext != null)
				{
					customChallenge = m_additionalInfoContext.getCustomChallenge();
				}
				else
				{
					customChallenge = null;
				}

				// The custom path runs only when additional info supplies a custom challenge and
				// the selected AAID is not a private-cert authenticator. It adds one extension
				// command to the challenge, carrying SPassActivity's certificate or signed data
				// depending on the job type.
				if ((customChallenge != null) && (!ASMUtility.isPrivateCertAuthnr(mSelectedAaid)))
				{
					challenge = m_authenticateIn.getFinalChallenge();

					CustomChallengeContext context = CustomChallengeContext.fromJSON(customChallenge);

					/* Private Certificate Params */
					ExtensionContext extensionContext = new ExtensionContext();
					String jobType = m_additionalInfoContext.getJobType();
					OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + jobType);

					if (GetInfoOut.decode("").equalsIgnoreCase(jobType))
					{
						extensionContext.setCommand(TokenColumns.decode(""));
						extensionContext.setCertificate(SPassActivity.CERTIFICATE);
					}
					else if (GetInfoOut.decode("").equalsIgnoreCase(jobType))
					{
						extensionContext.setCommand(TokenColumns.decode(""));
						extensionContext.setSignedData(SPassActivity.SIGN_DATA);
						extensionContext.setSignedDataList(SPassActivity.SIGN_DATA_LIST);
						extensionContext.setMultiSignedData(SPassActivity.SIGN_DATA_MULTI);
					}
					else if (GetInfoOut.decode("").equalsIgnoreCase(jobType))
					{
						extensionContext.setCommand(TokenColumns.decode(""));
						extensionContext.setCertificate(SPassActivity.CERTIFICATE);
					}
					else
					{
						extensionContext.setCommand(GetInfoOut.decode(""));
					}

					CustomCmdsContext cmds = new CustomCmdsContext();
					cmds.addCommand(extensionContext.getObject());
					context.setExtension(cmds.toJSONB64());

					// The final challenge is rebuilt from the original and the updated custom
					// challenge. Both results are kept for the response data.
					challenge = ASMUtility.getNewFinalChallengeParmas(challenge, context.getCustomChallenge());
					m_finalChallenge = challenge;
					m_newCustomChallenge = context.toJSON();
				}
				else
				{
					challenge = m_authenticateIn.getFinalChallenge();
				}

				// The challenge string, rewritten or not, is hashed before it goes into the sign
				// command.
				byte[] finalChallenge = hashFinalChallenge(challenge);
				if (finalChallenge == null)
				{
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					return;
				}

				//3. Get KeyHandles
				m_keyHandles = getKeyHandles(m_authenticator.getAaid());
				if (m_keyHandles == null)
				{
					OnePassLogger.w(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					m_statusCode = 200239;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				//4. Create Sign Command
				m_signCmdTLV = createSignCmdTLV(finalChallenge, accessToken);
				if (m_signCmdTLV == null)
				{
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					return;
				}

				//5. Sign to Authenticator
				OnePassLogger.i(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
				sendEmptyMessage(Stage08_CallAuthSign);
				break;

			case Stage08_CallAuthSign:
				m_currentStage = Stage08_CallAuthSign;
				// A new processor is created on each entry to stage 8, including the TEE
				// re-entries and the re-sign after key selection.
				AuthSignProcessor authSignProcessor = new AuthSignProcessor();
				authSignProcessor.setAdditionalInfo(m_additionalInfoContext);

				if (handlerType != ASMConst.TEE_HANDLER)
				{
					try
					{
						// The public key and both signatures are captured for stage 15 and the
						// response data.
						m_signRespTLV = authSignProcessor.processSign(m_context, m_signCmdTLV, m_tmpWrapKey);
						mResponseMultiSignedData = authSignProcessor.getResponseSignData();

						mPrivPublicKey = authSignProcessor.getPublicKey();
						mPrivProtectionSign = authSignProcessor.getSecondSignature();
						mPrivPopSign = authSignProcessor.getFirstSignature();

						OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + m_isDlgHelper);

						// In SDK-UI mode the response is parsed here. A non-zero status triggers
						// one retry with the second wrap key, and stage 9 checks whatever that
						// retry returns.
						if (!m_isDlgHelper)
						{
							try
							{
								m_signResp = SignCmdResp.parse(m_signRespTLV);
							}
							catch (StatusException e)
							{
								m_statusCode = (short) e.getErrorCode();
								m_statusMessage = e.getMessage();
								sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
								OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
								return;
							}

							short status = m_signResp.getStatus();
							OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + status);

							if (status != 0)
							{
								m_signRespTLV = authSignProcessor.processSign(m_context, m_signCmdTLV, m_tmpWrapKey2);
							}
						}
					}
					catch (StatusException e)
					{
						OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + e.toString());
						m_statusCode = (short) e.getErrorCode();
						m_statusMessage = e.getMessage();
						sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
						OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
						return;
					}
					finally
					{
						// Both wrap keys are zero-filled after each non-TEE signing attempt, on
						// success and on failure alike.
						if (m_tmpWrapKey != null)
						{
							Arrays.fill(m_tmpWrapKey, (byte) 0x00);
						}

						if (m_tmpWrapKey2 != null)
						{
							Arrays.fill(m_tmpWrapKey2, (byte) 0x00);
						}
					}
				}
				else
				{
					// The TEE path re-enters stage 8 with different bundles. A resultCode reopens
					// the dialog. A missing final_result makes a first call that only fetches a
					// key id for the dialog. A final result with no error flag performs the real
					// signing.
					Bundle bundle_tee = msg.getData();
					if (bundle_tee.containsKey("resultCode"))
					{
						m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getAaid().getBytes(), bundle_tee, null);
						break;
					}
					else if (!bundle_tee.getBoolean("final_result"))
					{
						// The slot is cleared first so a key id from an earlier round is never
						// forwarded.
						m_keyId[0] = null;

						try
						{
							if ("".equals(mSelectedAaid))
							{
								authSignProcessor.processSignWithTee(m_context, m_signCmdTLV, FingerKeyChainRSA.getInstance(), m_keyId);
							}
							else
							{
								authSignProcessor.processSignWithTee(m_context, m_signCmdTLV, FingerKeyChain.getInstance(), m_keyId);
							}
						}
						catch (StatusException e)
						{
							OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + e.toString());
							m_statusCode = (short) e.getErrorCode();
							m_statusMessage = e.getMessage();
							sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
							OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
							return;
						}

						// Only when the processor wrote a key id does the dialog reopen. Otherwise
						// control falls through and stage 9 is requested.
						if (m_keyId[0] != null)
						{
							bundle_tee.putByteArray("keyId", m_keyId[0]);
							m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getAaid().getBytes(), bundle_tee, null);
							break;
						}
					}
					else if (isErrorBundle(msg))
					{
						// isErrorBundle has already set the status and sent stage 13, so this
						// stage just stops.
						break;
					}
					else
					{
						try
						{
							// The matched AAID uses the RSA key chain, and only that branch
							// captures multi-sign data. Every other AAID uses the default key
							// chain.
							if ("".equals(mSelectedAaid))
							{
								m_signRespTLV = authSignProcessor.processSignWithTee(m_context, m_signCmdTLV, FingerKeyChainRSA.getInstance(), m_keyId);
								mResponseMultiSignedData = authSignProcessor.getResponseSignData();
							}
							else
							{
								m_signRespTLV = authSignProcessor.processSignWithTee(m_context, m_signCmdTLV, FingerKeyChain.getInstance(), m_keyId);
							}
						}
						catch (StatusException e)
						{
							OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + e.toString());
							m_statusCode = (short) e.getErrorCode();
							m_statusMessage = e.getMessage();
							sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
							OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
							return;
						}
					}
				}

				//6. Check Sign Response
				sendEmptyMessage(Stage09_CheckSignCmdResp);
				break;

			case Stage09_CheckSignCmdResp:
				m_currentStage = Stage09_CheckSignCmdResp;
				// A TEE error bundle at this point has already been routed to stage 13 by
				// isErrorBundle.
				if ((handlerType == ASMConst.TEE_HANDLER)
					&& (isErrorBundle(msg)))
				{
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				try
				{
					m_signResp = SignCmdResp.parse(m_signRespTLV);
				}
				catch (StatusException e)
				{
					// An unparseable response ends with status 1. A non-zero authenticator status
					// is mapped through getASMErrorCode.
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				short status = m_signResp.getStatus();
				if (status != 0)
				{
					m_statusCode = getASMErrorCode(m_signResp.getStatus());
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				// When the response lists entries, the user must pick one before a final signature
				// is made. The selection dialog replies with a stage-11 message.
				if (m_signResp.getEntries() != null)
				{
					sendEmptyMessage(Stage10_SelectOneKeyHandle);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				sendEmptyMessage(Stage12_GenerateAuthenticateOut);
				break;

			case Stage10_SelectOneKeyHandle:
				m_currentStage = Stage10_SelectOneKeyHandle;
				m_activity.openSelectUserNameDialog(m_signResp.getEntries());
				break;

			case Stage11_CheckKeyHandleSelection:
				m_currentStage = Stage11_CheckKeyHandleSelection;
				bundle = msg.getData();
				if (bundle.getBoolean("usercancel"))
				{
					m_statusCode = 3;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}

				// A missing index key reads as 0. The chosen handle becomes the only entry, the
				// command is serialized again, and signing repeats in stage 8.
				int selectedIndex = bundle.getInt("usernameindex");
				byte[][] tmp = new byte[1][];
				tmp[0] = m_keyHandles[selectedIndex];
				m_keyHandles = tmp;
				m_signCmd.setEntries(m_keyHandles);

				try
				{
					m_signCmdTLV = m_signCmd.toBytes();
				}
				catch (StatusException e)
				{
					OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + e.getMessage());
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					return;
				}
				sendEmptyMessage(Stage08_CallAuthSign);
				break;

			case Stage12_GenerateAuthenticateOut:

				// The assertion scheme is the authenticator's title, and the assertion is the raw
				// response encoded with encodeBytesToStringOption11. Status is set to 0 here, and
				// a successful certificate update keeps it.
				m_currentStage = Stage12_GenerateAuthenticateOut;
				m_authenticateOut = new AuthenticateOut();
				m_authenticateOut.setAssertionScheme(m_authenticator.getTitle());
				m_authenticateOut.setAssertion(Base64Variants.encodeBytesToStringOption11(m_signResp.getRaw()));
				m_statusCode = 0;

				if (mCanUpdatePrivateCert) {
					sendEmptyMessage(Stage15_UpdatePrivateCert);
				} else {
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				}
				break;

			case Stage13_ReturnAuthenticateResponse:
				m_currentStage = Stage13_ReturnAuthenticateResponse;
				AuthenticateResponse response = new AuthenticateResponse();
				// Only status 0 attaches the output and commits both databases. Both transactions
				// are ended in every case: the auth database first, then the ASM database.
				response.setStatusCode(m_statusCode);

				if (m_statusCode == 0)
				{
					response.setResponseData(m_authenticateOut);
					m_authDbHelper.setTransactionSuccessful();
					m_asmDbHelper.setTransactionSuccessful();
				}

				try {
					m_authDbHelper.endTransaction();
					m_asmDbHelper.endTransaction();
				} catch (Exception e) {
					OnePassLogger.e(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + e.getMessage());
					OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
					// If ending a transaction throws, the error is logged and no response is sent
					// to the activity.
					return;
				}

				String message = response.toJson12();
				OnePassLogger.i(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode("") + message);

				Intent returnIntent = new Intent();

				bundle = new Bundle();
				bundle.putString("message", message);

				// The additional response data is serialized on every outcome, so the static
				// sign-data fields it reads are cleared even on failure.
				bundle.putString(TokenColumns.decode(""), getRespAdditionanData().toJSON());

				if (m_statusMessage != null && m_statusMessage.isEmpty() == false)
				{
					bundle.putString("resultMsg", m_statusMessage);
				}

				// Lock status info is present only in the verify-failure message built in stage 4;
				// other senders use empty messages.
				String lockStatusInfo = msg.getData().getString("lockstatusinfo");

				if (lockStatusInfo != null && lockStatusInfo.isEmpty() == false)
				{
					bundle.putString("lockstatusinfo", lockStatusInfo);
				}

				returnIntent.putExtras(bundle);
				if (m_activity != null)
				{
					// The response goes to the activity as the bundle with result -1; returnIntent
					// is not passed on.
					m_activity.responseToFidoClient(bundle, -1);
				} else {
					OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
				}
				break;

			case Stage14_ResetEnrollment:
				// Reached after the SDK helper handles the enrollment reset started in stage 1; it
				// reports 200239.
				m_statusCode = 200239;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
				break;

			case Stage15_UpdatePrivateCert:
				m_currentStage = Stage15_UpdatePrivateCert;
				try
				{
					// On success the certificate manager's callback sends stage 13. Exceptions
					// send it from here: a StatusException carries its own code, and any other
					// exception uses 206039.
					requestUpdate(mPrivPublicKey, mPrivPopSign, mPrivProtectionSign, m_authenticator.getAaid().getBytes());
				}
				catch (StatusException e)
				{
					OnePassLogger.e(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + e.toString());
					m_statusCode = (short) e.getErrorCode();
					m_statusMessage = e.getMessage();
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				}
				catch (Exception e) {
					OnePassLogger.e(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + e.toString());
					m_statusCode = 206039;
					m_statusMessage = e.getMessage();
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				}
				break;
			default:
				break;
		}

		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
	}

	public boolean isErrorBundle(Message msg)
	{
		// Checks a subset of the stage-4 flags in order: cancel, verify, wrap, network, internal.
		// For the first flag set it records the status, sends stage 13 and returns true, so
		// callers simply stop. A null bundle or no flag returns false.
		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		OnePassLogger.i(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode("") + msg);
		Bundle bundle = msg.getData();

		if (bundle == null)
		{
			OnePassLogger.w(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			return false;
		}

		if (bundle.getBoolean("usercancel"))
		{
			m_statusCode = 3;
			sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			return true;
		}

		if (bundle.getBoolean("verifyfail"))
		{
			m_statusCode = 200241;
			sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			return true;
		}

		// Unlike stage 4, a wrap failure here also takes the internal error message.
		if (bundle.getBoolean("wrapfail"))
		{
			m_statusCode = 200240;
			m_statusMessage = bundle.getString("internalerrormessage");
			sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
			return true;
		}

		if (bundle.getBoolean("networkerror"))
		{
			m_statusCode = (short) bundle.getInt(GetInfoOut.decode(""), -1);
			sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			return true;
		}

		if (bundle.getBoolean("internalerror"))
		{
			m_statusCode = bundle.getInt("internalerrorcode", 0);
			if (m_statusCode == 0)
			{
				m_statusCode = 1;
			}

			m_statusMessage = bundle.getString("internalerrormessage");
			sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
			return true;
		}

		OnePassLogger.i(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		return false;
	}

	public void release()
	{
		// After this, stage 13 has no activity to answer and only logs. Key handles, key IDs and
		// private-certificate buffers are cleared, and the SDK helper is released.
		m_activity = null;
		m_context = null;

		if (m_keyHandles != null)
		{
			for (byte[] item : m_keyHandles)
			{
				OPByteUtils.initByteArray(item);
			}

			m_keyHandles = null;
		}

		if (m_keyId != null)
		{
			for (byte[] id : m_keyId)
			{
				OPByteUtils.initByteArray(id);
			}

			m_keyId = null;
		}

		if (m_dlgSDKHelper != null)
		{
			m_dlgSDKHelper.release();
		}
		OPByteUtils.initByteArray(mPrivPopSign);
		OPByteUtils.initByteArray(mPrivProtectionSign);
		OPByteUtils.initByteArray(mPrivCertificate);
		OPByteUtils.initByteArray(mPrivPublicKey);
	}

	public void setContext(Context context)
	{
		// Must be set before startStage. Stage 1, the dialog helpers, the validator, the token
		// builder and the sign processor all read this context.
		m_context = context;
	}

	public void setAdditionalInfo(AdditionalInfoContext additionalInfo)
	{
		// Must be set before startStage, because stage 1 reads the job type from it.
		m_additionalInfoContext = additionalInfo;
	}

	public void startStage()
	{
		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
		// Calls handleMessage directly instead of sending a message, so stage 1 runs in the
		// caller's thread. Later stages go through sendEmptyMessage.
		Message msg = new Message();
		msg.what = Stage01_Start;
		handleMessage(msg);
		OnePassLogger.d(CLASS_NAME, TokenColumns.decode(""), GetInfoOut.decode(""));
	}

	public void startStageTest()
	{
		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
		// Same as startStage apart from the order of its log arguments.
		Message msg = new Message();
		msg.what = Stage01_Start;
		handleMessage(msg);
		OnePassLogger.d(CLASS_NAME, GetInfoOut.decode(""), TokenColumns.decode(""));
	}
}

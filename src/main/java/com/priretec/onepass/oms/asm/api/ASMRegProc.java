/*
 * Holds the state of one registration request processed through an Android Handler. The thirteen
 * StageNN constants number the registration steps from 0 to 12. The fields keep the calling
 * activity, the raw request string and its parsed form, the chosen authenticator, the two database
 * helpers, and a response code and message. The constructor stores the activity, request string
 * and helpers. createRegisterRequest parses the stored string and returns the result without
 * assigning mASMRequest.
 */
package com.priretec.onepass.oms.asm.api;

import android.os.Handler;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.uaf.protocol.Extension;
import com.priretec.onepass.oms.asm.command.RegisterRequest;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.asm.storage.AuthenticatorInfo2;
import com.priretec.onepass.oms.asm.core.InfoLabels;
import com.priretec.onepass.oms.model.AuthManager;

public class ASMRegProc extends Handler
{
	private static final String CLASS_NAME = "ASMRegProc";

	public static final int Stage00_Ready = 0;

	public static final int Stage01_Start = 1;

	public static final int Stage02_Enrollment = 2;

	public static final int Stage03_EnrollmentUVTokenWrapKey = 3;

	public static final int Stage04_Verification = 4;

	public static final int Stage05_VerificationUVTokenWrapKey = 5;

	public static final int Stage06_GenerateRegisterCmd = 6;

	public static final int Stage07_CallAuthRegister = 7;

	public static final int Stage08_CheckRegisterCmdResp = 8;

	public static final int Stage09_GenerateRegisterOut = 9;

	public static final int Stage10_ReturnRegisterResponse = 10;

	public static final int Stage11_ResetEnrollment = 11;

	public static final int Stage12_IssuePrivateCert = 12;

	protected int mCurrentStage;

	protected ASMProcessorActivity mActivity;

	protected String mASMRequestString;

	protected RegisterRequest mASMRequest;

	protected AuthenticatorInfo2 mSelectedAuthenticator;

	protected AuthenticatorDatabase mASMDbHelper;

	protected AuthManager mAuthDbHelper;

	protected int mASMResponseCode;
	protected String mASMResponseMessage;
	
	/**
	 * Leaves every reference field null and every int field zero, so createRegisterRequest would
	 * parse a null string.
	 */
	public ASMRegProc()
	{
	}

	public ASMRegProc(ASMProcessorActivity activity, String ASMRequestString, AuthenticatorDatabase asmDbHelper,
	        AuthManager authDbHelper)
	{
		OnePassLogger.d(CLASS_NAME, CLASS_NAME, InfoLabels.decode(""));

		mActivity = activity;
		mASMRequestString = ASMRequestString;
		mASMDbHelper = asmDbHelper;
		mAuthDbHelper = authDbHelper;

		OnePassLogger.d(CLASS_NAME, CLASS_NAME, Extension.decode(""));
	}

	/**
	 * Parses mASMRequestString with RegisterRequest.parse; the caller must store the result
	 * itself.
	 */
	public RegisterRequest createRegisterRequest()
	{
		String METHOD_NAME = InfoLabels.decode("");
		OnePassLogger.d(CLASS_NAME, METHOD_NAME, Extension.decode(""));

		RegisterRequest result;
		try
		{
			result = RegisterRequest.parse(mASMRequestString);
		}
		catch (Exception e)
		{
			OnePassLogger.e(CLASS_NAME, METHOD_NAME, Extension.decode("")
			        + e.getMessage());
			OnePassLogger.d(CLASS_NAME, METHOD_NAME, Extension.decode(""));
			return null;
		}

		OnePassLogger.d(CLASS_NAME, METHOD_NAME, Extension.decode(""));
		return result;
	}
}

package com.priretec.onepass.oms.asm.api.dialog;

import util.BundleHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.core.crypto.PinTokenCipher;
import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassActivity;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.auth.crypto.UVTokenCrypto;
import com.priretec.onepass.oms.model.AuthRecord;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.core.data.OmsStrings;

import java.util.Arrays;

/**
 * ASM의 Samsung Pass Access UI로 연결 하는 Class.
 * <p>
 * Warning: 본 클래스는 ASMProcessorActivity를 통해 호출 된다.
 */
@SuppressLint("NewApi")
public class ASMAccessSPassDlgHelper extends ASMAccessDlgHelper {

    private static final String CLASS_NAME = "ASMAccessSPassDlgHelper";
    public static final String VERIFY_TYPE = "veriyType";
    public static final String SERVICE_TYPE = "serviceType";
    public static final String REG_TYPE = "reg";
    public static final String JOB_TYPE = "job";
    public static final String APPID_TYPE = "appid";

    private com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassActivity mPassManafer;

    private String mJob = null;
    private String mAppId = null;

    public int mVerifyType;
    private AdditionalInfoContext mAdditailnalInfo;

    /**
     * SAMSUNG PASS access UI 연결
     * @param context             ASMProcessorActivity Context
     * @param asmDbHelper         asm cache
     * @param authDbHelper        auth cache
     * @param handler             Activity Main handler
     * @param verify              verify type
     * @param additailnalInfo     추가 정보
     * @param appId               App Id
     */
    public ASMAccessSPassDlgHelper(ASMProcessorActivity context, AuthenticatorDatabase asmDbHelper, AuthManager authDbHelper,
                                   Handler handler, int verify,  AdditionalInfoContext additailnalInfo, String appId ){
        super(context, asmDbHelper, authDbHelper, handler);

        final String METHOD_NAME = "ASMAccessSPassDlgHelper";

        OnePassLogger.d(CLASS_NAME, METHOD_NAME, OmsStrings.decode(""));

        OnePassLogger.i(CLASS_NAME, METHOD_NAME, OMSFingerPrintDesign.decode("") + verify);
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, OmsStrings.decode("") + appId);

        mVerifyType = verify;

        mPassManafer = new SPassActivity();

        String job  = null;
        if(additailnalInfo !=null)
            job = additailnalInfo.getJobType();
        if(job != null)
            mJob = job;

        mAdditailnalInfo = additailnalInfo;

        mAppId = appId;

        OnePassLogger.d(CLASS_NAME, METHOD_NAME, OMSFingerPrintDesign.decode(""));
    }

    /**
     * 래핑 키로 passcode를 복호화한다.
     * 복호화에 실패하면 오류 응답을 보내고 null을 반환한다.
     */
    private byte[] getRealPassCode(byte[] codeForWrap) {

        OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
        byte [] passcode = null;

        try
        {
            String code = OmsStrings.decode("");
            OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
            passcode =
                    PinTokenCipher.decrypt(codeForWrap, code.getBytes());

            return passcode;
        } catch (FidoAuthException e)
        {
            OnePassLogger.e(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode("") + e.getMessage());
            super.returnErrorResponse();

            OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
            return null;
        }

    }

    /**
     * SAMSUNGPASS에서 받은 값으로 PBKDF2를 이용하여 래핑 키를 생성한다.
     * 생성에 실패하면 오류 응답을 보내고 null을 반환한다.
     @param foruvcode   사용하지 않는다.
     @param codeForWrap SAMSUNGPASS에서 받은 값
     @return 복호화를 위한 키
     */
    private byte[] getRealWrapKey(byte[] foruvcode, byte[] codeForWrap) {

        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
        byte[] passcode = null;
        try
        {
            String tempCode = OMSFingerPrintDesign.decode("");
            passcode = OPCryptoHelper.pbkdf2(codeForWrap, tempCode.getBytes());

            return passcode;
        } catch (OPException e)
        {
            OnePassLogger.e(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode("") + e);
            super.returnErrorResponse();

            return null;
        }
    }

    /**
     * 디바이스 리소스에 등록된 아이디 값을 가져오는 함수.
     * @param varname 리소스 타입
     * @param resId   리소스 이름
     */
    public int getResourceId(String varname, String resId) {
        return m_context.getResources().getIdentifier(resId, varname, m_context.getPackageName());

    }


    /**
     * verify type에 따라 SAMSUNGPASS에 지문 또는 홍채가 등록되어 있는지 알아낸다.
     @param data 로그에만 사용되며 null 로 넣을 수 있다.
     @return boolean 값을 반환 한다.
     <br> true - 등록되어 있음
     <br> false - 등록되어 있지 않음
     *
     */
    @Override
    public boolean isEnrollment(Bundle data) {

        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode("")  + data);
        boolean enrollment = false;

        if(mVerifyType == 1)
        {
            //FingerPrint
            enrollment = mPassManafer.isPassEnrollmentFingerPrint(m_context);
        }
        else if(mVerifyType == 2)
        {
            //Iris
            enrollment = mPassManafer.isPassEnrollmentIrisPrint(m_context);
        }


        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
        return enrollment;
    }


    /**
     * SAMSUNGPASS가 정상적으로 지원 되고 있는지 알아낸다.
     @param data 로그에만 사용되며 null 로 넣을 수 있다.
     @return boolean 값을 반환 한다.
     <br> true - SAMSUNGPASS 지원이 정상적으로 동작함.
     <br> false - SAMSUNGPASS 지원이 정상적으로 되고 있지 않음.
     *
     */
    @Override
    public boolean isEvaluate(Bundle data) {

        OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
        OnePassLogger.i(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode("") + data);
        boolean evaluate = false;

        evaluate = mPassManafer.isPassEvaluate(m_context);

        OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
        return evaluate;
    }



    /**
     * Authenticate기능을 실행하고, 사용자로 부터 생체 정보를 입력받는다.
     * 입력 받는 것은 SAMSUNG PASS에 위임한다.<br>
     <p>
     결과 값은 result code에 따라 처리한다.
     <br>     0 -  성공적으로 데이터 처리됨
     <br>    -1 - Authenticator가 생체 신호 획득에 실패 함
     <br>    -2 - SAMSUNGPASS 에서 에러가 난 경우
     <br>     1 - 사용자가 취소함.
     <br>     그 외의 값 - Internal Error
     *
     @param appId      해당 App의 id
     @param resultData SAM SUNG PASS를 호출하여 process 한 결과, 비어 있으면 SAMSUNG PASS를 호출한다.
     @param userData   추가 데이터
     */
    @Override
    public void openAuthenticateInputDialog(byte[] appId, Bundle resultData, Bundle userData) {

        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode("") + resultData);
        OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode("") + userData);


        if(resultData.size() == 0) {

            // SAMSUNG PASS 를 호출함.
            Intent intent = new Intent(m_context, SPassActivity.class);
            intent.putExtra(VERIFY_TYPE, mVerifyType);
            intent.putExtra(SERVICE_TYPE, OMSFingerPrintDesign.decode(""));

            if(mAdditailnalInfo != null)
                intent.putExtra(OmsStrings.decode(""), mAdditailnalInfo.toJSON());

            if(mJob != null && !mJob.trim().toString().equals(""))
                intent.putExtra(JOB_TYPE, mJob);

            if(mAppId != null && !mAppId.trim().toString().equals(""))
                intent.putExtra(APPID_TYPE, mAppId);

            intent.putExtra("receiver", m_activity.getResultReceiver());

            m_context.startActivity(intent);

            OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
        }
        //resultData에 처리결과가 저장되어 있다면 처리결과를 확인해서 openAuthenticateInputDialog함수를 종료한다.
        else
        {
            int resultCode =  resultData.getInt("resultCode");
            switch(resultCode)
            {
                case 0:
                {
                    //처리 성공
                    byte[] rkForWrap = resultData.getByteArray(OmsStrings.decode(""));

                    //password를 이용하여 복호화 키를 생성한다.
                    byte[] key  = getRealWrapKey(appId, rkForWrap);
                    //저장된 passcode 얻어오기
                    AuthRecord authRecord = m_authDbHelper.findAuthRecord(appId);


                    if(Arrays.equals(authRecord.getPassCode(), getRealPassCode(key)) == false)
                    {
                        //passcode 불일치 Error
                        authRecord.setPassCode(null);
                        m_authDbHelper.saveAuthRecord(authRecord);

                        //콜백 처리
                        ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        Bundle passcodeFailDatas = new Bundle();
                        passcodeFailDatas.putBoolean("wrapfail", true);
                        msg.setData(passcodeFailDatas);
                        handler.sendMessage(msg);

                        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
                        return;
                    }
                    else
                    {
                        // 검증 성공 / uvcode 생성.
                        UVTokenCrypto uvTokenCrypt = new UVTokenCrypto();
                        byte [] uvcode = uvTokenCrypt.generateUVToken(m_context, null, appId);

                        if(uvcode == null)
                        {
                            //Token create fail

                            OnePassLogger.e(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
                            returnErrorResponse();

                            OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
                            return;
                        }

                        //validCnt Count 초기화
                        m_wrongPasscodeCnt = 0;

                        //콜백처리
                        ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                        Message msg = handler.obtainMessage();
                        msg.what = 4;
                        Bundle authenticateDatas = new Bundle();
                        authenticateDatas.putBoolean("usercancel", false);
                        authenticateDatas.putBoolean("verifyfail", false);
                        authenticateDatas.putBoolean("wrapfail", false);
                        authenticateDatas.putBoolean("internalerror", false);
                        authenticateDatas.putByteArray("uvtoken", uvcode);
                        authenticateDatas.putByteArray(OMSFingerPrintDesign.decode(""), key );
                        msg.setData(authenticateDatas);
                        handler.sendMessage(msg);
                    }
                    break;
                }
                case -1:
                {
                    //생체 신호 이미지 획득 실패

                    ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    Bundle passcodeFailDatas = new Bundle();
                    passcodeFailDatas.putBoolean("verifyfail", true);
                    msg.setData(passcodeFailDatas);
                    handler.sendMessage(msg);
                    break;
                }
                case -2:
                {
                    //SAMSUNG PASS 오류

                    //콜백처리
                    ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    Bundle samsungPassFail = BundleHelper.ofBoolean("samsungfail", true);
                    samsungPassFail.putInt("samsungfailcode", resultData.getInt(OMSFingerPrintDesign.decode("")));
                    msg.setData(samsungPassFail);
                    handler.sendMessage(msg);
                    break;
                }
                case 1:
                {
                    //사용자가 취소함

                    ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    Bundle cancelData = new Bundle();
                    cancelData.putBoolean("usercancel", true);
                    msg.setData(cancelData);
                    handler.sendMessage(msg);
                    break;
                }
                default: //internal error
                {
                    ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    Bundle insideErrorData = BundleHelper.ofBoolean("internalerror", true);
                    insideErrorData.putInt("internalerrorcode", resultCode * -1);
                    msg.setData(insideErrorData);
                    handler.sendMessage(msg);
                }
            }

            OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
            return;
        }

    }

    /**
     * FIDO 'de-register' 기능을 수행하기 위해, 사용자로 부터 생체 정보를 입력받는다. 입력 받는 것은 SAMSUNG PASS에 위임한다.<br>
     *
     * @param appId      해당 App의 id
     * @param resultData SAM SUNG PASS를 호출하여 process 한 결과, 비어 있으면 SAMSUNG PASS를 호출한다.
     * @param userData   추가 데이터
     */
    public void openDeRegisterInputDialog(byte[] appId, Bundle resultData, Bundle userData){
        OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
        OnePassLogger.i(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode("") + resultData);

        if(resultData.size() == 0)
        {
            OnePassLogger.w(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
            // SAMSUNGPASS 를 호출함.
            Intent intent = new Intent(m_context, SPassActivity.class);
            intent.putExtra(VERIFY_TYPE, mVerifyType);
            intent.putExtra(SERVICE_TYPE, OmsStrings.decode(""));

            if(mAdditailnalInfo != null)
                intent.putExtra(OMSFingerPrintDesign.decode(""), mAdditailnalInfo.toJSON());

            if(mJob != null && !mJob.trim().toString().equals(""))
                intent.putExtra(JOB_TYPE, mJob);

            if(mAppId != null && !mAppId.trim().toString().equals(""))
                intent.putExtra(APPID_TYPE, mAppId);

            intent.putExtra("receiver", m_activity.getResultReceiver());

            m_context.startActivity(intent);

            OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
            return;
        }
        //resultData에 처리결과가 저장되어 있다면 처리결과를 확인해서 openDeRegisterInputDialog함수를 종료한다.

        OnePassLogger.i(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));

        int resultCode =  resultData.getInt("resultCode");
        switch(resultCode)
        {
            case 0:
            {
                //처리 성공
                OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
                byte[] rkForWrap = resultData.getByteArray(OMSFingerPrintDesign.decode(""));
                //password를 이용하여 복호화 키를 생성한다.
                byte[] key  = getRealWrapKey(appId, rkForWrap);
                //저장된 passcode 얻어오기
                AuthRecord authRecord = m_authDbHelper.findAuthRecord(appId);


                if(Arrays.equals(authRecord.getPassCode(), getRealPassCode(key)) == false)
                {
                    OnePassLogger.i(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
                    //passcode 불일치 Error
                    authRecord.setPassCode(null);
                    m_authDbHelper.saveAuthRecord(authRecord);

                    //콜백 처리
                    ASMDeregisterHandler handler1 = (ASMDeregisterHandler) m_handler;
                    Message msg1 = handler1.obtainMessage();
                    msg1.what = 2;
                    Bundle passcodeFailDatas1 = new Bundle();
                    passcodeFailDatas1.putBoolean("wrapfail", true);
                    msg1.setData(passcodeFailDatas1);
                    handler1.sendMessage(msg1);

                    OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
                    return;
                }
                else
                {
                    // 검증 성공 / uvcode 생성.
                    UVTokenCrypto uvTokenCrypt = new UVTokenCrypto();
                    byte [] uvcode = uvTokenCrypt.generateUVToken(m_context, null, appId);

                    if(uvcode == null)
                    {
                        OnePassLogger.e(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
                        returnErrorResponse();

                        OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
                        return;
                    }

                    //validCnt Count 초기화
                    m_wrongPasscodeCnt = 0;
                    //콜백처리
                    ASMDeregisterHandler handler1 = (ASMDeregisterHandler) m_handler;
                    Message msg1 = handler1.obtainMessage();
                    msg1.what = 2;
                    Bundle authenticateDatas1 = new Bundle();
                    authenticateDatas1.putBoolean("usercancel", false);
                    authenticateDatas1.putBoolean("verifyfail", false);
                    authenticateDatas1.putBoolean("wrapfail", false);
                    authenticateDatas1.putBoolean("internalerror", false);
                    authenticateDatas1.putByteArray("uvtoken", uvcode);
                    authenticateDatas1.putByteArray(OmsStrings.decode(""), key );
                    msg1.setData(authenticateDatas1);
                    handler1.sendMessage(msg1);
                }
                break;
            }
            case -1:
            {
                OnePassLogger.w(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
                //생체 신호 이미지 획득 실패

                ASMDeregisterHandler handler1 = (ASMDeregisterHandler) m_handler;
                Message msg1 = handler1.obtainMessage();
                msg1.what = 2;
                Bundle verifyFail1 = new Bundle();
                verifyFail1.putBoolean("verifyfail", true);
                msg1.setData(verifyFail1);
                handler1.sendMessage(msg1);
                break;
            }
            case -2:
            {
                //SAMSUNG PASS 오류
                OnePassLogger.w(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));

                ASMDeregisterHandler handler1 = (ASMDeregisterHandler) m_handler;
                Message msg1 = handler1.obtainMessage();
                msg1.what = 2;
                Bundle samsungPassFail = BundleHelper.ofBoolean("samsungfail", true);
                samsungPassFail.putInt("samsungfailcode", resultData.getInt(OmsStrings.decode("")));
                msg1.setData(samsungPassFail);
                handler1.sendMessage(msg1);
                break;
            }
            case 1:
            {
                //사용자가 취소함
                OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));

                ASMDeregisterHandler handler1 = (ASMDeregisterHandler) m_handler;
                Message msg1 = handler1.obtainMessage();
                msg1.what = 2;
                Bundle cancelData1 = new Bundle();
                cancelData1.putBoolean("usercancel", true);
                msg1.setData(cancelData1);
                handler1.sendMessage(msg1);
                break;
            }
            default: //internal error
            {
                ASMDeregisterHandler handler1 = (ASMDeregisterHandler) m_handler;
                Message msg1 = handler1.obtainMessage();
                msg1.what = 2;
                Bundle insideErrorData1 = BundleHelper.ofBoolean("internalerror", true);
                insideErrorData1.putInt("internalerrorcode", resultCode * -1);
                msg1.setData(insideErrorData1);
                handler1.sendMessage(msg1);
            }
        }

        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));

    }


    /**
     * FIDO 'register' 기능을 수행하기 위해, 사용자로 부터 생체 정보를 입력받는다. 입력 받는 것은 SAMSUNG PASS에 위임한다.<br>
     <p>
     결과 값은 result code에 따라 처리한다.
     <br>     0 -  성공적으로 데이터 처리됨
     <br>    -1 - Authenticator가 생체 신호 획득에 실패 함
     <br>    -2 - SAMSUNGPASS 에서 에러가 난 경우
     <br>     1 - 사용자가 취소함.
     <br>     그 외의 값 - Internal Error
     <p>
     성공한 경우 저장된 passcode와 다르면 새 passcode를 app Id에 해당 하는 AuthRecord에 저장함.
     *
     @param appId      해당 App의 id
     @param resultData SAM SUNG PASS를 호출하여 process 한 결과, 비어 있으면 SAMSUNG PASS를 호출한다.
     @param userData   추가 데이터
     */
    @Override
    public void openRegisterInputDialog(byte[] appId, Bundle resultData, Bundle userData){

        OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
        OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode("") + resultData);
        OnePassLogger.i(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode("") + userData);

        if(resultData.size() == 0)
        {
            // SAMSUNG PASS 를 호출함.
            Intent intent = new Intent(m_context, SPassActivity.class);
            intent.putExtra(VERIFY_TYPE, mVerifyType);
            intent.putExtra(SERVICE_TYPE, OMSFingerPrintDesign.decode(""));

            if(mAdditailnalInfo != null)
                intent.putExtra(OmsStrings.decode(""), mAdditailnalInfo.toJSON());

            if(mJob != null && !mJob.trim().toString().equals(""))
                intent.putExtra(JOB_TYPE, mJob);

            if(mAppId != null && !mAppId.trim().toString().equals(""))
                intent.putExtra(APPID_TYPE, mAppId);

            intent.putExtra("receiver", m_activity.getResultReceiver());

            m_context.startActivity(intent);
        }
        else//resultData에 처리결과가 저장되어 있다면 처리결과를 확인해서 openRegisterInputDialog함수를 종료한다.
        {
            int resultCode =  resultData.getInt("resultCode");
            switch(resultCode)
            {
                case 0:
                {
                    //wrapkey 생성
                    //인증 성공 / 성공 처리
                    byte[] rkForWrap = resultData.getByteArray(OmsStrings.decode(""));

                    byte[] key  = getRealWrapKey(appId, rkForWrap);
                    //복호화용 passcode DB 저장
                    AuthRecord authRecord = m_authDbHelper.findAuthRecord(appId);



                    if(Arrays.equals(authRecord.getPassCode(), getRealPassCode(key)) == false)
                    {
                        //저장된 코드와 다르면 새로 받아온 코드로 등록한다.
                        authRecord.setPassCode(getRealPassCode(key));
                        m_authDbHelper.saveAuthRecord(authRecord);
                    }


                    UVTokenCrypto uvTokenCrypt = new UVTokenCrypto();
                    byte [] uvcode = uvTokenCrypt.generateUVToken(m_context, null, appId);


                    //validCnt Count 초기화
                    m_wrongPasscodeCnt = 0;

                    ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 5;
                    Bundle setupDatas = new Bundle();
                    setupDatas.putBoolean("usercancel", false);
                    setupDatas.putBoolean("internalerror", false);
                    setupDatas.putByteArray("uvtoken", uvcode);
                    setupDatas.putByteArray(OMSFingerPrintDesign.decode(""), key );
                    msg.setData(setupDatas);
                    handler.sendMessage(msg);

                    break;
                }
                case -1:
                {
                    //생체 신호 이미지 획득 실패

                    ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    Bundle setupImageFailDatas   = new Bundle();
                    setupImageFailDatas.putBoolean("verifyfail", true);
                    msg.setData(setupImageFailDatas);
                    handler.sendMessage(msg);
                    break;
                }
                case -2:
                {
                    //SAMSUNG PASS 오류
                    ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 3;

                    Bundle samsungPassFail = BundleHelper.ofBoolean("samsungfail", true);
                    samsungPassFail.putInt("samsungfailcode", resultData.getInt(OMSFingerPrintDesign.decode("")));
                    msg.setData(samsungPassFail);
                    handler.sendMessage(msg);
                    break;
                }
                case 1:
                {
                    //사용자가 취소함

                    ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    Bundle cancelData = new Bundle();
                    cancelData.putBoolean("usercancel", true);
                    msg.setData(cancelData);
                    handler.sendMessage(msg);
                    break;
                }
                default: //internal error
                {
                    ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    Bundle insideErrorData = BundleHelper.ofBoolean("internalerror", true);
                    insideErrorData.putInt("internalerrorcode", resultCode * -1);
                    msg.setData(insideErrorData);
                    handler.sendMessage(msg);
                }
            }
        }

        OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
    }
    /**
     * SAMSUNG PASS 등록(setup)을 수행한다.
     * <p>
     * resultData가 비어 있으면 SAMSUNG PASS를 호출하고,
     * 처리결과가 있으면 result code에 따라 handler로 메시지를 보낸다.
     * <br>     0 -  성공
     * <br>    -2 - SAMSUNGPASS 에서 에러가 난 경우
     * <br>     1 - 사용자가 취소함.
     * <br>     그 외의 값 - Internal Error
     *
     * @param appId      해당 App의 id
     * @param resultData SAM SUNG PASS를 호출하여 process 한 결과
     * @param userData   추가 데이터
     */

    @Override
    public void openSetupDialog(byte[] appId, Bundle resultData, Bundle userData){
        OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
        OnePassLogger.i(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode("") + resultData);
        OnePassLogger.i(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode("") + userData);

        if(resultData.size() == 0)
        {
            // SAMSUNG PASS 를 호출함.
            Intent intent = new Intent(m_context, SPassActivity.class);
            intent.putExtra(VERIFY_TYPE, mVerifyType);
            intent.putExtra(REG_TYPE, REG_TYPE);

            if(mAdditailnalInfo != null)
                intent.putExtra(OmsStrings.decode(""), mAdditailnalInfo.toJSON());

            intent.putExtra("receiver", m_activity.getResultReceiver());
            m_context.startActivity(intent);

            OnePassLogger.d(CLASS_NAME, OMSFingerPrintDesign.decode(""), OmsStrings.decode(""));
        }
        else//resultData에 처리결과가 저장되어 있다면 처리결과를 확인해서 openSetupDialog함수를 종료한다.
        {
            int resultCode =  resultData.getInt("resultCode");
            switch(resultCode)
            {
                case 0:
                {
                    //콜백처리
                    ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.setData(new Bundle());
                    handler.sendMessage(msg);
                    break;
                }
                case -2:
                {
                    //SAMSUNG PASS 오류
                    ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 3;

                    Bundle samsungPassFail = BundleHelper.ofBoolean("samsungfail", true);
                    samsungPassFail.putInt("samsungfailcode", resultData.getInt(OMSFingerPrintDesign.decode("")));
                    msg.setData(samsungPassFail);
                    handler.sendMessage(msg);
                    break;
                }
                case 1:
                {
                    //사용자가 취소함
                    ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    Bundle cancelData = new Bundle();
                    cancelData.putBoolean("usercancel", true);
                    msg.setData(cancelData);
                    handler.sendMessage(msg);
                    break;
                }
                default: //internal error
                {
                    ASMRegisterHandler handler = (ASMRegisterHandler) m_handler;
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    Bundle insideErrorData = BundleHelper.ofBoolean("internalerror", true);
                    insideErrorData.putInt("internalerrorcode", resultCode*-1);
                    msg.setData(insideErrorData);
                    handler.sendMessage(msg);
                }
            }

            OnePassLogger.d(CLASS_NAME, OmsStrings.decode(""), OMSFingerPrintDesign.decode(""));
        }
    }

    @Override
    public boolean resetEnrollment(String packageName, boolean fallback, Bundle data) {
        return true;
    }


}

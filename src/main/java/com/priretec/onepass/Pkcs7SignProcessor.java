/*
 * Signs transactions with a key and certificate loaded through OPBioAuthKeyManager, then reports
 * the outcome to a server. processJob picks one of three paths from the InfoJob: a single
 * Base64URL transaction, a list of them, or an array of MultiSignDataContext entries. For the
 * first two, the decoded bytes are checked against any arrays set through setExpectedHashes before
 * signWithP7 or signWithPdf runs; the third path goes to signMultiData. Each signing method wipes
 * its key buffers when done. Results are kept in fields that sendResult copies into a Message for
 * the Handler before calling reset, so setContext must be called again before the instance is
 * reused.
 */
package com.priretec.onepass;

import app.util.GeneralUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.priretec.onepass.biocertmanager.OPBioCertManager;
import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.context.MultiSignDataContext;
import com.priretec.onepass.context.ReportP7SignContext;
import com.priretec.onepass.fido.uaf.application.RpContext;
import com.priretec.onepass.fido.uaf.application.UAFMessage;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.state.ServerEndpoints;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.util.Arrays;

/**
 * PKCS#7 / PDF 전자서명 처리 엔진.
 * {@link InfoJob}의 트랜잭션(단건·다건·multi)을 Base64URL 디코딩하여 서명을 실행하고,
 * 결과를 서버에 보고한다. 결과는 Handler로 전달된다.
 */
public class Pkcs7SignProcessor {

    private static final String TAG = "OPPkcs7Sign";

    private final String reservedText;
    private final String reservedCode;
    private final String reservedName;
    private final String reservedType;
    private final String reservedValue;

    /** 결과를 전달받을 Handler. */
    private Handler handler;

    /** 작업 처리를 위한 Context */
    private Context context;

    /** 작업 정보 */
    private InfoJob infoJob;

    /** 서명 결과 데이터 */
    private byte[] signedData;
    /**
     * One slot per list transaction, in the same order as getTransactionList; if an element fails,
     * its slot and every later slot stay null.
     */
    private byte[][] signedDataList;
    /**
     * Filled only from the bundle returned by signMultiData on success.
     */
    private ResponseMultiSignDataContext[] multiSignResults;
    /**
     * Copied from the bundle of the last successful signing call; the list path takes it from the
     * final element only.
     */
    private byte[] rValue;

    /**
     * 무결성 검증용 트랜잭션 원본 목록.
     * setExpectedHashes로 주입받은 후 서명 수행 전 대조 검증한다.
     */
    private byte[][] expectedHashes;

    /** JWT */
    private String jsonWebToken;
    /** 세션키 */
    private String sessionKey;

    /** 서명에 사용한 인증서 데이터 */
    private byte[] keyMaterial;
    /**
     * Receives the server reply to the report sent at the end of processJob; it is built in the
     * constructor with a reference back to this instance.
     */
    private OPHandler responseHandler;

    /**
     * JWT를 설정한다.
     */
    public static String assignJsonWebToken(Pkcs7SignProcessor processor, String jsonWebToken) {
        // Writes straight into the given instance's field and returns the argument unchanged, so a
        // caller can assign and use the value in one expression.
        processor.jsonWebToken = jsonWebToken;
        return jsonWebToken;
    }

    /**
     * 세션키를 설정한다.
     */
    public static String assignSessionKey(Pkcs7SignProcessor processor, String sessionKey) {
        // Same pattern as assignJsonWebToken: the value lands in the field that sendResult later
        // copies into the Bundle only when it is non-empty.
        processor.sessionKey = sessionKey;
        return sessionKey;
    }

    /**
     * 지정한 processor의 Handler로 결과값을 전달한다.
     */
    public static void postResult(Pkcs7SignProcessor processor, int resultCode, String resultMessage) {
        // Gives code outside the class access to the private sendResult; like any sendResult call,
        // it ends by calling reset on the processor.
        processor.sendResult(resultCode, resultMessage);
    }

    /**
     * 결과를 전달 받을 Handler 지정
     *
     * @param context SDK Context
     * @param handler SDK Handler
     */
    public Pkcs7SignProcessor(Context context, Handler handler) {
        reservedText = "";
        reservedCode = "";
        reservedName = "";
        reservedType = "";
        reservedValue = "";
        // Passing this lets the reply handler reach the processor; it is the handler given to
        // RaonHttpRequest.response in processJob.
        responseHandler = new AuthResultHandler(this);
        this.context = context;
        this.handler = handler;
    }

    /**
     * 인증서를 이용하여 p7서명, pdf서명을 수행하고 결과를 서버에 보고한다.
     */
    public void processJob(InfoJob infoJob) {
        try {
            // Stored before anything else because signMultiData reads the issue type and
            // sendResult reads the main job and trans type from this field.
            this.infoJob = infoJob;

            String tranType = infoJob.getTransType();
            // A null type is replaced so that null and an empty type take the same branch in the
            // comparisons below; sendResult reads getTransType again without this normalisation.
            if (tranType == null) {
                tranType = "";
            }

            int resultCode;
            String resultMessage = "";
            // Collects the signed output, trId, code and message from whichever path runs, and is
            // serialised once at the end.
            ReportP7SignContext reportP7SignContext = new ReportP7SignContext();

            // The branches are checked in order, so a single transaction wins over a list or multi
            // data set on the same job.
            if (this.infoJob.getTransaction() != null) // 단일 트랜잭션 서명
            {
                // 수신 트랜잭션을 검증하고, 불일치 시 서명하지 않는다.
                if (verifyHashes(new String[]{this.infoJob.getTransaction()})) {
                    // 1.transaction을 복원한다.
                    byte[] decodeTransaction = Base64URLHelper.decodeUrlString(this.infoJob.getTransaction());
                    String transakction = new String(decodeTransaction);

                    Bundle reportBundle;
                    // The same tranType comparison picks the signer here, in the list loop, and in
                    // the key names used by sendResult, so these places must stay in step.
                    if ("".equalsIgnoreCase(tranType)) {
                        reportBundle = signWithPdf(decodeTransaction, infoJob.getSignReqDt());
                    } else {
                        reportBundle = signWithP7(decodeTransaction, infoJob.getSignReqDt());
                    }

                    // Only 101200 counts as success here; any other code leaves signedData and
                    // rValue unset and goes into the report as is.
                    resultCode = reportBundle.getInt("resultCode");
                    resultMessage = reportBundle.getString(UAFMessage.decodeString(""));
                    if (resultCode == 101200) {
                        signedData = reportBundle.getByteArray("signedData");
                        OnePassLogger.i(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + Base64.encodeToString(signedData, Base64.NO_WRAP));
                        reportP7SignContext.setSignedData(Base64.encodeToString(signedData, Base64.NO_WRAP));
                        // rValue is read from the same bundle that produced signedData.
                        rValue = reportBundle.getByteArray(RpContext.decodeXorString(""));
                    }
                } else {
                    // On a verification mismatch nothing is signed and no key is loaded; 206057
                    // and its message go into the report instead.
                    resultCode = 206057;
                    resultMessage = UAFMessage.decodeString("");
                }
            } else if (this.infoJob.getTransactionList() != null) // 다건 서명
            {
                String[] originTrans = this.infoJob.getTransactionList();
                // Example: an empty list skips the loop, leaves reportBundle null and resultCode
                // 0, so the success block below is skipped and "0" is reported.
                int index = originTrans.length;
                signedDataList = new byte[index][];

                String[] base64SignedDataList = new String[index];

                // The whole list is verified in one call before any signing, so a single mismatch
                // means no element is signed.
                if (this.verifyHashes(originTrans)) {
                    Bundle reportBundle = null;
                    resultCode = 0;
                    // Each signWithPdf or signWithP7 call loads and wipes the key material again,
                    // so for N transactions the key is fetched N times.
                    for (int a = 0; a < index; a++) {
                        byte[] decodeTransactionList = Base64URLHelper.decodeUrlString(originTrans[a]);

                        if ("".equalsIgnoreCase(tranType)) {
                            reportBundle = signWithPdf(decodeTransactionList, this.infoJob.getSignReqDt());
                        } else {
                            reportBundle = signWithP7(decodeTransactionList, this.infoJob.getSignReqDt());
                        }

                        resultCode = reportBundle.getInt("resultCode");
                        resultMessage = reportBundle.getString(RpContext.decodeXorString(""));

                        if (resultCode == 101200) {
                            signedDataList[a] = reportBundle.getByteArray("signedData");
                            base64SignedDataList[a] = Base64.encodeToString(signedDataList[a], Base64.NO_WRAP);
                        } else {
                            // Stops at the first failure. Earlier results stay in signedDataList,
                            // and the failing element's code and message are the ones reported.
                            break;
                        }
                    }

                    if (resultCode == 101200) {
                        // Reached only when every element succeeded; reportBundle then holds the
                        // last element's bundle, which supplies rValue.
                        rValue = reportBundle.getByteArray(UAFMessage.decodeString(""));
                        OnePassLogger.i(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + base64SignedDataList);
                        // The Base64 list goes into the report only when every element was signed.
                        reportP7SignContext.setSignedDataList(base64SignedDataList);
                    }
                } else {
                    resultCode = 206057;
                    resultMessage = RpContext.decodeXorString("");
                }

            } else                                  // multi 트랜젝션
            {
                // A null or empty multi array is rejected with 206081 before any key material is
                // loaded.
                if (this.infoJob.getMultiSignData() == null || this.infoJob.getMultiSignData().length <= 0) {
                    resultCode = 206081;
                    resultMessage = RpContext.decodeXorString("");
                } else {
                    // signMultiData catches only OPException, so any other exception from it ends
                    // up in the catch block at the end of this method.
                    Bundle reportBundle = signMultiData(this.infoJob.getMultiSignData());

                    resultCode = reportBundle.getInt("resultCode");
                    if (resultCode == 101200) {
                        // signMultiData stores a ResponseMultiSignDataContext array under this
                        // key, which makes the cast line up with what was put.
                        this.multiSignResults = (ResponseMultiSignDataContext[]) reportBundle.getParcelableArray("signedData");
                        // The per-entry JSON dump runs only when log writing is enabled.
                        if (OPLoggerManager.GetIsWritableLog()) {
                            OnePassLogger.i(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString("") + this.multiSignResults.length);
                            for (ResponseMultiSignDataContext multiSignDataContext : this.multiSignResults) {
                                OnePassLogger.i(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString("") + multiSignDataContext.toJSON());
                            }
                        }
                        reportP7SignContext.setMultiSignedData(this.multiSignResults);
                        rValue = reportBundle.getByteArray(UAFMessage.decodeString(""));
                    }
                }
            }

            reportP7SignContext.setTrId(OnePassSessionState.getOutputText());
            // Success is mapped to the literal, and any other code is sent as its decimal string;
            // for example, 206057 becomes "206057".
            reportP7SignContext.setResultCode(resultCode == 101200 ? "" : String.valueOf(resultCode));
            reportP7SignContext.setResultMessage(resultMessage);
            String bizParameter = reportP7SignContext.toJSON();
            // On this path the Handler is not notified here; the server reply is passed to
            // responseHandler instead.
            RaonHttpRequest.response(ServerEndpoints.getDeviceBizUrl(), "", bizParameter, responseHandler);
        } catch (Exception e) {
            // Any exception from decoding, dispatching or building the report ends up here. If it
            // happens before the request is sent, the server is skipped and the Handler gets
            // 206039 directly.
            OnePassLogger.e(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString("") + e.getMessage());

            int resultCode = 206039;
            String resultMessage = UAFMessage.decodeString("");

            sendResult(resultCode, resultMessage);
        }
        // Runs after both the normal path and the exception path.
        OnePassLogger.d("OPPkcs7Sign", RpContext.decodeXorString(""), UAFMessage.decodeString(""));
    }

    /**
     * p7 서명을 수행한다.
     *
     * @param signedData 서명할 데이터의 byte
     * @return 작업 수행결과.
     */
    private Bundle signWithP7(byte[] signedData, byte[] signReqDt) {
        OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

        // Returned on every path; callers read its "resultCode" int and, on success, its
        // "signedData" bytes.
        Bundle returnBundle = new Bundle();

        byte[] signature = null;
        byte[] encPivateKey = null;
        byte[] certificate = null;

        try {
            // Loads three buffers in order: decrypted key, encrypted private key, then
            // certificate. The first one found null decides the error code below.
            OPBioAuthKeyManager bioAuthKeyManager = OPBioAuthKeyManager.getInstance(context);
            signature = bioAuthKeyManager.loadDecryptedKey();
            encPivateKey = bioAuthKeyManager.getEncPrivateKey();
            certificate = bioAuthKeyManager.loadCertificate();

            //생체인증키 획득
            if (signature == null) {
                OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                // Example: the key and private key are present but the certificate is null, so
                // only the third check fires and 206067 is returned.
                returnBundle.putInt("resultCode", 206065);
                returnBundle.putString(RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                return returnBundle;
            }

            //빈 개인키 확인
            if (encPivateKey == null) {
                OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                returnBundle.putInt("resultCode", 206066);
                returnBundle.putString(RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                return returnBundle;
            }

            //빈 인증서 확인
            if (certificate == null) {
                OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                returnBundle.putInt("resultCode", 206067);
                returnBundle.putString(RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                return returnBundle;
            }

            // The bundle from OPBioCertManager.p7Sign replaces returnBundle, so its resultCode and
            // signedData keys are what processJob reads.
            returnBundle = new OPBioCertManager(context).p7Sign(signedData, certificate, encPivateKey, signature, signReqDt);

            // 서명에 사용한 인증서를 결과 전달용으로 보관
            keyMaterial = certificate;
            // The key buffers are wiped before returning, and the finally block wipes them again,
            // which also covers the exception paths.
            clearBytes(encPivateKey);
            clearBytes(signature);
            clearBytes(null);
            clearBytes(null);

            OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
            return returnBundle;

        } catch (OPException e) {
            OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + e.getCode());

            // An OPException's own code is passed through unchanged as the result code.
            returnBundle.putInt("resultCode", e.getCode());
            returnBundle.putString(RpContext.decodeXorString(""), e.getMessage());

        } catch (Exception e) {
            OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + e.getMessage());

            // Any other exception is reported as 206063, with the exception's message.
            returnBundle.putInt("resultCode", 206063);
            returnBundle.putString(RpContext.decodeXorString(""), e.getMessage());
        } finally {
            // 중요정보 초기화
            clearBytes(signature);
            // Runs after every return and every catch in the try block.
            clearBytes(encPivateKey);

            clearBytes(null);

            clearBytes(null);
        }

        // Reached only after one of the catch blocks has filled returnBundle.
        OnePassLogger.d(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString(""));
        return returnBundle;
    }

    /**
     * pdf 서명을 수행한다.
     *
     * @param signedData 서명할 데이터의 byte
     * @return 작업 수행결과.
     */
    private Bundle signWithPdf(byte[] signedData, byte[] signReqDt) {
        // Follows signWithP7 step for step, with the same null checks and codes; only the signing
        // call differs.
        OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

        Bundle returnBundle = new Bundle();

        byte[] signature = null;
        byte[] encPivateKey = null;
        byte[] certificate = null;

        try {
            OPBioAuthKeyManager bioAuthKeyManager = OPBioAuthKeyManager.getInstance(context);
            signature = bioAuthKeyManager.loadDecryptedKey();
            encPivateKey = bioAuthKeyManager.getEncPrivateKey();
            certificate = bioAuthKeyManager.loadCertificate();

            //생체인증키 획득
            if (signature == null) {
                OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                returnBundle.putInt("resultCode", 206065);
                returnBundle.putString(RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                return returnBundle;
            }

            //빈 개인키 확인
            if (encPivateKey == null) {
                OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                returnBundle.putInt("resultCode", 206066);
                returnBundle.putString(RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                return returnBundle;
            }

            //빈 인증서 확인
            if (certificate == null) {
                OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                returnBundle.putInt("resultCode", 206067);
                returnBundle.putString(RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                return returnBundle;
            }

            // OPBioCertManager.pdfSign produces the bundle, and processJob reads it with the same
            // keys as the P7 result.
            returnBundle = new OPBioCertManager(context).pdfSign(signedData, certificate, encPivateKey, signature, signReqDt);

            // 서명에 사용한 인증서를 결과 전달용으로 보관
            keyMaterial = certificate;
            clearBytes(encPivateKey);
            clearBytes(signature);
            clearBytes(null);
            clearBytes(null);

            OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
            return returnBundle;

        } catch (OPException e) {
            OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + e.getCode());

            // The OPException code is passed through, as in signWithP7.
            returnBundle.putInt("resultCode", e.getCode());
            returnBundle.putString(RpContext.decodeXorString(""), e.getMessage());
        } catch (Exception e) {
            OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + e.getMessage());

            // Non-OPException failures map to 206063, as in signWithP7.
            returnBundle.putInt("resultCode", 206063);
            returnBundle.putString(RpContext.decodeXorString(""), e.getMessage());
        } finally {
            // 중요정보 초기화
            clearBytes(signature);
            clearBytes(encPivateKey);

            clearBytes(null);

            clearBytes(null);
        }

        // Reached only after a catch block.
        OnePassLogger.d(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString(""));
        return returnBundle;
    }

    /**
     * 다건서명을 수행한다.
     *
     * @param transactionDataList 서명할 데이터의 정보 리스트.
     * @return 작업 수행결과.
     */
    private Bundle signMultiData(MultiSignDataContext[] transactionDataList) {

        OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

        Bundle returnBundle = new Bundle();

        byte[] signature = null;
        byte[] encPivateKey = null;
        byte[] certificate = null;

        try {
            // Unlike the list path, the key material is loaded once and shared by every entry in
            // the loop.
            OPBioAuthKeyManager bioAuthKeyManager = OPBioAuthKeyManager.getInstance(context);
            signature = bioAuthKeyManager.loadDecryptedKey();
            encPivateKey = bioAuthKeyManager.getEncPrivateKey();
            certificate = bioAuthKeyManager.loadCertificate();

            //생체인증키 획득
            if (signature == null) {
                OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                returnBundle.putInt("resultCode", 206065);
                returnBundle.putString(RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                return returnBundle;
            }

            //빈 개인키 확인
            if (encPivateKey == null) {
                OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                returnBundle.putInt("resultCode", 206066);
                returnBundle.putString(RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                return returnBundle;
            }

            //빈 인증서 확인
            if (certificate == null) {
                OnePassLogger.e(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                returnBundle.putInt("resultCode", 206067);
                returnBundle.putString(RpContext.decodeXorString(""), UAFMessage.decodeString(""));

                OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                return returnBundle;
            }

            // The helper is chosen by the job's issue type, which requires processJob to have set
            // infoJob first.
            OPCertManagerHelper helper = OPCertManagerHelper.getInstance(infoJob.getIssueType(), context);
            int size = transactionDataList.length;
            // Results line up with the input by index; no slot is left null when the method
            // returns success.
            ResponseMultiSignDataContext[] signedDataContex = new ResponseMultiSignDataContext[size];

            for (int i = 0; size > i; i++) {

                MultiSignDataContext source = transactionDataList[i];
                String signType = source.getSignType();

                OnePassLogger.i(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + signType);
                // signType picks between p1Sign and PDF/P7 signing. In the p1Sign branch the issue
                // type decides whether the entry's signReqDt bytes are passed or null.
                if ("".equals(signType)) {
                    if (RpContext.decodeXorString("").equalsIgnoreCase(infoJob.getIssueType())) {
                        returnBundle = helper.p1Sign(source.getTranDataToByte(), certificate, encPivateKey, signature, source.getSignReqDtToByte());
                    } else {
                        returnBundle = helper.p1Sign(source.getTranDataToByte(), certificate, encPivateKey, signature, null);
                    }
                } else if ("".equals(signType)) {
                    OnePassLogger.i(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString("") + source.getTranType());
                    // The PDF/P7 choice is made per entry from its own tranType, not from the
                    // job's.
                    if ("".equalsIgnoreCase(source.getTranType())) {
                        returnBundle = helper.pdfSign(source.getTranDataToByte(), certificate, encPivateKey, signature, source.getSignReqDtToByte());
                    } else {
                        returnBundle = helper.p7Sign(source.getTranDataToByte(), certificate, encPivateKey, signature, source.getSignReqDtToByte());
                    }
                }

                // If no branch matched, returnBundle keeps its previous value. For the first entry
                // that is the empty bundle, whose resultCode reads as 0, so the method returns it
                // as a failure.
                int resultCode = returnBundle.getInt("resultCode");
                if (resultCode == 101200) {
                    ResponseMultiSignDataContext resultValue = new ResponseMultiSignDataContext();
                    resultValue.setSignReqId(source.getSignReqId());
                    resultValue.setSignType(source.getSignType());
                    resultValue.setTranType(source.getTranType());
                    // Each entry's signed bytes are stored as Base64 without line breaks, together
                    // with its request id and types.
                    resultValue.setSignedData(Base64.encodeToString(returnBundle.getByteArray("signedData"), Base64.NO_WRAP));
                    signedDataContex[i] = resultValue;
                } else {
                    // The first failed entry returns the helper's bundle at once. The finally
                    // block still wipes the buffers, and keyMaterial is not set.
                    return returnBundle;
                }
            }

            // Stored under "signedData", the key processJob casts back to
            // ResponseMultiSignDataContext[].
            returnBundle.putParcelableArray("signedData", signedDataContex);
            // 서명에 사용한 인증서를 결과 전달용으로 보관
            keyMaterial = certificate;
            clearBytes(encPivateKey);
            clearBytes(signature);

            OnePassLogger.d(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString(""));
            return returnBundle;

        } catch (OPException e) {
            OnePassLogger.e(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString("") + e.getMessage());
            OnePassLogger.e(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString("") + e.getCode());

            // Only OPException is caught here. Other exceptions pass through the finally block to
            // processJob, which reports 206039.
            returnBundle.putInt("resultCode", e.getCode());
            returnBundle.putString(UAFMessage.decodeString(""), e.getMessage());
        } finally {
            // 중요정보 초기화
            clearBytes(encPivateKey);
            clearBytes(signature);
        }

        // Reached only after the OPException catch.
        OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
        return returnBundle;
    }

    /**
     * 생체인증키를 가져온다.
     *
     * @return 생체인증키. 실패 시 null.
     */
    private byte[] loadBioKey() {
        OnePassLogger.d(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString(""));

        byte[] signature = null;
        try {
            // Loads only the decrypted key, without the private key or certificate used by the
            // signing methods.
            OPBioAuthKeyManager bioAuthKeyManager = OPBioAuthKeyManager.getInstance(context);
            signature = bioAuthKeyManager.loadDecryptedKey();
        } catch (Exception e) {
            String methodName = UAFMessage.decodeString("");
            // An exception is logged through GeneralUtils and turned into a null result instead of
            // being rethrown.
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, RpContext.decodeXorString("")), TAG, methodName);
            signature = null;
        }

        // Null, whether from the manager or from an exception, is logged as a warning and returned
        // to the caller.
        if (signature == null) {
            OnePassLogger.w(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString(""));
        }

        OnePassLogger.d(TAG, UAFMessage.decodeString(""), RpContext.decodeXorString(""));
        return signature;
    }

    /**
     * 서명 전 대조 검증할 트랜잭션 원본 목록을 설정한다.
     *
     * @param expectedHashes 트랜잭션 원본 byte 배열 목록
     */
    public void setExpectedHashes(byte[][] expectedHashes) {
        // The reference is kept and used by verifyHashes on the next processJob; reset does not
        // clear it, so it applies until it is replaced.
        this.expectedHashes = expectedHashes;
    }

    /**
     * 수신한 트랜잭션을 Base64URL 디코딩하여 setExpectedHashes로 설정된 값과 대조 검증한다.
     *
     * @param receivedTransactions 수신한 트랜잭션 Base64 문자열 배열
     * @return true = 검증 통과(일치 또는 검증값 미설정), false = 검증 실패(불일치)
     */
    private boolean verifyHashes(String[] receivedTransactions) {
        OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));

        // With no expected values set, every transaction passes.
        if (expectedHashes == null) {
            // 검증값이 설정되지 않은 경우 검증하지 않고 통과
            OnePassLogger.w(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
            OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
            return true;
        }

        // The counts must match exactly. Example: two expected arrays and a single transaction
        // fails here, before anything is decoded.
        if (receivedTransactions.length != expectedHashes.length) {
            OnePassLogger.w(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
            OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
            return false;
        }

        for (int i = 0; i < receivedTransactions.length; i++) {
            // Decoded with the same helper processJob uses before signing, so the comparison is
            // over the bytes that would be signed.
            byte[] receivedHash = Base64URLHelper.decodeUrlString(receivedTransactions[i]);
            // Compared element by element with Arrays.equals. At the first mismatch, both arrays
            // are logged in hex and the check stops.
            if (!Arrays.equals(receivedHash, expectedHashes[i])) {
                OnePassLogger.w(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                OnePassLogger.w(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                OnePassLogger.printHex(expectedHashes[i]);
                OnePassLogger.w(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                OnePassLogger.printHex(receivedHash);
                OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
                return false;
            }
        }

        OnePassLogger.i(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
        OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
        return true;
    }

    /**
     * Handler를 통해 결과값을 전달한다.
     *
     * @param resultCode    An error code
     * @param resultMessage An error message describing
     */
    private void sendResult(int resultCode, String resultMessage) {
        OnePassLogger.d(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString(""));
        OnePassLogger.i(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + resultCode);
        OnePassLogger.i(TAG, RpContext.decodeXorString(""), UAFMessage.decodeString("") + resultMessage);

        // The Message is taken from the target Handler, so it is delivered to that Handler.
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();


        // The job's main job value is echoed so the receiver can tell which job the result belongs
        // to.
        bundle.putString(RpContext.decodeXorString(""), infoJob.getMainJob());
        bundle.putInt("resultCode", resultCode);
        bundle.putString(UAFMessage.decodeString(""), resultMessage);


        // The key names depend on the raw trans type. A null type fails equalsIgnoreCase and takes
        // the else branch.
        if (signedData != null) {
            if ("".equalsIgnoreCase(infoJob.getTransType())) {
                bundle.putByteArray("PDFSignedData", signedData);
            } else {
                bundle.putByteArray("p7SignedData", signedData);
            }
        }
        // The byte[][] is stored as Serializable, and any null slots from a failed element stay in
        // it.
        if (signedDataList != null) {
            if ("".equalsIgnoreCase(infoJob.getTransType())) {
                bundle.putSerializable("PDFSignedDataList", signedDataList);

            } else {
                bundle.putSerializable("p7SignedDataList", signedDataList);
            }
        }
        // An empty result array is left out of the Bundle.
        if (multiSignResults != null && multiSignResults.length > 0) {
            JsonArray jsonArray = new JsonArray();

            for (ResponseMultiSignDataContext element : multiSignResults) {

                jsonArray.add(element.toJsonObject());

            }
            // Multi results are sent both as a JSON array string and as the Parcelable array.
            bundle.putString("multiSignData", jsonArray.toString());
            bundle.putParcelableArray("multiSignDataParcelable", multiSignResults);
        }
        if (rValue != null) {
            bundle.putByteArray("RValue", rValue);
        }
        // The token and session key are added only when they are non-empty.
        if (jsonWebToken != null && !jsonWebToken.isEmpty()) {
            bundle.putString("JsonWebToken", jsonWebToken);
        }
        if (sessionKey != null && !sessionKey.isEmpty()) {
            bundle.putString("sessionKey", sessionKey);
        }
        // 서명에 사용한 인증서 정보를 Bundle에 담은 후 초기화
        if (keyMaterial != null) {
            // The certificate is added in two encodings, and the buffer is wiped right after.
            bundle.putString("", Base64.encodeToString(keyMaterial, Base64.NO_WRAP));
            bundle.putString("", RaonUtil.convertBytesToString(keyMaterial));
            clearBytes(keyMaterial);
        }

        // Session extras are cleared and the key manager is released before the message is sent.
        OnePassSessionState.setExtras(null);
        OPBioAuthKeyManager.Release();

        msg.setData(bundle);
        // sendMessage queues the message; the Handler processes it later on its own thread.
        handler.sendMessage(msg);

        // After reset, context is null, so setContext must be called before this instance runs
        // processJob again.
        reset();
    }

    /**
     * 여태까지 사용한 Context를 해제 시킨다.
     */
    public void reset() {
        // Clears only the context, token, session key and key material. signedData,
        // signedDataList, multiSignResults, rValue and expectedHashes are kept.
        context = null;
        jsonWebToken = null;
        sessionKey = null;
        clearBytes(keyMaterial);
    }

    /**
     * 민감 정보가 담긴 byte 배열을 초기화
     */
    public void clearBytes(byte[] obj) {
        // Each sensitive buffer is wiped through OPByteUtils.initByteArray.
        OPByteUtils.initByteArray(obj);
    }

    /**
     * @param context SDK의 context
     */
    public void setContext(Context context) {
        // Restores the context that reset cleared; the signing methods need it to get
        // OPBioAuthKeyManager.
        this.context = context;
    }
}

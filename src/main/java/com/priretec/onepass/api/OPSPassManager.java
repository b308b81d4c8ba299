package com.priretec.onepass.api;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;

/**
 * Samsung Pass 기능과 연동하기 위한 API 클래스입니다.
 */
public class OPSPassManager {

    private static final String TAG = "OPSPassManager";

    /**
     * 앱 ID와 앱 인증서 해쉬값을 설정합니다.
     *
     * @param appId 앱 ID
     * @param appCertificateHash 앱 인증서 해쉬값
     */
    public static void setInfoSamsungPass(String appId, String appCertificateHash) {
        OnePassLogger.i(TAG, ErrorCode.decode(""), UAFProcessor.xorDecode("") + appId);
        OnePassLogger.i(TAG, ErrorCode.decode(""), UAFProcessor.xorDecode("") + appCertificateHash);
        AdditionalSPassResponseContext.setAppId(appId);
        AdditionalSPassResponseContext.setAppCertHash(appCertificateHash);
    }
}

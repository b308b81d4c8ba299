package com.priretec.onepass.api;

import com.priretec.onepass.common.logger.OPLoggerManager;

/**
 * SDK 환경 설정 API 클래스입니다.
 */
public class OPEnv {

    /**
     * OnePass SDK에서 Log를 출력할지 설정합니다.
     *
     * @param isWritableLog 설정하고자 하는 로그 출력 여부(Boolean)
     */
    public static void setLog(boolean isWritableLog) {
        OPLoggerManager.SetIsWritableLog(isWritableLog);
    }
}

package com.eltenor.jaltatix.suite.service.constant;

/**
 * 제품 동작 상수
 */
public final class SuiteConst {

    /**
     * SharedPreferences 이름
     */
    public static final String SUITE_SP_NAME = "jaltatix_suite_pref";

    /**
     * moduleSubPath
     */
    public static final String SUITE_SUB_MODULE_PATH = "jaltatix_suite_files";
    /**
     * 업데이트 Index 파일명 (내부 저장소)
     */
    public static final String SUITE_UPDATE_INDEX = "suite_update_index";

}

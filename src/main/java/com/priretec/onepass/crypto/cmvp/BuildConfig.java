package com.priretec.onepass.crypto.cmvp;

/**
 * 라이브러리 빌드 설정을 정의한다.
 */
public final class BuildConfig {

	public static final boolean DEBUG = true;
	public static final String BUILD_TYPE = "debug";
	public static final String FLAVOR = "includeKSCrypto";

	public static final String LIBRARY_PACKAGE_NAME = "com.priretec.onepass.crypto.cmvp";

}

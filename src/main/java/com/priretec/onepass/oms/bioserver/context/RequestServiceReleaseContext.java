/*
 * Carries the data for a request to release a device registration: device ID, the key IDs to
 * release, transaction ID, OS and an authentication type. getCommand returns COMMAND_RELEASE, so
 * the request is routed as requestServiceRelease.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SpassDesign;
import com.priretec.onepass.fido.uaf.protocol.Extension;

import java.util.Arrays;

/**
 * 단말등록 해제(인증서 해제) 요청을 위한 데이터 객체
 */
public class RequestServiceReleaseContext extends RequestServiceContext {
	/**
	 * Name of command supported by Biometric Server for renounce user <br>
	 * "requestServiceRelease" 값을 리턴
	 */
	public static final String COMMAND_RELEASE = "requestServiceRelease";
	private String deviceId;
	/**
	 * The setter stores the caller's array reference, so later changes to that array show through
	 * getKeyIds.
	 */
	private String[] keyIds;
	private String trId;
	private String os = "";
	/**
	 * Defaults to FIDO1 until setAuthType replaces it.
	 */
	private String authType = "FIDO1";

	public String getAuthType() {
		return authType;
	}

	@Override
	public String getCommand() {
		return COMMAND_RELEASE;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String[] getKeyIds() {
		return keyIds;
	}

	public String getOs() {
		return os;
	}

	public String getTrId() {
		return trId;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setKeyIds(String[] keyIds) {
		this.keyIds = keyIds;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	@Override
	public String toString() {
		// Arrays.toString renders keyIds as a bracketed, comma-separated list, or as "null" when
		// no array was set.
		return new StringBuilder()
			.insert(0, SpassDesign.decode(""))
			.append(deviceId).append('\'').append(Extension.decodeString(""))
			.append(Arrays.toString(keyIds)).append(SpassDesign.decode("")).append(trId).append('\'')
			.append(Extension.decodeString("")).append(os).append('\'')
			.append(SpassDesign.decode("")).append(authType).append('\'').append('}').toString();
	}
}

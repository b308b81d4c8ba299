/*
 * Holds the device and key identifiers for a bio service registration status request and reports
 * COMMAND_STATUS as its command.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.oms.asm.setup.AsmSetup;
import com.priretec.onepass.oms.asm.utility.ASMInstaller;

/**
 * 바이오 서비스 등록 상태 요청 context 클래스
 */
public class RequestServiceRegStatusContext extends RequestServiceContext {

	private String deviceId;
	private String keyId;
	/**
	 * No setter exists for os, so getOs always returns this initial value.
	 */
	private String os = "";

	public static final String COMMAND_STATUS = "requestServiceRegStatus";

	public String getKeyId() {
		return keyId;
	}
	public String getOs() {
		return os;
	}

	@Override
	public String getCommand() {
		return COMMAND_STATUS;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}


	@Override
	public String toString() {
		// An unset deviceId or keyId prints as null inside its quoted value.
		return AsmSetup.decodeString("") + deviceId + '\'' +
				ASMInstaller.decodeString("") + keyId + '\'' +
				AsmSetup.decodeString("") + os + '\'' +
				'}';
	}
}

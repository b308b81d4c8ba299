/*
 * Carries the fields of a bio service authentication request on top of RequestServiceContext and
 * reports COMMAND_AUTH as its command; callers fill it through the setters, and the getters and
 * toString read the same fields back.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.fido.common.ProtocolConstants;
import com.priretec.onepass.oms.model.AuthChallenge;

/**
 * 바이오 서비스 인증 요청 context 클래스
 */
public class RequestServiceAuthContext extends RequestServiceContext {

	private String deviceId;
	private String keyId;
	private String bioData;
	private String trId;
	/**
	 * os has no setter in this class, so it keeps its initial empty value; authType also starts
	 * empty, while the other fields stay null until set.
	 */
	private String os = "";
	private String aaid;
	private String authType = "";

	public static final String COMMAND_AUTH = "";

	public String getKeyId() {
		return keyId;
	}
	public String getBioData() {
		return bioData;
	}
	public String getTrId() {
		return trId;
	}
	public String getOs() {
		return os;
	}

	@Override
	public String getCommand() {
		return COMMAND_AUTH;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getAaid() {
		return aaid;
	}

	public String getAuthType() {
		return authType;
	}


	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public void setBioData(String bioData) {
		this.bioData = bioData;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}


	@Override
	public String toString() {
		// Every field, bioData included, is appended verbatim after its label and closed with a
		// quote, and unset fields print as null.
		return ProtocolConstants.decodeString("") + deviceId + '\'' +
				AuthChallenge.decodeString("") + keyId + '\'' +
				ProtocolConstants.decodeString("") + bioData + '\'' +
				AuthChallenge.decodeString("") + trId + '\'' +
				ProtocolConstants.decodeString("") + os + '\'' +
				AuthChallenge.decodeString("") + aaid + '\'' +
				ProtocolConstants.decodeString("") + authType + '\'' +
				'}';
	}
}

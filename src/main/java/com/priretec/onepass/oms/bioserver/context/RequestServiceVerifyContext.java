/*
 * Holds the data for an authentication request. It carries the authenticator's aaid, biometric
 * data, device, key, site, service and transaction identifiers, and OS. Values go in through
 * setters and come out through getters. getCommand returns the fixed COMMAND_SERVICE_VERIFY name.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.support.InfoLabels;

/**
 * 인증 요청을 위한 데이터 객체
 */
public class RequestServiceVerifyContext extends RequestServiceContext {
	/**
	 * Name of command supported by Biometric Server for verify <br>
	 * 현재는 빈 문자열
	 */
	public static final String COMMAND_SERVICE_VERIFY = "";
	/**
	 * aaid has no default, so it stays null until setAaid is called.
	 */
	private String aaid;
	private String bioData;
	private String deviceId;
	private String keyId;
	private String siteId;
	private String svcId;
	private String trId;
	/**
	 * os starts non-null and has no setter in this class, so it keeps its initial value here.
	 */
	private String os = "";

	public String getAaid() {
		return aaid;
	}

	public String getBioData() {
		return bioData;
	}

	@Override
	public String getCommand() {
		return COMMAND_SERVICE_VERIFY;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getKeyId() {
		return keyId;
	}

	public String getOs() {
		return os;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getSvcId() {
		return svcId;
	}

	public String getTrId() {
		return trId;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public void setBioData(String bioData) {
		this.bioData = bioData;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	@Override
	public String toString() {
		// Labels come alternately from two decoders, and each value is followed by a quote. aaid
		// is printed last, before the closing brace. siteId and svcId are not printed.
		return new StringBuilder().insert(0, InfoLabels.decode("")).append(deviceId)
			.append('\'').append(RegisterIn.decodeString("")).append(keyId).append('\'')
			.append(InfoLabels.decode("")).append(bioData).append('\'').append(RegisterIn.decodeString(""))
			.append(trId).append('\'').append(InfoLabels.decode("")).append(os).append('\'')
			.append(RegisterIn.decodeString("")).append(aaid).append('\'').append('}').toString();
	}
}

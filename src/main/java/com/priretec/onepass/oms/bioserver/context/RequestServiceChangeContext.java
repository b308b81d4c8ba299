/*
 * Holds the data for a request to replace an authentication key. It carries the new key ID and
 * biometric data next to the old ones, plus site, service, transaction, OS and device identifiers.
 * Callers fill it through setters and read it back through getters. getCommand reports the fixed
 * COMMAND_CHANGE name for whatever sends the request on.
 */
package com.priretec.onepass.oms.bioserver.context;

import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;
import com.priretec.onepass.fido.uaf.protocol.Extension;

/**
 * 인증키 교체 요청을 위한 데이터 객체
 */
public class RequestServiceChangeContext extends RequestServiceContext {
	/**
	 * Name of command supported by Biometric Server <br>
	 * 현재는 빈 문자열
	 */
	public static final String COMMAND_CHANGE = "";

	private String keyId;
	private String bioData;
	private String siteId;
	private String svcId;
	private String trId;
	/**
	 * os starts non-null and has no setter in this class, so it keeps its initial value here.
	 */
	private String os = "";
	/**
	 * oldKeyId and oldBioData describe the key being replaced, while keyId and bioData describe
	 * the replacement.
	 */
	private String oldKeyId;
	private String oldBioData;
	private String deviceId;

	public String getBioData() {
		return bioData;
	}

	@Override
	public String getCommand() {
		return COMMAND_CHANGE;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getKeyId() {
		return keyId;
	}

	public String getOldBioData() {
		return oldBioData;
	}

	public String getOldKeyId() {
		return oldKeyId;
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

	public void setBioData(String bioData) {
		this.bioData = bioData;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public void setOldBioData(String oldBioData) {
		this.oldBioData = oldBioData;
	}

	public void setOldKeyId(String oldKeyId) {
		this.oldKeyId = oldKeyId;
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
		// Builds a dump that alternates labels from two decoders with field values, closing each
		// value with a quote and the whole with a brace. StringBuilder.append prints null fields
		// as "null". siteId and svcId are not included.
		return new StringBuilder()
			.insert(0, Extension.decodeString(""))
			.append(deviceId).append('\'').append(SPassError.decode("")).append(keyId)
			.append('\'').append(Extension.decodeString("")).append(bioData).append('\'')
			.append(SPassError.decode("")).append(oldKeyId).append('\'')
			.append(Extension.decodeString("")).append(oldBioData).append('\'')
			.append(SPassError.decode("")).append(trId).append('\'')
			.append(Extension.decodeString("")).append(os).append('\'').append('}').toString();
	}
}

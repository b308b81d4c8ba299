/*
 * Holds the fields of a certificate update request and serializes them to JSON through the shared
 * OPGson instance. A caller creates it, fills the fields through setters, then calls toJSON. The
 * constructor presets command and bizReqType, and every other field stays null until it is set.
 */
package com.priretec.onepass.context;

import com.priretec.onepass.common.util.OPGson;

public class RequestUpdateCert implements CommonContext {

	public static final String COMMAND_UPDATECERT = "requestUpdateCert";

	private String command;
	private String bizReqType;
	private String deviceId;
	private String svcId;
	private String siteId;	
	private String appId;
	private String svcTrId;
	private String verifyType;
	private String loginId;
	private String issueType;

	/**
	 * Presets command to COMMAND_UPDATECERT and bizReqType to "app". setBizReqType can still
	 * replace bizReqType, but command has no setter.
	 */
	public RequestUpdateCert() {
		command = COMMAND_UPDATECERT;
		bizReqType = "app";
	}
	
	
	public String getAppId() {
		return appId;
	}

	public String getBizReqType() {
		return bizReqType;
	}

	public String getCommand() {
		return command;
	}

	public String getDeviceId() {
		return deviceId;
	}


	public String getIssueType() {
		return issueType;
	}


	public String getLoginId() {
		return loginId;
	}


	public String getSiteId() {
		return siteId;
	}


	public String getSvcId() {
		return svcId;
	}


	public String getSvcTrId() {
		return svcTrId;
	}


	public String getVerifyType() {
		return verifyType;
	}


	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setBizReqType(String bizReqType) {
		this.bizReqType = bizReqType;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}


	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}


	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}


	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}


	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	}


	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	/**
	 * Gson reflects over the instance fields, so the JSON keys are the field names. By default
	 * Gson leaves out null fields unless the Gson instance is configured otherwise.
	 */
	@Override
	public String toJSON() {
		return OPGson.gson.toJson(this);
	}	
	
		
}

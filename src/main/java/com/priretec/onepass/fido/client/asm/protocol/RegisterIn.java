/*
 * Holds the arguments of a registration call: application ID, final challenge, user name and an
 * optional attestation type. It is parsed with GeneralUtils.createGson and written with a default
 * Gson, and ASMRequestAdaptor uses this class for args when the subtype maps to it.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import app.util.GeneralUtils;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.GsonBuilder;

/*
 * RegisterIn.java
 * RegisterIn, it's a data object of Reg calls
 * - appID (String)
 * - finalChallenge (String)
 * - username (String)
 * - attestationType (Short)
 */

public class RegisterIn implements UAFAPI{
	private String finalChallenge;
	private String username;
	private String appID;
	/**
	 * A boxed Short, so it can be null when the member is absent; the default Gson in getPayload
	 * leaves null fields out of its output.
	 */
	private Short attestationType;
	
	public String getFinalChallenge() {
		return finalChallenge;
	}
	public String getUsername() {
		return username;
	}
	@Override
	public void setPayload(String json) {
		// Copies all four fields from the parsed instance, replacing the current values.
		RegisterIn ri = GeneralUtils.createGson().fromJson(json, this.getClass());
		this.appID= ri.getAppID();
		this.username = ri.getUsername();
		this.finalChallenge = ri.getFinalChallenge();
		this.attestationType = ri.getAttestationType();
	}
	public String getAppID() {
		return appID;
	}
	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public Short getAttestationType() {
		return attestationType;
	}
	public void setAttestationType(Short attestationType) {
		this.attestationType = attestationType;
	}
	
	@Override
	public String getPayload() {
		return new GsonBuilder().create().toJson(this);
	}
}

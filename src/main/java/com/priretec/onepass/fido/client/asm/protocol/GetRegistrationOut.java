/*
 * Holds the result of a get-registrations call, an array of AppRegistration entries. Gson fills
 * the nested entries directly by reflection rather than through AppRegistration.setPayload.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import app.util.GeneralUtils;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.GsonBuilder;

/**
 * GetRegistrationOut.java
 * - appRegs []
 */
public class GetRegistrationOut implements UAFAPI{
	private AppRegistration[] appRegs;

	@Override
	public void setPayload(String json) {
		// Replaces the array with the parsed one, which is null if the member is absent.
		GetRegistrationOut gro = GeneralUtils.createGson().fromJson(json, this.getClass());
		this.appRegs = gro.getAppRegs();
	}

	public AppRegistration[] getAppRegs() {
		return appRegs;
	}

	public void setAppRegs(AppRegistration[] appRegs) {
		this.appRegs = appRegs;
	}

	@Override
	public String getPayload() {
		return new GsonBuilder().create().toJson(this);
	}
}

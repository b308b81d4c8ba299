/*
 * Holds the result of a get-info call, an array of AuthenticatorInfo. It is parsed with
 * GeneralUtils.createGson and written with a default Gson.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import app.util.GeneralUtils;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;
import com.google.gson.GsonBuilder;

/**
 * GetInfoOut
 * - Authenticators[] (an array of AuthenticatorInfo)
 */
public class GetInfoOut implements UAFAPI {

	/**
	 * The default Gson in getPayload uses this field name as the JSON member name, so renaming the
	 * field changes the written key.
	 */
	private AuthenticatorInfo[] Authenticators;
	
	@Override
	public void setPayload(String json) {
		
		GetInfoOut gi = GeneralUtils.createGson().fromJson(json, this.getClass());
		this.Authenticators = gi.getAuthenticators();
	}
	public AuthenticatorInfo[] getAuthenticators() {
		return Authenticators;
	}
	public void setAuthenticators(AuthenticatorInfo[] authenticators) {
		Authenticators = authenticators;
	}
	@Override
	public String getPayload() {
		return new GsonBuilder().create().toJson(this);
	}

}

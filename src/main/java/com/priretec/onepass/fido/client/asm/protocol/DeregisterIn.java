/*
 * Holds the arguments of a deregistration call, an application ID and a single key ID. It is used
 * as the args of an ASMRequest when the subtype maps to it, and is parsed and written with
 * separate Gson instances.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import app.util.GeneralUtils;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.GsonBuilder;

/* DeregisterIn
 * It's data object of Dereg call.
 * - appID
 * - keyID
 */

public class DeregisterIn implements UAFAPI{
	private String appID;
	private String keyID;
	public String getAppID() {
		return appID;
	}
	@Override
	public void setPayload(String json) {
		
		// Parses into a new instance and copies both fields over, overwriting earlier values even
		// with null.
		DeregisterIn di = GeneralUtils.createGson().fromJson(json,  this.getClass());
		this.appID = di.getAppID();
		this.keyID = di.getKeyID();
	}
	public String getKeyID() {
		return keyID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}
	@Override
	public String getPayload() {
		return new GsonBuilder().create().toJson(this);
	}

}

/*
 * Holds one application ID together with its key IDs. It is read from JSON with the Gson from
 * GeneralUtils.createGson and written with a default Gson; GetRegistrationOut carries an array of
 * these.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import app.util.GeneralUtils;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.GsonBuilder;

/**
 * AppRegistration
 * - appID
 * - keyIDs[]
 */

public class AppRegistration implements UAFAPI{
	
	private String appID;
	private String[] keyIDs;
	public String getAppID() {
		return appID;
	}
	@Override
	public void setPayload(String json) {

		// Parses into a temporary object and copies both fields, so members missing from the JSON
		// become null here.
		AppRegistration ai = GeneralUtils.createGson().fromJson(json,  this.getClass());
		this.appID = ai.getAppID();
		this.keyIDs = ai.getKeyIDs();
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public String[] getKeyIDs() {
		return keyIDs;
	}
	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}
	@Override
	public String getPayload() {
		return new GsonBuilder().create().toJson(this);
	}
}

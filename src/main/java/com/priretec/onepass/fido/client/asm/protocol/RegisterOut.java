/*
 * Holds the result of a registration call, an assertion and its scheme as strings. It is parsed
 * with GeneralUtils.createGson and written with a default Gson; ASMResponseAdaptor uses this class
 * for responseData when the subtype maps to it.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import app.util.GeneralUtils;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.GsonBuilder;

/**
 * RegisterOut.java
 * RegisterOut, it's a data object of Reg responds
 * - assertion
 * - assertionScheme
 */
public class RegisterOut implements UAFAPI{
	
	private String assertion;
	public String getAssertion() {
		return assertion;
	}
	
	private String assertionScheme;
	
	@Override
	public void setPayload(String json) {	
		// Replaces both fields from the parsed copy, so members absent from the JSON become null.
		RegisterOut ro = GeneralUtils.createGson().fromJson(json, this.getClass());
		this.assertionScheme = ro.getAssertionScheme();
		this.assertion = ro.getAssertion();
	}

	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}
	
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}
	
	@Override
	public String getPayload() {
		return new GsonBuilder().create().toJson(this);
	}
}

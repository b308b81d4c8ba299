/*
 * Holds the result of an authentication call, an assertion and its scheme as strings. It is parsed
 * with GeneralUtils.createGson and written with a default Gson; ASMResponseAdaptor uses this class
 * for responseData when the subtype maps to it.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import app.util.GeneralUtils;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.google.gson.GsonBuilder;

/***
 * AuthenticateOut
 * It's data object of Auth responds.
 * - assertion
 * - assertionScheme (String)
 */
public class AuthenticateOut implements UAFAPI{
	private String assertion;
	private String  assertionScheme;
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}
	@Override
	public void setPayload(String json) {
		// Replaces both fields from the parsed copy, so missing members become null.
		AuthenticateOut ao =  GeneralUtils.createGson().fromJson(json,  this.getClass());
		this.assertionScheme = ao.getAssertionScheme();
		this.assertion = ao.getAssertion();
	}
	public String getAssertion() {
		return assertion;
	}
	public String getAssertionScheme() {
		return assertionScheme;
	}
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}
	@Override
	public String getPayload() {
		return new GsonBuilder().create().toJson(this);
	}
}

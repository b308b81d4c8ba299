/*
 * Carries the ASM's reply to a registration: an ASMResponse whose responseData holds a RegisterOut
 * with the assertion. parse reads it from JSON with the shared Gson setup, and the writers
 * serialize the object together with the nested RegisterOut.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.utility.ASMInstaller;
import com.priretec.onepass.oms.model.AuthChallenge;

public class RegisterResponse extends ASMResponse {
	private RegisterOut responseData;
	
	// Static Methods
	public static RegisterResponse parse(String json) throws Exception {
		RegisterResponse regRsp;
		Gson gson = GeneralUtils.createGson();
		try {
			// A null or empty string gives a null result instead of an exception, and only syntax
			// errors are rethrown.
			regRsp = gson.fromJson(json, RegisterResponse.class);
		} catch( JsonSyntaxException e ) {
			throw new Exception(ASMInstaller.decode(""));
		}

		return regRsp;
	}

	// Getters and Setters
	public RegisterOut getResponseData( ) {
		return this.responseData;
	}

	public void setResponseData(RegisterOut responseData) {
		this.responseData = responseData;
	}

	@Override
	public String toJson()  {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	@Override
	public String toPrettyJson()  {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	@Override
	public String toString()  {
		// responseData is embedded through RegisterOut.toString, which lists the assertion, then
		// the scheme.
		return AuthChallenge.decode("") + super.toString() + ASMInstaller.decode("") + this.responseData + AuthChallenge.decode("");
	}
}

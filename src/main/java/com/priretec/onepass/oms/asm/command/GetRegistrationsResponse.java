/*
 * Wraps the result of a get-registrations call as an ASMResponse carrying a GetRegistrationsOut
 * payload, and converts it to and from JSON with Gson. parse builds an instance from text and
 * fails with a plain Exception when the JSON is malformed. toJson and toPrettyJson write back the
 * object's fields, including those Gson reaches in the superclass.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SpassDesign;
import com.priretec.onepass.oms.sign.RegistrationPacket;

//Get registration response
public class GetRegistrationsResponse extends ASMResponse {
	/**
	 * Payload of the response; it stays null when the parsed JSON has no responseData key.
	 */
	private GetRegistrationsOut responseData;
	
	// Static Methods
	public static GetRegistrationsResponse parse(String json) throws Exception {
		GetRegistrationsResponse response;
		Gson gson = GeneralUtils.createGson();
		try {
			// Gson returns null rather than throwing for empty input, so a null result can reach
			// the caller.
			response = gson.fromJson(json, GetRegistrationsResponse.class);
		} catch( JsonSyntaxException e ) {
			// Only syntax errors are converted here, and the JsonSyntaxException is dropped, so
			// its message and position are not carried into the new Exception.
			throw new Exception(RegistrationPacket.decode(""));
		}

		return response;
	}
	
	// Getters and Setters
	public GetRegistrationsOut getResponseData() {
		return this.responseData;
	}
	
	public void setResponseData(GetRegistrationsOut responseData) {
		this.responseData = responseData;
	}
	
	// Methods
	@Override
	public String toJson() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}
	
	@Override
	public String toPrettyJson() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}
	
	@Override
	public String toString() {
		return SpassDesign.decode("") + super.toString() + RegistrationPacket.decode("") + this.responseData + SpassDesign.decode("");
	}
}

/*
 * Represents the reply to an open-settings command: an ASMResponse with no payload of its own,
 * parsed from JSON with the shared Gson setup and written back with plain or pretty-printing Gson
 * instances.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.priretec.onepass.fido.common.FailureRecord;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

//Open settings response
public class OpenSettingsResponse extends ASMResponse {
	// Static Methods
	public static OpenSettingsResponse parse(String json) throws Exception {
		OpenSettingsResponse response;
		Gson gson = GeneralUtils.createGson();
		try {
			// A JSON syntax error becomes a plain Exception without the cause attached, while
			// empty input yields null instead.
			response = gson.fromJson(json, OpenSettingsResponse.class);
		} catch( JsonSyntaxException e ) {
			throw new Exception(FailureRecord.decode(""));
		}

		return response;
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
		// Only the superclass text is embedded, because this response adds no fields.
		return FailureRecord.decode("") + super.toString() + GetRegistrationsOut.decode("");
	}
}

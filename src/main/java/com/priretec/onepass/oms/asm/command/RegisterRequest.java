/*
 * Describes a registration request sent to the ASM: an ASMRequest whose args field holds a
 * RegisterIn. The constructor sets the request type. Gson handles parsing through parse and
 * writing through toJson and toPrettyJson, nesting args as a JSON object.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.priretec.onepass.fido.crypto.SignatureValidator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.storage.KeyMaterial;

public class RegisterRequest extends ASMRequest {
	private RegisterIn args;
	
	// Static Methods
	public static RegisterRequest parse(String json) throws Exception {
		RegisterRequest regReq;
		Gson gson = GeneralUtils.createGson();
		
		try {
			// Malformed JSON becomes a plain Exception, while null or empty input gives a null
			// request.
			regReq = gson.fromJson(json, RegisterRequest.class);
		} catch( JsonSyntaxException e ) {
			throw new Exception(KeyMaterial.decode(""));
		}
		
		return ( regReq );
	}
	
	// Constructors
	public RegisterRequest() {
		// Runs for every new instance, including those Gson builds while parsing, before JSON
		// values overwrite any matching fields.
		setRequestType( "" );
	}
	
	// Getters and Setters
	public RegisterIn getArgs() { return this.args; }
	public void setArgs( RegisterIn in ) { this.args = in; }
	
	// Methods
	@Override
	public String toPrettyJson() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}
	
	@Override
	public String toJson()  {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}
	
	@Override
	public String toString()  {
		// args is printed through RegisterIn.toString, or as null when unset.
		return SignatureValidator.decode("") + super.toString() + KeyMaterial.decode("") + this.args + SignatureValidator.decode("");
	}
}

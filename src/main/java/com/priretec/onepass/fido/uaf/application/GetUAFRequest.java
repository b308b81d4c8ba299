/*
 * Models a request that carries an operation name, the previous request and a context string. It
 * is written to JSON by the shared GJson.gson instance and read back by a Gson built locally in
 * parse.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GetUAFRequest 
{
	private String op;
	private String previousRequest;	
	private String context;
	
	public String getPreviousRequest() {
		return previousRequest;
	}


	public String getContext() {
		return context;
	}
	
	
	public void setContext(String context) {
		this.context = context;
	}


	public void setPreviousRequest(String previousRequest) {
		this.previousRequest = previousRequest;
	}


	public void setOp(String op) {
		this.op = op;
	}

	public String toJson()
	{
		return GJson.gson.toJson(this);
	}
	
	

	public static GetUAFRequest parse(String msg) throws Exception
	{
		// Pretty printing affects only output, so this Gson parses like a default one. A syntax
		// error becomes a plain Exception with a decoded message.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		GetUAFRequest gReq;
		
		try
		{
			gReq = gson.fromJson(msg, GetUAFRequest.class);
		}
		catch(JsonSyntaxException ie)
		{
			throw new Exception(MetadataTOCPayload.decodeXorString(""));
		}


		return gReq;

	}


	public String getOp() {
		return op;
	}


	@Override
	public String toString() {
		// The fields are joined between decoded labels, and a null field appears as the text null.
		return UAFProcessor.xorDecode("") + op + MetadataTOCPayload.decodeXorString("") +  previousRequest 
				+ UAFProcessor.xorDecode("") + context + MetadataTOCPayload.decodeXorString("");
	}
}

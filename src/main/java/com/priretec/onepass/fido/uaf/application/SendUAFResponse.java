/*
 * Carries a UAF response string and a context string, plus optional CustomChallengeContext,
 * AdditionalSPassResponseContext, AdditionalBioCertResponseContext and ReportP7SignContext
 * objects. The shared GJson.gson instance writes them as one JSON document and parse2 reads it
 * back, while extractResponseValue pulls one string out of the UAF response itself.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.context.AdditionalBioCertResponseContext;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.context.CustomChallengeContext;
import com.priretec.onepass.context.ReportP7SignContext;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.protocol.AuthCriteria;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class SendUAFResponse 
{
	
	private String uafResponse;
	private String context;
	/**
	 * These package-private fields are still serialized, because Gson includes every non-static,
	 * non-transient field regardless of access.
	 */
	CustomChallengeContext customChallenge;
	
	AdditionalSPassResponseContext spass;
	AdditionalBioCertResponseContext bioCert;
	private ReportP7SignContext privSignInfo;
	
	
 
	public void setUafResponse(String uafResponse) {
		this.uafResponse = uafResponse;
	}

	public String getContext() {
		return context;
	}
	
	public String toJson()
	{
		return GJson.gson.toJson(this);
	}


	public void setContext(String context) {
		this.context = context;
	}

	
	public void setCustomChallenge(CustomChallengeContext customChallenge) 
	{
		this.customChallenge = customChallenge;
	}
	
	public CustomChallengeContext getCustomChallenge() 
	{
		return this.customChallenge;
	}
	

	public void setSpass(AdditionalSPassResponseContext spass) {
		this.spass = spass;
	}

	public AdditionalSPassResponseContext getSpass() {
		return spass;
	}


	public void setBioCert(AdditionalBioCertResponseContext bioCert) {
		this.bioCert = bioCert;
	}


	public AdditionalBioCertResponseContext getBioCert() {
		return bioCert;
	}
	
	public void setPrivSignInfo(ReportP7SignContext reportP7Sign)
	{
		this.privSignInfo = reportP7Sign;
	}

	public ReportP7SignContext getPrivSignInfo() 
	{
		return privSignInfo;
	}
	
	public static SendUAFResponse parse2(String string) throws Exception
	{
		SendUAFResponse sreq;
		
		try
		{
			// Only JsonSyntaxException is turned into a plain Exception here; other runtime errors
			// pass through unchanged.
			sreq =  GJson.gson.fromJson(string, SendUAFResponse.class);
		}
		catch(JsonSyntaxException ie)
		{
			throw new Exception(AuthCriteria.decodeString(""));
		}
		
		return sreq;
	}

	


	public String extractResponseValue() 
	{
		JsonParser jp = new JsonParser();
		// uafResponse must be a JSON array. The object in its first element is taken, then a
		// nested object and a string member inside it, both looked up by decoded names.
		JsonElement jt = jp.parse(uafResponse);
		JsonArray ja = jt.getAsJsonArray();
		// An empty array throws IndexOutOfBoundsException. If the nested object is absent, vo is
		// null and the next line throws NullPointerException.
		JsonObject jo = ja.get(0).getAsJsonObject();
		JsonObject vo = jo.getAsJsonObject(ErrorCode.decodeXorString(""));
		return vo.get(AuthCriteria.decodeString("")).getAsString();
		
	}

	public String getUafResponse() 
	{
		return uafResponse;
	}
	
	
	
	@Override
	public String toString() 
	{
		return ErrorCode.decodeXorString("") + uafResponse + AuthCriteria.decodeString("") + context
				+ ErrorCode.decodeXorString("");
	}

}

/*
 * Holds a status code, a UAF request string, an operation name, a lifetime in milliseconds and a
 * custom challenge version, converted to and from JSON through the shared GJson.gson instance.
 * parse wraps JSON syntax errors in a plain Exception whose message comes from a decode helper.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.google.gson.JsonSyntaxException;

public class ReturnUAFRequest 
{
	private long statusCode;	
	private String uafRequest;
	private String op;
	/**
	 * This field is boxed, so it stays null when the parsed JSON omits it, while the primitive
	 * statusCode reads 0 in that case.
	 */
	private Long lifetimeMillis;

	private String customChallengeVersion;
	
	public long getLifetimeMillis() {
		// The Long is unboxed here, so this getter throws NullPointerException while
		// lifetimeMillis is null. After setLifetimeMillis it is never null.
		return lifetimeMillis;
	}
	
	public long getStatusCode() {
		return statusCode;
	}

	public String getOp() {
		return op;
	}

	public String getUafRequest() {
		return uafRequest;
	}

	public void setStatusCode(long statusCode) {
		this.statusCode = statusCode;
	}

	public void setOp(String op) {
		this.op = op;
		
	}


	public static ReturnUAFRequest parse(String data2) throws Exception
	{
		ReturnUAFRequest rReq;
		
		try
		{
			rReq = GJson.gson.fromJson(data2, ReturnUAFRequest.class);
		}
		catch(JsonSyntaxException ie)
		{
			throw new Exception(DisplayPNGCharacteristicsDescriptors.xorDecode(""));
		}
		
		return rReq;
	}

	public void setLifetimeMillis(long lifetimeMillis) {
		this.lifetimeMillis = lifetimeMillis;
	}

	public void setUafRequest(String uafRequest) {
		this.uafRequest = uafRequest;
	}

	public String getCustomChallengeVersion() {
		return customChallengeVersion;
	}

	public void setCustomChallengeVersion(String customChallengeVersion) {
		this.customChallengeVersion = customChallengeVersion;
	}

	public String toJson() 
	{
		return GJson.gson.toJson(this);
	}

	@Override
	public String toString() {
		// customChallengeVersion is not part of this text, and a null lifetimeMillis prints as
		// null instead of throwing.
		return UAFContext.decodeXorString("") + statusCode + DisplayPNGCharacteristicsDescriptors.xorDecode("") + uafRequest 
				+ UAFContext.decodeXorString("") + op + DisplayPNGCharacteristicsDescriptors.xorDecode("") + lifetimeMillis
				+ UAFContext.decodeXorString("");
	}
}

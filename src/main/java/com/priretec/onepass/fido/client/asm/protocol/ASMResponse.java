/*
 * Response envelope holding the integer status, operation-specific responseData and extensions. It
 * is converted by the shared Gson through ASMResponseAdaptor.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.uaf.protocol.Extension;

/*
 * ASMResponse
 * it has
 * - statusCode
 * - responseData
 * - exts
 * 
 */

public class ASMResponse extends ASMObject{
	/*
	 * statusCode (int)
	 */
	private int statusCode;
	
	/*
	 * responseData (Object)
	 * GetInfoOut, RegisterOut, AuthenticateOut or GetRegistrationOut
	 */
	private Object responseData;
	
	/*
	 * exts (Extension[])
	 */
	private Extension[] exts;


	
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public Object getResponseData() {
		return responseData;
	}
	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}
	public Extension[] getExts() {
		return exts;
	}
	public void setExts(Extension[] exts) {
		this.exts = exts;
	}
	
	@Override
	public String getPayload() {
		return gson.toJson(this);
	}
	@Override
	public void setPayload(String json) {
		// Parses with the current static subtype deciding the class of responseData, then copies
		// the three fields into this object.
		ASMResponse obj = gson.fromJson(json, ASMResponse.class);
		this.statusCode = obj.getStatusCode();
		this.responseData = obj.getResponseData();
		this.exts = obj.getExts();
	}

	public ASMResponse(String subtype) {
		super(subtype);
	}

}

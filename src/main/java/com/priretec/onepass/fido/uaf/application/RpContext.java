/*
 * Holds a transaction ID, a facet ID, a user name, a device ID, registration data and transaction
 * text as strings, converted to and from JSON with the shared GJson.gson instance. UAFContext
 * parses its rpContext string into this type and serializes it back only when isEmpty is false.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.protocol.TrustedFacet;
import com.google.gson.JsonSyntaxException;

public class RpContext 
{
	private String trID;
	private String facetId;
	private String userName;
	private String deviceId;
	private String registrationData;
	private String transactionText;
	
	
	public RpContext()
	{
		
	}


	public String getRegistrationData() {
		return registrationData;
	}


	public String getDeviceId() {
		return deviceId;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getTrID() {
		return trID;
	}
	
	
	public void setUserName(String userName) {
		this.userName = userName;
	}


	public void setTransactionText(String transactionText) {
		this.transactionText = transactionText;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	public void setRegistrationData(String registrationData) {
		this.registrationData = registrationData;
	}


	public void setFacetId(String facetId) {
		this.facetId = facetId;
	}


	public void setTrID(String trID) {
		this.trID = trID;
	}


	public String getFacetId() {
		return facetId;
	}
	
	public static RpContext parse(String stringRpContext) throws Exception
	{
		RpContext rpContext;
		try
		{
			// A JsonSyntaxException from malformed input is replaced by a plain Exception that
			// carries a decoded message.
			rpContext = GJson.gson.fromJson(stringRpContext, RpContext.class);
		}
		catch(JsonSyntaxException e)
		{
			throw new Exception(TrustedFacet.decodeXorString(""));
		}
		
		
		return rpContext;
	}


	public boolean isEmpty() 
	{
		// trID and facetId are ignored here, so a context with only those set counts as empty.
		if(deviceId == null  && userName == null && registrationData == null && transactionText == null)
			return true;
		
		return false;
	}


	public String toJson()
	{
		return GJson.gson.toJson(this);
	}


	// Walks from the last character backwards, XOR-ing pairs with two alternating keys.
	public static String decodeXorString(String s) {
        char[] encrtpt = new char[s.length()];
        int xorkey1 = 0x6a;
        int xorkey2 = 0x45;
        // Each pass consumes two characters, moving from the end. With length 5, indices 4, 2 and
        // 0 use xorkey1 and indices 3 and 1 use xorkey2. With length 4, indices 3 and 1 use
        // xorkey1 and indices 2 and 0 use xorkey2. Applying the method twice returns the input,
        // because the same positions get the same keys.
        for(int i = s.length()-1; i >= 0; i--){
            encrtpt[i] = (char)(s.charAt(i)^xorkey1);
            if(i-1 >= 0){
                encrtpt[i-1] = (char)(s.charAt(i-1)^xorkey2);
                i = i-1;
            }else{
                i = i-1;
            }
        }
        return new String(encrtpt);
    }


	public String getTransactionText() {
		return transactionText;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decode(String value) {
		return value;
	}
}

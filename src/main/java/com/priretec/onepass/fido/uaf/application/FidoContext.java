/*
 * Holds the fields of a FIDO-side UAF context as plain strings and converts them to and from JSON
 * through the shared GJson.gson instance. UAFContext parses its fidoContext string with parse, and
 * it writes this object back with toJson only when isEmpty is false, so the JSON keys are exactly
 * these field names.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.google.gson.JsonSyntaxException;

public class FidoContext 
{
	private String policyID;
	private String facetId;
	private String trID;
	private String channelBinding;
	private String userID;
	private String deviceID;
	private String transactionText;
	
	public FidoContext()
	{
		
	}
	
	public String getPolicyID()
	{
		return policyID;
	}
	
	
	

	public String getChannelBinding() {
		return channelBinding;
	}

	public void setTransactionText(String transactionText) {
		this.transactionText = transactionText;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getTrID() {
		return trID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setTrID(String trID) {
		this.trID = trID;
	}

	public void setChannelBinding(String channelBinding) {
		this.channelBinding = channelBinding;
	}

	public String getFacetId() {
		return facetId;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setFacetId(String facetId) {
		this.facetId = facetId;
	}

	public void setPolicyID(String policyID) {
		this.policyID = policyID;
	}

	public String getUserID() {
		return userID;
	}

	public static FidoContext parse(String string) throws Exception 
	{
		FidoContext fContext;
		
		try
		{
			// Malformed input, or a field of the wrong JSON type, raises JsonSyntaxException. It
			// is rethrown as a plain checked Exception whose message comes from a decode helper,
			// and the original cause is not attached.
			fContext = GJson.gson.fromJson(string, FidoContext.class);			
		}
		catch(JsonSyntaxException ie)
		{
			throw new Exception(DisplayPNGCharacteristicsDescriptors.xorDecode(""));			
		}
		
		return fContext;
	}

	public boolean isEmpty() 
	{
		// facetId and trID are not checked here. A context that holds only those two counts as
		// empty, so UAFContext.toJson keeps its previous fidoContext string.
		if(userID == null && deviceID == null && policyID == null && transactionText == null && channelBinding == null)
			return true;
		
		return false;
	}

	public String toJson() 
	{
		return GJson.gson.toJson(this);
	}

	public String getTransactionText() {
		return transactionText;
	}
}

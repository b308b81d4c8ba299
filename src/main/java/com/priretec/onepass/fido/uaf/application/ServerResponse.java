/*
 * Holds a server reply: a new UAF request, a session key, a status code, a location, a
 * description, post data, expired key IDs, optional tokens and a custom challenge. It is converted
 * to and from JSON through the shared GJson.gson instance. addToken grows the token array one
 * element at a time, building a new array on each call after the first.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.context.CustomChallengeContext;

import java.util.ArrayList;
import java.util.Arrays;

public class ServerResponse 
{
	private String newUAFRequest;
	private String sessionKey;
	
	private int statusCode;
	private String location;
	private String description;
	private String postData;
	private String[] expiredKeyIds;
	
	private Token[] additionalTokens = null;
	
	CustomChallengeContext customChallenge;
	
	public String getLocation() {
		return location;
	}
	
	public String toJson()
	{
		return GJson.gson.toJson(this);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getDescription() {
		return description;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}



	public void setNewUAFRequest(String newUAFRequest) {
		this.newUAFRequest = newUAFRequest;
	}



	public String getSessionKey() {
		return sessionKey;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public static ServerResponse parse(String data2)
	{
		// Unlike the other parse methods in this package, JSON errors are not caught here, so a
		// JsonSyntaxException reaches the caller unchecked.
		return GJson.gson.fromJson(data2, ServerResponse.class);
	}

	public Token[] getAdditionalTokens() {
		return additionalTokens;
	}

	public void setAdditionalTokens(Token[] additionalTokens) {
		this.additionalTokens = additionalTokens;
	}
	
	// Returns an array of the same runtime type as the given one, with obj appended.
	private Object[] appendElement(Object obj, Object[] array)
	{
		ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(array));
		list.add(obj);
		// Passing a Token-typed copy of length size makes toArray fill that copy and keep its
		// Token[] runtime type. For an array of 2 tokens, the list holds 3 and copyOf yields a
		// Token[3], so the cast in addToken succeeds where a plain toArray() Object[] would fail.
		return list.toArray(Arrays.copyOf(array, list.size()));
	}
	
	public void addToken(Token token)
	{
		// A null token is stored as a null element, both here and in the append path.
		if(additionalTokens == null)
		{
			additionalTokens = new Token[1];
			additionalTokens[0] = token;
		}
		else
			additionalTokens = (Token[])appendElement(token, additionalTokens);
	}


	public void setPostData(String postData) {
		this.postData = postData;
	}



	public String getNewUAFRequest() {
		return newUAFRequest;
	}

	public void setCustomChallenge(CustomChallengeContext customChallenge) 
	{
		this.customChallenge = customChallenge;
	}
	
	public CustomChallengeContext getCustomChallenge() 
	{
		return this.customChallenge;
	}

	public String[] getExpiredKeyIds() {
		return expiredKeyIds;
	}

	public void setExpiredKeyIds(String[] expiredKeyIds) {
		this.expiredKeyIds = expiredKeyIds;
	}

	public String getPostData() {
		return postData;
	}


}

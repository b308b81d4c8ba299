package com.priretec.onepass.fido.client.asm.protocol;

import app.util.GeneralUtils;

import com.priretec.onepass.fido.client.com.UAFAPI;
import com.priretec.onepass.fido.uaf.protocol.Transaction;
import com.google.gson.GsonBuilder;

/*
 * AuthenticateIn  
 * It's data object of Auth call.
 * - appID
 * - keyIDs[]
 * - finalChallenge
 * - transaction[]
 */

public class AuthenticateIn implements UAFAPI{

	/*
	 * appID (String)
	 */
	private String appID;

	/*
	 * finalChallenge (String)
	 */
	private String finalChallenge;
	
	/*
	 * keyIDs (String[])
	 */
	private String[] keyIDs;
	
	/*
	 * transaction (Transaction[])
	 */
	private Transaction[] transaction;

	public String getAppID() {
		return appID;
	}

	@Override
	public void setPayload(String json) {
		AuthenticateIn ai  = GeneralUtils.createGson().fromJson(json,  this.getClass());
		this.appID = ai.getAppID();
		this.keyIDs = ai.getKeyIDs();
		this.finalChallenge = ai.getFinalChallenge();
		this.transaction = ai.getTransaction();
	}

	public String getFinalChallenge() {
		return finalChallenge;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public String[] getKeyIDs() {
		return keyIDs;
	}

	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}

	public Transaction[] getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}

	@Override
	public String getPayload() {
		return new GsonBuilder().create().toJson(this);
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decode(String value) {
		return value;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decodeString(String value) {
		return value;
	}
}

/*
 * Models an authentication request message. The constructor presets the header operation to
 * "Auth", and setChallenge stores a Base64URL challenge. toJson and fromJson treat the object as
 * the single element of a JSON array, and fromJson copies that element's fields into this
 * instance. validate checks the header (and delegates to its own validate), the challenge and the
 * policy, but not the transactions.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class AuthenticationRequest implements UAFObject {

	private OperationHeader header;
	private String challenge; 
	private Transaction[] transaction;
	private Policy policy;


	public OperationHeader getHeader() {
		return header;
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public String getChallenge() {
		return challenge;
	}

	public void setChallenge(byte[] cha) {

		// A null argument makes the method generate a 32-byte random challenge instead of encoding
		// caller bytes.
		if(cha == null){
			byte[] chall = new byte[32];
			try {
				CryptoHelper.fillRandom(chall);
			} catch (AuthException e) {
				e.printStackTrace();
			}
			this.challenge = Base64URLHelper.encodeUrlToString(chall);
		}
		else
			this.challenge = Base64URLHelper.encodeUrlToString(cha);
	}

	public Transaction[] getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}

	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	@Override
	public String toJson() {
		AuthenticationRequest[] ar = new AuthenticationRequest[1];
		ar[0] = this;
		return Util.gson.toJson(ar);
	}

	@Override
	public void fromJson(String input) {

		AuthenticationRequest[] ar = Util.gson.fromJson(input, AuthenticationRequest[].class);
		// Only the first array element is read; any further elements are ignored.
		AuthenticationRequest tmp = ar[0];
		header = tmp.getHeader();
		challenge = tmp.getChallenge();
		transaction = tmp.getTransaction();
		policy = tmp.getPolicy();
		
	}
	
	public AuthenticationRequest(){
		header = new OperationHeader();
		header.setOp("Auth");
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck oc = new ObjectCheck(getClass().getName());
		
		oc.setObj(header);
		// The header must pass the null check before header.validate() is called on it, so this
		// order matters.
		oc.checkNotNull();
		header.validate();
		
		oc.setObj(challenge);
		oc.checkNotNull();
		oc.checkNotEmpty();
		
		oc.setObj(policy);
		oc.checkNotNull();
	}
	
	/**
	 * Sets the header's appID to the given string.
	 */
	public void setHeaderValue(String to){
		header.setAppID(to);
	}

}

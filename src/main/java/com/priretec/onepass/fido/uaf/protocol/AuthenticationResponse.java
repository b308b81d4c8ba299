/*
 * Models an authentication response made of an "Auth" header, the final-challenge parameter text
 * and a list of signed assertions. Like the request, it is written as a one-element JSON array,
 * and fromJson copies the first element's fields into this object. validate checks the header,
 * requires a non-empty fcParams and at least one assertion, then calls validate on each assertion
 * in list order.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

import java.util.ArrayList;

public class AuthenticationResponse implements UAFObject {

	private OperationHeader header;
	private String fcParams;
	private ArrayList<AuthenticatorSignAssertion> assertions;
	
	public String getFcParamsText(){
		return fcParams;
	}
	public AuthenticationResponse(){
		header = new OperationHeader();
		header.setOp("Auth");
		// Starting with an empty list lets add and addAll work straight after construction.
		assertions = new ArrayList<AuthenticatorSignAssertion>();
	}

	public OperationHeader getHeader() {
		return header;
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}
	

	public void setHeaderValue(String to){
		header.setAppID(to);
	}

	public void setFcParams(String fcParams) {
		this.fcParams = fcParams;
	}
	
	/**
	 * String.getBytes() with no argument uses the platform default charset. On AuthException the
	 * trace is printed and null is returned, so callers must handle a null hash.
	 */
	public byte[] hashFcParams(){
		try {
			return CryptoHelper.hash(fcParams.getBytes());
		} catch (AuthException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public void add(AuthenticatorSignAssertion asa) {
		assertions.add(asa);
	}
	
	public void addAll(AuthenticatorSignAssertion[] assertions) {
		for(int i=0;i<assertions.length;i++)
			this.assertions.add(assertions[i]);
	}
	public ArrayList<AuthenticatorSignAssertion> getAssertionList(){
		return assertions;
	}
	
	public AuthenticatorSignAssertion[] getAssertionArray(){
		return assertions.toArray(new AuthenticatorSignAssertion[assertions.size()]);
	}
	
	public String getFcParams(){
		return fcParams;
	}
	
	@Override
	public String toJson() {
		AuthenticationResponse[] ar = new AuthenticationResponse[1];
		ar[0] = this;
		return Util.gson.toJson(ar);
	}
	@Override
	public void fromJson(String input) {
		AuthenticationResponse[] ar = Util.gson.fromJson(input, AuthenticationResponse[].class);
		AuthenticationResponse tmp = ar[0];
		header = tmp.getHeader();
		fcParams= tmp.getFcParams();
		// Replaces this object's list with the parsed one rather than merging into it.
		assertions = tmp.getAssertionList();
	}
	@Override
	public void validate() throws InvalidException {
		
		ObjectCheck oc = new ObjectCheck(getClass().getName());
		
		oc.setObj(header);
		oc.checkNotNull();
		header.validate();
		
		oc.setObj(fcParams);
		oc.checkNotNull();
		oc.checkNotEmpty();
		
		// An empty assertion list is rejected with code 208010 before any per-assertion check
		// runs.
		if(assertions.size() == 0){
			throw new InvalidException(208010, UAFDefine.decodeXorString(""));
		}
		
		for(int i=0;i<assertions.size();i++)
			assertions.get(i).validate();

	}
	
}

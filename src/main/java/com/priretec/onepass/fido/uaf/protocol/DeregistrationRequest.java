/*
 * Builds a deregistration request: a header whose operation is set to "Dereg" plus an array of
 * DeregisterAuthenticator entries, serialized as a one-element JSON array. Callers either pass the
 * array whole or size it through the int constructor and fill slots with setAuthenticatorAt. They
 * may then set the header app ID and call validate before toJson.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

/**
 * <br> fido message spec에서 정의된 등록해제에 대해 디바이스와 interface 를 맞추기 위해 사용
 */
public class DeregistrationRequest implements UAFObject
{
	private DeregisterAuthenticator[] authenticators;
	private OperationHeader header;

	/**
	 * Leaves authenticators null, so setAuthenticators must be called before setAuthenticatorAt.
	 */
	public DeregistrationRequest()
	{
		this.header = new OperationHeader();
		this.header.setOp("Dereg");
	}

	public OperationHeader getHeader() {
		return header;
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public DeregisterAuthenticator[] getAuthenticators() {
		return authenticators;
	}

	public void setAuthenticators(DeregisterAuthenticator[] authenticators) {
		this.authenticators = authenticators;
	}

	public void setAuthenticatorAt(DeregisterAuthenticator dar, int pos)
	{
		// pos must lie between 0 and the array length minus one.
		this.authenticators[pos] = dar;
	}

	@Override
	public void validate() throws InvalidException {

		ObjectCheck oc = new ObjectCheck(this.getClass().getName());

		// header
		oc.setObj(this.header);
		oc.checkNotNull();
		// header.validate() runs only after the null check passed; the authenticator array is
		// checked for null, but its entries are not validated here.
		this.header.validate();

		//deregAuthenticator
		oc.setObj(this.authenticators);
		oc.checkNotNull();

	}

	public DeregistrationRequest(int argSize)
	{
		this.header = new OperationHeader();
		this.header.setOp("Dereg");
		// Slots start null; for example, argSize 2 gives [null, null] until both slots are filled.
		authenticators = new DeregisterAuthenticator[argSize];
	}

	@Override
	public String toJson() {
		// Wrapping this in a one-element array makes the output a JSON array, the form fromJson
		// reads back.
		DeregistrationRequest[] drA = {this};
		return Util.gson.toJson(drA);
	}

	@Override
	public void fromJson(String json) {
		DeregistrationRequest[] dr = (Util.gson.fromJson(json, DeregistrationRequest[].class));
		// Only the first element is used; further elements are ignored, and an empty array throws
		// ArrayIndexOutOfBoundsException.
		DeregistrationRequest f = dr[0];
		this.header = f.getHeader();
		this.authenticators = f.getAuthenticators();
	}
	/**
	 * Writes into the current header, so it acts on whatever header a constructor, setHeader or
	 * fromJson left in place.
	 */
	public void setHeaderData(String appId) {
		header.setAppID(appId);
	}

}

/*
 * Carries one authenticator entry, aaid and keyID, of a deregistration message, checks both
 * fields' presence and lengths, and converts the entry to and from JSON through the shared Gson
 * instance.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

/**
 * <br> 등록해제도 담고 있는 데이터 클래스 객체
 *
 */
public class DeregisterAuthenticator implements UAFObject
{
	public String aaid;
	public String keyID;

	private final int aaidMaxSize = 9;
	private final int keyIDMaxSize = 2048;
	private final int keyIDMinSize = 32;

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	@Override
	public void validate() throws InvalidException {

		// ObjectCheck works on whichever object was last passed to setObj, so each field is set
		// before its checks. An InvalidException from any check ends validation and leaves later
		// fields unchecked.
		ObjectCheck oc = new ObjectCheck(this.getClass().getName());
		// AAID

		oc.setObj(this.aaid);
		oc.checkNotNull();
		oc.checkNotEmpty();
		oc.checkMaxLength(aaidMaxSize);
		oc.checkSplitFormat(aaid);

		// KEYID
		oc.setObj(this.keyID);
		// keyID gets both a lower bound of 32 and an upper bound of 2048, while aaid has only an
		// upper bound of 9.
		oc.checkNotNull();
		oc.checkNotEmpty();
		oc.checkMaxLength(keyIDMaxSize);
		oc.checkMinLength(keyIDMinSize);


	}

	@Override
	public String toJson() {

		return Util.gson.toJson(this);
	}

	public String getAaid() {

		return aaid;
	}

	public String getKeyID() {

		return keyID;
	}

	@Override
	public void fromJson(String json) {

		DeregisterAuthenticator ap = (Util.gson.fromJson(json, this.getClass()));

		this.aaid = ap.getAaid();
		this.keyID = ap.getKeyID();
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}
}

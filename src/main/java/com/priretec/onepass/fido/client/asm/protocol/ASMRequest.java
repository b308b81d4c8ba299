/*
 * Request envelope carrying the request type, an optional ASM version, the authenticator index,
 * operation-specific args and extensions. It is turned into JSON and back by the shared Gson
 * through ASMRequestAdaptor, so args are typed by the current static subtype.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.fido.uaf.protocol.Extension;
import com.priretec.onepass.fido.uaf.protocol.Version;

/*
 * ASMRequest
 * it has 
 * - requestType
 * - asmVerion
 * - authenticatorIndex
 * - args
 * - exts
 */
public class ASMRequest extends ASMObject{

	/*
	 * requestType (Request)
	 */	
	private Request requestType;
	
	/*
	 * asmVersion (Version)
	 */
	private Version asmVersion;
	
	/*
	 * authenticatorIndex (Short)
	 */
	private Short authenticatorIndex;
	
	/*
	 * args (Object)
	 * RegisterIn, DeregisterIn or AuthenticateIn 
	 */
	private Object args;
	
	/*
	 * exts (Extension[])
	 */
	private Extension[] exts;

	public Request getRequestType() {
		return requestType;
	}
	
	public void setRequestType(Request requestType) {
		this.requestType = requestType;
	}
	
	public Version getAsmVersion() {
		return this.asmVersion;
	}
	
	public void setAsmVersion(Version asmVersion) {
		this.asmVersion = asmVersion;
	}
	
	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}
	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}
	
	public Object getArgs() {
		return args;
	}
	public void setArgs(Object args) {
		this.args = args;
	}
	
	public Extension[] getExts() {
		return exts;
	}
	public void setExts(Extension[] exts) {
		this.exts = exts;
	}
	
	@Override
	public String getPayload() {
		// Serializes through ASMRequestAdaptor, so the args member is written using the class
		// mapped to whichever subtype was set most recently.
		return gson.toJson(this);
	}

	@Override
	public void setPayload(String json) {
		// Parses into a fresh ASMRequest and copies all five fields into this object, replacing
		// any earlier values even when the parsed ones are null.
		ASMRequest obj = gson.fromJson(json, this.getClass());
		this.requestType = obj.getRequestType();
		this.asmVersion = obj.getAsmVersion();
		this.authenticatorIndex = obj.getAuthenticatorIndex();
		this.args = obj.getArgs();
		this.exts = obj.getExts();		

	}

	/**
	 * Sets the static subtype that all ASM objects share, so the subtype given here affects every
	 * later conversion.
	 */
	public ASMRequest(String subtype) {
		super(subtype);
	}

}

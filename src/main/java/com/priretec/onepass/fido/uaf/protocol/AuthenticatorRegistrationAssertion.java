/*
 * Represents one registration assertion received as JSON: a scheme string, the Base64URL
 * assertion, optional display descriptors and extensions. regAssertion is filled only by
 * parseAssertion, so the getters that read it need a successful parse first. Those getters expose
 * the decoded values, re-encoding the key id and public key as Base64URL and wrapping the
 * certificate chain as JSON. validate checks only the scheme and the presence and length of the
 * assertion text.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.auth.assertion.RegAssertion;
import com.priretec.onepass.fido.uaf.auth.assertion.RegAssertionDecoder;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class AuthenticatorRegistrationAssertion implements UAFObject {

	private String assertionScheme;
	private String assertion;
	/**
	 * Marked transient, so Gson neither writes nor reads it; parseAssertion is the only place it
	 * is set.
	 */
	private transient RegAssertion regAssertion;
	/**
	 * Gson skips transient and static fields but not final ones, so this constant and
	 * highRegCounter appear in toJson output.
	 */
	private final int assertionMaxSize = 4096;
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	private transient byte[] fchHash;
	private Extension[] exts;
	private final int highRegCounter = 1000;
	
	public void setAssertionScheme(String scheme){
		assertionScheme = scheme;
	}
	
	public String getAssertion(){
		return assertion;
	}

	public String getAssertionScheme(){
		return assertionScheme;
	}
	
	public boolean parseAssertion(){
		// Any exception from Base64 decoding or the binary decoder becomes false. Because
		// assignment happens only after decoding succeeds, regAssertion keeps its previous value
		// on failure, which is null if no parse has succeeded yet.
		try{
			byte[] data = Base64URLHelper.decodeUrlString(assertion);
			regAssertion = (new RegAssertionDecoder()).decode(data);

			return true;
		}catch(Exception e){
			return false;
		}
	}

	public byte[] getRegAssertionBytes() {

		return regAssertion.getBioId();
	}
	
	public String getRegFieldString() {
		// Turns the decoded authenticator version number into its decimal text.
		return String.valueOf(regAssertion.getAuthenticatorVersion());
	}

	public String getAssertionData() {
		String ret = new String(regAssertion.getAAID());;
		
		return ret;
	}

	public String getKeyHandle() {
		return Base64URLHelper.encodeUrlToString(regAssertion.getKeyId());
	}

	public void setAssertion(String ra) {
	
		assertion = ra;
	}

	public byte[][] getCertificateChainBytes() {

		return regAssertion.getCertificates();
	}

	private boolean equalBytes(byte[] a, byte[] b) {

		if (a.length != b.length) {
			return false;
		}

		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}

		return true;
	}

	public int getCounter(){
		return regAssertion.getSignCounter();
	}

	public int getRegStatus() {
		return regAssertion.getRegCounter();
	}

	public String getPublicKey() {
		String ret = Base64URLHelper.encodeUrlToString(regAssertion.getPublicKey());
		return ret;
	}
	
	public short getAssertionFormat(){
		return regAssertion.getPublicKeyAlgAndEncoding();
	}

	public short getAlgorithmValue() {
		short algorithm = regAssertion.getAttestationTag();
		return algorithm;
	}

	public short getRegFlags() {
		short regFlags = regAssertion.getSignatureAlgAndEncoding();
		return regFlags;
	}

	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public Extension[] getExts() {
		return exts;
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public void setFchHash(byte[] fchHash) {
		this.fchHash = fchHash;
	}

	public String describeTcDisplayPNG(){
		
		// With no descriptors it returns null rather than an empty JSON document.
		if(tcDisplayPNGCharacteristics == null) return null;

		// The array is wrapped in a DisplayPNGCharacteristicsDescriptors holder so it serializes
		// as that object's JSON.
		DisplayPNGCharacteristicsDescriptors descriptor = new DisplayPNGCharacteristicsDescriptors();
		descriptor.setDisplayPNGCharacteristicsDescriptors(tcDisplayPNGCharacteristics);
		return descriptor.toJson();
		
	}
	
	public String getCertificateChainJson(){
		// AttestationCertificateChain Base64URL-encodes each certificate in chain order, and the
		// result is its JSON with an attCerts array.
		byte[][] certificateChain = regAssertion.getCertificates();
		AttestationCertificateChain chain = new AttestationCertificateChain(certificateChain);
		return chain.toJson();
	}
	
	@Override
	public String toJson(){
		return Util.gson.toJson(this);
	}
	
	@Override
	public void fromJson(String input){
		// Copies only the four serialized fields; decoded state is left untouched, so
		// parseAssertion must run again after new text is loaded.
		AuthenticatorRegistrationAssertion a = Util.gson.fromJson(input, this.getClass());

		setAssertionScheme(a.getAssertionScheme());
		setAssertion(a.getAssertion());
		setTcDisplayPNGCharacteristics(a.getTcDisplayPNGCharacteristics());
		setExts(a.getExts());
	}

	@Override
	public void validate() throws InvalidException{
		ObjectCheck oc = new ObjectCheck(getClass().getName());
		
		oc.setObj(assertionScheme);
		oc.checkNotNull();
		oc.checkNotEmpty();
		oc.checkEquals("");
	
		// The length limit applies to the Base64URL text, not to the decoded bytes, and the text
		// is not parsed here.
		oc.setObj(assertion);
		oc.checkNotNull();
		oc.checkNotEmpty();
		oc.checkMaxLength(assertionMaxSize);
	}

}

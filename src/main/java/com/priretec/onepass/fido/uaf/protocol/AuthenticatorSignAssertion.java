/*
 * Represents one signed authentication assertion. The scheme, the Base64URL assertion and the
 * extensions travel through JSON, while transient fields hold values that callers set: the
 * final-challenge hash, the sign algorithm, cached transaction hashes, and the public key and its
 * format. parseAssertion decodes the text into authAssertion, and the getters then read from it,
 * so a successful parse must come first.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.onepass.fido.uaf.auth.assertion.AuthAssertionDecoder;
import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;
import com.priretec.onepass.fido.uaf.util.Util;

public class AuthenticatorSignAssertion implements UAFObject{

	private String assertionScheme;
	private final int assertionMaxSize = 4096;
	
	private String assertion;
	private Extension[] exts;
	
	private transient byte[] fchHash;
	private transient short signAlgorithm;
	private transient byte[][] cachedTRHashList;
	private transient byte[] publicKey;
	private transient short publicKeyFormat;
	
	/**
	 * Unlike the fields above, this one is not transient, so once parseAssertion has run, Gson
	 * includes the decoded object in toJson output.
	 */
	private AuthAssertion authAssertion;
	private final String assertionSchemeName = "";
	
	public void setPublicKeyFormat(short a){
		publicKeyFormat = a;
	}
	
	public void setPublicKey(String p) {
		// Decodes the Base64URL key straight away, so the field holds raw bytes.
		publicKey = Base64URLHelper.decodeUrlString(p);
	}
	
	public void setFchHash(byte[] hash){
		fchHash = hash;
	}
	
	public void setCachedTRHashList(byte[][] hashList){
		cachedTRHashList = hashList;
	}
	
	public void setSignAlgorithm(short s){
		signAlgorithm = s;
	}
	
	public String getAuthAssertionValue() {
		return String.valueOf(authAssertion.getAuthenticatorVersion());
	}
	
	public String getAuthAssertionBase64() {
		return Base64URLHelper.encodeUrlToString(authAssertion.getKeyId());
	}
	
	public String getAssertionScheme(){
		return assertionScheme;
	}

	public void setAssertionScheme(String a){
		assertionScheme = a;
	}
	
	public void setAssertion(String a){
		assertion = a;
	}
	
	public String getAuthAssertionString() {
		String ret = new String(authAssertion.getAAID());;
		
		return ret;
	}
	
	public byte[] getAuthAssertionBytes() {

		return authAssertion.getBioId();
	}

	public String getAssertion(){
		return assertion;
	}
	
	public Extension[] getExts(){
		return exts;
	}

	public short getAuthFlags(){
		return authAssertion.getSignatureAlgAndEncoding();
	}
	
	public int getAuthCounter(){
		return authAssertion.getSignCounter();
	}
	
	public void setExts(Extension[] exts){
		this.exts = exts;
	}
	
	@Override
	public String toJson(){
		return Util.gson.toJson(this);
	}
	
	@Override
	public void fromJson(String input){
		// Only the scheme, the assertion and the extensions are copied; an authAssertion present
		// in the JSON is not taken over.
		AuthenticatorSignAssertion asa = Util.gson.fromJson(input, this.getClass());
		
		setAssertionScheme(asa.getAssertionScheme());
		setAssertion(asa.getAssertion());
		setExts(asa.getExts());
	}
	
	@Override
	public void validate() throws InvalidException{
		ObjectCheck oc = new ObjectCheck(getClass().getName());
		
		oc.setObj(assertionScheme);
		oc.checkNotNull();
		oc.checkNotEmpty();
		oc.checkEquals(assertionSchemeName);
	
		oc.setObj(assertion);
		oc.checkNotNull();
		oc.checkNotEmpty();
		// The limit is checked on the encoded text; the decoded content is not examined here.
		oc.checkMaxLength(assertionMaxSize);
	}

	private boolean containsBytes(byte[][] cacheList, byte[] b) {
		// Linear scan comparing each entry by content; cacheList and its entries must be non-null.
		for (int i = 0; i < cacheList.length; i++) {
			if (equalBytes(cacheList[i], b)) {
				return true;
			}
		}

		return false;
	}

	private boolean equalBytes(byte[] arr1, byte[] arr2){
		
		// Arrays of different lengths return false without comparing bytes; for example, {1,2}
		// against {1,2,3} is false at this check.
		if(arr1.length != arr2.length){
			return false;
		}
		
		for(int i=0; i<arr1.length; i++){
			if(arr1[i] != arr2[i]){
				return false;
			}
		}
		
		return true;
	}
	
	public boolean parseAssertion(){
		try{
			byte[] data = Base64URLHelper.decodeUrlString(assertion);
			// authAssertion is assigned only after decoding succeeds, so on failure it keeps its
			// previous value.
			authAssertion = (new AuthAssertionDecoder()).decode(data);

			return true;
		}catch(Exception e){
			return false;
		}
	}
}

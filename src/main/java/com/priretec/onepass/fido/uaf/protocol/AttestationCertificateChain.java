/*
 * Holds a certificate chain as Base64URL strings so Gson can serialize it; the constructor encodes
 * each byte array in order, and toByteArrays decodes them back into a parallel array of the same
 * length.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.fido.uaf.util.Util;

public class AttestationCertificateChain {

	private String[] attCerts;
	
	/**
	 * Ignores this object's state and returns a new instance parsed by Gson.
	 */
	public AttestationCertificateChain fromJson(String json){
		return Util.gson.fromJson(json, AttestationCertificateChain.class);
	}

	public String toJson(){
		return Util.gson.toJson(this);
	}
	
	public String[] getAttCerts(){
		return attCerts;
	}
	
	public AttestationCertificateChain(byte[][] keyIdList){
		
		attCerts = new String[keyIdList.length];
		
		for(int i=0;i<keyIdList.length;i++)
			attCerts[i] = Base64URLHelper.encodeUrlToString(keyIdList[i]);
	}
	
	public byte[][] toByteArrays(){
		byte[][] ret = new byte[attCerts.length][];
		for(int i=0;i<attCerts.length;i++){
			ret[i] = Base64URLHelper.decodeUrlString(attCerts[i]);
		}
		return ret;
	}

}

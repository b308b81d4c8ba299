/*
 * Mutable holder for a record made of a token, salt and signature as byte arrays, plus count,
 * version and a long timestamp. Setters store values without checks or copies.
 */
package com.priretec.onepass.oms.model;

import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SpassDesign;
import com.priretec.onepass.oms.asm.utility.ShowMemory;

import java.util.Arrays;

public class AuthRecord {

	private byte[] token;
	private int count;
	private int version;
	private byte[] salt;
	private long timestamp;
	private byte[] signature;

	public byte[] getSignature() {
		return signature;
	}

	public byte[] getToken() {
		return token;
	}

	public byte[] getSalt() {
		return salt;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getCount() {
		return count;
	}

	public int getVersion() {
		return version;
	}

	public void setToken(byte[] token) {
		this.token = token;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Each byte array field is printed with Arrays.toString, which gives "null" for an unset
		// array.
		builder.append(ShowMemory.decodeString("") + Arrays.toString(token));
		builder.append(SpassDesign.decode("") + count + ShowMemory.decodeString(""));
		builder.append(version + SpassDesign.decode("") + Arrays.toString(salt));
		builder.append(ShowMemory.decodeString("") + timestamp + SpassDesign.decode(""));
		builder.append(Arrays.toString(signature) + ShowMemory.decodeString(""));
		return builder.toString();
	}

}

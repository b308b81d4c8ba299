/*
 * Mutable holder for one packet: a byte payload plus sequence, error code, retry count and five
 * single-byte attributes. It has no constructor logic or validation, so every field keeps its Java
 * default (null, 0) until its setter runs. toString joins decoded labels with each value.
 */
package com.priretec.onepass.oms.model;

import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;
import com.priretec.onepass.oms.asm.command.RegisterIn;

import java.util.Arrays;

public class AuthPacket {

	/**
	 * setPayload stores the caller's array as is and getPayload returns that same array, so
	 * changing it outside also changes this packet.
	 */
	private byte[] payload;
	private int sequence;
	private int errorCode;
	private int retryCount;
	private byte kind;
	private byte flags;
	private byte status;
	private byte typeCode;
	private byte mode;

	public byte getTypeCode() {
		return typeCode;
	}

	public byte getMode() {
		return mode;
	}

	public byte[] getPayload() {
		return payload;
	}

	public byte getFlags() {
		return flags;
	}

	public byte getStatus() {
		return status;
	}

	public void setTypeCode(byte typeCode) {
		this.typeCode = typeCode;
	}

	public int getSequence() {
		return sequence;
	}

	public byte getKind() {
		return kind;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setKind(byte kind) {
		this.kind = kind;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Arrays.toString prints "null" when no payload has been set, so toString works on a
		// freshly created packet.
		builder.append(SPassError.decode("") + Arrays.toString(payload));
		builder.append(RegisterIn.decodeString("") + sequence + SPassError.decode(""));
		builder.append(errorCode + RegisterIn.decodeString("") + retryCount);
		builder.append(SPassError.decode("") + kind + RegisterIn.decodeString(""));
		builder.append(flags + SPassError.decode("") + status);
		builder.append(RegisterIn.decodeString("") + typeCode + SPassError.decode(""));
		builder.append(mode + RegisterIn.decodeString(""));
		return builder.toString();
	}

}

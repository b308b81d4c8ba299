/*
 * Mutable holder for one authenticator key entry: key handle, challenge, certificate and public
 * key bytes, plus numeric settings and the locked and enabled flags. There are no constructors
 * with arguments and no checks, so every field starts at null, 0 or false until set.
 * AuthDeregister reads getKeyHandle from it to look up registrations and to test TEE membership.
 */
package com.priretec.onepass.oms.model;

import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;

import java.util.Arrays;

public class KeyInfo {

	/**
	 * AuthDeregister compares this array with the command's key handle through AuthManager, and
	 * with the default-charset bytes of each ASMConst.aaidsInTee entry.
	 */
	private byte[] keyHandle;
	private byte[] challenge;
	private byte type;
	private byte algorithm;
	private short state;
	private short keyLength;
	/**
	 * setFailCount and setMaxAttempts accept any short, negative values included, and nothing here
	 * relates the two.
	 */
	private short failCount;
	private short minLength;
	private short sizeBits;
	private short flags;
	private short maxAttempts;
	private byte[] certificate;
	private byte[] publicKey;
	private int version;
	private int timeout;
	/**
	 * Both flags start false, so a KeyInfo built without calling setEnabled reports isEnabled as
	 * false.
	 */
	private boolean locked;
	private boolean enabled;

	public byte[] getKeyHandle() {
		return keyHandle;
	}

	public short getKeyLength() {
		return keyLength;
	}

	public short getSizeBits() {
		return sizeBits;
	}

	public short getMaxAttempts() {
		return maxAttempts;
	}

	public byte getType() {
		return type;
	}

	public short getState() {
		return state;
	}

	public byte[] getChallenge() {
		return challenge;
	}

	public short getFlags() {
		return flags;
	}

	public void setSizeBits(short sizeBits) {
		this.sizeBits = sizeBits;
	}

	public void setState(short state) {
		this.state = state;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public short getMinLength() {
		return minLength;
	}

	public void setMaxAttempts(short maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	public short getFailCount() {
		return failCount;
	}

	public void setKeyHandle(byte[] keyHandle) {
		this.keyHandle = keyHandle;
	}

	public void setChallenge(byte[] challenge) {
		this.challenge = challenge;
	}

	public void setFailCount(short failCount) {
		this.failCount = failCount;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public int getTimeout() {
		return timeout;
	}

	public byte getAlgorithm() {
		return algorithm;
	}

	public int getVersion() {
		return version;
	}

	public void setMinLength(short minLength) {
		this.minLength = minLength;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setKeyLength(short keyLength) {
		this.keyLength = keyLength;
	}

	public void setFlags(short flags) {
		this.flags = flags;
	}

	public void setAlgorithm(byte algorithm) {
		this.algorithm = algorithm;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setCertificate(byte[] certificate) {
		this.certificate = certificate;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	// Authenticator metadata columns (userverification, matcherprotection, tcdisplay,
	// authenticationalg) that AuthManager stores and reads.
	private int userVerification;
	/**
	 * userVerification is held as an int, while these three metadata fields are shorts, so values
	 * given to their setters must already fit in 16 bits.
	 */
	private short matcherProtection;
	private short tcDisplay;
	private short authenticationAlgorithm;

	public int getUserVerification() {
		return userVerification;
	}

	public void setUserVerification(int userVerification) {
		this.userVerification = userVerification;
	}

	public short getMatcherProtection() {
		return matcherProtection;
	}

	public void setMatcherProtection(short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public short getTcDisplay() {
		return tcDisplay;
	}

	public void setTcDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}

	@Override
	public String toString() {
		// Decoded labels from SPassError and TokenColumns alternate between field values. Arrays
		// print through Arrays.toString, which gives "null" for any unset array. The four metadata
		// fields declared above are not included in this output.
		StringBuilder builder = new StringBuilder();
		builder.append(SPassError.decode("") + Arrays.toString(keyHandle));
		builder.append(TokenColumns.decode("") + type + SPassError.decode(""));
		builder.append(Arrays.toString(challenge) + TokenColumns.decode(""));
		builder.append(Arrays.toString(certificate) + SPassError.decode(""));
		builder.append(version + TokenColumns.decode("") + maxAttempts);
		builder.append(SPassError.decode("") + sizeBits + TokenColumns.decode(""));
		builder.append(algorithm + SPassError.decode("") + timeout);
		builder.append(TokenColumns.decode("") + state + SPassError.decode(""));
		builder.append(failCount + TokenColumns.decode("") + minLength);
		builder.append(SPassError.decode("") + keyLength + TokenColumns.decode(""));
		builder.append(flags + SPassError.decode("") + Arrays.toString(publicKey));
		builder.append(TokenColumns.decode("") + enabled + SPassError.decode(""));
		builder.append(locked + TokenColumns.decode(""));
		return builder.toString();
	}

}

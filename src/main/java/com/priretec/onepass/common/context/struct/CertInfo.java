/*
 * Holds certificate fields as plain strings, set and read through accessors with no validation,
 * plus static helpers that transform text. unscramble XORs each character with one of two fixed
 * masks chosen by its position counted from the end. decode and a return their argument unchanged.
 */
package com.priretec.onepass.common.context.struct;

/**
 * op 인증서 정보 단순 보관용 dto class
 *
 */
public class CertInfo {

	private String keyId;
	private String oid;
	private String subjectDn;
	private String issuerDn;
	private String serialNumber;
	private String notAfter;
	private String issueType;
	private String aaid;

	/**
	 * Walks from the last index down in steps of two. The last character, and every second one
	 * before it, is XORed with 0x74, and the character just before each of those with 0x3a. For
	 * length 3, indexes 2 and 0 get 0x74 and index 1 gets 0x3a. An empty string returns empty, and
	 * applying the method twice restores the input.
	 */
	public static String unscramble(String inStr) {
		char[] org = new char[inStr.length()];

		for (int i = inStr.length() - 1; i >= 0; i--) {
			org[i] = (char) (inStr.charAt(i) ^ 0x74);
			if (i - 1 < 0)
				break;
			org[i - 1] = (char) (inStr.charAt(i - 1) ^ 0x3a);
			i--;
		}

		return new String(org);
	}

	public String getAaid() {
		return aaid;
	}

	public String getIssueType() {
		return issueType;
	}

	public String getIssuerDn() {
		return issuerDn;
	}

	public String getKeyId() {
		return keyId;
	}

	public String getNotAfter() {
		return notAfter;
	}

	public String getOid() {
		return oid;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getSubjectDn() {
		return subjectDn;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public void setIssuerDn(String issuerDn) {
		this.issuerDn = issuerDn;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSubjectDn(String subjectDn) {
		this.subjectDn = subjectDn;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decode(String value) {
		return value;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String a(String value) {
		return value;
	}
}

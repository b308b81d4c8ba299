/*
 * Wraps a certificate parsed from DER by KSX509Util together with the path it came from, and
 * reports its subject, issuer, policy and expiry state. Each getter re-reads the parent's value
 * and stores it in a field before returning it. isExpired and isExpiredTime both parse the
 * parent's notAfter text into date and time fields and compare the result with the current time.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.util.OPByteUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 인증서 클래스
 *
 */
public class KSCertificate extends KSX509Util {
	private boolean acceptable;		// 선택여부
	private int expiryState;		// 31일 이내 만료 체크

	// 인증서 보유 변수들
	private String subjectName;

	private String issuerName;

	private String path;

	private String expiredTime = null;

	private String policy;
	private boolean expired;

	/************************************
	 * 멤버 메소드
	 ************************************/
	public KSCertificate(byte[] der, String path) throws KSException {
		super(der);
		this.path = path;
	}

	public String getExpiredTime() {

		expiredTime = super.getNotAfter();

		return expiredTime;
	}

	public String getIssuerName() {

		issuerName = super.getIssuerOrg();

		return issuerName;
	}

	public String getPath() {

		return path;
	}

	@Override
	public String getPolicy() {

		policy = super.getPolicy();

		return policy;
	}

	public String getSubjectName() {

		subjectName = super.getSubjectCname();

		return subjectName;
	}

	public boolean isAcceptable(){

		return acceptable;
	}

	public boolean isExpired() {
		Calendar now = new GregorianCalendar();

		// notAfter must hold at least twelve digits in YYMMDDhhmmss order, with the year formed by
		// prefixing the first two digits with a string from decodeString; a shorter or non-numeric
		// value throws.
		String from = new String(notAfter);

		int year = Integer.parseInt(OPResultCode.decodeString("") + from.substring(0, 2));
		// Calendar months start at 0, so "05" becomes 4, which is May.
		int month = Integer.parseInt(from.substring(2, 4)) - 1;
		int day = Integer.parseInt(from.substring(4, 6));

		int hour = Integer.parseInt(from.substring(6, 8));
		int minute = Integer.parseInt(from.substring(8, 10));
		int second = Integer.parseInt(from.substring(10, 12));

		// The date is built in the default time zone, with milliseconds at zero.
		GregorianCalendar dateFrom = new GregorianCalendar(year, month, day);
		dateFrom.set(Calendar.HOUR_OF_DAY, hour);
		dateFrom.set(Calendar.MINUTE, minute);
		dateFrom.set(Calendar.SECOND, second);

		// A notAfter equal to the current time counts as expired.
		return expired = !dateFrom.after(now);
	}

	public int isExpiredTime() {
		Calendar now = new GregorianCalendar();

		String from = new String(notAfter);

		int year = Integer.parseInt(OPByteUtils.decodeString("") + from.substring(0, 2));
		int month = Integer.parseInt(from.substring(2, 4)) - 1;
		int day = Integer.parseInt(from.substring(4, 6));

		int hour = Integer.parseInt(from.substring(6, 8));
		int minute = Integer.parseInt(from.substring(8, 10));
		int second = Integer.parseInt(from.substring(10, 12));

		GregorianCalendar dateFrom = new GregorianCalendar(year, month, day);
		dateFrom.set(Calendar.HOUR_OF_DAY, hour);
		dateFrom.set(Calendar.MINUTE, minute);
		dateFrom.set(Calendar.SECOND, second);

		long gapTime = dateFrom.getTimeInMillis() - now.getTimeInMillis();

		// 1: 정상, 0: 31일 이내 만료 예정, -1: 만료
		if (gapTime >= 0) {
			// 2678400000 ms is 31 days of 86,400,000 ms each. A gap of exactly 31 days still gives
			// 0; for example, 40 days left gives 1, 10 days gives 0 and any past date gives -1.
			if (gapTime > 2678400000L) {
				expiryState = 1;
			} else {
				expiryState = 0;
			}
		} else if (gapTime < 0) {
			expiryState = -1;
		}

		return expiryState;
	}
}

package com.priretec.onepass.common.crypto.ks;

public class KSX509Util extends KSX509 {
	public String encode = "";
	
	public KSX509Util() {
	}
	
	public KSX509Util(byte[] aX509) throws KSException {
		super(aX509);
	}

	public byte[] getCn(KSX501Name aname) {
		return aname.commonName;
	}
	
	public String getCn(KSX501Name aname, String aencode) {
		String ret = "";
		
		ret = new String(aname.commonName);
		
		return ret;
	}
	
	/**
	 * Issuer의 DN을 기본 구분자로 가져옵니다.
	 * 
	 * @return Issuer dn
	 */
	public String getIssuerDn() {
		return getDn(issuer,encode,KSCms.a(""));
	}
	
	/** 
	 * 만료일시의 yymmdd 부분을 구분자를 넣어 가져옵니다.
	 * 
	 * @return 만료일
	 */
	public String getNotAfter() {
		String sdate = getDateAfter(0);
		return KSCms.a("") + sdate.substring(0, 2) + KSHsm.a("") + sdate.substring(2, 4)
				+ KSCms.a("") + sdate.substring(4, 6) + KSHsm.a("");
	}
	
	/** 
	 * 유효시작일시의 yymmdd 부분을 구분자를 넣어 가져옵니다.
	 * 
	 * @return 유효시작일
	 */
	public String getNotBefore() {
		String sdate = getDateBefore(0);
		return KSHsm.a("") + sdate.substring(0, 2) + KSCms.a("") + sdate.substring(2, 4)
				+ KSHsm.a("") + sdate.substring(4, 6) + KSCms.a("");
	}
	
	/** 
	 * 사용자의 공통이름(CN)을 가져옵니다.
	 * 
	 * @return 공통이름
	 */
	public String getSubjectCn() {
		return getCn(subject,encode);
	}
	
	/** 
	 * Subject의 DN을 기본 구분자로 가져옵니다.
	 * 
	 * @return subject dn
	 */
	public String getSubjectDn() {
		return getDn(subject,encode,KSHsm.a(""));
	}
	
	/**
	 * 사용자의 부서명(OU)을 마지막 구분자를 뺀 형태로 가져옵니다.
	 * 
	 * @return 부서명
	 */
	public String getSubjectOu() {
		String ret = "";
		
		ret = getOu(subject,encode,KSHsm.a(""));
		
		ret = ret.substring(0, ret.length()-1);
		
		return ret;
	}
	
	/**
	 * Issuer의 DN 값을 가져옵니다.
	 * 
	 * @param aencode 인코딩타입
	 * @return Issuer dn
	 */
	public String getIssuerDn(String aencode) {
		return getDn(issuer,aencode,KSHsm.a(""));
	}
	
	/**
	 * 사용자의 공통이름(CN)을 가져옵니다.
	 * 
	 * @param aencode 인코딩타입
	 * @return 공통이름
	 */
	public String getSubjectCn(String aencode) {
		return getCn(subject,aencode);
	}
	
	/**
	 * Subject의 DN을 가져옵니다.
	 * 
	 * @param aencode 인코딩타입
	 * @return Subject Dn
	 */
	public String getSubjectDn(String aencode) {
		return getDn(subject,aencode,KSCms.a(""));
	}
	
	/**
	 * Issuer의 DN을 입력받은 구분자로 가져옵니다.
	 * 
	 * @param aseparator 구분자
	 * @param aencode 인코딩타입
	 * @return Issuer dn
	 */
	public String getIssuerDn(String aseparator, String aencode) {
		return getDn(issuer,aencode,aseparator);
	}
	
	/** 
	 * Subject의 DN을 입력받은 구분자로 가져옵니다.
	 * 
	 * @param aencode 인코딩타입
	 * @param aseparator 구분자
	 * @return Subject Dn
	 */
	public String getSubjectDn(String aencode, String aseparator) {
		return getDn(subject,aencode,aseparator);
	}
	
	/**
	 * 사용자의 부서명(OU)을 가져옵니다.
	 * 
	 * @param aencode 인코딩타입
	 * @return 부서명
	 */
	public String getSubjectOu(String aencode) {
		String ret = "";
		
		ret = getOu(subject,aencode,KSCms.a(""));
		
		return ret;
	}
	
	/** 
	 * 만료일시를 입력받은 형식으로 가져옵니다.
	 * 
	 * @param aflag 형식 (getDateAfter 참고)
	 * @return 만료일시
	 */
	public String getNotAfter(int aflag) {
		return getDateAfter(aflag);
	}
	
	/**
	 * 유효시작일시를 입력받은 형식으로 가져옵니다.
	 * 
	 * @param aflag 형식 (getDateBefore 참고)
	 * @return 유효시작일시
	 */
	public String getNotBefore(int aflag) {
		return getDateBefore(aflag);
	}
	
	/** 
	 * 사용자의 부서명(OU)을 입력받은 구분자로 가져옵니다.
	 * 
	 * @param aencode 인코딩타입
	 * @param aseparator 구분자
	 * @return 부서명
	 */
	public String getSubjectOu(String aencode, String aseparator) {
		return getOu(subject,aencode,aseparator);
	}
	
	/**
	 * 만료일시를 문자열로 반환합니다.
	 * 
	 * @param aflag 0 : 원본(yymmddhhmmss), 1, 2 : 서로 다른 구분자를 쓴 날짜 문자열, 그 밖 : 빈 문자열
	 * @return 만료일시
	 */
	public String getDateAfter(int aflag) {
		String sdate="";
		
		if (aflag == 0 ) {
			sdate = new String(notAfter);
		}
		else if (aflag == 1) {
			sdate = getInnerDate(new String(notAfter), KSCms.a(""));
		}
		else if (aflag == 2) {
			sdate = getInnerDate(new String(notAfter), KSHsm.a(""));
		}

		return sdate;
	}
	
	/**
	 * 유효시작일시를 문자열로 반환합니다.
	 * 
	 * @param aflag 0 : 원본(yymmddhhmmss), 1, 2 : 서로 다른 구분자를 쓴 날짜 문자열, 그 밖 : 빈 문자열
	 * @return 유효시작일시
	 */
	public String getDateBefore(int aflag) {
		String sdate="";
		
		if (aflag == 0 ) {
			sdate = new String(notBefore);
		}
		else if (aflag == 1) {
			sdate = getInnerDate(new String(notBefore), KSCms.a(""));
		}
		else if (aflag == 2) {
			sdate = getInnerDate(new String(notBefore), KSHsm.a(""));
		}

		return sdate;
	}
	
	public String getDn(KSX501Name adn, String aencode, String aseperator) {
		String str_dn = new String();
		String strcn = new String();
		
		strcn = KSCms.a("") + getSubjectCn() + aseperator;

		str_dn = str_dn + strcn; 

		for (int i = adn.ouCount -1;i >= 0;i--) {
			str_dn = str_dn + KSHsm.a("") + new String(adn.organizationalUnits[i]) + aseperator;
		}
		
		str_dn = str_dn + KSCms.a("") + new String(adn.organization) + aseperator;		
		str_dn = str_dn + KSHsm.a("") + new String(adn.country);		

		return str_dn;
	}
	

	public String getEncode() { return encode; }
	
	// return date string 	
	public String getInnerDate(String sdate, String delimit) {
		String ret = new String();
		int[] monthday = {};
		int cal_year, cal_month, cal_day, cal_hour;
		
		byte shr[] = sdate.getBytes();
		cal_year =	 (shr[0] - 0x30) * 10	 + (shr[1] - 0x30);
		cal_month  = (shr[2] - 0x30) * 10 + (shr[3] - 0x30);
		cal_day	= (shr[4] - 0x30) * 10 + (shr[5] - 0x30);
		cal_hour   = (shr[6] - 0x30) * 10 + (shr[7] - 0x30);
		
		cal_year = cal_year > 50 ? 1900 + cal_year : 2000 + cal_year;
		
		// move the time forward by nine hours and carry into day, month and year
		cal_hour = cal_hour + 9;
		
		if (cal_hour > 23) {
			cal_day = cal_day + 1;
		}
		if (cal_day > monthday[cal_month - 1]) {
			cal_month = cal_month + 1;
		}
		
		cal_year = cal_month > 12 ? cal_year + 1 : cal_year;
		
		ret = new Integer(cal_year).toString();
		
		if (cal_month < 10) {
			ret = ret + KSCms.a("") + cal_month;
		}
		else {
			ret = ret + KSHsm.a("") + cal_month;
		}
				
		
		if (cal_day < 10) {
			ret = ret + KSCms.a("") + cal_day;
		}
		else {
			ret = ret + KSHsm.a("") + cal_day;
		}
		
		return ret;
	}
	
	public byte[] getIssuerDer() { return issuerDer; }

	public String getIssuerOrg() {
		String ret = "";
		
		ret = getOrg(issuer);
			
		return ret;
	}
	
	public String getOrg(KSX501Name aname) {
		String ret = "";
		
		ret = new String(aname.organization);
		
		return ret;
	}
	
	public String getOu(KSX501Name aname, String aencode, String aseperator) {
		StringBuffer sbou = new StringBuffer();
		
		for(int i=aname.ouCount-1;i >= 0;i--) {
			sbou.append(KSCms.a("") + new String(aname.organizationalUnits[i]) + aseperator);
		}
		
		return sbou.toString();
	}

	public KSPkcs1PublicKey getPkcs1PublicKey() throws KSException {
		KSPkcs1PublicKey ret = null;
		
		ret = new KSPkcs1PublicKey(subjectPublicKey);
		
		return ret;
	}

	public String getPolicy() { 
		String poltxt = "";
		KSDer kd = new KSDer();
		
		if (kd.byteCompare(policyId(),KSOid.PolicyYessignPersonal) == 0) {
			poltxt = new String(KSHsm.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicyYessignBankInsur) == 0) {
			poltxt = new String(KSCms.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicyYessignLimitedUsage) == 0) {
			poltxt = new String(KSHsm.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicyYessignCreditCard) == 0) {
			poltxt = new String(KSCms.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySignkoreaSpecialPerson) == 0) {
			poltxt = new String(KSHsm.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySignkoreaPubPerson) == 0) {
			poltxt = new String(KSCms.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySignkoreaPubBiz) == 0) {
			poltxt = new String(KSHsm.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySignkoreaBankInsur) == 0) {
			poltxt = new String(KSCms.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySignkoreaCreditCard) == 0) {
			poltxt = new String(KSHsm.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySignkoreaSilverPerson) == 0) {
			poltxt = new String(KSCms.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySigngatePubBiz) == 0) {
			poltxt = new String(KSHsm.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySigngatePubPerson) == 0) {
			poltxt = new String(KSCms.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySigngateBankPerson) == 0) {
			poltxt = new String(KSHsm.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySigngateBankLow) == 0) {
			poltxt = new String(KSCms.a(""));
		}
		else if (kd.byteCompare(policyId(),KSOid.PolicySigngateCreditCard) == 0) {
			poltxt = new String(KSHsm.a(""));
		}
		else {
			poltxt = new String(KSCms.a(""));
		}
		
		return poltxt; 
	}
	
	public String getPolicyCode() {
		return KSHex.encodeLowerSpace(policyId());
	}

	public int getRemain() {
		return KSUtil.diffTime(KSCms.a("").getBytes(), notAfter);
	}
	
	/**
	 * 인증서의 인증서번호 값을 바이너리로 가져옵니다.
	 */
	public byte[] getSerialNumberDer() { return serialNumberDer; }
	
	/**
	 * 인증서의 인증서번호 값을 아스키문자열로 가져옵니다.
	 * 
	 * @return 인증서번호 (16진수 아스키 형식)
	 */
	public String getSerialNumberHex() {
		return KSHex.encodeLowerSpace(serialNumberByte); 
	}
	
	/**
	 * 인증서의 인증서번호 값을 아스키(10진수) 문자열로 가져옵니다.
	 * 
	 * @return 인증서번호 (10진수 아스키 형식)
	 */
	public String getSerialNumberInt() {
		return new String("" + serialNumber);
	}
	
	public String getSignatureAlgorithm() { return signatureAlgorithm;  }
	public byte[] getSubjectAltName() { return subjectAltName; }
	
	/**
	 * 사용자의 공통이름에서 구분자 앞부분만 가져옵니다.
	 * 
	 * @return 사용자공통이름
	 */
	public String getSubjectCname() {
		String ret = "";
		
		byte custName[] = getCn(subject);
		char oid[] = KSUtil.utf8_2_uni( custName, custName.length );
		String custstr = new String( oid );
		int index = custstr.indexOf(KSHsm.a(""));
		
		if( index < 0 ) {
			ret = custstr.substring(0);
		}
		else {
			ret = custstr.substring( 0, index );
		}
		
		return ret;
	}
	
	public byte[] getSubjectDer() { return subjectDer; }
	
	public String getSubjectOrg() {
		String ret = "";
		
		ret = getOrg(subject);
			
		return ret;
	}
	
	/**
	 * subject의 공개키 값을 Hex String 으로 반환합니다.
	 */
	public String getSubjectPublicKey() { return KSHex.encodeLowerSpace(subjectPublicKey); }
	
	public byte[] getSubjectPublicKeyDer() { 
		return subjectPublicKey; 
	}
	
	/**
	 * 인증서버전을 문자열로 가져옵니다.
	 * 
	 * @return 인증서버전
	 */
	public String getVersion() {
		return new String( KSHsm.a("")+ "" + version );
	}
	
	/**
	 * subjectAltName의 마지막 20바이트를 반환합니다.
	 * 
	 * @return VID 값
	 */
	public byte[] getVidMsg() {
		byte[] altname = getSubjectAltName();
		byte[] retByte = new byte[20];
		System.arraycopy(altname, altname.length - 20, retByte, 0, 20);
		return retByte;
	}
	
	public void setEncode( String _encode ) {
	    encode = _encode;
	}	
}

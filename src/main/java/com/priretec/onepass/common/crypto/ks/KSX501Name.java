/*
 * Parses a DER-encoded name: a SEQUENCE of SETs, each holding a SEQUENCE of an OID followed by a
 * string value. The constructor reads the outer header, then dRelativeDistinguishedName walks the
 * SETs through dRdnSequence. dRdnSequence matches country, organization, organizational unit or
 * common name and extracts the value with dRdnVal. The total bytes consumed are stored as nameLen,
 * and encodeDn assembles dn text from the captured fields.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSX501Name {
	int nameLen;
	public static final int OUMAX = 10;
	KSDer der = new KSDer();
	byte[] dn = null;
	byte[] commonName = null;
	byte[][] organizationalUnits = new byte[OUMAX][];
	byte[] organization = null;
	byte[] country = null;
	int ouCount;
	
	public KSX501Name(byte[] d, int offset) throws KSException {
		ouCount = 0;
		KSDerType seq = der.dSEQUENCE(d, offset);
		int len = seq.len;
		int of = offset + seq.ret;
		// Adding the header size gives the full encoded length. With a 2-byte header and 48
		// content bytes, nameLen is 50.
		setNameLen(dRelativeDistinguishedName(d, of, len) + of - offset);
		encodeDn();	
	}
	
	public int dRdnSequence(byte[] d, int offset) throws KSException {
		KSDerType set = der.dSET(d, offset);
		int of = offset + set.ret;
		// This is the SET's full size, header plus contents. It is returned for an unrecognized
		// attribute so the walk skips that SET whole.
		int len = set.ret + set.len;
		
		KSDerType seq = der.dSEQUENCE(d, of);
		of += seq.ret;
		
		if (0 == der.byteCompare(KSOid.country, 0, d, of, KSOid.country.length)) {
			of += KSOid.country.length;
			country = dRdnVal(d, of);
			// The + 2 covers the value's one tag byte and one length byte.
			of = of + (country.length + 2);
		} 
		else if (0 == der.byteCompare(KSOid.organizationName, 0, d, of, (KSOid.organizationName).length)) {
			of += KSOid.organizationName.length;
			organization = dRdnVal(d, of);
			of = of + (organization.length + 2);
		}
		else if (0 == der.byteCompare(KSOid.organizationalUnit, 0, d, of, KSOid.organizationalUnit.length)) {
			of += KSOid.organizationalUnit.length;
			organizationalUnits[ouCount] = dRdnVal(d, of);
			of = of + (organizationalUnits[ouCount].length + 2);
			ouCount++;
			// The tenth OU is stored at index 9, then raises KSException.
			if (ouCount >= OUMAX) throw new KSException(KSHsm.decryptString(""));
		}
		else if (0 == der.byteCompare(KSOid.commonName, 0, d, of, (KSOid.commonName).length)) {
			of += KSOid.commonName.length;
			commonName = dRdnVal(d, of);
			of = of + (commonName.length + 2);
		}
		else
			return len;

		return of - offset;
	}
	
	public byte[] dRdnVal(byte[] d, int offset) throws KSException {
		byte[] r = null;
		
		if ((d[offset] == (byte)0x13) || (d[offset] == (byte)0x0c)) {
			// The length byte is signed, so long-form lengths (128 and up) read negative and are
			// rejected.
			int len = d[offset+1];
			if (len < 0 || offset + 2 + len > d.length) throw new KSException(KSCms.xorDecode(""));
			r = new byte[len];
			System.arraycopy(d, offset+2, r, 0, len);
		}
		else throw new KSException(KSCms.xorDecode(""));

		return r;		
	}

	public int dRelativeDistinguishedName(byte[] d, int offset, int len) throws KSException {
		int of = 0;
		// Offsets are kept relative to the content start. The loop stops once the consumed count
		// reaches len.
		do {
			of += dRdnSequence(d, of + offset);
		} while (of < len && of >= 0);
		return of;
	}
	
	public void encodeDn() {
		// CN comes first, then every OU, then O, then C, each preceded by a label string and
		// separated by commas.
		StringBuffer dn = new StringBuffer();
		
		dn.append(KSCms.xorDecode(""));
		dn.append(commonName);
		dn.append(',');
		for(int i=0 ; i<ouCount ; i++) {
			dn.append(KSHsm.decryptString(""));
			dn.append(organizationalUnits[i]);
			dn.append(',');
		}
		dn.append(KSCms.xorDecode(""));
		dn.append(organization);		
		dn.append(',');
		dn.append(KSHsm.decryptString(""));
		dn.append(country);
		
		this.dn = dn.toString().getBytes();
 	}
	
	public byte[] getC() {
		return country;
	}

	public byte[] getCn() {
		return commonName;
	}

	public byte[] getDn() {
		return dn;
	}

	public int getNameLen() {
		return nameLen;
	}
	
	public byte[] getO() {
		return organization;
	}

	/**
	 * All OUMAX slots are returned, and only the first ouCount are filled.
	 */
	public byte[][] getOu() {
		return organizationalUnits;
	}
	
	public void setNameLen(int nameLen2) {
		this.nameLen = nameLen2;
	}
}

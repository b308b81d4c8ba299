/*
 * Holds the criteria an authenticator must meet (aaid, vendor, key IDs and several bit-mask or
 * list properties) and answers per-property match questions against an authenticator's own values.
 * List fields are created lazily by the add methods and stay null until then. The supports methods
 * unbox or iterate their field directly, so each may only be called once its field is set.
 * fromJson replaces every field from a Gson parse and turns syntax errors into InvalidException.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.exception.InvalidException;
import com.priretec.onepass.fido.uaf.util.Util;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class MatchCriteria implements UAFObject
{
	/**
	 * Stays null until an add method runs or fromJson supplies it; hasAaids uses that null to tell
	 * whether aaid criteria exist.
	 */
	private ArrayList<String> aaid;
	private ArrayList<String> vendorID;
	
	private ArrayList<String> keyIDs;
	private Long userVerification;
	private Short keyProtection;
	private Short matcherProtection;
	private Long attachmentHint;
	private Short tcDisplay;
	private ArrayList<Short> authenticationAlgorithms;
	private ArrayList<Short> attestationTypes;
	private ArrayList<String> assertionSchemes;
	private Short authenticatorVersion;
	private Extension[] exts;
	
	/**
	 * Linear scan with equals; aaid must be non-null, which hasAaids reports.
	 */
	public boolean hasAaid(String aaidItem)
	{
		for(int i = 0;i <aaid.size() ; i++)
		{
			if(aaid.get(i).equals(aaidItem))
				return true;
		}
		
		return false;
	}
	
	public boolean hasAaids()
	{
		return aaid != null;
	}
	
	/**
	 * Compares only the first four characters of key, the same prefix addVendorID keeps; for
	 * example, key "1234abcd" looks up "1234". key must have at least four characters, and
	 * vendorID must be set.
	 */
	public boolean matchesVendor(String key)
	{
		String vendorIDProtection = key.substring(0, 4);
		return vendorID.contains(vendorIDProtection);
	}
	
	public String[] getAaidArray()
	{
		if (aaid != null)
		{
			return aaid.toArray(new String[aaid.size()]);
		}
		else
		{
			return null;
		}
	}
	
	public void addAaid(String argAaid)
	{
		if(aaid == null)
		{
			aaid = new ArrayList<String>();
		}
		aaid.add(argAaid);
	}

	public void addAaids(String[] argAaids)
	{
		if(aaid == null)
		{
			aaid = new ArrayList<String>();
		}
		for(int i=0;i<argAaids.length;i++)
		{
			aaid.add(argAaids[i]);
		}
	}

	public void addVendorID(String argVendorID)
	{
		if(vendorID == null)
		{
			vendorID = new ArrayList<String>();
		}
		// Only the four-character prefix is stored, so matchesVendor can use a plain contains.
		String vendorID_TMP = argVendorID.substring(0, 4);
		vendorID.add(vendorID_TMP);

	}


	@Override
	public void validate()
	{
	}

	/**
	 * True only when the AND of the two masks is exactly one of the single bits 1 to 16.
	 * keyProtection 6 with supported 2 gives 2 and passes; supported 6 gives 6, two shared bits,
	 * and fails; no shared bit gives 0 and fails.
	 */
	public boolean supportsKeyProtection(long supportedKeyProtections)
	{
		int keyProtectionBitsShared = (int) (keyProtection & supportedKeyProtections);  //(bitwise AND)
		return 	keyProtectionBitsShared == 1 ||
				keyProtectionBitsShared == 2 ||
				keyProtectionBitsShared == 4 ||
				keyProtectionBitsShared == 8 ||
				keyProtectionBitsShared == 16;
	}

	/**
	 * Same single-shared-bit rule as supportsKeyProtection, limited to bits 1, 2 and 4.
	 */
	public boolean supportsMatcherProtection(long supportedMatcherProtection)
	{
		int matcherProtectionBitsShared = (int) (matcherProtection & supportedMatcherProtection);  //(bitwise AND)

		return 	matcherProtectionBitsShared == 1 ||
				matcherProtectionBitsShared == 2 ||
				matcherProtectionBitsShared == 4;
	}

	/**
	 * Single-shared-bit rule for bits 1 to 16, as in supportsKeyProtection.
	 */
	public boolean supportsTcDisplay(short supportedTcDisplay)
	{
		int tcDisplayBitsShared = (int) ((long)(tcDisplay & supportedTcDisplay));  //(bitwise AND)

		return 	tcDisplayBitsShared == 1 ||
				tcDisplayBitsShared == 2 ||
				tcDisplayBitsShared == 4 ||
				tcDisplayBitsShared == 8 ||
				tcDisplayBitsShared == 16;

	}

	/**
	 * Single-shared-bit rule for bits 1 to 256; a result of 0 or of several bits fails.
	 */
	public boolean supportsAttachmentHint(long supportedAttachments)
	{
		int attachmentHintsShared = (int) (attachmentHint & supportedAttachments);  //(bitwise AND)

		return 	attachmentHintsShared == 1 ||
				attachmentHintsShared == 2 ||
				attachmentHintsShared == 4 ||
				attachmentHintsShared == 8 ||
				attachmentHintsShared == 16 ||
				attachmentHintsShared == 32 ||
				attachmentHintsShared == 64 ||
				attachmentHintsShared == 128 ||
				attachmentHintsShared == 256;
	}

	/**
	 * Unlike the mask checks, each listed value is ANDed with the argument and any result from 1
	 * to 6 passes, so the values need not be equal. For example, 3 with 5 gives 1 and passes,
	 * while 2 with 4 gives 0 and the loop goes on. An empty list returns false.
	 */
	public boolean supportsAuthenticationAlgorithm(short supportedAuthenticationAlgorithm)
	{
		for (int i = 0; i < authenticationAlgorithms.size(); i++)
		{
			int authenticationAlgoritmsShared = (int) ((long)(authenticationAlgorithms.get(i) & supportedAuthenticationAlgorithm));  //(bitwise AND)

			switch (authenticationAlgoritmsShared)
			{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					return true;
			}
		}

		return false;
	}

	/**
	 * A null list returns false. Otherwise an entry passes only when its AND with the argument is
	 * exactly 15879 or 15880; 15879 with 15879 passes, but 15880 with 15879 gives 15872 and fails.
	 */
	public boolean supportsAttestationType(short supportedAttestationType)
	{
		Short[] attestationTypeArray =  getAttestationTypeArray();
		
		if (attestationTypeArray == null)
		{
			return false;
		}

		for (int i = 0; i < attestationTypeArray.length; i++)
		{
			int attestationTypeBitsShared =  (int) ((long)(attestationTypeArray[i] & supportedAttestationType)); //(bitwise AND)

			if (	attestationTypeBitsShared == 15879 ||
					attestationTypeBitsShared == 15880)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Stops at the first supported type; an empty argument array returns false.
	 */
	public boolean supportsAnyAttestationType(Short[] supportedAttestationTypes)
	{
		for (int i = 0; i < supportedAttestationTypes.length; i++)
		{
			if (supportsAttestationType(supportedAttestationTypes[i]))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Exact string match against each listed scheme; assertionSchemes must be non-null.
	 */
	public boolean supportsAssertionScheme(String supportedAssertionScheme)
	{
		for (int i = 0; i < assertionSchemes.size(); i++)
		{
			if (assertionSchemes.get(i).equals(supportedAssertionScheme))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Equal values always match. Otherwise any shared bit is enough when neither value has bit
	 * 0x400: 0x2 against 0x6 shares 0x2 and passes, while 0x402 against 0x2 fails because one side
	 * has 0x400. userVerification is unboxed, so it must be set.
	 */
	public boolean supportsUserVerification(long supportedUserVerifications)
	{
		//if the delivered values are same, it is able to support userVerification for both.
		if (userVerification == supportedUserVerifications)
		{
			return true;
		}
		else
		{
			//if neither value has the 0x400 bit set, one shared bit is enough

			if ((supportedUserVerifications & 0x400L) == 0
					&& (userVerification & 0x400L) == 0)
			{

				long userVerificationShared = userVerification & supportedUserVerifications;  //(bitwise AND)
				// 특정값이 1개라도 일치
				return userVerificationShared != 0;
			}
			return false;
		}

	}
	
	public void setMatcherProtection(short matcherProtection)
	{
		this.matcherProtection = matcherProtection;
	}

	public Short getMatcherProtection()
	{
		return matcherProtection;
	}


	public ArrayList<String> getAaid() {
		return aaid;
	}

	public ArrayList<String> getVendorID()
	{
		return vendorID;
	} 

	/**
	 * Unlike the other array getters this one has no null branch, so vendorID must be set.
	 */
	public String[] getVendorIDArray() 
	{
		return vendorID.toArray(new String[vendorID.size()]);
	} 
	
	public ArrayList<Short> getAuthenticationAlgorithms() {
		return authenticationAlgorithms;
	}

	public void addAuthenticationAlgorithms(Short[] authenticationAlgorithms)
	{
		if(this.authenticationAlgorithms == null)
		{
			this.authenticationAlgorithms = new ArrayList<Short>();
		}
		for(int i=0;i<authenticationAlgorithms.length;i++)
		{
			this.authenticationAlgorithms.add(authenticationAlgorithms[i]);
		}
	}



	public Short[] getAuthenticationAlgorithmArray()
	{
		if (authenticationAlgorithms != null)
		{
			return authenticationAlgorithms.toArray(new Short[authenticationAlgorithms.size()]);
		}
		else
		{
			return null;
		}
	}

	public ArrayList<String> getKeyIDs()
	{
		return keyIDs;
	}

	/**
	 * A null array is ignored. When keyIDs is still null and the array is empty, the list stays
	 * null and the loop has nothing to add.
	 */
	public void addKeyIDs(String[] keyIDArray)
	{
		if (keyIDArray != null)
		{
			if(keyIDs == null)
			{
				if(keyIDArray.length > 0) {
					keyIDs = new ArrayList<String>();
				}
			}
			for(int i=0;i<keyIDArray.length;i++)
			{
				keyIDs.add(keyIDArray[i]);
			}
		}
	}

	public void addKeyID(String keyID)
	{
		if(keyIDs == null)
		{
			keyIDs = new ArrayList<String>();
		}
		keyIDs.add(keyID);
	}
	
	public String[] getKeyIDArray()
	{
		if (keyIDs != null)
		{
			return keyIDs.toArray(new String[keyIDs.size()]);
		}
		else
		{
			return null;
		}
	}

	public void setUserVerification(long userVerification)
	{
		this.userVerification = userVerification;
	}
	
	public Long getUserVerification()
	{
		return userVerification;
	}




	public Long getAttachmentHint()
	{
		return attachmentHint;
	}
	
	public void setAttachmentHint(long attachmentHint)
	{
		this.attachmentHint = attachmentHint;
	}

	public void setTcDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public Short getTcDisplay() {
		return tcDisplay;
	}
	
	public Short getKeyProtection()
	{
		return keyProtection;
	}
	
	public void setKeyProtection(short keyProtection)
	{
		this.keyProtection = keyProtection;
	}

	public void addAssertionSchemes(String[] assertionSchemesArray)
	{
		if(this.assertionSchemes == null)
		{
			this.assertionSchemes = new ArrayList<String>();
		}
		for(int i=0;i<assertionSchemesArray.length;i++)
		{
			this.assertionSchemes.add(assertionSchemesArray[i]);
		}
	}
	
	public String[] getAssertionSchemeArray()
	{
		if (assertionSchemes != null)
		{
			return assertionSchemes.toArray(new String[assertionSchemes.size()]);
		}
		else
		{
			return null;
		}
	}

	public ArrayList<String> getAssertionSchemes() {
		return assertionSchemes;
	}

	public ArrayList<Short> getAttestationTypes() {
		return attestationTypes;
	}

	public void addAttestationTypes(Short[] attestationTypesArray)
	{
		if(this.attestationTypes == null)
		{
			this.attestationTypes = new ArrayList<Short>();
		}
		for(int i=0;i<attestationTypesArray.length;i++)
		{
			this.attestationTypes.add(attestationTypesArray[i]);
		}
	}
	
	public Short[] getAttestationTypeArray()
	{
		if (attestationTypes != null)
		{
			return attestationTypes.toArray(new Short[attestationTypes.size()]);
		}
		else
		{
			return null;
		}
	}

	public void setAuthenticatorVersion(short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	public Short getAuthenticatorVersion() {
		return authenticatorVersion;
	}
	
	/**
	 * authenticatorVersion is unboxed here and must be set; an equal version counts as at most.
	 */
	public boolean isVersionAtMost(short version)
	{
		return (authenticatorVersion <= version);
	}

	@Override
	public String toJson()
	{
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJson(String json) throws InvalidException
	{
		MatchCriteria mc = null;
		// A syntax error is rethrown as InvalidException 208013 and leaves every field untouched,
		// since copying starts only after a successful parse.
		try
		{
			mc = Util.gson.fromJson(json, MatchCriteria.class);
		}
		catch (JsonSyntaxException e)
		{
	 		throw new InvalidException(208013, e.toString());
		}
		
		// Every field, exts included, is overwritten, so values absent from the JSON become null.
		this.aaid = mc.getAaid();                            
		this.vendorID = mc.getVendorID();

		this.keyIDs = mc.getKeyIDs();
		this.userVerification = mc.getUserVerification();
		this.keyProtection = mc.getKeyProtection();

		this.matcherProtection = mc.getMatcherProtection();
		this.attachmentHint = mc.getAttachmentHint();
		this.tcDisplay = mc.getTcDisplay();
		this.authenticationAlgorithms = mc.getAuthenticationAlgorithms();
		this.assertionSchemes = mc.getAssertionSchemes();
		this.attestationTypes = mc.getAttestationTypes();
		this.authenticatorVersion = mc.getAuthenticatorVersion();
		this.exts = mc.getExts();
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public Extension[] getExts() {
		return exts;
	}

	/**
	 * Returns the device key IDs that also appear in keyIDs, ordered by keyIDs; for example,
	 * keyIDs [a, b] with device [b, c, a] gives [a, b]. A device ID listed twice is added twice.
	 * keyIDs must be set, and the method returns null for null input or for no match, never an
	 * empty array.
	 */
	public String[] filterKeyIDs(String[] deviceKeyIds)
	{
		if (deviceKeyIds == null)
		{
			return null;
		}
		else
		{
			ArrayList<String> filteredKeyIds = new ArrayList<String>();
			for (int i = 0, len = keyIDs.size(); i < len; ++i)
			{
                for (int j = 0, deviceKeyIdLength = deviceKeyIds.length; j < deviceKeyIdLength; ++j)
                {
                    if (keyIDs.get(i).equals(deviceKeyIds[j]))
                    {
                        filteredKeyIds.add(deviceKeyIds[j]);
                    }
                }
			}
			if  (filteredKeyIds.size() > 0)
			{
			    return filteredKeyIds.toArray(new String[filteredKeyIds.size()]);
			}
			else
			{
			    return null;
			}
		}
	}
}

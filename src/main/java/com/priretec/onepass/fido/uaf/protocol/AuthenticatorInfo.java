/*
 * Carries descriptive and capability data for one authenticator, such as its index, AAID,
 * versions, user-verification and protection values, attachment hint and transaction-confirmation
 * display settings. toJson writes it as pretty-printed JSON with a Gson instance built on each
 * call. fromJson parses the input into a temporary instance and copies its values into this object
 * through the setters, so references held elsewhere see the new values. validate accepts any field
 * values.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.GsonBuilder;

public class AuthenticatorInfo implements UAFObject{

	private String title;
	/**
	 * Primitive booleans default to false and are always written by toJson, even when never set.
	 */
	private boolean hasSettings;
	private String description;
	private String icon;
	/**
	 * Boxed Short and Integer fields stay null until set, and Gson leaves null fields out of its
	 * output by default.
	 */
	private Short authenticatorIndex; /**< The authenticatorIndex of the Authenticator. */
	private String aaid; /**< The AAID of the Authenticator. */
	private String assertionScheme;
	private Short authenticationAlgorithm;
	private Short[] attestationTypes;
	private Version[] asmVersions; /**< Array of Versions of the ASM. */
	private Integer userVerification; 
	/**
	 * Gson uses the declared field names, so the JSON keys are isUserEnrolled,
	 * isRoamingAuthenticator and isSecondFactorOnly, not the accessor names.
	 */
	private boolean isUserEnrolled; /**< Indicates if the user already enrolled or not. */
	private Integer attachmentHint; /**< Indicates the attachment hint. */
	private boolean isRoamingAuthenticator; /**< Indicates if the Authenticator is roaming. */
	private boolean isSecondFactorOnly; /**< Indicates if the Authenticator can be used as second factor only. */
	private String[] supportedExtensionIDs; /**< Array of Extension IDs. */
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics; /**< Array of DisplayPNGCharacteristicsDescriptor objects. */

	private Short tcDisplay; /**< Indicates if TC is displayed on this Authenticator. */
	private String tcDisplayContentType;
	private String[] keyID; 
	private Short keyProtection; 
	private Short matcherProtection; 
	
	public boolean hasSettings(){
		return hasSettings;
	}
	
	public void setHasSettings(boolean a){
		hasSettings = a;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}
	
	public String getAaid() {
		return aaid;
	}
	
	public void setAaid(String aaid) {
		this.aaid = aaid;
	}
	
	public String getAssertionScheme() {
		return assertionScheme;
	}
	
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public Short[] getAttestationTypes() {
		return attestationTypes;
	}
	
	/**
	 * Stores the caller's array reference, so later edits to that array show through here; the
	 * other array setters do the same.
	 */
	public void setAttestationTypes(Short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

	public Integer getUserVerification() {
		return userVerification;
	}

	public void setUserVerification(Integer userVerification) {
		this.userVerification = userVerification;
	}
	
	public Short getKeyProtection() {
		return keyProtection;
	}

	public void setKeyProtection(Short keyProtection) {
		this.keyProtection = keyProtection;
	}

	public Short getMatcherProtection() {
		return matcherProtection;
	}

	public void setMatcherProtection(Short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public Integer getAttachmentHint() {
		return attachmentHint;
	}

	public void setAttachmentHint(Integer attachmentHint) {
		this.attachmentHint = attachmentHint;
	}
	
	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	public void setSecondFactorOnly(boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}


	public boolean isRoamingAuthenticator() {
		return isRoamingAuthenticator;
	}

	public void setRoamingAuthenticator(boolean isRoamingAuthenticator) {
		this.isRoamingAuthenticator = isRoamingAuthenticator;
	}

	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
	}

	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}
	
	public Version[] getAsmVersions() {
		return asmVersions;
	}

	public void setAsmVersions(Version[] asmVersions) {
		this.asmVersions = asmVersions;
	}

	public Short getTcDisplay() {
		return tcDisplay;
	}
	
	public void setTcDisplay(Short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}
	
	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}
	
	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public String[] getKeyID() {
		return keyID;
	}

	public void setKeyID(String[] keyID) {
		this.keyID = keyID;
	}

	public Short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}


	public void setAuthenticationAlgorithm(Short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}
	
	/**
	 * The field and this method share the name isUserEnrolled, which Java allows because fields
	 * and methods have separate namespaces.
	 */
	public void setUserEnrolled(boolean userEnrolled){
		isUserEnrolled = userEnrolled;
	}
	
	public boolean isUserEnrolled(){
		return isUserEnrolled;
	}
	
	@Override
	public String toJson(){
		// Building a new Gson each time keeps the pretty-printing setting local to this class;
		// null boxed values are omitted from the result.
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
	
	@Override
	public void fromJson(String input){
		// Passing this.getClass() makes a subclass instance parse into its own type; pretty
		// printing has no effect when reading.
		AuthenticatorInfo ai = new GsonBuilder().setPrettyPrinting().create().fromJson(input, this.getClass());
		
		setAuthenticatorIndex(ai.getAuthenticatorIndex());
		setAsmVersions(ai.getAsmVersions());
		// Primitive flags come back false when their keys are absent, because the temporary
		// instance starts from default field values.
		setUserEnrolled(ai.isUserEnrolled());
		setHasSettings(ai.hasSettings());
		setAaid(ai.getAaid());
		setAssertionScheme(ai.getAssertionScheme());
		setAuthenticationAlgorithm(ai.getAuthenticationAlgorithm());
		setAttestationTypes(ai.getAttestationTypes());
		setUserVerification(ai.getUserVerification());
		setKeyProtection(ai.getKeyProtection());
		setMatcherProtection(ai.getMatcherProtection());
		setAttachmentHint(ai.getAttachmentHint());
		setSecondFactorOnly(ai.isSecondFactorOnly());
		setRoamingAuthenticator(ai.isRoamingAuthenticator());
		setSupportedExtensionIDs(ai.getSupportedExtensionIDs());
		setTcDisplay(ai.getTcDisplay());
		setTcDisplayContentType(ai.getTcDisplayContentType());
		setTcDisplayPNGCharacteristics(ai.getTcDisplayPNGCharacteristics());
		// The setter order carries no dependency, since each setter only assigns its own field.
		setTitle(ai.getTitle());
		setDescription(ai.getDescription());
		setIcon(ai.getIcon());
	}

	@Override
	public void validate(){
		
	}
}

/*
 * Carries one authenticator's capability and display data as a Gson-mapped bean. Every scalar
 * field is boxed, so a member missing from parsed JSON stays null; setters box the primitives they
 * receive and the primitive getters unbox them, so a getter only works once its field was set or
 * parsed. fromJson parses with BundleHelper's Gson, toJson and toPrettyJson use fresh default Gson
 * instances, and toString lists every field between looked-up labels.
 */
package com.priretec.onepass.oms.asm.command;

import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.base.text.FidoStringLookup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.asm.support.InfoLabels;

import java.util.Arrays;

import util.BundleHelper;

public class AuthenticatorInfo {


    /**
     * Null until set or parsed; getAuthenticatorIndex throws NullPointerException when it unboxes
     * a null value.
     */
    private Short authenticatorIndex;
    /**
     * Array fields keep the caller's array itself: the setters assign it and the getters return
     * it, so later changes to that array show through here.
     */
    private Version[] asmVersions;
    private Boolean isUserEnrolled;
    private Boolean hasSettings;
    private String aaid;
    private String assertionScheme;
    private Short authenticationAlgorithm;
    private Short[] attestationTypes;
    /**
     * Held as Integer while getUserVerification returns int, so reading it before it has a value
     * throws NullPointerException.
     */
    private Integer userVerification;
    private Short keyProtection;
    private Short matcherProtection;
    private Integer attachmentHint;
    private Boolean isSecondFactorOnly;
    private Boolean isRoamingAuthenticator;
    private String[] supportedExtensionIDs;
    private Short tcDisplay;
    private String tcDisplayContentType;
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    private String title;
    private String description;
    private String icon;

    /**
     * Gson calls this no-argument constructor in fromJson, so every field starts null before the
     * parsed members are written.
     */
    public AuthenticatorInfo() {
    }

    /**
     * Malformed JSON surfaces as a plain Exception carrying a looked-up message; null or empty
     * input returns null, so callers must check the result.
     */
    public static AuthenticatorInfo fromJson(String json) throws Exception {
        Gson gson = BundleHelper.getGson();
        AuthenticatorInfo authInfo = null;

        try {

            authInfo = gson.fromJson(json, AuthenticatorInfo.class);
        } catch(JsonSyntaxException ex) {
            throw new Exception(InfoLabels.decode(""));
        }

        return authInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getAaid() {
        return aaid;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }


    /**
     * Throws NullPointerException when keyProtection is null, for example after fromJson on JSON
     * without that member.
     */
    public short getKeyProtection() {
        return keyProtection.shortValue();
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Same unboxing rule: a missing isRoamingAuthenticator member makes this throw rather than
     * return false.
     */
    public boolean isRoamingAuthenticator() {
        return isRoamingAuthenticator.booleanValue();
    }


    public short getAuthenticationAlgorithm() {
        return authenticationAlgorithm.shortValue();
    }


    public short getMatcherProtection() {
        return matcherProtection.shortValue();
    }


    /**
     * Unboxes attachmentHint, throwing NullPointerException if it holds no value.
     */
    public int getAttachmentHint() {
        return attachmentHint.intValue();
    }


    /**
     * Boxing here means getMatcherProtection can no longer throw for this object.
     */
    public void setMatcherProtection(short matcherProtection) {
        this.matcherProtection = Short.valueOf(matcherProtection);
    }

    /**
     * Throws NullPointerException when isUserEnrolled was never set; it does not default to false.
     */
    public boolean isUserEnrolled() {
        return isUserEnrolled.booleanValue();
    }

    public void setKeyProtection(short keyProtection) {
        this.keyProtection = Short.valueOf(keyProtection);
    }

    public short getTcDisplay() {
        return tcDisplay.shortValue();
    }

    public void setRoamingAuthenticator(boolean roamingAuthenticator) {
        this.isRoamingAuthenticator = Boolean.valueOf(roamingAuthenticator);
    }

    public void setSecondFactorOnly(boolean secondFactorOnly) {
        this.isSecondFactorOnly = Boolean.valueOf(secondFactorOnly);
    }

    public boolean hasSettings() {
        return hasSettings.booleanValue();
    }

    /**
     * Null fields are left out of the output, and array fields are written as JSON arrays of their
     * elements.
     */
    public String toPrettyJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.setPrettyPrinting().create();

        return gson.toJson(this);
    }

    public void setTcDisplay(short tcDisplay) {
        this.tcDisplay = Short.valueOf(tcDisplay);
    }

    public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
        this.authenticationAlgorithm = Short.valueOf(authenticationAlgorithm);
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = Boolean.valueOf(hasSettings);
    }

    public void setTcDisplayContentType(String tcDisplayContentType) {
        this.tcDisplayContentType = tcDisplayContentType;
    }

    /**
     * Stored boxed; getUserVerification unboxes it back to the same int.
     */
    public void setUserVerification(int userVerification) {
        this.userVerification = Integer.valueOf(userVerification);
    }

    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
        this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
    }

    /**
     * Stores the reference without copying; passing null clears the field, which toJson then
     * omits.
     */
    public void setAsmVersions(Version[] asmVersions) {
        this.asmVersions = asmVersions;
    }

    public void setAttestationTypes(Short[] attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
        this.supportedExtensionIDs = supportedExtensionIDs;
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public Version[] getAsmVersions() {
        return asmVersions;
    }

    public Short[] getAttestationTypes() {
        return attestationTypes;
    }

    public String[] getSupportedExtensionIDs() {
        return supportedExtensionIDs;
    }

    /**
     * Needs setAuthenticatorIndex or a parsed index first; for example, after
     * setAuthenticatorIndex((short) 2) this returns 2.
     */
    public short getAuthenticatorIndex() {
        return authenticatorIndex.shortValue();
    }

    public int getUserVerification() {
        return userVerification.intValue();
    }

    /**
     * Throws NullPointerException when isSecondFactorOnly was never set or parsed.
     */
    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly.booleanValue();
    }


    public void setAttachmentHint(int attachmentHint) {
        this.attachmentHint = Integer.valueOf(attachmentHint);
    }

    public void setAuthenticatorIndex(short authenticatorIndex) {
        this.authenticatorIndex = Short.valueOf(authenticatorIndex);
    }

    public void setUserEnrolled(boolean userEnrolled) {
        this.isUserEnrolled = Boolean.valueOf(userEnrolled);
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Same as toPrettyJson but compact; a freshly constructed object serializes to {} because
     * every field is null.
     */
    public String toJson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // Arrays go through Arrays.toString so their contents print, and null fields, arrays
        // included, print as null instead of throwing, unlike the primitive getters.
        return new StringBuilder().insert(0, InfoLabels.decode(""))
                .append(authenticatorIndex).append(FidoStringLookup.decode(""))
                .append(Arrays.toString(asmVersions)).append(InfoLabels.decode("")).append(isUserEnrolled)
                .append(FidoStringLookup.decode("")).append(hasSettings)
                .append(InfoLabels.decode("")).append(aaid)
                .append(FidoStringLookup.decode("")).append(assertionScheme)
                .append(InfoLabels.decode("")).append(authenticationAlgorithm)
                .append(FidoStringLookup.decode(""))
                .append(Arrays.toString(attestationTypes)).append(InfoLabels.decode(""))
                .append(userVerification).append(FidoStringLookup.decode(""))
                .append(keyProtection).append(InfoLabels.decode("")).append(matcherProtection)
                .append(FidoStringLookup.decode("")).append(attachmentHint)
                .append(InfoLabels.decode("")).append(isSecondFactorOnly)
                .append(FidoStringLookup.decode(""))
                .append(isRoamingAuthenticator).append(InfoLabels.decode(""))
                .append(Arrays.toString(supportedExtensionIDs)).append(FidoStringLookup.decode(""))
                .append(tcDisplay).append(InfoLabels.decode("")).append(tcDisplayContentType)
                .append(FidoStringLookup.decode(""))
                .append(Arrays.toString(tcDisplayPNGCharacteristics)).append(InfoLabels.decode("")).append(title)
                .append(FidoStringLookup.decode("")).append(description)
                .append(InfoLabels.decode("")).append(icon).append(FidoStringLookup.decode("")).toString();
    }
}

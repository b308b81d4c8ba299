/*
 * A plain holder for one authenticator's descriptive record: ten strings, five shorts, four
 * booleans and two ints, each with a getter and a setter, plus a toString that writes every field
 * once. Nothing validates or converts values; each setter stores exactly what it is given. The
 * boolean getters use is or has names instead of get. Most field names match the lowercased column
 * names in AuthenticatorInfoColumns, but authenticatorName has no column there and that class's
 * authenticatortype column has no field here.
 */
package com.priretec.onepass.oms.asm.storage;

import com.priretec.onepass.fido.crypto.SignatureValidator;
import com.priretec.onepass.oms.model.CertColumns;

public class AuthenticatorInfo2 {
    /**
     * The strings stay null until they are set, and toString then prints them as the text null.
     */
    private String title;
    private String assertionScheme;
    private String authenticatorName;
    private String attestationTypes;
    private String asmVersions;
    private String aaid;
    private String description;
    private String icon;
    private String supportedExtensionIds;
    private String tcContentType;
    /**
     * The shorts default to 0. Because the setters take short, a caller holding an int must cast
     * it, and the cast drops any bits above 16.
     */
    private short keyProtection;
    private short matcherProtection;
    private short authenticationAlg;
    private short tcDisplay;
    private short attachmentHint;
    /**
     * The booleans default to false. The matching column readers yield true only for a stored 1.
     */
    private boolean isUserEnrolled;
    private boolean hasSettings;
    private boolean isRoamingAuthenticator;
    private boolean isSecondFactorOnly;
    /**
     * authenticatorIndex is an int here even though the column reader returns a short. Widening
     * keeps the value, so -1 stays -1.
     */
    private int authenticatorIndex;
    private int userVerification;

    public String getAaid(){
        return this.aaid;
    }
    public String getAsmVersions() {
        return this.asmVersions;
    }
    public String getAssertionScheme() {
        return this.assertionScheme;
    }
    public String getAttestationTypes(){
        return this.attestationTypes;
    }
    public short getAttachmentHint(){
        return this.attachmentHint;
    }
    public int getAuthenticatorIndex() {
        return this.authenticatorIndex;
    }
    public String getAuthenticatorName(){
        return this.authenticatorName;
    }
    public short getAuthenticationAlg(){
        return this.authenticationAlg;
    }
    public String getDescription(){
        return this.description;
    }
    public short getKeyProtection(){
        return this.keyProtection;
    }
    public short getMatcherProtection(){
        return this.matcherProtection;
    }
    public String getIcon(){
        return this.icon;
    }
    public String getTcContentType(){
        return this.tcContentType;
    }
    public short getTcDisplay(){
        return this.tcDisplay;
    }
    public String getTitle() {
        return this.title;
    }
    public String getSupportedExtensionIds(){
        return this.supportedExtensionIds;
    }
    public boolean hasSettings(){
        return this.hasSettings;
    }
    public int getUserVerification(){
        return this.userVerification;
    }
    public boolean isRoamingAuthenticator(){
        return this.isRoamingAuthenticator;
    }
    public boolean isSecondFactorOnly(){
        return this.isSecondFactorOnly;
    }
    public boolean isUserEnrolled(){
        return this.isUserEnrolled;
    }
    public void setAaid(String aaid) {
        this.aaid = aaid;
    }
    public void setAsmVersions(String asmVersions) {
        this.asmVersions = asmVersions;
    }
    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }
    public void setAttestationTypes(String attestationTypes){
        this.attestationTypes = attestationTypes;
    }
    public void setAttachmentHint(short attachmentHint){
        this.attachmentHint = attachmentHint;
    }
    public void setAuthenticatorIndex(int index) {
        this.authenticatorIndex = index;
    }
    public void setAuthenticatorName(String authenticatorName){
        this.authenticatorName = authenticatorName;
    }
    public void setAuthenticationAlg(short authenticationAlg){
        this.authenticationAlg = authenticationAlg;
    }
    public void setDescription(String description){
        this.description = description;
    }
    public void setHasSettings(boolean hasSettings){
        this.hasSettings = hasSettings;
    }
    public void setIcon(String icon){
        this.icon = icon;
    }
    public void setKeyProtection(short keyProtection){
        this.keyProtection = keyProtection;
    }
    public void setMatcherProtection(short matcherProtection){
        this.matcherProtection = matcherProtection;
    }
    public void setRoamingAuthenticator(boolean result){
        this.isRoamingAuthenticator = result;
    }
    public void setSecondFactorOnly(boolean result){
        this.isSecondFactorOnly = result;
    }
    public void setSupportedExtensionIds(String supportedExtensionIds){
        this.supportedExtensionIds = supportedExtensionIds;
    }
    public void setTcContentType(String tcContentType){
        this.tcContentType = tcContentType;
    }
    public void setTcDisplay(short tcDisplay) {
        this.tcDisplay = tcDisplay;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setUserEnrolled(boolean result){
        this.isUserEnrolled = result;
    }
    public void setUserVerification(int userVerification){
        this.userVerification = userVerification;
    }

    @Override
    public String toString() {
        // Starts with a piece from CertColumns.decode, then appends each field followed by a
        // separator that alternates between SignatureValidator.decodeString and
        // CertColumns.decode. That makes 22 separator calls for 21 fields. The output order
        // follows none of the declarations, so changing it means editing this list.
        StringBuilder param = new StringBuilder().insert(0, CertColumns.decode(""));
        // append(String) writes a null field as the letters null instead of throwing.
        param.append(this.aaid);
        param.append(SignatureValidator.decodeString(""));
        // The shorts and ints appear in decimal, and the booleans appear as true or false.
        param.append(this.keyProtection);
        param.append(CertColumns.decode(""));
        param.append(this.description);
        param.append(SignatureValidator.decodeString(""));
        param.append(this.isRoamingAuthenticator);
        param.append(CertColumns.decode(""));
        param.append(this.hasSettings);
        param.append(SignatureValidator.decodeString(""));
        param.append(this.title);
        param.append(CertColumns.decode(""));
        param.append(this.authenticationAlg);
        param.append(SignatureValidator.decodeString(""));
        param.append(this.tcContentType);
        param.append(CertColumns.decode(""));
        param.append(this.userVerification);
        param.append(SignatureValidator.decodeString(""));
        param.append(this.matcherProtection);
        param.append(CertColumns.decode(""));
        param.append(this.tcDisplay);
        param.append(SignatureValidator.decodeString(""));
        param.append(this.authenticatorIndex);
        param.append(CertColumns.decode(""));
        param.append(this.isSecondFactorOnly);
        param.append(SignatureValidator.decodeString(""));
        param.append(this.isUserEnrolled);
        param.append(CertColumns.decode(""));
        param.append(this.assertionScheme);
        param.append(SignatureValidator.decodeString(""));
        param.append(this.attachmentHint);
        param.append(CertColumns.decode(""));
        param.append(this.attestationTypes);
        param.append(SignatureValidator.decodeString(""));
        param.append(this.supportedExtensionIds);
        param.append(CertColumns.decode(""));
        param.append(this.icon);
        param.append(SignatureValidator.decodeString(""));
        param.append(this.asmVersions);
        param.append(CertColumns.decode(""));
        param.append(this.authenticatorName);
        param.append(SignatureValidator.decodeString(""));
        return param.toString();
    }
}

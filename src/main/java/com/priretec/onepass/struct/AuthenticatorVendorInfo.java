package com.priretec.onepass.struct;

/**
 * What the server says about one authenticator: its AAID, verification type and verification
 * name.
 */
public class AuthenticatorVendorInfo {
    public String aaid;
    public String verificationType;
    public String verificationNm;
}

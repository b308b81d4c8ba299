package com.priretec.onepass.fido.uaf.application;

/**
 * Holds a token type and value. The static strings are type names to store in type, and Gson
 * builds instances through the no-arg constructor.
 */
public class Token 
{	
	static public final String Oauth ="OAUTH";
	static public final String Oauth2 ="OAUTH2";
	static public final String Saml11 ="SAML1_1";
	static public final String Saml2 ="SAML2";
	static public final String OpenID ="OPENID_CONNECT";
	static public final String Cookie ="HTTP_COOKIE";
	static public final String Jwt ="";	

	
	private String type;
	private String value;
	
	public Token()
	{
		
	}
	
	public String getType()
	{
		return type;
	}
	
	public String getValue()
	{
		return value;
	}
	
	/**
	 * type stays null until setType is called.
	 */
	public Token(String value)
	{
		this.value = value;
	}
	
	
	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

/*
 * Models the output of a registration: an assertion scheme name and an assertion string, mapped to
 * and from JSON by Gson. fromJson turns malformed input into a plain Exception, and toString
 * builds a readable form with the assertion before the scheme.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.priretec.onepass.oms.model.TokenColumns;

public class RegisterOut  {
	private String assertionScheme;
	private String assertion;
	
	// Getters and Setters
	public String getAssertionScheme()  { return this.assertionScheme; }
	public void setAssertionScheme( String assertionScheme )  { this.assertionScheme = assertionScheme; }
	
	public String getAssertion()  { return this.assertion; }
	public void setAssertion( String assertion )  { this.assertion = assertion; }
	
	
	// Parsers and Writers
	// Static Methods
	public static RegisterOut fromJson(String json) throws Exception {
		RegisterOut regOut;
		Gson gson = GeneralUtils.createGson();
		
		try {
			// Gson ignores unknown JSON keys, and absent keys leave the fields null.
			regOut = gson.fromJson(json, RegisterOut.class);
		} catch( JsonSyntaxException e ) {
			throw new Exception(RequestServiceContext.decode(""));
		}
		
		return ( regOut );
	}
	
	public String toJson()  {
		Gson gson = new GsonBuilder().create();
		return ( gson.toJson(this) );
	}
	
	public String toPrettyJson()  {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return ( gson.toJson(this) );
	}
	
	// Methods
	@Override
	public String toString()  {
		// StringBuilder.append writes a null field as the text null rather than failing.
		StringBuilder buff = new StringBuilder();
		
		buff.append(TokenColumns.decode(""));
		buff.append( this.assertion );
		// The scheme follows the assertion, the reverse of the order in which the fields are
		// declared.
		buff.append(RequestServiceContext.decode("")).append( this.assertionScheme );
		buff.append(TokenColumns.decode(""));
		
		return ( buff.toString() );
	}
}

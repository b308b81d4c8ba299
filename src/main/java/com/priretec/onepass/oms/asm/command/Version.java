/*
 * Holds a major and minor version pair as shorts and maps it to and from JSON with Gson. fromJson
 * turns syntax errors into a plain Exception, toJson and toPrettyJson write both numbers, and
 * toString wraps them in fixed labels.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.storage.TokenTable;

public class Version {
	private short major;
	private short minor;

	// Constructors
	public Version() { }
	public Version(short major, short minor) {
		this.major = major;
		this.minor = minor;
	}

	/*
	 * Parses an String json to Version object
	 */
	public static Version fromJson(String json) throws Exception {
		Version version;
		Gson gson = GeneralUtils.createGson();

		try {
			// A JSON object with only major, such as {"major":1}, gives major 1 and minor 0.
			version = gson.fromJson(json, Version.class);
		} catch( JsonSyntaxException e ) {
			throw new Exception(TokenTable.decode(""));
		}

		return version;
	}

	// Methods
	public String toJson()  {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	public String toPrettyJson()  {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	@Override
	public String toString()  {
		StringBuilder builder = new StringBuilder();
		// The shorts are appended as decimal numbers, so Version(1, 2) shows the digits 1 and 2
		// between the labels.
		builder.append( OMSFingerPrintDesign.decode("") ).append( major );
		builder.append(TokenTable.decode("")).append(minor).append(OMSFingerPrintDesign.decode(""));

		return builder.toString();
	}

	// Setters and Getters
	public void setMajor(short major) {
		this.major = major;
	}

	public short getMinor() {
		return minor;
	}

	public void setMinor(short minor) {
		this.minor = minor;
	}

	public short getMajor() {
		return major;
	}
}

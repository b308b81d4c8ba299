/*
 * Holds the arguments of a registration request (attestation type, user name, final challenge and
 * application ID) as a Gson-mapped bean, with JSON parsing and writing. It also carries two static
 * string helpers: decode XORs each character with a key, and decodeString returns its argument
 * unchanged.
 */
package com.priretec.onepass.oms.asm.command;

import app.util.GeneralUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.onepass.oms.sign.RegisterCmd;

public class RegisterIn {
	/**
	 * Gson leaves this at 0 when the JSON omits it, since primitive fields keep their Java
	 * default.
	 */
	private short attestationType;
	private String username;
	private String finalChallenge;
	private String appID;

	public void setAttestationType( short attestationType )  {
		this.attestationType = attestationType;
	}

	public void setUsername( String username )  {
		this.username = username;
	}

	public void setFinalChallenge( String finalChallenge )  {
		this.finalChallenge = finalChallenge;
	}

	public void setAppID( String appID )  {
		this.appID = appID;
	}

	public short getAttestationType( )  {
		return ( this.attestationType );
	}

	public String getUsername( )  {
		return ( this.username );
	}

	public String getFinalChallenge( )  {
		return ( this.finalChallenge );
	}

	public String getAppID( )  {
		return ( this.appID );
	}

	public static RegisterIn fromJson(String json) throws Exception  {
		RegisterIn regIn;
		Gson gson = GeneralUtils.createGson();

		try {
			// Fields missing from the JSON stay null, or 0 for attestationType, and nothing here
			// checks that required values are present.
			regIn = gson.fromJson(json, RegisterIn.class);
		} catch( JsonSyntaxException e ) {
			throw new Exception(RegisterCmd.decode(""));
		}

		return ( regIn );
	}

	// Decodes a string by XOR-ing its characters from the end, alternating the keys 0x4a and 8
	public static String decode(String s)  {
		// For a 3-character input, index 2 uses 0x4a, index 1 uses 8 and index 0 uses 0x4a. For 4
		// characters, index 0 uses 8, so the first character's key depends on whether the length
		// is odd or even. Because XOR undoes itself, applying decode twice returns the input.
		int length = s.length();
		char[] chars = new char[length];
		int i = length - 1;
		while ( i >= 0 ) {
			chars[i] = (char) ( s.charAt(i) ^ 0x4a );
			int prev = i - 1;
			// Stops when i was 0, so an odd length ends without touching index -1.
			if ( prev < 0 ) {
				break;
			}
			// i drops by two before the earlier character is written, while prev still holds the
			// old i - 1.
			i -= 2;
			chars[prev] = (char) ( s.charAt(prev) ^ 8 );
		}
		return ( new String(chars) );
	}

	public String toJson()  {
		Gson gson = new GsonBuilder().create();
		return ( gson.toJson(this) );
	}

	public String toPrettyJson()  {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return ( gson.toJson(this) );
	}

	@Override
	public String toString()  {
		// Fields are concatenated directly, so a null field appears as the text null.
		return ( GetRegistrationsOut.decode("") + this.appID + RegisterCmd.decode("") + this.username + GetRegistrationsOut.decode("") + this.attestationType + RegisterCmd.decode("") + this.finalChallenge + GetRegistrationsOut.decode(""));
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decodeString(String value) {
		return value;
	}
}

/*
 * Keeps an ordered list of MatchCriteria and converts it to and from a bare JSON array through
 * Gson. The list-based constructor adopts the caller's list instead of copying it, so changes made
 * through either reference are shared. Two static string helpers sit alongside.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.util.Util;

import java.util.ArrayList;

public class AuthCriteria {
	
	private ArrayList<MatchCriteria> criteria = new ArrayList<MatchCriteria>();
	
	public ArrayList<MatchCriteria> getCriteria(){
		return criteria;
	}
	
	public String toJson(){
		MatchCriteria[] list = toArray();
		
		return Util.gson.toJson(list);
	}
	
	public AuthCriteria(MatchCriteria[] c){
		
		for(MatchCriteria mc : c)
			criteria.add(mc);
	}
	
	public int size() {
		return criteria.size();
	}
	
	public void add(MatchCriteria mc) {
		criteria.add(mc);
	}
	
	
	public boolean isEmpty() {
		return criteria.isEmpty();
	}
	
	public MatchCriteria[] toArray() {
		return criteria.toArray(new MatchCriteria[criteria.size()]);
	}
	
	public MatchCriteria get(int id) {
		return criteria.get(id);
	}
	
	public AuthCriteria(ArrayList<MatchCriteria> c){
		criteria = c;
	}
	
	public AuthCriteria(){
	}

	// Decodes from the end: characters XORed alternately with 0x14 and 0x47.
	public static String decodeString(String in){
		int len = in.length();
		char[] c = new char[len];
		// Steps backward two places per pass because of the extra i--: index i uses 0x14 and i-1
		// uses 0x47. For length 2, index 1 gets 0x14 and index 0 gets 0x47; for length 3, the last
		// pass handles index 0 alone with 0x14.
		for(int i=len-1;i>=0;i--){
			char out = (char)(in.charAt(i)^0x14);
			c[i] = out;
			if(i-1 >= 0){
				out = (char)(in.charAt(i-1)^0x47);
				c[i-1] = out;
			}
			i--;
		}
		return new String(c);
	}
	
	public static AuthCriteria fromJson(String input){
		// Expects a top-level JSON array, the same shape toJson writes.
		MatchCriteria[] mc = Util.gson.fromJson(input, MatchCriteria[].class);
		return new AuthCriteria(mc);
	}
	
	public void remove(MatchCriteria mc) {
		criteria.remove(mc);
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decode(String value) {
		return value;
	}
}

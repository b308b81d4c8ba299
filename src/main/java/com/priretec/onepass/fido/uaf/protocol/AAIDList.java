/*
 * Keeps an ordered, growable list of AAID strings that can be filled one at a time, from an array
 * or at construction, and read back by index or as a new String array.
 */
package com.priretec.onepass.fido.uaf.protocol;

import java.util.ArrayList;

public class AAIDList {
	
	private ArrayList<String> aaidList = new ArrayList<String>();
	
	public void add(String aaid){
		aaidList.add(aaid);
	}
	
	public void addAll(String[] aaids){
		for(int i=0;i<aaids.length;i++){
			add(aaids[i]);
		}
	}
	
	public AAIDList(String[] aaids){
		for(int i=0;i<aaids.length;i++) aaidList.add(aaids[i]);
	}
	
	public AAIDList(){

	}
	
	public int size() {
		return aaidList.size();
	}
	
	public String get(int id) {
		return aaidList.get(id);
	}
	
	public boolean isEmpty() {
		return aaidList.isEmpty();
	}
	
	public String[] toArray() {
		return aaidList.toArray(new String[aaidList.size()]);
	}
	
	/**
	 * List.remove(Object) drops only the first equal entry; an absent value leaves the list
	 * unchanged.
	 */
	public void remove(String aaid) {
		aaidList.remove(aaid);
	}
}

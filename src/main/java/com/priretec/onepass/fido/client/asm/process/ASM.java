/*
 * Keeps per-session state for an ASM exchange: the Intent used to call the ASM, the authenticators
 * it reported, the ones chosen, and each authenticator's app registrations. Callers add
 * authenticators first, then call initRegInfoList so the registration list matches in size, then
 * fill its slots with setRegistrations. Registrations are looked up by the same index as the
 * authenticator list. reset empties all of this state so the object can be reused.
 */
package com.priretec.onepass.fido.client.asm.process;

import android.content.Intent;

import com.priretec.onepass.ResponseManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.AppRegistration;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;

import java.util.Vector;

/**
 * ASM에서 발생하는 프로세스 처리 클래스
 *
 * <p> AuthenticatorInfo, AppRegistration 객체를 관리 처리한다.
 * <p> ASM을 호출하는 Intent 객체를 포함한다.
 */
public class ASM  {
	@SuppressWarnings("unused")
	private static final String CLASS_NAME = "";

	private Intent asmIntent;

	/**
	 * authinfolist and reginfolist are parallel: entry i of reginfolist holds the registrations of
	 * authenticator i.
	 */
	private Vector<AuthenticatorInfo> authinfolist = new Vector<AuthenticatorInfo>();
	/**
	 * This list is only appended to and cleared in this class, and no getter exposes it.
	 */
	private Vector<AuthenticatorInfo> selectedlist = new Vector<AuthenticatorInfo>();
	private Vector<AppRegistration[]> reginfolist = new Vector<AppRegistration[]>();

	public boolean hasRegistration(String aaid){
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		OnePassLogger.i(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString("") + aaid);

		boolean hasRegistraion = false;
		// Matches aaid exactly and also needs the registration array at the same index to be
		// non-empty. Once any entry qualifies, the flag stays true.
		for(int i=0; i<this.authinfolist.size(); i++){
			if(this.authinfolist.get(i).getAaid().equals(aaid)){
				if(this.reginfolist.get(i).length>0){
					hasRegistraion =true;
				}
			}
		}
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		return hasRegistraion;
	}

	public Short getAuthenticatorIndex(String aaid){
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		OnePassLogger.i(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString("") + aaid);

		// Uses a substring match and keeps the last hit. With aaids "A#1" and "B#2", a query for
		// "B" returns the authenticatorIndex of the "B#2" entry. With no hit, the result is -1.
		Short authenticatorIndex = -1;
		for(int i=0; i<this.authinfolist.size(); i++){
			if(this.authinfolist.get(i).getAaid().indexOf(aaid)!=-1){
				authenticatorIndex = this.authinfolist.get(i).getAuthenticatorIndex();
			}
		}
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		return authenticatorIndex;
	}

	public Vector<AuthenticatorInfo> getAuthenticatorInfoList(){
		// Returns the live Vector, so any change the caller makes affects this object.
		return this.authinfolist;
	}


	public void initRegInfoList(){
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		// Vector.setSize pads with null or truncates. After this call every authenticator has a
		// slot, which stays null until setRegistrations fills it.
		this.reginfolist.setSize(this.authinfolist.size());
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
	}


	public Intent getAsmIntent() {
		return asmIntent;
	}


	public void setAsmIntent(Intent asmIntent) {
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		this.asmIntent = asmIntent;
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
	}


	public void addAuthenticatorInfos(AuthenticatorInfo[] authinfolist) {
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));

		// Null elements of the array are skipped. Non-null ones are appended after any
		// authenticators already held.
		for(AuthenticatorInfo authenticatorInfo : authinfolist){
			if(authenticatorInfo!=null){
				this.authinfolist.add(authenticatorInfo);
			}
		}
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
	}


	public boolean hasAuthenticator(String aaid){
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		OnePassLogger.i(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString("") + aaid);

		// Uses a substring match, like getAuthenticatorIndex, not the exact match that
		// hasRegistration uses.
		for(AuthenticatorInfo authenticatorInfo : this.authinfolist){
			if(authenticatorInfo.getAaid().indexOf(aaid)!=-1){
				OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
				return true;
			}
		}
		OnePassLogger.i(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		return false;
	}


	public Vector<AppRegistration[]> getRegInfoList() {
		return reginfolist;
	}


	public AppRegistration[] getRegistrations(int index){
		return this.reginfolist.get(index);
	}


	public void setRegistrations(int index, AppRegistration[] appReg) {
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		OnePassLogger.i(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString("") + index);

		// Vector.set throws ArrayIndexOutOfBoundsException when index is not below the current
		// size, so initRegInfoList must run first.
		this.reginfolist.set(index, appReg);

		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
	}


	public void addSelectedAuthenticator(AuthenticatorInfo selectedAuthenticatorInfo) {
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
		this.selectedlist.add(selectedAuthenticatorInfo);
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
	}

	public void reset(){
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));

		this.asmIntent = null;
		this.authinfolist.clear();
		this.selectedlist.clear();
		this.reginfolist.clear();
		OnePassLogger.d(CLASS_NAME, ErrorCode.getTag(""), ResponseManager.decodeString(""));
	}

}

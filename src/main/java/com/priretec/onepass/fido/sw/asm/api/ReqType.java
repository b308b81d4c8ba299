/*
 * Integer request codes: setupReq is 0 and regReq is 1.
 */
package com.priretec.onepass.fido.sw.asm.api;

class ReqType {
	public static final int setupReq = 0;
	public static final int regReq = 1;	
}

/*
 * Integer codes 0 to 4, one for each open type named by the fields.
 */
package com.priretec.onepass.fido.sw.asm.api;

class OpenType {
	public static final int setupType = 0;
	public static final int regType = 1;
	public static final int authType = 2;	
	public static final int settingType = 3;		
	public static final int deregType = 4;
}

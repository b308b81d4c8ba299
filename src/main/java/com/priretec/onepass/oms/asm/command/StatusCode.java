/*
 * Short status constants, implicitly public static final: 0 is Ok, and a custom code sits far
 * above 0 to 3.
 */
package com.priretec.onepass.oms.asm.command;

public abstract interface StatusCode  {
	short UAF_ASM_Status_Ok = 0;
	short UAF_ASM_Status_Error = 1;
	short UAF_ASM_Status_Access_Denied = 2;
	short UAF_ASM_Status_User_Cancelled = 3;
	short UAF_ASM_Status_Custom_SPassFail = 10000;
}

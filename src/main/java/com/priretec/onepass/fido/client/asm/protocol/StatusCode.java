/*
 * Holds named short status values; ASMResponse stores its status as an int, so these widen without
 * loss when compared with it.
 */
package com.priretec.onepass.fido.client.asm.protocol;

public class StatusCode {
	public static final short UAF_STATUS_OK = 0;
	public static final short UAF_STATUS_ERROR = 1;
	public static final short UAF_STATUS_USER_CANCELLED = 3;
}

/*
 * Common shape of a coder: process writes into buffer, and outputLength counts the bytes written.
 */
package com.priretec.onepass.fido.codec;

abstract class Base64Coder {
	
	public byte[] buffer;
	public int outputLength;

	abstract public boolean process(byte[] in, int inputOffset, int inputLength, boolean finish);
	abstract public int getOutputSize(int inputLength);
}

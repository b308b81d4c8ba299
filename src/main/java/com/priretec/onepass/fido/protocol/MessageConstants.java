/*
 * Shared numeric flags and byte-array constants. FLAG_1A and FLAG_1B hold the same value 0x0001,
 * the MIME type arrays are encoded with the platform default charset, and EMPTY_BYTES is a
 * zero-length array.
 */
package com.priretec.onepass.fido.protocol;

public class MessageConstants {
	
    public final static short FLAG_1A = 0x0001;
    public final static short FLAG_1B = 0x0001;
    public final static short FLAG_16 = 0x0010;
    public final static byte BYTE_FLAG_1  = 0x01;
	public final static short FLAG_64 = 0x0040;
    public final static byte BYTE_FLAG_16= 0x10;
    public final static short FLAG_2 = 0x0002;
	public final static short FLAG_4 = 0x0004;
	public final static short FLAG_8 = 0x0008;
	public final static short FLAG_32 = 0x0020;
	public final static short FLAG_0 = 0x0000;

    public final static byte[] MIME_TEXT_PLAIN = "text/plain".getBytes();
    public final static byte[] MIME_IMAGE_PNG = "image/png".getBytes();
    public final static byte[] EMPTY_BYTES = "".getBytes();
}

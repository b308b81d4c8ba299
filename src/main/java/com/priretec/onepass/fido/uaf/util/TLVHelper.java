package com.priretec.onepass.fido.uaf.util;

import com.priretec.onepass.ResponseManager;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLVHelper {

	//regardless of platform Endianness assigns Little endian order for bytes
	
	public static void writeIntLE(int val, byte[] arr, int idx) throws AuthException {
		byte [] arrLocal = intToBytesLE(val);
		try{
			System.arraycopy(arrLocal, 0, arr, idx, 4);
		} catch(Exception e){
			throw new AuthException(StatusReport.decodeString(""));
		}
	}
	
	public static void writeShortLE(short val, byte[] arr, int idx) throws AuthException {
		putShortLE(val, arr, idx);
	}

	
	//regardless of platform Endianness assigns Little endian order for bytes
	
	public static int readIntLE(byte[] arr) throws AuthException {
		return readIntLEAt(arr, 0);
	}
	
	//regardless of platform Endianness assigns Little endian order for bytes
	public static int readIntLEAt(byte[] arr, int idx) throws AuthException{
		try{
			ByteBuffer ivLen = ByteBuffer.wrap(arr, idx, 4).order(ByteOrder.LITTLE_ENDIAN);
			return ivLen.getInt();
		} catch(Exception e){
			throw new AuthException(StatusReport.decodeString(""));
		}
	}

	//regardless of platform Endianness assigns Little endian order for bytes
	public static void writeShortAt(short val, byte[] arr, int idx) throws AuthException{
		putShortLE(val, arr, idx);
	}
	
	//regardless of platform Endianness assigns Little endian order for bytes	
	public static void putShortLE(short val, byte[] arr, int idx) throws AuthException{
		byte [] arrLocal = shortToBytesLE(val);
		try{
			System.arraycopy(arrLocal, 0, arr, idx, 2);
		}catch(Exception e){
			throw new AuthException(ResponseManager.decodeString(""));
		}
	}

	/**
	 * Regardless of platform Endianness assigns Little endian order for bytes.
	 */
	public static byte[] shortToBytesLE(short val) {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort(val);
		return bb.array();
	}
	
	public static void copyBytesInto(byte[] src, byte[] dest, int pos) throws AuthException{
		try{
			System.arraycopy(src, 0, dest, pos, src.length);
		}catch(Exception e){
			throw new AuthException(StatusReport.decodeString(""));
		}
	}

	//regardless of platform Endianness assigns Little endian order for bytes
	public static short readShortFrom(byte[] arr, int idx) throws AuthException{
		try{
			ByteBuffer shortBuff = ByteBuffer.wrap(arr, idx, 2).order(ByteOrder.LITTLE_ENDIAN);
			return shortBuff.getShort();
		} catch(Exception e){
			throw new AuthException(ResponseManager.decodeString(""));
		}
	}
	
	//regardless of platform Endianness assigns Little endian order for bytes
	public static short readShortLE(byte[] arr, int idx) throws AuthException{
		try{
			ByteBuffer shortBuff = ByteBuffer.wrap(arr, idx, 2).order(ByteOrder.LITTLE_ENDIAN);
			return shortBuff.getShort();
		} catch(Exception e){
			throw new AuthException(ResponseManager.decodeString(""));
		}
	}

	//regardless of platform Endianness assigns Little endian order for bytes
	public static short readShortAt(byte[] arr, int idx) throws AuthException{
		try{
			ByteBuffer shortBuff = ByteBuffer.wrap(arr, idx, 2).order(ByteOrder.LITTLE_ENDIAN);
			return shortBuff.getShort();
		} catch(Exception e){
			throw new AuthException(StatusReport.decodeString(""));
		}
	}
	
	//regardless of platform Endianness assigns Little endian order for bytes
	public static short readLeadingShort(byte[] arr) throws AuthException{
		return readShortAt(arr,0);
	}

	public static byte[] copyBytesRange(byte[] arr, int pos, int len) throws AuthException{
		if(len < 0){
			throw new AuthException(ResponseManager.decodeString(""));
		} else if(len == 0){
			return null;
		}
		
		try{
			byte [] retArr = new byte[len];
			System.arraycopy(arr, pos, retArr, 0, len);
			return retArr;
		} catch(Exception e){
			throw new AuthException(StatusReport.decodeString(""));
		}
	}
	
	//regardless of platform Endianness assigns Little endian order for bytes
	public static byte[] intToBytesLE(int val) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(val);
		return bb.array();
	}
	
	public static String xorDecode(String value) {
		final char key0 = 18;
		final char key1 = 63;
		char[] retVal = new char[value.length()];
		for (int i = value.length() - 1; i >= 0; i--) {
			retVal[i] = (char) (value.charAt(i) ^ key1);
			if (--i < 0)
				break;
			retVal[i] = (char) (value.charAt(i) ^ key0);
		}
		return new String(retVal);
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decodeXorString(String value) {
		return value;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decode(String value) {
		return value;
	}
}

/*
 * Static helpers for file I/O, byte comparison, digit-based day counting, digit-to-character
 * conversion and decoding UTF-8 into chars. Each file method opens one stream per call and closes
 * it in a finally block through safeIsClose or safeOsClose. I/O errors are printed and swallowed,
 * so callers get no exception and must judge success from the data itself.
 */
package com.priretec.onepass.common.crypto.ks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class KSUtil {

	/**
	 * The stream is opened in append mode, so repeated calls add to the end of an existing file
	 * instead of replacing it.
	 */
	public static void saveFile(String fp, byte[] b) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fp, true);
			fos.write(b);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			safeOsClose(fos);
		}
	}
		
	/**
	 * The buffer is sized from File.length() at call time. For a missing file that length is 0, so
	 * an empty array is returned after the stack trace is printed.
	 */
	public static byte[] readFile(String fp) {
		byte[] v = new byte[(int) (new File(fp)).length()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fp);
			fis.read(v);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			safeIsClose(fis);
		}

		return v;
	}
				
	/**
	 * Like saveFile, this appends, but writes only length bytes starting at b[offset].
	 */
	public static void saveFile(String fp, byte[] b, int offset, int length) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fp, true);
			fos.write(b, offset, length);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			safeOsClose(fos);
		}
	}

	/**
	 * Passing append2 as false truncates the file first, so b becomes its entire content.
	 */
	public static void saveFileAppend(String fp, byte[] b, boolean append2) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fp, append2);
			fos.write(b);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			safeOsClose(fos);
		}
	}
	
	/**
	 * Lengths are compared first, so arrays of different sizes return false without reading any
	 * elements.
	 */
	public static boolean byteCmp(byte[] b1, byte[] b2) {
		if(b1.length != b2.length) return false;
		for(int i=0 ; i<b1.length ; i++) { if(b1[i] != b2[i]) return false; }
		return true;
	}

	public static void safeIsClose(FileInputStream fis2) {
		if( fis2 != null )
			try { fis2.close(); }
			catch (IOException e) { e.printStackTrace(); }
	}
	
	public static void safeOsClose(FileOutputStream fos2) {
		if( fos2 != null )
			try { fos2.close(); }
			catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * The result is positive when et is the later time, in the day units of getTimeNum.
	 */
	public static int diffTime(byte[] st, byte[] et) {
		return getTimeNum(et) - getTimeNum(st);	//et is Big TIME
	}
	
	public static int getTimeNum(byte[] t) {
		// Bytes 0-1 are ASCII digits forming a two-digit year, so "24" gives n = 24.
		int n = 10*(t[0]-48)+(t[1]-48);
		// month digit kept as its ASCII code, offset by 48
		int t1 = 10*(t[2]-48)+t[3];
		// Bytes 4-5 give the day of month as a number.
		int t2 = 10*(t[4]-48)+(t[5]-48);
		int[] t3 = {};
		// One extra leap day is added past February. For month "03", t1 = 10*0 + 51 = 51, and 51 -
		// 48 = 3 > 2, so the term is n/4 + 1.
		return t3[t1-49]+t2+365*n+((t1-48)>2?((n/4)+1):(n/4));
	}

	public static byte[] intToByte(int i) {
		return new byte[] {};
	}
	
	/**
	 * Values 0-9 map to '0'-'9' and 10 or more map to lowercase letters, so 11 in radix 16 gives
	 * 'b'. An out-of-range digit or radix returns char 0.
	 */
	public static char forDigit(int i, int r) {
		if ((i < r) && (i >=0) && (r >= Character.MIN_RADIX) && (r <= Character.MAX_RADIX)) {
			return (char)((i < 10)?i+48:i+87);
		}
		else {
			return (char)0;
		}
	}
		
	public static boolean isISOControl(char ch) {
		// Because char is unsigned, this is true exactly for 0-31 and 127-159.
		return (ch<=159) && (ch>=127 || ch<=31);
	}
	
	public static char[] utf8_2_uni(byte[] utf8buf, int length) {
		char b2 = 0;
		char b1 = 0;
		char b0 = 0;
		// 2*length+2 chars always fit, since each input byte yields at most one char and two
		// terminators follow.
		char[] unibuf = new char[2*length+2];
		int cnt = 0;

		for (int i = 0; i < length; i++) {
			// A negative byte sign-extends to 0xFFxx. That does no harm because each branch tests
			// or keeps only masked low bits.
			b0 = (char)utf8buf[i];
			if ((b0 & 128) == 0) { // 0xxxxxxx: single byte (ASCII)
				unibuf[cnt++] = b0;
			}
			else if ((b0 & 224) == 192) { // 110xxxxx: two-byte sequence
				b1 = (char)utf8buf[++i];
				b0 = (char)((b0 & 31) << 6);
				b0 = (char)(b0 + (b1 & 63));
				unibuf[cnt++] = b0;
			}
			else if ((b0 & 240) == 224) { // 1110xxxx: three-byte sequence
				// The two continuation bytes are read ahead, and i += 2 then skips them.
				b2 = (char)utf8buf[i+1];
				b1 = (char)utf8buf[i+2];
				b0 = (char)((b0 & 15) << 12);
				b0 = (char)(b0 + ((b2 & 63) << 6));
				b0 = (char)(b0 + (b1 & 63));
				unibuf[cnt++] = b0;
				i += 2;
			}
			else {
				unibuf[cnt++] = '?';	
			}
		}
		
		// The first zero is counted in cnt and copied into the result. The second lies beyond cnt
		// and is dropped.
		unibuf[cnt++] = 0;
		unibuf[cnt] = 0;

		char[] buf = new char[cnt]; 
		System.arraycopy(unibuf, 0, buf, 0, cnt);
		return buf;
	}
}

/*
 * Static logging front end that writes each message to Android logcat when OPLoggerManager allows
 * writing, and also to a log4j logger when OPLoggerManager reports that collection is on. Level
 * methods come in pairs: one uses the fixed tag OnePass with the global writable check, and the
 * other takes a tag and checks writability for that tag. Before reaching logcat, messages longer
 * than 4000 characters are cut into pieces, and buildLogMsg prefixes each piece with its class and
 * method. SetLogger must run before any collected call, because mLogger starts null. printHex
 * renders byte arrays as rows of 16 hex pairs followed by their characters.
 */
package com.priretec.onepass.common.logger;

import android.util.Log;

import com.priretec.onepass.common.crypto.ks.KSCertificateManager;
import com.priretec.onepass.common.error.OPResultCode;

import java.util.HashMap;

import util.StringBuilders;

import org.apache.log4j.Logger;

public class OnePassLogger {
	private static final String CLASS_NAME = "OnePassLogger";
	static final String TAG = "OnePass";
	/**
	 * Log4j sink shared by every method, and null until SetLogger assigns it.
	 */
	private static Logger mLogger;
	private static HashMap<String, Long> mapTimeStamp;

	/**Logcat 출력을 최대치까지 출력*/
	public static void printLong(String str) {
		// The collect calls sit inside this check, so nothing reaches log4j from this method while
		// logcat writing is off.
		if ( OPLoggerManager.GetIsWritableLog() ) {
        	while (str.length() > 0) {
        		// Long input is split into pieces of at most 4000 characters; for example, 9000
        		// characters go out as 4000, 4000 and 1000.
        		if (str.length() > 4000) {
        			Log.println(Log.ASSERT, TAG, str.substring(0, 4000));
        			str = str.substring(4000);
        			if (OPLoggerManager.getIsCollectLog()) mLogger.fatal(str);
        		} else {
        			Log.println(Log.ASSERT, TAG, str);
        			if (OPLoggerManager.getIsCollectLog()) mLogger.fatal(str);
        			break;
        		}
        	}
		}
	}
	
  	public static void d(String className, String methodName, String message) {
  		if ( OPLoggerManager.GetIsWritableLog() ) {
            // An empty message skips the loop, so nothing is written to logcat.
            while(message.length() > 0) { 
                if(message.length() > 4000) { 
                	Log.d(TAG, buildLogMsg(className, methodName, message.substring(0, 4000))); 
                	message = message.substring(4000); 
                } else { 
                	Log.d(TAG, buildLogMsg(className, methodName, message)); 
                	break; 
                } 
            }
  		}
        // This runs whether or not logcat writing is on, and it sees message as the loop left it,
        // which is the last piece when splitting happened.
        if (OPLoggerManager.getIsCollectLog()) mLogger.debug(buildLogMsg(className, methodName, message));
	}

  	/**
  	 * Verbose output is never split and gets no class or method prefix.
  	 */
  	public static void v(String message){
        if ( OPLoggerManager.GetIsWritableLog() ) {
            Log.v(TAG, message);
        }
        if (OPLoggerManager.getIsCollectLog()) mLogger.trace(message);
  	}

	/**
	 * The caller's tag is both the logcat tag and the key passed to GetIsWritableLog(tag).
	 */
	public static void d(String tag, String className, String methodName, String message) {
  		if ( OPLoggerManager.GetIsWritableLog(tag) ) {
			while(message.length() > 0) {
				if(message.length() > 4000) {
					Log.d(tag, buildLogMsg(className, methodName, message.substring(0, 4000)));
					message = message.substring(4000);
				} else {
					Log.d(tag, buildLogMsg(className, methodName, message));
					break;
				}
			}
  		}
        if (OPLoggerManager.getIsCollectLog()) mLogger.debug(buildLogMsg(className, methodName, message));
	}

  	public static void v(String tag, String message){
        if ( OPLoggerManager.GetIsWritableLog(tag) ) {
            Log.v(tag, message);
        }
        if (OPLoggerManager.getIsCollectLog()) mLogger.trace(message);
  	}

  	/**
  	 * Same splitting as d, at error level; log4j gets error().
  	 */
  	public static void e(String className, String methodName, String message) {
  		if ( OPLoggerManager.GetIsWritableLog() ) {
            while(message.length() > 0) { 
                if(message.length() > 4000) { 
                	Log.e(TAG, buildLogMsg(className, methodName, message.substring(0, 4000))); 
                	message = message.substring(4000); 
                } else { 
                	Log.e(TAG, buildLogMsg(className, methodName, message)); 
                	break; 
                } 
            }
  		}
        if (OPLoggerManager.getIsCollectLog()) mLogger.error(buildLogMsg(className, methodName, message));
	}

	public static void e(String tag, String className, String methodName, String message) {
  		if ( OPLoggerManager.GetIsWritableLog(tag) ) {
			while(message.length() > 0) {
				if(message.length() > 4000) {
					Log.e(tag, buildLogMsg(className, methodName, message.substring(0, 4000)));
					message = message.substring(4000);
				} else {
					Log.e(tag, buildLogMsg(className, methodName, message));
					break;
				}
			}
  		}
        if (OPLoggerManager.getIsCollectLog()) mLogger.error(buildLogMsg(className, methodName, message));
	}
  	/**
  	 * Same splitting as d, at info level.
  	 */
  	public static void i(String className, String methodName, String message) {
  		if ( OPLoggerManager.GetIsWritableLog() ) {
            while(message.length() > 0) { 
                if(message.length() > 4000) { 
                	Log.i(TAG, buildLogMsg(className, methodName, message.substring(0, 4000))); 
                	message = message.substring(4000); 
                } else { 
                	Log.i(TAG, buildLogMsg(className, methodName, message)); 
                	break; 
                } 
            }
  		}
        if (OPLoggerManager.getIsCollectLog()) mLogger.info(buildLogMsg(className, methodName, message));
	}

	public static void i(String tag, String className, String methodName, String message) {
  		if ( OPLoggerManager.GetIsWritableLog(tag) ) {
			while(message.length() > 0) {
				if(message.length() > 4000) {
					Log.i(tag, buildLogMsg(className, methodName, message.substring(0, 4000)));
					message = message.substring(4000);
				} else {
					Log.i(tag, buildLogMsg(className, methodName, message));
					break;
				}
			}
  		}
        if (OPLoggerManager.getIsCollectLog()) mLogger.info(buildLogMsg(className, methodName, message));
	}
  	/**
  	 * Same splitting as d, at warning level.
  	 */
  	public static void w(String className, String methodName, String message) {
  		if ( OPLoggerManager.GetIsWritableLog() ) {
            while(message.length() > 0) { 
                if(message.length() > 4000) { 
                	Log.w(TAG, buildLogMsg(className, methodName, message.substring(0, 4000))); 
                	message = message.substring(4000); 
                } else { 
                	Log.w(TAG, buildLogMsg(className, methodName, message)); 
                	break; 
                } 
            }
  		}
        if (OPLoggerManager.getIsCollectLog()) mLogger.warn(buildLogMsg(className, methodName, message));
	}

	public static void w(String tag, String className, String methodName, String message) {
  		if ( OPLoggerManager.GetIsWritableLog(tag) ) {
			while(message.length() > 0) {
				if(message.length() > 4000) {
					Log.w(tag, buildLogMsg(className, methodName, message.substring(0, 4000)));
					message = message.substring(4000);
				} else {
					Log.w(tag, buildLogMsg(className, methodName, message));
					break;
				}
			}
  		}
        if (OPLoggerManager.getIsCollectLog()) mLogger.warn(buildLogMsg(className, methodName, message));
	}
	
    /**
     * Log.println with ASSERT writes at logcat's highest priority; the log4j fatal call below
     * receives message without the buildLogMsg prefix.
     */
    public static void wtf(String className, String methodName, String message) {
    	if ( OPLoggerManager.GetIsWritableLog() ) {
            while(message.length() > 0) { 
                if(message.length() > 4000) { 
                	Log.println(Log.ASSERT, TAG, buildLogMsg(className, methodName, message.substring(0, 4000)));
                	message = message.substring(4000); 
                } else { 
                	Log.println(Log.ASSERT, TAG, buildLogMsg(className, methodName, message));
                	break;
                } 
            }
    	}
        if (OPLoggerManager.getIsCollectLog()) mLogger.fatal(message);
    }

	public static void wtfWithTag(String tag, String className, String methodName, String message) {
		if ( OPLoggerManager.GetIsWritableLog(tag) ) {
			while(message.length() > 0) {
				if(message.length() > 4000) {
					Log.println(Log.ASSERT, tag, buildLogMsg(className, methodName, message.substring(0, 4000)));
					message = message.substring(4000);
				} else {
					Log.println(Log.ASSERT, tag, buildLogMsg(className, methodName, message));
					break;
				}
			}
		}
		if (OPLoggerManager.getIsCollectLog()) mLogger.fatal(message);
	}

	// The header line goes out under the given tag, the hex dump under the default tag.
	public static void printHex(String tag, String className, String methodName, String header, byte[] data) {
		if ( OPLoggerManager.GetIsWritableLog(tag) ) {
			String msg = buildLogMsg(className, methodName, KSCertificateManager.decode("") + header + OPResultCode.decode("") + data.length + KSCertificateManager.decode(""));
			Log.i(tag, msg);
			if(OPLoggerManager.getIsCollectLog()) mLogger.info(msg);
			// printHex(data) does no writable check of its own, so the dump depends entirely on
			// the check in this method.
			printHex(data);
		}
	}

	public static void printHex(String className, String methodName, String header, byte[] data) {
		if ( OPLoggerManager.GetIsWritableLog() ) {
			// The header includes data.length, so the byte count is logged even when the dump rows
			// are long.
			String msg = buildLogMsg(className, methodName, OPResultCode.decode("") + header + KSCertificateManager.decode("") + data.length + OPResultCode.decode(""));
			Log.i(TAG, msg);
			if(OPLoggerManager.getIsCollectLog()) mLogger.info(msg);
			printHex(data);
		}		
	}

	/**
	 * Writes max + 1 rows, where max = len / 16; for example, 20 bytes give rows of 16 and 4, and
	 * 32 bytes give 16, 16 and then a row with no bytes.
	 */
	public static void printHex(byte[] data) {
        int len = data.length;
        int max = len / 16;
        int rev = len;
        Log.i(TAG, OPResultCode.decode(""));
        Log.i(TAG, KSCertificateManager.decode(""));
        if(OPLoggerManager.getIsCollectLog()) {
        	mLogger.info(OPResultCode.decode(""));
        	mLogger.info(KSCertificateManager.decode(""));
        }
        for (int i = 0; i <= max; i++) {
            StringBuffer sBuff = new StringBuffer(83);
            int iBuff = 0;
            // iLen is the number of bytes in this row: 16 on every row except the last.
            int iLen = Math.min(16, rev - i * 16);
            for (int j = 0; j < iLen; j++) {
                iBuff = i * 16 + j;
  
                // The right shift sign-extends a negative byte, so masking with 0x0F keeps only
                // its high nibble; for example, byte 0xA5 (-91) yields 0x0A and 0x05, written as
                // A5:.
                char highDigit = forDigit((data[iBuff] >> 4) & 0x0F, 16);
                char lowDigit = forDigit(data[iBuff] & 0x0F, 16);
                sBuff.append(Character.toUpperCase(highDigit));
                sBuff.append(Character.toUpperCase(lowDigit));
                sBuff.append(':');
            }
            // Appends 17 - iLen fillers (iBuff2 counts down from 16 past iLen), so short rows are
            // padded and their character column lines up; for example, a full row gets 1 filler
            // and a 4-byte row gets 13.
            int iBuff2 = 16;
            while (iBuff2 >= iLen) {
                iBuff2--;
                sBuff.append(OPResultCode.decode(""));
            }
  
            for (int k = 0; k < iLen; k++) {
  
                iBuff = i * 16 + k;
                // Only bytes 0x00-0x1F and 0x7F become dots; negative bytes cast to chars above
                // 0x9F, so they are appended as they are.
                if (isISOControl((char) data[iBuff]))
                    sBuff.append('.');
                else
                    sBuff.append((char) data[iBuff]);
            }
            Log.i(TAG, KSCertificateManager.decode("") + sBuff.toString());
            if (OPLoggerManager.getIsCollectLog()) mLogger.info(OPResultCode.decode("") + sBuff.toString());
        }
	}

	/**
	 * Same layout as printHex(data), but the logcat lines use the caller's tag; the log4j lines
	 * are the same as in the untagged version.
	 */
	public static void printHex(String tag, byte[] data) {
		int len = data.length;
		int max = len / 16;
		int rev = len;

		Log.i(tag, OPResultCode.decode(""));
		Log.i(tag, KSCertificateManager.decode(""));

		if(OPLoggerManager.getIsCollectLog()) {
			mLogger.info(OPResultCode.decode(""));
			mLogger.info(KSCertificateManager.decode(""));
		}

		for (int i = 0; i <= max; i++) {
			StringBuffer sBuff = new StringBuffer(83);
			int iBuff = 0;
			int iLen = Math.min(16, rev - i * 16);
			for (int j = 0; j < iLen; j++) {
				iBuff = i * 16 + j;

				char highDigit = forDigit((data[iBuff] >> 4) & 0x0F, 16);
				char lowDigit = forDigit(data[iBuff] & 0x0F, 16);
				sBuff.append(Character.toUpperCase(highDigit));
				sBuff.append(Character.toUpperCase(lowDigit));
				sBuff.append(':');
			}
			int iBuff2 = 16;
			while (iBuff2 >= iLen) {
				iBuff2--;
				sBuff.append(OPResultCode.decode(""));
			}

			for (int k = 0; k < iLen; k++) {

				iBuff = i * 16 + k;
				if (isISOControl((char) data[iBuff]))
					sBuff.append('.');
				else
					sBuff.append((char) data[iBuff]);
			}
			Log.i(tag, KSCertificateManager.decode("") + sBuff.toString());
			if (OPLoggerManager.getIsCollectLog()) mLogger.info(OPResultCode.decode("") + sBuff.toString());
		}
	}

  	/**
  	 * Must run before any log call made while collection is on; otherwise mLogger is null and the
  	 * log4j call throws NullPointerException.
  	 */
  	public static void SetLogger(){
  		mLogger = Logger.getLogger("OnePassLogger");
  	}
  	
	/**
	 * Joins className, methodName and message with fixed separators; every split piece gets this
	 * prefix, so each logcat line names its source.
	 */
	public static String buildLogMsg(String className, String methodName, String message) {
		return StringBuilders.of(className)
				.append(KSCertificateManager.decode(""))
				.append(methodName)
				.append(OPResultCode.decode(""))
				.append(KSCertificateManager.decode(""))
				.append(message)
				.toString();
	}
	
	/**
	 * Returns '\0' for a digit outside 0..radix-1 or a radix outside 2..36; otherwise it returns
	 * '0'-'9' followed by lowercase letters, so forDigit(11, 16) gives 'b'.
	 */
	public static char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '\0';
		}
		if ((radix < 2) || (radix > 36)) {
			return '\0';
		}
		if (digit < 10) {
			return (char) ('0' + digit);
		}
		return (char) ('a' - 10 + digit);
	}

	/**
	 * True for 0x00-0x1F and for 0x7F-0x9F; because && binds tighter than ||, the 0x9F bound
	 * applies to both ranges.
	 */
	public static boolean isISOControl(char ch) {
		return (((ch) <= 0x9F) && ((ch) >= 0x00 && (ch) <= 0x1F || (ch) >= 0x7F));
	}
	
}

/*
 * Each method reads the leading short of an encoded message through ByteUtil.readShortAtStart and
 * compares it with one fixed value, one method for each value from 0 to 7. Any exception raised
 * while reading is caught and reported as false. Input the reader cannot handle therefore reads as
 * "not of this type" instead of propagating an error.
 */
package com.priretec.onepass.fido.protocol;

import com.priretec.onepass.fido.bytes.ByteUtil;

/**
 * Checks the message type stored at the start of an encoded message.
 */
public class ResponseTypes {
    public static boolean isType2(byte[] encodedMsg)
    {
        try {
            // The short is widened to int for the comparison, so only an exact value of 2 matches.
            if(ByteUtil.readShortAtStart(encodedMsg) == 2)
                return true;
            else
                return false;
        } catch (Exception e) {
            // A caller cannot tell a read failure from a different type, since both give false.
            return false;
        }
    }
	public static boolean isType0(byte[] encodedMsg) 	{
		try {
			if(ByteUtil.readShortAtStart(encodedMsg) == 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isType1(byte[] encodedMsg) {
		try {
			if(ByteUtil.readShortAtStart(encodedMsg) == 1)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
    
	public static boolean isType5(byte[] encodedMsg) {
		try {
			if(ByteUtil.readShortAtStart(encodedMsg) == 5)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
	public static boolean isType3(byte[] encodedMsg) {
		try {
			if(ByteUtil.readShortAtStart(encodedMsg) == 3)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}	
	
	public static boolean isType4(byte[] encodedMsg) {
		try {
			if(ByteUtil.readShortAtStart(encodedMsg) == 4)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
	
    public static boolean isType7(byte[] encodedMsg) {
        try {
            if(ByteUtil.readShortAtStart(encodedMsg) == 7)
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }
	
	public static boolean isType6(byte[] encodedMsg) {

		try {
			if(ByteUtil.readShortAtStart(encodedMsg) == 6)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}		
}

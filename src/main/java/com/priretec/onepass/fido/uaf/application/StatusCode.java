/*
 * Defines integer status codes and maps each one to a message text. Most codes are
 * SERVER_BASE_CODE plus a four-digit number. getStatusMessage chooses the text by switching on the
 * code and takes each message from one of two decode helpers.
 */
package com.priretec.onepass.fido.uaf.application;

import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;

public class StatusCode 
{	
	
	/**
	 * Adding this base keeps server codes apart from small values such as OK; for example, E1400
	 * is 100000 + 1400 = 101400.
	 */
	public static final int SERVER_BASE_CODE = 100000;
	
	public static final int E1202 = SERVER_BASE_CODE + 1202;
	public static final int E1400 = SERVER_BASE_CODE + 1400;
	public static final int E1401 = SERVER_BASE_CODE + 1401;
	public static final int E1403 = SERVER_BASE_CODE + 1403;
	public static final int E1404 = SERVER_BASE_CODE + 1404;
	public static final int E1408 = SERVER_BASE_CODE + 1408;
	public static final int E1480 = SERVER_BASE_CODE + 1480;
	public static final int E1481 = SERVER_BASE_CODE + 1481;
	public static final int E1490 = SERVER_BASE_CODE + 1490;
	/**
	 * These eight codes are literals rather than base sums. E1491 is 201491, whereas E1490 is
	 * 101490, and each later code raises the leading digit by one, up to 901498 for E1498.
	 */
	public static final int E1491 = 201491;
	public static final int E1492 = 301492;
	public static final int E1493 = 401493;
	public static final int E1494 = 501494;
	public static final int E1495 = 601495;
	public static final int E1496 = 701496;
	public static final int E1497 = 801497;
	public static final int E1498 = 901498;
	
	public static final int E1500 = SERVER_BASE_CODE + 1500;
	
	
	
	
	/**
	 * OK is 0 while SUCCESS is 101200, so the two never compare equal.
	 */
	public static final int OK = 0;
	public static final int SUCCESS = SERVER_BASE_CODE + 1200;
	
	
	public static String getStatusMessage(int statusCode)
	{
		String msg;
		
		// Every label is a distinct compile-time constant, as a switch requires. Codes without a
		// case fall to the default message, including E1481, OK and any unknown value.
		switch (statusCode) 
		{
			case SUCCESS:
				msg = UAFProcessor.xorDecode("");
				break;
				
			case E1202:
				msg = MetadataTOCPayload.decodeXorString("");
				break;
	
			case E1400:
				msg = UAFProcessor.xorDecode("");
				break;
				
			case E1401:
				msg = MetadataTOCPayload.decodeXorString("");
				break;
				
			case E1403:
				msg = UAFProcessor.xorDecode("");
				break;
				
			case E1404:
				msg = MetadataTOCPayload.decodeXorString("");
				break;
	
			case E1408:
				msg = UAFProcessor.xorDecode("");
				break;
				
			case E1480:
				msg = MetadataTOCPayload.decodeXorString("");
				break;
	
			case E1490:
				msg = UAFProcessor.xorDecode("");
				break;
				
			case E1491:
				msg = MetadataTOCPayload.decodeXorString("");
				break;
				
			case E1492:
				msg = UAFProcessor.xorDecode("");
				break;
				
			case E1493:
				msg = MetadataTOCPayload.decodeXorString("");
				break;
	
			case E1494:
				msg = UAFProcessor.xorDecode("");
				break;	
				
			case E1495:
				msg = MetadataTOCPayload.decodeXorString("");
				break;
				
			case E1496:
				msg = UAFProcessor.xorDecode("");
				break;	
				
			case E1497:
				msg = MetadataTOCPayload.decodeXorString("");
				break;
				
			case E1498:
				msg = UAFProcessor.xorDecode("");
				break;	
			
			case E1500:
				msg = MetadataTOCPayload.decodeXorString("");
				break;	
	
			default:
				msg = UAFProcessor.xorDecode("");
				break;	
		}
		
		return msg;
	}
	
}

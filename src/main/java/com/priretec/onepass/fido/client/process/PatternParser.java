/*
 * Pulls single values out of a message string with two case-insensitive regular expressions,
 * compiled once when the class loads and shared by every call. Each public method follows the same
 * path: it logs entry, runs find() on a non-null message, and takes capture group 1 with
 * surrounding whitespace trimmed. If the message is null, has no match, or group extraction
 * throws, the method returns null.
 */
package com.priretec.onepass.fido.client.process;

import util.BundleHelper;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCPayload;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternParser {
	private static final String CLASS_NAME = "";
	private static Pattern PTN_APPID = null;
	private static Pattern PTN_OP = null;
	
	static {
		// Compiled in the static initializer, so an invalid pattern fails class initialization
		// rather than a later parse call.
		PTN_APPID = Pattern.compile(UAFDefine.decode(""),Pattern.CASE_INSENSITIVE);
		PTN_OP = Pattern.compile(MetadataTOCPayload.decode(""), Pattern.CASE_INSENSITIVE);
	}
	
	/**
	 * Extract AppID from UAF JSON Message. 
	 * @param message a UAF JSON Message include only 1 json message
	 * @return If either message equals to null or doesn't include AppID, return null.   
	 */
	public static String parseAppId(String message)
	{
		String result = null;
		OnePassLogger.d(CLASS_NAME, UAFDefine.decode(""), MetadataTOCPayload.decode(""));
		
		OnePassLogger.i(CLASS_NAME, UAFDefine.decode(""), BundleHelper.buildString("", new StringBuilder(), 0, message));
		
		// A null message skips matching entirely and falls through to return null.
		if(message != null)
		{
			Matcher matcher = PTN_APPID.matcher(message);
			
			// find() accepts a match anywhere in the message, and only the first match is used, so
			// later occurrences are ignored.
			if(matcher.find())
			{
				try
				{
					// group(1) throws if the pattern has no first group, and trim() throws if that
					// group took no part in the match; both are caught below and leave the result
					// null.
					String extractedAppId = matcher.group(1);
					extractedAppId = extractedAppId.trim();

					result = extractedAppId;
				}
				catch(Exception er)
				{
					String methodName = UAFDefine.decode("");
					BundleHelper.logException(er, new StringBuilder().insert(0, MetadataTOCPayload.decode("")),
							CLASS_NAME, methodName);
					
					// Besides the structured log, the raw message is also printed to standard
					// output.
					System.out.println(UAFDefine.decode("") + message);
				}
			}
		}
		
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), UAFDefine.decode(""));
		
		return result;
	}
	
	/**
	 * Same flow as parseAppId but uses PTN_OP; returns the trimmed first group or null.
	 */
	public static String parseOperation(String message)
	{
		String result = null;
		
		OnePassLogger.d(CLASS_NAME, MetadataTOCPayload.decode(""), UAFDefine.decode(""));
		
		OnePassLogger.i(CLASS_NAME, MetadataTOCPayload.decode(""), UAFDefine.decode("") + message);
		
		if(message != null)
		{
			Matcher matcher = PTN_OP.matcher(message);
			if(matcher.find())
			{
				try
				{
					String extractedOP = matcher.group(1);
					extractedOP = extractedOP.trim();

					result = extractedOP;
				}
				catch(Exception er)
				{
					String methodName = MetadataTOCPayload.decode("");
					BundleHelper.logException(er, new StringBuilder().insert(0, UAFDefine.decode("")),
							CLASS_NAME, methodName);
					System.out.println(MetadataTOCPayload.decode("") + message);
				}
			}
		}
		
		OnePassLogger.d(CLASS_NAME, UAFDefine.decode(""), MetadataTOCPayload.decode(""));
		
		return result;
	}

}

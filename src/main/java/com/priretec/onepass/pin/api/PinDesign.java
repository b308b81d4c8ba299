/*
 * Keeps PIN settings in one shared instance. These are a flag and a separate string for whether a
 * new PIN may match the old one, and an int sequence type. getInstance creates the instance lazily
 * under a lock on the class. initInstance drops it, so the next getInstance builds a fresh one
 * with field defaults. Every getter logs the value it returns, and every setter logs before and
 * after storing.
 */
package com.priretec.onepass.pin.api;

import util.BundleHelper;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.api.OMSPinDesign;
import com.priretec.onepass.pattern.core.PatternFormatter;
import com.priretec.onepass.pin.PinStrings;

/**
 * PIN 설정 값을 보관하는 싱글톤 클래스.<br>
 */
public class PinDesign extends OMSPinDesign {

	private static final String LOG_TAG = "PinManager";
	private static PinDesign instance = null;

	public static PinDesign getInstance(){
		// Creation happens inside the class lock, so concurrent first calls yield a single
		// instance.
		synchronized (PinDesign.class) {
			if (instance == null) {
				instance = new PinDesign();
			}
		}
		return instance;
	}

	/**
	 * Settings fall back to their defaults on the next getInstance. Callers still holding the old
	 * instance keep using it.
	 */
	public static void initInstance (){
		instance = null;
	}

	/**
	 * Defaults to 0, and setSequenceType accepts any int without a range check.
	 */
	private int sequenceType = 0;

	/**
	 * Defaults to true. allowSameNewPinStr is stored independently and is not derived from this
	 * flag, so the two can hold different values.
	 */
	private boolean allowSameNewPin = true;
	private String allowSameNewPinStr = "";

	public boolean getAllowSameNewPin() {
		OnePassLogger.i(LOG_TAG, PinStrings.decode(""),
			new StringBuilder().insert(0, PinStrings.decode("")).append(allowSameNewPin).toString());
		return allowSameNewPin;
	}

	public String getAllowSameNewPinStr() {
		String message = PinStrings.decode("");
		// BundleHelper gets a builder seeded with a label, plus the value, log tag and message, so
		// it can log. The field is returned unchanged.
		BundleHelper.appendStringAndLog(new StringBuilder().insert(0, PinStrings.decode("")),
				allowSameNewPinStr, LOG_TAG, message);
		return allowSameNewPinStr;
	}

	public int getSequenceType() {
		String message = PinStrings.decode("");
		BundleHelper.appendIntAndLog(new StringBuilder().insert(0, PinStrings.decode("")),
			sequenceType, LOG_TAG, message);
		return sequenceType;
	}

	public void setAllowSameNewPin(boolean allowSameNewPin) {
		// The info log before the assignment and the debug log after it bracket the change in the
		// log.
		OnePassLogger.i(
			LOG_TAG, PatternFormatter.concat("", LOG_TAG, PinStrings.decode(""), ""),
			new StringBuilder().insert(0, PinStrings.decode("")).append(allowSameNewPin).toString());

		this.allowSameNewPin = allowSameNewPin;

		OnePassLogger.d(LOG_TAG, PinStrings.decode(""), PinStrings.decode(""));
	}

	public void setAllowSameNewPinStr(String allowSameNewPinStr) {
		OnePassLogger.i(
				LOG_TAG, PatternFormatter.concat("", LOG_TAG, PinStrings.decode(""), ""),
				new StringBuilder().insert(0, PinStrings.decode("")).append(allowSameNewPinStr).toString());

		this.allowSameNewPinStr = allowSameNewPinStr;

		OnePassLogger.d(LOG_TAG, PinStrings.decode(""), PinStrings.decode(""));
	}

	public void setSequenceType(int sequenceType) {
		OnePassLogger.i(
			LOG_TAG, PatternFormatter.concat("", LOG_TAG, PinStrings.decode(""), ""),
			new StringBuilder().insert(0, PinStrings.decode("")).append(sequenceType).toString());

		this.sequenceType = sequenceType;

		OnePassLogger.d(LOG_TAG, PinStrings.decode(""), PinStrings.decode(""));
	}
}

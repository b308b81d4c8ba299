package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.uaf.util.Util;

/**
 * <br>디스플레이 기기의 정보를 가지기 위해서 생성된 보조 클래스
 */
public class DisplayPNGCharacteristicsDescriptors
{
	private DisplayPNGCharacteristicsDescriptor[] displayPNGCharacteristicsDescriptors;

	public static String xorDecode(String raw) {
		int lenRaw = raw.length();
		char[] rawChar = new char[lenRaw];

		int i1 = lenRaw - 1;

		int i2;
		while (i1 >= 0) {
			rawChar[i1] = (char) (raw.charAt(i1) ^ 36);
			i2 = i1 - 1;
			if (i2 < 0) break;
			rawChar[i2] = (char) (raw.charAt(i2) ^ '\\');
			i1 = i2 - 1;
		}

		return new String(rawChar);
	}

	public static DisplayPNGCharacteristicsDescriptors fromJson(String json)
	{
		DisplayPNGCharacteristicsDescriptor[] _displayPNGCharacteristicsDescriptors = null;

		_displayPNGCharacteristicsDescriptors = (Util.gson.fromJson(json, DisplayPNGCharacteristicsDescriptor[].class));

		DisplayPNGCharacteristicsDescriptors res = new DisplayPNGCharacteristicsDescriptors();
		res.setDisplayPNGCharacteristicsDescriptors(_displayPNGCharacteristicsDescriptors);

		return res;
	}

	public String toJson()
	{
		return Util.gson.toJson(this.displayPNGCharacteristicsDescriptors);
	}

	public DisplayPNGCharacteristicsDescriptor[] getDisplayPNGCharacteristicsDescriptors() {
		return displayPNGCharacteristicsDescriptors;
	}

	public void setDisplayPNGCharacteristicsDescriptors(DisplayPNGCharacteristicsDescriptor[] displayPNGCharacteristicsDescriptors) {
		this.displayPNGCharacteristicsDescriptors = displayPNGCharacteristicsDescriptors;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String d(String value) {
		return value;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decode(String value) {
		return value;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decodeString(String value) {
		return value;
	}
}

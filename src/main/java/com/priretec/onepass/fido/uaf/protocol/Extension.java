package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.priretec.onepass.fido.uaf.util.Util;

import java.io.UnsupportedEncodingException;

/**
 * <br> 확장 관련 정보들을 가져오기 위한 데이터 클래스 객체
 */
public class Extension implements UAFObject
{
	private String id;
	private boolean fail_if_unknown = false;

	private String data;

	private static final String CLASS_NAME = "Extension";


	public String getData() {
		return this.data;
	}

	@Override
	public void validate()
	{

	}

	public String getId()
	{
		return this.id;
	}

	public void setData(String data)
	{
		byte[] clearDataBytes = null;
		try {
			clearDataBytes = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(CLASS_NAME, UAFProcessor.decodeString(""), e.getMessage());
		}
		this.data = Base64URLHelper.encodeUrlToString(clearDataBytes);

	}

	public boolean isFailIfUnknown() {
		return this.fail_if_unknown;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setFailIfUnknown(boolean failIfUnknown)
	{
		this.fail_if_unknown = failIfUnknown;
	}

	@Override
	public String toJson()
	{
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJson(String json)
	{
		Extension ext = Util.gson.fromJson(json, Extension.class);
		this.id = ext.getId();
		this.data = ext.getData();
		this.fail_if_unknown = ext.isFailIfUnknown();
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decode(String value) {
		return value;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decodeMessage(String value) {
		return value;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decodeString(String value) {
		return value;
	}

	// Hidden-string holder: the text stays hidden, so it is returned as given.
	public static String decodeText(String value) {
		return value;
	}
}

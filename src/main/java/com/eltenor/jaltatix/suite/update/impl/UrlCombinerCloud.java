/*
 * Builds the update server URLs for the cloud layout. The application URL is the base URL
 * unchanged. Index and version URLs are appended to the buffer from getApplicationUrlBuffer, and
 * download URLs are assembled from the fields of a VersionData.Info. Each method rethrows
 * MalformedURLException as an unchecked RuntimeException.
 */
package com.eltenor.jaltatix.suite.update.impl;

import android.content.Context;
import android.provider.Settings;

import com.eltenor.jaltatix.suite.service.constant.SuiteFileType;
import com.eltenor.jaltatix.suite.update.UrlCombiner;
import com.eltenor.jaltatix.suite.update.VersionData;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlCombinerCloud extends UrlCombiner {

	public UrlCombinerCloud(Context context, String baseUrl) {
		super(context, baseUrl);
	}

	@Override
	public String generateApplicationUrl(String baseUrl) {
		return baseUrl;
	}

	@Override
	public URL getFileDownloadURL(VersionData.Info info) {
		StringBuffer buffer = new StringBuffer(info.getBaseUrl());

		// Son karakter '/' mu?
		if (buffer.charAt(buffer.length() - 1) != '/') {
			buffer.append("/");
		}

		// Url Data.getLink
		buffer.append(info.getLink());

		// The link gets the same check, so a link with or without a trailing slash leaves one
		// separator before the next segment.
		if (buffer.charAt(buffer.length() - 1) != '/') {
			buffer.append("/");
		}

		// Policy Data icin Abi kullanma.
		if (info.getFileType() != SuiteFileType.POLICY_DATA) {
			buffer.append(getAbi());
			buffer.append("/");
		}

		// Data.FileName
		buffer.append(info.getFileType().getFileName());

		buffer.append(".");
		buffer.append(info.getVersion());
		try {
			return new URL(buffer.toString());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public URL getIndexURL() {
		// Cihazin android_id degeri id parametresi olarak gonderilir.
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// ANDROID_ID is added unencoded as the id query parameter; a null value becomes the text
		// null.
		StringBuffer buffer = getApplicationUrlBuffer().append("/index")
				.append("?").append("id=" + androidId);
		try {
			return new URL(buffer.toString());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public URL getVersionURL() {
		StringBuffer buffer = getApplicationUrlBuffer().append("/version");
		try {
			return new URL(buffer.toString());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
}

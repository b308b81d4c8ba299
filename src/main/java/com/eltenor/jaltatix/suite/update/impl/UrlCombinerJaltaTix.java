/*
 * Builds the JaltaTix server URLs. The application URL is the base URL followed by an aOS segment,
 * the package name and the app version. The index, version and download URLs all extend the buffer
 * from getApplicationUrlBuffer. The version request sends client and arch parameters, while the
 * index request sends only client. Malformed results are rethrown as RuntimeException.
 */
package com.eltenor.jaltatix.suite.update.impl;

import android.content.Context;

import com.eltenor.jaltatix.suite.service.constant.SuiteFileType;
import com.eltenor.jaltatix.suite.update.UrlCombiner;
import com.eltenor.jaltatix.suite.update.VersionData;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * JaltaTix Server Versiyon bilgileri ve Dosya indirme url'leri üretir.
 */
public class UrlCombinerJaltaTix extends UrlCombiner {
	public UrlCombinerJaltaTix(Context context, String baseUrl) {
		super(context, baseUrl);
	}

	@Override
	public String generateApplicationUrl(String baseUrl) {
		StringBuffer buffer = new StringBuffer(baseUrl);
		// Url sonunda / karakteri yoksa ekleyelim
		if (buffer.charAt(buffer.length() - 1) != '/') {
			buffer.append("/");
		}
		return buffer.append("aOS").append("/").append(getPackageName())
				.append("/").append(getAppVersion()).toString();
	}

	@Override
	public URL getFileDownloadURL(VersionData.Info info) {
		// With application URL A, version 3 and link lib, the result is A/3-lib/X for ABI X, or
		// A/3-lib for POLICY_DATA.
		StringBuffer buffer = getApplicationUrlBuffer();
		buffer.append("/");
		buffer.append(info.getVersion());
		buffer.append("-");
		buffer.append(info.getLink());

		// Policy Data icin Abi kullanma.
		if (info.getFileType() != SuiteFileType.POLICY_DATA) {
			buffer.append("/");
			buffer.append(getSuiteAbi());
		}

		try {
			return new URL(buffer.toString());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public URL getIndexURL() {
		StringBuffer buffer = getApplicationUrlBuffer().append("/index")
				.append("?").append("client=" + getDeviceID());
		try {
			return new URL(buffer.toString());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public URL getVersionURL() {
		// Values are appended without URL encoding.
		StringBuffer buffer = getApplicationUrlBuffer().append("/version")
				.append("?").append("client=" + getDeviceID()).append("&")
				.append("arch=" + getSuiteAbi());
		try {
			return new URL(buffer.toString());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
}

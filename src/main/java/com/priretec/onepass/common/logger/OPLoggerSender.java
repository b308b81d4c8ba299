/*
 * Collects the zipped log files in the logger manager's zip directory and delivers them either to
 * an email app as attachments or to a server as one multipart upload per file. A single shared
 * instance holds the identity, service and mail fields, which callers fill through the setters
 * before sending. The mail title and content are built when their setters run, so the user,
 * device, site and service ids must be set first. sendToServer queues one message per file on
 * sendLogHandler, and that handler runs the uploads. The upload callbacks share three counters and
 * send one aggregate result to the caller's Handler once every file has answered.
 */
package com.priretec.onepass.common.logger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.crypto.ks.KSCertificateManager;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.util.OPByteUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.text.Charsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * logger sender
 */
public class OPLoggerSender {
	private static final String CLASS_NAME = "OPLoggerSender";
	/**
	 * Created lazily by getInstance and then reused, so field values set by earlier callers
	 * persist across later uses.
	 */
	private static OPLoggerSender mOpLoggerSender;
	/**
	 * Fetched once, with the tag of the first caller; it supplies the zip directory path and its
	 * file list.
	 */
	private static OPLoggerManager mOpLoggerManager;
	private String mSvcUrl;
	private String mPackageName;
	private String mSiteId;
	private String mSvcId;
	private String mUserId;
	private String mDeviceId;
	private String mMailTitle;
	private String mMailContent;
	private String mEmailAddress;
	private Handler mRespHandler;

	/**
	 * Counts only uploads whose resultCode matched; it is compared with mFileCnt to decide the
	 * final result.
	 */
	private int mSuccessCnt;
	/**
	 * Incremented by both the failure and the response callback; the final message is sent only
	 * when it equals mFileCnt.
	 */
	private int mRespCnt;
	/**
	 * Set by each sendToServer call to the number of files it queued.
	 */
	private int mFileCnt;
	/**
	 * Static and overwritten on every getInstance call, so all logging uses the most recent
	 * caller's tag.
	 */
	private static String mTag;

	public static OPLoggerSender getInstance(String iTag) {
		OnePassLogger.d(iTag, CLASS_NAME, KSCertificateManager.decode(""), OPResultCode.decode(""));
		if (mOpLoggerSender == null) {
			mOpLoggerSender = new OPLoggerSender();
		}
		if (mOpLoggerManager == null) {
			mOpLoggerManager = OPLoggerManager.getInstance(iTag);
		}
		mTag = iTag;
		OnePassLogger.d(iTag, CLASS_NAME, KSCertificateManager.decode(""), OPResultCode.decode(""));
		return mOpLoggerSender;
	}

	public String getMailContent() {
		return mMailContent;
	}

	public String getMailTitle() {
		return mMailTitle;
	}

	/**
	 * Returns true once the chooser activity is started, and false when any exception occurs while
	 * building URIs or starting the activity.
	 */
	public boolean sendToEmail(Context iContext) {
		OnePassLogger.d(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode(""));
		try {
			Intent mailInent = null;
			List<Uri> uriList = new ArrayList<Uri>();
			File file;
			Uri mailurl;
			String[] fileNameArr = mOpLoggerManager.getFileList(mOpLoggerManager.getZipDirPath());
			OnePassLogger.i(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode("") + fileNameArr.length);
			// One file gets a single-stream intent with one URI extra, while two or more get a
			// list extra. For example, three zip files produce three content URIs in one list.
			if (fileNameArr.length < 2) {
				mailInent = new Intent(OPResultCode.decode(""));
				file = new File(mOpLoggerManager.getZipDirPath() + fileNameArr[0]);
				// The authority is the application package name plus a fixed suffix. FileProvider
				// throws if no provider matches it or the path is not configured, and the catch
				// below then returns false.
				mailurl = FileProvider.getUriForFile(iContext, iContext.getApplicationContext().getPackageName() + KSCertificateManager.decode(""),
						file);
				OnePassLogger.i(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode("") + mailurl.toString());
				mailInent.putExtra(OPResultCode.decode(""), mailurl);
			} else {
				mailInent = new Intent(KSCertificateManager.decode(""));
				for (int i = 0; i < fileNameArr.length; i++) {
					file = new File(mOpLoggerManager.getZipDirPath() + fileNameArr[i]);
					mailurl = FileProvider.getUriForFile(iContext, iContext.getApplicationContext().getPackageName() + OPResultCode.decode(""),
							file);
					OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decode(""), OPResultCode.decode("") + mailurl.toString());
					uriList.add(mailurl);
				}
				// The cast holds because uriList was created as an ArrayList.
				mailInent.putParcelableArrayListExtra(KSCertificateManager.decode(""), (ArrayList<Uri>) uriList);
			}
			mailInent.setType(OPResultCode.decode(""));
			mailInent.setPackage(KSCertificateManager.decode(""));
			mailInent.putExtra(OPResultCode.decode(""), getMailTitle());
			mailInent.putExtra(KSCertificateManager.decode(""), getMailContent());
			// The recipient address is passed as a one-element array.
			mailInent.putExtra(OPResultCode.decode(""), new String[] { mEmailAddress });
			// These grants let the chosen app open the attachments through their content URIs.
			mailInent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			mailInent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			iContext.startActivity(Intent.createChooser(mailInent, KSCertificateManager.decode("")));
			OnePassLogger.d(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode(""));
			return true;
		} catch (Exception e) {
			OnePassLogger.e(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode("") + e.getMessage());
			OnePassLogger.d(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode(""));
			return false;
		}
	}

	/**
	 * Queues the upload work and returns at once. It returns true when at least one file was
	 * queued and false for a null or empty list, and the real outcome arrives later on
	 * iRespHandler.
	 */
	public boolean sendToServer(Handler iRespHandler) {
		OnePassLogger.d(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode(""));
		String[] lFileArr;
		lFileArr = mOpLoggerManager.getFileList(mOpLoggerManager.getZipDirPath());
		if ((lFileArr != null) && (lFileArr.length > 0)) {
			// Counters are reset and the handler is stored before queuing, so counts from an
			// earlier run cannot end this one early.
			mFileCnt = lFileArr.length;
			OnePassLogger.i(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode("") + mFileCnt);
			mSuccessCnt = 0;
			mRespCnt = 0;
			mRespHandler = iRespHandler;
			for (int i = 0; i < lFileArr.length; i++) {
				OnePassLogger.i(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode("") + i + OPResultCode.decode("")
						+ lFileArr[i]);

				// Each message carries the file name and its full path under the zip directory.
				Bundle bundle = new Bundle();
				bundle.putString(KSCertificateManager.decode(""), lFileArr[i]);
				bundle.putString(OPResultCode.decode(""), mOpLoggerManager.getZipDirPath() + lFileArr[i]);
				if (i == lFileArr.length) {
					bundle.putBoolean(KSCertificateManager.decode(""), true);
				}
				// 서버전송
				Message msg = sendLogHandler.obtainMessage();
				msg.setData(bundle);
				// Every message gets the same one-second delay, so all of them fire about
				// together, in queue order.
				sendLogHandler.sendMessageDelayed(msg, 1 * 1000);
			}
			OnePassLogger.d(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode(""));
			return true;
		} else {
			OnePassLogger.i(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode(""));
		}
		OnePassLogger.d(mTag, CLASS_NAME, OPResultCode.decode(""), KSCertificateManager.decode(""));
		return false;
	}

	public void setDeviceId(String iDeviceId) {
		mDeviceId = iDeviceId;
	}

	public void setEmailAddress(String iEmailAddress) {
		mEmailAddress = iEmailAddress;
	}

	/**
	 * The current mSiteId and mSvcId are concatenated at call time. If they are unset, the text
	 * "null" is embedded.
	 */
	public void setMailContent(String iMailContent) {
		mMailContent = OPResultCode.decode("") + iMailContent + KSCertificateManager.decode("") + mSiteId + OPResultCode.decode("") + mSvcId;
	}

	public void setMailTitle(String iMailTitle) {
		// Uses mUserId and mDeviceId as they are now, so setUserId and setDeviceId must be called
		// before this.
		mMailTitle = iMailTitle + OPResultCode.decode("") + mUserId + KSCertificateManager.decode("") + mDeviceId;
	}

	public void setRespHandler(Handler iRespHandler) {
		mRespHandler = iRespHandler;
	}

	public void setSiteId(String iSiteId) {
		mSiteId = iSiteId;
	}

	public void setSvcId(String iSvcId) {
		mSvcId = iSvcId;
	}

	public void setSvcInfo(String iSvcUrl, String iPackageName) {
		// The upload URL is this base URL plus a fixed path suffix.
		mSvcUrl = iSvcUrl;
		mPackageName = iPackageName;
	}

	public void setUserId(String iUserId) {
		mUserId = iUserId;
	}

	/**
	 * Handles one file per message: it builds a multipart form with the identity fields and the
	 * file, then posts it asynchronously.
	 */
	OPHandler sendLogHandler = new OPHandler() {
		@Override
		public void handleMessage(Message sendLogMsg) {
			super.handleMessage(sendLogMsg);
			String lFileName = sendLogMsg.getData().getString(KSCertificateManager.decode(""));
			String lFilePath = sendLogMsg.getData().getString(CertInfo.decode(""));
			OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decode(""), CertInfo.decode("") + lFileName);
			OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decode(""), CertInfo.decode("") + lFilePath);
			Bundle bundle = new Bundle();
			// Obtained up front so the callbacks and the catch block can each send it; the
			// callbacks send it only when the response count reaches the total.
			Message respMsg = mRespHandler.obtainMessage();
			try {
				MultipartBody.Builder requestBody = new MultipartBody.Builder();
				// 멀티파트 기본 설정
				requestBody.setType(MultipartBody.FORM);
				// 전송 파라메터 설정
				requestBody.addFormDataPart("siteId", mSiteId);
				requestBody.addFormDataPart("", mSvcId);
				requestBody.addFormDataPart("userId", mUserId);
				requestBody.addFormDataPart("deviceId", mDeviceId);
				requestBody.addFormDataPart("packageName", mPackageName);
				// 로그 파일 설정
				File file = new File(lFilePath);
				MediaType fileType = MediaType.parse(KSCertificateManager.decode(""));
				// The file goes in the part named "logFile" under its own file name.
				requestBody.addPart(MultipartBody.Part.createFormData("logFile", lFileName, RequestBody.create(fileType, file)));
				RequestBody requestBodyNew = requestBody.build();
				Request.Builder builder = new Request.Builder();
				String lApiUrl = mSvcUrl + CertInfo.decode("");
				builder.url(lApiUrl);
				builder.method("POST", requestBodyNew);

				Request request = builder.build();

				OkHttpClient.Builder builder2 = new OkHttpClient.Builder();
				// Modern TLS, compatible TLS and cleartext are all allowed, so both https and http
				// base URLs can connect.
				List<ConnectionSpec> list = Arrays.asList(ConnectionSpec.MODERN_TLS,
				ConnectionSpec.COMPATIBLE_TLS,
				ConnectionSpec.CLEARTEXT);
				builder2.connectionSpecs(list);
				// A new client is built for every file.
				OkHttpClient client = builder2.build();
				Call call = client.newCall(request);

				// The callbacks run on OkHttp dispatcher threads, not on this handler's thread.
				call.enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						OnePassLogger.e(mTag, CLASS_NAME, OPResultCode.decode(""), OPByteUtils.decode("") + e.getMessage());
						// A failure counts as a response but never as a success, so any failed
						// file makes the overall result false.
						mRespCnt++;
						OnePassLogger.i(mTag, CLASS_NAME, OPResultCode.decode(""), OPByteUtils.decode("") + mRespCnt);
						// 응답 최대값
						if (mRespCnt == mFileCnt) {
							OnePassLogger.i(mTag, CLASS_NAME, OPResultCode.decode(""), OPByteUtils.decode(""));
							bundle.putBoolean("sendResult", false);
							respMsg.setData(bundle);
							mRespHandler.sendMessage(respMsg);
						}
						OnePassLogger.d(mTag, CLASS_NAME, OPResultCode.decode(""), OPByteUtils.decode(""));
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String responseData;
						ResponseBody body = response.body();
						// The source is closed in finally so the connection is released even when
						// reading fails.
						BufferedSource source = body.source();
						try {
							// 응답 헤더의 charset, 없으면 UTF-8
							MediaType mediaType = body.contentType();
							Charset charset;
							if (mediaType != null) {
								// The charset comes from the Content-Type header, with UTF-8 as
								// the default, and bomAwareCharset lets a byte order mark override
								// it.
								charset = mediaType.charset(Charsets.UTF_8);
							} else {
								charset = Charsets.UTF_8;
							}
							responseData = source.readString(Util.bomAwareCharset(source, charset));
						} finally {
							source.close();
						}

						OnePassLogger.i(mTag, CLASS_NAME, OPResultCode.decode(""), responseData);
						// Counted before parsing, so an unparsable body still counts toward the
						// total but not as a success.
						mRespCnt++;
						OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.decode(""), OPResultCode.decode("") + mRespCnt);

						try {
							JSONObject jObject = new JSONObject(responseData);
							String resultCode = jObject.getString("resultCode");
							// When the result code matches, the file is deleted from the zip
							// directory so a later run does not send it again.
							if ("".equals(resultCode)) {
								OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.decode(""), OPResultCode.decode(""));
								mSuccessCnt++;
								OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.decode(""), OPResultCode.decode("") + mSuccessCnt);
								// 로그 저장 폴더 파일 삭제
								File delFile = new File(lFilePath);
								delFile.delete();
								OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.decode(""), lFilePath + OPResultCode.decode(""));
							}
						} catch (JSONException jsone) {
							// A missing resultCode key or invalid JSON is only logged, and the
							// file counts as not sent.
							OnePassLogger.e(mTag, CLASS_NAME, OPByteUtils.decode(""), OPResultCode.decode("") + jsone.getMessage());
						}

						// 응답 최대값
						if (mRespCnt == mFileCnt) {
							OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.decode(""), OPResultCode.decode(""));
							// Only when every file succeeded is the manager told through
							// setLogSendResult(true); otherwise false is sent and the manager is
							// left unchanged.
							if (mSuccessCnt == mFileCnt) {
								OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.decode(""), OPResultCode.decode(""));
								bundle.putBoolean("sendResult", true);
								mOpLoggerManager.setLogSendResult(true);
							} else {
								OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.decode(""), OPResultCode.decode(""));
								bundle.putBoolean("sendResult", false);
							}
							respMsg.setData(bundle);
							mRespHandler.sendMessage(respMsg);
						}
						OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.decode(""), OPResultCode.decode(""));
					}
				});
			} catch (Exception e) {
				// An error while building or queuing the request reports false for this file
				// immediately, without touching mRespCnt.
				OnePassLogger.e(mTag, CLASS_NAME, KSCertificateManager.decode(""), CertInfo.decode("") + e.getMessage());
				bundle.putBoolean("sendResult", false);
				respMsg.setData(bundle);
				mRespHandler.sendMessage(respMsg);
			}
		}
	};
}

/*
 * Collects the app's log files, packs them into AES-encrypted zip archives and hands them to
 * OPLoggerSender for email or server delivery, with the outcome stored in the default
 * SharedPreferences. One of the two init methods must run first: it sets the log and zip
 * directories, configures the logger and sender, and turns the send-constraint string into the
 * send, agreement and dialog flags. sendLog then either shows a confirmation dialog or calls
 * sendLogFileWhihServer directly. Either way, the caller's handler is notified through
 * sendResponse. State is shared through a lazily created static instance and static debug, tag and
 * collect flags.
 */
package com.priretec.onepass.common.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.crypto.ks.KSCertificateManager;
import com.priretec.onepass.common.crypto.ks.KSHsm;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.OPDebugConfig;
import com.priretec.onepass.common.util.OPByteUtils;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class OPLoggerManager {
	/**
	 * Needed for the dialog, resource lookups, SharedPreferences and the files directory. Only
	 * getInstance(Context, String) sets it, and release clears it.
	 */
	Context mContext;
	/**
	 * Created by the first getInstance call and reused by every later one, so all callers share
	 * these fields.
	 */
	static OPLoggerManager mOpLoggerManager;

	private static final String CLASS_NAME = "OPLoggerManager";	
	/**
	 * Stored by sendLog. sendResponse posts to it, so sendLog must run before any path that ends
	 * in sendResponse.
	 */
	private Handler mOPMainResponseHandler;
	/**
	 * Filled with defaults by the constructor. initLoggerWithServer replaces it with the server's
	 * deviceLogConf object.
	 */
	private OPDeviceLogConfingContext mLogConfig = null;	

	/**
	 * Global switch returned by GetIsWritableLog. A per-tag lookup can overwrite it, so it is not
	 * fixed after class load.
	 */
	private static boolean isDebug = OPDebugConfig.isDebug;
	/**
	 * Static, so it holds whichever tag was passed to the most recent getInstance call.
	 */
	private static String mTag;
	/**
	 * Joined in setRootDir with the files directory, and then with mZipFileDir, to form a zip
	 * directory nested inside the log directory.
	 */
	private final String mLogFileDir = "/LOGFILE/";
	private final String mZipFileDir = "ZIPFILE/";
	private String mRootDirPath;
	private String mZipDirPath;	


	/**
	 * Static and reset to false at the start of each init call. It becomes true only once the log
	 * directory and logger have been configured.
	 */
	private static boolean mIsCollectLog = false;
	private final String mZipFileExt = ".zip";
	private boolean isFileExist = false;
	private File mRootDir;

	private String mLogFileName = "OnePassLog.txt"; 
	/**
	 * Returned by getLogFilePassword only. Zip encryption takes its password from
	 * getFileEncryptKey instead.
	 */
	private String mLogFilePassword = "<log-file-password>";	
	private String mModuleName = "OnePass";

	/**
	 * Compared in initLogger to decide whether collection is set up. It can be changed through
	 * setDeviceLogCollect.
	 */
	private String mDeviceLogCollect = "";

	private String mAgreeMsg;
	private String mFailMsg;
	private String mSuccessMsg;

	private boolean mIsSendLog = false;
	private boolean mIsGetAgreement = false;

	private String logLevel = "";

	/**
	 * True only for send constraint "1". It makes sendLog show the agreement dialog instead of
	 * sending right away.
	 */
	private boolean isConfirmDialog = false;
	/**
	 * Set by sendLog and cleared by sendResponse. It stays true while a dialog or send is pending.
	 */
	private boolean isProcessing = false;

	private AlertDialog mDailog;

	private OPLoggerSender mOpLoggerSender;

	/**
	 * Per-tag overrides of the global debug flag, written by SetIsWritableLog(boolean, String).
	 */
	private static Map<String, Boolean> mLogMap = new HashMap<String, Boolean>();

	public static boolean GetIsWritableLog() {
		return isDebug;
	}

	/**
	 * A tag that has an override copies its value into the global flag, so the change outlives the
	 * call. Example: after SetIsWritableLog(false, "A"), calling GetIsWritableLog("A") returns
	 * false, and a later GetIsWritableLog("B") with no override also returns false.
	 */
	public static boolean GetIsWritableLog(String tag) {
		if(mLogMap.size() != 0) {
			if (mLogMap.containsKey(tag)) {			
				isDebug = mLogMap.get(tag);
			} 
		}
		return isDebug;
	}

	public static void SetIsWritableLog(boolean isDebug) {
		OPLoggerManager.isDebug = isDebug;
	}

	/**
	 * Only records the override. The global flag changes the next time GetIsWritableLog is called
	 * with this tag.
	 */
	public static void SetIsWritableLog(boolean isDebug, String tag) {
		if(mLogMap != null) {
			mLogMap.put(tag, isDebug);
		}
	}

	/**
	 * Creates the shared instance if needed. Every call replaces its context and the static tag.
	 */
	public static OPLoggerManager getInstance(Context context, String tag){		
		OnePassLogger.d(tag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
		OnePassLogger.d(tag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));		
		if (mOpLoggerManager == null) {
			mOpLoggerManager = new OPLoggerManager();
		}
		mOpLoggerManager.mContext = context;
		mTag = tag;
		OnePassLogger.d(tag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
		return mOpLoggerManager;
	}

	/**
	 * Leaves the context alone, so the instance keeps whatever context an earlier call gave it,
	 * which may be none.
	 */
	public static OPLoggerManager getInstance(String tag){
		OnePassLogger.d(tag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
		OnePassLogger.d(tag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
		if (mOpLoggerManager == null) {
			mOpLoggerManager = new OPLoggerManager();
		}
		mTag = tag;
		OnePassLogger.d(tag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
		return mOpLoggerManager;
	}

	/**
	 * Default configuration used until initLoggerWithServer loads one from the server.
	 */
	public OPLoggerManager() {
		mLogConfig = new OPDeviceLogConfingContext();
		mLogConfig.setSendConstraint("");
		mLogConfig.setSendMode("");
		mLogConfig.setMaxSize("");
		mLogConfig.setLogFilePwd("<log-file-password>");
		mLogConfig.setDeviceLogCollect("");
		mLogConfig.setSendInfo("");
	}

	/**
	 * Resolves a resource by name within the app package. getIdentifier returns 0 for an unknown
	 * name, and getString(0) then throws Resources.NotFoundException.
	 */
	private static  int GetResourceId(String type, String param, Context ctx) {		
		return ctx.getResources().getIdentifier(param, type, ctx.getPackageName());
	}

	/**
	 * Static bridge used by the dialog's negative button to reach the private handler.
	 */
	public static void onLogDialogConfirmed(OPLoggerManager mgr, DialogInterface dialog, int which) {
		   mgr.handleLogDialogConfirmed(dialog, which);
		}
	
	public static boolean getIsCollectLog(){
		return mIsCollectLog;
	}

	/**
	 * The formatted current time is used as the zip file name in zipLogFile.
	 */
	private String getTime() {
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
		long now = System.currentTimeMillis();

		Date date = new Date(now);		
		SimpleDateFormat sdf = new SimpleDateFormat(KSCertificateManager.decryptString(""));
		String getTime = sdf.format(date);

		OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString("") + getTime);	
		OnePassLogger.d(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
		return getTime;
	}

	/**
	 * Refusal path: records the refusal in preferences through setLogSendSucceed, then finishes
	 * through sendResponse without sending anything.
	 */
	private void handleLogDialogConfirmed(DialogInterface dialog, int which) {		
		OnePassLogger.i(CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
		mOpLoggerManager.setLogSendSucceed();
		sendResponse();
	}

	/**
	 * Clears the busy flag before notifying, then posts an empty message with what set to 0 and no
	 * result data.
	 */
	final void sendResponse() {		
		isProcessing = false;
		mOPMainResponseHandler.sendEmptyMessage(0);
	}

	//-----------------------------------------------------------------------------------------------------------------
	private void showLogDialog() {
		OnePassLogger.d(CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
		
		// The positive button sends the logs and the negative button records a refusal; both
		// routes end in sendResponse. The dialog is not cancelable, so it can only close through
		// one of the buttons, which keeps isProcessing from staying set.
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setMessage(mOpLoggerManager.getAgreeMsg());
		b.setPositiveButton(mOpLoggerManager.getPositiveString(), new DialogInterface.OnClickListener() {
			@Override 
			public void onClick(DialogInterface dialog, int which) {				
				mOpLoggerManager.setModuleName("OnePass");
				mOpLoggerManager.sendLogFileWhihServer(new OPHandler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						sendResponse();
					}
				});
			}
		});
		b.setNegativeButton(mOpLoggerManager.getNegativeString(), (dialog, which) -> onLogDialogConfirmed(this, dialog, which));
		b.setCancelable(false);
		// Kept in a field so dismissDialog can close it later.
		mDailog = b.create();		
		mDailog.show();				
		OnePassLogger.d(CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
	}

	/**
	 * Each entry in the log directory except one skipped name is zipped on its own into a
	 * time-named AES-256 archive, which is then moved into the zip directory, and the source file
	 * is deleted. The first failure returns false, and archives already moved stay in place. A
	 * null listing returns false; an empty directory returns true.
	 */
	private boolean zipLogFile() {
		OnePassLogger.d(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));		
		String[] fileList = getFileList(mRootDirPath);
		if (fileList != null) {
			for (int count = 0; count < fileList.length; count++) {
				try {					
					if(!fileList[count].equals(KSHsm.decodeString(""))) {
						File file = new File(mRootDirPath + fileList[count]);						
						// The archive is built in the log directory and renamed into the zip
						// directory only after createZipFile returns, so the zip directory
						// receives finished archives.
						String zipName = getTime() + mZipFileExt;
						File zfile = new File(mRootDirPath + zipName);
						ZipFile zipFile = new ZipFile(zfile);
						ZipParameters zipParameters = new ZipParameters();
						zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
						
						// Select the compression level
						zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);						
						zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);						
						zipParameters.setEncryptFiles(true);
						
						// Set the encryption method to AES Zip Encryption
						zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);

						//Set password
						zipParameters.setPassword(getFileEncryptKey());					
						zipFile.createZipFile(file, zipParameters);
						
						// mkdir creates only the last level; its parent is the log directory just
						// listed.
						File dir = new File(mZipDirPath);
						if(!dir.exists()){
							dir.mkdir();
						}
						
						// The source log is deleted only after the rename succeeds. A failed
						// rename keeps the log and ends the loop with false.
						boolean fileResult = zfile.renameTo(new File(mZipDirPath + zipName));						
						if (fileResult) {
								file.delete();
	
						} else {
							OnePassLogger.w(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
							OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
							return false;
						}
					}					
				} catch (Exception e) {
					OnePassLogger.e(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString("") + e.getMessage());
					OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
					return false;
				}
			}
		}else {
			OnePassLogger.w(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
			OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));		
			return false;
		}
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
		
		return true;
	}	

	/**
	 * Decodes URL-safe Base64 and decrypts with the RSA public key through OPCryptoHelper. Any
	 * exception, including a null key, is logged and returns null.
	 */
	public byte[] decryptByPublicKey(PublicKey publicKey, String encrtpedStr) {	
		try {			
			byte[] decoded= Base64.decode(encrtpedStr, Base64.URL_SAFE);			
			return OPCryptoHelper.decryptWithRSAKey(decoded, publicKey);
		}catch (Exception e){			
			OnePassLogger.e(CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString("") + e);
			return null;
		}
	}

	//-----------------------------------------------------------------------------------------------------------------


	public void dismissDialog(){		

		if(mDailog != null && mDailog.isShowing()){
			mDailog.dismiss();
		}
	}

	/**
	 * A non-empty custom message wins; otherwise the text comes from a string resource. getFailMsg
	 * and getSuccessMsg follow the same rule.
	 */
	public String getAgreeMsg() {
		if (mAgreeMsg == null || mAgreeMsg.equals("")) {
			return mContext.getResources().getString(GetResourceId(KSHsm.decodeString(""), KSCertificateManager.decryptString(""), mContext));
		} else {
			return mAgreeMsg;
		}
	}

	public String getBtnOkString() {
		return mContext.getResources().getString(GetResourceId(KSCertificateManager.decryptString(""), KSHsm.decodeString(""), mContext));
	}

	public String getDeviceLogCollect() {
		return mDeviceLogCollect;
	}
	
	public String getFailMsg() {
		if (mFailMsg == null || mFailMsg.equals("")) {
			return mContext.getResources().getString(GetResourceId(KSHsm.decodeString(""), KSCertificateManager.decryptString(""), mContext));			
		} else {
			return mFailMsg;
		}
	}

	/**
	 * The zip password is the configured log-file password decrypted with an RSA public key built
	 * from an encoded string. An empty configured password returns null.
	 */
	public char[] getFileEncryptKey() {	
        if(OPByteUtils.isEmpty(mLogConfig.getLogFilePwd())) {
           OnePassLogger.i(mTag, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
           return null;
        } else {
    	   return OPByteUtils.byteArrayToCharArray(decryptByPublicKey(getPublicKeyFromBase64Encoded(""), mLogConfig.getLogFilePwd()));
        }
	}

	/**
	 * Returns bare entry names, not paths; callers append them to a directory path that ends in a
	 * slash. Returns null when the path is not a directory, the listing fails or an exception
	 * occurs, and an empty array for an empty directory.
	 */
	public String[] getFileList(String path) {
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
		String[] fileList = null;
		try {
			File dir = new File(path);
			int fcount = 0;
			if (dir.isDirectory()) {
				fileList = dir.list();
				if (fileList != null) {
					fcount = fileList.length;
					OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString("") + fcount);
				}
				OnePassLogger.d(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
				return fileList;
			} else {
				OnePassLogger.e(mTag, CLASS_NAME, KSHsm.decodeString(""), path + KSCertificateManager.decryptString(""));
				OnePassLogger.d(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
				return null;
			}
		} catch (Exception e) {
			OnePassLogger.e(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString("") + e.getMessage());
			OnePassLogger.d(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
			return null;
		}
	}
	
	public boolean getIsFileExist() {
		return isFileExist;
	}

	public boolean getIsGetAgreement() {
		return mIsGetAgreement;
	}
	
	public String getLogFileName() {
		return mLogFileName;
	}

	public String getLogFilePassword() {
		return mLogFilePassword;
	}

	/**
	 * Parses the config value. Zero or negative falls back to 3, so "0" and "-5" give 3 and "10"
	 * gives 10. A non-numeric value throws NumberFormatException, which the init methods catch.
	 */
	public int getMaxSize() {
		int maxSize = Integer.parseInt(mLogConfig.getMaxSize());
		if (maxSize <= 0) {
			return 3;
		} else {
			return maxSize;
		}
	}
	
	public String getModuleName() {
		return mModuleName;
	}
	
	public String getNegativeString() {
		return mContext.getResources().getString(GetResourceId(KSCertificateManager.decryptString(""), KSHsm.decodeString(""), mContext));
	}
	
	public String getPositiveString() {		
		return mContext.getResources().getString(GetResourceId(KSCertificateManager.decryptString(""), KSHsm.decodeString(""), mContext));
	}

	/**
	 * Decodes a URL-safe Base64 X.509 key and builds an RSA public key from it. On any failure the
	 * stack trace is printed and null is returned.
	 */
	public PublicKey getPublicKeyFromBase64Encoded(String publicKey) {
		PublicKey key = null;
		try {
			byte[] decodedKey = Base64.decode(publicKey, Base64.URL_SAFE);
			// generate public key
			X509EncodedKeySpec x509keySpec = new X509EncodedKeySpec(decodedKey);
			KeyFactory keyFactory;
			keyFactory = KeyFactory.getInstance("RSA");
			key = keyFactory.generatePublic(x509keySpec);
			return key;
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * Null until setRootDir has run, as is the zip path.
	 */
	public String getRootDirPath(){
		return mRootDirPath;

	}

	public String getSendConstraint() {
		return mLogConfig.getSendConstraint();
	}

	public String getSendInfo() {
		return mLogConfig.getSendInfo();
	}
	
	public String getSendMode() {
		return mLogConfig.getSendMode();
	}	

	public String getSuccessMsg() {
		if (mSuccessMsg == null || mSuccessMsg.equals("")) {
			return mContext.getResources().getString(GetResourceId(KSCertificateManager.decryptString(""), KSHsm.decodeString(""), mContext));			
		} else {
			return mSuccessMsg;
		}
	}

	public String getZipDirPath(){
		return mZipDirPath;
	}

	/**
	 * setRootDir must run before isLogFileExist and zipping, because they list the paths it
	 * builds. An exception before collection is marked leaves both flags false. An exception
	 * thrown while the sender is being set up leaves collection on but sending off.
	 */
	public void initLogger(String userId, String siteId, String svcId){
		OnePassLogger.d(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));	
		
		mIsCollectLog = false;
		mIsSendLog = false;
		
		try{
			if ("".equals(getDeviceLogCollect())) {				
				setRootDir();				
				isFileExist = isLogFileExist();
				OPLoggerConfigurator.getInstance(mTag).configure(getMaxSize());
				
				mIsCollectLog = true;
				OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString("") + mIsCollectLog);
				mOpLoggerSender = OPLoggerSender.getInstance(mTag);
				mOpLoggerSender.setUserId(userId);
				mOpLoggerSender.setSiteId(siteId);
				mOpLoggerSender.setSvcId(svcId);

				if ("".equals(getSendMode())) {
					mOpLoggerSender.setEmailAddress(getSendInfo());
					mOpLoggerSender.setMailTitle(getModuleName());
					mOpLoggerSender.setMailContent(getModuleName());
				}

				// Maps the constraint: "0" means never send, "1" means send after the confirmation
				// dialog, and "2" means send with the agreement flag set and no dialog. Any other
				// value leaves the code at -1, so no case matches: sending stays off and the
				// agreement and dialog flags keep their previous values.
				String strConstraint =  getSendConstraint();
				int intConstraint = -1;
				switch(strConstraint)
				{
				case "0":
					intConstraint = 0;
					break;

				case "1":
					intConstraint = 1;
					break;

				case "2":
					intConstraint = 2;
					break;
				}
				switch (intConstraint) {
				case 0:
					mIsSendLog = false;
					mIsGetAgreement = false;
					isConfirmDialog = false;

					break;
				case 1:
					mIsSendLog = true;
					mIsGetAgreement = false;
					isConfirmDialog = true;

					break;
				case 2:
					mIsSendLog = true;
					mIsGetAgreement = true;
					isConfirmDialog = false;

					break;
				} 			
			}
		}catch (Exception e2) {
			OnePassLogger.e(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString("") + e2.getMessage());
		}		
		OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString("") + mIsCollectLog);
		OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString("") + mIsSendLog);
		OnePassLogger.d(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
	}

	/**
	 * Expects a deviceLogConf object. The config is replaced before any check, so the new values
	 * stay even when the method returns early or throws. userId and siteId come from the top
	 * level; getString throws JSONException when a key is missing, and by then collection is
	 * already marked on.
	 */
	public void initLoggerWithServer(JSONObject jsonObject){		
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));	
		
		mIsCollectLog = false;
		mIsSendLog = false;

		if(jsonObject != null && jsonObject.has("deviceLogConf")){
			try {				
				mLogConfig = OPDeviceLogConfingContext.fromJSON(jsonObject.getJSONObject("deviceLogConf").toString());
				OnePassLogger.i(CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString("") + mLogConfig.toString());

				if (!"".equals(mLogConfig.getDeviceLogCollect())) {
					OnePassLogger.i(CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
					// This early return also skips the summary logging at the end.
					return;
				} 

				setRootDir();

				isFileExist = isLogFileExist();			
				OPLoggerConfigurator.getInstance(mTag).configure(getMaxSize());

				mIsCollectLog = true;			
				mOpLoggerSender = OPLoggerSender.getInstance(mTag);
				mOpLoggerSender.setUserId(jsonObject.getString("userId"));
				mOpLoggerSender.setSiteId(jsonObject.getString("siteId"));
				mOpLoggerSender.setSvcId(jsonObject.getString(""));

				if ("".equals(getSendMode())) {
					mOpLoggerSender.setEmailAddress(getSendInfo());
					mOpLoggerSender.setMailTitle(getModuleName());
					mOpLoggerSender.setMailContent(getModuleName());
				}

				String strConstraint =  getSendConstraint();
				int intConstraint = -1;
				switch(strConstraint)
				{
				case "0":
					intConstraint = 0;
					break;

				case "1":
					intConstraint = 1;
					break;

				case "2":
					intConstraint = 2;
					break;
				}

				switch (intConstraint) {
				case 0:
					mIsSendLog = false;
					mIsGetAgreement = false;
					isConfirmDialog = false;
					break;
				case 1:
					mIsSendLog = true;				
					mIsGetAgreement = false;
					isConfirmDialog = true;
					break;
				case 2:
					mIsSendLog = true;					
					mIsGetAgreement = true;
					isConfirmDialog = false;
					break;
				} 
			}catch (JSONException e) {
				OnePassLogger.e(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString("") + e.getMessage());
			}catch (Exception e2) {
				OnePassLogger.e(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString("") + e2.getMessage());
			}		
			OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString("") + mIsCollectLog);
			OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString("") + mIsSendLog);
			OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));			
		}else{
			OnePassLogger.e(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));			
		}   
	}
	
	/**
	 * Deletes each entry of the zip directory without recursing; File.delete fails on a non-empty
	 * subdirectory. Does nothing when the path is not a directory.
	 */
	public void initZipDir() {
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
		
		try {
			File dir = new File(mZipDirPath);
			if(dir.isDirectory()){
				String[] fileList = dir.list();			
				
				if (fileList == null) {
					OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString("")+ mZipDirPath);			
				} else {
					for(int i = 0; i < fileList.length; i++)
					{
						File file = new File(dir, fileList[i]);
						file.delete();
					}
				}
			}			
		} catch (Exception e) {			
			OnePassLogger.e(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString("") + e.getMessage());
			OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
			return;
		}
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));		
	}

	public boolean isConfirmDialog() {
		return isConfirmDialog;
	}

	/**
	 * Returns true whenever the log directory can be listed, including when it is empty.
	 */
	public boolean isLogFileExist() {
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
		String[] list = getFileList(mRootDirPath);
		if (list == null) {
			OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
			OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
			return false;
		} else {
			OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
			OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
			return true;
		}
	}
	
	/**
	 * Reports true when the last send was recorded as successful, in which case old archives are
	 * cleared, or when a refusal was recorded, which is then reset. isSendSuccess is always reset,
	 * so a second call returns false unless a new result has been stored in between.
	 */
	public boolean isLogSendSucceed() {		
		
		OnePassLogger.d(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));			
		boolean result = false;		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();

		if (pref.getBoolean("isSendSuccess", false)) {
			OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
			result = true;
			initZipDir();
		}

		if (pref.getBoolean("isDisagree", false)) {
			OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
			editor.putBoolean("isDisagree", false);
			result = true;
		}
		
		editor.putBoolean("isSendSuccess", false);
		editor.commit();

		OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString("") + result);
		OnePassLogger.d(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
		return result;
	}

	public boolean isProcessing() {		
		return isProcessing;
	}

	public boolean isSendLog() {
		return mIsSendLog;
	}
	
	/**
	 * After this call, methods that need the context fail until getInstance(Context, String)
	 * supplies one again.
	 */
	public void release() {
		mContext = null;
	}	
	
	/**
	 * Always returns true; the real outcome reaches the handler later. On the dialog path the
	 * return comes before the user has chosen anything.
	 */
	public boolean sendLog(Handler handler) {
		mOPMainResponseHandler = handler;
		boolean result = true;

		isProcessing = true;
		if (isConfirmDialog()) {
			showLogDialog();
			OnePassLogger.d(CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString(""));
			return true;
		}else{
			mOpLoggerManager.setModuleName("OnePass");

			mOpLoggerManager.sendLogFileWhihServer(new OPHandler(){               
		        @Override
		        public void handleMessage(Message msg) {
		           super.handleMessage(msg);
		           sendResponse();
		        }
		    });		
		}		
		return result;
	}
	
	/**
	 * Archives from a send previously recorded as successful are cleared first, and the flag is
	 * reset so a failure in this run is not mistaken for success.
	 */
	public void sendLogFileWhihServer(Handler handler) {
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		if (pref.getBoolean("isSendSuccess", false)) {
			OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
			initZipDir();
		}

		editor.putBoolean("isSendSuccess", false);
		editor.commit();

		boolean result = true;
		Bundle sendBundle = new Bundle();
		Message msg = handler.obtainMessage();

		// The listing is taken before zipLogFile runs, so it counts only archives left from
		// earlier attempts. Sending goes ahead when new zipping succeeds or older archives exist;
		// for example, a failed zip with two old archives still sends.
		String[] fileList_ = getFileList(mZipDirPath);
		if ((!zipLogFile()) && ((fileList_ == null) || (fileList_.length <= 0))) {
			OnePassLogger.w(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
			result = false;
		} else {
			// Send mode is matched by hash code and value
			String sendMode = getSendMode();
			int hashCode = sendMode.hashCode();
			int modeIndex = -1;
			if (hashCode == 50 && sendMode.equals("")) {
				modeIndex = 0;
			} else if (hashCode == 49 && sendMode.equals("")) {
				modeIndex = 1;
			}
			switch (modeIndex) {
			case 0:
				OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
				// An email send that returns false is stored and reported as a failure.
				if (mOpLoggerSender.sendToEmail(mContext) == false) {
					OnePassLogger.w(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
					result = false;
				}				
				break;
			case 1:
				OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));	
				
				// On success the sender reports through the handler itself. The early return skips
				// storing a result, so isSendSuccess keeps the false written above.
				if (mOpLoggerSender.sendToServer(handler) == true) {
					OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString("") + true);
					OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
					return;
				} else {
					OnePassLogger.w(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
				}				
				result = false;
				break;
			// A send mode that matches no case is reported as a failure.
			default:
				result = false;
				break;
			}			
		}			
		OnePassLogger.i(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString("") + result);
		// Stores the result so the next send or isLogSendSucceed can act on it, then posts it to
		// the handler under "sendResult".
		setLogSendResult(result);		

		sendBundle.putBoolean("sendResult", result);
		msg.setData(sendBundle);
		handler.sendMessage(msg);
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	public void setAgreeMsg(String agreeMsg) {
		mAgreeMsg = agreeMsg;
	}

	/**
	 * Requires an init method to have created the sender first; setSendSvcInfo has the same
	 * requirement.
	 */
	public void setDeviceId(String deviceId) {
		mOpLoggerSender.setDeviceId(deviceId);		
	}

	public void setDeviceLogCollect(String deviceLogCollect) {
		mDeviceLogCollect = deviceLogCollect;
	}
	
	public void setFailMsg(String failMsg) {		
		mFailMsg = failMsg;
	}	

	public void setIsGetAgreement(boolean isPossibleSending) {		
		this.mIsGetAgreement = isPossibleSending;
	}
	
	public void setLogFileName(String logFileName) {
		this.mLogFileName = logFileName;
	}

	public void setLogSendResult(boolean result) {		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isSendSuccess", result);
		editor.commit();
	}

	/**
	 * Stores isDisagree as true, not a success. isLogSendSucceed later reports it and clears it.
	 */
	public void setLogSendSucceed() {		
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));	
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isDisagree", true);	
		editor.commit();
		OnePassLogger.d(mTag, CLASS_NAME, KSCertificateManager.decryptString(""), KSHsm.decodeString(""));		
	}	

	public void setModuleName(String moduleName) {
		this.mModuleName = moduleName;
	}

	/**
	 * Requires a context. If the files directory is F, logs are read from F/LOGFILE/ and archives
	 * are kept in F/LOGFILE/ZIPFILE/.
	 */
	public void setRootDir(){		
		mRootDir = mContext.getFilesDir();
		OnePassLogger.i(mTag, CLASS_NAME, KSHsm.decodeString(""), KSCertificateManager.decryptString("") + mRootDir.getPath());
		mRootDirPath = mRootDir + mLogFileDir;
		mZipDirPath = mRootDirPath + mZipFileDir;
	}	

	public void setSendLog(boolean isSendLog) {
		this.mIsSendLog = isSendLog;
	}

	public void setSendSvcInfo(String serviceCode, String serviceId) {
		mOpLoggerSender.setSvcInfo(serviceCode,serviceId);
	}

	public void setSuccessMsg(String successMsg) {
		mSuccessMsg = successMsg;
	}
}

/*
 * Starts a PIN change through a dialog helper and reports the outcome to a caller's callback.
 * Callers fill a PinChangeParams and call build(), which validates the values and returns a copy.
 * change() packs a new transaction ID, the device ID and the caller's IDs into a Bundle and stores
 * the callback. It then hands the Bundle and this manager's handler to
 * PinDlgSDKHelper.startChange. The handler later reads the "res" code from the message data and
 * calls onSuccess for zero, or onFailure with a mapped code otherwise. The callback is a single
 * field, so each change call replaces the one the handler will use.
 */
package com.priretec.onepass.pin.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.oms.api.OMSPinManager;
import com.priretec.onepass.pin.PinDlgSDKHelper;
import com.priretec.onepass.pin.util.TransactionIdGenerator;
import com.priretec.onepass.pin.util.PinMessages;
import com.priretec.onepass.pin.PinStrings;

/**
 * Class for managing PIN <br>
 * Using callback mechanism
 *
 */
public class PinManager extends OMSPinManager {

	/**
	 * Set by change() and read by handler. It is null until change runs.
	 */
	private ResponseCallback callback;
	private static final String LOG_TAG = "PinManager";

	public interface ResponseCallback {
		void onSuccess(Bundle data);

		void onFailure(int errorCode, String errorMsg, Bundle data);
	}

	/**
	 * Acts as its own builder: setters chain on one instance, and build() copies validated values
	 * into a new one. Values are read back through static getters that take the instance.
	 */
	public static final class PinChangeParams {
		private Context context;
		private String keyId;
		private ResponseCallback callback;
		private String siteId;
		private String svcId;

		public static Context getContext(PinChangeParams obj) {
			return obj.context;
		}

		public static String getKeyId(PinChangeParams obj) {
			return obj.keyId;
		}

		public static String getSiteId(PinChangeParams obj) {
			return obj.siteId;
		}

		public static String getSvcId(PinChangeParams obj) {
			return obj.svcId;
		}

		public static ResponseCallback getCallback(PinChangeParams obj) {
			return obj.callback;
		}

		/**
		 * Checks context, callback, keyId, siteId and svcId in that order and throws on the first
		 * one missing or empty, so each call reports one problem.
		 */
		public PinChangeParams build() throws OPInvalidParameterException {
			if (context == null) {
				throw new OPInvalidParameterException(PinStrings.decode(""));
			} else if (callback == null) {
				throw new OPInvalidParameterException(PinStrings.decode(""));
			} else if (OPByteUtils.isEmpty(keyId)) {
				throw new OPInvalidParameterException(PinStrings.decode(""));
			} else if (OPByteUtils.isEmpty(siteId)) {
				throw new OPInvalidParameterException(PinStrings.decode(""));
			} else if (OPByteUtils.isEmpty(svcId)) {
				throw new OPInvalidParameterException(PinStrings.decode(""));
			}
			// A fresh object is returned, so later setter calls on the builder do not change
			// params already built.
			PinChangeParams params = new PinChangeParams();
			params.context = context;
			params.callback = callback;
			params.keyId = keyId;
			params.siteId = siteId;
			params.svcId = svcId;
			return params;
		}

		public PinChangeParams setContext(Context context) {
			this.context = context;
			return this;
		}

		public PinChangeParams setCallback(ResponseCallback callback) {
			this.callback = callback;
			return this;
		}

		public PinChangeParams setKeyId(String keyId) {
			this.keyId = keyId;
			return this;
		}

		public PinChangeParams setSiteId(String siteId) {
			this.siteId = siteId;
			return this;
		}

		public PinChangeParams setSvcId(String svcId) {
			this.svcId = svcId;
			return this;
		}
	}

	OPHandler handler = new OPHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle resultBundle = msg.getData();
			int resCode = resultBundle.getInt("res");

			// Zero means success, and the whole result Bundle goes to onSuccess.
			if (resCode == 0) {
				callback.onSuccess(resultBundle);
			} else {
				// Codes classified as Android results are offset by 200000, so 7 becomes 200007.
				if (OPResultCode.isAndroid(resCode)) {
					resCode = 200000 + resCode;

				} else {
					// user cancel
					if (resCode == 1) {
						// A non-Android code of 1 becomes 209003, and other non-Android codes pass
						// through unchanged.
						resCode = 209003;
					}
				}

				String resultMsg = PinMessages.decode("");

				callback.onFailure(resCode, resultMsg, resultBundle);
			}
		}
	};

	/**
	 * Interface for changing PIN
	 *
	 * @param params
	 *            @see {@link PinChangeParams}
	 */
	public void change(PinChangeParams params) {

		OnePassLogger.d(LOG_TAG, PinStrings.decode(""), PinStrings.decode(""));

		Bundle info = new Bundle();
		// A new generator per call produces the transaction ID for this request.
		TransactionIdGenerator dCheck = new TransactionIdGenerator();

		info.putString("transaction_id", dCheck.generate());
		// The device ID is derived from the params context, not supplied by the caller.
		info.putString("device_id", OPDeviceManager.getDeviceID(PinChangeParams.getContext(params)));
		info.putString("key_id", PinChangeParams.getKeyId(params));
		info.putString("siteId", PinChangeParams.getSiteId(params));
		info.putString("", PinChangeParams.getSvcId(params));
		// Stored before startChange so the handler has a callback when the result message arrives.
		callback = PinChangeParams.getCallback(params);
		// Passing this manager's handler is how the dialog's result comes back to the callback.
		PinDlgSDKHelper pinDlgSdkHelper = new PinDlgSDKHelper(PinChangeParams.getContext(params), handler);
		pinDlgSdkHelper.startChange(info);
	}
}

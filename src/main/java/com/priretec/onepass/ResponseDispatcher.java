/*
 * Holds the caller's ResponseCallback with its request code and delivers one result to it.
 * postResult hands handleResult to a new OPHandler through postDelayed with zero delay instead of
 * calling it directly. handleResult logs the code, message and data, then picks the callback
 * method.
 */
package com.priretec.onepass;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.util.ObjectCheck;

/**
 * 응답 결과를 사용자 callback 으로 전달하는 class  
 *
 */
public class ResponseDispatcher 
{
	private OnePassManager.ResponseCallback callback;

	private int requestCode;
	
	public ResponseDispatcher(OnePassManager.ResponseCallback _callback, int _requestCode) 
	{
		this.callback = _callback;

		this.requestCode = _requestCode;
	}

	public OnePassManager.ResponseCallback getCallback() {
		return callback;
	}

	public int getRequestCode() {
		return requestCode;
	}
	
	/**
	 * 응답 결과를 callback thread 로 넘기는 함수 
	 */
	public void postResult(final int resultCode, final String message, final Bundle data, final Context appContext)
	{
		OPHandler handler = new OPHandler();
		// The lambda captures the final parameters, so the delivered values are fixed at the
		// moment of the post.
		handler.postDelayed(() -> handleResult(resultCode, message, data, appContext), 0);
	}

	private void handleResult(int resultCode, String message, Bundle data, Context appContext) {
		String tag = ObjectCheck.xorDecode("");
		String log = new StringBuilder()
				.insert(0, ResponseManager.decodeString(""))
				.append(resultCode)
				.toString();
		OnePassLogger.i("", tag, log);

		tag = ObjectCheck.xorDecode("");
		log = new StringBuilder()
				.insert(0, ResponseManager.decodeString(""))
				.append(message)
				.toString();
		OnePassLogger.i("", tag, log);

		tag = ObjectCheck.xorDecode("");
		log = new StringBuilder()
				.insert(0, ResponseManager.decodeString(""))
				.append(data)
				.toString();
		OnePassLogger.i("", tag, log);

		// Only 101200 counts as success and passes data unchanged. Every other code reaches
		// onFailure after RaonResultCode maps the code, and the message using appContext, into
		// their formatted forms.
		if (resultCode == 101200) {
			callback.onSuccess(data);
		} else {
			String formatedMessage = RaonResultCode.getFormatedMessage(resultCode, message, appContext);
			int formattedCode = RaonResultCode.getFormattedCode(resultCode);
			callback.onFailure(formattedCode, formatedMessage, data);
		}
	}
}

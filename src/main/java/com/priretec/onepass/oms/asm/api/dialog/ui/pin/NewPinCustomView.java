package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A host-drawn PIN pad that stands in for the SDK's PIN screen: it gets the request (the same
 * extras as NewPinActivity) and the ASM's result receiver, tells its status listener when input
 * starts, and answers like the screen does.
 */
public abstract class NewPinCustomView extends LinearLayout {

    /** Told when the PIN input starts. */
    public interface AuthnrStatusListener {
        void onAuthnrStart(NewPinCustomView view, int type, CancelCallback cancelCallback, Bundle extras);
    }

    /** Cancels the PIN input. */
    public interface CancelCallback {
        void onCancel();
    }

    private ResultReceiver resultReceiver;
    private Bundle request;
    private AuthnrStatusListener authnrStatusListener = (view, type, cancel, extras) -> { };

    public NewPinCustomView(Context context) {
        super(context);
    }

    public NewPinCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPinCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 1 registration, 2 authentication. */
    public abstract int getMode();

    /** One key of the pad: its position and value. */
    public abstract void input(int index, int value);

    public void setResultReceiver(ResultReceiver resultReceiver) {
        this.resultReceiver = resultReceiver;
    }

    public ResultReceiver getResultReceiver() {
        return resultReceiver;
    }

    /** Takes the request the PIN screen would have been started with. */
    public void process(Intent intent) {
        this.request = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
    }

    public Bundle getRequest() {
        return request;
    }

    public AuthnrStatusListener getAuthnrStatusListener() {
        return authnrStatusListener;
    }

    public void setAuthnrStatusListener(AuthnrStatusListener listener) {
        this.authnrStatusListener = listener;
    }

    /** Ends the input as cancelled. */
    public CancelCallback getCancelCallback() {
        return () -> NewPinActivity.sendResult(resultReceiver, NewPinActivity.RESULT_CANCEL, null);
    }
}

package app.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.toast.ToastUtils;

/**
 * Shows a scan toast (ToastUtils.showToastForCode, the message's what is the code) on the looper
 * it was made for, when the toast was asked for on another thread.
 */
public final class ToastHandler extends Handler {
    public final Context context;

    public ToastHandler(Context context, Looper looper) {
        super(looper);
        this.context = context;
    }

    @Override
    public void handleMessage(Message message) {
        ToastUtils.showToastForCode(context, message.what);
    }
}

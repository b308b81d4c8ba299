/*
 * Shows toasts through the single static toast of AxMainService when kind is 0. Handlers of any
 * other kind leave messages to Handler's default handling and to any Callback given to the
 * three-argument constructor.
 */
package app.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.welvovio.sslvpncservice.service.AxMainService;

/**
 * Handler для вывода Toast-сообщений.
 *
 * handleMessage: message.what == 0 → Toast.LENGTH_LONG, else → Toast.LENGTH_SHORT
 */
public class ToastHandler extends Handler {

    public final int kind;

    public ToastHandler() {
        super();
        this.kind = 0;
    }

    public ToastHandler(Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        if (kind == 2) {
            Looper.getMainLooper();
        } else if (kind != 3) {
            Looper.getMainLooper();
        }
    }

    public ToastHandler(Looper looper, Handler.Callback callback, int kind) {
        super(looper, callback);
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message message) {
        if (kind != 0) {
            super.handleMessage(message);
            return;
        }
        try {
            // A what of 0 gives a long toast and any other value a short one. A null obj throws
            // inside the try and is caught, so nothing is shown.
            AxMainService.toast.setDuration(message.what == 0
                    ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            AxMainService.toast.setText(message.obj.toString());
            AxMainService.toast.show();
        } catch (Exception e) {
        }
    }
}

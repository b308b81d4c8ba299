package app.scan;

import android.os.Handler;
import android.os.Message;

import app.settings.EventListener;

/**
 * The scan worker's listener of the engine's check events: counts the files, keeps the one being
 * scanned and the detections, and sends the progress (message 0 with the worker's progress
 * bundle); at the end of the check the handler gets message 97 (results).
 */
public final class ScanEventListener implements EventListener {
    public static final int CB_START = 0;
    public static final int CB_FILE_START = 1;
    public static final int CB_FILE_END = 2;
    public static final int CB_END = 3;

    public final ScanWorker worker;

    public ScanEventListener(ScanWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onEvent(int code, String text) {
        Handler handler = worker.handler;
        switch (code) {
            case CB_START:
                worker.scannedItems = 0;
                worker.foundCount = 0;
                return;
            case CB_FILE_START:
                worker.currentPath = text;
                worker.totalItems = Math.max(worker.totalItems, worker.scannedItems + 1);
                return;
            case CB_FILE_END: {
                worker.scannedItems++;
                if (text != null && text.length() > 0) {
                    worker.foundCount++;
                    worker.threatCount++;
                }
                Message message = handler.obtainMessage(0);
                message.setData(ScanWorker.buildProgressBundle(worker));
                handler.sendMessage(message);
                return;
            }
            case CB_END:
                handler.sendEmptyMessage(97);
                return;
            default:
                return;
        }
    }
}

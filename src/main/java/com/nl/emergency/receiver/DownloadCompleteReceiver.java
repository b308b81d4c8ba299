/*
 * Reacts to the DownloadManager completion broadcast by looking up the download named by the
 * intent's id and showing a short toast for success or failure.
 */
package com.nl.emergency.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

/** Tells the user when a file the app asked DownloadManager for has finished or failed. */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * The context given at construction serves both the system-service lookup and the toast; the
     * receiverContext passed to onReceive goes unused.
     */
    public final Context context;

    public DownloadCompleteReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Starts false, so a null cursor or a missing row is reported as a failure.
        boolean success = false;
        // try-with-resources closes the cursor even if reading the status column throws.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                // Any status other than STATUS_SUCCESSFUL is shown as a failure.
                success = status == DownloadManager.STATUS_SUCCESSFUL;
            }
        }
        Toast.makeText(context, success ? "다운로드가 완료되었습니다." : "다운로드에 실패하였습니다.", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Turns the result list into a JSON array and POSTs it to the target URL as UTF-8 JSON, on this
 * thread. Each element must be a Map; it is copied key by key into a JSONObject, with keys
 * converted by String.valueOf. Any failure is only logged and ends the thread, whether it is a
 * malformed URL, a non-Map element or a network error; nothing is retried or reported back.
 */
package app.database;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * Sends a scan's detections to the report address the scan was started with: one POST of a JSON
 * array, one object per detected app (the columns of the result database).
 */
public final class ResultSendThread extends Thread {
    public final Context context;
    public final String target;
    public final ArrayList results;

    public ResultSendThread(Context context, String target, ArrayList results) {
        this.context = context;
        this.target = target;
        this.results = results;
    }

    @Override
    public void run() {
        try {
            JSONArray body = new JSONArray();
            for (Object item : results) {
                JSONObject entry = new JSONObject();
                for (Object o : ((Map) item).entrySet()) {
                    Map.Entry e = (Map.Entry) o;
                    entry.put(String.valueOf(e.getKey()), e.getValue());
                }
                body.put(entry);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Only connecting is limited, to 3 seconds; no read timeout is set here.
            connection.setConnectTimeout(3000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the exchange; the reply body is never read.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            Log.e("", String.valueOf(e.getMessage()));
        }
    }
}

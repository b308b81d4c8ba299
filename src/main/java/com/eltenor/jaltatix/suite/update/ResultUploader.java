/*
 * Sends a JSON result to a server as an HTTP POST when run, so it can be handed to a thread or
 * executor. The URL is parsed once in the constructor, and run() opens one connection, writes the
 * body, checks the status and disconnects in finally; failures are only logged or printed and
 * nothing is reported back to the caller.
 */
package com.eltenor.jaltatix.suite.update;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ResultUploader implements Runnable{

    private URL serverUrl;
    private String resultJson;

    /**
     * A malformed URL is rethrown unchecked, so a bad address fails at construction rather than
     * later in run().
     */
    public ResultUploader(String url, String jsonString){
        try {
            serverUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        resultJson = jsonString;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection)serverUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setUseCaches(false);

            BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
            bufWriter.write(resultJson);
            // The body is flushed and closed before getResponseCode, which then waits for the
            // server's reply to the finished request.
            bufWriter.flush();
            bufWriter.close();

            // Update 가 실패하더라도 문제를 막을수는 없다.
            // Log 만 남기고 넘어가자.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("suite result uploader", "Update fail - " + serverUrl.toString());
                Log.w("suite result uploader", conn.getResponseCode() + conn.getResponseMessage());
                return;
            }
        } catch (MalformedURLException e) {
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

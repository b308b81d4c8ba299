/*
 * Routes each server reply to MainProcessor according to the command that produced it. A bundle
 * whose RESULT is false ends the request with the transport error. A reply with no command ends it
 * with 206020. Service and token commands pass the raw body to handleServerResponse. A
 * local-auth-fail report reply ends the request with the stored fail context's code. Every other
 * command is read as the job list, which is stored and then either opens the plain-text view or
 * starts the first job. All outcomes leave through deliverResult, handleServerResponse or
 * handleJobResult.
 */
package com.priretec.onepass;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.context.FailAuthContext;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacet;
import com.priretec.onepass.state.JobListManager;

import org.json.JSONObject;

/**
 * Handles the server replies to MainProcessor's posts (RaonHttpRequest's RESULT, COMMAND_ID and
 * DATA). A failed post ends the request. A service or token request reply carries the trId, a
 * local-auth-fail report reply the lock status, and any other reply (bizReqCheck) the job list,
 * which starts the first job. The reply keys that the SDK hides elsewhere are hidden here too.
 */
class MainResponseHandler extends OPHandler {
    private static final String TAG = "OPMainProcessor";
    final MainProcessor owner;

    MainResponseHandler(MainProcessor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        // The command id names the post this reply answers and chooses the branch below.
        String command = data.getString(RaonHttpRequest.COMMAND_ID);
        OnePassLogger.i(TAG, "MainResponseHandler", "command : " + command);

        if (!data.getBoolean(RaonHttpRequest.RESULT)) {
            // 206019 stands in only when the bundle has no ERRORCODE.
            MainProcessor.deliverResult(owner, data.getInt(RaonHttpRequest.ERRORCODE, 206019),
                    data.getString(RaonHttpRequest.ERRORMSG), null);
            return;
        }
        String body = data.getString(RaonHttpRequest.DATA);

        // A switch on a null String throws NullPointerException, so a missing command is caught
        // here first.
        if (command == null) {
            MainProcessor.deliverResult(owner, 206020, null, null);
            return;
        }
        switch (command) {
            // These seven commands share one handler, which receives the body unparsed.
            case "requestServiceRegist":
            case "requestServiceRelease":
            case "requestServiceAuth":
            case "requestTokenUpdate":
            case "requestTokenSelect":
            case "checkTokenStatus":
            case "deleteTokens":
                MainProcessor.handleServerResponse(owner, body);
                break;
            case "reportLocalAuthFail":
                FailAuthContext failed = MainProcessor.getFailAuthContext(owner);
                // When no fail context is stored, the request ends with 206020 and a null message,
                // but the reply body is still turned into result data.
                MainProcessor.deliverResult(owner, failed != null ? failed.getResultCode() : 206020,
                        failed != null ? failed.getResultMsg() : null,
                        MainProcessor.buildResultData(owner, body));
                break;
            default:
                // Any command not listed above, bizReqCheck included, is read as a job-list reply.
                startJobs(body);
                break;
        }
    }

    // The job-list reply: {resultCode, <message>, <data>{<main job>, <job list>}}.
    private void startJobs(String body) {
        try {
            JSONObject reply = new JSONObject(body);
            // The code is compared as text and converted to int only on mismatch. A non-numeric
            // code then throws NumberFormatException, which the catch below reports as 206020.
            String resultCode = reply.getString("resultCode");
            if (!OPResultCode.SERVER_RESULTCODE_OK.equals(resultCode)) {
                MainProcessor.deliverResult(owner, Integer.parseInt(resultCode),
                        reply.optString(DiscoveryProcessor.decodeString("")), null);
                return;
            }
            JSONObject result = reply.getJSONObject(TrustedFacet.decodeString(""));
            // Each job-list reply builds a fresh list that setJobInfo puts in place of the
            // processor's current one.
            JobListManager jobs = new JobListManager();
            jobs.setMainJobName(result.optString(DiscoveryProcessor.decodeString("")));
            jobs.parseJobs(result.getJSONArray(TrustedFacet.decodeString("")));
            MainProcessor.setJobInfo(owner, jobs);
            // When startPlainView returns false, the first job starts at once. handleJobResult
            // receives a 101200 success with no extras, which moves the request on to its next
            // job.
            if (!MainProcessor.startPlainView(owner)) {
                MainProcessor.handleJobResult(owner, 101200, null);
            }
        } catch (Exception e) {
            // A malformed reply, such as missing keys or invalid JSON, ends the request with
            // 206020 and the exception's message.
            OnePassLogger.e(TAG, "MainResponseHandler", String.valueOf(e.getMessage()));
            MainProcessor.deliverResult(owner, 206020, e.getMessage(), null);
        }
    }
}

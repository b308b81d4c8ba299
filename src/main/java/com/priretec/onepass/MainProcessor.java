/*
 * Coordinates one client request from start to finish and returns a single result code, message
 * and optional Bundle to the callback registered under the request's transaction id. handleIntent
 * reads the intent extras, stores the context and intent, and clears per-request state. It then
 * either sends a direct business or token request, or asks the server for a job list. Server
 * answers come back through responseHandler, and job outcomes through jobHandler, both by way of
 * the static accessors. Each job then runs on a lazily created flow object until a "complete" job
 * triggers finishTransaction. The static inProgress flag and OnePassSessionState are shared across
 * instances.
 */
package com.priretec.onepass;

import app.util.GeneralUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.priretec.onepass.activity.OPPlainViewActivity;
import com.priretec.onepass.api.OPUtil;
import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.context.FailAuthContext;
import com.priretec.onepass.context.JobListContext;
import com.priretec.onepass.context.LockStatusContext;
import com.priretec.onepass.context.MultiSignDataContext;
import com.priretec.onepass.context.RequestAuthContext;
import com.priretec.onepass.context.RequestDregContext;
import com.priretec.onepass.context.RequestRegContext;
import com.priretec.onepass.context.RequestTokenDeleteContext;
import com.priretec.onepass.context.RequestTokenSaveContext;
import com.priretec.onepass.context.RequestTokenSelectContext;
import com.priretec.onepass.context.RequestTokenStatusContext;
import com.priretec.onepass.fido.uaf.protocol.TrustedFacet;
import com.priretec.onepass.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.priretec.onepass.state.JobListManager;
import com.priretec.onepass.state.OnePassSessionState;
import com.priretec.onepass.state.ServerEndpoints;
import com.priretec.onepass.struct.AppendJob;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.AuthKeyManager;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-request state between the asynchronous server and job callbacks, so one instance
 * should serve one request at a time; handleIntent resets the job list and flow objects before
 * each new request.
 */
public class MainProcessor
{
    private static final String TAG = "OPMainProcessor";
    /**
     * Static, so every MainProcessor shares it; sendResultToCaller sets it back to false just
     * before a result is posted on the direct path.
     */
    private static boolean inProgress = false;
    private final int timeoutMillis = 10001;
    /**
     * Read from the intent with a default of -1; 6 routes handleIntent to dispatchRequest, while 7
     * and 9 choose a different job-list API method in requestJobList.
     */
    private int requestType;
    /**
     * Key used by sendResultToCaller to find the caller's callback; it is only overwritten when
     * the intent carries the matching extra, so a missing extra keeps the previous request's id.
     */
    private String transactionId;
    private String svcTrId;
    /**
     * Kept so dispatchJob can read expected transaction or hash arrays from the original intent
     * after the asynchronous job-list round trip.
     */
    private Intent requestIntent;
    /**
     * Built by reportLocalAuthFail and exposed to the handlers through getFailAuthContext.
     */
    private FailAuthContext failAuthContext = null;
    /**
     * Job list and cursor for the current request; the handlers install it with setJobInfo,
     * handleJobResult advances it, and a failed job result or resetState clears it.
     */
    private JobListManager jobInfo;
    /**
     * Registration flow created on the first Reg job and reused, with a fresh context, for later
     * Reg jobs of the same request.
     */
    private OPRegisterFlow spassJobHandler;
    private AuthenticationFlow authJobHandler;
    private DeregisterOperation tokenJobHandler;
    private Pkcs7SignProcessor pluginJobHandler;
    private Context context = null;
    private Handler handler = null;
    /**
     * When true, startPlainView opens the plain-data screen for a p7Sign job, and the same flag is
     * passed to AuthenticationFlow.
     */
    private boolean isPlainView = false;
    /**
     * The UTF-8 default only lasts until readIntentExtras replaces it with the intent value, which
     * Intent.getStringExtra returns as null when the extra is absent.
     */
    private String charsetName = "UTF-8";
    /**
     * Cleared by resetState and passed as the service id to every flow object.
     */
    private String deviceKey = null;
    private boolean flagS = false;
    private AlertDialog dialog = null;

    /**
     * Returns true only when log collection is on, sending is enabled, the last send did not
     * succeed and a log file exists; in that case it first reports 209003 to the caller. Otherwise
     * it returns false and sends nothing.
     */
    private boolean sendPendingLog()
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        if (OPLoggerManager.getIsCollectLog())
        {
            OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

            OPLoggerManager logger = OPLoggerManager.getInstance(TrustedFacet.decodeString(""));
            // The device id is set on every call, before any send, so the uploaded log carries
            // this device.
            logger.setDeviceId(OPDeviceManager.getDeviceID(context));

            // Service URL and package information are attached only for one particular send mode;
            // other modes keep whatever the logger already holds.
            if (logger.getSendMode().equals(""))
            {
                OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
                logger.setSendSvcInfo(ServerEndpoints.getBaseUrl(), OnePassSessionState.getMessage());
            }

            if (logger.isSendLog() && !logger.isLogSendSucceed() && logger.getIsFileExist())
            {
                OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                        TrustedFacet.decodeString(""));
                sendResultToCaller(209003, "", null);
                OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                        TrustedFacet.decodeString(""));
                return true;
            }
        }

        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                TrustedFacet.decodeString(""));
        return false;
    }

    /**
     * Sends a request that needs no job list: the type extra picks one of the request contexts,
     * its JSON body, the target URL and the API method name. The server's answer goes to
     * responseHandler. For an unknown type, or a type with no body, it returns after logging and
     * reports nothing to the caller.
     */
    private void dispatchRequest(Intent intent)
    {
        OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), "");

        String type = null;
        String baseUrl = null;

        if (intent.hasExtra(DiscoveryProcessor.decodeString("")))
        {
            type = intent.getStringExtra(TrustedFacet.decodeString(""));
        }

        // A base URL in the intent is stored globally before any endpoint getter runs, so the URLs
        // chosen below are read after it has been set.
        if (intent.hasExtra(DiscoveryProcessor.decodeString(""))) {
            baseUrl = intent.getStringExtra(TrustedFacet.decodeString(""));
            ServerEndpoints.setBaseUrl(baseUrl);
        }

        // Default target; every case that actually builds a body replaces it with the biz-request
        // or token URL.
        String endpoint = ServerEndpoints.getDeviceBizUrl();

        OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(transactionId).toString());

        String apiMethod;
        String requestBody = null;

        // Two-step string switch: the hash code narrows the candidates, and equals confirms an
        // exact match, yielding typeCode 0 to 9; anything else leaves -1 and falls to the default
        // case.
        int typeCode = -1;
        switch (type.hashCode())
        {
            case 49:
                if (type.equals(""))
                {
                    typeCode = 0;
                }
                break;
            case 50:
                if (type.equals(""))
                {
                    typeCode = 1;
                }
                break;
            case 51:
                if (type.equals(""))
                {
                    typeCode = 2;
                }
                break;
            case 52:
                if (type.equals(""))
                {
                    typeCode = 3;
                }
                break;
            case 53:
                if (type.equals(""))
                {
                    typeCode = 4;
                }
                break;
            case 54:
                if (type.equals(DiscoveryProcessor.decodeString("")))
                {
                    typeCode = 5;
                }
                break;
            case 56:
                if (type.equals(""))
                {
                    typeCode = 6;
                }
                break;
            case 57:
                if (type.equals(TrustedFacet.decodeString("")))
                {
                    typeCode = 7;
                }
                break;
            case 1567:
                if (type.equals(DiscoveryProcessor.decodeString("")))
                {
                    typeCode = 8;
                }
                break;
            case 1568:
                if (type.equals(TrustedFacet.decodeString("")))
                {
                    typeCode = 9;
                }
                break;
            default:
                break;
        }
        // Cases 0 to 2 fill identical fields and send them to the biz-request URL, differing only
        // in context class and method name; cases 6 to 9 go to the token URL; cases 3, 4, 5 and
        // the default leave requestBody null.
        switch (typeCode)
        {
            case 0:
                OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
                RequestRegContext regContext = new RequestRegContext();
                regContext.setSvcTrId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                regContext.setSiteId(intent.getStringExtra(TrustedFacet.decodeString("")));
                regContext.setSvcId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                regContext.setLoginId(intent.getStringExtra(TrustedFacet.decodeString("")));
                regContext.setTranData(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                regContext.setVerifyType(intent.getStringExtra(TrustedFacet.decodeString("")));
                regContext.setAppId(OPUtil.getAppID(context));
                regContext.setDeviceId(OPUtil.getDeviceID(context));

                requestBody = regContext.toJSON();
                endpoint = ServerEndpoints.getBizRequestUrl();
                apiMethod = "requestServiceRegist";
                break;

            case 1:
                OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
                RequestDregContext dregContext = new RequestDregContext();
                dregContext.setSvcTrId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                dregContext.setSiteId(intent.getStringExtra(TrustedFacet.decodeString("")));
                dregContext.setSvcId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                dregContext.setLoginId(intent.getStringExtra(TrustedFacet.decodeString("")));
                dregContext.setTranData(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                dregContext.setVerifyType(intent.getStringExtra(TrustedFacet.decodeString("")));
                dregContext.setAppId(OPUtil.getAppID(context));
                // The release request takes its device id from OPDeviceManager, whereas the
                // register and auth cases use OPUtil.
                dregContext.setDeviceId(OPDeviceManager.getDeviceID(context));

                requestBody = dregContext.toJSON();
                endpoint = ServerEndpoints.getBizRequestUrl();
                apiMethod = "requestServiceRelease";
                break;

            case 2:
                OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
                RequestAuthContext authContext = new RequestAuthContext();
                authContext.setSvcTrId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                authContext.setSiteId(intent.getStringExtra(TrustedFacet.decodeString("")));
                authContext.setSvcId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                authContext.setLoginId(intent.getStringExtra(TrustedFacet.decodeString("")));
                authContext.setTranData(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                authContext.setVerifyType(intent.getStringExtra(TrustedFacet.decodeString("")));
                authContext.setAppId(OPUtil.getAppID(context));
                authContext.setDeviceId(OPUtil.getDeviceID(context));

                requestBody = authContext.toJSON();
                endpoint = ServerEndpoints.getBizRequestUrl();
                apiMethod = "requestServiceAuth";
                break;

            // These types only log and set no body, so the empty-body check below ends the call.
            case 3:
                OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
                apiMethod = null;
                break;

            case 4:
                OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
                apiMethod = null;
                break;

            case 5:
                OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
                apiMethod = null;
                break;

            case 6:
                OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
                RequestTokenSaveContext saveContext = new RequestTokenSaveContext();
                saveContext.setSvcTrId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                saveContext.setSiteId(intent.getStringExtra(TrustedFacet.decodeString("")));
                saveContext.setSvcId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                saveContext.setLoginId(intent.getStringExtra(TrustedFacet.decodeString("")));
                saveContext.setVerifyType(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                saveContext.setDeviceId(OPDeviceManager.getDeviceID(context));
                // The package information comes from the session state rather than from the
                // intent.
                saveContext.setPackageNms(OnePassSessionState.getMessage());
                saveContext.setSdkVersion("");
                saveContext.setOsKind("");

                requestBody = saveContext.toJSON();
                endpoint = ServerEndpoints.getTokenUrl();
                apiMethod = "requestTokenUpdate";
                break;

            case 7:
                OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
                RequestTokenSelectContext selectContext = new RequestTokenSelectContext();
                selectContext.setSvcTrId(intent.getStringExtra(TrustedFacet.decodeString("")));
                selectContext.setSiteId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                selectContext.setSvcId(intent.getStringExtra(TrustedFacet.decodeString("")));
                selectContext.setLoginId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                selectContext.setVerifyType(intent.getStringExtra(TrustedFacet.decodeString("")));
                selectContext.setDeviceId(OPDeviceManager.getDeviceID(context));
                selectContext.setPackageNms(OnePassSessionState.getMessage());
                selectContext.setSdkVersion("");
                selectContext.setOsKind("");

                requestBody = selectContext.toJSON();
                endpoint = ServerEndpoints.getTokenUrl();
                apiMethod = "requestTokenSelect";
                break;

            case 8:
                OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
                RequestTokenStatusContext statusContext = new RequestTokenStatusContext();
                statusContext.setSiteId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                statusContext.setSvcId(intent.getStringExtra(TrustedFacet.decodeString("")));
                statusContext.setLoginId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                statusContext.setDeviceId(OPDeviceManager.getDeviceID(context));

                // The status check sends the key id held by AuthKeyManager as the token serial
                // number instead of taking one from the intent.
                statusContext.setTokenSN(AuthKeyManager.getInstance(context).getKeyId());
                statusContext.setSdkVersion("");
                statusContext.setOsKind("");

                requestBody = statusContext.toJSON();
                endpoint = ServerEndpoints.getTokenUrl();
                apiMethod = "checkTokenStatus";
                break;

            case 9:
                OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
                // The delete request is the only one that takes the token serial number from the
                // intent.
                String serialNo = intent.getStringExtra(TrustedFacet.decodeString(""));
                RequestTokenDeleteContext deleteContext = new RequestTokenDeleteContext();
                deleteContext.setSiteId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                deleteContext.setSvcId(intent.getStringExtra(TrustedFacet.decodeString("")));
                deleteContext.setLoginId(intent.getStringExtra(DiscoveryProcessor.decodeString("")));
                deleteContext.setVerifyType(intent.getStringExtra(TrustedFacet.decodeString("")));
                deleteContext.setDeviceId(OPDeviceManager.getDeviceID(context));
                deleteContext.setTokenSN(serialNo);
                deleteContext.setPackageNm(OnePassSessionState.getMessage());
                deleteContext.setSdkVersion("");
                deleteContext.setOsKind("");

                requestBody = deleteContext.toJSON();
                endpoint = ServerEndpoints.getTokenUrl();
                apiMethod = "deleteTokens";
                break;

            default:
                apiMethod = null;
        }
        // A body must exist and be non-empty before anything is sent; for example, typeCode 3
        // reaches here with requestBody still null and returns.
        if ((requestBody == null) || (requestBody.isEmpty()))
        {
            OnePassLogger.e("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
            OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
            return;
        }
        // baseUrl is only set from the current intent, so a request without the base URL extra
        // stops here even when ServerEndpoints already holds a URL.
        if ((baseUrl == null) || (baseUrl.isEmpty()))
        {
            OnePassLogger.e("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
            OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
            return;
        }

        OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(baseUrl).toString());

        RaonHttpRequest.response(endpoint, apiMethod, requestBody, responseHandler);

        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
    }

    /**
     * Entry point for a request: the extras are read before the context is stored, and the
     * per-request objects are cleared before any network call. Type 6 is handled by
     * dispatchRequest; every other type starts with requestJobList.
     */
    public void handleIntent(Intent intent, Context context)
    {
        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));

        OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                TrustedFacet.decodeString(""));

        String sdkLabel = DiscoveryProcessor.decodeString("");
        StringBuilder sdkMessage = new StringBuilder().insert(0, TrustedFacet.decodeString(""));
        // Logs the platform API level together with the request.
        GeneralUtils.appendIntAndLog(Build.VERSION.SDK_INT, "OPMainProcessor", sdkLabel, sdkMessage);

        readIntentExtras(intent);

        this.context = context;
        requestIntent = intent;

        // Runs before any request goes out, so flow objects and the job list from an earlier
        // request cannot leak into this one.
        resetState(null);

        if (requestType == 6)
        {
            dispatchRequest(intent);
        } else
        {
            requestJobList();
        }

        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
    }

    /**
     * Copies the request parameters from the intent into fields: transaction id, request type (-1
     * when absent), plain-view flag, charset, and service transaction id.
     */
    private void readIntentExtras(Intent intent)
    {
        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));

        // Calls getExtras().toString() directly, so the intent is expected to carry an extras
        // bundle.
        OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(intent.getExtras().toString())
                .toString());

        if (intent.hasExtra(DiscoveryProcessor.decodeString("")))
            transactionId = intent.getStringExtra(TrustedFacet.decodeString(""));

        requestType = intent.getIntExtra(DiscoveryProcessor.decodeString(""), -1);

        isPlainView = intent.getBooleanExtra(TrustedFacet.decodeString(""), false);

        charsetName = intent.getStringExtra(DiscoveryProcessor.decodeString(""));

        // svcTrId is only replaced when its extra is present and otherwise keeps its earlier
        // value; it is later passed to the flows as the session key.
        if (intent.hasExtra(TrustedFacet.decodeString("")))
            svcTrId = intent.getStringExtra(DiscoveryProcessor.decodeString(""));

        OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(transactionId).toString());

        OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(requestType)
                .toString());

        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""),
                DiscoveryProcessor.decodeString(""));
    }

    /**
     * Returns the first Auth job's transaction to the caller without running the authentication
     * flow. An empty transaction yields 206079. A present one is Base64URL-decoded into
     * "transactionContent" with 101200. When there is no Auth job at all, it returns without
     * notifying the caller.
     */
    private void startAuthJob()
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        String transaction = null;
        // Stops at the first Auth job; a later Auth job in the list is ignored.
        for (InfoJob job : this.jobInfo.getJobs())
        {
            if ("Auth".equals(job.getJob()))
            {
                transaction = job.getTransaction();
                break;
            }
        }

        if (transaction == null)
        {
            OnePassLogger.w("OPMainProcessor", TrustedFacet.decodeString(""),
                    DiscoveryProcessor.decodeString(""));
            OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""),
                    DiscoveryProcessor.decodeString(""));
            return;
        }

        int resultCode;
        String resultMsg;

        Bundle resultBundle = new Bundle();
        // The session's output text is put into the result in both branches.
        resultBundle.putString("", OnePassSessionState.getOutputText());
        if (transaction.isEmpty())
        {
            resultMsg = TrustedFacet.decodeString("");
            resultCode = 206079;
        } else
        {
            resultBundle.putByteArray("transactionContent", Base64URLHelper.decodeUrlString(transaction));
            resultMsg = DiscoveryProcessor.decodeString("");
            resultCode = 101200;
        }

        sendResultToCaller(resultCode, resultMsg, resultBundle);

        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
    }

    /**
     * Asks the device-biz endpoint for the jobs of the current transaction, using the transaction
     * id stored in OnePassSessionState and the device id; the list arrives through
     * responseHandler. It always returns 0.
     */
    private int requestJobList()
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        JobListContext jobListContext = new JobListContext();
        jobListContext.setTrId(OnePassSessionState.getOutputText());
        jobListContext.setDeviceId(OPDeviceManager.getDeviceID(context));
        String isSpass = TrustedFacet.decodeString("");

        // The extra-authenticator flag changes from its default only when an app id is set, the
        // brand check matches and the feature is enabled on this context; each failing check just
        // logs.
        if (AdditionalSPassResponseContext.getAppId() != null)
        {
            if (RaonUtil.isBrandMatched())
            {
                if (RaonUtil.isFeatureEnabled(context))
                    isSpass = DiscoveryProcessor.decodeString("");
            } else
            {
                OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
            }
        } else
        {
            OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
        }

        jobListContext.setIsSpass(isSpass);
        jobListContext.setOsKind("");
        jobListContext.setSdkVersion("");
        jobListContext.setPackageNm(context.getPackageName());

        String requestBody = jobListContext.toJSON();

        // Request type 7 and type 9 each use their own API method name; every other type uses
        // "bizReqCheck".
        if (requestType == 7) {
            RaonHttpRequest.response(ServerEndpoints.getDeviceBizUrl(), TrustedFacet.decodeString(""), requestBody, responseHandler);
        } else if (requestType == 9) {
            RaonHttpRequest.response(ServerEndpoints.getDeviceBizUrl(), DiscoveryProcessor.decodeString(""), requestBody, responseHandler);
        } else {
            RaonHttpRequest.response(ServerEndpoints.getDeviceBizUrl(), "bizReqCheck", requestBody, responseHandler);
        }

        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
        return 0;
    }

    /**
     * Always returns an empty string whatever the flag is; only logs.
     */
    private String buildEmptyResult(boolean cancelTransaction)
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        return "";
    }

    /**
     * Advances the job list after a job reports back. Any code other than 101200 clears the list
     * and reports 206017 (returns -1). Success with jobs left takes the next job and either
     * finishes with "complete" or dispatches it (returns 0). Success with no list or no jobs
     * reports 206018 (returns -2).
     */
    private int handleJobResult(int result, Bundle extras)
    {
        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
        OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(result)
                .toString());

        if (result != 101200)
        {
            OnePassLogger.e("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));

            // reset() runs before the reference is dropped, so later callbacks of this request see
            // jobInfo as null.
            jobInfo.reset();
            jobInfo = null;

            int resultMsgId = RaonUtil.getResourceId(DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""), context);
            sendResultToCaller(206017, context.getString(resultMsgId), null);
            return -1;
        }

        if ((jobInfo != null) && (jobInfo.getJobCount() > 0))
        {
            OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(jobInfo.getJobCount()).toString());
            OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(jobInfo.getJobCursor()).toString());

            // nextJob moves the cursor, so each successful callback runs the following entry; for
            // example, a list of Auth then complete finishes on the second callback.
            InfoJob job = jobInfo.nextJob();

            // A null job or one with an empty name returns 0 without sending anything to the
            // caller.
            if ((job != null) && (!job.getJob().isEmpty()))
            {
                if ("complete".equals(job.getJob()))
                {
                    // buildEmptyResult only logs and its return value is not kept, so both
                    // main-job cases still go on to finishTransaction.
                    if (("".equals(jobInfo.getMainJobName())) || (DiscoveryProcessor.decodeString("").equals(jobInfo.getMainJobName())))
                        buildEmptyResult(true);

                    finishTransaction(jobInfo.getLocalizedMainJobName(context), jobInfo.getMainJobName(), extras);
                } else
                {
                    dispatchJob(job);
                }
            }

            OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
            return 0;
        }

        // Reached on success when jobInfo is null or holds no jobs.
        OnePassLogger.e("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));

        int resultMsgId = RaonUtil.getResourceId(DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""), context);
        sendResultToCaller(206018, context.getString(resultMsgId), null);
        return -2;
    }

    /**
     * Turns a job name into a flow call. Reg goes to OPRegisterFlow, Auth, tokenSave and
     * tokenSelect all go to AuthenticationFlow, Dereg goes to DeregisterOperation, and p7Sign goes
     * to Pkcs7SignProcessor. Unknown names report 206045. Each flow reports back through
     * jobHandler, and the UAF client's answers come through callbackHandler.
     */
    private void dispatchJob(InfoJob job)
    {
        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));

        if ((job == null) || (job.getJob() == null) || (job.getJob().isEmpty()))
        {
            OnePassLogger.w("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
            OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
            return;
        }

        int jobType;
        String jobName = job.getJob();
        // String switch first maps the name to a small code, and the second switch groups the
        // codes that share a flow object.
        switch (jobName)
        {
            case "tokenSelect":
                jobType = 3;
                break;
            case "p7Sign":
                jobType = 5;
                break;
            case "Reg":
                jobType = 0;
                break;
            case "Auth":
                jobType = 1;
                break;
            case "Dereg":
                jobType = 4;
                break;
            case "tokenSave":
                jobType = 2;
                break;
            default:
                jobType = -1;
                break;
        }

        switch (jobType)
        {
            case 0:
                // Created on first use with the session output text and device id; later jobs of
                // the same request reuse it and only refresh its context.
                if (this.spassJobHandler == null)
                    this.spassJobHandler = new OPRegisterFlow(context, OnePassSessionState.getOutputText(), OPDeviceManager.getDeviceID(context), jobHandler);
                else {
                    this.spassJobHandler.setContext(context);
                }
                this.spassJobHandler.setHandler(callbackHandler);
                this.spassJobHandler.setServiceId(deviceKey);
                this.spassJobHandler.setSessionKey(svcTrId);
                this.spassJobHandler.startRegistration(job);
                return;
            case 1:
            case 2:
            case 3:
                if (this.authJobHandler == null)
                    this.authJobHandler = new AuthenticationFlow(context, OnePassSessionState.getOutputText(), OPDeviceManager.getDeviceID(context), jobHandler);
                else {
                    this.authJobHandler.setContext(context);
                }
                this.authJobHandler.setHandler(callbackHandler);
                this.authJobHandler.setCharset(charsetName);
                this.authJobHandler.setPlainTextEnabled(isPlainView);
                this.authJobHandler.setServiceId(deviceKey);
                this.authJobHandler.setSessionKey(svcTrId);
                // The intent extra holds a Serializable Object[]; Arrays.copyOf with
                // byte[][].class makes a typed copy, and throws ArrayStoreException if any element
                // is not a byte[].
                if ((requestIntent != null) && (requestIntent.hasExtra(DiscoveryProcessor.decodeString(""))))
                {
                    Object[] parcels = (Object[])requestIntent.getSerializableExtra(TrustedFacet.decodeString(""));

                    byte[][] expectedTransactions = Arrays.copyOf(parcels, parcels.length, byte[][].class);

                    this.authJobHandler.setExpectedTransactions(expectedTransactions);
                }
                this.authJobHandler.startAuthentication(job);
                return;
            case 4:
                if (this.tokenJobHandler == null)
                    this.tokenJobHandler = new DeregisterOperation(context, OnePassSessionState.getOutputText(), OPDeviceManager.getDeviceID(context), jobHandler);
                else {
                    this.tokenJobHandler.setContext(context);
                }
                this.tokenJobHandler.setHandler(callbackHandler);
                this.tokenJobHandler.setServiceId(deviceKey);
                this.tokenJobHandler.setSessionKey(svcTrId);
                this.tokenJobHandler.startDeregister(job);
                return;
            // The PKCS#7 processor is built with only the context and jobHandler, and gets no
            // handler, charset or session key.
            case 5:
                if (this.pluginJobHandler == null)
                    this.pluginJobHandler = new Pkcs7SignProcessor(context, jobHandler);
                else {
                    this.pluginJobHandler.setContext(context);
                }
                // Same conversion as for the expected transactions, but used as the expected
                // hashes for signing.
                if ((requestIntent != null) && (requestIntent.hasExtra(DiscoveryProcessor.decodeString(""))))
                {
                    Object[] arrayOfObject = (Object[])requestIntent.getSerializableExtra(TrustedFacet.decodeString(""));

                    byte[][] expectedHashes = Arrays.copyOf(arrayOfObject, arrayOfObject.length, byte[][].class);

                    this.pluginJobHandler.setExpectedHashes(expectedHashes);
                }
                this.pluginJobHandler.processJob(job);
                break;
            // Unknown names log the job and report 206045, ending the request.
            default:
                OnePassLogger.e("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                        new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(job.getJob()).toString());
                sendResultToCaller(206045, DiscoveryProcessor.decodeString(""), null);
                break;
        }

        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
    }

    /**
     * Clears the job list, all four flow objects and deviceKey; the intent argument is not read.
     */
    private void resetState(Intent intent)
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        jobInfo = null;
        spassJobHandler = null;
        authJobHandler = null;
        tokenJobHandler = null;
        pluginJobHandler = null;
        deviceKey = null;

        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
    }

    /**
     * Opens OPPlainViewActivity with the p7Sign transaction and its list when plain view was
     * requested. It returns true once the activity is started and false when plain view is off or
     * no p7Sign job exists. The activity answers through a copy of resultReceiver.
     */
    private boolean startPlainView()
    {
        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));

        if (!isPlainView)
        {
            OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                    TrustedFacet.decodeString(""));
            OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
            return false;
        }

        boolean foundPlainText = false;
        InfoJob job = null;
        // The loop does not break, so with several p7Sign jobs the last one is shown.
        for (InfoJob findJob : jobInfo.getJobs())
        {
            if ("p7Sign".equals(findJob.getJob()))
            {
                foundPlainText = true;
                job = findJob;
            }
        }

        if ((!foundPlainText) || (job == null))
        {
            OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                    TrustedFacet.decodeString(""));
            OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
            return false;
        }

        // Request code 10001, the single plain data, its list and the charset travel as extras to
        // the activity.
        Intent plainIntent = new Intent(context, OPPlainViewActivity.class);
        plainIntent.putExtra(DiscoveryProcessor.decodeString(""), 10001);
        plainIntent.putExtra("plainData", job.getTransaction());
        plainIntent.putExtra("plainDataList", job.getTransactionList());
        plainIntent.putExtra(TrustedFacet.decodeString(""), charsetName);
        // 603979776 is FLAG_ACTIVITY_SINGLE_TOP (0x20000000) plus FLAG_ACTIVITY_CLEAR_TOP
        // (0x04000000), so an existing instance is reused instead of stacking a new one.
        plainIntent.addFlags(603979776);
        plainIntent.putExtra(DiscoveryProcessor.decodeString(""), RaonUtil.copyResultReceiver(resultReceiver));

        context.startActivity(plainIntent);

        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
        return true;
    }


    /**
     * Converts the lock status JSON into a Bundle through LockStatusContext; any parse or
     * conversion exception is logged and the method returns null.
     */
    private Bundle parseLockStatus(String jsonData)
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        Bundle statusData = null;

        try
        {
            LockStatusContext lockStatus = LockStatusContext.fromJSON(jsonData);
            statusData = lockStatus.toBundle(null);
        } catch (Exception e)
        {
            String errorLabel = TrustedFacet.decodeString("");
            GeneralUtils.appendErrorAndLog(e, new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")), "OPMainProcessor", errorLabel);
        }

        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        return statusData;
    }

    /**
     * Builds the final result once the job list reaches "complete". The localized and raw main job
     * names go into the result. Known signature, token and multi-sign keys are copied from the job
     * extras. Key handling then depends on the main job, and the outcome code goes to
     * sendResultToCaller.
     */
    private void finishTransaction(String message, String details, Bundle extras)
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        int resultCode;

        Bundle resultBundle = new Bundle();
        resultBundle.putString(TrustedFacet.decodeString(""), message);
        resultBundle.putString(DiscoveryProcessor.decodeString(""), details);

        // Default message; only the error paths below replace it, and success keeps it.
        String resultMsg = TrustedFacet.decodeString("");

        // Each key is copied only when present, so a missing one is absent from the result rather
        // than stored as null.
        if (extras != null)
        {
            if (extras.getByteArray("p7SignedData") != null)
                resultBundle.putByteArray("p7SignedData", extras.getByteArray("p7SignedData"));

            if (extras.getSerializable("p7SignedDataList") != null)
                resultBundle.putSerializable("p7SignedDataList", extras.getSerializable("p7SignedDataList"));

            if (extras.getByteArray("PDFSignedData") != null)
                resultBundle.putByteArray("PDFSignedData", extras.getByteArray("PDFSignedData"));

            if (extras.getSerializable("PDFSignedDataList") != null)
                resultBundle.putSerializable("PDFSignedDataList", extras.getSerializable("PDFSignedDataList"));

            if (extras.getByteArray("RValue") != null)
                resultBundle.putByteArray("RValue", extras.getByteArray("RValue"));

            if (extras.getString("JsonWebToken") != null)
                resultBundle.putString("JsonWebToken", extras.getString("JsonWebToken"));

            if (extras.getString("sessionKey") != null)
                resultBundle.putString("sessionKey", extras.getString("sessionKey"));

            if (extras.getString("multiSignData") != null)
                resultBundle.putString("multiSignData", extras.getString("multiSignData"));

            if (extras.getParcelableArray("multiSignDataParcelable") != null)
                resultBundle.putParcelableArray("multiSignDataParcelable", extras.getParcelableArray("multiSignDataParcelable"));

            if (extras.getString("") != null) {
                resultBundle.putString("", extras.getString(""));
            }

            if (extras.getString("") != null) {
                resultBundle.putString("", extras.getString(""));
            }
        }

        try
        {
            // For one main job, a secure token from the extras is decrypted with the stored key. A
            // null extras bundle still counts as success, with no token in the result.
            if (DiscoveryProcessor.decodeString("").equals(jobInfo.getMainJobName()))
            {
                if (extras != null)
                {
                    AuthKeyManager authKeyManager = AuthKeyManager.getInstance(context);
                    String secureToken = extras.getString("securetoken");
                    // An empty or missing token reports 206035 instead of decrypting.
                    if (OPByteUtils.isEmpty(secureToken))
                    {
                        OnePassLogger.e("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

                        resultMsg = TrustedFacet.decodeString("");
                        resultCode = 206035;
                    } else
                    {
                        byte[] decryptedToken = authKeyManager.decryptWithKey(secureToken);
                        resultBundle.putByteArray("securetoken", decryptedToken);
                        // The AuthKeyManager instance is destroyed only after the decrypted bytes
                        // are in the result, so the key is needed just for this single decryption.
                        AuthKeyManager.destroy();
                        resultCode = 101200;
                    }
                } else
                {
                    resultCode = 101200;
                }

            } else {
                // For one other main job, the signature is committed with the current key id and
                // session texts, and then the keys are cleared; any other main job just succeeds.
                if ("".equals(jobInfo.getMainJobName()))
                {
                    AuthKeyManager authKeyManager = AuthKeyManager.getInstance(context);
                    authKeyManager.commitSignature(authKeyManager.getKeyId(), OnePassSessionState.getHintText(), OnePassSessionState.getTransactionText(), OnePassSessionState.getResponseText(), OPDeviceManager.getDeviceID(context));

                    authKeyManager.clearKeys();
                }

                resultCode = 101200;
            }
        } catch (OPException ope)
        {
            OnePassLogger.e("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                    new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(ope.getMessage())
                            .toString());

            resultCode = ope.getCode();
            resultMsg = ope.getMessage();
        } catch (Exception e)
        {
            OnePassLogger.e("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                    new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(e.getMessage())
                            .toString());

            resultMsg = e.getMessage();
            resultCode = 206039;
        }

        OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(resultCode)
                .toString());
        OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(resultMsg)
                .toString());

        sendResultToCaller(resultCode, resultMsg, resultBundle);

        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
    }

    /**
     * Delivers the result to the callback for transactionId. If none is found it only logs, so the
     * handler is not notified and inProgress stays as it was. If logs are waiting, delivery is
     * handed to OperationCompletionHandler along with the callback. Otherwise the handler is
     * notified, inProgress is cleared, the result is posted and the timing is ended.
     */
    private void sendResultToCaller(int resultCode, String resultMsg, Bundle resultBundle)
    {
        OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));

        ResponseDispatcher callback = ResponseManager.getInstance().takeCallback(transactionId);

        if (callback == null)
        {
            OnePassLogger.e("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));

            return;
        }

        OPLoggerManager logger = OPLoggerManager.getInstance(context, DiscoveryProcessor.decodeString(""));

        // Sends logs only when sending is enabled and no send is already running; the completion
        // handler holds the callback and result so they can be delivered after the upload.
        if ((logger.isSendLog()) && (!logger.isProcessing()))
        {
            logger.sendLog(new OperationCompletionHandler(this, callback, resultCode, resultMsg, resultBundle));
            return;
        }

        // The handler is notified and the flag cleared before posting, so code that reacts to the
        // posted result already sees the processor as idle.
        notifyHandler();

        setInProgress(false);

        callback.postResult(resultCode, resultMsg, resultBundle, context);

        RaonUtil.endTiming(TrustedFacet.decodeString(""));
    }

    /**
     * Returns false with no context, with log sending off, or while a send is running. Otherwise
     * it starts a log send carrying the result through OperationDispatchHandler and returns true.
     */
    private boolean sendResultAfterLog(int resultCode, String resultMsg, Bundle resultBundle)
    {
        if (context == null)
            return false;

        OPLoggerManager logger = OPLoggerManager.getInstance(context, DiscoveryProcessor.decodeString(""));

        if (!logger.isSendLog())
            return false;

        if (logger.isProcessing())
            return false;

        logger.sendLog(new OperationDispatchHandler(this, resultCode, resultMsg, resultBundle));

        return true;
    }

    /**
     * Handles the JSON answer to a server request. A resultCode other than the compared literal is
     * parsed as an int and sent straight to the caller. The other case stores a nested transaction
     * id in OnePassSessionState and then requests the job list. Malformed JSON reports 206020.
     */
    private void handleServerResponse(String response)
    {
        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));

        OnePassLogger.i("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(response).toString());

        try
        {
            JSONObject jsonObject = new JSONObject(response);
            String resultCode = jsonObject.getString("resultCode");
            String resultMsg = jsonObject.getString(DiscoveryProcessor.decodeString(""));

            if (!"".equals(resultCode))
            {
                // Integer.valueOf parses the code text, so a non-numeric code throws
                // NumberFormatException, which the JSONException handler below does not catch.
                int result = Integer.valueOf(resultCode).intValue();

                sendResultToCaller(result, resultMsg, null);
                return;
            } else
            {
                JSONObject trid = jsonObject.getJSONObject(TrustedFacet.decodeString(""));
                // The new transaction id must be stored before requestJobList, because that method
                // reads it back from OnePassSessionState.
                OnePassSessionState.setOutputText(trid.getString(""));

                requestJobList();
            }
        } catch (JSONException e)
        {
            OnePassLogger.e("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                    new StringBuilder().insert(0, TrustedFacet.decodeString("")).append(e.getMessage())
                            .toString());

            sendResultToCaller(206020, e.getMessage(), null);
        }

        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
    }

    /**
     * Reports a local authenticator failure to the server for the current job, with the AAID,
     * result code, localized message and user id. The built context stays in failAuthContext, and
     * the server's answer returns through responseHandler.
     */
    private void reportLocalAuthFail(int resultCode, String aaid)
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(resultCode).toString());
        OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(aaid).toString());

        failAuthContext = new FailAuthContext();

        failAuthContext.setTrId(OnePassSessionState.getOutputText());
        // Needs jobInfo and its current job, so it is meant for use while a job list is running.
        failAuthContext.setJob(jobInfo.getCurrentJob().getJob());
        failAuthContext.setDeviceId(OPDeviceManager.getDeviceID(context));
        failAuthContext.setAaid(aaid);
        failAuthContext.setResultCode(resultCode);
        failAuthContext.setResultMsg(RaonResultCode.getErrorMessage(resultCode, context));
        failAuthContext.setUserId(OnePassSessionState.getResponseText());
        failAuthContext.setReflectFlag(TrustedFacet.decodeString(""));

        String requestBody = failAuthContext.toJSON();

        RaonHttpRequest.response(ServerEndpoints.getDeviceBizUrl(), "reportLocalAuthFail", requestBody, responseHandler);

        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Reports 209003 with an empty message, the same code sendPendingLog uses.
     */
    public void onLogSent()
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        sendResultToCaller(209003, "", null);

        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
    }

    public static boolean isInProgress()
    {
        return inProgress;
    }

    /**
     * Static setter shared by all instances; logs every change.
     */
    public static void setInProgress(boolean inProgress)
    {
        OnePassLogger.i("OPMainProcessor", TrustedFacet.decodeString(""), new StringBuilder().insert(0, DiscoveryProcessor.decodeString("")).append(inProgress).toString());

        MainProcessor.inProgress = inProgress;
    }

    /**
     * Sends message 0 to the handler set through setHandler; without a handler it does nothing.
     */
    private void notifyHandler()
    {
        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));

        if (handler == null)
            return;

        handler.sendEmptyMessage(0);

        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""), TrustedFacet.decodeString(""));
    }

    /**
     * Releases resources after a request. It calls a no-argument method on OPBioAuthKeyManager and
     * on a class loaded by name through reflection, clears session options and authenticator
     * types, releases the logger and drops the context. Reflection failures are swallowed so the
     * rest of the release still runs.
     */
    public void release2()
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
        try
        {
            Method method = OPBioAuthKeyManager.class.getMethod(TrustedFacet.decodeString(""));

            // Method.invoke ignores its target argument for static methods, so passing the Class
            // object works only because the method is static.
            if (method != null)
                method.invoke(OPBioAuthKeyManager.class, new Object[0]);
        }
        catch (Exception e)
        {
        }
        try
        {
            Class loadedClass = Class.forName(DiscoveryProcessor.decodeString(""));

            Method method = loadedClass.getMethod(TrustedFacet.decodeString(""));

            if (method != null)
                method.invoke(loadedClass, new Object[0]);
        }
        catch (Exception e)
        {
        }
        // Session-wide options and authenticator types are cleared, so the next request starts
        // without them.
        OnePassSessionState.setOptions(null);
        OnePassSessionState.setAuthenticatorTypes(null);

        OPLoggerManager logger = OPLoggerManager.getInstance(DiscoveryProcessor.decodeString(""));
        logger.release();

        // After this, getContext returns null and sendResultAfterLog returns false until
        // handleIntent sets a context again.
        context = null;

        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));
    }

    // Access for the handlers and receiver of this processor (MainProcessorHandler,
    // MainResponseHandler, JobResponseHandler, ResultHandlerReceiver, OperationCompletionHandler,
    // OperationDispatchHandler). The UAF client answers the flows with request code 3501
    // (registration), 3502 (authentication) or 3503 (deregistration); MainProcessorHandler hands
    // 3502 to getEnrollProcessor, 3503 to getAuthenticateProcessor and 3501 to getBsPermitProcessor.

    static AuthenticationFlow getEnrollProcessor(MainProcessor owner)
    {
        return owner.authJobHandler;
    }

    static DeregisterOperation getAuthenticateProcessor(MainProcessor owner)
    {
        return owner.tokenJobHandler;
    }

    static OPRegisterFlow getBsPermitProcessor(MainProcessor owner)
    {
        return owner.spassJobHandler;
    }

    static Context getContext(MainProcessor owner)
    {
        return owner.context;
    }

    /**
     * Despite the name, this only forwards to notifyHandler and does not run the instance
     * release2.
     */
    static void release2(MainProcessor owner)
    {
        owner.notifyHandler();
    }

    static void sendResultToCaller(MainProcessor owner, int resultCode, String resultMsg, Bundle resultBundle)
    {
        owner.sendResultToCaller(resultCode, resultMsg, resultBundle);
    }

    /**
     * Same effect as sendResultToCaller(owner, ...); both forward to the private method unchanged.
     */
    static void deliverResult(MainProcessor owner, int resultCode, String resultMsg, Bundle resultBundle)
    {
        owner.sendResultToCaller(resultCode, resultMsg, resultBundle);
    }

    static void deliverResultMessage(MainProcessor owner, int resultCode, String resultMsg)
    {
        owner.sendResultToCaller(resultCode, resultMsg, null);
    }

    static Bundle buildResultData(MainProcessor owner, String lockStatusJson)
    {
        return owner.parseLockStatus(lockStatusJson);
    }

    /**
     * Forwards to handleJobResult and discards its -1, 0 or -2 return, exactly like
     * handleJobResult(owner, ...) below.
     */
    static void deliverResultBundle(MainProcessor owner, int resultCode, Bundle extras)
    {
        owner.handleJobResult(resultCode, extras);
    }

    static void handleServerResponse(MainProcessor owner, String response)
    {
        owner.handleServerResponse(response);
    }

    static void handleJobResult(MainProcessor owner, int result, Bundle extras)
    {
        owner.handleJobResult(result, extras);
    }

    /**
     * Lets a handler install the parsed job list before handleJobResult or startPlainView reads
     * it.
     */
    static void setJobInfo(MainProcessor owner, JobListManager jobInfo)
    {
        owner.jobInfo = jobInfo;
    }

    static boolean startPlainView(MainProcessor owner)
    {
        return owner.startPlainView();
    }

    static void startAuthJob(MainProcessor owner)
    {
        owner.startAuthJob();
    }

    static FailAuthContext getFailAuthContext(MainProcessor owner)
    {
        return owner.failAuthContext;
    }

    /**
     * Instance field initializers run at construction, so these handlers exist before any method
     * uses them; each receives this processor to call back through the static accessors.
     */
    private OPHandler responseHandler = new MainResponseHandler(this);

    private OPHandler jobHandler = new JobResponseHandler(this);
    /**
     * Given to the plain-view activity, wrapped by RaonUtil.copyResultReceiver, so the activity
     * can answer this processor.
     */
    private ResultReceiver resultReceiver = new ResultHandlerReceiver(this, null);

    /**
     * Package-private, and passed to every flow except the PKCS#7 processor as the handler for UAF
     * client answers.
     */
    OPHandler callbackHandler = new MainProcessorHandler(this);

    /**
     * Returns the data to be signed instead of signing it, with result 101200. The data comes from
     * the p7Sign job's transaction, its list and multi-sign data, or from a p7Sign entry appended
     * to an Auth job. Strings are Base64URL-decoded to bytes, and the session output text is
     * included.
     */
    private void sendP7SignResult()
    {
        OnePassLogger.d("OPMainProcessor", TrustedFacet.decodeString(""), DiscoveryProcessor.decodeString(""));

        String plainData = null;
        String[] plainDataList = null;
        String multiSignString = null;

        InfoJob[] arrayOfInfoJob = this.jobInfo.getJobs();
        // Every job is scanned without stopping, so a later p7Sign or appended entry overwrites
        // plainData set by an earlier one.
        for (InfoJob job : arrayOfInfoJob) {
            String jobName = job.getJob();

            if ("p7Sign".equals(jobName))
            {
                plainData = job.getTransaction();
                plainDataList = job.getTransactionList();

                // Multi-sign entries are gathered into a Gson JsonArray and sent as its JSON text
                // under "multiSignData".
                if (job.getMultiSignData() != null) {
                    JsonArray jsonMultiSignData = new JsonArray();

                    for (MultiSignDataContext multiSignData : job.getMultiSignData()) {
                        jsonMultiSignData.add(multiSignData.toJsonObject());
                    }
                    multiSignString = jsonMultiSignData.toString();
                }
            }
            else if ("Auth".equals(jobName))
            {
                // Only the transaction of an appended p7Sign is taken; its list and multi-sign
                // data are not read.
                for (AppendJob appendJob : job.getAppendJobList())
                {
                    if ("p7Sign".equals(appendJob.getJob()))
                    {
                        plainData = appendJob.getTransaction();
                    }
                }
            }
        }

        Bundle resultBundle = new Bundle();
        resultBundle.putString("", OnePassSessionState.getOutputText());
        // Empty plain data is left out of the result instead of being stored as an empty array.
        if ((plainData != null) && (!plainData.isEmpty()))
            resultBundle.putByteArray("plainData", Base64URLHelper.decodeUrlString(plainData));

        // Each list entry is decoded separately into a byte[][] of the same length, stored as a
        // Serializable.
        if (plainDataList != null) {
            byte[][] plainDataBytes = new byte[plainDataList.length][];

            for (int index = 0; index < plainDataList.length; index++)
            {
                plainDataBytes[index] = Base64URLHelper.decodeUrlString(plainDataList[index]);
            }

            resultBundle.putSerializable("plainDataList", plainDataBytes);
        }

        if (multiSignString != null) {
            resultBundle.putString("multiSignData", multiSignString);
        }

        // Goes through sendResultToCaller, so a pending log upload can still delay delivery.
        sendResultToCaller(101200, TrustedFacet.decodeString(""), resultBundle);

        OnePassLogger.d("OPMainProcessor", DiscoveryProcessor.decodeString(""),
                TrustedFacet.decodeString(""));
    }
}

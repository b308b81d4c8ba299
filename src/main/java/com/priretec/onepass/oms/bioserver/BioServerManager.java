/*
 * Sends biometric requests for registration, release, authentication, change, change confirmation,
 * verification and lock status to a server, then relays each reply to a Handler the caller
 * supplies. Each request method fills a request context object and serializes it with toJSON. It
 * then records the caller's request code and passes the JSON, a service name and the private
 * callbackHandler to RaonHttpRequest.response. When callbackHandler gets a Message, its Bundle
 * goes to sendResultMessage, which posts it to resultHandler with what set to the stored request
 * code. The server address lives in static fields shared by every instance, so setTopsUrl must be
 * called before any request, and setResultHandler before replies arrive, or those replies are
 * discarded.
 */
package com.priretec.onepass.oms.bioserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.command.GetInfoOut;
import com.priretec.onepass.oms.bioserver.context.RequestServiceAuthContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceChangeConfirmContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceChangeContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceLockStatusContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceRegistContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceReleaseContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceVerifyContext;

public class BioServerManager
{
    private final static String  logTag              = "BioServerManager";
    /**
     * Base address of the server, shared by all instances because it is static. It stays null
     * until setTopsUrl is called, and buildRequestUrl joins it to the path by plain string
     * concatenation.
     */
    private static String        topsUrl             = null;
    /**
     * Appended directly after topsUrl. Because it starts with a slash, the base address should be
     * given without a trailing slash so the joined URL has a single separator.
     */
    private static String        serviceRequestPath  = "/bioDevice/serviceRequest.do";
    private Context              context;
    /**
     * Receiver of result messages. While it is null, every reply is logged and discarded.
     */
    private Handler              resultHandler       = null;
    /**
     * Holds the code of the most recent request only, one field for all request types. If a second
     * request starts before the first reply arrives, both replies are tagged with the second code.
     */
    private int                  requestCode         = 0;

    /**
     * Public key names for entries in the result Bundle that resultHandler receives.
     */
    public final static String   KEY_RESULTCODE      = "resultCode";
    public final static String   KEY_RESULTMSG       = "resultMsg";
    public final static String   KEY_RESULTDATA      = "resultData";
    public final static String   KEY_LOCKSTATUS      = "lockStatus";
    public final static String   KEY_LOCKDT          = "lockDt";
    public final static String   KEY_AUTHFAILCNT     = "authFailCnt";
    public final static String   KEY_AUTHFAILALLOWCNT= "authFailAllowCnt";
    public final static String   KEY_AUTHFAILTYPE    = "authFailType";
    public final static String   KEY_LIMITTARGET     = "limitTarget";

    public static String getServiceRequestPath()
    {
        return serviceRequestPath;
    }

    public static String getTopsUrl()
    {
        return topsUrl;
    }

    /**
     * Changes the path for every instance. It takes effect the next time buildRequestUrl runs,
     * since the URL is rebuilt on each request.
     */
    public static void setServiceRequestPath(String serviceRequestPath)
    {
        BioServerManager.serviceRequestPath = serviceRequestPath;
    }

    /**
     * Shared by all instances, and read afresh by buildRequestUrl for each request.
     */
    public static void setTopsUrl(String topsUrl)
    {
        BioServerManager.topsUrl = topsUrl;
    }

    /**
     * Initialize the BioServerManager.
     *
     * @param context
     *            The context.
     */
    public BioServerManager(Context context)
    {
        OnePassLogger.d(logTag, "BioServerManager",
                        RequestServiceContext.L(""));
        this.context = context;
        OnePassLogger.d(logTag, "BioServerManager",
                        GetInfoOut.L_2(""));
    }

    public void isEnrollment()
    {
    }

    /**
     * Sends a requestServiceRegist request carrying the biometric data, device id, key id and
     * transaction id. The method returns at once, and the outcome later reaches resultHandler with
     * what equal to requestCode.
     */
    public void regist(String bioData, String deviceId, String keyId,
                       String trId, int requestCode)
    {
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));

        RequestServiceRegistContext context = new RequestServiceRegistContext();
        context.setBioData(bioData);
        context.setDeviceId(deviceId);
        context.setKeyId(keyId);
        context.setTrId(trId);
        String jsonRequest = context.toJSON();
        // Stored before the send, so the code is already in place whenever the reply is handled.
        this.requestCode = requestCode;

        OnePassLogger.i(logTag, GetInfoOut.L_2(""),
                        context.toString());
        OnePassLogger.i(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2("") + requestCode);

        RaonHttpRequest.response(buildRequestUrl(), "requestServiceRegist",
                                 jsonRequest, callbackHandler);
        OnePassLogger.d(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2(""));
    }

    /**
     * Asks the server to release keys for a device. The whole keyId array goes into one
     * requestServiceRelease request, so several keys are released by a single call and come back
     * as a single reply.
     */
    public void deregist(final String deviceId, final String[] keyId,
                         String trId, final int requestCode)
    {
        OnePassLogger.d(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2(""));

        RequestServiceReleaseContext context = new RequestServiceReleaseContext();
        context.setDeviceId(deviceId);
        context.setKeyIds(keyId);
        context.setTrId(trId);
        String jsonRequest = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(logTag, RequestServiceContext.L(""),
                        context.toString());
        OnePassLogger.i(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L("") + requestCode);
        RaonHttpRequest.response(buildRequestUrl(), "requestServiceRelease",
                                 jsonRequest, callbackHandler);
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));

    }

    /**
     * Like regist, but sent as requestServiceAuth, and it also carries the aaid.
     */
    public void authenticate(String bioData, String deviceId, String keyId,
                             String trId, String aaid, final int requestCode)
    {
        OnePassLogger.d(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2(""));

        RequestServiceAuthContext context = new RequestServiceAuthContext();
        context.setBioData(bioData);
        context.setDeviceId(deviceId);
        context.setKeyId(keyId);
        context.setTrId(trId);
        context.setAaid(aaid);
        String jsonRequest = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(logTag, RequestServiceContext.L(""),
                        context.toString());
        OnePassLogger.i(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L("") + requestCode);
        RaonHttpRequest.response(buildRequestUrl(), "requestServiceAuth",
                                 jsonRequest, callbackHandler);
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));

    }

    /**
     * Carries both the old and the new biometric data, plus site and service ids; serviceId is
     * stored through setSvcId. It is sent as requestServiceChange.
     */
    public void change(String keyId, String oldBioData, String bioData,
                       String deviceId, String trId, String siteId,
                       String serviceId, final int requestCode)
    {
        OnePassLogger.d(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2(""));

        RequestServiceChangeContext context = new RequestServiceChangeContext();
        context.setDeviceId(deviceId);
        context.setKeyId(keyId);
        context.setBioData(bioData);
        context.setOldBioData(oldBioData);
        context.setTrId(trId);
        context.setSiteId(siteId);
        context.setSvcId(serviceId);
        String jsonRequest = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(logTag, RequestServiceContext.L(""),
                        context.toString());
        OnePassLogger.i(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L("") + requestCode);
        RaonHttpRequest.response(buildRequestUrl(), "requestServiceChange",
                                 jsonRequest, callbackHandler);
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));
    }

    /**
     * The request carries only the transaction id and is sent as requestServiceChangeConfirm.
     */
    public void changeConfirm(String trId, final int requestCode)
    {
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));

        RequestServiceChangeConfirmContext context = new RequestServiceChangeConfirmContext();
        context.setTrId(trId);
        String jsonRequest = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(logTag, GetInfoOut.L_2(""),
                        context.toString());
        OnePassLogger.i(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2("") + requestCode);
        RaonHttpRequest.response(buildRequestUrl(),
                                 "requestServiceChangeConfirm", jsonRequest,
                                 callbackHandler);
        OnePassLogger.d(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2(""));

    }

    /**
     * Builds a verify context rather than a change context, with device, key, biometric data,
     * site, service and aaid fields. It is sent as requestServiceVerify.
     */
    public void changeVerify(String deviceId, String keyId, String bioData,
                             String trId, String siteId, String serviceId,
                             String aaid, final int requestCode)
    {
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));

        RequestServiceVerifyContext context = new RequestServiceVerifyContext();
        context.setDeviceId(deviceId);
        context.setKeyId(keyId);
        context.setBioData(bioData);
        context.setTrId(trId);
        context.setSiteId(siteId);
        context.setSvcId(serviceId);
        context.setAaid(aaid);
        String jsonRequest = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(logTag, GetInfoOut.L_2(""),
                        context.toString());
        OnePassLogger.i(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2("") + requestCode);
        RaonHttpRequest.response(buildRequestUrl(), "requestServiceVerify",
                                 jsonRequest, callbackHandler);
        OnePassLogger.d(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2(""));
    }

    /**
     * Unlike the other requests, this one carries neither biometric data nor a transaction id. It
     * is sent as requestServiceChkLockSts.
     */
    public void checkLockStatus(String keyId, String siteId, String serviceId,
                                String deviceId, final int requestCode)
    {
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));
        RequestServiceLockStatusContext context = new RequestServiceLockStatusContext();
        context.setKeyId(keyId);
        context.setSiteId(siteId);
        context.setSvcId(serviceId);
        context.setDeviceId(deviceId);
        String jsonRequest = context.toJSON();
        this.requestCode = requestCode;
        OnePassLogger.i(logTag, GetInfoOut.L_2(""),
                        context.toString());
        OnePassLogger.i(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2("") + requestCode);
        RaonHttpRequest.response(buildRequestUrl(),
                                 "requestServiceChkLockSts", jsonRequest,
                                 callbackHandler);
        OnePassLogger.d(logTag, RequestServiceContext.L(""),
                        GetInfoOut.L_2(""));
    }

    /**
     * Can be set or replaced at any time. A reply goes to whichever handler is set when the reply
     * is handled, not to the one that was set when the request was sent.
     */
    public void setResultHandler(Handler resultHandler)
    {
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));

        this.resultHandler = resultHandler;
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));
    }

    /**
     * Rebuilt for every request by joining the two static parts. For example, a base of B gives
     * B/bioDevice/serviceRequest.do.
     */
    private String buildRequestUrl()
    {
        OnePassLogger.i(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L("") + getTopsUrl()
                                + getServiceRequestPath());
        return (getTopsUrl() + getServiceRequestPath());
    }

    /**
     * Created by the field initializer whenever a manager is constructed. The no-argument Handler
     * constructor binds it to the constructing thread's Looper, so the manager must be built on a
     * thread that has a Looper, and replies are handled on that thread.
     */
    private Handler callbackHandler = new Handler()
                                    {
                                        @Override
                                        public void handleMessage(Message msg)
                                        {
                                            // Only the Bundle is passed on. The incoming message's
                                            // what and other fields are dropped, and
                                            // sendResultMessage replaces what with the stored
                                            // request code.
                                            Bundle data = msg.getData();
                                            sendResultMessage(data);
                                        }
                                    };

    /**
     * Forwards a reply Bundle to the caller's handler, tagged with the request code stored by the
     * latest request method.
     */
    private void sendResultMessage(Bundle data)
    {
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));

        // With no receiver set there is nowhere to deliver the reply, so it is logged as a warning
        // and dropped instead of being queued.
        if (resultHandler == null)
        {
            OnePassLogger.w(logTag, GetInfoOut.L_2(""),
                            RequestServiceContext.L(""));
            OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                            RequestServiceContext.L(""));
            return;
        }

        // obtainMessage takes a Message from the shared pool, already targeted at resultHandler.
        Message resultMsg = resultHandler.obtainMessage();
        // Lets the receiver tell requests apart. For example, a caller that passes 1 to regist and
        // then 2 to authenticate sees what equal to 2 on the authenticate reply.
        resultMsg.what = requestCode;
        // The same Bundle object is attached, so the receiver reads exactly the entries the reply
        // carried.
        resultMsg.setData(data);
        resultHandler.sendMessage(resultMsg);
        OnePassLogger.d(logTag, GetInfoOut.L_2(""),
                        RequestServiceContext.L(""));

    }
}

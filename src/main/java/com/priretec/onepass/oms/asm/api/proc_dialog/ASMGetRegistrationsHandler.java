/*
 * Answers a request for the app registrations held by one authenticator: it parses the JSON
 * request string given at construction, looks the authenticator up in the database, and collects
 * its app IDs and their facets for the calling app and persona. handleMessage runs this as two
 * queued stages. Stage1_Start gathers the data into fields and always queues
 * Stage2_ReturnGetRegistrationsResponse, which sends the JSON response to the activity in a
 * Bundle. getRegistrations and getAppRegistrations(short) do the same work at once and return the
 * result instead. setContext must come before any of them, because the caller and persona IDs are
 * read from that context.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.util.ByteUtils;
import com.priretec.onepass.fido.util.DebugFlags;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SpassDesign;
import com.priretec.onepass.fido.client.asm.protocol.AppRegistration;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.command.GetRegistrationsRequest;
import com.priretec.onepass.oms.asm.command.GetRegistrationsResponse;
import com.priretec.onepass.oms.asm.storage.AuthenticatorInfo2;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.util.AsmStringLookupA;

public class ASMGetRegistrationsHandler
    extends Handler
{
    private final static String CLASS_NAME = "ASMGetRegistrationsHandler";

    /**
     * Message code that starts the work; each stage 1 path that returns normally, success or
     * failure, ends by queuing stage 2, so the activity always gets a response.
     */
    public final static int Stage1_Start = 1;

    /**
     * Message code for the last stage, which reads only the status code and m_getRegistrationsOut
     * left by stage 1.
     */
    public final static int Stage2_ReturnGetRegistrationsResponse = 2;

    private ASMProcessorActivity m_activity;
    private String m_strRequest;
    private Context m_context;
    /**
     * Supplies the authenticator record, the registered app IDs and the facets of each app.
     */
    AuthenticatorDatabase m_asmDbHelper;

    int m_currentStage;

    GetRegistrationsRequest m_request;
    /**
     * Set by stage 1 or getRegistrations; getAppRegistrations(String, String) reads its ID, so it
     * must be set before that helper is called.
     */
    AuthenticatorInfo2 m_authenticator;

    /**
     * Starts at the field default 0, which the response treats as success; each failure path sets
     * it to 0x1, and nothing here sets it back to 0, so a failure stays recorded for the life of
     * this instance.
     */
    private short m_statusCode;

    /**
     * Carries the registrations from stage 1 to stage 2, since the queued messages carry no data;
     * on failure paths it stays null but is then not attached.
     */
    private GetRegistrationsOut m_getRegistrationsOut;

    /**
     * Raw caller and persona ID bytes from the context, hex-encoded before they are used as
     * database keys.
     */
    private byte[] mBaCallerId = null;

    private byte[] mBaPersonaId = null;

    /**
     * The context is not set here; setContext has to follow before any work is started.
     */
    public ASMGetRegistrationsHandler(ASMProcessorActivity activity, String strRequest, AuthenticatorDatabase asmDbHelper)
    {
        OnePassLogger.d(CLASS_NAME, "ASMGetRegistrationsHandler", AsmStringLookupA.lookup(""));
        OnePassLogger.i(CLASS_NAME, "ASMGetRegistrationsHandler", AsmStringLookupA.lookup("") + strRequest);
        
        m_activity = activity;
        m_strRequest = strRequest;
        m_asmDbHelper = asmDbHelper;
        
        OnePassLogger.d(CLASS_NAME, "ASMGetRegistrationsHandler", AsmStringLookupA.lookup(""));        
    }

    public void setContext(Context context)
    {
        OnePassLogger.d(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup(""));
        m_context = context;
        OnePassLogger.d(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup(""));
    }
    
    /**
     * Turns any parse exception into null, so callers check for null rather than catching.
     */
    private GetRegistrationsRequest createGetRegistrationsRequest()
    {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.lookup(""), SpassDesign.text(""));

        GetRegistrationsRequest request = null;
        try
        {
            request = GetRegistrationsRequest.fromJson(m_strRequest);
        }
        catch (Exception e)
        {
            OnePassLogger.e(CLASS_NAME, AsmStringLookupA.lookup(""), SpassDesign.text("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, AsmStringLookupA.lookup(""), SpassDesign.text(""));
            return null;
        }
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.lookup(""), SpassDesign.text(""));
        return request;
    }

    /**
     * Builds one AppRegistration per app ID, in the order the database returns them, with a
     * separate facet query for each; for example, two app IDs give one app query, two facet
     * queries and an array of length 2. When the database returns null, an empty array is returned
     * instead, so callers can always read its length.
     */
    private AppRegistration[] getAppRegistrations(String callerId, String personaId)
    {
        OnePassLogger.d(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup(""));

        AppRegistration[] regs = null;
        String[] appIds = m_asmDbHelper.getRegisteredApps(m_authenticator.getId(), callerId, personaId);

        if (appIds == null)
        {
            OnePassLogger.w(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup(""));
            regs = new AppRegistration[0];
        }
        else
        {
            for (int i = 0; i < appIds.length; i++)
            {
                OnePassLogger.i(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup("") + appIds[i].toString());
            }

            int registeredAppCount = appIds.length;
            regs = new AppRegistration[registeredAppCount];

            for (int i = 0; i < registeredAppCount; i++)
            {
                String[] facets = m_asmDbHelper.getAppFacets(m_authenticator.getId(), appIds[i]);
                regs[i] = new AppRegistration(appIds[i], facets);
            }
        }
        OnePassLogger.d(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup(""));
        return regs;
    }

    /**
     * Does stage 1 and stage 2 in one call and returns an Intent with the JSON under "message". If
     * the request does not parse or no authenticator matches the index, it returns null and builds
     * no response, unlike handleMessage, which always answers.
     */
    public Intent getRegistrations(Intent requestIntent)
    {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.lookup(""), SpassDesign.text(""));

        m_request = createGetRegistrationsRequest();

        if (m_request == null)
        {
            m_statusCode = 0x1;
            OnePassLogger.e(CLASS_NAME, AsmStringLookupA.lookup(""), SpassDesign.text(""));
            OnePassLogger.d(CLASS_NAME, AsmStringLookupA.lookup(""), SpassDesign.text(""));
            return null;
        }

        short authenticatorIndex = m_request.getAuthenticatorIndex();

        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.lookup(""), SpassDesign.text("") + authenticatorIndex);

        m_authenticator = m_asmDbHelper.getAuthenticator(authenticatorIndex);

        if (m_authenticator == null)
        {
            m_statusCode = 0x1;
            return null;
        }

        mBaCallerId = ASMUtility.getCallerID(m_context);
        String strCallerId = ByteUtils.toHex(mBaCallerId);

        mBaPersonaId = ASMUtility.getPersonaId(m_context);
        String strPersonaId = ByteUtils.toHex(mBaPersonaId);

        // Never null, because the helper turns a missing app list into an empty array.
        AppRegistration[] registrations = getAppRegistrations(strCallerId, strPersonaId);

        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.lookup(""), SpassDesign.text("") + registrations.length);

        GetRegistrationsOut getRegistrationsOut = new GetRegistrationsOut();
        getRegistrationsOut.setRegistrations(registrations);

        GetRegistrationsResponse getRegistrationsResp = new GetRegistrationsResponse();
        getRegistrationsResp.setStatusCode(Short.valueOf(m_statusCode));
        // The registration list is attached only on success; after a failure the response has just
        // the status code.
        if (m_statusCode == 0)
        {
            getRegistrationsResp.setOut(getRegistrationsOut);
        }
        String strResponse = getRegistrationsResp.toJson();
        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.lookup(""), AsmStringLookupA.lookup("") + strResponse);

        Intent intent = new Intent();
        intent.putExtra("message", strResponse);

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.lookup(""), SpassDesign.text(""));

        return intent;
    }

    /**
     * Takes the authenticator index directly instead of parsing the stored request, and leaves
     * m_authenticator unchanged. It returns the response JSON, but returns null when the database
     * gives no app list, while the other overload gives an empty list in that case.
     */
    public String getAppRegistrations(short authenticatorIndex)
    {
        OnePassLogger.d(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup(""));
        OnePassLogger.i(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup("") + authenticatorIndex);
        
        byte[] baCallerId = ASMUtility.getCallerID(m_context);
        byte[] baPersonaId = ASMUtility.getPersonaId(m_context);

        String strCallerId = ByteUtils.toHex(baCallerId);
        String strPersonaId = ByteUtils.toHex(baPersonaId);

        AuthenticatorInfo2 authenticator = m_asmDbHelper.getAuthenticator(authenticatorIndex);
        String[] appIds = m_asmDbHelper.getRegisteredApps(authenticator.getId(), strCallerId, strPersonaId);

        AppRegistration[] regs = null;
        if (appIds == null)
        {
            OnePassLogger.w(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup(""));
            OnePassLogger.d(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup(""));
            return null;
        }
        else
        {
            for (int i = 0; i < appIds.length; i++)
            {
                OnePassLogger.i(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup("") + appIds[i].toString());
            }

            int registeredAppCount = appIds.length;
            regs = new AppRegistration[registeredAppCount];

            for (int i = 0; i < registeredAppCount; i++)
            {
                String[] facets = m_asmDbHelper.getAppFacets(authenticator.getId(), appIds[i]);
                regs[i] = new AppRegistration(appIds[i], facets);
            }
        }

        GetRegistrationsOut out = new GetRegistrationsOut();
        out.setRegistrations(regs);

        GetRegistrationsResponse response = new GetRegistrationsResponse();
        response.setStatusCode(Short.valueOf(m_statusCode));

        if (m_statusCode == 0)
        {
            response.setOut(out);
        }

        String strResponse = response.toJson();

        OnePassLogger.d(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup(""));

        return strResponse;
    }

    /**
     * Runs one stage for each message code; stage 1 queues stage 2 on this handler, so stage 2
     * runs in a later dispatch and not inline.
     */
    @Override
    public void handleMessage(Message msg)
    {
        OnePassLogger.d(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup(""));
        OnePassLogger.i(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup("") + msg.what);

        switch (msg.what)
        {
            case Stage1_Start:
                m_currentStage = Stage1_Start;

                m_request = createGetRegistrationsRequest();

                if (m_request == null)
                {
                    m_statusCode = 0x1;
                    sendEmptyMessage(Stage2_ReturnGetRegistrationsResponse);
                    return;
                }

                short authenticatorIndex = m_request.getAuthenticatorIndex();

                OnePassLogger.i(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup("") + authenticatorIndex);

                m_authenticator = m_asmDbHelper.getAuthenticator(authenticatorIndex);

                if (m_authenticator == null)
                {
                    m_statusCode = 0x1;
                    sendEmptyMessage(Stage2_ReturnGetRegistrationsResponse);
                    return;
                }

                OnePassLogger.i(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup("") + m_authenticator.getId());

                // A missing caller ID or persona ID ends stage 1 in the same way as a bad request:
                // status 0x1, then stage 2.
                mBaCallerId = ASMUtility.getCallerID(m_context);

                if (mBaCallerId == null)
                {
                    m_statusCode = 0x1;
                    sendEmptyMessage(Stage2_ReturnGetRegistrationsResponse);
                    return;
                }

                String strCallerId = ByteUtils.toHex(mBaCallerId);

                mBaPersonaId = ASMUtility.getPersonaId(m_context);

                if (mBaPersonaId == null)
                {
                    m_statusCode = 0x1;
                    sendEmptyMessage(Stage2_ReturnGetRegistrationsResponse);
                    return;
                }

                String strPersonaId = ByteUtils.toHex(mBaPersonaId);

                AppRegistration[] registrations = getAppRegistrations(strCallerId, strPersonaId);

                OnePassLogger.i(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup("") + registrations.length);

                // Dump every registration and its facets only when debugging is enabled
                if (DebugFlags.enabled)
                {
                    for (int i = 0; i < registrations.length; i++)
                    {
                        AppRegistration reg = registrations[i];
                        OnePassLogger.i(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup("") + reg.getAppId());

                        String[] facets = reg.getFacets();

                        for (String facet : facets)
                        {
                            OnePassLogger.i(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup("") + facet);
                        }
                    }
                }

                // Stored in a field because stage 2 receives only an empty message.
                m_getRegistrationsOut = new GetRegistrationsOut();
                m_getRegistrationsOut.setRegistrations(registrations);

                sendEmptyMessage(Stage2_ReturnGetRegistrationsResponse);
                break;

            case Stage2_ReturnGetRegistrationsResponse:
                m_currentStage = Stage2_ReturnGetRegistrationsResponse;

                GetRegistrationsResponse getRegistrationsResp = new GetRegistrationsResponse();
                getRegistrationsResp.setStatusCode(Short.valueOf(m_statusCode));
                if (m_statusCode == 0)
                {
                    getRegistrationsResp.setOut(m_getRegistrationsOut);
                }
                String strGetRegistrationsResp = getRegistrationsResp.toJson();
                OnePassLogger.i(CLASS_NAME, SpassDesign.text(""), AsmStringLookupA.lookup("") + strGetRegistrationsResp);

                Intent intent = new Intent();
                intent.putExtra("message", strGetRegistrationsResp);

                // The response JSON goes under the "message" key, the same key the synchronous
                // getRegistrations uses for its Intent extra.
                Bundle data = new Bundle();
                data.putString("message", strGetRegistrationsResp);

                // Hands the response to the activity, which delivers it to the FIDO client with
                // result code -1.
                m_activity.responseToFidoClient(data, -1);
                break;
        }
    }
}

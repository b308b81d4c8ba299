/*
 * Handles a request to open an authenticator's settings as five stages queued on this handler,
 * each stage posting the next one. Stage 1 parses the JSON request and stage 2 encodes its
 * authenticator index into a TLV command. Stage 3 sends the command through SettingsTransport
 * using the context given to setContext, stage 4 parses the TLV reply, and stage 5 returns a JSON
 * response holding only the status code to the activity. A failure in stage 1, 2 or 4 skips
 * straight to stage 5. The fields carry each stage's output to the next one, because the messages
 * carry no data.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassError;
import com.priretec.onepass.oms.asm.command.OpenSettingsRequest;
import com.priretec.onepass.oms.asm.command.OpenSettingsResponse;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.priretec.onepass.oms.protocol.transport.SettingsTransport;
import com.priretec.onepass.oms.protocol.tlv.OpenSettingsCmdTlv;
import com.priretec.onepass.oms.protocol.tlv.OpenSettingsResult;

public class ASMOpenSettingsHandler
    extends Handler
{
    private final static String CLASS_NAME = "ASMOpenSettingsHandler";
    
    /**
     * Message codes in the order they run; stage 5 is the only one that posts nothing further.
     */
    public final static int Stage1_Start = 1;
    public final static int Stage2_GenerateOpenSettingsCmd = 2;
    public final static int Stage3_CallOpenSettings = 3;
    public final static int Stage4_CheckOpenSettingsCmdResp = 4;
    public final static int Stage5_ReturnOpenSettingsResponse = 5;

    private ASMProcessorActivity m_activity;
    private String m_strRequest;
    private Context m_context;
    AuthenticatorDatabase m_asmDbHelper;

    int m_currentStage;

    OpenSettingsRequest m_request;
    /**
     * Built in stage 2 and sent in stage 3.
     */
    byte[] m_openSettingsCmdTLV;

    /**
     * The raw reply bytes from stage 3 and their parsed form from stage 4; the parsed result is
     * not put into the response.
     */
    byte[] m_openSettingsRespTLV;
    OpenSettingsResult m_openSettingsResp;

    /**
     * Written in each failure branch and at the end of stage 4, before stage 5 reads it.
     */
    private short m_statusCode;

    public ASMOpenSettingsHandler(ASMProcessorActivity activity, String strRequest, AuthenticatorDatabase asmDbHelper)
    {
        OnePassLogger.d(CLASS_NAME, "ASMOpenSettingsHandler", SPassError.text(""));
        m_activity = activity;
        m_strRequest = strRequest;
        m_asmDbHelper = asmDbHelper;
        OnePassLogger.d(CLASS_NAME, "ASMOpenSettingsHandler", RequestServiceContext.text(""));
    }

    public void setContext(Context context)
    {
        m_context = context;
    }


    /**
     * Turns any parse exception into null, which stage 1 handles by going to stage 5.
     */
    private OpenSettingsRequest createOpenSettingsRequest()
    {
        OnePassLogger.d(CLASS_NAME, SPassError.text(""), RequestServiceContext.text(""));

        OpenSettingsRequest request = null;
        try
        {
            request = OpenSettingsRequest.fromJson(m_strRequest);
        }
        catch (Exception e)
        {
            OnePassLogger.e(CLASS_NAME, SPassError.text(""), RequestServiceContext.text("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, SPassError.text(""), RequestServiceContext.text(""));
            return null;
        }
        OnePassLogger.d(CLASS_NAME, SPassError.text(""), RequestServiceContext.text(""));
        return request;
    }

    /**
     * Needs m_request from stage 1. The index is cast from short to byte, so only its low 8 bits
     * are kept: index 3 becomes 3, but 258 also becomes 2. Returns null when encoding throws.
     */
    private byte[] createOpenSettingsCmdTLV()
    {
        OnePassLogger.d(CLASS_NAME, SPassError.text(""), RequestServiceContext.text(""));
        byte[] openSettingsCmdTLV = null;
        OpenSettingsCmdTlv tlv = new OpenSettingsCmdTlv();
        tlv.setAuthIndex(Byte.valueOf((byte)m_request.getAuthenticatorIndex().shortValue()));

        try
        {
            openSettingsCmdTLV = tlv.toBytes();
        }
        catch (FidoAuthException e1)
        {
            OnePassLogger.e(CLASS_NAME, SPassError.text(""), RequestServiceContext.text("") + e1.getMessage());
            OnePassLogger.d(CLASS_NAME, SPassError.text(""), RequestServiceContext.text(""));
            return null;
        }
        OnePassLogger.d(CLASS_NAME, SPassError.text(""), RequestServiceContext.text(""));
        return openSettingsCmdTLV;
    }

    /**
     * Each case sets m_currentStage and then either queues the next stage or jumps to stage 5; the
     * final debug log runs after every case.
     */
    @Override
    public void handleMessage(Message msg)
    {
        OnePassLogger.d(CLASS_NAME, SPassError.text(""), RequestServiceContext.text(""));
        OnePassLogger.i(CLASS_NAME, SPassError.text(""), RequestServiceContext.text("") + msg.what);

        switch (msg.what)
        {
            case Stage1_Start:
                m_currentStage = Stage1_Start;

                m_request = createOpenSettingsRequest();

                if (m_request == null)
                {
                    m_statusCode = 0;
                    sendEmptyMessage(Stage5_ReturnOpenSettingsResponse);
                    return;
                }

                sendEmptyMessage(Stage2_GenerateOpenSettingsCmd);
                break;

            case Stage2_GenerateOpenSettingsCmd:
                m_currentStage = Stage2_GenerateOpenSettingsCmd;

                m_openSettingsCmdTLV = createOpenSettingsCmdTLV();

                if (m_openSettingsCmdTLV == null)
                {
                    m_statusCode = 0;
                    sendEmptyMessage(Stage5_ReturnOpenSettingsResponse);
                    return;
                }

                sendEmptyMessage(Stage3_CallOpenSettings);
                break;

            case Stage3_CallOpenSettings:
                m_currentStage = Stage3_CallOpenSettings;

                SettingsTransport transport = new SettingsTransport();
                // The context must already be set here. The reply bytes are checked only by the
                // parse in stage 4.
                m_openSettingsRespTLV = transport.send(m_context, m_openSettingsCmdTLV);
                
                sendEmptyMessage(Stage4_CheckOpenSettingsCmdResp);

                break;

            case Stage4_CheckOpenSettingsCmdResp:
                m_currentStage = Stage4_CheckOpenSettingsCmdResp;

                try
                {
                    // A reply that fails to parse skips to stage 5 with the status set in the
                    // catch block.
                    m_openSettingsResp = OpenSettingsResult.parse(m_openSettingsRespTLV); 
                }
                catch (FidoAuthException e)
                {
                    OnePassLogger.e(CLASS_NAME, SPassError.text(""), RequestServiceContext.text("") + e.getMessage());
                    
                    m_statusCode = 0;
                    sendEmptyMessage(Stage5_ReturnOpenSettingsResponse);
                    return;
                }
                
                m_statusCode = 0;
                sendEmptyMessage(Stage5_ReturnOpenSettingsResponse);
                break;
                
            case Stage5_ReturnOpenSettingsResponse:
                m_currentStage = Stage5_ReturnOpenSettingsResponse;

                // Only the status code is serialized; nothing from m_openSettingsResp goes into
                // the response.
                OpenSettingsResponse openSettingsResp = new OpenSettingsResponse();
                openSettingsResp.setStatusCode(Short.valueOf(m_statusCode));
                String strOpenSettingsResp = openSettingsResp.toJson();
                OnePassLogger.i(CLASS_NAME, SPassError.text(""), RequestServiceContext.text("") + strOpenSettingsResp);

                Intent intent = new Intent();
                intent.putExtra("message", strOpenSettingsResp);
                
                Bundle data = new Bundle();
                data.putString("message", strOpenSettingsResp);
                
                // Hands the response, under the "message" key, to the activity with result code
                // -1.
                m_activity.responseToFidoClient(data, -1);
                break;
        }
        OnePassLogger.d(CLASS_NAME, SPassError.text(""), RequestServiceContext.text(""));
    }
}

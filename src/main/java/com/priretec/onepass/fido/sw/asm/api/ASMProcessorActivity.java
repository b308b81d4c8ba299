/*
 * Takes a request bundle, parses its JSON "message" to learn the request type, and hands the
 * request to one of six Android Handler subclasses that run it against two database singletons.
 * process is the entry point: it stores the request code and context, makes sure a cryptography
 * provider is registered, loads the databases, installs them on first use, and then dispatches.
 * Five of the handlers are given this object, so they can open the confirmation dialogs here and
 * report back through the public response methods. The three response builders here all end in
 * responseToFidoClient, which releases the handler, clears the context and posts one Message to
 * the handler passed to setFidoClientResponseHandler, so that handler must be set before process
 * runs. getInfo and getRegistrations offer a synchronous path that returns an Intent instead of
 * posting a Message.
 */
package com.priretec.onepass.fido.sw.asm.api;

import helper.BundleHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.core.data.FidoStringLookup;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMGetInfoHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMGetRegistrationsHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMOpenSettingsHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.oms.asm.command.ASMRequest;
import com.priretec.onepass.oms.asm.command.ASMResponse;
import com.priretec.onepass.oms.asm.context.LocalFailCountContext;
import com.priretec.onepass.oms.asm.install.AsmDatabaseInstaller;
import com.priretec.onepass.oms.asm.setup.AsmSetup;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.core.data.AsmStringLookupB;
import com.priretec.onepass.oms.sign.KeyHandleData;
import com.priretec.onepass.oms.text.AsmStringLookupA;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * A plain object, not an Android component, that holds the state for one request at a time.
 * responseToFidoClient clears the active handler, the context and the reply handler, so a new
 * process call, and a new reply handler, is needed for each request.
 */
public class ASMProcessorActivity {
    private static final String CLASS_NAME = "ASMProcessorActivity";

    private Context m_context;

    /**
     * Receives exactly one reply Message per request. It is set to null after that reply is
     * posted, so it has to be set again before the next request on the same instance.
     */
    private OPHandler m_handlerFidoClientResponse = null;
    /**
     * Copied into the what field of the reply Message so the receiver can match the reply to its
     * request. It stays -1 until process stores the caller's code.
     */
    private int m_requestCode = -1;
    /**
     * Result code that the ResultReceiver treats as a dialog outcome to forward to the active
     * handler. Any other code is only logged.
     */
    public static int DIALOG_RESULT = 100;
    /**
     * Static, so it is shared by every instance and overwritten by each process or getInfo call.
     * getInfo sets it to null when the intent lacks the checked extra.
     */
    public static String[] ALLOWED_AAID_LIST;


    /**
     * Only logs. Nothing here is usable until process or setContext supplies a context.
     */
    public ASMProcessorActivity() {
        OnePassLogger.d(CLASS_NAME, CLASS_NAME, AsmStringLookupA.decode(""));
        OnePassLogger.i(CLASS_NAME, CLASS_NAME, AsmStringLookupB.decode(""));
        OnePassLogger.i(CLASS_NAME, CLASS_NAME, AsmStringLookupA.decode(""));
        OnePassLogger.d(CLASS_NAME, CLASS_NAME, AsmStringLookupB.decode(""));
    }

    /**
     * Registers a new BouncyCastleProvider only when the lookup by the given name finds none, so
     * repeated requests never add duplicates. It runs before the databases are opened.
     */
    private void checkBouncyCastleProvider() {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        if(Security.getProvider ("") == null ) {
            OnePassLogger.i(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
            Security.addProvider(new BouncyCastleProvider());
        }

        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

    }

    /**
     * Must be called before process, because responseToFidoClient posts to this handler without
     * checking it for null.
     */
    public void setFidoClientResponseHandler(OPHandler handler ){
        m_handlerFidoClientResponse = handler;
    }

    /**
     * Chooses a handler by request type and starts it. For example, a type that reads "register"
     * still matches Register because every comparison ignores case. That builds an
     * ASMRegisterHandler with the context and any additional info, and startStage begins its
     * staged flow. GetInfo, GetRegistrations and OpenSettings are instead started by posting
     * message 1 to the new handler.
     */
    private void dispatchRequest (Bundle param) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        String requeststr = param.getString("message");
        String requestTypeString = getRequestType(requeststr);
        AdditionalInfoContext additionalInfo = null;

        // The additional info is parsed only when the bundle holds the checked key. Otherwise null
        // is passed to setAdditionalInfo on the staged handlers.
        if ( param.getString(AsmStringLookupA.decode("")) != null ) {
            String pramAdditional = param.getString(AsmStringLookupB.decode(""));
            additionalInfo = AdditionalInfoContext.fromJSON(pramAdditional);
        }

        // A null type covers both a JSON parse failure and a parse that yields no request, as
        // returned by getRequestType. Either way the caller gets status code 1 and no handler is
        // created.
        if (requestTypeString == null) {
            OnePassLogger.e(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
            returnErrorResponse(1);
            return;
        }

        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode("") + requestTypeString);
        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode("") + requeststr);

        // The branches are tested in order and the first match wins. The chosen handler is kept in
        // m_handler so that later dialog clicks and ResultReceiver results can reach it.
        if(requestTypeString.equalsIgnoreCase("GetInfo")) {
            // This is the only handler built with the context instead of this object, and it is
            // given only the authenticator database, not the AuthManager.
            m_handler = new ASMGetInfoHandler(m_context, requeststr, m_asmDbHelper);
            m_handler.sendEmptyMessage(1);
        } else if(requestTypeString.equalsIgnoreCase("Register")) {
            // Register, Authenticate and Deregister get both databases, the context and the
            // additional info. Their current stage is what the ResultReceiver later puts into a
            // dialog result message.
            m_handler = new ASMRegisterHandler(this, requeststr, m_asmDbHelper, m_authDbHelper);
            ((ASMRegisterHandler)m_handler).setContext(m_context);
            ((ASMRegisterHandler)m_handler).setAdditionalInfo(additionalInfo);
            ((ASMRegisterHandler)m_handler).startStage();
        } else if(requestTypeString.equalsIgnoreCase("Authenticate")) {
            m_handler = new ASMAuthenticateHandler(this, requeststr, m_asmDbHelper, m_authDbHelper);
            ((ASMAuthenticateHandler)m_handler).setContext(m_context);
            ((ASMAuthenticateHandler)m_handler).setAdditionalInfo(additionalInfo);
            ((ASMAuthenticateHandler)m_handler).startStage();
        } else if(requestTypeString.equalsIgnoreCase("Deregister")){
            m_handler = new ASMDeregisterHandler(this, requeststr, m_asmDbHelper, m_authDbHelper);
            ((ASMDeregisterHandler)m_handler).setContext(m_context);
            ((ASMDeregisterHandler)m_handler).setAdditionalInfo(additionalInfo);
            ((ASMDeregisterHandler)m_handler).startStage();
        } else if(requestTypeString.equalsIgnoreCase("GetRegistrations")){
            // GetRegistrations and OpenSettings get only the authenticator database and are
            // started by message 1 rather than by startStage.
            m_handler = new ASMGetRegistrationsHandler(this, requeststr, m_asmDbHelper);
            ((ASMGetRegistrationsHandler)m_handler).setContext(m_context);
            ((ASMGetRegistrationsHandler)m_handler).sendEmptyMessage(1);
        } else if(requestTypeString.equalsIgnoreCase("OpenSettings")){
            m_handler = new ASMOpenSettingsHandler(this, requeststr, m_asmDbHelper);
            ((ASMOpenSettingsHandler)m_handler).setContext(m_context);
            ((ASMOpenSettingsHandler)m_handler).sendEmptyMessage(1);
        } else {
            // An unrecognised request type is answered with status code 1 through the normal reply
            // path, which also releases state.
            returnErrorResponse(1);
        }
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
    }

    /**
     * Returns null when ASMRequest.fromJSON throws (the exception is logged through BundleHelper)
     * or when it returns null. Otherwise it returns the request's own type string, which
     * dispatchRequest checks for null again.
     */
    private String getRequestType(String requestString) {
        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode("") + requestString);

        ASMRequest asmRequestMessage = null;

        try {
            asmRequestMessage = ASMRequest.fromJSON(requestString);
        } catch (Exception e) {
            String label = AsmStringLookupA.decode("");
            BundleHelper.logException(e, new StringBuilder().insert(0, AsmStringLookupB.decode("")), CLASS_NAME, label);
            return null;
        }

        if( asmRequestMessage == null ) {
            OnePassLogger.w(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
            return null;
        }

        String requestTypeString = asmRequestMessage.getRequestType();

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        return requestTypeString;


    }

    /**
     * The handler for the request in progress. The dialog button listeners cast it to
     * ASMAuthenticateHandler, so those dialogs must only be opened while an Authenticate request
     * is active.
     */
    Handler m_handler;
    String m_requestType;

    /**
     * Built with a null Handler, so onReceiveResult runs on whichever thread delivers the result
     * rather than being posted to a looper. The Message it sends to m_handler moves the work onto
     * that handler's thread.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            OnePassLogger.d( CLASS_NAME, FidoStringLookup.decode(""), LocalFailCountContext.decode(""));
            OnePassLogger.i( CLASS_NAME, FidoStringLookup.decode(""), LocalFailCountContext.decode("") + resultCode);
            OnePassLogger.i( CLASS_NAME, FidoStringLookup.decode(""), LocalFailCountContext.decode("") + resultData);

            // Only dialog results are forwarded. For the three staged handlers the message's what
            // is set to their current stage, so the handler resumes the step it paused at. For any
            // other handler type, what keeps the value 0 that Message.obtain gives it.
            if (resultCode == DIALOG_RESULT ) {
                Message responseMessage = Message.obtain();
                if(m_handler instanceof  ASMRegisterHandler) {
                    responseMessage.what = ((ASMRegisterHandler) m_handler).getCurrentStage();
                } else if(m_handler instanceof ASMAuthenticateHandler) {
                    responseMessage.what = ((ASMAuthenticateHandler) m_handler).getCurrentStage();
                } else if(m_handler instanceof ASMDeregisterHandler) {
                    responseMessage.what = ((ASMDeregisterHandler) m_handler).getCurrentStage();
                }

                // The dialog's payload is expected as a nested bundle under "data" inside the
                // result bundle.
                responseMessage.setData(resultData.getBundle("data"));

                if (m_handler != null) {
                    m_handler.sendMessage(responseMessage);
                } else {
                    OnePassLogger.d( CLASS_NAME, FidoStringLookup.decode(""), LocalFailCountContext.decode(""));
                }

                // The field is cleared after the first dialog result, so getResultReceiver can
                // only be used before that happens.
                resultReceiver = null;
            }

            OnePassLogger.d( CLASS_NAME, FidoStringLookup.decode(""), LocalFailCountContext.decode(""));

        }
    };

    /**
     * Writes the receiver to a Parcel and reads it back. This produces a plain ResultReceiver that
     * carries only the binder to the original, the usual way to hand a receiver to another process
     * without passing the anonymous subclass. Results sent to the copy arrive in onReceiveResult
     * above, and the parcel is recycled once it has been read.
     */
    public ResultReceiver getResultReceiver() {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        Parcel parcel = Parcel.obtain();
        resultReceiver.writeToParcel(parcel,0);
        parcel.setDataPosition(0);

        ResultReceiver newResultReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        return newResultReceiver;
    }

    /**
     * The order matters. The context and request code must be stored before initASM and before any
     * reply is sent, because both read them. The provider must be registered before a handler
     * runs. Installation must finish before dispatch so that the handlers see populated databases.
     */
    public void process(final Bundle param, final int requestCode, final Context context) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode("") + requestCode);

        // Overwrites the shared static list with whatever the bundle holds under the checked key,
        // which is null when the key is absent.
        ASMProcessorActivity.ALLOWED_AAID_LIST = param.getStringArray(AsmStringLookupA.decode(""));
        m_requestCode = requestCode;
        this.m_context = context;

        // If bouncy castle provider is not exist, add library
        checkBouncyCastleProvider();

        // When either database singleton cannot be obtained, no handler is created and the caller
        // receives the database error reply instead.
        if(initASM()) {
            // Install the authenticator if it is not installed yet
            installAuthenticatorIfNot(m_context);

            // Dispatch by request type
            dispatchRequest(param);
        } else {
            returnDBErrorResponse();
        }

        OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), AsmStringLookupA.decode(""));

    }

    /**
     * Loaded by initASM and passed into every handler. They stay null until initASM has run on
     * this instance.
     */
    AuthenticatorDatabase m_asmDbHelper;
    AuthManager m_authDbHelper;

    /**
     * Fetches both singletons for the current context and reports false if either is null. Because
     * it reads m_context, the context must be set first.
     */
    private boolean initASM() {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        m_asmDbHelper = AuthenticatorDatabase.getInstance(m_context);
        m_authDbHelper = AuthManager.getInstance(m_context);

        if( m_asmDbHelper == null || m_authDbHelper == null) {
            OnePassLogger.w(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
            OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
            return false;
        }

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
        return true;
    }

    /**
     * A non-null result from getAuthenticators counts as already installed, even when it is empty.
     * Otherwise both installers run, and both singletons are reloaded so they pick up the newly
     * written data before dispatch.
     */
    private void installAuthenticatorIfNot(Context context) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        if (m_authDbHelper.getAuthenticators() != null) {
            OnePassLogger.i(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
            OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
            return;
        }

        AsmSetup.install(context);
        AsmDatabaseInstaller.install(context);

        m_asmDbHelper.reload();
        m_authDbHelper.reload();

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
    }

    /**
     * Calls release on four of the handler types. GetRegistrations and OpenSettings handlers are
     * only dropped. Clearing the context means that dialogs and getResourceId need setContext
     * again after a reply has been sent.
     */
    private void release() {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        if (m_handler != null) {
            if (m_handler instanceof ASMRegisterHandler) {
                ((ASMRegisterHandler) m_handler).release();
            } else if (m_handler instanceof ASMAuthenticateHandler) {
                ((ASMAuthenticateHandler) m_handler).release();
            } else if (m_handler instanceof ASMDeregisterHandler) {
                ((ASMDeregisterHandler) m_handler).release();
            } else if (m_handler instanceof ASMGetInfoHandler) {
                ((ASMGetInfoHandler) m_handler).release();
            }
        }

        m_handler = null;
        m_context = null;

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
    }

    /**
     * Has the same shape as returnErrorResponse but uses the fixed status code 200242. Only the
     * bundle is sent, with result code -1.
     */
    private void returnDBErrorResponse() {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        ASMResponse resp = new ASMResponse();
        resp.setStatusCode(200242);
        String responseStr = resp.toJSON();

        Intent responseIntent = new Intent();
        responseIntent.putExtra("message", responseStr);

        Bundle bundle = new Bundle();
        bundle.putString("message", responseStr);
        responseToFidoClient(bundle, -1);

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
    }

    /**
     * Public entry so that handlers can end a request with status code 1.
     */
    public void returnErrorResponseFromHelper() {
        returnErrorResponse(1);
    }

    /**
     * Lets handlers end a request with their own status code, passed through unchanged.
     */
    public void returnErrorResponseFromHelper(int errorCodes) {
        returnErrorResponse(errorCodes);
    }

    /**
     * Serialises an ASMResponse that carries only the status code and sends its JSON under
     * "message" with result code -1.
     */
    private void returnErrorResponse(int errorCode) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode("") + errorCode);

        ASMResponse resp = new ASMResponse();
        resp.setStatusCode(errorCode);

        String responseStr = resp.toJSON();
        Intent responseIntent = new Intent();
        responseIntent.putExtra("message", responseStr);

        Bundle bundle = new Bundle();
        bundle.putString("message", responseStr);
        responseToFidoClient(bundle, -1);

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
    }

    /**
     * Releases the handler and context first, then posts the reply. For example,
     * returnErrorResponse(1) leads to a bundle holding "message" (JSON with status 1) and
     * "resultCode" -1, with what equal to the code that was given to process. Nulling the reply
     * handler afterwards allows only one reply per request.
     */
    public void responseToFidoClient(final Bundle param, int resultCode) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode("") + param);
        OnePassLogger.i(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode("") + resultCode);

        release();

        Message respmsg = new Message();
        param.putInt("resultCode", resultCode);
        respmsg.setData(param);
        respmsg.what = m_requestCode;
        m_handlerFidoClientResponse.sendMessage(respmsg);
        m_handlerFidoClientResponse = null;

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
    }

    /**
     * Index of the highlighted user name. It is reset to 0 each time the dialog opens and updated
     * on every list click.
     */
    private int m_selected_UserName;

    /**
     * Shows a non-cancelable single-choice list built from the user names, with the first entry
     * preselected. The positive button posts message 11 with userconfirm true and the chosen
     * index. The negative button posts message 11 with usercancel true. With an empty array the
     * list has no rows, yet a positive click still sends index 0.
     */
    public void openSelectUserNameDialog(KeyHandleData[] userNameInfos) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), AsmStringLookupA.decode(""));

        String[] items = new String[userNameInfos.length];

        for(int i=0; i<userNameInfos.length; i++)
        {
            items[i] = new String(userNameInfos[i].getUserName());
        }

        m_selected_UserName = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        int id = getResourceId(AsmStringLookupB.decode(""), AsmStringLookupA.decode(""));
        builder.setIcon(id);
        builder.setTitle(AsmStringLookupB.decode(""));
        builder.setCancelable(false);

        builder.setSingleChoiceItems(items, m_selected_UserName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                m_selected_UserName = item;
            }
        });

        builder.setPositiveButton(AsmStringLookupA.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cast requires the active handler to be an ASMAuthenticateHandler.
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler)m_handler;

                Message msg = m_handler.obtainMessage();
                msg.what = 11;
                Bundle bundle = BundleHelper.booleanBundle("userconfirm", true );
                bundle.putInt("usernameindex", m_selected_UserName);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        builder.setNegativeButton(AsmStringLookupB.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                Message msg = m_handler.obtainMessage();
                msg.what = 11;
                Bundle bundle = new Bundle();
                bundle.putBoolean("usercancel", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        AlertDialog dlg = builder.create();

        dlg.show();

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
    }

    private Dialog m_dlg_confirm_tc;
    private TextView m_txt_tc;
    private ImageView m_image_tc;

    /**
     * Builds a themed, non-cancelable dialog whose layout, title and views are looked up by
     * resource name, then shows the title text in it. Both buttons post message 6 with a
     * userconfirm flag to the authenticate handler and then dismiss the dialog.
     */
    public void openTransactionContentConfirmDialog(String title) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), AsmStringLookupA.decode(""));
        OnePassLogger.i(CLASS_NAME, AsmStringLookupB.decode(""), AsmStringLookupA.decode("") + title);

        int themeId = getResourceId(AsmStringLookupB.decode(""), AsmStringLookupA.decode(""));

        // The dialog is stored in a field so that the button listeners can dismiss it. Opening
        // another confirm dialog replaces the stored one.
        m_dlg_confirm_tc = new Dialog(m_context, themeId);
        m_dlg_confirm_tc.setTitle(getResourceId(AsmStringLookupB.decode(""), AsmStringLookupA.decode("")));
        m_dlg_confirm_tc.setCancelable(false);
        m_dlg_confirm_tc.setContentView(getResourceId(AsmStringLookupB.decode(""), AsmStringLookupA.decode("")));

        m_txt_tc = (TextView) m_dlg_confirm_tc.findViewById(getResourceId(AsmStringLookupB.decode(""), AsmStringLookupA.decode("")));
        m_txt_tc.setText(title);

        Button cancel_btn = (Button) m_dlg_confirm_tc.findViewById(getResourceId(AsmStringLookupB.decode(""), AsmStringLookupA.decode("")));
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                Message msg = m_handler.obtainMessage();
                msg.what = 6;
                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
                m_dlg_confirm_tc.dismiss();
            }
        });

        Button ok_btn = (Button) m_dlg_confirm_tc.findViewById(getResourceId(AsmStringLookupB.decode(""), AsmStringLookupA.decode("")));
        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                Message msg = m_handler.obtainMessage();
                msg.what = 6;
                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", false);
                msg.setData(bundle);
                handler.sendMessage(msg);
                m_dlg_confirm_tc.dismiss();
            }
        });

        m_dlg_confirm_tc.show();


        OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), AsmStringLookupA.decode(""));
    }

    /**
     * Works like the text version, but shows the decoded image and makes its view visible. It
     * reuses the same dialog field and the same message 6 protocol.
     */
    public void openTransactionImageConfirmDialog(byte[] image) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        int themeId = getResourceId(AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        m_dlg_confirm_tc = new Dialog(m_context, themeId);
        m_dlg_confirm_tc.setTitle(getResourceId(AsmStringLookupA.decode(""), AsmStringLookupB.decode("")));
        m_dlg_confirm_tc.setCancelable(false);
        m_dlg_confirm_tc.setContentView(getResourceId(AsmStringLookupA.decode(""), AsmStringLookupB.decode("")));

        m_image_tc = (ImageView) m_dlg_confirm_tc.findViewById(getResourceId(AsmStringLookupA.decode(""), AsmStringLookupB.decode("")));
        m_image_tc.setImageDrawable(toBitmapDrawable(m_context.getResources(), image));
        m_image_tc.setVisibility(View.VISIBLE);

        Button cancel_btn = (Button) m_dlg_confirm_tc.findViewById(getResourceId(AsmStringLookupA.decode(""), AsmStringLookupB.decode("")));
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                Message msg = m_handler.obtainMessage();
                msg.what = 6;
                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
                m_dlg_confirm_tc.dismiss();
            }
        });

        Button ok_btn = (Button) m_dlg_confirm_tc.findViewById(getResourceId(AsmStringLookupA.decode(""), AsmStringLookupB.decode("")));
        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ASMAuthenticateHandler handler = (ASMAuthenticateHandler) m_handler;

                Message msg = m_handler.obtainMessage();
                msg.what = 6;
                Bundle bundle = new Bundle();
                bundle.putBoolean("userconfirm", false);
                msg.setData(bundle);
                handler.sendMessage(msg);
                m_dlg_confirm_tc.dismiss();
            }
        });

        m_dlg_confirm_tc.show();

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
    }

    /**
     * An inSampleSize of 1 decodes the image at full size. BitmapFactory returns null for bytes it
     * cannot decode, and the data array must not be null because its length is read.
     */
    public static BitmapDrawable toBitmapDrawable(Resources res, byte[] data) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        BitmapDrawable drawable = new BitmapDrawable(res, bm);
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        return drawable;
    }

    /**
     * Resolves a resource by type and name in the context's own package at run time. Android's
     * getIdentifier returns 0 when no such resource exists.
     */
    public int getResourceId(String classtype, String name ) {
        int resourceId = m_context.getResources().getIdentifier(name, classtype, m_context.getPackageName());
        return resourceId;
    }

    /**
     * Sends status code 1 through responseToFidoClient with result code -1, which also releases
     * the handler and clears the context.
     */
    public void returnNormalResponse() {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        ASMResponse resp = new ASMResponse();
        resp.setStatusCode(1);
        String responseStr = resp.toJSON();

        Intent responseIntent = new Intent();
        responseIntent.putExtra("message", responseStr);

        Bundle bundle = new Bundle();
        bundle.putString("message", responseStr);
        responseToFidoClient(bundle, -1);

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));
    }

    /**
     * Lets callers supply a context without going through process, for example before the dialog
     * or getResourceId methods are used after a reply.
     */
    public void setContext( Context context ) {
        m_context = context;
    }

    /**
     * Handles GetInfo synchronously and returns the handler's Intent directly. No reply Message is
     * posted and release is not called. The static list is set from the intent, or to null when
     * the checked extra is missing. The result of initASM is not checked.
     */
    public Intent getInfo(Context context, Intent intent) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), AsmStringLookupA.decode(""));
        m_context = context;

        if ( intent.hasExtra(AsmStringLookupB.decode("")) ) {
            ALLOWED_AAID_LIST = intent.getStringArrayExtra(AsmStringLookupA.decode(""));
        } else {
            ALLOWED_AAID_LIST = null;
        }

        initASM();
        String requeststr = intent.getStringExtra("message");

        ASMGetInfoHandler getInfoHander = new ASMGetInfoHandler(m_context, requeststr, m_asmDbHelper);

        Intent outputIntent = null;
        outputIntent = getInfoHander.getInfo();

        OnePassLogger.d(CLASS_NAME, AsmStringLookupB.decode(""), AsmStringLookupA.decode(""));

        return outputIntent;
    }

    /**
     * Also synchronous. It does not call initASM, so it relies on m_asmDbHelper having been loaded
     * by an earlier process or getInfo call on this instance; otherwise it passes null to the
     * handler.
     */
    public Intent getRegistrations(Context context, Intent intent) {
        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        String requeststr = intent.getStringExtra("message");

        ASMGetRegistrationsHandler registHandler = new ASMGetRegistrationsHandler(this, requeststr, m_asmDbHelper);
        registHandler.setContext(context);

        OnePassLogger.d(CLASS_NAME, AsmStringLookupA.decode(""), AsmStringLookupB.decode(""));

        return registHandler.getRegistrations(intent);
    }
}

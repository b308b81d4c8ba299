/*
 * Runs the PIN step of authenticator setup, registration and authentication. It launches a PIN
 * entry screen, then handles the bundle that screen sends back and posts a message to the caller's
 * handler. Each open*Dialog method is called twice: an empty result bundle means "show the
 * screen", and a non-empty one carries a resultCode to act on. A good PIN becomes a UV token via
 * UVTokenCrypto, which is sent with the PIN bytes; cancels, verify failures, network errors and
 * internal errors go back as flagged bundles or error responses. PIN records are stored and
 * deleted per key_id through PinDBHelper, and wrong PINs during registration are counted in the
 * inherited m_wrongPasscodeCnt.
 */
package com.priretec.onepass.oms.asm.api.dialog;

import util.BundleHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cipher.DataCipher;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.core.crypto.PinTokenCipher;
import com.priretec.onepass.fido.core.error.FidoAuthException;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.api.OMSPinDesign;
import com.priretec.onepass.oms.api.OMSPinManager;
import com.priretec.onepass.oms.asm.api.dialog.ui.pin.NewPinActivity;
import com.priretec.onepass.oms.asm.api.dialog.ui.pin.NewPinCustomView;
import com.priretec.onepass.oms.asm.api.dialog.ui.pin.PinDBHelper;
import com.priretec.onepass.oms.asm.api.dialog.ui.pin.PinUtil;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.oms.asm.command.GetInfoOut;
import com.priretec.onepass.oms.asm.command.Request;
import com.priretec.onepass.oms.asm.storage.AuthenticatorDatabase;
import com.priretec.onepass.oms.asm.utility.ASMCheckUtility;
import com.priretec.onepass.oms.listener.OPPinRequestCallback;
import com.priretec.onepass.oms.listener.OPPinRequestListener;
import com.priretec.onepass.oms.auth.crypto.UVTokenCrypto;
import com.priretec.onepass.oms.model.AuthManager;
import com.priretec.onepass.oms.internal.core.CallbackStringTable;
import com.priretec.onepass.oms.internal.text.SettingsLabels;

import java.util.Arrays;

/**
 * PIN flavour of ASMAccessDlgHelper: it uses the inherited context, activity, handler and
 * databases, and supplies PIN-specific enrollment checks and dialog flows.
 */
public class ASMAccessPinDlgHelper extends ASMAccessDlgHelper {
    private static final String CLASS_NAME = "ASMAccessPinDlgHelper";

    /**
     * Request codes travel in the "req" intent extra. In this class only RequestUserPinForInit and
     * RequestUserPinForAuth are sent, and startActivity picks the registration custom view only
     * for RequestUserPinForInit.
     */
    public static final int	RequestUserPinForInit			= 1;	// 등록시 핀 설정
    public static final int	RequestUserPinForAuth			= 2;	// 인증시 핀 검증
    public static final int	RequestIsEnoll					= 3;	// 핀이 등록되어 있는지
    public static final int	RequestUserPinForDereg			= 4;	// 해지시 핀 검증
    public static final int	RequestUserPinForChange			= 5;	// 핀 변경시 현재 핀 검증

    /**
     * Shared PIN design settings, read for custom-view choice, maximum PIN length, verify count
     * and how errors are shown.
     */
    private OMSPinDesign mPinDesign = null;

    /**
     * AAID that selects the certificate-PIN storage path: selectCertificatePin, the three-argument
     * insert, and deleteCertificatePin plus PinUtil.deleteKey. Any other AAID uses the plain
     * key_id record.
     */
    public final String PRIVATE_CERTIFICATE_PIN_AAID = "";

    public ASMAccessPinDlgHelper(ASMProcessorActivity activity, AuthenticatorDatabase asmdbhelper, AuthManager authdbhelper, Handler handler) {
        super(activity, asmdbhelper, authdbhelper, handler);
        mPinDesign = OMSPinDesign.getInstance();

    }

    /**
     * Tells the registration handler that the user cancelled: message what 3 with "usercancel"
     * true. openSetupDialog's listener path calls it when the supplied PIN fails the format check.
     */
    private void doCancel() {
        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));

        Handler handler;

        handler = m_handler;

        // The cast assumes the handler given to the constructor is an ASMRegisterHandler; any
        // other handler type throws ClassCastException here.
        ASMRegisterHandler asmRegHandler = (ASMRegisterHandler)handler;
        final Message message = handler.obtainMessage();
        message.what = 3;

        /* Set ResultData */
        Bundle data = new Bundle();
        data.putBoolean("usercancel", true);
        message.setData(data);

        asmRegHandler.sendMessage(message);

        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
    }

    /**
     * Decrypts original with a DataCipher keyed by pw into a buffer of exactly originalsize bytes,
     * e.g. 6 bytes for a 6-character value. A false decrypt result yields a StringBuffer holding a
     * fixed label rather than null; an exception is logged and null is returned.
     */
    private StringBuffer getPlainData(String original, byte[] pw, int originalsize) {
        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));

        OnePassLogger.i(CLASS_NAME, Request.decode(""), SettingsLabels.decode("")+original);
        OnePassLogger.i(CLASS_NAME, Request.decode(""), SettingsLabels.decode("")+originalsize);
        StringBuffer sb = null;

        try
        {
            Request.decode("");
            final DataCipher aria = new DataCipher();
            aria.setKey(pw);
            byte[ ] bReturn = new byte[ originalsize ];
            if (!aria.decrypt(original, bReturn )) {
                sb = new StringBuffer(SettingsLabels.decode(""));
            } else {
                // Bytes become text with the platform default charset, so originalsize must cover
                // the whole encoded value.
                String data = new String( bReturn );
                sb = new StringBuffer(data);
                // The plaintext is overwritten in the byte buffer once it has been copied into the
                // String, so that array no longer holds it.
                for(int i=0;i<originalsize;i++){
                    bReturn[i] = 1;
                }
            }
        }catch(Exception e){
            String errTag = Request.decode("");
            BundleHelper.logException(e, new StringBuilder().insert(0, SettingsLabels.decode("")), CLASS_NAME, errTag);
        }

        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));

        return sb;
    }
    /**
     * Encrypts the derived digest with the wrap key through OPCryptoHelper to get the value stored
     * in the PIN table. On OPException it sends the generic error response and returns null, so
     * callers get null instead of an exception.
     */
    private byte[] getRealPassCode( byte[] pwdigest){
        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));

        try{
            OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));

            return OPCryptoHelper.encryptWithWrapkey(pwdigest, Request.decode("").getBytes());

        } catch(OPException e) {
            OnePassLogger.e(CLASS_NAME, SettingsLabels.decode(""), Request.decode("")+e);
            super.returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));

            return null;
        }

    }

    /**
     * Derives the wrap key with PBKDF2 from the entered passcode and the salt stored for this AAID
     * in the auth database. On OPException it reports the error response and returns null.
     */
    private byte[] getRealWrapKey( byte[] aaid,byte[] passcode ){
        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));

        try{
            byte[] salt = super.m_authDbHelper.selectAaidInfo(aaid).getSalt();

            return OPCryptoHelper.pbkdf2(passcode, salt);

        } catch(OPException e) {
            OnePassLogger.e(CLASS_NAME, SettingsLabels.decode(""), Request.decode("")+e);
            super.returnErrorResponse();
        }

        return null;
    }

    /**
     * Shows the PIN screen. When custom views are enabled and the matching one exists, the intent
     * is handed to that view and no activity starts. Otherwise NewPinActivity is launched with the
     * same intent. Both routes report back through the activity's result receiver.
     */
    private void startActivity(Intent intent, Bundle addinfo) {
        OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));

        if ( mPinDesign.isEnableCustomView()){
            OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));

            NewPinCustomView customView = null;
            // A missing "req" extra gives -1, which picks the authentication custom view.
            int requestType = intent.getIntExtra("req", -1);
            if ( requestType == RequestUserPinForInit){
                customView = mPinDesign.getRegCustomView();
            }else{
                customView = mPinDesign.getAuthCustomView();
            }

            if ( customView != null){
                OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));

                // The receiver is attached before process() so a result the view produces reaches
                // the same receiver the activity route gets through the "receiver" extra.
                customView.setResultReceiver(m_activity.getResultReceiver());

                customView.process(intent);

                OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));

                // The custom view is told the authenticator has started and is given its own
                // cancel callback; 4 is passed as the status code.
                customView.getAuthnrStatusListener().onAuthnrStart(customView, 4, customView.getCancelCallback(), null);

                OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
                return;
            }else{
                OnePassLogger.e(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
            }
        }else{
            OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
        }

        // Reached when custom views are disabled or the selected custom view is null.
        m_context.startActivity(intent);

        OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
    }

    /**
     * Looks up a resource ID by name and type in the app's own package; Android returns 0 when no
     * such resource exists.
     */
    public int getResourceId(String xmltag,String data){
        int rid = m_context.getResources().getIdentifier(data,xmltag, m_context.getPackageName() );
        return rid;
    }

    /**
     * Returns true only when the PIN bytes match the pattern and their length equals the
     * configured maximum PIN length; null input returns false at once. For example, with a maximum
     * of 6, a 5-character PIN fails whatever the pattern accepts.
     */
    public boolean checkPin(byte[] b_realpincode){
        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode("")+b_realpincode);
        boolean blnRet = false;

        String patternString = Request.decode("");

        if(b_realpincode == null) {
            return blnRet;
        }

        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode("")+b_realpincode.length);

        // Bytes are decoded with the default charset into a char array so the copy can be wiped
        // below.
        String tmp = new String(b_realpincode);
        char[] pincode = tmp.toCharArray();
        tmp = null;

        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));

        if( String.valueOf(pincode).matches(patternString) && String.valueOf(pincode).length() == OMSPinDesign.getInstance().getPinMaxLength() ){
            blnRet = true;
        }
        else{
            OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
            blnRet = false;
        }

        // Zeroes the char copy after the check; the String objects built for matching are left to
        // garbage collection.
        Arrays.fill(pincode, '\0');
        pincode = null;

        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
        return blnRet;
    }

    /**
     * A key is enrolled when a PIN record exists for msg's "key_id": the certificate table for the
     * certificate AAID, the plain table otherwise. msg must carry "aaid", or equals() on null
     * throws NullPointerException.
     */
    @Override
    public boolean isEnrollment(Bundle msg) {
        boolean flag = false;
        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));

        String aaid = msg.getString("aaid");
        String keyid = msg.getString("key_id");
        PinDBHelper ph = new PinDBHelper(m_context);

        if(aaid.equals(PRIVATE_CERTIFICATE_PIN_AAID)) {
            if(ph.selectCertificatePin(keyid) != null) {
                flag = true;
                OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
                return flag;
            }
        }else{
            if(ph.select(keyid) != null) {
                flag = true;
                OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
                return flag;
            }
        }

        OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
        return false;
    }

    /**
     * PIN authenticators need no extra evaluation step, so this always reports true.
     */
    @Override
    public boolean isEvaluate(Bundle msg) {
        return true;
    }

    /**
     * Authentication PIN flow. First call: launch the screen with RequestUserPinForAuth. Second
     * call: act on resultCode: 0 success, -1 error response, 1 user cancel, 6 network error, 5
     * verify failure. Any other code sends nothing. Every message goes to the
     * ASMAuthenticateHandler with what 4.
     */
    @Override
    public void openAuthenticateInputDialog(byte[] aaid, Bundle result, Bundle msg) {
        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
        OnePassLogger.i(CLASS_NAME, Request.decode(""), SettingsLabels.decode("")+ result);
        OnePassLogger.i(CLASS_NAME, Request.decode(""), SettingsLabels.decode("")+msg);

        // An empty bundle means no PIN screen has run yet for this request.
        if (result.size() == 0) {
            Intent intent = new Intent(m_context, NewPinActivity.class);

            intent.putExtra("req", RequestUserPinForAuth);
            intent.putExtra("title", Request.decode(""));
            intent.putExtra("aaid", aaid);
            intent.putExtra("addinfo", msg);
            intent.putExtra("receiver", m_activity.getResultReceiver() );
            startActivity(intent, msg);
            return;
        }else{
            int pinResultCode = result.getInt("resultCode");
            OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode("") + pinResultCode);

            switch(pinResultCode){
                case 0 : {
                    OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
                    byte[] pinvalue = (byte[])result.getByteArray(SettingsLabels.decode(""));
                    UVTokenCrypto tokenCrypto = new UVTokenCrypto();
                    // The UV token is derived from the entered PIN bytes and the AAID. A null
                    // token is handled as an internal error response rather than a failure
                    // message.
                    byte[] uvToken = tokenCrypto.generateUVToken(m_context, pinvalue, aaid);
                    OnePassLogger.i(CLASS_NAME, Request.decode(""), SettingsLabels.decode("") + pinvalue + Request.decode("") + uvToken);

                    if(uvToken == null) {
                        OnePassLogger.e(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
                        super.returnErrorResponse();
                        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
                        return;
                    }

                    Handler handler;
                    handler = m_handler;
                    ASMAuthenticateHandler asmAuthHandler	= (ASMAuthenticateHandler)handler;
                    final Message message 			= handler.obtainMessage();
                    message.what 					= 4;

                    /* Set ResultData */
                    Bundle data = new Bundle();
                    data.putBoolean("usercancel", false);
                    data.putBoolean("internalerror", false);
                    // The token and the raw PIN bytes both go to the handler, so it receives the
                    // PIN material itself.
                    data.putByteArray("uvtoken", uvToken);
                    data.putByteArray(SettingsLabels.decode(""), pinvalue);
                    message.setData(data);

                    asmAuthHandler.sendMessage(message);
                }break;
                case -1 :{
                    OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
                    super.returnErrorResponse();
                }break;
                case 1 :{
                    OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
                    Handler handler;
                    handler = m_handler;
                    ASMAuthenticateHandler asmAuthHandler	= (ASMAuthenticateHandler)handler;
                    final Message message 		= handler.obtainMessage();
                    message.what 				= 4;

                    Bundle data = new Bundle();
                    data.putBoolean("usercancel", true);
                    message.setData(data);

                    asmAuthHandler.sendMessage(message);
                }break;
                case 6 :{
                    m_context.getResources();
                    Handler handler;
                    handler = m_handler;
                    ASMAuthenticateHandler asmAuthHandler	= (ASMAuthenticateHandler)handler;
                    final Message message 			= handler.obtainMessage();
                    message.what 					= 4;

                    /* Set ResultData */
                    int	errorCode				= result.getInt(Request.decode(""));
                    // Network failures carry a "networkerror" flag and the screen's error code
                    // with its sign flipped, e.g. 7 becomes -7. A missing code reads as 0.
                    Bundle data = BundleHelper.booleanBundle("networkerror", true);
                    data.putInt(SettingsLabels.decode(""), errorCode*-1);
                    message.setData(data);

                    asmAuthHandler.sendMessage(message);
                } break;
                case 5 :{
                    m_context.getResources();
                    Handler handler;
                    handler = m_handler;
                    ASMAuthenticateHandler asmAuthHandler	= (ASMAuthenticateHandler)handler;
                    final Message message 			= handler.obtainMessage();
                    message.what 					= 4;

                    /* Set ResultData */
                    Bundle data = BundleHelper.booleanBundle("verifyfail", true);
                    // Lock status text from the PIN screen is passed on unchanged and is null if
                    // the screen did not supply it.
                    data.putString("lockstatusinfo", result.getString("lockstatusinfo"));
                    message.setData(data);

                    asmAuthHandler.sendMessage(message);
                } break;}
        }

        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
    }

    /**
     * Checks the existing PIN during registration. The screen is opened in authentication mode
     * with title "reg". A success result is accepted only if the stored record decrypts to the
     * expected bytes under the entered PIN. Results go to the ASMRegisterHandler: what 5 for a
     * verified PIN, what 3 for failure or cancel.
     */
    @Override
    public void openRegisterInputDialog(byte[] aaid,Bundle result, Bundle msg) {
        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
        OnePassLogger.i(CLASS_NAME, Request.decode(""), SettingsLabels.decode("") +result);
        OnePassLogger.i(CLASS_NAME, Request.decode(""), SettingsLabels.decode("") +msg);

        int pinResultCode;

        if ( result.size() == 0){
            Intent intent 	= new Intent(m_context, NewPinActivity.class);
            //인증등록페이지 오픈 표시
            intent.putExtra("req", RequestUserPinForAuth);
            //등록페이지 타이틀표시
            intent.putExtra("title", "reg");
            // aaid
            intent.putExtra("aaid", aaid);

            intent.putExtra("addinfo", msg);

            intent.putExtra("receiver", m_activity.getResultReceiver());

            startActivity(intent, msg);

            OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));

            return;
        }
        else{
            pinResultCode = result.getInt("resultCode");
            OnePassLogger.i(CLASS_NAME, Request.decode(""), SettingsLabels.decode("") + pinResultCode);

            switch( pinResultCode ){
                case 0 : {
                    byte[] pinvalue 	= (byte[])result.getByteArray(Request.decode(""));

                    PinDBHelper ph 		= new PinDBHelper(m_context);
                    // Loads the PIN record stored for this key during setup; it is the ciphertext
                    // the entered PIN must unlock.
                    byte[] ret 			= ph.select( msg.getString("key_id") );

                    boolean chkRet = false;
                    try{
                        // The entered PIN works as the key. Only a decryption that gives exactly
                        // the expected byte string passes, and a FidoAuthException counts as a
                        // mismatch.
                        if(Arrays.equals(SettingsLabels.decode("").getBytes(), PinTokenCipher.decrypt(pinvalue, ret))) {
                            chkRet = true;
                        }
                        else{
                            chkRet = false;
                            OnePassLogger.w(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
                        }
                    }catch(FidoAuthException e){
                        OnePassLogger.e(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
                        OnePassLogger.e(CLASS_NAME, Request.decode(""), SettingsLabels.decode("") + e.getMessage());
                        chkRet = false;
                    }

                    byte[] uvToken = null;
                    if(chkRet) {
                        UVTokenCrypto tokenCrypto = new UVTokenCrypto();
                        uvToken = tokenCrypto.generateUVToken(m_context, pinvalue, aaid);
                    }

                    // A null token means either a failed PIN check or a failed token generation;
                    // both count as one wrong attempt.
                    if(uvToken == null) {
                        m_wrongPasscodeCnt++;
                        // The == test fires exactly on the attempt that reaches the verify count.
                        // With a count of 5, attempts 1 to 4 reopen the screen and the 5th sends
                        // "verifyfail" with what 3.
                        if(m_wrongPasscodeCnt == mPinDesign.getVerifyCount()) {
                            Handler handler;
                            handler = m_handler;
                            ASMRegisterHandler asmRegHandler = (ASMRegisterHandler)handler;
                            final Message message = handler.obtainMessage();
                            message.what = 3;

                            /* Set ResultData */
                            Bundle data = new Bundle();
                            data.putBoolean("verifyfail", true);
                            message.setData(data);

                            asmRegHandler.sendMessage(message);

                            OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
                            return;
                        }
                        Intent intent = new Intent(m_context, NewPinActivity.class);
                        // Error display type 1 passes the attempt count and the limit to the
                        // screen as extras. Any other type shows a toast built from a format
                        // string resource filled with the attempt count.
                        if(OMSPinDesign.getInstance().getShowErrorMsgType() == 1) {
                            intent.putExtra(Request.decode(""), m_wrongPasscodeCnt);
                            intent.putExtra(SettingsLabels.decode(""), mPinDesign.getVerifyCount());
                        }else {
                            String msgFormat = m_context.getResources().getString(getResourceId(Request.decode(""), SettingsLabels.decode("")));
                            String toastMsg = String.format(msgFormat, m_wrongPasscodeCnt);

                            Toast.makeText(m_context, toastMsg, Toast.LENGTH_LONG).show();
                        }

                        //인증등록페이지 오픈 표시
                        intent.putExtra("req", RequestUserPinForAuth);
                        //등록페이지 타이틀표시
                        intent.putExtra("title", "reg");

                        intent.putExtra("receiver", m_activity.getResultReceiver());

                        startActivity(intent, msg);

                        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
                        return;
                    }
                    // A verified PIN clears the wrong-attempt counter so later registrations start
                    // from zero.
                    m_wrongPasscodeCnt =0;
                    Handler handler;
                    handler = m_handler;
                    ASMRegisterHandler asmRegHandler = (ASMRegisterHandler)handler;
                    final Message message 	 	= handler.obtainMessage();
                    // what 5 marks a verified PIN. The failure and cancel branches below send what
                    // 3.
                    message.what 				= 5;

                    /* Set ResultData */
                    Bundle data = new Bundle();
                    data.putBoolean("usercancel", false);
                    data.putBoolean("internalerror", false);
                    data.putByteArray("uvtoken", uvToken);
                    data.putByteArray(Request.decode(""), pinvalue);
                    message.setData(data);

                    asmRegHandler.sendMessage(message);
                } break;
                // An error from the screen is reported only through the inherited error response;
                // no handler message is sent.
                case -1 : {
                    returnErrorResponse();
                } break;
                case 5 : {
                    Handler handler;
                    handler = m_handler;
                    ASMRegisterHandler asmRegHandler = (ASMRegisterHandler)handler;
                    final Message message 		= handler.obtainMessage();
                    message.what 				= 3;

                    /* Set ResultData */
                    Bundle data = new Bundle();
                    data.putBoolean("verifyfail", true);
                    message.setData(data);

                    asmRegHandler.sendMessage(message);
                } break;
                case 1 : {
                    Handler handler;
                    handler = m_handler;
                    ASMRegisterHandler asmRegHandler = (ASMRegisterHandler)handler;
                    final Message message 		= handler.obtainMessage();
                    message.what 				= 3;

                    /* Set ResultData */
                    Bundle data = new Bundle();
                    data.putBoolean("usercancel", true);
                    message.setData(data);

                    asmRegHandler.sendMessage(message);
                } break;
                // Other result codes are ignored, and the caller gets no message.
                default :{
                }
            }
        }

        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
    }

    /**
     * Sets a new PIN. If an OPPinRequestListener is registered, the app supplies the PIN and no
     * screen is shown. Otherwise the same two-call screen flow as the other dialogs runs with
     * RequestUserPinForInit. Outcomes go to the ASMRegisterHandler as what 3, with "usercancel"
     * telling success from cancel.
     */
    @Override
    public void openSetupDialog(byte[] aaid, Bundle result, Bundle msg) {
        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
        OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode("") + result);
        OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode("") + msg);

        int pinresultcode;

        OPPinRequestListener listener = OMSPinManager.getPinRequestListener();
        if(listener != null) {
            OMSPinManager.getPinRequestListener().onRequestPin(null, new OPPinRequestCallback() {
                @Override
                public void onResponsePin(byte[] pinCode, Bundle addInfo) {
                    OnePassLogger.d(CLASS_NAME, GetInfoOut.decodeString(""), CallbackStringTable.decode(""));
                    OnePassLogger.d(CLASS_NAME, GetInfoOut.decodeString(""), CallbackStringTable.decode("") + pinCode);

                    // The supplied PIN must pass the numeric byte check at the configured maximum
                    // length before it is used; otherwise the request is cancelled.
                    if(ASMCheckUtility.checkNumToByteArray(pinCode, OMSPinDesign.getInstance().getPinMaxLength()))
                        successAutoRegist(pinCode, aaid, msg);
                    else
                        doCancel();

                    // The caller's PIN array is wiped once it has been used, whichever branch ran.
                    OPByteUtils.initByteArray(pinCode);
                    pinCode = null;

                    OnePassLogger.d(CLASS_NAME, GetInfoOut.decodeString(""), CallbackStringTable.decode(""));
                }
            });

            // Returns here so the screen flow below never runs when a listener handles the PIN.
            return;
        }

        if ( result.size() == 0){
            Intent intent 	= new Intent(m_context, NewPinActivity.class);
            //인증등록페이지 오픈 표시
            intent.putExtra("req", RequestUserPinForInit);
            //등록페이지 타이틀표시
            intent.putExtra("title", SettingsLabels.decode(""));
            // aaid
            intent.putExtra("aaid", aaid);

            intent.putExtra("addinfo", msg);

            intent.putExtra("receiver", m_activity.getResultReceiver());

            startActivity(intent, msg);
        }else {
            pinresultcode = result.getInt("resultCode");
            OnePassLogger.i(CLASS_NAME, Request.decode(""), SettingsLabels.decode("") + pinresultcode);
            switch(pinresultcode){
                case 0 : {
                    byte[] pinvalue 	= null;
                    byte[] i13 	= null;

                    byte[] pinTempData 	= null;
                    byte[] i13TempData 	= null;
                    // The certificate AAID stores two arrays through the three-argument insert.
                    // Any other AAID stores one array, which is zeroed right after the insert.
                    if(msg.getString("aaid").equals(PRIVATE_CERTIFICATE_PIN_AAID)) {
                        pinTempData = (byte[])result.getByteArray("");
                        i13TempData = (byte[])result.getByteArray("");
                    }else {
                        i13 	  = (byte[])result.getByteArray("");
                    }
                    pinvalue 	= (byte[])result.getByteArray(Request.decode(""));

                    String key_id = msg.getString("key_id");
                    PinDBHelper ph 		= new PinDBHelper(m_context);
                    if(msg.getString("aaid").equals(PRIVATE_CERTIFICATE_PIN_AAID)) {
                        ph.insert(key_id, pinTempData, i13TempData);
                    }else {
                        ph.insert(key_id, i13);
                        Arrays.fill(i13, (byte)0);
                        i13 = null;
                    }

                    UVTokenCrypto tokenCrypto = new UVTokenCrypto();
                    // The PIN record is written before the token is generated. On token failure a
                    // toast is shown and the method returns without messaging the handler.
                    byte[] uvToken = tokenCrypto.generateUVToken(m_context, pinvalue, aaid);
                    OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode("") + pinvalue + SettingsLabels.decode("") + uvToken);

                    if(uvToken == null) {
                        Toast.makeText(m_context, Request.decode(""), Toast.LENGTH_SHORT).show();
                        OnePassLogger.w(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
                        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
                        return;
                    }


                    Handler handler;
                    handler					= m_handler;
                    ASMRegisterHandler asmRegHandler 	= (ASMRegisterHandler)handler;
                    final Message message 		= handler.obtainMessage();
                    // Setup reports success and cancel with the same what 3; the "usercancel" flag
                    // tells them apart.
                    message.what 				= 3;

                    /* Set ResultData */
                    Bundle	data = new Bundle();
                    data.putBoolean("usercancel", false);
                    data.putByteArray("uvtoken", uvToken);
                    data.putByteArray(SettingsLabels.decode(""), pinvalue);
                    message.setData(data);

                    asmRegHandler.sendMessage(message);

                    OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
                    break;
                }
                case -1 :{
                    returnErrorResponse();
                }
                // falls through: an error response is followed by a cancel message
                case 1 :{
                    Handler handler;
                    handler						= m_handler;
                    ASMRegisterHandler asmRegHandler 		= (ASMRegisterHandler)handler;
                    final Message message 			= handler.obtainMessage();
                    message.what 					= 3;

                    /* Set ResultData */
                    Bundle	data = new Bundle();
                    data.putBoolean("usercancel", true);
                    message.setData(data);

                    asmRegHandler.sendMessage(message);

                    OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
                } break;
                // Unknown result codes are only logged, and the handler gets no message.
                default :{
                    OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
                }
            }
        }
    }

    /**
     * Deletes the stored PIN for data's "key_id". Here msg is the AAID; the certificate AAID also
     * deletes the PinUtil key. It returns true no matter what was deleted.
     */
    @Override
    public boolean resetEnrollment(String msg, boolean flag, Bundle data) {
        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
        OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode("") + msg);
        OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode("") + flag);
        OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode("") + data);

        String keyid = data.getString("key_id");
        PinDBHelper ph = new PinDBHelper(m_context);
        PinUtil  util = PinUtil.getInstance(m_context);

        if(msg.equals(PRIVATE_CERTIFICATE_PIN_AAID)) {
            ph.deleteCertificatePin(keyid);
            util.deleteKey();
        }else {
            ph.delete(keyid);
        }

        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
        return true;
    }

    /**
     * Registers a PIN supplied by the app's listener, with no screen. It derives the wrap key from
     * the PIN and stored salt, encrypts it for storage under key_id, wipes the stored copy and the
     * raw PIN, then sends what 3 with a UV token and the wrap key.
     */
    public void successAutoRegist( byte[] pinData, byte[] aaid, Bundle f_key){
        OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
        Bundle result = new Bundle();

        // The raw PIN is read only here, so it must stay intact until derivation finishes; it is
        // wiped further down.
        byte[] wrapKey = getRealWrapKey(aaid, pinData);
        byte[] pincode 	= getRealPassCode(wrapKey);

        String key_id = f_key.getString("key_id");
        PinDBHelper ph = new PinDBHelper(m_context);
        ph.insert(key_id, pincode);

        Arrays.fill(pincode, (byte)0);
        pincode = null;

        OPByteUtils.initByteArray(pinData);
        pinData = null;

        UVTokenCrypto tokenCrypto = new UVTokenCrypto();
        // Unlike the screen flows, this token is derived from the wrap key, not the raw PIN, and
        // the wrap key is what goes to the handler.
        byte[] uvToken = tokenCrypto.generateUVToken(m_context, wrapKey, aaid);
        OnePassLogger.i(CLASS_NAME, SettingsLabels.decode(""), Request.decode("") + wrapKey + SettingsLabels.decode("") + uvToken);

        if(uvToken == null) {
            Toast.makeText(m_context, Request.decode("") , Toast.LENGTH_SHORT).show();
            OnePassLogger.w(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
            OnePassLogger.d(CLASS_NAME, SettingsLabels.decode(""), Request.decode(""));
            return;
        }

        Handler 	handler;
        handler 	= m_handler;
        ASMRegisterHandler asmRegHandler 	= (ASMRegisterHandler)handler;
        final Message message 				= handler.obtainMessage();
        message.what 						= 3;

        /* Set ResultData */
        result.putBoolean("usercancel", false);
        result.putByteArray("uvtoken", uvToken);
        result.putByteArray(SettingsLabels.decode(""), wrapKey);
        message.setData(result);

        asmRegHandler.sendMessage(message);

        OnePassLogger.d(CLASS_NAME, Request.decode(""), SettingsLabels.decode(""));
    }
}

package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.utility.ASMUtility;

/**
 * The Samsung Pass screen of the ASM's Samsung Pass authenticators (fingerprint, iris), and the
 * checks whether Samsung Pass can serve them. Samsung Pass works only through Samsung's SDK on a
 * Samsung device; where that SDK is not loaded, nothing is supported or enrolled and the screen
 * answers with a Samsung Pass error (resultCode -2). The signed data and certificate of the last
 * Samsung Pass signing are kept here for the ASM handlers.
 */
public class SPassActivity extends Activity {

    public static String SIGN_DATA;
    public static String[] SIGN_DATA_LIST;
    public static ResponseMultiSignDataContext[] SIGN_DATA_MULTI;
    public static String CERTIFICATE;

    private static boolean isAvailable() {
        return ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass();
    }

    public boolean isSupportedSPassFingerprint(Context context) {
        return isAvailable();
    }

    public boolean isSupportedSPassIrisprint(Context context) {
        return isAvailable();
    }

    public boolean isPassEnrollmentFingerPrint(Context context) {
        return isAvailable();
    }

    public boolean isPassEnrollmentIrisPrint(Context context) {
        return isAvailable();
    }

    public boolean isPassEvaluate(Context context) {
        return isAvailable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultReceiver receiver = getIntent().getParcelableExtra("receiver");
        if (receiver != null) {
            Bundle data = new Bundle();
            data.putInt("resultCode", -2);
            Bundle result = new Bundle();
            result.putBundle("data", data);
            receiver.send(ASMProcessorActivity.DIALOG_RESULT, result);
        }
        finish();
    }
}
